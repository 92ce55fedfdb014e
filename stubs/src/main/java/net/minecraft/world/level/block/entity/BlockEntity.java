// Stand-in for Minecraft 1.20.1 (see README): the data that a block such as a chest keeps at its
// position; the level creates one when such a block is placed and drops it when the block goes.
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
