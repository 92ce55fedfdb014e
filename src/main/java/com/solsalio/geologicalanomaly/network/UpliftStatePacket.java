/*
 * Carries uplift state to clients for camera shake. encode and decode must keep the same field
 * order, and handle passes each packet to UpliftCameraShake on the client main thread.
 */
package com.solsalio.geologicalanomaly.network;

import com.solsalio.geologicalanomaly.client.UpliftCameraShake;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record UpliftStatePacket(boolean active, String dimension, int x, int z, int radius, int level, double shake) {
    public static void encode(UpliftStatePacket p, FriendlyByteBuf b) {
        // The write order is boolean, string, x, z, radius, level and then the double, which is
        // the order decode reads in.
        b.writeBoolean(p.active); b.m_130070_(p.dimension); b.writeInt(p.x); b.writeInt(p.z); b.writeInt(p.radius); b.writeInt(p.level); b.writeDouble(p.shake);
    }

    public static UpliftStatePacket decode(FriendlyByteBuf b) {
        return new UpliftStatePacket(b.readBoolean(), b.m_130277_(), b.readInt(), b.readInt(), b.readInt(), b.readInt(), b.readDouble());
    }

    public static void handle(UpliftStatePacket p, Supplier<NetworkEvent.Context> ctx) {
        // The work runs only when the distribution is CLIENT, and the packet is marked handled
        // either way.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> UpliftCameraShake.receive(p)));
        ctx.get().setPacketHandled(true);
    }
}
