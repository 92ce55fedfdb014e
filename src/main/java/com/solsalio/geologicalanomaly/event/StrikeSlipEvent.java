/*
 * Moves a strip of terrain along a randomly oriented fault line in small per-tick batches,
 * splitting it into a ravine core that is only dug out and flanking columns whose blocks are
 * copied sideways. The constructor draws the event's sizes and direction, builds the column plan
 * and sends a start packet. Each tick() then pushes nearby entities, plays sounds and advances a
 * per-layer cycle of snapshot, clear and place, one layer down from the surface at a time, until
 * maxProcessDepth layers are done and finish() sends the stop packet. All randomness comes from
 * the level's own generator, f_46441_.
 */
package com.solsalio.geologicalanomaly.event;

import com.solsalio.geologicalanomaly.config.GeoConfig;
import com.solsalio.geologicalanomaly.network.GeoNetwork;
import com.solsalio.geologicalanomaly.network.StrikeSlipStatePacket;
import com.solsalio.geologicalanomaly.registry.ModSounds;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * One event per fault; callers keep calling tick() until isFinished() is true, and progress()
 * reports how far the layers have got.
 */
public final class StrikeSlipEvent {
    /**
     * SNAPSHOT_LAYER, CLEAR and PLACE repeat in that order for every layer; FINISHED is set only
     * by finish().
     */
    public enum Phase { SNAPSHOT_LAYER, CLEAR, PLACE, FINISHED }

    public final ServerLevel level;
    public final BlockPos center;
    public final StrikeSlipType type;
    public final int length;
    public final int width;
    public final int shiftDistance;
    public final int ravineWidth;
    public final int moveDepth;
    public final int ravineDepth;
    /**
     * Layer count for the whole event; individual columns stop earlier once the layer reaches
     * their own depth.
     */
    private final int maxProcessDepth;
    /**
     * Tangent and normal are integer steps, so a diagonal fault has components such as (1,1) and
     * length √2; the normal is the tangent turned a quarter turn, e.g. tangent (1,1) gives normal
     * (-1,1).
     */
    public final int tangentX;
    public final int tangentZ;
    public final int normalX;
    public final int normalZ;
    /**
     * Column plan built once in buildPlan; the queues below hold indices into this list, not the
     * tasks themselves.
     */
    private final List<StrikeSlipColumnTask> tasks = new ArrayList<>();
    private final ArrayDeque<Integer> clearQueue = new ArrayDeque<>();
    private final ArrayDeque<Integer> placeQueue = new ArrayDeque<>();
    /**
     * Long keys from m_121878_ for every position this event has written, so a later clear never
     * erases a block that was moved in.
     */
    private final Set<Long> placed = new HashSet<>();
    /**
     * Cursor into tasks for the snapshot phase, reset to 0 at the start of each layer.
     */
    private int snapshotIndex;
    private int currentLayer;
    private boolean firstCrackOpened;
    private int ageTicks;
    /**
     * Starting far below zero lets the first rumble and tectonic checks pass on the first tick,
     * since 1 - (-9999) exceeds any interval used.
     */
    private int lastRumbleTick = -9999;
    private int lastTectonicSoundTick = -9999;
    private Phase phase = Phase.SNAPSHOT_LAYER;
    private boolean finished;

