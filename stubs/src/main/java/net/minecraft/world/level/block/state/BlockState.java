// Stand-in for Minecraft 1.20.1 (see README): a block's state; each block has one.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean m_60795_() {
        return block == Blocks.f_50016_;
    }

    /** The host's world holds no fluids, so every block's fluid state is empty. */
    public FluidState m_60819_() {
        return FluidState.EMPTY;
    }

    public boolean m_204336_(TagKey<Block> tag) {
        return tag.contains(block);
    }

    public boolean m_60713_(Block other) {
        return block == other;
    }

    public float m_60800_(Level level, BlockPos pos) {
        return block.destroySpeed();
    }

    /** Only air can be replaced in place. */
    public boolean m_247087_() {
        return m_60795_();
    }

    @Override
    public String toString() {
        return block.toString();
    }
}
