// Stand-in for Minecraft's network Connection: an in-process link that carries the encoded payload bytes
// between the client and a server side. The server side reads and writes each payload's one string.
package net.minecraft.network;

import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class Connection {

    private static final int MAX_LENGTH = 1048576;

    public interface ServerSide {
        void receive(Identifier channel, String data);
    }

    private final ServerSide serverSide;
    private boolean connected = true;

    public Connection(ServerSide serverSide) {
        this.serverSide = serverSide;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Client to server. */
    public void send(Identifier channel, byte[] bytes) {
        if (!connected) {
            throw new IllegalStateException("Not connected");
        }
        serverSide.receive(channel, new FriendlyByteBuf(Unpooled.wrappedBuffer(bytes)).readUtf(MAX_LENGTH));
    }

    /** Server to client; dropped once disconnected. */
    public void deliver(Identifier channel, String data) {
        if (connected) {
            FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer()).writeUtf(data, MAX_LENGTH);
            ClientPlayNetworking.deliver(channel, ByteBufUtil.getBytes(buf.unwrap()));
        }
    }

    public void disconnect(Component reason) {
        connected = false;
        System.out.println("[Disconnected] " + reason.getString());
    }
}
