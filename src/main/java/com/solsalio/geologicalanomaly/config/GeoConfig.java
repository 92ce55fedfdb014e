/*
 * Declares the mod's Forge configuration: one static initializer walks a single
 * ForgeConfigSpec.Builder through seven named sections (general, timing, performance, generation,
 * entity, screenShake, strikeSlipFault, landSubsidence) and stores each defined value handle in a
 * public static field. SPEC is built only after every handle is defined. Other code reads the
 * current setting through these handles once the spec is loaded. Four small helpers give the
 * per-level radius, height, push and shake entries a shared comment and a shared legal range, so
 * every level is checked against the same bounds.
 */
package com.solsalio.geologicalanomaly.config;

import net.minecraftforge.common.ForgeConfigSpec;

public final class GeoConfig {

    /**
     * The finished spec, assigned once at the end of the static block; it must be built after all
     * the define calls, because values defined after build() would not be part of it.
     */
    public static final ForgeConfigSpec SPEC;
    public static ForgeConfigSpec.BooleanValue naturalGeneration;
    public static ForgeConfigSpec.BooleanValue overworldOnly;
    /**
     * The min/max pairs here and below are separate entries, each checked only against its own
     * range; for example minSpawnDistance accepts up to 1000 while maxSpawnDistance accepts as
     * little as 10.
     */
    public static ForgeConfigSpec.IntValue minSpawnDistance;
    public static ForgeConfigSpec.IntValue maxSpawnDistance;
    public static ForgeConfigSpec.IntValue maxBlocksPerTick;
    public static ForgeConfigSpec.IntValue maxColumnsPerTick;
    public static ForgeConfigSpec.DoubleValue maxWorkMilliseconds;
    public static ForgeConfigSpec.DoubleValue level1Chance;
    public static ForgeConfigSpec.DoubleValue level2Chance;
    public static ForgeConfigSpec.DoubleValue level3Chance;
    public static ForgeConfigSpec.DoubleValue level3LateChance;
    public static ForgeConfigSpec.IntValue l1RadiusMin;
    public static ForgeConfigSpec.IntValue l1RadiusMax;
    public static ForgeConfigSpec.IntValue l2RadiusMin;
    public static ForgeConfigSpec.IntValue l2RadiusMax;
    public static ForgeConfigSpec.IntValue l3RadiusMin;
    public static ForgeConfigSpec.IntValue l3RadiusMax;
    public static ForgeConfigSpec.IntValue l4RadiusMin;
    public static ForgeConfigSpec.IntValue l4RadiusMax;
    public static ForgeConfigSpec.IntValue l1HeightMin;
    public static ForgeConfigSpec.IntValue l1HeightMax;
    public static ForgeConfigSpec.IntValue l2HeightMin;
    public static ForgeConfigSpec.IntValue l2HeightMax;
    public static ForgeConfigSpec.IntValue l3HeightMin;
    public static ForgeConfigSpec.IntValue l3HeightMax;
    public static ForgeConfigSpec.IntValue l4HeightMin;
    public static ForgeConfigSpec.IntValue l4HeightMax;
    public static ForgeConfigSpec.BooleanValue entityPushEnabled;
    public static ForgeConfigSpec.BooleanValue centerRepulsionEnabled;
    public static ForgeConfigSpec.DoubleValue l1Push;
    public static ForgeConfigSpec.DoubleValue l2Push;
    public static ForgeConfigSpec.DoubleValue l3Push;
    public static ForgeConfigSpec.DoubleValue l4Push;
    public static ForgeConfigSpec.DoubleValue playerAirRepulsionMultiplier;
    public static ForgeConfigSpec.BooleanValue screenShakeEnabled;
    public static ForgeConfigSpec.DoubleValue l1Shake;
    public static ForgeConfigSpec.DoubleValue l2Shake;
    public static ForgeConfigSpec.DoubleValue l3Shake;
    public static ForgeConfigSpec.DoubleValue l4Shake;
    public static ForgeConfigSpec.BooleanValue strikeSlipNaturalGeneration;
    public static ForgeConfigSpec.IntValue strikeSlipIntervalTicks;
    public static ForgeConfigSpec.IntValue strikeSlipMinSpawnDistance;
    public static ForgeConfigSpec.IntValue strikeSlipMaxSpawnDistance;
    public static ForgeConfigSpec.IntValue strikeSlipLengthMin;
    public static ForgeConfigSpec.IntValue strikeSlipLengthMax;
    public static ForgeConfigSpec.IntValue strikeSlipWidthMin;
    public static ForgeConfigSpec.IntValue strikeSlipWidthMax;
    public static ForgeConfigSpec.IntValue strikeSlipShiftMin;
    public static ForgeConfigSpec.IntValue strikeSlipShiftMax;
    public static ForgeConfigSpec.IntValue strikeSlipRavineMin;
    public static ForgeConfigSpec.IntValue strikeSlipRavineMax;
    public static ForgeConfigSpec.IntValue strikeSlipDepthMin;
    public static ForgeConfigSpec.IntValue strikeSlipDepthMax;
    public static ForgeConfigSpec.IntValue strikeSlipRavineDepthMin;
    public static ForgeConfigSpec.IntValue strikeSlipRavineDepthMax;
    public static ForgeConfigSpec.IntValue strikeSlipType1Weight;
    public static ForgeConfigSpec.IntValue strikeSlipType2Weight;
    public static ForgeConfigSpec.IntValue strikeSlipMaxBlocksPerTick;
    public static ForgeConfigSpec.IntValue strikeSlipMaxColumnsPerTick;
    public static ForgeConfigSpec.DoubleValue strikeSlipBatchMinMultiplier;
    public static ForgeConfigSpec.DoubleValue strikeSlipMaxWorkMilliseconds;
    public static ForgeConfigSpec.DoubleValue strikeSlipEntityMotion;
    public static ForgeConfigSpec.DoubleValue strikeSlipShakeStrength;
    public static ForgeConfigSpec.DoubleValue strikeSlipTectonicSoundVolume;
    public static ForgeConfigSpec.IntValue strikeSlipSoundAnchorSpacing;
    public static ForgeConfigSpec.BooleanValue subsidenceNaturalGeneration;
    public static ForgeConfigSpec.IntValue subsidenceIntervalMinTicks;
    public static ForgeConfigSpec.IntValue subsidenceIntervalMaxTicks;
    public static ForgeConfigSpec.IntValue subsidenceChunkRadius;
    public static ForgeConfigSpec.IntValue subsidenceScanDepth;
    public static ForgeConfigSpec.IntValue subsidenceMaxBlocksPerTick;
    public static ForgeConfigSpec.IntValue subsidenceMaxColumnsPerTick;
    public static ForgeConfigSpec.IntValue subsidenceBlocksPerColumnVisit;
    public static ForgeConfigSpec.DoubleValue subsidenceMaxWorkMilliseconds;
    public static ForgeConfigSpec.BooleanValue subsidenceVisualFallingBlocks;
    public static ForgeConfigSpec.IntValue subsidenceMaxVisualEntitiesPerTick;
    public static ForgeConfigSpec.DoubleValue subsidenceVisualEntityChance;

