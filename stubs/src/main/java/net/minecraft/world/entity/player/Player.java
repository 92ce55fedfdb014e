// Stand-in for Minecraft 1.20.1 (see README): a player.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.Entity;

public class Player extends Entity {
    private final Abilities abilities = new Abilities();

    public Player() {
        super(0.6, 1.8);
    }

    public Abilities m_150110_() {
        return abilities;
    }
}
