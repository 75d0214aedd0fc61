package com.valritro.modsync;

import static com.valritro.modsync.TestServer.labels;
import static com.valritro.modsync.TestServer.press;
import static com.valritro.modsync.TestServer.screen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valritro.modsync.client.PrivacyScreen;
import com.valritro.modsync.networking.DownloadPayload;
import com.valritro.modsync.networking.ModSyncPayload;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModClientTest {

    @TempDir
    Path gameDir;

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes());
    }

    @Test
    void consentAnswersTheChallengeAndLeavingDisconnects() throws Exception {
        Files.createDirectories(gameDir.resolve("resourcepacks"));
        Files.writeString(gameDir.resolve("resourcepacks/Faithful.zip"), "pack");
        TestServer server = new TestServer(gameDir);

        server.send(ModSyncPayload.TYPE, "CHALLENGE|token1");
        assertInstanceOf(PrivacyScreen.class, screen());
        press("Agree & Join");
        assertNull(screen());
        String[] consent = server.received.get(0).split("\\|", -1);
        assertEquals(List.of("CONSENT", "token1", "Faithful.zip"), List.of(consent[0], consent[1], consent[3]));
        assertEquals(Set.of("modsync", "minecraft"), Set.of(consent[2].split(",")));

        server.send(ModSyncPayload.TYPE, "CHALLENGE|token2");
        press("Leave Server");
        assertNull(Minecraft.getInstance().getConnection());
        assertEquals(1, server.received.size());
    }

    @Test
    void autoAdjustDisablesTheBannedJarAndDownloadsTheRequiredMod() throws Exception {
        Path banned = TestServer.modJar(gameDir.resolve("mods/xray-1.0.jar"), "xray");
        TestServer server = new TestServer(gameDir);

        server.send(ModSyncPayload.TYPE, "ADJUST_MODS|needed:needed-2.0.jar:5|xray:xray:100.0");
        press("Auto Adjust");
        assertFalse(Files.exists(banned));
        assertTrue(Files.exists(gameDir.resolve("mods/modsync temp disabled/xray-1.0.jar")));
        assertEquals(List.of("DOWNLOAD_REQUIRED_MOD|needed"), server.received);

        server.send(ModSyncPayload.TYPE, "START_MOD_DOWNLOAD|needed|needed-2.0.jar|5");
        server.send(ModSyncPayload.TYPE, "MOD_DOWNLOAD_DATA|needed|0|" + base64("hel"));
        assertTrue(screen().drawnText().contains("0.0 MB / 0.0 MB (60%)"), screen().drawnText().toString());
        server.send(ModSyncPayload.TYPE, "MOD_DOWNLOAD_DATA|needed|1|" + base64("lo"));
        server.send(ModSyncPayload.TYPE, "MOD_DOWNLOAD_END|needed");
        assertEquals("hello", Files.readString(gameDir.resolve("mods/needed-2.0.jar")));
        assertEquals(List.of("Quit Game"), labels());
    }

    @Test
    void aServerErrorDropsThePartialJarAndManualModsCannotBeAdjusted() throws Exception {
        TestServer server = new TestServer(gameDir);
        server.send(ModSyncPayload.TYPE, "ADJUST_MODS|optifine:MANUAL:0|");
        assertFalse(screen().button("Auto Adjust").active);

        server.send(ModSyncPayload.TYPE, "ADJUST_MODS|needed:needed-2.0.jar:5|");
        press("Auto Adjust");
        server.send(ModSyncPayload.TYPE, "START_MOD_DOWNLOAD|needed|needed-2.0.jar|5");
        server.send(ModSyncPayload.TYPE, "MOD_DOWNLOAD_DATA|needed|0|" + base64("hel"));
        server.send(ModSyncPayload.TYPE, "MOD_DOWNLOAD_ERROR|needed|File missing on server");
        assertFalse(Files.exists(gameDir.resolve("mods/needed-2.0.jar")));
        assertEquals(List.of("Disconnect"), labels());
        assertTrue(screen().drawnText().contains("File missing on server"));
        press("Disconnect");
        assertNull(Minecraft.getInstance().getConnection());
    }

    @Test
    void aLocalCopyKeepsOnlyTheFileNameInModSyncDownloads() throws Exception {
        TestServer server = new TestServer(gameDir);
        server.send(DownloadPayload.TYPE, "DOWNLOAD_START|../config/notes.txt|5");
        server.send(DownloadPayload.TYPE, "DOWNLOAD_DATA|../config/notes.txt|" + base64("hello"));
        server.send(DownloadPayload.TYPE, "DOWNLOAD_END|../config/notes.txt");
        assertEquals("hello", Files.readString(gameDir.resolve("ModSyncDownloads/notes.txt")));
    }
}
