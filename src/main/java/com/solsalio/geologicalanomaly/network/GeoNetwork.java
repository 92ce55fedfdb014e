/*
 * Holds the mod's one network channel and registers both state packets on it. The ids come from a
 * counter, so call order fixes them: uplift gets 0 and strike-slip gets 1.
 */
package com.solsalio.geologicalanomaly.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class GeoNetwork {
    private static final String PROTOCOL = "1";
    /**
     * Both sides report PROTOCOL and accept only that exact string.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("geological_anomaly", "main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals
    );

    private static int id = 0;

    private GeoNetwork() {}

    public static void register() {
        CHANNEL.registerMessage(id++, UpliftStatePacket.class, UpliftStatePacket::encode, UpliftStatePacket::decode, UpliftStatePacket::handle);
        CHANNEL.registerMessage(id++, StrikeSlipStatePacket.class, StrikeSlipStatePacket::encode, StrikeSlipStatePacket::decode, StrikeSlipStatePacket::handle);
    }

    public static void sendToAll(Object msg) {
        // PacketDistributor.ALL sends msg to every connected client.
        CHANNEL.send(PacketDistributor.ALL.noArg(), msg);
    }
}