    static {
        // Every define below goes into the section opened by the most recent push, so each push
        // must be matched by a pop before the next section starts; a missing pop would nest the
        // following section inside the previous one.
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        builder.push("general");
        // The keys naturalGeneration, minSpawnDistance, maxBlocksPerTick, maxColumnsPerTick and
        // maxWorkMilliseconds repeat in later sections without clashing, because push scopes them,
        // e.g. general.naturalGeneration versus strikeSlipFault.naturalGeneration and
        // landSubsidence.naturalGeneration.
        naturalGeneration = builder.comment("是否允許同震隆起自然發生").define("naturalGeneration", true);
        overworldOnly = builder.comment("是否只允許主世界自然發生").define("overworldOnly", true);
        minSpawnDistance = builder.comment("山體中心距離觸發玩家最小距離").defineInRange("minSpawnDistance", 10, 1, 1000);
        maxSpawnDistance = builder.comment("山體中心距離觸發玩家最大距離").defineInRange("maxSpawnDistance", 300, 10, 2000);
        builder.pop();

        // A comment placed before push annotates the section itself rather than a value; the tick
        // figures in it are multiples of 24000, so 48000 is two Minecraft days and 240000 is ten.
        builder.comment("240000 tick 固定 100% 觸發 Lv4；重骰時點：48000/72000/96000/120000/144000/160000/184000/208000/232000/240000").push("timing");
        // Chances are probabilities limited to 0.0–1.0, so the default 0.75 means three rolls in
        // four succeed and 1.0 means every roll does.
        level1Chance = builder.comment("48000 tick 階段 Lv1 觸發率").defineInRange("level1Chance", 0.75D, 0.0D, 1.0D);
        level2Chance = builder.comment("72000 tick 起 Lv2 觸發率").defineInRange("level2Chance", 0.70D, 0.0D, 1.0D);
        level3Chance = builder.comment("120000 tick 起 Lv3 觸發率").defineInRange("level3Chance", 0.60D, 0.0D, 1.0D);
        level3LateChance = builder.comment("160000 tick 起 Lv3 觸發率").defineInRange("level3LateChance", 0.50D, 0.0D, 1.0D);
        builder.pop();

        builder.push("performance");
        // These budgets cap per-tick work for the uplift event; the time limit of 0.1–20 ms stays
        // well under the 50 ms length of a tick at the standard 20 ticks per second.
        maxBlocksPerTick = builder.comment("每 tick 最多放置方塊量").defineInRange("maxBlocksPerTick", 50, 1, 4096);
        maxColumnsPerTick = builder.comment("每 tick 最多處理地形柱數").defineInRange("maxColumnsPerTick", 32, 1, 512);
        maxWorkMilliseconds = builder.comment("每 tick 隆起邏輯最多使用的時間預算（毫秒）").defineInRange("maxWorkMilliseconds", 1.5D, 0.1D, 20.0D);
        builder.pop();

        builder.push("generation");
        // Default radius bands meet end to end: each level's minimum equals the previous level's
        // maximum (25, 40, 65), giving 15–25, 25–40, 40–65 and 65–100 blocks.
        l1RadiusMin = defineRadius(builder, "level1RadiusMin", 15);
        l1RadiusMax = defineRadius(builder, "level1RadiusMax", 25);
        l2RadiusMin = defineRadius(builder, "level2RadiusMin", 25);
        l2RadiusMax = defineRadius(builder, "level2RadiusMax", 40);
        l3RadiusMin = defineRadius(builder, "level3RadiusMin", 40);
        l3RadiusMax = defineRadius(builder, "level3RadiusMax", 65);
        l4RadiusMin = defineRadius(builder, "level4RadiusMin", 65);
        l4RadiusMax = defineRadius(builder, "level4RadiusMax", 100);

        // Unlike the radius bands, default height bands overlap: level 1 reaches 16 while level 2
        // starts at 15, and level 3 reaches 45 while level 4 starts at 40.
        l1HeightMin = defineHeight(builder, "level1HeightMin", 8);
        l1HeightMax = defineHeight(builder, "level1HeightMax", 16);
        l2HeightMin = defineHeight(builder, "level2HeightMin", 15);
        l2HeightMax = defineHeight(builder, "level2HeightMax", 28);
        l3HeightMin = defineHeight(builder, "level3HeightMin", 25);
        l3HeightMax = defineHeight(builder, "level3HeightMax", 45);
        l4HeightMin = defineHeight(builder, "level4HeightMin", 40);
        l4HeightMax = defineHeight(builder, "level4HeightMax", 70);
        builder.pop();

        builder.push("entity");
        entityPushEnabled = builder.comment("放置方塊前將實體往上頂，避免活埋").define("entityPushEnabled", true);
        centerRepulsionEnabled = builder.comment("事件期間由中心向外施加微弱推力").define("centerRepulsionEnabled", true);
        // Push strengths rise with level, from 0.018 to 0.065, all inside the shared 0.0–1.0 range
        // of definePush.
        l1Push = definePush(builder, "level1Push", 0.018D);
        l2Push = definePush(builder, "level2Push", 0.030D);
        l3Push = definePush(builder, "level3Push", 0.045D);
        l4Push = definePush(builder, "level4Push", 0.065D);
        // A multiplier on the ground push for players off the ground; with the default 0.0 an
        // airborne player gets no horizontal push, while 0.5 would give half of the level's push
        // value.
        playerAirRepulsionMultiplier = builder
                .comment("玩家離地時的中心排斥力倍率。0 = 空中完全不受水平排斥力，1 = 與地面相同")
                .defineInRange("playerAirRepulsionMultiplier", 0.0D, 0.0D, 1.0D);
        builder.pop();

        builder.push("screenShake");
        screenShakeEnabled = builder.comment("是否啟用客戶端畫面震動").define("enabled", true);
        // Level 4's default 1.05 is the only shake default above 1, and it is still within the
        // 0.0–2.0 limit of defineShake.
        l1Shake = defineShake(builder, "level1Strength", 0.22D);
        l2Shake = defineShake(builder, "level2Strength", 0.42D);
        l3Shake = defineShake(builder, "level3Strength", 0.72D);
        l4Shake = defineShake(builder, "level4Strength", 1.05D);
        builder.pop();

        builder.push("strikeSlipFault");
        strikeSlipNaturalGeneration = builder
                .comment("是否允許平移斷層自然發生")
                .define("naturalGeneration", true);
        // The default 360000 ticks is 15 × 24000, i.e. fifteen days; the allowed range runs from
        // one day (24000) to three hundred days (7200000).
        strikeSlipIntervalTicks = builder
                .comment("平移斷層必定觸發間隔。360000 tick = 15 個 Minecraft 日")
                .defineInRange("intervalTicks", 360000, 24000, 7200000);
        strikeSlipMinSpawnDistance = builder
                .comment("事件中心距離玩家最小距離")
                .defineInRange("minSpawnDistance", 0, 0, 2000);
        strikeSlipMaxSpawnDistance = builder
                .comment("事件中心距離玩家最大距離")
                .defineInRange("maxSpawnDistance", 200, 1, 4000);
        // Type weights are relative, not percentages; with 55 and 45 the types get 55/100 and
        // 45/100 of draws, and with 1 and 3 they would get a quarter and three quarters.
        strikeSlipType1Weight = builder
                .comment("型態1：四象限剪切的抽選權重")
                .defineInRange("type1Weight", 55, 0, 10000);
        strikeSlipType2Weight = builder
                .comment("型態2：沿斷層滑移的抽選權重")
                .defineInRange("type2Weight", 45, 0, 10000);
        // The upper limit of lengthMax (1536) is above the upper limit of lengthMin (1024), and
        // the same widening applies to width, shift, ravine and depth maxima, leaving room for a
        // range above any legal minimum.
        strikeSlipLengthMin = builder
                .comment("斷層最小長度（格）")
                .defineInRange("lengthMin", 120, 32, 1024);
        strikeSlipLengthMax = builder
                .comment("斷層最大長度（格）")
                .defineInRange("lengthMax", 240, 32, 1536);
        strikeSlipWidthMin = builder
                .comment("斷層帶最小影響寬度（格）")
                .defineInRange("affectedWidthMin", 24, 8, 256);
        strikeSlipWidthMax = builder
                .comment("斷層帶最大影響寬度（格）")
                .defineInRange("affectedWidthMax", 40, 8, 384);
        strikeSlipShiftMin = builder
                .comment("兩側地層最小平移距離（格）")
                .defineInRange("shiftDistanceMin", 3, 1, 64);
        strikeSlipShiftMax = builder
                .comment("兩側地層最大平移距離（格）")
                .defineInRange("shiftDistanceMax", 12, 1, 96);
        strikeSlipRavineMin = builder
                .comment("中心裂谷最小寬度（格）")
                .defineInRange("ravineWidthMin", 2, 1, 32);
        strikeSlipRavineMax = builder
                .comment("中心裂谷最大寬度（格）")
                .defineInRange("ravineWidthMax", 6, 1, 48);
        strikeSlipDepthMin = builder
                .comment("主要表層向下搬移的最小深度（格）；先做視覺效果，預設只搬淺層")
                .defineInRange("moveDepthMin", 10, 4, 128);
        strikeSlipDepthMax = builder
                .comment("主要表層向下搬移的最大深度（格）")
                .defineInRange("moveDepthMax", 14, 4, 192);
        strikeSlipRavineDepthMin = builder
                .comment("中心裂谷最小挖掘深度（格）")
                .defineInRange("ravineDepthMin", 24, 4, 192);
        strikeSlipRavineDepthMax = builder
                .comment("中心裂谷最大挖掘深度（格）")
                .defineInRange("ravineDepthMax", 40, 4, 256);
        // The strike-slip budgets are separate from the performance section, and their defaults
        // are larger (1000 blocks, 420 columns, 3.5 ms against 50, 32 and 1.5 ms).
        strikeSlipMaxBlocksPerTick = builder
                .comment("平移斷層每 tick 最大方塊工作量；v0.2.5 提高預設值，讓地殼一次移動更大片")
                .defineInRange("maxBlocksPerTick", 1000, 1, 8192);
        strikeSlipMaxColumnsPerTick = builder
                .comment("平移斷層每 tick 最大處理柱體數；實際每 tick 會在最低倍率到此值之間隨機，避免規律掃描感")
                .defineInRange("maxColumnsPerTick", 420, 1, 2048);
        // Sets the low end of the random column count per tick; with defaults 0.65 × 420 ≈ 273, so
        // batches vary between about 273 and 420 columns; the lower limit of 0.1 keeps any batch
        // from being near zero.
        strikeSlipBatchMinMultiplier = builder
                .comment("每 tick 隨機批次的最低倍率。0.65 表示實際柱數會在約 65%~100% 上限之間變化")
                .defineInRange("batchMinMultiplier", 0.65D, 0.1D, 1.0D);
        strikeSlipMaxWorkMilliseconds = builder
                .comment("平移斷層每 tick CPU 時間預算（毫秒）；速度優先但仍有硬上限")
                .defineInRange("maxWorkMilliseconds", 3.5D, 0.1D, 20.0D);
        // The 0.0–0.25 range keeps this push small; 0.0 gives no motion at all.
        strikeSlipEntityMotion = builder
                .comment("地面實體跟隨斷層滑動的微小水平推力；空中玩家、飛行玩家與旁觀者不受影響")
                .defineInRange("entityMotionStrength", 0.018D, 0.0D, 0.25D);
        strikeSlipShakeStrength = builder
                .comment("平移斷層畫面震動強度")
                .defineInRange("screenShakeStrength", 1.15D, 0.0D, 3.0D);
        strikeSlipTectonicSoundVolume = builder
                .comment("地殼運動長音效的單一聲源音量。聲源會沿斷層分布並依距離自然衰減")
                .defineInRange("tectonicSoundVolume", 1.35D, 0.0D, 4.0D);
        // Smaller spacing means more sound sources for the same fault; a 240-block fault at the
        // default 64 gets about four, at the minimum 24 about ten.
        strikeSlipSoundAnchorSpacing = builder
                .comment("地殼運動長音效沿斷層的聲源間距（格）。越小聲場越連續，但同時聲源較多")
                .defineInRange("soundAnchorSpacing", 64, 24, 160);
        builder.pop();

        builder.push("landSubsidence");
        subsidenceNaturalGeneration = builder.comment("是否允許地層下陷自然發生").define("naturalGeneration", true);
        // Default 120000 is five days and the maximum default 240000 is ten; the maximum
        // interval's own limit (4800000) is twice that of the minimum (2400000).
        subsidenceIntervalMinTicks = builder.comment("地層下陷最短自然間隔。120000 tick = 5 個 Minecraft 日").defineInRange("intervalMinTicks", 120000, 24000, 2400000);
        subsidenceIntervalMaxTicks = builder.comment("地層下陷最長自然間隔。240000 tick = 10 個 Minecraft 日").defineInRange("intervalMaxTicks", 240000, 24000, 4800000);
        // The affected area is a square of (2r+1)² chunks: 0 gives only the player's chunk, 1
        // gives 9, and the limit 4 gives 81.
        subsidenceChunkRadius = builder.comment("玩家所在 Chunk 向外影響半徑。1 = 3x3 共 9 Chunk").defineInRange("chunkRadius", 1, 0, 4);
        // Limits how far below the surface each column is searched, from 8 to 256 blocks, with a
        // default of 96.
        subsidenceScanDepth = builder.comment("從每柱地表向下搜尋洞穴/空洞的最大深度").defineInRange("scanDepth", 96, 8, 256);
        subsidenceMaxBlocksPerTick = builder.comment("地層下陷每 tick 最大實際搬移方塊量").defineInRange("maxBlocksPerTick", 520, 1, 8192);
        subsidenceMaxColumnsPerTick = builder.comment("地層下陷每 tick 最大處理柱數").defineInRange("maxColumnsPerTick", 110, 1, 4096);
        subsidenceBlocksPerColumnVisit = builder.comment("保留相容舊設定；v0.3.2 起單柱會原子壓實，不再用此值分批切柱").defineInRange("blocksPerColumnVisit", 3, 1, 64);
        subsidenceMaxWorkMilliseconds = builder.comment("地層下陷每 tick CPU 時間預算（毫秒）").defineInRange("maxWorkMilliseconds", 2.2D, 0.1D, 20.0D);
        subsidenceVisualFallingBlocks = builder.comment("是否顯示地層下陷的泥土/砂礫碎屑粒子；不再生成真實 FallingBlockEntity").define("visualFallingBlocks", true);
        subsidenceMaxVisualEntitiesPerTick = builder.comment("舊版相容欄位；v0.3.2 使用無實體方塊粒子，此值暫不再限制 FallingBlock").defineInRange("maxVisualEntitiesPerTick", 6, 0, 64);
        // Rolled once per finished subsidence column, so with the default 0.08 about 8 of every
        // 100 columns show debris particles, and 0.0 turns them off.
        subsidenceVisualEntityChance = builder.comment("完成一根下陷柱時生成碎屑粒子的機率").defineInRange("visualEntityChance", 0.08D, 0.0D, 1.0D);
        builder.pop();

        // Builds the spec from every section pushed and popped above.
        SPEC = builder.build();
    }