    public StrikeSlipEvent(ServerLevel level, BlockPos center, StrikeSlipType type) {
        this.level = level;
        this.center = center;
        this.type = type;
        // Every size is drawn here, before buildPlan, because the plan reads all of them; reversed
        // config bounds fall back to the minimum via randomRange.
        this.length = randomRange(GeoConfig.strikeSlipLengthMin.get(), GeoConfig.strikeSlipLengthMax.get());
        this.width = randomRange(GeoConfig.strikeSlipWidthMin.get(), GeoConfig.strikeSlipWidthMax.get());
        this.shiftDistance = randomRange(GeoConfig.strikeSlipShiftMin.get(), GeoConfig.strikeSlipShiftMax.get());
        this.ravineWidth = randomRange(GeoConfig.strikeSlipRavineMin.get(), GeoConfig.strikeSlipRavineMax.get());
        this.moveDepth = randomRange(GeoConfig.strikeSlipDepthMin.get(), GeoConfig.strikeSlipDepthMax.get());
        this.ravineDepth = randomRange(GeoConfig.strikeSlipRavineDepthMin.get(), GeoConfig.strikeSlipRavineDepthMax.get());
        // A ravine column's noisy depth reaches ravineDepth + 4 at most (see buildPlan), so the
        // layers run that deep.
        this.maxProcessDepth = Math.max(moveDepth, ravineDepth + 4);
        // Eight directions, so the fault can run along an axis or a diagonal.
        int[][] dirs = {{1,0},{1,1},{0,1},{-1,1},{-1,0},{-1,-1},{0,-1},{1,-1}};
        int[] d = dirs[level.f_46441_.m_188503_(dirs.length)];
        this.tangentX = d[0];
        this.tangentZ = d[1];
        this.normalX = -d[1];
        this.normalZ = d[0];
        buildPlan();
        // The true flag marks the event as started; finish() sends the matching packet with false
        // and a shake strength of 0.0.
        GeoNetwork.sendToAll(new StrikeSlipStatePacket(true, level.m_46472_().m_135782_().toString(), center.m_123341_(), center.m_123343_(), length, width, type.id, GeoConfig.strikeSlipShakeStrength.get()));
    }

    /**
     * Scans a square around the center and keeps each column that lies inside the fault rectangle
     * after warping, turning it into a StrikeSlipColumnTask with its surface height, target
     * position, ravine flag and depth.
     */
    private void buildPlan() {
        double halfL = length / 2.0;
        double halfW = width / 2.0;
        double tangentLen = Math.sqrt(tangentX * tangentX + tangentZ * tangentZ);
        double normalLen = Math.sqrt(normalX * normalX + normalZ * normalZ);
        double tx = tangentX / tangentLen, tz = tangentZ / tangentLen;
        double nx = normalX / normalLen, nz = normalZ / normalLen;
        // The square reaches past both half-sizes plus 4 so the warped band, which can sway up to
        // 2.5 blocks sideways, still lies inside it.
        int bounds = (int)Math.ceil(halfL + halfW + 4.0);
        for (int x = center.m_123341_() - bounds; x <= center.m_123341_() + bounds; x++) {
            for (int z = center.m_123343_() - bounds; z <= center.m_123343_() + bounds; z++) {
                double dx = x - center.m_123341_();
                double dz = z - center.m_123343_();
                // t is the distance along the fault and s the sideways distance, using unit
                // vectors so diagonal faults measure true distance.
                double t = dx * tx + dz * tz;
                if (Math.abs(t) > halfL) continue;
                // Two sine waves offset by the center's coordinates bend the fault line, so faults
                // at different places do not share one shape.
                double warp = Math.sin((t + center.m_123341_()*0.13 + center.m_123343_()*0.07) * 0.11) * 1.5
                        + Math.sin(t * 0.037 + 1.3) * 1.0;
                double s = dx * nx + dz * nz - warp;
                if (Math.abs(s) > halfW) continue;
                BlockPos probe = new BlockPos(x, center.m_123342_(), z);
                if (!level.m_46805_(probe)) continue;
                int surfaceY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
                // Columns whose surface lies within 4 blocks of m_141937_ are skipped.
                if (surfaceY <= level.m_141937_() + 4) continue;
                double ravineJitter = Math.sin(t * 0.083 + center.m_123341_() * 0.017) * 0.85
                        + Math.sin(t * 0.211 + center.m_123343_() * 0.013) * 0.45;
                // The ravine half-width wobbles along the fault by up to 1.3 blocks but never
                // drops below 1.
                double localRavineHalf = Math.max(1.0, ravineWidth / 2.0 + ravineJitter);
                boolean ravine = Math.abs(s) <= localRavineHalf;
                double absS = Math.abs(s);
                double taperStart = halfW * 0.65;
                // Outside 65% of the half-width the shift fades to 0 at the edge with a smoothstep
                // curve; e.g. halfW 10, absS 8.25 gives (10 - 8.25) / 3.5 = 0.5, smoothstep 0.5,
                // so a shift of 6 becomes round(3.0) = 3.
                double taper = absS <= taperStart ? 1.0 : Mth.m_14008_((halfW - absS) / Math.max(1.0, halfW - taperStart), 0.0, 1.0);
                taper = taper * taper * (3.0 - 2.0 * taper);
                int localShift = ravine ? shiftDistance : (int)Math.round(shiftDistance * taper);
                int[] off = displacement(t >= 0 ? 1 : -1, s >= 0 ? 1 : -1, localShift);
                int targetX = x + off[0], targetZ = z + off[1];
                // Ravine columns are always planned; other columns only if they still move and
                // hasBlockEntity finds nothing, so a column with a block entity is neither cleared
                // nor copied.
                if ((ravine || localShift > 0) && (ravine || !hasBlockEntity(x, surfaceY, z))) {
                    int depth;
                    if (ravine) {
                        // The two sines sum to at most ±2, so the noise is a whole number from -3
                        // to 3 before the depth bounds apply.
                        int depthNoise = (int)Math.round((Math.sin(t * 0.170) + Math.sin(t * 0.071 + 1.8)) * 1.5);
                        depth = Mth.m_14045_(ravineDepth + depthNoise, 4, ravineDepth + 4);
                    } else {
                        depth = moveDepth;
                    }
                    tasks.add(new StrikeSlipColumnTask(x, z, surfaceY, targetX, targetZ, ravine, depth, absS));
                }
            }
        }
    }

