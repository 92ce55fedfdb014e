/*
 * Drives the three event managers by ticking the shared game, then inspects the blocks and
 * entities they changed. Each test works in a region of its own: uplift near x -150, strike-slip
 * near x 150, subsidence in the chunks at x -160. That keeps terrain that one test reshapes away
 * from another test's checks. setUp resets the game, shrinks the events and raises every per-tick
 * budget, so each event finishes within the tick caps passed to tickUntil. Entities spawned
 * through itemAt are removed in tearDown, because the level outlives each test. Besides event
 * shapes, the tests cover timers, block-entity anchors, leaving the world and the rule that only
 * one event runs at a time.
 */
package com.solsalio.geologicalanomaly;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solsalio.geologicalanomaly.config.GeoConfig;
import com.solsalio.geologicalanomaly.event.LandSubsidenceEvent;
import com.solsalio.geologicalanomaly.event.LandSubsidenceManager;
import com.solsalio.geologicalanomaly.event.StrikeSlipEvent;
import com.solsalio.geologicalanomaly.event.StrikeSlipManager;
import com.solsalio.geologicalanomaly.event.StrikeSlipType;
import com.solsalio.geologicalanomaly.event.UpliftLevel;
import com.solsalio.geologicalanomaly.event.UpliftManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntBinaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Launcher;

/**
 * The three events run by their managers as the server ticks them, on the shared world; each test
 * works in a region of its own, with events small and budgets large so that each finishes in seconds.
 */
class GeologicalEventsTest {
    private final Launcher game = TestGame.GAME;
    private final ServerLevel level = game.level;
    /**
     * The level is shared across tests, so every item spawned here must be removed in tearDown.
     */
    private final List<ItemEntity> added = new ArrayList<>();

    @BeforeEach
    void setUp() {
        TestGame.reset();
        TestGame.smallEvents();
        // Large block, column and time budgets let each event finish within the 200 to 3000 tick
        // limits used below.
        GeoConfig.maxBlocksPerTick.set(4096);
        GeoConfig.maxColumnsPerTick.set(512);
        GeoConfig.maxWorkMilliseconds.set(20.0);
        GeoConfig.strikeSlipMaxBlocksPerTick.set(8192);
        GeoConfig.strikeSlipMaxColumnsPerTick.set(2048);
        GeoConfig.strikeSlipBatchMinMultiplier.set(1.0);
        GeoConfig.strikeSlipMaxWorkMilliseconds.set(20.0);
        GeoConfig.subsidenceMaxBlocksPerTick.set(8192);
        GeoConfig.subsidenceMaxColumnsPerTick.set(4096);
    }

    @AfterEach
    void tearDown() {
        added.forEach(level::removeEntity);
        TestGame.reset();
    }

    private ItemEntity itemAt(double x, double y, double z) {
        ItemEntity item = new ItemEntity();
        item.m_6021_(x, y, z);
        level.addEntity(item);
        added.add(item);
        return item;
    }

    private BlockState block(int x, int y, int z) {
        return level.m_8055_(new BlockPos(x, y, z));
    }

    private void set(int x, int y, int z, Block block) {
        level.m_7731_(new BlockPos(x, y, z), block.m_49966_(), 3);
    }

    private void teleportPlayer(int x, int z) {
        // The block centre of (x, z), one above its surface block.
        game.player.m_6021_(x + 0.5, TestGame.surfaceY(x, z) + 1, z + 0.5);
    }

