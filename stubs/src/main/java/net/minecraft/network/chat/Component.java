// Stand-in for Minecraft 1.20.1 (see README): a chat text.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    /** A literal text. */
    static Component m_237113_(String text) {
        return () -> text;
    }
}
