// Stand-in for the host's part of Fabric's launcher and Minecraft: sets up the loader, calls the mods'
// entrypoints as their fabric.mod.json names them, and opens the title screen.
package standin;

import java.io.IOException;
import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

public class Launcher {

    /** The "main" entrypoints, then the "client" ones. */
    public static void runEntrypoints() {
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
    }
}
