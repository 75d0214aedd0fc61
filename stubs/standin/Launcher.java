// Stand-in for the host: Fabric's launcher and the Minecraft client's loop. It sets up the loader on a game dir,
// calls the mods' entrypoints as their fabric.mod.json names them, opens the title screen, then takes typed
// commands, running the client's queued tasks before and after each one.
// Usage: Launcher [gameDir, default run] [server folder, default run-server]; -Dminecraft.version sets the game's version.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;

public class Launcher {

    private static final String HELP = "Commands: screen, press <label>, scroll <amount>, esc, join <address>, "
            + "server request <name>, server screenshot, server send <file>, quit";

    public static void main(String[] args) throws IOException {
        FabricLoader.setUp(Path.of(args.length > 0 ? args[0] : "run"), System.getProperty("minecraft.version", "1.21.11"));
        Server server = new Server(Path.of(args.length > 1 ? args[1] : "run-server"));
        runEntrypoints();
        Minecraft client = Minecraft.getInstance();
        client.setScreenAndShow(new TitleScreen());
        System.out.println(HELP);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line; client.isRunning() && (line = input.readLine()) != null; ) {
            client.runTasks();
            try {
                run(client, server, line.trim());
            } catch (RuntimeException e) {
                System.out.println("[Launcher] " + e);
            }
            client.runTasks();
        }
        System.exit(0);
    }

    /** The "main" entrypoints, then the "client" ones. */
    public static void runEntrypoints() {
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
    }

    private static void run(Minecraft client, Server server, String line) throws IOException {
        String[] words = line.split(" ", 2);
        String argument = words.length > 1 ? words[1] : "";
        Screen screen = client.gui.screen();
        switch (words[0]) {
            case "screen" -> print(screen);
            case "press" -> {
                Button button = screen == null ? null : screen.button(argument);
                if (button == null || !button.active) {
                    System.out.println("[Launcher] No active button \"" + argument + "\"");
                } else {
                    button.onPress();
                }
            }
            case "scroll" -> {
                if (screen != null) {
                    screen.mouseScrolled(0, 0, 0, Double.parseDouble(argument));
                }
            }
            case "esc" -> {
                if (screen != null && screen.shouldCloseOnEsc()) {
                    screen.onClose();
                } else {
                    System.out.println("[Launcher] Esc does nothing here");
                }
            }
            case "join" -> server.join(client, argument);
            case "server" -> {
                String[] request = argument.split(" ", 2);
                switch (request[0]) {
                    case "request" -> server.requestFile(request[1]);
                    case "screenshot" -> server.requestScreenshot();
                    case "send" -> server.sendFile(request[1]);
                    default -> System.out.println(HELP);
                }
            }
            case "quit" -> client.stop();
            default -> System.out.println(HELP);
        }
    }

    private static void print(Screen screen) {
        if (screen == null) {
            System.out.println("(no screen: in game)");
            return;
        }
        System.out.println("== " + screen.getTitle().getString() + " ==");
        screen.drawnText().forEach(text -> System.out.println("  " + text));
        for (Button button : screen.buttons()) {
            System.out.println("  [" + button.getMessage().getString() + "]" + (button.active ? "" : " (inactive)"));
        }
    }
}
