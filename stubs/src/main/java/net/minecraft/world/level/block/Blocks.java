// Stand-in for Minecraft 1.20.1 (see README): the blocks the mod names, and those the host's terrain
// and tests use.
package net.minecraft.world.level.block;

public class Blocks {
    public static final Block f_50016_ = new Block("air", 0.0F, false);
    public static final Block f_50069_ = new Block("stone", 1.5F, false);
    public static final Block f_50752_ = new Block("bedrock", -1.0F, false);
    public static final Block f_50493_ = new Block("dirt", 0.5F, false);
    public static final Block f_49992_ = new Block("sand", 0.5F, false);
    public static final Block f_49993_ = new Block("red_sand", 0.5F, false);
    public static final Block f_49994_ = new Block("gravel", 0.6F, false);
    /** Grass block, the host terrain's top layer. */
    public static final Block f_50440_ = new Block("grass_block", 0.6F, false);
    /** Chest, a block with a block entity. */
    public static final Block f_50087_ = new Block("chest", 2.5F, true);
}
