// Stand-in for Minecraft 1.20.1 (see README): a block's fluid; the host's world has none.
package net.minecraft.world.level.material;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState();

    public boolean m_76178_() {
        return this == EMPTY;
    }
}
