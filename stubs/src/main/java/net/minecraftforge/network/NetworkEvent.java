// Stand-in for Forge 47 (see README): what a packet handler is given on the receiving side.
package net.minecraftforge.network;

import net.minecraft.network.Connection;

public class NetworkEvent {
    public static class Context {
        private final Connection connection;
        private boolean packetHandled;

        public Context(Connection connection) {
            this.connection = connection;
        }

        /** Runs the work on the receiving side's main thread. */
        public void enqueueWork(Runnable work) {
            connection.enqueueWork(work);
        }

        public void setPacketHandled(boolean packetHandled) {
            this.packetHandled = packetHandled;
        }
    }
}
