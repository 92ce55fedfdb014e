/*
 * Runs land subsidence events per dimension from the server tick. At the end of each tick, every
 * level either advances its active event or counts a timer toward a random interval and then
 * starts an event at a random player. The timer counts only when natural generation is on, players
 * are present, the dimension is allowed and no uplift or strike-slip event is running there. A
 * finished event clears itself and re-rolls the interval. The public methods let other code start,
 * stop and adjust the cycle, and the start methods refuse when any of the three kinds of event is
 * already active in the level.
 */
package com.solsalio.geologicalanomaly.event;

import com.solsalio.geologicalanomaly.config.GeoConfig;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "geological_anomaly")
public final class LandSubsidenceManager {
    /**
     * Keyed by dimension id string, so each level keeps its own timer and event; cleared when the
     * server stops.
     */
    private static final Map<String, State> STATES = new HashMap<>();

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent e) {
        // Only the END phase runs, so each level advances once per server tick.
        if (e.phase != TickEvent.Phase.END) {
            return;
        }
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

        // While an event runs, the timer is frozen and the gates below are not checked.
        if (s.active != null) {
            s.active.tick();
            if (s.active.isFinished()) {
                s.active = null;
                // The interval is re-rolled and the timer zeroed only here, after the event
                // finishes; starting an event resets neither.
                resetCycle(level);
            }
            return;
        }

        if (!GeoConfig.subsidenceNaturalGeneration.get()) {
            return;
        }
        if (level.m_6907_().isEmpty()) {
            return;
        }
        if (GeoConfig.overworldOnly.get() && level.m_46472_() != Level.f_46428_) {
            return;
        }
        if (UpliftManager.hasActive(level) || StrikeSlipManager.hasActive(level)) {
            return;
        }

        // A new State has targetInterval 0, so the interval is rolled lazily on the first counted
        // tick.
        ensureTarget(level);
        s.timer++;
        // If the start is refused, the timer stays at or above the target and the start is tried
        // again on the next tick.
        if (s.timer >= s.targetInterval) {
            startNearRandomPlayer(level);
        }
    }

    public static boolean startNearRandomPlayer(ServerLevel level) {
        if (level.m_6907_().isEmpty()) {
            return false;
        }
        if (hasActive(level) || UpliftManager.hasActive(level) || StrikeSlipManager.hasActive(level)) {
            return false;
        }

        // Picks a player at a random index in the level's player list.
        ServerPlayer player = level.m_6907_().get(level.f_46441_.m_188503_(level.m_6907_().size()));
        return startAtPlayer(level, player);
    }

    public static boolean startAtPlayer(ServerLevel level, ServerPlayer player) {
        if (hasActive(level) || UpliftManager.hasActive(level) || StrikeSlipManager.hasActive(level)) {
            return false;
        }
        State s = state(level);
        // The event's constructor already builds the plan and plays the start sound; the event
        // first ticks on the level's next tickLevel.
        s.active = new LandSubsidenceEvent(level, player);
        return true;
    }

    public static void stop(ServerLevel level) {
        State s = state(level);
        if (s.active != null) {
            // finish marks the event done, so any code still holding it sees it as finished.
            s.active.finish();
        }
        s.active = null;
        resetCycle(level);
    }

    public static void resetCycle(ServerLevel level) {
        State s = state(level);
        s.timer = 0;
        s.targetInterval = randomInterval(level);
    }

    public static void setTimer(ServerLevel level, int ticks) {
        State s = state(level);
        ensureTarget(level);
        // Negative values become 0, and the target is rolled first if unset so that tickLevel
        // compares against a real interval.
        s.timer = Math.max(0, ticks);
    }

    public static void setTargetInterval(ServerLevel level, int ticks) {
        State s = state(level);
        // Clamping to at least 1 also stops ensureTarget from re-rolling the value.
        s.targetInterval = Math.max(1, ticks);
    }

    private static void ensureTarget(ServerLevel level) {
        State s = state(level);
        if (s.targetInterval <= 0) {
            s.targetInterval = randomInterval(level);
        }
    }

    private static int randomInterval(ServerLevel level) {
        int min = GeoConfig.subsidenceIntervalMinTicks.get();
        int max = GeoConfig.subsidenceIntervalMaxTicks.get();
        // Swapping accepts a config whose min and max are reversed.
        if (max < min) {
            int t = min;
            min = max;
            max = t;
        }
        // The result lies from min to max inclusive, so 1200 and 2400 give 1200 to 2400; Math.max
        // keeps the bound at least 1.
        return min + level.f_46441_.m_188503_(Math.max(1, max - min + 1));
    }

    public static State state(ServerLevel level) {
        // The key is the dimension id as a string, so each dimension gets one State.
        return STATES.computeIfAbsent(level.m_46472_().m_135782_().toString(), k -> new State());
    }

    public static boolean hasActive(ServerLevel level) {
        return state(level).active != null;
    }

    /**
     * timer counts gated ticks since the last reset, targetInterval is 0 until first rolled, and
     * active is null when no event runs.
     */
    public static final class State {
        public int timer;
        public int targetInterval;
        public LandSubsidenceEvent active;
    }

    private LandSubsidenceManager() {
    }
}
