/*
 * Runs at most one StrikeSlipEvent per dimension, ticking it each server tick and starting new
 * ones on a timer or on request. serverTick hands each ServerLevel from m_129785_ to tickLevel.
 * tickLevel either advances the active event and clears it when finished, or counts the
 * dimension's timer up to the configured interval and then calls startNearRandomPlayer. That
 * method picks a ServerPlayer, tries up to 16 surface points around them at distances between the
 * configured bounds, and hands the first usable one to startAt. Every start path refuses while
 * this manager, UpliftManager or LandSubsidenceManager has an active event in the same level.
 */
package com.solsalio.geologicalanomaly.event;

import com.solsalio.geologicalanomaly.config.GeoConfig;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "geological_anomaly")
public final class StrikeSlipManager {

    /**
     * Keyed by the dimension id string. An entry is created on first lookup and is removed only
     * when the server stops.
     */
    private static final Map<String, State> STATES = new HashMap<>();

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent e) {
        // ServerTickEvent fires at both START and END; acting only at END advances each level once
        // per server tick.
        if (e.phase != TickEvent.Phase.END) return;

        MinecraftServer server = e.getServer();
        for (ServerLevel level : server.m_129785_()) {
            tickLevel(level);
        }
    }

    @SubscribeEvent
    public static void serverStopped(ServerStoppedEvent e) {
        // Leaving a single-player world stops its server; the next world starts with no state.
        STATES.clear();
    }

    private static void tickLevel(ServerLevel level) {
        State s = state(level);

        // The timer is frozen while an event runs and reset only when it finishes, so the next
        // natural start waits a full interval after the last one ends.
        if (s.active != null) {
            s.active.tick();
            if (s.active.isFinished()) {
                s.active = null;
                s.timer = 0;
            }
            return;
        }

        if (!GeoConfig.strikeSlipNaturalGeneration.get()) return;
        if (level.m_6907_().isEmpty()) return;
        if (GeoConfig.overworldOnly.get() && level.m_46472_() != Level.f_46428_) return;

        if (UpliftManager.hasActive(level)) return;
        if (LandSubsidenceManager.hasActive(level)) return;

        s.timer++;
        // After a failed start the timer stays at or above the interval, so startNearRandomPlayer
        // is retried every tick until one succeeds.
        if (s.timer >= GeoConfig.strikeSlipIntervalTicks.get()) {
            startNearRandomPlayer(level, null);
        }
    }

    public static boolean startNearRandomPlayer(ServerLevel level, StrikeSlipType forcedType) {
        State s = state(level);

        if (s.active != null || UpliftManager.hasActive(level) || LandSubsidenceManager.hasActive(level)) return false;
        if (level.m_6907_().isEmpty()) return false;

        ServerPlayer p = level.m_6907_().get(level.f_46441_.m_188503_(level.m_6907_().size()));
        int min = GeoConfig.strikeSlipMinSpawnDistance.get();
        int max = GeoConfig.strikeSlipMaxSpawnDistance.get();

        for (int i = 0; i < 16; i++) {
            // max - min + 1 is the count of whole distances in [min, max], e.g. 33 for 32..64;
            // Math.max(1, ...) keeps it at least 1 if max is below min.
            int dist = min + level.f_46441_.m_188503_(Math.max(1, max - min + 1));
            double a = level.f_46441_.m_188500_() * Math.PI * 2.0D;
            int x = (int) Math.floor(p.m_20185_() + Math.cos(a) * dist);
            int z = (int) Math.floor(p.m_20189_() + Math.sin(a) * dist);
            BlockPos probe = new BlockPos(x, p.m_20183_().m_123342_(), z);
            if (!level.m_46805_(probe)) continue;
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
            return startAt(level, new BlockPos(x, y, z), forcedType);
        }
        return false;
    }

    public static boolean startAt(ServerLevel level, BlockPos center, StrikeSlipType forcedType) {
        State s = state(level);
        if (s.active != null || UpliftManager.hasActive(level) || LandSubsidenceManager.hasActive(level)) return false;

        StrikeSlipType type = forcedType != null ? forcedType : randomType(level);
        s.active = new StrikeSlipEvent(level, center, type);
        return true;
    }

    private static StrikeSlipType randomType(ServerLevel level) {
        int a = GeoConfig.strikeSlipType1Weight.get();
        int b = GeoConfig.strikeSlipType2Weight.get();
        // Math.max(1, ...) keeps the bound positive when both weights are 0; with weights 3 and 1
        // the total is 4 and draws below 3 pick QUADRANT_SHEAR.
        int total = Math.max(1, a + b);
        return level.f_46441_.m_188503_(total) < a ? StrikeSlipType.QUADRANT_SHEAR : StrikeSlipType.ALONG_FAULT;
    }

    public static State state(ServerLevel level) {
        return STATES.computeIfAbsent(level.m_46472_().m_135782_().toString(), k -> new State());
    }

    public static boolean hasActive(ServerLevel level) {
        return state(level).active != null;
    }

    public static void stop(ServerLevel level) {
        State s = state(level);
        if (s.active != null) s.active.finish();
        s.active = null;
    }

    public static void setTimer(ServerLevel level, int ticks) {
        state(level).timer = Math.max(0, ticks);
    }

    public static final class State {
        public int timer;
        public StrikeSlipEvent active;
    }

    private StrikeSlipManager() {
    }
}
