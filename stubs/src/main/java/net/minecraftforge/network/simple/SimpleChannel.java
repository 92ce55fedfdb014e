// Stand-in for Forge 47 (see README): a packet channel. A message is encoded with its index into a
// netty buffer for each target connection, decoded there on delivery and handed to its handler.
package net.minecraftforge.network.simple;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private record Message<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        void receive(FriendlyByteBuf buf, Connection connection) {
            NetworkEvent.Context context = new NetworkEvent.Context(connection);
            handler.accept(decoder.apply(buf), () -> context);
        }
    }

    private final List<Message<?>> messages = new ArrayList<>();

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        messages.add(new Message<>(index, type, encoder, decoder, handler));
    }

    @SuppressWarnings("unchecked")
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Message<M> sent = (Message<M>) messages.stream().filter(m -> m.type == message.getClass()).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unregistered message " + message.getClass()));
        for (Connection connection : target.connections()) {
            ByteBuf raw = Unpooled.buffer();
            raw.writeByte(sent.index);
            sent.encoder.accept(message, new FriendlyByteBuf(raw));
            // The packet never leaves the process: the encoded buffer goes straight to the target
            // connection, which later decodes it in receive, where Forge would write it to the
            // network.
            connection.send(() -> receive(raw, connection));
        }
    }

    private void receive(ByteBuf raw, Connection connection) {
        int index = raw.readUnsignedByte();
        Message<?> message = messages.stream().filter(m -> m.index == index).findFirst()
                .orElseThrow(() -> new IllegalStateException("Unknown message index " + index));
        message.receive(new FriendlyByteBuf(raw), connection);
    }
}