    /**
     * Full-strength overload used by applyEntityMotion, where only the direction matters.
     */
    private int[] displacement(int t, int s) {
        return displacement(t, s, shiftDistance);
    }

    /**
     * Returns the x and z offset for a point on the given side (sign of s) and end (sign of t); a
     * value of 0 counts as positive.
     */
    private int[] displacement(int t, int s, int amount) {
        int side = s >= 0 ? 1 : -1;
        int longitudinal = t >= 0 ? 1 : -1;
        if (type == StrikeSlipType.QUADRANT_SHEAR) {
            // Quadrant shear moves columns along the normal, with the sign flipping per quadrant:
            // t > 0, s > 0 gives dir -1, toward the fault, while t < 0, s > 0 gives +1, away from
            // it.
            int dir = -side * longitudinal;
            return new int[]{normalX * amount * dir, normalZ * amount * dir};
        }
        // Each side of the fault slides along it, the two sides in opposite directions.
        return new int[]{tangentX * amount * side, tangentZ * amount * side};
    }

    /**
     * Checks from the lowest layer a moved column would touch up to 4 blocks above its surface for
     * a non-null m_7702_ result.
     */
    private boolean hasBlockEntity(int x, int surfaceY, int z) {
        int bottom = Math.max(level.m_141937_(), surfaceY - moveDepth + 1);
        for (int y = bottom; y <= surfaceY + 4; y++) {
            if (level.m_7702_(new BlockPos(x, y, z)) != null) return true;
        }
        return false;
    }

