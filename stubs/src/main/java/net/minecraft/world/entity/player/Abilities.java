// Stand-in for Minecraft 1.20.1 (see README): a player's abilities.
package net.minecraft.world.entity.player;

public class Abilities {
    /** Flying. */
    public boolean f_35935_;
}
