/*
 * Builds the /geoanomaly command tree when Forge fires RegisterCommandsEvent, with branches for
 * uplift, strike-slip and land subsidence plus a top-level timer branch. Every executor takes the
 * server level from the command source, passes the work to the matching manager class and sends a
 * chat reply. Actions return 1 on success and 0 on failure, while timer queries return the timer
 * itself as the command result. Brigadier enforces the argument ranges before any executor runs,
 * so the managers only ever receive values inside the stated bounds.
 */
package com.solsalio.geologicalanomaly.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.solsalio.geologicalanomaly.GeologicalAnomaly;
import com.solsalio.geologicalanomaly.event.LandSubsidenceEvent;
import com.solsalio.geologicalanomaly.event.LandSubsidenceManager;
import com.solsalio.geologicalanomaly.event.StrikeSlipEvent;
import com.solsalio.geologicalanomaly.event.StrikeSlipManager;
import com.solsalio.geologicalanomaly.event.StrikeSlipType;
import com.solsalio.geologicalanomaly.event.UpliftLevel;
import com.solsalio.geologicalanomaly.event.UpliftManager;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = GeologicalAnomaly.MODID)
public final class GeoCommand {
    @SubscribeEvent
    public static void register(RegisterCommandsEvent e) {
        // The requires check sits on the root literal, so it gates every subcommand below it at
        // once and no branch needs its own check.
        e.getDispatcher().register(Commands.m_82127_("geoanomaly")
                .requires(s -> s.m_6761_(2))
                .then(upliftCommands())
                .then(strikeSlipCommands())
                .then(subsidenceCommands())
                .then(Commands.m_82127_("timer")
                        .then(Commands.m_82127_("get").executes(c -> {
                            // The top-level timer branch works on the uplift timer only;
                            // strike-slip and subsidence have their own timer branches further
                            // down.
                            UpliftManager.State s = UpliftManager.state(c.getSource().m_81372_());
                            // Read-only queries like this one pass false as the reply flag, while
                            // every start and stop reply passes true.
                            c.getSource().m_288197_(() -> Component.m_237113_("upliftTimer=" + s.timer + " nextRoll=" + UpliftManager.nextRoll(c.getSource().m_81372_())), false);
                            // Returning the timer makes it the command's numeric result, for
                            // example for storing it with execute.
                            return s.timer;
                        }))
                        .then(Commands.m_82127_("reset").executes(c -> {
                            // reset is the same as set 0 and sends no reply.
                            UpliftManager.setTimer(c.getSource().m_81372_(), 0);
                            return 1;
                        }))
                        .then(Commands.m_82127_("set")
                                .then(Commands.m_82129_("ticks", IntegerArgumentType.integer(0, 240000)).executes(c -> {
                                    // Brigadier rejects values outside 0 to 240000 before this
                                    // runs.
                                    UpliftManager.setTimer(c.getSource().m_81372_(), IntegerArgumentType.getInteger(c, "ticks"));
                                    return 1;
                                }))
                        )
                        .then(Commands.m_82127_("add")
                                .then(Commands.m_82129_("ticks", IntegerArgumentType.integer(-240000, 240000)).executes(c -> {
                                    // add accepts negative deltas down to -240000;
                                    // UpliftManager.addTimer decides what happens to a sum below
                                    // zero.
                                    UpliftManager.addTimer(c.getSource().m_81372_(), IntegerArgumentType.getInteger(c, "ticks"));
                                    return 1;
                                }))
                        )
                )
        );
    }

