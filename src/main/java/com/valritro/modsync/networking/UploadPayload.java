/*
 * Wraps one string as a custom packet payload on the "modsync:upload" channel, with a codec that
 * turns it into length-prefixed UTF text in a byte buffer.
 */
package com.valritro.modsync.networking;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record UploadPayload(String data) implements CustomPacketPayload {

	public static final Type<UploadPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("modsync", "upload"));

	/**
	 * The same 1048576 cap is passed to writeUtf and readUtf, so any string accepted on send also
	 * passes the decoder's length check.
	 */
	public static final StreamCodec<FriendlyByteBuf, UploadPayload> CODEC = StreamCodec.of(
			(buf, payload) -> buf.writeUtf(payload.data, 1048576),
			buf -> new UploadPayload(buf.readUtf(1048576)));
	
	@Override
	public Type<? extends CustomPacketPayload> type() {
		
		return TYPE;
	}
}
