/*
 * Runs /geoanomaly command strings through the dispatcher the server registered them on, as the
 * player at permission argument 4, and checks both the int each command returns and the chat text
 * it sends back. Success returns 1, a refused start returns 0, and the timer get commands return
 * the timer itself. Each run() clears the captured chat first, so answer() shows only that
 * command's replies. Parser failures surface as CommandSyntaxException messages, and the tests
 * check that no event is left behind.
 */
package com.solsalio.geologicalanomaly;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.solsalio.geologicalanomaly.event.LandSubsidenceManager;
import com.solsalio.geologicalanomaly.event.StrikeSlipManager;
import com.solsalio.geologicalanomaly.event.UpliftManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Launcher;

/** The /geoanomaly commands, run through the dispatcher that the server registered them on. */
class GeoCommandTest {
    private final Launcher game = TestGame.GAME;
    private final ServerLevel level = game.level;
    /**
     * Every message sent to the command source is added here through chat::add.
     */
    private final List<String> chat = new ArrayList<>();

    /**
     * Resetting both before and after keeps events and timers from other test classes out, and
     * leaves none behind.
     */
    @BeforeEach
    @AfterEach
    void reset() {
        TestGame.reset();
    }

    private int run(String command) throws CommandSyntaxException {
        chat.clear();
        return game.dispatcher.execute(command, game.playerSource(4, chat::add));
    }

    /**
     * Replies that span several messages are joined with newlines, so startsWith checks only the
     * first one.
     */
    private String answer() {
        return String.join("\n", chat);
    }

    @Test
    void upliftStartsAtAPositionShowsItsStatusRefusesASecondEventAndStops() throws Exception {
        // Level 2 at x 40, the player's y (~) and z -30; the status line then reports "Lv.2" and
        // centre "40,-30" as x,z.
        assertEquals(1, run("geoanomaly uplift start 2 at 40 ~ -30"));
        assertEquals("同震隆起已開始。", answer());
        run("geoanomaly uplift status");
        assertTrue(answer().startsWith("同震隆起 Lv.2 | 中心 40,-30 |"), answer());

        // While the uplift runs, a second uplift, a strike-slip or a subsidence start each return
        // 0 and reply with the refusal text.
        for (String second : List.of("uplift start 1 at 0 ~ 0", "strikeslip start 1 at 0 ~ 0", "subsidence start")) {
            assertEquals(0, run("geoanomaly " + second), second);
            assertTrue(answer().contains("已有"), answer());
        }

        run("geoanomaly uplift stop");
        assertEquals("已停止同震隆起。", answer());
        assertNull(UpliftManager.state(level).active);
    }

    @Test
    void strikeSlipStartsByTypeOrAtRandomAndPreviews() throws Exception {
        // Type 2 at the player's own position; after reset the player stands at x 0.5, so ~
        // resolves to x 0 and the status shows centre "0,".
        assertEquals(1, run("geoanomaly strikeslip start 2 at ~ ~ ~"));
        assertTrue(answer().contains("沿斷層滑移"), answer());
        run("geoanomaly strikeslip status");
        assertTrue(answer().startsWith("平移斷層 | 沿斷層滑移 | 中心 0,"), answer());
        run("geoanomaly strikeslip stop");
        assertNull(StrikeSlipManager.state(level).active);

        // With no type given, a random type is chosen and the reply says so, yet the event still
        // starts.
        assertEquals(1, run("geoanomaly strikeslip start"));
        assertEquals("平移斷層已開始：隨機型態", answer());
        assertNotNull(StrikeSlipManager.state(level).active);
        run("geoanomaly strikeslip stop");

        assertEquals(1, run("geoanomaly strikeslip preview"));
        assertTrue(answer().startsWith("Preview："), answer());
    }

    @Test
    void subsidenceStartsOnThePlayersChunkShowsItAndStops() throws Exception {
        // At x 40.5 and z -20.5 the player's block is (40, -21), which lies in chunk (40 >> 4, -21
        // >> 4) = (2, -2). With the config file's chunk radius of 1, the area is 3x3 chunks.
        game.player.m_6021_(40.5, TestGame.surfaceY(40, -20) + 1, -20.5);
        assertEquals(1, run("geoanomaly subsidence start"));
        run("geoanomaly subsidence status");
        assertTrue(answer().startsWith("地層下陷 | 中心Chunk 2,-2 | 範圍 3x3 Chunk"), answer());
        run("geoanomaly subsidence stop");
        assertEquals("已停止地層下陷。", answer());
        assertNull(LandSubsidenceManager.state(level).active);
    }

    @Test
    void timersAreSetReadAndReset() throws Exception {
        // get returns the timer (100000) and reports nextRoll 120000. After add -60000, the timer
        // reads 40000 and nextRoll reads 48000.
        run("geoanomaly timer set 100000");
        assertEquals(100000, run("geoanomaly timer get"));
        assertEquals("upliftTimer=100000 nextRoll=120000", answer());
        run("geoanomaly timer add -60000");
        run("geoanomaly timer get");
        assertEquals("upliftTimer=40000 nextRoll=48000", answer());

        run("geoanomaly strikeslip timer set 5000");
        assertEquals(5000, run("geoanomaly strikeslip timer get"));
        run("geoanomaly strikeslip timer reset");
        assertEquals(0, run("geoanomaly strikeslip timer get"));

        run("geoanomaly subsidence timer set 777");
        // target sets the subsidence interval apart from the timer; get shows both as "timer /
        // target".
        run("geoanomaly subsidence timer target 9999");
        run("geoanomaly subsidence timer get");
        assertEquals("subsidenceTimer=777 / target=9999", answer());
        // reset zeroes the timer and draws a new target, which must land between 120000 and
        // 240000.
        run("geoanomaly subsidence timer reset");
        assertEquals(0, run("geoanomaly subsidence timer get"));
        int target = LandSubsidenceManager.state(level).targetInterval;
        assertTrue(target >= 120000 && target <= 240000, "target " + target);
    }

    @Test
    void badInputIsRefusedWithTheParsersErrors() {
        // The level argument is capped at 4, so 5 fails inside the parser before any event code
        // runs.
        assertEquals("Integer must not be more than 4, found 5",
                assertThrows(CommandSyntaxException.class, () -> run("geoanomaly uplift start 5")).getMessage());
        // At permission argument 0 the timer branch is not offered, so the dispatcher treats it as
        // an unknown command.
        assertEquals("Unknown or incomplete command",
                assertThrows(CommandSyntaxException.class, () -> game.dispatcher.execute("geoanomaly timer get", game.playerSource(0, chat::add))).getMessage());
        // The level argument is required; without it the command is incomplete.
        assertEquals("Unknown or incomplete command",
                assertThrows(CommandSyntaxException.class, () -> run("geoanomaly uplift start")).getMessage());
        // x 300 lies outside the loaded area, so the position argument fails and no strike-slip is
        // left active.
        assertEquals("That position is not loaded",
                assertThrows(CommandSyntaxException.class, () -> run("geoanomaly strikeslip start 1 at 300 ~ 0")).getMessage());
        assertNull(StrikeSlipManager.state(level).active);
    }
}
