/*
 * Checks that starting an uplift or a strike-slip near the player makes the client's next frame
 * carry a nonzero yaw, pitch or roll, and that stopping the event, leaving the world, distance,
 * another dimension or the config switch each leave the frame still. It also checks that both
 * state packets decode to what was encoded. setUp resets the shared game, shrinks events and
 * places the player on column (X, Z). shakes() starts an event dx blocks east of the player, runs
 * one tick, stops both managers and reports what that frame showed.
 */
package com.solsalio.geologicalanomaly;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solsalio.geologicalanomaly.config.GeoConfig;
import com.solsalio.geologicalanomaly.event.StrikeSlipManager;
import com.solsalio.geologicalanomaly.event.StrikeSlipType;
import com.solsalio.geologicalanomaly.event.UpliftLevel;
import com.solsalio.geologicalanomaly.event.UpliftManager;
import com.solsalio.geologicalanomaly.network.StrikeSlipStatePacket;
import com.solsalio.geologicalanomaly.network.UpliftStatePacket;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Launcher;

/** State packets reach the client through the mod's channel and shake its camera. */
class CameraShakeTest {
    /**
     * The column the player stands on; each event is started at an x offset from it on the same z.
     */
    private static final int X = 0, Z = -200;

    private final Launcher game = TestGame.GAME;
    private final ServerLevel level = game.level;
    /**
     * Both starters share one signature so the range, dimension and leave-world tests can loop
     * over the two kinds.
     */
    private final BiConsumer<ServerLevel, BlockPos> uplift = (l, pos) -> UpliftManager.startAt(l, UpliftLevel.ONE, pos);
    private final BiConsumer<ServerLevel, BlockPos> strikeSlip = (l, pos) -> StrikeSlipManager.startAt(l, pos, StrikeSlipType.QUADRANT_SHEAR);

    @BeforeEach
    void setUp() {
        TestGame.reset();
        TestGame.smallEvents();
        // The block centre of (X, Z), one above its surface block, so a dx passed to shakes() is
        // the distance from the player along x.
        game.player.m_6021_(X + 0.5, TestGame.surfaceY(X, Z) + 1, Z + 0.5);
    }

    @AfterEach
    void tearDown() {
        // Resetting here lets the client take the end packets of whatever the test left running.
        TestGame.reset();
    }

    /** Starts an event, answers whether the next frame shook, then stops it. */
    private boolean shakes(BiConsumer<ServerLevel, BlockPos> start, ServerLevel in, int dx) {
        // The event starts at the surface of the column dx blocks east of the player.
        start.accept(in, new BlockPos(X + dx, TestGame.surfaceY(X + dx, Z), Z));
        boolean shaken = shakenOnNextFrame();
        // Both managers are stopped so the helper need not know which kind the starter launched.
        UpliftManager.stop(in);
        StrikeSlipManager.stop(in);
        return shaken;
    }

    private boolean shakenOnNextFrame() {
        // A frame only shows the state after a tick, so the tick must come before reading any of
        // the three angles; one nonzero angle is enough to count as a shake.
        game.tick();
        return game.client.frameYaw != 0 || game.client.framePitch != 0 || game.client.frameRoll != 0;
    }

    @Test
    void statePacketsComeOutOfDecodeAsTheyWentIntoEncode() {
        // One buffer serves both round trips, so the second decode works only if the first read
        // exactly the bytes its encode wrote.
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        UpliftStatePacket uplift = new UpliftStatePacket(true, "minecraft:overworld", -12, 34, 25, 3, 0.72);
        UpliftStatePacket.encode(uplift, buf);
        assertEquals(uplift, UpliftStatePacket.decode(buf));
        StrikeSlipStatePacket strike = new StrikeSlipStatePacket(false, "minecraft:the_nether", 5, -6, 180, 30, 2, 1.15);
        StrikeSlipStatePacket.encode(strike, buf);
        assertEquals(strike, StrikeSlipStatePacket.decode(buf));
    }

    @Test
    void anUpliftOrAStrikeSlipNearThePlayerShakesTheCameraUntilItStops() {
        assertTrue(shakes(uplift, level, 3));
        // shakes() has already stopped the event, so this frame must be still.
        assertFalse(shakenOnNextFrame());
        assertTrue(shakes(strikeSlip, level, 3));
        assertFalse(shakenOnNextFrame());
    }

    @Test
    void leavingTheWorldEndsTheShake() {
        for (BiConsumer<ServerLevel, BlockPos> start : List.of(uplift, strikeSlip)) {
            start.accept(level, new BlockPos(X + 3, TestGame.surfaceY(X + 3, Z), Z));
            assertTrue(shakenOnNextFrame());
            // No stop call here: leaving the world alone has to end the shake.
            game.leaveWorld();
            assertFalse(shakenOnNextFrame());
        }
    }

    @Test
    void noShakeOutOfRangeInAnotherDimensionOrWhenDisabled() {
        // A separate level under the nether key; the player stays in the overworld level, so an
        // event here is in another dimension.
        ServerLevel nether = new ServerLevel(ResourceKey.create(new ResourceLocation("minecraft", "dimension"), new ResourceLocation("minecraft", "the_nether")), 1L);
        for (BiConsumer<ServerLevel, BlockPos> start : List.of(uplift, strikeSlip)) {
            // 200 blocks east is out of range, while 3 blocks, used in every other case, shakes in
            // the first test.
            assertFalse(shakes(start, level, 200), "out of range");
            assertFalse(shakes(start, nether, 3), "another dimension");
            // The switch is turned off only around this check and back on before the loop's next
            // kind runs its range and dimension checks.
            GeoConfig.screenShakeEnabled.set(false);
            assertFalse(shakes(start, level, 3), "disabled");
            GeoConfig.screenShakeEnabled.set(true);
        }
    }
}