    public void tick() {
        if (finished) return;
        ageTicks++;
        applyEntityMotion();
        playFaultSounds();
        // Work per tick is capped three ways: a wall-clock deadline from the configured
        // milliseconds, a block count and a column count.
        long deadline = System.nanoTime() + (long)(GeoConfig.strikeSlipMaxWorkMilliseconds.get() * 1_000_000.0);
        int blocks = 0;
        int columns = 0;
        int configuredBlocks = GeoConfig.strikeSlipMaxBlocksPerTick.get();
        int configuredColumns = GeoConfig.strikeSlipMaxColumnsPerTick.get();
        double minMul = GeoConfig.strikeSlipBatchMinMultiplier.get();
        // Both caps are re-drawn each tick between a configured fraction and the full value; e.g.
        // 400 blocks with multiplier 0.5 gives minBlocks 200, and maxBlocks is 200 plus a draw
        // bounded by 201.
        int minBlocks = Math.max(1, (int)Math.round(configuredBlocks * minMul));
        int minColumns = Math.max(1, (int)Math.round(configuredColumns * minMul));
        int maxBlocks = minBlocks + level.f_46441_.m_188503_(Math.max(1, configuredBlocks - minBlocks + 1));
        int maxColumns = minColumns + level.f_46441_.m_188503_(Math.max(1, configuredColumns - minColumns + 1));

        // On the first tick only, the surface layer of randomly ordered ravine columns is cleared
        // at once, up to 160 positions, so a crack shows before the layered work; CLEAR later
        // repeats these positions.
        if (!firstCrackOpened) {
            int crackBudget = Math.min(maxBlocks, 160);
            List<Integer> ravineIndices = new ArrayList<>();
            for (int i = 0; i < tasks.size(); i++) if (tasks.get(i).ravine) ravineIndices.add(i);
            shuffleIndices(ravineIndices);
            for (int index : ravineIndices) {
                if (crackBudget <= 0 || System.nanoTime() >= deadline) break;
                if (clearLayer(tasks.get(index), 0) > 0) {
                    crackBudget--;
                    blocks++;
                }
            }
            firstCrackOpened = true;
        }

        // Phase changes use continue and count no work, so a tick can pass through several phases
        // while budget remains.
        while (!finished && blocks < maxBlocks && columns < maxColumns && System.nanoTime() < deadline) {
            switch (phase) {
                case SNAPSHOT_LAYER -> {
                    // Every column is snapshotted before any clear of this layer, so copies are
                    // taken from unchanged terrain.
                    if (snapshotIndex >= tasks.size()) {
                        refill(clearQueue, false);
                        phase = Phase.CLEAR;
                        continue;
                    }
                    StrikeSlipColumnTask task = tasks.get(snapshotIndex++);
                    blocks += snapshotLayer(task, currentLayer);
                    columns++;
                }
                case CLEAR -> {
                    // Placing waits until the whole layer is cleared; placing earlier could drop
                    // moved blocks into positions a later clear in the same layer would remove.
                    if (clearQueue.isEmpty()) {
                        refill(placeQueue, true);
                        phase = Phase.PLACE;
                        continue;
                    }
                    StrikeSlipColumnTask task = tasks.get(clearQueue.removeFirst());
                    blocks += clearLayer(task, currentLayer);
                    columns++;
                }
                case PLACE -> {
                    if (placeQueue.isEmpty()) {
                        currentLayer++;
                        // After the last layer finish() is called, which also ends the while loop
                        // through the finished check.
                        if (currentLayer >= maxProcessDepth) { finish(); continue; }
                        snapshotIndex = 0;
                        phase = Phase.SNAPSHOT_LAYER;
                        continue;
                    }
                    StrikeSlipColumnTask task = tasks.get(placeQueue.removeFirst());
                    blocks += placeLayer(task, currentLayer);
                    columns++;
                }
                default -> finish();
            }
        }
    }

    /**
     * Returns 1 for each qualifying call even when the snapshot already exists, so every column
     * visit counts against the block budget.
     */
    private int snapshotLayer(StrikeSlipColumnTask task, int layer) {
        // Ravine columns are never snapshotted. The array is created on first use, sized to the
        // column's depth and filled with every layer at once, before any block is placed: a lower
        // neighbour places its blocks at its own height, which can lie in a deeper layer here.
        if (task.ravine || layer < 0 || layer >= task.depth) return 0;
        int y = task.surfaceY - layer;
        if (y < level.m_141937_()) return 0;
        if (task.snapshot == null) {
            task.snapshot = new BlockState[task.depth];
            for (int l = 0; l < task.depth && task.surfaceY - l >= level.m_141937_(); l++) task.snapshot[l] = level.m_8055_(new BlockPos(task.x, task.surfaceY - l, task.z));
        }
        return 1;
    }

    /**
     * Layer 0 is the surface block and each layer goes one block lower; calls outside the column's
     * depth cost nothing.
     */
    private int clearLayer(StrikeSlipColumnTask task, int layer) {
        if (layer < 0 || layer >= task.depth) return 0;
        int y = task.surfaceY - layer;
        if (y < level.m_141937_()) return 0;
        BlockPos pos = new BlockPos(task.x, y, task.z);
        // Positions holding a block entity, or a block this event has placed, are left alone but
        // still count as 1 toward the budget.
        if (level.m_7702_(pos) == null && !placed.contains(pos.m_121878_())) level.m_7471_(pos, false);
        return 1;
    }

