// Stand-in for Minecraft 1.20.1 (see README): the client. Each tick it takes the packets the server
// sent, mirrors the level and the player it is in, and renders one frame, whose camera angles it keeps.
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;

public class Minecraft {
    private static Minecraft instance;

    public final Connection connection = new Connection();
    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    /** The camera's angles on the last frame. */
    public float frameYaw, framePitch, frameRoll;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    public void tick(ServerLevel level, ServerPlayer player) {
        connection.deliver();
        if (f_91073_ == null || f_91073_.m_46472_() != level.m_46472_()) f_91073_ = new ClientLevel(level.m_46472_());
        f_91073_.setGameTime(level.m_46467_());
        if (f_91074_ == null) f_91074_ = new LocalPlayer();
        f_91074_.m_6021_(player.m_20185_(), player.m_20186_(), player.m_20189_());
        // The player's own angles are 0; what a frame shows beyond them is the listeners' doing.
        ViewportEvent.ComputeCameraAngles frame = new ViewportEvent.ComputeCameraAngles(0.0, 0.0F, 0.0F, 0.0F);
        MinecraftForge.EVENT_BUS.post(frame);
        frameYaw = frame.getYaw();
        framePitch = frame.getPitch();
        frameRoll = frame.getRoll();
    }
}
