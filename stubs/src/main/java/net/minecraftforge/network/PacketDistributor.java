// Stand-in for Forge 47 (see README): who a packet goes to.
package net.minecraftforge.network;

import java.util.List;

import net.minecraft.network.Connection;

public class PacketDistributor {
    /** Every connected client. */
    public static final PacketDistributor ALL = new PacketDistributor();

    public PacketTarget noArg() {
        return new PacketTarget(List.copyOf(Connection.OPEN));
    }

    public record PacketTarget(List<Connection> connections) {
    }
}
