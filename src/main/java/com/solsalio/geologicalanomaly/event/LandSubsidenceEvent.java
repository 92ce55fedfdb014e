/*
 * Lowers the ground around a player by compacting block columns so that air gaps close and the
 * blocks above drop onto those below. The constructor fixes the center, builds a shuffled plan of
 * column tasks and plays a start sound, and the caller then calls tick once per tick. Each tick
 * settles columns from the plan under limits on column count, block count and wall-clock time.
 * Columns that cannot finish within a tick are appended to the plan again, so the plan grows while
 * it runs and the event ends only when its index reaches the end.
 */
package com.solsalio.geologicalanomaly.event;

import com.solsalio.geologicalanomaly.config.GeoConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public final class LandSubsidenceEvent {
    public final ServerLevel level;
    public final BlockPos center;
    public final ChunkPos centerChunk;
    public final int chunkRadius;
    public final int scanDepth;

    /**
     * Plan in settling order; entries before columnIndex are done, and requeued tasks are
     * appended, so the size can rise during the event.
     */
    private final List<LandSubsidenceColumnTask> columns = new ArrayList<>();
    private int columnIndex;
    private int ageTicks;
    private int totalMovedBlocks;
    private boolean finished;

    public LandSubsidenceEvent(ServerLevel level, ServerPlayer anchor) {
        this.level = level;
        this.centerChunk = anchor.m_146902_();
        this.chunkRadius = GeoConfig.subsidenceChunkRadius.get();
        this.scanDepth = GeoConfig.subsidenceScanDepth.get();

        // The center is the middle block of the anchor's chunk: chunk x 3 gives (3 << 4) + 8 = 56.
        // Its y is one below the MOTION_BLOCKING_NO_LEAVES height, and buildPlan probes at that
        // height, so buildPlan must run after it is set.
        int cx = (centerChunk.f_45578_ << 4) + 8;
        int cz = (centerChunk.f_45579_ << 4) + 8;
        int cy = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, cx, cz) - 1;
        this.center = new BlockPos(cx, cy, cz);

        buildPlan();
        playStartSound();
    }

    private void buildPlan() {
        int minChunkX = centerChunk.f_45578_ - chunkRadius;
        int maxChunkX = centerChunk.f_45578_ + chunkRadius;
        int minChunkZ = centerChunk.f_45579_ - chunkRadius;
        int maxChunkZ = centerChunk.f_45579_ + chunkRadius;

        // Visits every column of the (2 * chunkRadius + 1) squared chunks at 256 columns each;
        // radius 2 gives 25 chunks and at most 6400 tasks.
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                int baseX = chunkX << 4;
                int baseZ = chunkZ << 4;
                for (int lx = 0; lx < 16; lx++) {
                    for (int lz = 0; lz < 16; lz++) {
                        int x = baseX + lx;
                        int z = baseZ + lz;
                        BlockPos probe = new BlockPos(x, center.m_123342_(), z);
                        // A column whose probe at the center height fails m_46805_ never enters
                        // the plan.
                        if (!level.m_46805_(probe)) {
                            continue;
                        }
                        int surfaceY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
                        // A surface at or below the m_141937_ bound leaves nothing to settle, so
                        // the column is dropped.
                        if (surfaceY <= level.m_141937_()) {
                            continue;
                        }
                        columns.add(new LandSubsidenceColumnTask(x, z, surfaceY));
                    }
                }
            }
        }
        // Random order spreads the work over the whole area instead of sweeping chunk by chunk.
        shuffle(columns);
    }

    public void tick() {
        if (finished) {
            return;
        }

        ageTicks++;
        // The millisecond limit becomes an absolute nanoTime deadline, so 2.5 ms adds 2,500,000
        // ns. settleColumn and compactSegment receive the same deadline and stop within it too.
        long deadline = System.nanoTime() + (long) (GeoConfig.subsidenceMaxWorkMilliseconds.get() * 1_000_000.0);
        int maxColumns = GeoConfig.subsidenceMaxColumnsPerTick.get();
        int maxBlocks = GeoConfig.subsidenceMaxBlocksPerTick.get();

        int processedColumns = 0;
        int processedBlocks = 0;
        while (columnIndex < columns.size() && processedColumns < maxColumns && processedBlocks < maxBlocks && System.nanoTime() < deadline) {
            LandSubsidenceColumnTask task = columns.get(columnIndex++);
            // The budget passed down only decides whether a column starts; a started column may
            // move more blocks than remain, so processedBlocks can overshoot maxBlocks.
            int moved = settleColumn(task, maxBlocks - processedBlocks, deadline);
            processedBlocks += moved;
            processedColumns++;
            // Whenever the index is a multiple of 128 and at least two entries remain, the pending
            // tail is reshuffled so that requeued columns mix back among the rest.
            if ((columnIndex & 127) == 0 && columnIndex < columns.size() - 1) {
                shuffleTail(columnIndex);
            }
        }

        if (ageTicks % 24 == 0) {
            playMovementSound();
        }

        // The check runs against a plan that requeues may have extended, so the event keeps
        // running as long as columns are being requeued.
        if (columnIndex >= columns.size()) {
            finished = true;
            playEndSound();
        }
    }

    private int settleColumn(LandSubsidenceColumnTask task, int blockBudget, long deadline) {
        // The scan starts scanDepth below the surface but stays above the m_141937_ bound: surface
        // 70 with depth 8 gives 62.
        int minY = Math.max(level.m_141937_() + 1, task.surfaceY - scanDepth);
        // Not enough budget left this tick: requeue the column at the end of the plan
        if (blockBudget < Math.min(16, scanDepth)) {
            // tick still counts this task against its column limit even though nothing moved.
            columns.add(task);
            return 0;
        }

        int moved = 0;

        // Split the column into segments separated by immovable blocks and compact each one
        int segmentBottom = minY;
        while (segmentBottom <= task.surfaceY && System.nanoTime() < deadline) {
            // One above the surface means no immovable block was found, so the segment runs to the
            // surface. Example: floor 62, surface 70 and an immovable block at 65 give segments
            // 62–64 and 66–70, and 65 stays in place.
            int anchorY = task.surfaceY + 1;
            for (int y = segmentBottom; y <= task.surfaceY; y++) {
                BlockPos p = task.pos(y);
                BlockState s = level.m_8055_(p);
                // Air and movable blocks both belong to the segment; the first block that is
                // neither ends it.
                if (s.m_60795_() || canMove(p, s)) {
                    continue;
                }
                anchorY = y;
                break;
            }

            int segmentTop = anchorY - 1;
            if (segmentTop >= segmentBottom) {
                moved += compactSegment(task, segmentBottom, segmentTop, deadline);
            }
            if (anchorY > task.surfaceY) {
                break;
            }
            segmentBottom = anchorY + 1;
        }

        // A column cut off by the deadline goes back to the end of the plan and is settled again
        // later; its segments that were already compacted have no gap left to close.
        if (System.nanoTime() >= deadline) {
            columns.add(task);
        } else {
            task.finished = true;
        }
        // The count includes positions cleared to air as well as rewritten ones, because
        // compactSegment counts every changed position.
        task.movedBlocks += moved;
        totalMovedBlocks += moved;
        return moved;
    }

    private int compactSegment(LandSubsidenceColumnTask task, int bottomY, int topY, long deadline) {
        // Non-air states in bottom-to-top order. Every block in the segment passed canMove in
        // settleColumn, so all of them may be moved.
        List<BlockState> solids = new ArrayList<>();
        boolean hadAir = false;

        for (int y = bottomY; y <= topY; y++) {
            // Running out of time while reading returns before any write, so a segment is either
            // compacted whole or left untouched.
            if (System.nanoTime() >= deadline) {
                return 0;
            }
            BlockState state = level.m_8055_(task.pos(y));
            if (state.m_60795_()) {
                hadAir = true;
            } else {
                solids.add(state);
            }
        }

        // A segment without air has no gap to close, and one holding only air has nothing to drop.
        if (!hadAir || solids.isEmpty()) {
            return 0;
        }

        // Stack the solid blocks from the bottom up and clear what remains above them
        int changed = 0;
        int writeY = bottomY;
        for (BlockState state : solids) {
            BlockPos dst = task.pos(writeY++);
            BlockState old = level.m_8055_(dst);
            // Positions that already hold the right state are neither rewritten nor counted.
            // Example: stone, air, dirt from y 62 leaves the stone, writes dirt at 63 and clears
            // 64, returning 2.
            if (!old.equals(state)) {
                level.m_7731_(dst, state, Block.UPDATE_CLIENTS);
                changed++;
            }
        }
        while (writeY <= topY) {
            BlockPos clear = task.pos(writeY++);
            if (!level.m_8055_(clear).m_60795_()) {
                level.m_7731_(clear, Blocks.f_50016_.m_49966_(), Block.UPDATE_CLIENTS);
                changed++;
            }
        }

        // Debris appears only for segments that actually changed.
        if (changed > 0) {
            spawnCollapseDebris(task, topY);
        }
        return changed;
    }

    /**
     * A block counts as movable only if it is not air, not Blocks.f_50752_, has no m_7702_ result
     * at its position and has a non-negative m_60800_ value; any other non-air block becomes a
     * segment boundary in settleColumn.
     */
    private boolean canMove(BlockPos pos, BlockState state) {
        if (state.m_60795_()) {
            return false;
        }
        if (state.m_60713_(Blocks.f_50752_)) {
            return false;
        }
        if (level.m_7702_(pos) != null) {
            return false;
        }
        return state.m_60800_(level, pos) >= 0.0F;
    }

    private void spawnCollapseDebris(LandSubsidenceColumnTask task, int topY) {
        if (!GeoConfig.subsidenceVisualFallingBlocks.get()) {
            return;
        }
        // A random draw above the configured chance skips the effect.
        if (level.f_46441_.m_188500_() > GeoConfig.subsidenceVisualEntityChance.get()) {
            return;
        }

        BlockState particleState = Blocks.f_50493_.m_49966_();
        // The particles use the state at the lower of surface and segment top when it is f_49992_
        // or f_49993_, use f_49994_'s default state for f_49994_, and otherwise use f_50493_'s
        // default state.
        BlockState surface = level.m_8055_(task.pos(Math.min(task.surfaceY, topY)));
        if (surface.m_60713_(Blocks.f_49992_) || surface.m_60713_(Blocks.f_49993_)) {
            particleState = surface;
        } else if (surface.m_60713_(Blocks.f_49994_)) {
            particleState = Blocks.f_49994_.m_49966_();
        }

        double px = task.x + 0.5;
        double py = Math.min(task.surfaceY, topY) + 0.8;
        double pz = task.z + 0.5;
        int count = 2 + level.f_46441_.m_188503_(4);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, particleState),
                px, py, pz, count, 0.35, 0.18, 0.35, 0.08);
    }

    private void playStartSound() {
        level.m_5594_(null, center, SoundEvents.f_11913_, SoundSource.BLOCKS, 1.6F, 0.55F);
        level.m_5594_(null, center, SoundEvents.f_11993_, SoundSource.BLOCKS, 2.0F, 0.55F);
    }

    private void playMovementSound() {
        // The radius in blocks matches the chunk square but is at least 16, so chunkRadius 0 gives
        // 16 and 3 gives 48; the offsets below span from -radius to radius around the center.
        int radius = Math.max(16, chunkRadius * 16);
        int x = center.m_123341_() + level.f_46441_.m_188503_(radius * 2 + 1) - radius;
        int z = center.m_123343_() + level.f_46441_.m_188503_(radius * 2 + 1) - radius;
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos p = new BlockPos(x, y, z);
        level.m_5594_(null, p, SoundEvents.f_11993_, SoundSource.BLOCKS, 1.1F, 0.58F + level.f_46441_.m_188501_() * 0.2F);
    }

    private void playEndSound() {
        level.m_5594_(null, center, SoundEvents.f_12442_, SoundSource.BLOCKS, 1.2F, 0.62F);
    }

    private void shuffleTail(int from) {
        // Fisher–Yates over the positions from `from` to the end only, so columns already passed
        // are never moved.
        for (int i = columns.size() - 1; i > from; i--) {
            int j = from + level.f_46441_.m_188503_(i - from + 1);
            LandSubsidenceColumnTask tmp = columns.get(i);
            columns.set(i, columns.get(j));
            columns.set(j, tmp);
        }
    }

    private void shuffle(List<LandSubsidenceColumnTask> list) {
        // Fisher–Yates shuffle of the whole list using the level's random source.
        for (int i = list.size() - 1; i > 0; i--) {
            int j = level.f_46441_.m_188503_(i + 1);
            LandSubsidenceColumnTask tmp = list.get(i);
            list.set(i, list.get(j));
            list.set(j, tmp);
        }
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Marks the event done without the end sound; any later tick returns at once.
     */
    public void finish() {
        finished = true;
    }

    public double progress() {
        if (columns.isEmpty()) {
            return 1.0;
        }
        // The divisor is the current plan size, so a requeue lowers progress: 50 of 100 gives 0.5,
        // and one requeue makes it 50 of 101.
        return Math.min(1.0, columnIndex / (double) Math.max(1, columns.size()));
    }

    public int remainingColumns() {
        // Counts the pending plan entries, including requeued ones.
        return Math.max(0, columns.size() - columnIndex);
    }

    public int totalMovedBlocks() {
        return totalMovedBlocks;
    }

    public int ageTicks() {
        return ageTicks;
    }
}
