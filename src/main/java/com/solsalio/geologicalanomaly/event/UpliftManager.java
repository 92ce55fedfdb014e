/*
 * Runs natural uplift events per dimension from the server tick. Each level has a State, found by
 * its dimension id string, that holds a tick counter, an index into the fixed roll schedule and at
 * most one active UpliftEvent. While an event runs it is ticked until it finishes, and then the
 * counter and index go back to zero. Otherwise the counter climbs, and at each scheduled tick one
 * roll decides whether to start an event around a random ServerPlayer. A start is refused while
 * StrikeSlipManager or LandSubsidenceManager reports an active event for the same level.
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
public final class UpliftManager {
    /**
     * The key is the string form of the dimension id, not the ServerLevel object, so a lookup for
     * the same dimension reaches the same State.
     */
    private record LevelKey(String id) {}

    /**
     * timer counts ticks since the last reset, rollIndex is the next ROLL_TICKS entry to roll, and
     * active is null when no event runs.
     */
    public static final class State {
        public int timer;
        public int rollIndex;
        public UpliftEvent active;
    }

    // Timer values at which a natural uplift is rolled, in order.
    private static final int[] ROLL_TICKS = { 48_000, 72_000, 96_000, 120_000, 144_000, 160_000, 184_000, 208_000, 232_000, 240_000 };
    /**
     * Held only in memory; nothing in this class saves or restores it. Cleared when the server stops.
     */
    private static final Map<LevelKey, State> STATES = new HashMap<>();

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent e) {
        // ServerTickEvent fires in both START and END phases, so handling only END ticks each
        // level once per server tick.
        if (e.phase != TickEvent.Phase.END) return;
        MinecraftServer server = e.getServer();
        for (ServerLevel level : server.m_129785_()) tickLevel(level);
    }

    @SubscribeEvent
    public static void serverStopped(ServerStoppedEvent e) {
        // Leaving a single-player world stops its server; the next world starts with no state.
        STATES.clear();
    }

    private static void tickLevel(ServerLevel level) {
        State s = state(level);
        // The timer does not advance while an event runs, and after it finishes the next roll is
        // 48,000 counted ticks away.
        if (s.active != null) {
            s.active.tick();
            if (s.active.isFinished()) {
                s.active = null;
                s.timer = 0;
                s.rollIndex = 0;
            }
            return;
        }
        // The timer also pauses while another kind of event is active, natural generation is off
        // or the m_6907_ list is empty.
        if (StrikeSlipManager.hasActive(level) || LandSubsidenceManager.hasActive(level)) return;
        if (!GeoConfig.naturalGeneration.get() || level.m_6907_().isEmpty()) return;
        if (GeoConfig.overworldOnly.get() && level.m_46472_() != Level.f_46428_) return;

        s.timer++;
        // Once rollIndex passes the last entry, no roll happens until an event finishes or
        // setTimer moves the index back.
        if (s.rollIndex >= ROLL_TICKS.length) return;
        if (s.timer < ROLL_TICKS[s.rollIndex]) return;

        int tick = ROLL_TICKS[s.rollIndex];
        UpliftLevel lvl = levelForTick(tick);
        double chance = chanceForTick(tick);
        // The index moves on before the roll, so a failed roll or a failed start at 72,000 (TWO,
        // level2Chance) leaves 96,000 as the next roll.
        s.rollIndex++;
        if (level.f_46441_.m_188500_() < chance) startNearRandomPlayer(level, lvl, null);
    }

    /**
     * 48,000 gives ONE, 72,000 and 96,000 give TWO, 120,000 to 232,000 give THREE, and 240,000
     * gives FOUR.
     */
    private static UpliftLevel levelForTick(int t) {
        if (t >= 240_000) return UpliftLevel.FOUR;
        if (t >= 120_000) return UpliftLevel.THREE;
        if (t >= 72_000) return UpliftLevel.TWO;
        return UpliftLevel.ONE;
    }

    private static double chanceForTick(int t) {
        if (t >= 240_000) return 1.0D;
        if (t >= 160_000) return GeoConfig.level3LateChance.get();
        if (t >= 120_000) return GeoConfig.level3Chance.get();
        if (t >= 72_000) return GeoConfig.level2Chance.get();
        return GeoConfig.level1Chance.get();
    }

    /**
     * With forcedDistance null, the distance is min plus a draw bounded by max - min + 1 (101 for
     * 100 and 200). Math.max keeps that bound at least 1 when max is below min.
     */
    public static boolean startNearRandomPlayer(ServerLevel level, UpliftLevel lvl, Integer forcedDistance) {
        if (level.m_6907_().isEmpty()) return false;
        State s = state(level);
        if (s.active != null || StrikeSlipManager.hasActive(level) || LandSubsidenceManager.hasActive(level)) return false;

        ServerPlayer p = level.m_6907_().get(level.f_46441_.m_188503_(level.m_6907_().size()));
        int min = GeoConfig.minSpawnDistance.get();
        int max = GeoConfig.maxSpawnDistance.get();
        // Up to 12 angles are tried, and a probe that fails m_46805_ is skipped. The first probe
        // that passes ends the method with the result of startAt.
        for (int i = 0; i < 12; i++) {
            int dist = forcedDistance != null ? forcedDistance : min + level.f_46441_.m_188503_(Math.max(1, max - min + 1));
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
            int x = floorToInt(p.m_20185_() + Math.cos(angle) * dist);
            int z = floorToInt(p.m_20189_() + Math.sin(angle) * dist);
            // The probe keeps the player's m_20183_ y; only x and z come from the angle.
            BlockPos probe = new BlockPos(x, p.m_20183_().m_123342_(), z);
            if (!level.m_46805_(probe)) continue;
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
            return startAt(level, lvl, new BlockPos(x, y, z));
        }
        return false;
    }

    /**
     * Repeats the guard so that direct callers also cannot start a second event.
     */
    public static boolean startAt(ServerLevel level, UpliftLevel lvl, BlockPos center) {
        State s = state(level);
        if (s.active != null || StrikeSlipManager.hasActive(level) || LandSubsidenceManager.hasActive(level)) return false;
        s.active = new UpliftEvent(level, lvl, center, lvl.randomRadius(level.f_46441_), lvl.randomHeight(level.f_46441_));
        return true;
    }

    public static void stop(ServerLevel level) {
        State s = state(level);
        // Unlike a natural finish in tickLevel, timer and rollIndex are left unchanged here.
        if (s.active != null) s.active.finish();
        s.active = null;
    }

    public static boolean hasActive(ServerLevel level) { return state(level).active != null; }
    public static State state(ServerLevel level) { return STATES.computeIfAbsent(new LevelKey(level.m_46472_().m_135782_().toString()), k -> new State()); }

    public static void setTimer(ServerLevel level, int value) {
        State s = state(level);
        // Negative values become 0, and the index is set to the first entry above the timer. For
        // example, 100,000 gives index 3 (120,000), so entries at or below the timer count as
        // already rolled.
        s.timer = Math.max(0, value);
        s.rollIndex = 0;
        while (s.rollIndex < ROLL_TICKS.length && ROLL_TICKS[s.rollIndex] <= s.timer) s.rollIndex++;
    }

    public static void addTimer(ServerLevel level, int delta) { setTimer(level, state(level).timer + delta); }

    /**
     * Returns -1 once the schedule is used up.
     */
    public static int nextRoll(ServerLevel level) {
        State s = state(level);
        return s.rollIndex < ROLL_TICKS.length ? ROLL_TICKS[s.rollIndex] : -1;
    }

    /**
     * Floors rather than casts, so -3.5 becomes -4 instead of -3.
     */
    private static int floorToInt(double d) { return (int) Math.floor(d); }
}