    /**
     * Copies the snapshotted state to the same height at the target column; snapshot entries that
     * are null, or for which m_60795_ is true, are skipped and cost nothing.
     */
    private int placeLayer(StrikeSlipColumnTask task, int layer) {
        if (task.ravine || task.snapshot == null || layer < 0 || layer >= task.depth) return 0;
        BlockState state = task.snapshot[layer];
        if (state == null || state.m_60795_()) return 0;
        int y = task.surfaceY - layer;
        if (y < level.m_141937_()) return 0;
        BlockPos target = new BlockPos(task.targetX, y, task.targetZ);
        // Targets where m_46805_ is false or that hold a block entity are skipped rather than
        // overwritten.
        if (!level.m_46805_(target) || level.m_7702_(target) != null) return 0;
        level.m_7731_(target, state, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        placed.add(target.m_121878_());
        return 1;
    }

    /**
     * Rebuilds a queue with the columns still active at the current layer, in random order so the
     * work spreads over the fault rather than sweeping row by row; ravine columns join only the
     * clear queue.
     */
    private void refill(ArrayDeque<Integer> queue, boolean placing) {
        queue.clear();
        List<Integer> indices = new ArrayList<>();
        for (int i = 0; i < tasks.size(); i++) {
            StrikeSlipColumnTask task = tasks.get(i);
            if (currentLayer >= task.depth) continue;
            if (placing && task.ravine) continue;
            indices.add(i);
        }
        shuffleIndices(indices);
        for (int i : indices) queue.addLast(i);
    }

    private void playFaultSounds() {
        // Tectonic sounds fire on tick 1 and then every 450 ticks at points spaced along the
        // fault.
        if (ageTicks == 1 || ageTicks - lastTectonicSoundTick >= 450) {
            lastTectonicSoundTick = ageTicks;
            int spacing = GeoConfig.strikeSlipSoundAnchorSpacing.get();
            float baseVolume = GeoConfig.strikeSlipTectonicSoundVolume.get().floatValue();
            double tangentLen = Math.max(1.0, Math.sqrt(tangentX * tangentX + tangentZ * tangentZ));
            int half = length / 2;
            for (int along = -half; along <= half; along += spacing) {
                int sx = center.m_123341_() + (int)Math.round(along * tangentX / tangentLen);
                int sz = center.m_123343_() + (int)Math.round(along * tangentZ / tangentLen);
                int sy = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, sx, sz);
                level.m_5594_(null, new BlockPos(sx, sy, sz), ModSounds.TECTONIC_MOVEMENT.get(), SoundSource.AMBIENT, baseVolume, 0.985f + level.f_46441_.m_188501_() * 0.03f);
            }
            // The loop may stop short of the far end, e.g. length 60 and spacing 25 give points at
            // -30, -5 and 20, so a sound is always added at +30.
            int endX = center.m_123341_() + (int)Math.round(half * tangentX / tangentLen);
            int endZ = center.m_123343_() + (int)Math.round(half * tangentZ / tangentLen);
            int endY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, endX, endZ);
            level.m_5594_(null, new BlockPos(endX, endY, endZ), ModSounds.TECTONIC_MOVEMENT.get(), SoundSource.AMBIENT, baseVolume, 1.0f);
        }

