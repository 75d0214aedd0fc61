/*
 * Wraps one string as a custom packet payload on the "modsync:download" channel, with a codec that
 * turns it into length-prefixed UTF text in a byte buffer.
 */
package com.valritro.modsync.networking;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record DownloadPayload(String data) implements CustomPacketPayload {

	public static final Type<DownloadPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("modsync", "download"));

	/**
	 * Both write and read use the same 1048576 limit, so any string the encoder accepts also
	 * passes the decoder's length check.
	 */
	public static final StreamCodec<FriendlyByteBuf, DownloadPayload> CODEC = StreamCodec.of(
			(buf, payload) -> buf.writeUtf(payload.data, 1048576),
			buf -> new DownloadPayload(buf.readUtf(1048576)));
	
	@Override
	public Type<? extends CustomPacketPayload> type() {
		
		return TYPE;
	}
}