    @Test
    void upliftRaisesTheEllipseMostAtItsCentreLiftsAndPushesEntitiesAndFinishes() {
        // smallEvents fixes the level 1 radius at 8 and height at 10, so the column 7 east lies
        // inside the ellipse and the one 9 east lies outside it.
        int cx = -150, cz = -150, y = TestGame.surfaceY(cx, cz);
        int edgeY = TestGame.surfaceY(cx + 7, cz), outsideY = TestGame.surfaceY(cx + 9, cz);
        ItemEntity onCentre = itemAt(cx + 0.5, y + 1, cz + 0.5);
        // Placed 3 east of the centre; after one tick its x must have grown, that is, it was
        // pushed away from the centre.
        ItemEntity nearCentre = itemAt(cx + 3.5, TestGame.surfaceY(cx + 3, cz) + 1, cz + 0.5);
        // A nonzero timer before the start shows that a finished uplift resets the timer to 0.
        UpliftManager.setTimer(level, 1000);

        assertTrue(UpliftManager.startAt(level, UpliftLevel.ONE, new BlockPos(cx, y, cz)));
        game.tick();
        assertTrue(nearCentre.m_20185_() > cx + 3.5, "pushed away from the centre");
        TestGame.tickUntil(() -> UpliftManager.state(level).active == null, 200);
        assertEquals(0, UpliftManager.state(level).timer);

        // The configured height is 10, but a rise anywhere from 6 to 11 is accepted.
        int rise = TestGame.surfaceY(cx, cz) - y;
        assertTrue(rise >= 6 && rise <= 11, "rise " + rise);
        // The edge column rises less than the centre, and the column outside the ellipse keeps its
        // height.
        assertTrue(TestGame.surfaceY(cx + 7, cz) - edgeY < rise);
        assertEquals(outsideY, TestGame.surfaceY(cx + 9, cz));
        // A few extra ticks let the centre item settle one above the raised surface.
        TestGame.ticks(5);
        assertEquals(TestGame.surfaceY(cx, cz) + 1, onCentre.m_20186_(), 1e-9);
        assertTrue(onCentre.m_20096_());
    }

    @Test
    void strikeSlipMovesEachColumnsLayersToItsTargetOpensARavineRumblesAndNudges() {
        // Each type runs in turn; QUADRANT_SHEAR works at z 150 and every other type at z 30.
        for (StrikeSlipType type : StrikeSlipType.values()) {
            boolean quadrant = type == StrikeSlipType.QUADRANT_SHEAR;
            int cx = 150, cz = quadrant ? 150 : 30;
            // A low hill at 72 and up to 12 above, so that each column moves toward higher ground.
            IntBinaryOperator hill = (x, z) -> 72 + Math.max(0, 12 - (int) Math.sqrt((x - cx) * (x - cx) + (z - cz) * (z - cz)) / 2);
            for (int x = cx - 52; x <= cx + 52; x++) {
                for (int z = cz - 52; z <= cz + 52; z++) {
                    int top = hill.applyAsInt(x, z);
                    // Each column from x -52 to +52 and z -52 to +52 around the centre is filled
                    // from the lower of its surface and top - 3 up to top. The top block differs
                    // from the three below it.
                    for (int y = Math.min(TestGame.surfaceY(x, z), top - 3); y <= top; y++) set(x, y, z, y == top ? Blocks.f_50440_ : Blocks.f_50493_);
                }
            }
            // The player is 60 blocks south of the centre, outside the filled square.
            teleportPlayer(cx, cz + 60);
            assertTrue(StrikeSlipManager.startAt(level, new BlockPos(cx, hill.applyAsInt(cx, cz), cz), type));
            StrikeSlipEvent event = StrikeSlipManager.state(level).active;
            // A column 7 along the fault (7 before the centre for type 2) and 10 across it.
            int along = quadrant ? 7 : -7;
            // The event's tangent and normal steps place the sample column. For a tangent of (1,
            // 0), a normal of (0, 1) and along = 7, it lands at (cx + 7, cz + 10).
            int sx = cx + event.tangentX * along + event.normalX * 10, sz = cz + event.tangentZ * along + event.normalZ * 10;
            int top = hill.applyAsInt(sx, sz);
            // A quadrant shear moves this column 3 against the normal; the other types move it 3
            // along the tangent. 3 is the shift that smallEvents fixes.
            int dx = quadrant ? -event.normalX * 3 : event.tangentX * 3;
            int dz = quadrant ? -event.normalZ * 3 : event.tangentZ * 3;
            set(sx, top, sz, Blocks.f_49992_);
            set(sx, top - 1, sz, Blocks.f_49994_);
            set(sx, top - 2, sz, Blocks.f_49993_);
            List<BlockState> layers = new ArrayList<>();
            // The four states from top down, including the three marker blocks just set.
            for (int y = top; y > top - 4; y--) layers.add(block(sx, y, sz));
            ItemEntity item = itemAt(sx + 0.5, top + 1, sz + 0.5);

            game.tick();
            // A positive dot product of the item's displacement with (dx, dz) means it moved the
            // same way as its column.
            assertTrue((item.m_20185_() - sx - 0.5) * dx + (item.m_20189_() - sz - 0.5) * dz > 0, type + " nudged with its side");
            TestGame.tickUntil(() -> StrikeSlipManager.state(level).active == null, 400);

            List<BlockState> moved = new ArrayList<>();
            // The same four states must now sit in the same order in the shifted column.
            for (int y = top; y > top - 4; y--) moved.add(block(sx + dx, y, sz + dz));
            assertEquals(layers, moved, type.name());
            // The marker is gone from the original top, so the column was moved and not copied.
            assertNotEquals(Blocks.f_49992_.m_49966_(), block(sx, top, sz));
            int emptied = 0;
            for (int x = cx - 52; x <= cx + 52; x++) {
                for (int z = cz - 52; z <= cz + 52; z++) {
                    // Columns whose surface lies more than 3 below the hill, deeper than the
                    // filled layers, count as part of the ravine.
                    if (TestGame.surfaceY(x, z) < hill.applyAsInt(x, z) - 3) emptied++;
                }
            }
            // At least event.length such columns must be found; with smallEvents that length is
            // 32.
            assertTrue(emptied >= event.length, type + " ravine columns emptied: " + emptied);
            assertTrue(game.player.heard.contains("geological_anomaly:tectonic_movement"));
        }
    }

