/*
 * Saves files the server streams to the client into a ModSyncDownloads folder in the game
 * directory, then tells the player and opens that folder. A global receiver splits each
 * DownloadPayload text on pipes and hands the work to the client thread, so the session map is
 * touched only there. A transfer is DOWNLOAD_START, then DOWNLOAD_DATA chunks appended in arrival
 * order, then DOWNLOAD_END, with sessions keyed by the file name exactly as sent.
 */
package com.valritro.modsync.client;

import com.valritro.modsync.networking.DownloadPayload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

public class DownloadHandler {
    private static final Map<String, DownloadSession> activeDownloads = new HashMap<>();

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(DownloadPayload.TYPE, (payload, context) -> {
            String data = payload.data();
            String[] parts = data.split("\\|");
            String command = parts[0];

            // Splitting happens on the network thread, but file work and map access run on the
            // client thread; messages with too few fields are ignored.
            context.client().execute(() -> {
                if (command.equals("DOWNLOAD_START") && parts.length >= 2) {
                    String fileName = parts[1];
                    // The size field is optional and defaults to 0.
                    long size = parts.length > 2 ? Long.parseLong(parts[2]) : 0;
                    handleStart(fileName, size, context.client().player);
                } else if (command.equals("DOWNLOAD_DATA") && parts.length >= 3) {
                    String fileName = parts[1];
                    String base64Data = parts[2];
                    handleData(fileName, base64Data);
                } else if (command.equals("DOWNLOAD_END") && parts.length >= 2) {
                    String fileName = parts[1];
                    handleEnd(fileName, context.client().player);
                }
            });
        });
    }

    private static void handleStart(String fileName, long size, LocalPlayer player) {
        File downloadDir = new File(FabricLoader.getInstance().getGameDir().toFile(), "ModSyncDownloads");
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }

        // Keep only the last path element so the server cannot write outside the download folder
        File targetFile = new File(downloadDir, new File(fileName).getName());
        if (targetFile.exists()) {
            targetFile.delete(); // Delete and overwrite
        }

        try {
            targetFile.createNewFile();
            // The session is keyed by the name as sent while the file uses only its last path
            // element, so data and end messages must repeat the same name.
            activeDownloads.put(fileName, new DownloadSession(targetFile, size));
            if (player != null) {
                player.sendSystemMessage(Component.literal("§6[ModSync] Receiving local copy: §f" + fileName));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void handleData(String fileName, String base64Data) {
        DownloadSession session = activeDownloads.get(fileName);
        if (session == null) return;

        // Each chunk reopens the file in append mode, so chunks must arrive in order, and the file
        // is closed again between chunks.
        try (FileOutputStream fos = new FileOutputStream(session.file, true)) {
            byte[] bytes = Base64.getDecoder().decode(base64Data);
            fos.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            activeDownloads.remove(fileName); // The end message must not call a broken copy saved
            session.file.delete();
        }
    }

    private static void handleEnd(String fileName, LocalPlayer player) {
        // Removing the session first means a repeated or unknown end message does nothing; the
        // message and folder only appear when a session existed and a player is present.
        DownloadSession session = activeDownloads.remove(fileName);
        if (session != null && player != null) {
            player.sendSystemMessage(Component.literal("§6[ModSync] Local copy saved to ModSyncDownloads/§f" + fileName));
            
            // Open the download directory in the host OS
            File downloadDir = new File(FabricLoader.getInstance().getGameDir().toFile(), "ModSyncDownloads");
            if (downloadDir.exists()) {
                Util.getPlatform().openFile(downloadDir);
            }
        }
    }

    private static class DownloadSession {
        File file;

        public DownloadSession(File file, long size) {
            this.file = file;
        }
    }
}
