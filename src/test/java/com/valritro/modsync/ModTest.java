package com.valritro.modsync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.valritro.modsync.networking.DownloadPayload;
import com.valritro.modsync.networking.ModSyncPayload;
import com.valritro.modsync.networking.UploadPayload;

import io.netty.buffer.Unpooled;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModTest {

    private static final int CAP = 1048576;

    @Test
    @SuppressWarnings("unchecked")
    void everyRegisteredCodecCarriesTheCapAndRefusesMore(@TempDir Path gameDir) throws Exception {
        TestServer.start(gameDir);
        Map<Identifier, Function<String, CustomPacketPayload>> payloads = Map.of(
                ModSyncPayload.TYPE.id(), ModSyncPayload::new,
                UploadPayload.TYPE.id(), UploadPayload::new,
                DownloadPayload.TYPE.id(), DownloadPayload::new);
        assertEquals(List.of(ModSyncPayload.TYPE.id(), UploadPayload.TYPE.id()),
                List.copyOf(PayloadTypeRegistry.serverboundPlay().codecs().keySet()));
        assertEquals(List.of(ModSyncPayload.TYPE.id(), UploadPayload.TYPE.id(), DownloadPayload.TYPE.id()),
                List.copyOf(PayloadTypeRegistry.clientboundPlay().codecs().keySet()));

        for (PayloadTypeRegistry registry : List.of(PayloadTypeRegistry.serverboundPlay(), PayloadTypeRegistry.clientboundPlay())) {
            registry.codecs().forEach((id, registered) -> {
                var codec = (StreamCodec<FriendlyByteBuf, CustomPacketPayload>) registered;
                CustomPacketPayload full = payloads.get(id).apply("é".repeat(CAP));
                FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
                codec.encode(buf, full);
                assertEquals(full, codec.decode(buf));

                CustomPacketPayload tooLong = payloads.get(id).apply("a".repeat(CAP + 1));
                assertThrows(RuntimeException.class, () -> codec.encode(new FriendlyByteBuf(Unpooled.buffer()), tooLong));
                FriendlyByteBuf sent = new FriendlyByteBuf(Unpooled.buffer()).writeUtf("a".repeat(CAP + 1), CAP + 1);
                assertThrows(RuntimeException.class, () -> codec.decode(sent));
            });
        }
    }
}