    @Test
    void subsidenceClosesTheGapsOfEveryColumnAroundThePlayerInOrderAndDrawsANewInterval() {
        // A tiny work-time budget, so that subsidence runs across many ticks; the block-by-block
        // comparison then checks that the result still comes out in order.
        GeoConfig.subsidenceMaxWorkMilliseconds.set(0.1);
        // The visual chance is raised to 1.0 for the particle check at the end.
        GeoConfig.subsidenceVisualEntityChance.set(1.0);
        // Equal minimum and maximum make the newly drawn interval exactly 50000.
        GeoConfig.subsidenceIntervalMinTicks.set(50000);
        GeoConfig.subsidenceIntervalMaxTicks.set(50000);
        // -160 and 160 are multiples of 16, so (bx, bz) is the corner of chunk (-10, 10). With
        // chunk radius 0 from smallEvents, only the player's chunk, 16x16 columns, is affected.
        int bx = -160, bz = 160;
        teleportPlayer(bx + 8, bz + 8);
        List<List<BlockState>> expected = new ArrayList<>();
        for (int x = bx; x < bx + 16; x++) {
            for (int z = bz; z < bz + 16; z++) {
                int surface = TestGame.surfaceY(x, z);
                List<BlockState> column = new ArrayList<>();
                // The expected column keeps the blocks that pass the m_60795_ filter, in
                // bottom-to-top order, then pads them to 33 entries, the window from surface - 32
                // to the surface.
                for (int y = surface - 32; y <= surface; y++) if (!block(x, y, z).m_60795_()) column.add(block(x, y, z));
                while (column.size() < 33) column.add(Blocks.f_50016_.m_49966_());
                expected.add(column);
            }
        }

        assertTrue(LandSubsidenceManager.startAtPlayer(level, game.player));
        LandSubsidenceEvent event = LandSubsidenceManager.state(level).active;
        TestGame.tickUntil(() -> LandSubsidenceManager.state(level).active == null, 3000);

        int i = 0;
        for (int x = bx; x < bx + 16; x++) {
            for (int z = bz; z < bz + 16; z++) {
                List<BlockState> column = new ArrayList<>();
                // The window after the event starts 32 below level.surface(x, z) and holds the
                // same 33 entries.
                int bottom = level.surface(x, z) - 32;
                for (int y = bottom; y <= bottom + 32; y++) column.add(block(x, y, z));
                assertEquals(expected.get(i++), column, x + " " + z);
            }
        }
        // The event must report at least 64 * 4 * 2 = 512 moved blocks.
        assertTrue(event.totalMovedBlocks() >= 64 * 4 * 2, "moved " + event.totalMovedBlocks());
        assertTrue(game.player.particles.contains("minecraft:block[minecraft:dirt]"));
        // On finishing, the timer returns to 0 and the interval is redrawn, giving 50000 here.
        assertEquals(0, LandSubsidenceManager.state(level).timer);
        assertEquals(50000, LandSubsidenceManager.state(level).targetInterval);
    }

