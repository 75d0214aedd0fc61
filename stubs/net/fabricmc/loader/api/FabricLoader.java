// Stand-in for Fabric Loader: the game and config dirs, the mods found from the fabric.mod.json files on the
// class path and in mods/*.jar, minecraft at a set version, and the entrypoints of the class path's mods.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class FabricLoader {

    private static final FabricLoader INSTANCE = new FabricLoader();

    private Path gameDir = Path.of("run");
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private final List<JsonObject> classPathMods = new ArrayList<>();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** The host's part: sets the game dir and finds the mods. */
    public static void setUp(Path gameDir, String minecraftVersion) throws IOException {
        INSTANCE.gameDir = gameDir.toAbsolutePath();
        INSTANCE.mods.clear();
        INSTANCE.classPathMods.clear();
        Files.createDirectories(INSTANCE.gameDir.resolve("mods"));
        Files.createDirectories(INSTANCE.gameDir.resolve("config"));
        var found = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
        while (found.hasMoreElements()) {
            URL url = found.nextElement();
            String file = url.toString();
            Path origin = file.startsWith("jar:")
                    ? Path.of(URI.create(file.substring(4, file.indexOf("!/"))))
                    : Path.of(URI.create(file)).getParent();
            try (Reader reader = new InputStreamReader(url.openStream())) {
                INSTANCE.classPathMods.add(INSTANCE.add(JsonParser.parseReader(reader).getAsJsonObject(), origin));
            }
        }
        try (DirectoryStream<Path> jars = Files.newDirectoryStream(INSTANCE.gameDir.resolve("mods"), "*.jar")) {
            for (Path jar : jars) {
                try {
                    INSTANCE.add(modJson(jar), jar);
                } catch (IOException e) {
                    System.out.println("[Loader] Not a mod: " + jar.getFileName());
                }
            }
        }
        INSTANCE.mods.put("minecraft", new ModContainer(new ModContainer.Metadata("minecraft",
                new ModContainer.Version(minecraftVersion)), new ModContainer.Origin(List.of())));
    }

    /** The fabric.mod.json inside a mod jar. */
    public static JsonObject modJson(Path jar) throws IOException {
        try (FileSystem zip = FileSystems.newFileSystem(jar); Reader reader = Files.newBufferedReader(zip.getPath("fabric.mod.json"))) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private JsonObject add(JsonObject json, Path origin) {
        String id = json.get("id").getAsString();
        mods.put(id, new ModContainer(new ModContainer.Metadata(id, new ModContainer.Version(json.get("version").getAsString())),
                new ModContainer.Origin(List.of(origin))));
        return json;
    }

    /** The host's part: instances of the classes that the class path's mods name under this entrypoint key. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        for (JsonObject json : classPathMods) {
            JsonObject all = json.getAsJsonObject("entrypoints");
            if (all == null || !all.has(key)) {
                continue;
            }
            for (JsonElement name : all.getAsJsonArray(key)) {
                try {
                    entrypoints.add(type.cast(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create entrypoint " + name, e);
                }
            }
        }
        return entrypoints;
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    public Collection<ModContainer> getAllMods() {
        return Collections.unmodifiableCollection(mods.values());
    }
}
