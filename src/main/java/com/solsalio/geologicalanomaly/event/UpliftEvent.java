/*
 * Raises a roughly elliptical patch of terrain around a center a block at a time and pushes nearby
 * entities while it runs. The constructor plans everything up front: buildPlan turns a seed from
 * the level, center and strength into shuffled UpliftColumnTask entries, and the constructor then
 * announces the start with an UpliftStatePacket. Each tick() applies repulsion, then cycles the
 * queue, placing one block per visited column within block, column and time budgets, so all
 * columns rise together. An empty queue triggers finish(), which sends the stop packet once.
 */
package com.solsalio.geologicalanomaly.event;

import com.solsalio.geologicalanomaly.config.GeoConfig;
import com.solsalio.geologicalanomaly.network.GeoNetwork;
import com.solsalio.geologicalanomaly.network.UpliftStatePacket;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class UpliftEvent {
    public final ServerLevel level;
    public final UpliftLevel strength;
    public final BlockPos center;
    public final int radius;
    public final int maxHeight;
    private final ArrayDeque<UpliftColumnTask> queue = new ArrayDeque<>();
    private int totalColumns;
    private int completedColumns;
    private boolean finished;

    public UpliftEvent(ServerLevel level, UpliftLevel strength, BlockPos center, int radius, int maxHeight) {
        this.level = level;
        this.strength = strength;
        this.center = center;
        this.radius = radius;
        this.maxHeight = maxHeight;
        buildPlan();
        GeoNetwork.sendToAll(new UpliftStatePacket(true, level.m_46472_().m_135782_().toString(), center.m_123341_(), center.m_123343_(), radius, strength.id, strength.shake()));
    }

    private void buildPlan() {
        List<UpliftColumnTask> tasks = new ArrayList<>();
        // The same level value, center and strength give the same seed and so the same shape; bits
        // 8–17 of the seed set the rotation and bits 19–26 the aspect.
        long seed = level.m_7328_() ^ center.m_121878_() ^ (strength.id * 341873128712L);
        for (int dz = -radius; dz <= radius; dz++) {
            for (int dx = -radius; dx <= radius; dx++) {
                // Offsets are scaled to [-1, 1] by the radius and rotated by an angle in [0, π];
                // the rotated z is then divided by an aspect in [0.72, 0.97], giving an ellipse
                // with one axis shortened.
                double nx = (double) dx / radius;
                double nz = (double) dz / radius;
                double angle = (((seed >>> 8) & 1023L) / 1023.0D) * Math.PI;
                double ca = Math.cos(angle);
                double sa = Math.sin(angle);
                double rx = nx * ca - nz * sa;
                double rz = nx * sa + nz * ca;
                double aspect = 0.72D + ((seed >>> 19) & 255L) / 255.0D * 0.25D;
                double d = Math.sqrt(rx * rx + (rz / aspect) * (rz / aspect));
                if (d > 1.0D) continue;
                // falloff is 1 at the center and 0 at the rim; e.g. d = 0.5 gives 0.5^1.35 ≈ 0.39.
                double falloff = Math.pow(1.0D - d, 1.35D);
                double n1 = Math.sin((center.m_123341_() + dx) * 0.105D + seed * 0.00000010D) * Math.cos((center.m_123343_() + dz) * 0.091D - seed * 0.00000013D);
                double n2 = Math.sin((center.m_123341_() + dx) * 0.037D + (center.m_123343_() + dz) * 0.029D + seed * 0.00000003D);
                // n1 and n2 lie in [-1, 1], so rough lies in [0.59, 1.05]; with maxHeight 10,
                // falloff 0.39 and rough 0.82 the raise is round(3.2) = 3.
                double rough = 0.82D + n1 * 0.13D + n2 * 0.10D;
                int raise = (int) Math.round(maxHeight * falloff * rough);
                if (raise <= 0) continue;
                int x = center.m_123341_() + dx;
                int z = center.m_123343_() + dz;
                if (!level.m_46805_(new BlockPos(x, center.m_123342_(), z))) continue;
                int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
                if (y <= level.m_141937_() + 2 || y + raise >= level.m_151558_() - 2) continue;
                if (hasProtectedBlockEntity(x, y, z)) continue;
                tasks.add(new UpliftColumnTask(x, z, y, raise));
            }
        }
        Collections.shuffle(tasks, new Random(seed));
        queue.addAll(tasks);
        totalColumns = tasks.size();
    }

    private boolean hasProtectedBlockEntity(int x, int y, int z) {
        // Any non-null m_7702_ result from 2 below to 4 above the surface, clamped to the level's
        // bounds, excludes the column.
        for (int yy = Math.max(level.m_141937_(), y - 2); yy <= Math.min(level.m_151558_() - 1, y + 4); yy++) {
            if (level.m_7702_(new BlockPos(x, yy, z)) != null) return true;
        }
        return false;
    }

    public void tick() {
        if (finished) return;
        applyRepulsion();
        long deadline = System.nanoTime() + (long) (GeoConfig.maxWorkMilliseconds.get() * 1_000_000.0D);
        int blocks = 0;
        int columns = 0;
        while (!queue.isEmpty() && blocks < GeoConfig.maxBlocksPerTick.get() && columns < GeoConfig.maxColumnsPerTick.get() && System.nanoTime() < deadline) {
            UpliftColumnTask t = queue.removeFirst();
            // Such a column goes to the back with nothing placed but still counts against the
            // column budget, so columns like this alone cannot keep the loop going past that
            // budget.
            if (!level.m_46805_(new BlockPos(t.x, t.originalY, t.z))) {
                queue.addLast(t);
                columns++;
                continue;
            }
            // placed doubles as the height offset, so a column with raiseBy 3 fills originalY+1
            // through originalY+3.
            int targetY = t.originalY + 1 + t.placed;
            BlockPos target = new BlockPos(t.x, targetY, t.z);
            pushEntitiesAbove(target);
            BlockState material = materialFor(t);
            // placed advances even when m_247087_ fails and nothing is set, so occupied spots
            // still count toward raiseBy.
            if (level.m_8055_(target).m_247087_()) level.m_7731_(target, material, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            t.placed++;
            blocks++;
            columns++;
            if (t.done()) {
                completedColumns++;
            } else {
                queue.addLast(t);
            }
        }
        // Also reached on the first tick when buildPlan queued nothing.
        if (queue.isEmpty()) finish();
    }

    private BlockState materialFor(UpliftColumnTask t) {
        BlockState surface = level.m_8055_(new BlockPos(t.x, t.originalY, t.z));
        BlockState below = level.m_8055_(new BlockPos(t.x, t.originalY - 1, t.z));
        int remaining = t.raiseBy - t.placed;
        // The last block reuses the surface state if it passes the m_60795_ and m_76178_ checks.
        // Failing that, the state beneath the surface is reused if it passes them, then a surface
        // in BlockTags.f_13029_, else the default state of Blocks.f_50069_.
        if (remaining <= 1 && !surface.m_60795_() && surface.m_60819_().m_76178_()) return surface;
        if (!below.m_60795_() && below.m_60819_().m_76178_()) return below;
        if (surface.m_204336_(BlockTags.f_13029_)) return surface;
        return Blocks.f_50069_.m_49966_();
    }

    private void pushEntitiesAbove(BlockPos p) {
        if (!GeoConfig.entityPushEnabled.get()) return;
        AABB box = new AABB(p).m_82377_(0.02D, 1.5D, 0.02D);
        for (Entity e : level.m_6249_(null, box, candidate -> (candidate.m_6084_() || candidate instanceof ItemEntity) && !candidate.m_5833_())) {
            double safeY = p.m_123342_() + 1.05D;
            if (e.m_20186_() < safeY) e.m_6021_(e.m_20185_(), safeY, e.m_20189_());
            Vec3 v = e.m_20184_();
            e.m_20334_(v.f_82479_, Math.max(v.f_82480_, 0.12D), v.f_82481_);
            e.f_19864_ = true;
        }
    }

    private void applyRepulsion() {
        if (!GeoConfig.centerRepulsionEnabled.get()) return;
        double range = radius * 1.35D;
        AABB area = new AABB(center.m_123341_() - range, level.m_141937_(), center.m_123343_() - range, center.m_123341_() + range, level.m_151558_(), center.m_123343_() + range);
        for (Entity e : level.m_6249_(null, area, candidate -> candidate.m_6084_() && !candidate.m_5833_())) {
            double dx = e.m_20185_() - (center.m_123341_() + 0.5D);
            double dz = e.m_20189_() - (center.m_123343_() + 0.5D);
            double dist = Math.sqrt(dx * dx + dz * dz);
            if (dist < 0.001D || dist > range) continue;
            double multiplier = 1.0D;
            if (e instanceof Player player) {
                if (player.m_150110_().f_35935_) continue;
                // Players get playerAirRepulsionMultiplier while m_20096_ is false; a multiplier
                // of 0 or less exempts the entity.
                if (!player.m_20096_()) multiplier = GeoConfig.playerAirRepulsionMultiplier.get();
            }
            if (multiplier <= 0.0D) continue;
            // Force falls linearly to 0 at the range edge; e.g. dist 13.5 within range 27 and push
            // 0.4 adds 0.2 along (dx/dist, dz/dist), leaving vertical velocity as it was.
            double f = (1.0D - dist / range) * strength.push() * multiplier;
            Vec3 v = e.m_20184_();
            e.m_20334_(v.f_82479_ + dx / dist * f, v.f_82480_, v.f_82481_ + dz / dist * f);
            e.f_19864_ = true;
        }
    }

    public void finish() {
        if (finished) return;
        finished = true;
        GeoNetwork.sendToAll(new UpliftStatePacket(false, level.m_46472_().m_135782_().toString(), center.m_123341_(), center.m_123343_(), radius, strength.id, 0.0D));
    }

    public boolean isFinished() { return finished; }

    public double progress() {
        // Only completed columns count, e.g. 30 of 120 gives 0.25; an empty plan reports 1.0.
        return totalColumns == 0 ? 1.0D : Mth.m_14008_(completedColumns / (double) totalColumns, 0.0D, 1.0D);
    }

    public int remainingColumns() { return queue.size(); }
}