    @Test
    void bedrockAndBlockEntitiesSplitASubsidenceColumn() {
        // (-160, 192) is the corner of chunk (-10, 12). The two anchors sit 10 below the surface
        // in adjacent columns 2 blocks into it.
        int bx = -160, bz = 192, x = bx + 2, z = bz + 2, surface = TestGame.surfaceY(x, z);
        set(x, surface - 10, z, Blocks.f_50752_);
        set(x + 1, surface - 10, z, Blocks.f_50087_);
        teleportPlayer(bx + 8, bz + 8);

        assertTrue(LandSubsidenceManager.startAtPlayer(level, game.player));
        TestGame.tickUntil(() -> LandSubsidenceManager.state(level).active == null, 400);

        for (int column = x; column <= x + 1; column++) {
            assertEquals(surface, TestGame.surfaceY(column, z), "above the anchor nothing moves");
            // The block just under the anchor is empty, and the one at surface - 22 is filled, so
            // the part below the anchor settled on its own.
            assertTrue(block(column, surface - 11, z).m_60795_(), "the segment under the anchor dropped");
            assertFalse(block(column, surface - 22, z).m_60795_(), "its gap closed");
        }
        // Both anchors stay in place, and the one at x + 1 keeps its block entity.
        assertTrue(block(x, surface - 10, z).m_60713_(Blocks.f_50752_));
        assertNotNull(level.m_7702_(new BlockPos(x + 1, surface - 10, z)));
    }

    @Test
    void columnsHoldingABlockEntityAreNeitherRaisedNorMoved() {
        // The block-entity column is one east of the uplift centre; it keeps its height (uy + 1 is
        // the block itself) and its block entity.
        int ux = -150, uz = -60, uy = TestGame.surfaceY(ux + 1, uz);
        set(ux + 1, uy + 1, uz, Blocks.f_50087_);
        assertTrue(UpliftManager.startAt(level, UpliftLevel.ONE, new BlockPos(ux, TestGame.surfaceY(ux, uz), uz)));
        TestGame.tickUntil(() -> UpliftManager.state(level).active == null, 200);
        assertEquals(uy + 1, TestGame.surfaceY(ux + 1, uz));
        assertNotNull(level.m_7702_(new BlockPos(ux + 1, uy + 1, uz)));

        // A chest on the column 7 along and 10 across the fault, for each direction the fault may take.
        int cx = -150, cz = 60;
        // The eight unit directions; for each, the chest goes at centre + d * 7 + (-d[1], d[0]) *
        // 10. For d = (1, 0) that is (cx + 7, cz + 10); for (1, 1) it is (cx - 3, cz + 17).
        int[][] directions = {{1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}, {0, -1}, {1, -1}};
        List<BlockPos> chests = new ArrayList<>();
        for (int[] d : directions) {
            int x = cx + d[0] * 7 - d[1] * 10, z = cz + d[1] * 7 + d[0] * 10;
            chests.add(new BlockPos(x, TestGame.surfaceY(x, z) + 1, z));
            set(x, chests.get(chests.size() - 1).m_123342_(), z, Blocks.f_50087_);
        }
        assertTrue(StrikeSlipManager.startAt(level, new BlockPos(cx, TestGame.surfaceY(cx, cz), cz), StrikeSlipType.ALONG_FAULT));
        StrikeSlipEvent event = StrikeSlipManager.state(level).active;
        TestGame.tickUntil(() -> StrikeSlipManager.state(level).active == null, 400);
        // Every chest still holds its block entity, and none has appeared 3 along the tangent
        // where a moved column would land.
        for (BlockPos chest : chests) assertNotNull(level.m_7702_(chest), chest.toString());
        for (BlockPos chest : chests) {
            BlockPos target = new BlockPos(chest.m_123341_() + event.tangentX * 3, chest.m_123342_(), chest.m_123343_() + event.tangentZ * 3);
            assertNull(level.m_7702_(target), target.toString());
        }
    }

    @Test
    void upliftRollsAt48000WithItsChanceAndSpendsTheRollEitherWay() {
        // The spawn distance is lowered to 10 for this test.
        GeoConfig.maxSpawnDistance.set(10);
        for (double chance : new double[] {1.0, 0.0}) {
            GeoConfig.level1Chance.set(chance);
            // One tick from 47999 reaches the 48000 roll. With chance 1.0 an uplift starts, with
            // 0.0 none does, and in both cases nextRoll moves to 72000.
            UpliftManager.setTimer(level, 47999);
            game.tick();
            assertEquals(chance == 1.0, UpliftManager.state(level).active != null);
            assertEquals(72000, UpliftManager.nextRoll(level));
            UpliftManager.stop(level);
        }
    }

