// Stand-in for Minecraft's client: keeps the open screen, a queue of tasks for execute() that the host runs,
// the connection with the server joined and its player, the window's render target, and stop().
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;

public class Minecraft {

    /** The window's size in GUI units. */
    private static final int GUI_WIDTH = 427;
    private static final int GUI_HEIGHT = 240;

    private static final Minecraft INSTANCE = new Minecraft();

    public final Gui gui = new Gui();
    public final Font font = new Font();
    public LocalPlayer player;
    private final RenderTarget mainRenderTarget = new RenderTarget(854, 480);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private ClientPacketListener connection;
    private ServerData currentServer;
    private volatile boolean running = true;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** The host's part: runs the queued tasks, and those they queue, on the calling thread. */
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public void setScreenAndShow(Screen screen) {
        if (gui.screen() != null) {
            gui.screen().removed();
        }
        gui.setScreen(screen);
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
            for (ScreenEvents.AfterInit listener : ScreenEvents.AFTER_INIT.listeners()) {
                listener.afterInit(this, screen, GUI_WIDTH, GUI_HEIGHT);
            }
        }
    }

    /** Joins a server side under this address. */
    public Connection connect(String address, Connection.ServerSide serverSide) {
        connection = new ClientPacketListener(new Connection(serverSide));
        currentServer = new ServerData(address);
        player = new LocalPlayer();
        return connection.getConnection();
    }

    /** Null when not connected. */
    public ClientPacketListener getConnection() {
        return connection != null && connection.getConnection().isConnected() ? connection : null;
    }

    public ServerData getCurrentServer() {
        return getConnection() != null ? currentServer : null;
    }

    public void stop() {
        running = false;
        System.out.println("[Game] Stopping");
    }

    public boolean isRunning() {
        return running;
    }
}
