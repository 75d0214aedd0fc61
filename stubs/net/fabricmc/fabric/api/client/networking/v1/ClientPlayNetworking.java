// Stand-in for Fabric API's ClientPlayNetworking: sends through the codec registered serverbound over the
// stand-in Connection, and hands what the server side sends, decoded through the codec registered
// clientbound, to the receiver registered for its type.
package net.fabricmc.fabric.api.client.networking.v1;

import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {

    /** Minecraft's cap on a serverbound custom payload. */
    private static final int MAX_SERVERBOUND_BYTES = 32767;

    private static final Map<Identifier, PlayPayloadHandler<?>> receivers = new HashMap<>();

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(Minecraft client) {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return receivers.putIfAbsent(type.id(), handler) == null;
    }

    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        return Minecraft.getInstance().getConnection() != null
                && PayloadTypeRegistry.serverboundPlay().codecs().containsKey(type.id());
    }

    @SuppressWarnings("unchecked")
    public static void send(CustomPacketPayload payload) {
        Identifier id = payload.type().id();
        var codec = (StreamCodec<FriendlyByteBuf, CustomPacketPayload>) PayloadTypeRegistry.serverboundPlay().codecs().get(id);
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (codec == null || connection == null) {
            throw new IllegalStateException("Cannot send " + id);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, payload);
        byte[] bytes = ByteBufUtil.getBytes(buf.unwrap());
        if (bytes.length > MAX_SERVERBOUND_BYTES) {
            throw new IllegalArgumentException("Payload " + id + " is " + bytes.length + " bytes");
        }
        connection.getConnection().send(id, bytes);
    }

    /** Called by the stand-in Connection with what the server side sent. */
    @SuppressWarnings("unchecked")
    public static void deliver(Identifier channel, byte[] bytes) {
        var codec = PayloadTypeRegistry.clientboundPlay().codecs().get(channel);
        var handler = (PlayPayloadHandler<CustomPacketPayload>) receivers.get(channel);
        if (codec == null || handler == null) {
            System.out.println("[Network] Dropped a payload on " + channel);
            return;
        }
        handler.receive(codec.decode(new FriendlyByteBuf(Unpooled.wrappedBuffer(bytes))), new Context(Minecraft.getInstance()));
    }
}
