package com.valritro.modsync;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import standin.Launcher;

/** Starts the mod as the launcher does, and plays the server side of the stand-in connection. */
class TestServer implements Connection.ServerSide {

    private static boolean started;
    final List<String> received = new ArrayList<>();
    private final Connection connection;

    /** Finds the mods of this game dir, runs the entrypoints once a JVM, and joins. */
    TestServer(Path gameDir) throws IOException {
        start(gameDir);
        connection = Minecraft.getInstance().connect("play.example.net", this);
    }

    static void start(Path gameDir) throws IOException {
        FabricLoader.setUp(gameDir, "1.21.11");
        if (!started) {
            Launcher.runEntrypoints();
            started = true;
        }
    }

    @Override
    public void receive(Identifier channel, String data) {
        received.add(data);
    }

    /** Sends to the client, then runs the client's tasks. */
    void send(CustomPacketPayload.Type<?> type, String data) {
        connection.deliver(type.id(), data);
        Minecraft.getInstance().runTasks();
    }

    static Screen screen() {
        return Minecraft.getInstance().gui.screen();
    }

    static List<String> labels() {
        return screen().buttons().stream().map(button -> button.getMessage().getString()).toList();
    }

    static void press(String label) {
        screen().button(label).onPress();
        Minecraft.getInstance().runTasks();
    }

    /** A mod jar holding only its fabric.mod.json. */
    static Path modJar(Path jar, String id) throws IOException {
        Files.createDirectories(jar.getParent());
        try (OutputStream out = Files.newOutputStream(jar); ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("fabric.mod.json"));
            zip.write(("{\"id\":\"" + id + "\",\"version\":\"1.0\"}").getBytes(StandardCharsets.UTF_8));
        }
        return jar;
    }
}
