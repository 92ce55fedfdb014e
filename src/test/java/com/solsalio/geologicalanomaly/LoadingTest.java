/*
 * Checks that loading the mod registers its tectonic movement sound under its id and that one
 * server tick advances each of the three event timers from 0 to 1. It also writes the config file
 * into a temporary game directory and checks its sections and defaults. The file is then edited
 * and reloaded: an in-range value is accepted, while an out-of-range one falls back to its default
 * both in memory and in the rewritten file. The reset after each test reloads the config from the
 * shared game directory, so the edited values do not carry into other tests.
 */
package com.solsalio.geologicalanomaly;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solsalio.geologicalanomaly.config.GeoConfig;
import com.solsalio.geologicalanomaly.event.LandSubsidenceManager;
import com.solsalio.geologicalanomaly.event.StrikeSlipManager;
import com.solsalio.geologicalanomaly.event.UpliftManager;
import com.solsalio.geologicalanomaly.registry.ModSounds;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

class LoadingTest {
    private final Launcher game = TestGame.GAME;

    @AfterEach
    void reset() {
        TestGame.reset();
    }

    @Test
    void theLoadedModRegistersItsSoundAndTicksItsThreeTimers() {
        ResourceLocation id = new ResourceLocation("geological_anomaly", "tectonic_movement");
        // The registry returns the very object that ModSounds holds, not an equal copy.
        assertSame(ModSounds.TECTONIC_MOVEMENT.get(), ForgeRegistries.SOUND_EVENTS.getValue(id));
        assertEquals(id, ModSounds.TECTONIC_MOVEMENT.get().getLocation());

        ServerLevel level = game.level;
        // Reset zeroes the timers, so a single tick must leave each at exactly 1.
        TestGame.reset();
        game.tick();
        assertEquals(1, UpliftManager.state(level).timer);
        assertEquals(1, StrikeSlipManager.state(level).timer);
        assertEquals(1, LandSubsidenceManager.state(level).timer);
    }

    @Test
    void theConfigFileIsWrittenWithDefaultsReadBackAndCorrected(@TempDir Path gameDir) throws Exception {
        // A temporary directory keeps the shared game's own config file unchanged.
        Launcher.loadConfigs(gameDir);
        Path file = gameDir.resolve("config").resolve("geological-anomaly-common.toml");
        String written = Files.readString(file);
        for (String section : List.of("general", "timing", "performance", "generation", "entity", "screenShake", "strikeSlipFault", "landSubsidence")) {
            assertTrue(written.contains("[" + section + "]"), section);
        }
        assertTrue(written.contains("chunkRadius = 1"));
        assertEquals(1, GeoConfig.subsidenceChunkRadius.get());
        assertEquals(360000, GeoConfig.strikeSlipIntervalTicks.get());
        assertEquals(0.75, GeoConfig.level1Chance.get());
        assertTrue(GeoConfig.screenShakeEnabled.get());

        // chunkRadius 2 is kept, while scanDepth 999 is replaced by its default 96, both in
        // GeoConfig and in the file on disk.
        Files.writeString(file, written.replace("chunkRadius = 1", "chunkRadius = 2").replace("scanDepth = 96", "scanDepth = 999"));
        Launcher.loadConfigs(gameDir);
        assertEquals(2, GeoConfig.subsidenceChunkRadius.get());
        assertEquals(96, GeoConfig.subsidenceScanDepth.get());
        assertTrue(Files.readString(file).contains("scanDepth = 96"));
    }
}
