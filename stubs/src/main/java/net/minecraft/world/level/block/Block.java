// Stand-in for Minecraft 1.20.1 (see README): a kind of block, with one state.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_KNOWN_SHAPE = 16;

    private final String name;
    private final float destroySpeed;
    private final boolean hasBlockEntity;
    private final BlockState defaultState;

    /** A destroy speed of -1 makes the block unbreakable, as bedrock is. */
    public Block(String name, float destroySpeed, boolean hasBlockEntity) {
        this.name = name;
        this.destroySpeed = destroySpeed;
        this.hasBlockEntity = hasBlockEntity;
        this.defaultState = new BlockState(this);
    }

    public BlockState m_49966_() {
        return defaultState;
    }

    public float destroySpeed() {
        return destroySpeed;
    }

    public boolean hasBlockEntity() {
        return hasBlockEntity;
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
