package com.valritro.modsync.client;

import com.valritro.modsync.networking.ModSyncPayload;
import com.valritro.modsync.networking.UploadPayload;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.TitleScreen;

/**
 * Joins the client parts: the server's modsync:connection messages open PrivacyScreen and
 * AdjustModsScreen and feed its download, modsync:upload requests are answered with a mod, a resource
 * pack or a screenshot, DownloadHandler takes local copies, and UpdateChecker runs at the title screen
 * until UpdateScreen has been shown.
 */
public class ModClient implements ClientModInitializer {

    private static final String UPDATE_URL = System.getProperty("modsync.updateUrl",
            "https://example.com/modsync/versions.json");

    /** File bytes a chunk: base64 of 16 KiB stays under the 32767-byte cap of a serverbound payload. */
    private static final int UPLOAD_CHUNK = 16 * 1024;

    private static boolean shownUpdateScreen = false;

    public static boolean hasShownUpdateScreen() {
        return shownUpdateScreen;
    }

    public static void setShownUpdateScreen(boolean shown) {
        shownUpdateScreen = shown;
    }

    @Override
    public void onInitializeClient() {
        DownloadHandler.register();

        ClientPlayNetworking.registerGlobalReceiver(ModSyncPayload.TYPE, (payload, context) ->
                context.client().execute(() -> handleConnection(context.client(), payload.data())));
        ClientPlayNetworking.registerGlobalReceiver(UploadPayload.TYPE, (payload, context) ->
                context.client().execute(() -> handleUpload(context.client(), payload.data())));

        UpdateChecker updateChecker = new UpdateChecker(UPDATE_URL);
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            if (screen instanceof TitleScreen && !hasShownUpdateScreen()) {
                updateChecker.check();
            }
        });
    }

    private static void handleConnection(Minecraft client, String data) {
        String[] parts = data.split("\\|", -1);
        switch (parts[0]) {
            case "CHALLENGE" -> {
                String challenge = parts[1];
                String address = client.getCurrentServer() != null ? client.getCurrentServer().ip : "unknown";
                client.setScreenAndShow(new PrivacyScreen(challenge, address, agreed -> {
                    if (agreed) {
                        ClientPlayNetworking.send(new ModSyncPayload("CONSENT|" + challenge + "|" + modIds() + "|" + resourcePacks()));
                    }
                }));
            }
            case "ADJUST_MODS" -> client.setScreenAndShow(new AdjustModsScreen(
                    entries(parts[1], p -> new AdjustModsScreen.MissingMod(p[0], p[1], Long.parseLong(p[2]))),
                    entries(parts[2], p -> new AdjustModsScreen.BannedMod(p[0], p[1], Double.parseDouble(p[2])))));
            case "START_MOD_DOWNLOAD", "MOD_DOWNLOAD_DATA", "MOD_DOWNLOAD_END", "MOD_DOWNLOAD_ERROR" -> {
                if (client.gui.screen() instanceof AdjustModsScreen screen) {
                    screen.handleDownloadPacket(data);
                }
            }
            default -> { }
        }
    }

    private static void handleUpload(Minecraft client, String data) {
        String[] parts = data.split("\\|", -1);
        try {
            if (parts[0].equals("REQUEST_FILE") && parts.length > 1) {
                Path file = requestedFile(parts[1]);
                if (file == null) {
                    ClientPlayNetworking.send(new UploadPayload("UPLOAD_ERROR|" + parts[1] + "|No such mod or resource pack"));
                } else {
                    upload(parts[1], Files.readAllBytes(file));
                }
            } else if (parts[0].equals("REQUEST_SCREENSHOT")) {
                Screenshot.takeScreenshot(client.getMainRenderTarget(), image -> {
                    try (image) {
                        upload("screenshot-" + System.currentTimeMillis() + ".png", image.asByteArray());
                    } catch (IOException e) {
                        ClientPlayNetworking.send(new UploadPayload("UPLOAD_ERROR|screenshot|" + e.getMessage()));
                    }
                });
            }
        } catch (IOException e) {
            ClientPlayNetworking.send(new UploadPayload("UPLOAD_ERROR|" + parts[1] + "|" + e.getMessage()));
        }
    }

    /** The jar of the mod with this id, else the file of this name in resourcepacks, else null. */
    private static Path requestedFile(String name) {
        Optional<Path> jar = FabricLoader.getInstance().getModContainer(name)
                .flatMap(mod -> mod.getOrigin().getPaths().stream().findFirst())
                .filter(Files::isRegularFile);
        if (jar.isPresent()) {
            return jar.get();
        }
        Path packs = FabricLoader.getInstance().getGameDir().resolve("resourcepacks").toAbsolutePath().normalize();
        Path pack = packs.resolve(name).normalize();
        return pack.startsWith(packs) && Files.isRegularFile(pack) ? pack : null;
    }

    private static void upload(String name, byte[] bytes) {
        ClientPlayNetworking.send(new UploadPayload("UPLOAD_START|" + name + "|" + bytes.length));
        for (int start = 0; start < bytes.length; start += UPLOAD_CHUNK) {
            byte[] chunk = Arrays.copyOfRange(bytes, start, Math.min(bytes.length, start + UPLOAD_CHUNK));
            ClientPlayNetworking.send(new UploadPayload("UPLOAD_DATA|" + name + "|" + Base64.getEncoder().encodeToString(chunk)));
        }
        ClientPlayNetworking.send(new UploadPayload("UPLOAD_END|" + name));
    }

    /** A field's ","-separated entries, each of three ":"-separated parts. */
    private static <T> List<T> entries(String field, Function<String[], T> entry) {
        List<T> list = new ArrayList<>();
        for (String item : field.split(",")) {
            String[] parts = item.split(":");
            if (parts.length == 3) {
                list.add(entry.apply(parts));
            }
        }
        return list;
    }

    private static String modIds() {
        return FabricLoader.getInstance().getAllMods().stream()
                .map(mod -> mod.getMetadata().getId())
                .collect(Collectors.joining(","));
    }

    private static String resourcePacks() {
        String[] packs = new File(FabricLoader.getInstance().getGameDir().toFile(), "resourcepacks").list();
        return packs == null ? "" : String.join(",", packs);
    }
}
