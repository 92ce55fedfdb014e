// Stand-in for Forge 47 (see README): posted on the client about its connection to a server.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class ClientPlayerNetworkEvent extends Event {
    /** The client leaves the server it was playing on. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
