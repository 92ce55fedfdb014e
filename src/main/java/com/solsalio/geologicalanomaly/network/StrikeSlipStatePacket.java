/*
 * Carries strike-slip state to clients for camera shake. encode and decode use the same fixed
 * field order, so a new field must go into both at the same position.
 */
package com.solsalio.geologicalanomaly.network;

import com.solsalio.geologicalanomaly.client.StrikeSlipCameraShake;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record StrikeSlipStatePacket(boolean active, String dimension, int x, int z, int length, int width, int type, double shake) {
    public static void encode(StrikeSlipStatePacket p, FriendlyByteBuf b) {
        b.writeBoolean(p.active);
        b.m_130070_(p.dimension);
        // Five ints go in record order, between the string and the final double.
        b.writeInt(p.x); b.writeInt(p.z); b.writeInt(p.length); b.writeInt(p.width); b.writeInt(p.type);
        b.writeDouble(p.shake);
    }

    public static StrikeSlipStatePacket decode(FriendlyByteBuf b) {
        return new StrikeSlipStatePacket(b.readBoolean(), b.m_130277_(), b.readInt(), b.readInt(), b.readInt(), b.readInt(), b.readInt(), b.readDouble());
    }

    public static void handle(StrikeSlipStatePacket p, Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork defers the call to the main thread. DistExecutor runs
        // StrikeSlipCameraShake.receive only on the client distribution, and the nested supplier
        // keeps that class reference out of server-side paths.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> StrikeSlipCameraShake.receive(p)));
        ctx.get().setPacketHandled(true);
    }
}
