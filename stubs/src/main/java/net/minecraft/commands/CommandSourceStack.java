// Stand-in for Minecraft 1.20.1 (see README): who runs a command: its level, position, permission
// level, and where its chat goes.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final ServerLevel level;
    private final Vec3 position;
    private final int permissionLevel;
    private final Consumer<String> chat;

    public CommandSourceStack(ServerLevel level, Vec3 position, int permissionLevel, Consumer<String> chat) {
        this.level = level;
        this.position = position;
        this.permissionLevel = permissionLevel;
        this.chat = chat;
    }

    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    public ServerLevel m_81372_() {
        return level;
    }

    /** The source's position. */
    public Vec3 m_81371_() {
        return position;
    }

    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        chat.accept(message.get().getString());
    }
}