    /**
     * Shared by all eight radius entries, so every level accepts 4–256 blocks whatever its
     * default.
     */
    private static ForgeConfigSpec.IntValue defineRadius(ForgeConfigSpec.Builder builder, String name, int defaultValue) {
        return builder.comment("山體半徑（格）").defineInRange(name, defaultValue, 4, 256);
    }

    /**
     * Shared by all eight height entries, giving each level a 1–160 block range.
     */
    private static ForgeConfigSpec.IntValue defineHeight(ForgeConfigSpec.Builder builder, String name, int defaultValue) {
        return builder.comment("最大隆起高度（格）").defineInRange(name, defaultValue, 1, 160);
    }

    /**
     * Gives all four level pushes the same 0.0–1.0 range.
     */
    private static ForgeConfigSpec.DoubleValue definePush(ForgeConfigSpec.Builder builder, String name, double defaultValue) {
        return builder.comment("中心排斥水平推力").defineInRange(name, defaultValue, 0.0D, 1.0D);
    }

    /**
     * Gives all four level shake strengths the same 0.0–2.0 range; the strike-slip shake setting
     * has its own 0.0–3.0 range instead.
     */
    private static ForgeConfigSpec.DoubleValue defineShake(ForgeConfigSpec.Builder builder, String name, double defaultValue) {
        return builder.comment("畫面震動強度").defineInRange(name, defaultValue, 0.0D, 2.0D);
    }

    /**
     * Private and empty so the class only serves as a holder for its static fields and cannot be
     * created.
     */
    private GeoConfig() {
    }
}