        // The interval is drawn again every tick, so the gap between rumbles varies.
        int interval = 34 + level.f_46441_.m_188503_(35);
        if (ageTicks - lastRumbleTick < interval) return;
        lastRumbleTick = ageTicks;
        double tangentLen = Math.sqrt(tangentX * tangentX + tangentZ * tangentZ);
        // Picks a random point along the fault's length, centred on the center.
        int along = level.f_46441_.m_188503_(Math.max(1, length + 1)) - length / 2;
        int sx = center.m_123341_() + (int)Math.round(along * tangentX / tangentLen);
        int sz = center.m_123343_() + (int)Math.round(along * tangentZ / tangentLen);
        int sy = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, sx, sz);
        BlockPos soundPos = new BlockPos(sx, sy, sz);
        float pitch = 0.56f + level.f_46441_.m_188501_() * 0.18f;
        level.m_5594_(null, soundPos, SoundEvents.f_12442_, SoundSource.BLOCKS, 1.35f, pitch);
        if (level.f_46441_.m_188501_() < 0.22f) {
            level.m_5594_(null, soundPos, SoundEvents.f_11913_, SoundSource.BLOCKS, 0.85f, 0.68f + level.f_46441_.m_188501_() * 0.10f);
        }
    }

    /**
     * Fisher–Yates shuffle driven by the level's random source, so ordering shares the same
     * generator as the rest of the event.
     */
    private void shuffleIndices(List<Integer> list) {
        for (int i = list.size() - 1; i > 0; i--) {
            int j = level.f_46441_.m_188503_(i + 1);
            if (i != j) {
                Integer tmp = list.get(i);
                list.set(i, list.get(j));
                list.set(j, tmp);
            }
        }
    }

    /**
     * Adds a sideways push each tick to living entities within the fault rectangle padded by 8
     * blocks, in the direction the ground on their side moves.
     */
    private void applyEntityMotion() {
        double halfL = length / 2.0 + 8.0;
        double halfW = width / 2.0 + 8.0;
        double r = Math.sqrt(halfL * halfL + halfW * halfW);
        // The query box is a square with the rectangle's diagonal as half-size, so it contains the
        // rectangle for any direction; the exact rectangle test comes after.
        AABB area = new AABB(center.m_123341_() - r, level.m_141937_(), center.m_123343_() - r, center.m_123341_() + r, level.m_151558_(), center.m_123343_() + r);
        double strength = GeoConfig.strikeSlipEntityMotion.get();
        if (strength <= 0) return;
        // t and s below are divided by the direction's length, so for a diagonal fault they are
        // still the actual distances.
        double tangentLen = Math.sqrt(tangentX * tangentX + tangentZ * tangentZ);
        for (Entity e : level.m_6249_(null, area, ent -> ent.m_6084_() && !ent.m_5833_())) {
            // Players for which m_150110_().f_35935_ is set, and players for which m_20096_ is
            // false, are left alone.
            if (e instanceof Player player && player.m_150110_().f_35935_) continue;
            double dx = e.m_20185_() - center.m_123341_();
            double dz = e.m_20189_() - center.m_123343_();
            double t = (dx * tangentX + dz * tangentZ) / tangentLen;
            double s = (dx * normalX + dz * normalZ) / tangentLen;
            if (Math.abs(t) > halfL || Math.abs(s) > halfW) continue;
            if (e instanceof Player groundedPlayer && !groundedPlayer.m_20096_()) continue;
            int[] off = displacement((int)Math.signum(t), (int)Math.signum(s == 0 ? 1 : s));
            // The offset is scaled to a unit vector, so the push equals the configured strength
            // whatever the shift distance or diagonal.
            double len = Math.max(1.0, Math.sqrt(off[0] * off[0] + off[1] * off[1]));
            Vec3 v = e.m_20184_();
            e.m_20334_(v.f_82479_ + off[0] / len * strength, v.f_82480_, v.f_82481_ + off[1] / len * strength);
            // f_19864_ is set after changing the velocity through m_20334_.
            e.f_19864_ = true;
        }
    }

    /**
     * Safe to call more than once; only the first call plays the final sound and sends the stop
     * packet.
     */
    public void finish() {
        if (finished) return;
        finished = true;
        phase = Phase.FINISHED;
        level.m_5594_(null, center, SoundEvents.f_12442_, SoundSource.BLOCKS, 2.5f, 0.65f);
        GeoNetwork.sendToAll(new StrikeSlipStatePacket(false, level.m_46472_().m_135782_().toString(), center.m_123341_(), center.m_123343_(), length, width, type.id, 0.0));
    }

    public boolean isFinished() { return finished; }
    public Phase phase() { return phase; }
    public int totalColumns() { return tasks.size(); }

    /**
     * Each layer takes an equal share of the total, split 33% snapshot, 33% clear and 34% place;
     * e.g. 10 layers, layer 3, clear queue at half the task count gives 0.3 + (0.33 + 0.165) / 10
     * = 0.3495.
     */
    public double progress() {
        if (tasks.isEmpty()) return 1.0;
        if (finished) return 1.0;
        double layerBase = (double)currentLayer / Math.max(1, maxProcessDepth);
        double layerPart;
        if (phase == Phase.SNAPSHOT_LAYER) layerPart = 0.33 * snapshotIndex / Math.max(1, tasks.size());
        else if (phase == Phase.CLEAR) layerPart = 0.33 + 0.33 * (1.0 - (double)clearQueue.size() / Math.max(1, tasks.size()));
        else if (phase == Phase.PLACE) layerPart = 0.66 + 0.34 * (1.0 - (double)placeQueue.size() / Math.max(1, tasks.size()));
        else layerPart = 1.0;
        return Mth.m_14008_(layerBase + layerPart / Math.max(1, maxProcessDepth), 0.0, 1.0);
    }

    /**
     * Inclusive on both ends; when max is not above min the result is just min and no random value
     * is drawn.
     */
    private int randomRange(int min, int max) {
        if (max <= min) return min;
        return min + level.f_46441_.m_188503_(max - min + 1);
    }
}
