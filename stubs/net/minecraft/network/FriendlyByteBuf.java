// Stand-in for Minecraft's FriendlyByteBuf: length-prefixed UTF-8 strings over netty's ByteBuf, refused past their cap.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

public class FriendlyByteBuf {

    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public ByteBuf unwrap() {
        return source;
    }

    public FriendlyByteBuf writeUtf(String string, int maxLength) {
        if (string.length() > maxLength) {
            throw new IllegalArgumentException("String too long: " + string.length() + " > " + maxLength);
        }
        byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
        source.writeInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public String readUtf(int maxLength) {
        int byteLength = source.readInt();
        // UTF-8 takes at most three bytes for each UTF-16 char
        if (byteLength < 0 || byteLength > maxLength * 3) {
            throw new IllegalStateException("Encoded string too long: " + byteLength + " bytes");
        }
        String string = source.readCharSequence(byteLength, StandardCharsets.UTF_8).toString();
        if (string.length() > maxLength) {
            throw new IllegalStateException("String too long: " + string.length() + " > " + maxLength);
        }
        return string;
    }
}