    @Test
    void strikeSlipAndSubsidenceStartWhenTheirTimersReachTheirTargets() {
        // One tick short of the configured interval, so the next tick must start a strike-slip.
        StrikeSlipManager.setTimer(level, GeoConfig.strikeSlipIntervalTicks.get() - 1);
        game.tick();
        assertNotNull(StrikeSlipManager.state(level).active);
        StrikeSlipManager.stop(level);

        // The subsidence target is 500 and the timer 499, so the next tick reaches the target.
        LandSubsidenceManager.setTargetInterval(level, 500);
        LandSubsidenceManager.setTimer(level, 499);
        game.tick();
        assertNotNull(LandSubsidenceManager.state(level).active);
    }

    @Test
    void aWorldLeftWhileAnEventRunsLeavesNeitherEventNorTimerToTheNextWorld() {
        BlockPos at = new BlockPos(200, TestGame.surfaceY(200, -200), -200);
        for (Runnable start : List.<Runnable>of(
                () -> UpliftManager.startAt(level, UpliftLevel.ONE, at),
                () -> StrikeSlipManager.startAt(level, at, StrikeSlipType.ALONG_FAULT),
                () -> LandSubsidenceManager.startAtPlayer(level, game.player))) {
            // Nonzero timers before leaving show that leaving clears them as well as the running
            // event.
            UpliftManager.setTimer(level, 50000);
            StrikeSlipManager.setTimer(level, 1000);
            LandSubsidenceManager.setTimer(level, 1000);
            start.run();
            game.leaveWorld();
            // A fresh overworld level stands for the next world; it must show no event, nextRoll
            // 48000 and timers that sum to 0.
            ServerLevel next = new ServerLevel(Level.f_46428_, 1L);
            assertFalse(UpliftManager.hasActive(next) || StrikeSlipManager.hasActive(next) || LandSubsidenceManager.hasActive(next));
            assertEquals(48000, UpliftManager.nextRoll(next));
            assertEquals(0, UpliftManager.state(next).timer + StrikeSlipManager.state(next).timer + LandSubsidenceManager.state(next).timer);
        }
    }

    @Test
    void noEventStartsWhileAnotherKindRunsNorWithoutPlayers() {
        teleportPlayer(200, -200);
        BlockPos at = new BlockPos(200, TestGame.surfaceY(200, -200), -200);
        List<Runnable> starts = List.of(
                () -> UpliftManager.startAt(level, UpliftLevel.ONE, at),
                () -> StrikeSlipManager.startAt(level, at, StrikeSlipType.ALONG_FAULT),
                () -> LandSubsidenceManager.startAtPlayer(level, game.player));
        for (int running = 0; running < starts.size(); running++) {
            // Each round starts clean, with the uplift chance at 1.0 so that its roll would start
            // an event if allowed.
            TestGame.reset();
            GeoConfig.level1Chance.set(1.0);
            starts.get(running).run();
            UpliftManager.setTimer(level, 47999);
            // Every timer is one tick from firing, and the other kinds are also started directly,
            // yet after the tick only the kind started first may be active.
            StrikeSlipManager.setTimer(level, GeoConfig.strikeSlipIntervalTicks.get() - 1);
            LandSubsidenceManager.setTargetInterval(level, 500);
            LandSubsidenceManager.setTimer(level, 499);
            for (int other = 0; other < starts.size(); other++) if (other != running) starts.get(other).run();
            game.tick();
            List<Boolean> active = List.of(UpliftManager.hasActive(level), StrikeSlipManager.hasActive(level), LandSubsidenceManager.hasActive(level));
            for (int kind = 0; kind < starts.size(); kind++) assertEquals(kind == running, active.get(kind), "running " + running + ", kind " + kind);
        }

        TestGame.reset();
        // With no player in the level, a tick must leave the uplift timer at 47999 and the
        // strike-slip timer at 0, and a subsidence near a random player cannot start. The finally
        // block puts the player back because the game is shared.
        level.removeEntity(game.player);
        try {
            UpliftManager.setTimer(level, 47999);
            game.tick();
            assertEquals(47999, UpliftManager.state(level).timer);
            assertEquals(0, StrikeSlipManager.state(level).timer);
            assertFalse(LandSubsidenceManager.startNearRandomPlayer(level));
        } finally {
            level.addEntity(game.player);
        }
    }
}
