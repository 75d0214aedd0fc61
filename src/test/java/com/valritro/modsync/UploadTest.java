package com.valritro.modsync;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valritro.modsync.networking.UploadPayload;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UploadTest {

    /** The bytes of the one upload the server received, checked to start and end under this name. */
    private static byte[] uploaded(TestServer server, String name) {
        List<String> messages = server.received;
        assertEquals(name, messages.get(0).split("\\|")[1]);
        assertEquals("UPLOAD_END|" + name, messages.get(messages.size() - 1));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (String message : messages.subList(1, messages.size() - 1)) {
            bytes.writeBytes(Base64.getDecoder().decode(message.substring(("UPLOAD_DATA|" + name + "|").length())));
        }
        assertEquals(messages.get(0), "UPLOAD_START|" + name + "|" + bytes.size());
        server.received.clear();
        return bytes.toByteArray();
    }

    @Test
    void requestedModsPacksAndScreenshotsArriveWhole(@TempDir Path gameDir) throws Exception {
        Path jar = TestServer.modJar(gameDir.resolve("mods/sodium.jar"), "sodium");
        Files.createDirectories(gameDir.resolve("resourcepacks"));
        Files.writeString(gameDir.resolve("resourcepacks/Faithful.zip"), "pack");
        Files.writeString(gameDir.resolve("secret.txt"), "secret");
        TestServer server = new TestServer(gameDir);
        byte[] jarBytes = new byte[40_000];
        new Random(1).nextBytes(jarBytes);
        Files.write(jar, jarBytes);

        server.send(UploadPayload.TYPE, "REQUEST_FILE|sodium");
        assertEquals(5, server.received.size());
        assertArrayEquals(jarBytes, uploaded(server, "sodium"));
        server.send(UploadPayload.TYPE, "REQUEST_FILE|Faithful.zip");
        assertEquals("pack", new String(uploaded(server, "Faithful.zip")));
        server.send(UploadPayload.TYPE, "REQUEST_FILE|../secret.txt");
        server.send(UploadPayload.TYPE, "REQUEST_FILE|nothing");
        assertEquals(List.of("UPLOAD_ERROR", "UPLOAD_ERROR"), server.received.stream().map(m -> m.split("\\|")[0]).toList());
        server.received.clear();

        server.send(UploadPayload.TYPE, "REQUEST_SCREENSHOT");
        String name = server.received.get(0).split("\\|")[1];
        byte[] png = uploaded(server, name);
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
    }
}
