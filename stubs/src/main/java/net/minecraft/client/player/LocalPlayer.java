// Stand-in for Minecraft 1.20.1 (see README): the client's own player.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
}
