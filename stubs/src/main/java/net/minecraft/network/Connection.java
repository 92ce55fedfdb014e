// Stand-in for Minecraft 1.20.1 (see README): the link from the server to one connected client.
// Packets wait in it until the host delivers them on the client's tick; work that a handler hands to
// the client's main thread runs right after.
package net.minecraft.network;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class Connection {
    /** Every client connected to the server. */
    public static final List<Connection> OPEN = new ArrayList<>();

    private final ArrayDeque<Runnable> inbound = new ArrayDeque<>();
    private final ArrayDeque<Runnable> mainThread = new ArrayDeque<>();

    public void send(Runnable receive) {
        inbound.add(receive);
    }

    public void enqueueWork(Runnable work) {
        mainThread.add(work);
    }

    public void deliver() {
        while (!inbound.isEmpty()) inbound.poll().run();
        while (!mainThread.isEmpty()) mainThread.poll().run();
    }
}