    /**
     * Uplift branch: start takes a level from 1 to 4 followed by nothing, a distance of 1 to 2000,
     * or at with a block position; stop and status take no arguments.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> upliftCommands() {
        return Commands.m_82127_("uplift")
                .then(Commands.m_82127_("start")
                        .then(Commands.m_82129_("level", IntegerArgumentType.integer(1, 4))
                                .executes(c -> startNear(c.getSource(), IntegerArgumentType.getInteger(c, "level"), null))
                                .then(Commands.m_82129_("distance", IntegerArgumentType.integer(1, 2000))
                                        .executes(c -> startNear(c.getSource(), IntegerArgumentType.getInteger(c, "level"), IntegerArgumentType.getInteger(c, "distance")))
                                )
                                .then(Commands.m_82127_("at")
                                        .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                                                .executes(c -> {
                                                    // The explicit position path calls startAt directly
                                                    // instead of the random-player search, and its
                                                    // failure reply names an already running geological
                                                    // event as the cause.
                                                    int lv = IntegerArgumentType.getInteger(c, "level");
                                                    boolean ok = UpliftManager.startAt(c.getSource().m_81372_(), UpliftLevel.fromInt(lv), BlockPosArgument.m_118242_(c, "pos"));
                                                    c.getSource().m_288197_(() -> Component.m_237113_(ok ? "同震隆起已開始。" : "目前已有地質事件，無法開始。"), true);
                                                    // Returning 0 on failure lets callers such as
                                                    // command blocks see that nothing started.
                                                    return ok ? 1 : 0;
                                                })
                                        )
                                )
                        )
                )
                .then(Commands.m_82127_("stop").executes(c -> {
                    // stop sends its reply unconditionally and returns 1 whether or not an uplift
                    // was running.
                    UpliftManager.stop(c.getSource().m_81372_());
                    c.getSource().m_288197_(() -> Component.m_237113_("已停止同震隆起。"), true);
                    return 1;
                }))
                .then(Commands.m_82127_("status").executes(c -> {
                    UpliftManager.State s = UpliftManager.state(c.getSource().m_81372_());
                    // A null active event means idle; the reply then shows the countdown timer and
                    // the next roll value instead of event details.
                    if (s.active == null) {
                        c.getSource().m_288197_(() -> Component.m_237113_("目前沒有同震隆起。 timer=" + s.timer + " next=" + UpliftManager.nextRoll(c.getSource().m_81372_())), false);
                    } else {
                        // progress() is multiplied by 100 to give a percentage, so 0.375 prints as
                        // 37.5%.
                        c.getSource().m_288197_(() -> Component.m_237113_(String.format("同震隆起 Lv.%d | 中心 %d,%d | 半徑 %d | 高度 %d | %.1f%% | 剩餘柱 %d",
                                s.active.strength.id, s.active.center.m_123341_(), s.active.center.m_123343_(), s.active.radius, s.active.maxHeight,
                                s.active.progress() * 100.0, s.active.remainingColumns())), false);
                    }
                    return 1;
                })
        );
    }

    /**
     * Strike-slip branch: start alone passes a null type, a type of 1 or 2 selects a
     * StrikeSlipType, and at pos can only follow a type, so a position without a type is rejected
     * by the parser.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> strikeSlipCommands() {
        return Commands.m_82127_("strikeslip")
                .then(Commands.m_82127_("start")
                        .executes(c -> startStrikeNear(c.getSource(), null))
                        .then(Commands.m_82129_("type", IntegerArgumentType.integer(1, 2))
                                .executes(c -> startStrikeNear(c.getSource(), StrikeSlipType.fromInt(IntegerArgumentType.getInteger(c, "type"))))
                                .then(Commands.m_82127_("at")
                                        .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                                                .executes(c -> {
                                                    // fromInt only receives 1 or 2 here because of the
                                                    // argument range.
                                                    StrikeSlipType type = StrikeSlipType.fromInt(IntegerArgumentType.getInteger(c, "type"));
                                                    boolean ok = StrikeSlipManager.startAt(c.getSource().m_81372_(), BlockPosArgument.m_118242_(c, "pos"), type);
                                                    c.getSource().m_288197_(() -> Component.m_237113_(ok ? "平移斷層已開始：" + type.displayName : "目前已有地質事件，無法開始。"), true);
                                                    return ok ? 1 : 0;
                                                })
                                        )
                                )
                        )
                )
                .then(Commands.m_82127_("stop")
                        .executes(c -> {
                            StrikeSlipManager.stop(c.getSource().m_81372_());
                            c.getSource().m_288197_(() -> Component.m_237113_("已停止平移斷層。"), true);
                            return 1;
                        })
                )
                .then(Commands.m_82127_("status")
                        .executes(c -> {
                            // The status line lists the event's geometry, shift, ravine width,
                            // depth, phase name, progress and total column count.
                            StrikeSlipManager.State s = StrikeSlipManager.state(c.getSource().m_81372_());
                            if (s.active == null) {
                                c.getSource().m_288197_(() -> Component.m_237113_("目前沒有平移斷層。 timer=" + s.timer), false);
                            } else {
                                StrikeSlipEvent a = s.active;
                                c.getSource().m_288197_(() -> Component.m_237113_(String.format("平移斷層 | %s | 中心 %d,%d | 長 %d 寬 %d | 平移 %d | 裂谷 %d | 深度 %d | %s | %.1f%% | 柱 %d",
                                        a.type.displayName, a.center.m_123341_(), a.center.m_123343_(), a.length, a.width, a.shiftDistance,
                                        a.ravineWidth, a.moveDepth, a.phase().name(), a.progress() * 100.0, a.totalColumns())), false);
                            }
                            return 1;
                        })
                )
                .then(Commands.m_82127_("preview")
                        .executes(c -> {
                            // preview only prints a fixed message and changes no state.
                            c.getSource().m_288197_(() -> Component.m_237113_("Preview：目前 v0.2 先提供事件參數/status 預覽；正式粒子邊界預覽會在後續版本補上。"), false);
                            return 1;
                        })
                )
                .then(Commands.m_82127_("timer")
                        .then(Commands.m_82127_("get").executes(c -> {
                            // Read once into t so that the reply and the return value show the
                            // same number.
                            int t = StrikeSlipManager.state(c.getSource().m_81372_()).timer;
                            c.getSource().m_288197_(() -> Component.m_237113_("strikeSlipTimer=" + t + " / 360000(default)"), false);
                            return t;
                        }))
                        .then(Commands.m_82127_("reset").executes(c -> {
                            // Unlike the uplift timer, the strike-slip timer has no add
                            // subcommand, only get, reset and set (0 to 7200000 ticks).
                            StrikeSlipManager.setTimer(c.getSource().m_81372_(), 0);
                            return 1;
                        }))
                        .then(Commands.m_82127_("set")
                                .then(Commands.m_82129_("ticks", IntegerArgumentType.integer(0, 7200000)).executes(c -> {
                                    StrikeSlipManager.setTimer(c.getSource().m_81372_(), IntegerArgumentType.getInteger(c, "ticks"));
                                    return 1;
                                }))
                        )
                );
    }

    /**
     * Subsidence branch: start takes no arguments and leaves the choice of centre to
     * LandSubsidenceManager.startNearRandomPlayer; stop, status and a timer branch with a settable
     * target interval follow.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> subsidenceCommands() {
        return Commands.m_82127_("subsidence")
                .then(Commands.m_82127_("start").executes(c -> {
                    // The failure reply covers two causes: another event already running, or no
                    // players.
                    boolean ok = LandSubsidenceManager.startNearRandomPlayer(c.getSource().m_81372_());
                    c.getSource().m_288197_(() -> Component.m_237113_(ok ? "地層下陷已開始：以隨機玩家所在 Chunk 為中心的 3x3 區域。" : "無法開始：目前已有其他地質事件或沒有玩家。"), true);
                    return ok ? 1 : 0;
                }))
                .then(Commands.m_82127_("stop").executes(c -> {
                    LandSubsidenceManager.stop(c.getSource().m_81372_());
                    c.getSource().m_288197_(() -> Component.m_237113_("已停止地層下陷。"), true);
                    return 1;
                }))
                .then(Commands.m_82127_("status").executes(c -> {
                    // When idle, the reply shows the timer against targetInterval instead of event
                    // details.
                    LandSubsidenceManager.State s = LandSubsidenceManager.state(c.getSource().m_81372_());
                    if (s.active == null) {
                        c.getSource().m_288197_(() -> Component.m_237113_("目前沒有地層下陷。 timer=" + s.timer + " / target=" + s.targetInterval), false);
                    } else {
                        LandSubsidenceEvent a = s.active;
                        // Side length in chunks is chunkRadius * 2 + 1, so radius 1 prints 3x3 and
                        // radius 2 prints 5x5.
                        c.getSource().m_288197_(() -> Component.m_237113_(String.format("地層下陷 | 中心Chunk %d,%d | 範圍 %dx%d Chunk | 掃描深度 %d | %.1f%% | 剩餘柱 %d | 已搬動 %d blocks",
                                a.centerChunk.f_45578_, a.centerChunk.f_45579_, a.chunkRadius * 2 + 1, a.chunkRadius * 2 + 1, a.scanDepth,
                                a.progress() * 100.0, a.remainingColumns(), a.totalMovedBlocks())), false);
                    }
                    return 1;
                }))
                .then(Commands.m_82127_("timer")
                        .then(Commands.m_82127_("get").executes(c -> {
                            // Like the uplift timer get, this returns the timer as the command
                            // result.
                            LandSubsidenceManager.State s = LandSubsidenceManager.state(c.getSource().m_81372_());
                            c.getSource().m_288197_(() -> Component.m_237113_("subsidenceTimer=" + s.timer + " / target=" + s.targetInterval), false);
                            return s.timer;
                        }))
                        .then(Commands.m_82127_("reset").executes(c -> {
                            // reset goes through resetCycle rather than setTimer(0), which the
                            // other timer branches use.
                            LandSubsidenceManager.resetCycle(c.getSource().m_81372_());
                            return 1;
                        }))
                        .then(Commands.m_82127_("set")
                                .then(Commands.m_82129_("ticks", IntegerArgumentType.integer(0, 4800000)).executes(c -> {
                                    // set accepts 0 to 4800000 ticks, including values above the
                                    // current target.
                                    LandSubsidenceManager.setTimer(c.getSource().m_81372_(), IntegerArgumentType.getInteger(c, "ticks"));
                                    return 1;
                                }))
                        )
                        .then(Commands.m_82127_("target")
                                .then(Commands.m_82129_("ticks", IntegerArgumentType.integer(1, 4800000)).executes(c -> {
                                    // The lower bound of 1 means the interval can never be set to
                                    // zero from here.
                                    LandSubsidenceManager.setTargetInterval(c.getSource().m_81372_(), IntegerArgumentType.getInteger(c, "ticks"));
                                    return 1;
                                }))
                        )
                );
    }

    /**
     * distance is null when the optional argument was left out; it is passed on unchanged so that
     * UpliftManager decides what an absent distance means.
     */
    private static int startNear(CommandSourceStack src, int lv, Integer distance) {
        ServerLevel level = src.m_81372_();
        // fromInt only receives 1 to 4, as bounded by the level argument.
        boolean ok = UpliftManager.startNearRandomPlayer(level, UpliftLevel.fromInt(lv), distance);
        // The failure reply names two causes: an event already running, or no loaded candidate
        // centre.
        src.m_288197_(() -> Component.m_237113_(ok ? "同震隆起已開始。" : "無法開始：已有事件或找不到已載入的候選中心。"), true);
        return ok ? 1 : 0;
    }

    /**
     * A null type stands for a missing type argument; the manager receives it as is, and the reply
     * labels it as a random type.
     */
    private static int startStrikeNear(CommandSourceStack src, StrikeSlipType type) {
        boolean ok = StrikeSlipManager.startNearRandomPlayer(src.m_81372_(), type);
        String suffix = type == null ? "隨機型態" : type.displayName;
        src.m_288197_(() -> Component.m_237113_(ok ? "平移斷層已開始：" + suffix : "無法開始：已有地質事件或找不到候選中心。"), true);
        return ok ? 1 : 0;
    }
}
