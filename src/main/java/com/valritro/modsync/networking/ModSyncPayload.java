/*
 * Wraps one string as a custom packet payload on the "modsync:connection" channel, with a codec
 * that turns it into length-prefixed UTF text in a byte buffer.
 */
package com.valritro.modsync.networking;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ModSyncPayload(String data) implements CustomPacketPayload {

	public static final Type<ModSyncPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("modsync", "connection"));

	/**
	 * Encoding and decoding share one 1048576 cap, so any string that encodes here also passes the
	 * read-side length check.
	 */
	public static final StreamCodec<FriendlyByteBuf, ModSyncPayload> CODEC = StreamCodec.of(
			(buf, payload) -> buf.writeUtf(payload.data, 1048576),
			buf -> new ModSyncPayload(buf.readUtf(1048576)));
	
	@Override
	public Type<? extends CustomPacketPayload> type() {
		
		return TYPE;
	}
}
