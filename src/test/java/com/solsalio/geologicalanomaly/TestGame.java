package com.solsalio.geologicalanomaly;

import com.solsalio.geologicalanomaly.config.GeoConfig;
import com.solsalio.geologicalanomaly.event.LandSubsidenceManager;
import com.solsalio.geologicalanomaly.event.StrikeSlipManager;
import com.solsalio.geologicalanomaly.event.UpliftManager;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.Heightmap;
import standin.Launcher;

/**
 * The one game that the tests of this JVM share, booted through the launcher's own loading code.
 * reset() leaves it as a test may start from: no event running, timers at 0, the config file's
 * values, the player standing at the spawn.
 */
final class TestGame {
    static final Path GAME_DIR = Path.of("target", "test-run");
    static final Launcher GAME = boot();

    private TestGame() {
    }

    private static Launcher boot() {
        try {
            return Launcher.boot(GAME_DIR);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void reset() {
        ServerLevel level = GAME.level;
        UpliftManager.stop(level);
        StrikeSlipManager.stop(level);
        LandSubsidenceManager.stop(level);
        UpliftManager.setTimer(level, 0);
        StrikeSlipManager.setTimer(level, 0);
        LandSubsidenceManager.resetCycle(level);
        Launcher.loadConfigs(GAME_DIR);
        GAME.player.m_6021_(0.5, surfaceY(0, 0) + 1, 0.5);
        GAME.player.m_20334_(0, 0, 0);
        GAME.player.heard.clear();
        GAME.player.particles.clear();
        // The client takes the stopped events' end packets.
        GAME.client.tick(level, GAME.player);
    }

    /** Config for events of a small size. */
    static void smallEvents() {
        GeoConfig.l1RadiusMin.set(8);
        GeoConfig.l1RadiusMax.set(8);
        GeoConfig.l1HeightMin.set(10);
        GeoConfig.l1HeightMax.set(10);
        GeoConfig.strikeSlipLengthMin.set(32);
        GeoConfig.strikeSlipLengthMax.set(32);
        GeoConfig.strikeSlipWidthMin.set(60);
        GeoConfig.strikeSlipWidthMax.set(60);
        GeoConfig.strikeSlipShiftMin.set(3);
        GeoConfig.strikeSlipShiftMax.set(3);
        GeoConfig.strikeSlipRavineMin.set(2);
        GeoConfig.strikeSlipRavineMax.set(2);
        GeoConfig.strikeSlipDepthMin.set(4);
        GeoConfig.strikeSlipDepthMax.set(4);
        GeoConfig.strikeSlipRavineDepthMin.set(4);
        GeoConfig.strikeSlipRavineDepthMax.set(4);
        GeoConfig.subsidenceChunkRadius.set(0);
        GeoConfig.subsidenceScanDepth.set(32);
    }

    static void ticks(int n) {
        for (int i = 0; i < n; i++) GAME.tick();
    }

    static void tickUntil(BooleanSupplier done, int maxTicks) {
        for (int i = 0; i < maxTicks && !done.getAsBoolean(); i++) GAME.tick();
        if (!done.getAsBoolean()) throw new AssertionError("not done after " + maxTicks + " ticks");
    }

    /** The y of the highest block in the column. */
    static int surfaceY(int x, int z) {
        return GAME.level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
    }
}
