// Stand-in for the server side of ModSync's protocol, for the launcher. It reads its rules from a folder:
// the jars in required/ are the downloadable required mods, and rules.properties names the ids that are
// required but manual ("manual") and the banned ids ("banned"), each list ","-separated. It answers the
// client's consent and download requests, joins uploads into files under uploads/, and sends its own
// requests and local copies on command.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.function.IntFunction;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class Server implements Connection.ServerSide {

    private static final Identifier CONNECTION = Identifier.fromNamespaceAndPath("modsync", "connection");
    private static final Identifier UPLOAD = Identifier.fromNamespaceAndPath("modsync", "upload");
    private static final Identifier DOWNLOAD = Identifier.fromNamespaceAndPath("modsync", "download");
    private static final int CHUNK = 32 * 1024;

    private final Path folder;
    private final Map<String, Path> required = new LinkedHashMap<>();
    private final List<String> manual;
    private final List<String> banned;
    private final Map<String, ByteArrayOutputStream> uploads = new HashMap<>();
    private Connection connection;
    private String challenge;

    public Server(Path folder) throws IOException {
        this.folder = folder;
        Properties rules = new Properties();
        if (Files.exists(folder.resolve("rules.properties"))) {
            try (Reader reader = Files.newBufferedReader(folder.resolve("rules.properties"))) {
                rules.load(reader);
            }
        }
        manual = ids(rules.getProperty("manual", ""));
        banned = ids(rules.getProperty("banned", ""));
        Files.createDirectories(folder.resolve("required"));
        try (DirectoryStream<Path> jars = Files.newDirectoryStream(folder.resolve("required"), "*.jar")) {
            for (Path jar : jars) {
                required.put(FabricLoader.modJson(jar).get("id").getAsString(), jar);
            }
        }
        System.out.println("[Server] Required " + required.keySet() + ", manual " + manual + ", banned " + banned);
    }

    private static List<String> ids(String list) {
        return Arrays.stream(list.split(",")).map(String::trim).filter(id -> !id.isEmpty()).toList();
    }

    public void join(Minecraft client, String address) {
        connection = client.connect(address, this);
        challenge = UUID.randomUUID().toString();
        send(CONNECTION, "CHALLENGE|" + challenge);
    }

    public void requestFile(String name) {
        send(UPLOAD, "REQUEST_FILE|" + name);
    }

    public void requestScreenshot() {
        send(UPLOAD, "REQUEST_SCREENSHOT");
    }

    /** A local copy of a file of the server's folder. */
    public void sendFile(String file) throws IOException {
        String name = Path.of(file).getFileName().toString();
        byte[] bytes = Files.readAllBytes(folder.resolve(file));
        send(DOWNLOAD, "DOWNLOAD_START|" + name + "|" + bytes.length);
        sendChunks(DOWNLOAD, bytes, index -> "DOWNLOAD_DATA|" + name + "|");
        send(DOWNLOAD, "DOWNLOAD_END|" + name);
    }

    private void send(Identifier channel, String data) {
        if (connection == null || !connection.isConnected()) {
            System.out.println("[Server] No player is connected");
        } else {
            connection.deliver(channel, data);
        }
    }

    private void sendChunks(Identifier channel, byte[] bytes, IntFunction<String> header) {
        for (int start = 0, index = 0; start < bytes.length; start += CHUNK, index++) {
            byte[] chunk = Arrays.copyOfRange(bytes, start, Math.min(bytes.length, start + CHUNK));
            send(channel, header.apply(index) + Base64.getEncoder().encodeToString(chunk));
        }
    }

    @Override
    public void receive(Identifier channel, String data) {
        String[] parts = data.split("\\|", -1);
        try {
            switch (parts[0]) {
                case "CONSENT" -> consent(parts);
                case "DOWNLOAD_REQUIRED_MOD" -> sendRequiredMod(parts[1]);
                case "UPLOAD_START" -> uploads.put(parts[1], new ByteArrayOutputStream());
                case "UPLOAD_DATA" -> uploads.get(parts[1]).writeBytes(Base64.getDecoder().decode(parts[2]));
                case "UPLOAD_END" -> {
                    Path file = folder.resolve("uploads").resolve(Path.of(parts[1]).getFileName());
                    Files.createDirectories(file.getParent());
                    Files.write(file, uploads.remove(parts[1]).toByteArray());
                    System.out.println("[Server] Received " + file + " (" + Files.size(file) + " bytes)");
                }
                case "UPLOAD_ERROR" -> System.out.println("[Server] Upload of " + parts[1] + " failed: " + parts[2]);
                default -> System.out.println("[Server] Unknown message on " + channel + ": " + parts[0]);
            }
        } catch (IOException | RuntimeException e) {
            System.out.println("[Server] Could not handle " + parts[0] + ": " + e);
        }
    }

    private void consent(String[] parts) throws IOException {
        if (!parts[1].equals(challenge)) {
            connection.disconnect(Component.literal("ModSync: invalid consent"));
            return;
        }
        Set<String> mods = Set.of(parts[2].split(","));
        System.out.println("[Server] The player's mods: " + parts[2] + "; resource packs: " + parts[3]);
        List<String> missing = new ArrayList<>();
        for (Map.Entry<String, Path> mod : required.entrySet()) {
            if (!mods.contains(mod.getKey())) {
                missing.add(mod.getKey() + ":" + mod.getValue().getFileName() + ":" + Files.size(mod.getValue()));
            }
        }
        manual.stream().filter(id -> !mods.contains(id)).forEach(id -> missing.add(id + ":MANUAL:0"));
        List<String> found = banned.stream().filter(mods::contains).map(id -> id + ":" + id + ":100").toList();
        if (missing.isEmpty() && found.isEmpty()) {
            System.out.println("[Server] The player is verified");
        } else {
            send(CONNECTION, "ADJUST_MODS|" + String.join(",", missing) + "|" + String.join(",", found));
        }
    }

    private void sendRequiredMod(String id) throws IOException {
        Path jar = required.get(id);
        if (jar == null) {
            send(CONNECTION, "MOD_DOWNLOAD_ERROR|" + id + "|No such required mod on the server");
            return;
        }
        byte[] bytes = Files.readAllBytes(jar);
        send(CONNECTION, "START_MOD_DOWNLOAD|" + id + "|" + jar.getFileName() + "|" + bytes.length);
        sendChunks(CONNECTION, bytes, index -> "MOD_DOWNLOAD_DATA|" + id + "|" + index + "|");
        send(CONNECTION, "MOD_DOWNLOAD_END|" + id);
    }
}
