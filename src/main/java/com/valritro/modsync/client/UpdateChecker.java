/*
 * Checks a remote version list on a background thread and, when a newer release fits the running
 * game version, opens an update prompt on the title screen. check first reads a properties file,
 * which the prompt can write through setIgnoreUpdates. If updates are not ignored, it fetches the
 * URL and parses flat key/value pairs that map game-version ranges to a recommended release. It
 * then takes the first range that matches the game version and compares that release with the
 * installed version. A newer result is stored in two fields read by the getters, and the prompt is
 * queued on the client thread, guarded by a flag held in ModClient.
 */
package com.valritro.modsync.client;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateChecker {

    private static final Logger LOGGER = LoggerFactory.getLogger("ModSync-UpdateChecker");
    private final String url;
    private final String currentPluginVersion;
    /**
     * Both fields are written only by the background thread in check and stay null and false until
     * a newer release is found.
     */
    private String latestPluginVersion = null;
    private boolean updateAvailable = false;

    public UpdateChecker(String url) {
        this.url = url;
        // Obtenemos la versión del mod desde los metadatos
        this.currentPluginVersion = FabricLoader.getInstance().getModContainer("modsync")
                .map(modContainer -> modContainer.getMetadata().getVersion().getFriendlyString())
                .orElse("2.0");
    }

    public boolean isUpdateIgnored() {
        File configFile = new File(FabricLoader.getInstance().getConfigDir().toFile(), "modsync/updates.properties");
        // A missing file, a read failure or any stored text other than true all count as not
        // ignored.
        if (!configFile.exists()) return false;
        try (FileReader reader = new FileReader(configFile)) {
            Properties props = new Properties();
            props.load(reader);
            return Boolean.parseBoolean(props.getProperty("ignore_updates", "false"));
        } catch (Exception e) {
            return false;
        }
    }

    public void setIgnoreUpdates(boolean ignore) {
        File configDir = new File(FabricLoader.getInstance().getConfigDir().toFile(), "modsync");
        if (!configDir.exists()) configDir.mkdirs();
        File configFile = new File(configDir, "updates.properties");
        // Writing a fresh Properties object replaces the whole file, so ignore_updates is the only
        // key it holds afterwards.
        try (FileWriter writer = new FileWriter(configFile)) {
            Properties props = new Properties();
            props.setProperty("ignore_updates", String.valueOf(ignore));
            props.store(writer, "ModSync Update Preferences");
        } catch (Exception e) {
            LOGGER.error("Could not save update preferences: " + e.getMessage());
        }
    }

    public void check() {
        // The preference is read on the calling thread before any thread starts, so an ignored
        // check makes no network request.
        if (isUpdateIgnored()) {
            LOGGER.info("Update check skipped (User chose 'Don't ask again')");
            return;
        }
        new Thread(() -> {
            try {
                String mcVersion = FabricLoader.getInstance().getModContainer("minecraft")
                        .map(modContainer -> modContainer.getMetadata().getVersion().getFriendlyString())
                        .orElse("1.21.1");

                URL versionsUrl = URI.create(this.url).toURL();
                HttpURLConnection connection = (HttpURLConnection) versionsUrl.openConnection();
                connection.setRequestProperty("User-Agent", "ModSync-Client-UpdateChecker");
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setUseCaches(false);
                connection.setRequestProperty("Cache-Control", "no-cache, no-store, must-revalidate");
                connection.setRequestProperty("Pragma", "no-cache");

                StringBuilder content = new StringBuilder();
                // Lines are joined without separators, which suits the flat single-object text the
                // parser below expects.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        content.append(line);
                    }
                }

                Map<String, String> versionsMap = parseJsonString(content.toString());
                String latestVersion = null;
                // HashMap iteration order is unspecified, so when several ranges match the game
                // version, whichever comes first in iteration wins.
                for (String range : versionsMap.keySet()) {
                    if (isVersionInRange(mcVersion, range)) {
                        latestVersion = versionsMap.get(range);
                        break;
                    }
                }

                LOGGER.info("Update Check Debug: MC={}, Current={}, Latest={}", mcVersion, currentPluginVersion, latestVersion);

                if (latestVersion == null) {
                    LOGGER.warn("Could not find a recommended version for Minecraft {}.", mcVersion);
                    return;
                }

                if (isNewerVersion(latestVersion, currentPluginVersion)) {
                    this.latestPluginVersion = latestVersion;
                    this.updateAvailable = true;
                    LOGGER.info("A new version of ModSync Client is available! ({})", latestVersion);

                    Minecraft client = Minecraft.getInstance();
                    // Screen changes are queued onto the client thread with execute; the prompt
                    // opens only if the title screen is still showing and the shared flag says no
                    // prompt was shown yet.
                    client.execute(() -> {
                        if (client.gui.screen() instanceof TitleScreen && !ModClient.hasShownUpdateScreen()) {
                            ModClient.setShownUpdateScreen(true);
                            client.setScreenAndShow(new UpdateScreen(latestPluginVersion, this));
                        }
                    });
                } else {
                    LOGGER.info("You are running the latest version of ModSync Client ({}).", currentPluginVersion);
                }
            } catch (Exception e) {
                LOGGER.error("Could not check for updates. Error: " + e.getMessage());
            }
        }, "ModSync-UpdateChecker").start();
    }

    public boolean isUpdateAvailable() { return updateAvailable; }
    public String getLatestPluginVersion() { return latestPluginVersion; }

    /**
     * Handles only a flat object: it strips the outer braces, splits on commas and then on colons,
     * and keeps a pair only if it splits into exactly two parts, so a pair whose text holds
     * another colon is dropped. Quotes are removed anywhere in keys and values. Example:
     * {"1.21.x": "2.1"} gives key 1.21.x and value 2.1.
     */
    private Map<String, String> parseJsonString(String jsonString) {
        Map<String, String> map = new HashMap<>();
        String content = jsonString.trim();
        if (content.startsWith("{") && content.endsWith("}")) {
            content = content.substring(1, content.length() - 1);
        }
        String[] pairs = content.split(",");
        for (String pair : pairs) {
            String[] keyValue = pair.trim().split(":");
            if (keyValue.length == 2) {
                String key = keyValue[0].trim().replace("\"", "");
                String value = keyValue[1].trim().replace("\"", "");
                map.put(key, value);
            }
        }
        return map;
    }

    /**
     * Accepts four range forms, tested in order. A wildcard suffix (.+, .* or .x) matches by
     * prefix, a trailing + means this version or newer, and text without a hyphen must equal the
     * version ignoring case. Otherwise min-max is inclusive at both ends. Example: for 1.21.4
     * against 1.21-1.21.5, 1.21 is not newer than 1.21.4 and 1.21.4 is not newer than 1.21.5, so
     * it matches.
     */
    private boolean isVersionInRange(String version, String range) {
        if (range.endsWith(".+") || range.endsWith(".*") || range.endsWith(".x")) {
            // Dropping the two suffix characters turns 1.21.x into 1.21, which 1.21.4 matches on
            // its first two parts.
            String prefix = range.substring(0, range.length() - 2);
            return isPrefixMatch(version, prefix);
        }
        if (range.endsWith("+")) {
            String minVersion = range.substring(0, range.length() - 1);
            // For 1.20+, version 1.21.1 matches because 1.20 is not newer, while 1.19.2 fails both
            // tests because 19 differs from 20 and 1.20 is newer.
            return isPrefixMatch(version, minVersion) || !isNewerVersion(minVersion, version);
        }
        if (!range.contains("-")) {
            return version.equalsIgnoreCase(range);
        }
        String[] parts = range.split("-");
        // A range with more than one hyphen splits into more than two parts and never matches.
        if (parts.length != 2) return false;
        String minVersion = parts[0];
        String maxVersion = parts[1];
        return !isNewerVersion(minVersion, version) && !isNewerVersion(version, maxVersion);
    }

    /**
     * Compares each prefix part with the version part at the same position. Digits are compared
     * numerically when both parts have digits; otherwise the raw texts are compared ignoring case.
     * Extra version parts are ignored, so 1.21.4 matches prefix 1.21, but 1.2 does not, because 2
     * differs from 21.
     */
    private boolean isPrefixMatch(String version, String prefix) {
        String[] versionParts = version.split("\\.");
        String[] prefixParts = prefix.split("\\.");

        // Evita IndexOutOfBounds si el prefijo tiene más partes que la versión
        if (versionParts.length < prefixParts.length) return false;

        for (int i = 0; i < prefixParts.length; i++) {
            // Non-digits are stripped before comparing, so a part such as 4-rc1 compares as 41.
            String vPartStr = versionParts[i].replaceAll("[^0-9]", "");
            String pPartStr = prefixParts[i].replaceAll("[^0-9]", "");

            if (vPartStr.isEmpty() || pPartStr.isEmpty()) {
                if (!versionParts[i].equalsIgnoreCase(prefixParts[i])) {
                    return false;
                }
            } else {
                try {
                    // A digit string too long for an int throws here, and the raw texts are then
                    // compared instead.
                    if (Integer.parseInt(vPartStr) != Integer.parseInt(pPartStr)) return false;
                } catch (NumberFormatException e) {
                    if (!versionParts[i].equalsIgnoreCase(prefixParts[i])) return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns true only when the first string is strictly greater, comparing dot-separated parts
     * as numbers from the left; a missing or non-numeric part counts as 0. Example: 2.1 against
     * 2.0.5 gives 2=2, then 1>0, so true. 2.0 against 2.0.0 is equal, so false.
     */
    private boolean isNewerVersion(String newVersionString, String currentVersionString) {
        String[] newParts = newVersionString.split("\\.");
        String[] currentParts = currentVersionString.split("\\.");
        int length = Math.max(newParts.length, currentParts.length);
        for (int i = 0; i < length; i++) {
            int newPart = 0;
            try {
                newPart = i < newParts.length ? Integer.parseInt(newParts[i].replaceAll("[^0-9]", "")) : 0;
            } catch (NumberFormatException ignored) {}
            int currentPart = 0;
            try {
                currentPart = i < currentParts.length ? Integer.parseInt(currentParts[i].replaceAll("[^0-9]", "")) : 0;
            } catch (NumberFormatException ignored) {}
            if (newPart > currentPart) return true;
            if (newPart < currentPart) return false;
        }
        return false;
    }
}
