// Stand-in for Minecraft 1.20.1 (see README): the particle types the mod sends.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public class ParticleTypes {
    /** The block particle type. */
    public static final ParticleType<BlockParticleOption> f_123794_ = new ParticleType<>(new ResourceLocation("minecraft", "block"));
}
