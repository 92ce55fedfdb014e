// Stand-in for Minecraft 1.20.1 (see README): a player on the server; the host keeps the sounds it
// heard and the particles that reached it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final List<String> heard = new ArrayList<>();
    public final List<String> particles = new ArrayList<>();
}
