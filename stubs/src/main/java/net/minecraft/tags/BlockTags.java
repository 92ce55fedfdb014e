// Stand-in for Minecraft 1.20.1 (see README): the block tag that uplift copies from the surface.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class BlockTags {
    public static final TagKey<Block> f_13029_ = new TagKey<>(new ResourceLocation("minecraft", "sand"), Set.of(Blocks.f_49992_, Blocks.f_49993_));
}
