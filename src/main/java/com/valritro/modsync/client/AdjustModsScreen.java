/*
 * Shows the player which required mods are missing and which banned mods are installed. On
 * request, it moves the banned jars into a side folder and downloads the missing ones from the
 * server. A state enum (DECISION, DOWNLOADING, COMPLETE, ERROR) decides both the buttons that init
 * builds and what the render pass draws, and every state change calls init again. Downloads run
 * one mod at a time: startNextDownload asks the server for the next mod, and handleDownloadPacket
 * writes the replies and, on each end message, asks for the next. Jars that cannot be moved while
 * the game runs go into a static list, which a shutdown hook turns into a script that moves them
 * after this process exits.
 */
package com.valritro.modsync.client;

import com.valritro.modsync.networking.ModSyncPayload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class AdjustModsScreen extends Screen {

    /**
     * One required mod the client lacks; fileSize is in bytes and only feeds the size label and
     * progress bar, and downloaded is set once its end message arrives so startNextDownload skips
     * it.
     */
    public static class MissingMod {
        public final String modId;
        public final String fileName;
        public final long fileSize;
        public boolean downloaded = false;

        public MissingMod(String modId, String fileName, long fileSize) {
            this.modId = modId;
            this.fileName = fileName;
            this.fileSize = fileSize;
        }

        /**
         * A file name of "MANUAL" marks a mod the server will not send: it is listed as manual,
         * never requested, and on its own does not enable Auto Adjust.
         */
        public boolean isDownloadable() {
            return !fileName.equals("MANUAL");
        }
    }

    /**
     * An installed mod matched to a banned one; similarity is only displayed, and status is what
     * the COMPLETE screen checks to tell whether any move was deferred.
     */
    public static class BannedMod {
        public final String clientModId;
        public final String bannedModId;
        public final double similarity;
        public boolean disabled = false;
        public String status = "Pending";

        public BannedMod(String clientModId, String bannedModId, double similarity) {
            this.clientModId = clientModId;
            this.bannedModId = bannedModId;
            this.similarity = similarity;
        }
    }

    /**
     * One jar move that failed while the game was running, to be retried by the shutdown hook's
     * script.
     */
    public static class FileMoveTask {
        public final File source;
        public final File dest;
        public FileMoveTask(File source, File dest) {
            this.source = source;
            this.dest = dest;
        }
    }

    /**
     * Static and copy-on-write because the shutdown hook thread iterates it while screen code may
     * add to it; it outlives any one screen, so queued moves survive closing it.
     */
    private static final List<FileMoveTask> queuedMoves = new CopyOnWriteArrayList<>();

    static {
        // At JVM exit, writes a script into the game directory that waits until this process id is
        // gone, moves every queued jar and then deletes itself, and starts it as a separate
        // process.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            // Nothing is written or launched when no move was queued.
            if (queuedMoves.isEmpty()) return;
            try {
                long pid = ProcessHandle.current().pid();
                boolean isWindows = System.getProperty("os.name").toLowerCase().contains("win");
                File gameDir = FabricLoader.getInstance().getGameDir().toFile();

                if (isWindows) {
                    File batchFile = new File(gameDir, "modsync-cleanup.bat");
                    StringBuilder script = new StringBuilder();
                    script.append("@echo off\r\n");
                    script.append(":loop\r\n");
                    // tasklist lists the process with this id and findstr sets errorlevel 0 while
                    // it is found, so the loop sleeps one second and repeats until the game has
                    // exited.
                    script.append("tasklist /fi \"pid eq ").append(pid).append("\" 2>NUL | findstr /i \"").append(pid).append("\" >NUL\r\n");
                    script.append("if %errorlevel% equ 0 (\r\n");
                    script.append("    timeout /t 1 /nobreak >nul\r\n");
                    script.append("    goto loop\r\n");
                    script.append(")\r\n");
                    for (FileMoveTask task : queuedMoves) {
                        script.append("move /y \"").append(task.source.getAbsolutePath()).append("\" \"").append(task.dest.getAbsolutePath()).append("\"\r\n");
                    }
                    // %~f0 is the batch file's own full path, so the script removes itself after
                    // the moves.
                    script.append("del \"%~f0\"\r\n");
                    Files.writeString(batchFile.toPath(), script.toString());
                    new ProcessBuilder("cmd.exe", "/c", batchFile.getAbsolutePath()).directory(gameDir).start();
                } else {
                    File shFile = new File(gameDir, "modsync-cleanup.sh");
                    StringBuilder script = new StringBuilder();
                    script.append("#!/bin/sh\n");
                    // kill -0 sends no signal and succeeds only while the process exists, so this
                    // polls once a second until the game has exited.
                    script.append("while kill -0 ").append(pid).append(" 2>/dev/null; do\n");
                    script.append("    sleep 1\n");
                    script.append("done\n");
                    for (FileMoveTask task : queuedMoves) {
                        script.append("mv -f \"").append(task.source.getAbsolutePath()).append("\" \"").append(task.dest.getAbsolutePath()).append("\"\n");
                    }
                    script.append("rm -f \"$0\"\n");
                    Files.writeString(shFile.toPath(), script.toString());
                    shFile.setExecutable(true);
                    new ProcessBuilder("/bin/sh", shFile.getAbsolutePath()).directory(gameDir).start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, "ModSync-Cleanup-Hook"));
    }

    /**
     * DECISION lists the problems, DOWNLOADING covers both disabling and downloading, COMPLETE
     * asks for a restart, and ERROR shows errorText with only a Disconnect button.
     */
    public enum State {
        DECISION,
        DOWNLOADING,
        COMPLETE,
        ERROR
    }

    private final List<MissingMod> missingMods;
    private final List<BannedMod> bannedMods;

    private State state = State.DECISION;
    private String statusText = "";
    private String errorText = "";

    /**
     * State of the one mod in flight; downloadTargetFile stays set only while a jar is partly
     * written, so discardPartialDownload knows what to delete.
     */
    private MissingMod currentDownloadingMod = null;
    private long bytesDownloaded = 0;
    private FileOutputStream fileOutputStream = null;
    private File downloadTargetFile = null;

    private Button actionButton;
    private Button disconnectButton;

    public AdjustModsScreen(List<MissingMod> missingMods, List<BannedMod> bannedMods) {
        super(Component.literal("ModSync Setup Required"));
        this.missingMods = missingMods;
        this.bannedMods = bannedMods;
    }

    @Override
    protected void init() {
        // Runs on open and resize and again after every state change; widgets are cleared first so
        // rebuilding never stacks duplicate buttons.
        int centerX = width / 2;
        int bottomY = height - 50;

        this.clearWidgets();

        if (state == State.DECISION) {
            boolean hasDownloadable = false;
            for (MissingMod m : missingMods) {
                if (m.isDownloadable()) {
                    hasDownloadable = true;
                    break;
                }
            }
            boolean hasBanned = !bannedMods.isEmpty();
            // Auto Adjust has work only with at least one downloadable missing mod or any banned
            // mod; a list holding only manual mods leaves the button disabled.
            boolean canAutoAdjust = hasDownloadable || hasBanned;

            disconnectButton = addRenderableWidget(Button.builder(Component.literal("Disconnect"), button -> {
                this.disconnectFromServer();
            }).bounds(centerX - 110, bottomY, 100, 20).build());

            actionButton = addRenderableWidget(Button.builder(Component.literal("Auto Adjust"), button -> {
                this.startAdjustment();
            }).bounds(centerX + 10, bottomY, 100, 20).build());

            actionButton.active = canAutoAdjust;
        } else if (state == State.DOWNLOADING) {
            // No buttons
        } else if (state == State.COMPLETE) {
            // After a completed adjustment the only button quits the game, since the changed mods
            // folder is read on the next launch.
            actionButton = addRenderableWidget(Button.builder(Component.literal("Quit Game"), button -> {
                Minecraft.getInstance().stop();
            }).bounds(centerX - 50, bottomY, 100, 20).build());
        } else if (state == State.ERROR) {
            disconnectButton = addRenderableWidget(Button.builder(Component.literal("Disconnect"), button -> {
                this.disconnectFromServer();
            }).bounds(centerX - 50, bottomY, 100, 20).build());
        }
    }

    private void disconnectFromServer() {
        // The connection is checked first because the screen may be shown without one; the screen
        // closes either way.
        if (minecraft != null && minecraft.getConnection() != null) {
            minecraft.getConnection().getConnection().disconnect(Component.literal("Verification failed. Missing or banned mods."));
        }
        this.onClose();
    }

    private void startAdjustment() {
        // Switching to DOWNLOADING and rebuilding widgets first removes the buttons, so Auto
        // Adjust cannot be pressed twice.
        this.state = State.DOWNLOADING;
        this.init(); // Recreate widgets

        List<String> failedBannedMoves = new ArrayList<>();
        // Every banned jar is handled before any download starts; a mod counts as failed only when
        // disableBannedMod returns false, which never happens for a move that was queued.
        for (BannedMod mod : bannedMods) {
            this.statusText = "Disabling " + mod.clientModId + "...";
            boolean success = disableBannedMod(mod);
            if (!success) {
                failedBannedMoves.add(mod.clientModId);
            }
        }

        // Any failure aborts before the first download request; the message's two newlines make it
        // three lines on the error screen.
        if (!failedBannedMoves.isEmpty()) {
            failDownload("Could not automatically move these banned mods (locked by game):\n" + String.join(", ", failedBannedMoves) + "\nPlease delete them manually.");
            return;
        }
        
        startNextDownload();
    }

    /**
     * Returns true when the jar was moved now or queued for after exit, and false when the mod is
     * not loaded, its first origin path is not a regular file, or an exception is thrown.
     */
    private boolean disableBannedMod(BannedMod mod) {
        try {
            Optional<ModContainer> mc = FabricLoader.getInstance().getModContainer(mod.clientModId);
            if (mc.isPresent()) {
                // Only the first origin path is used, so a mod loaded from a directory fails the
                // isFile check and is reported as failed.
                File jarFile = new File(mc.get().getOrigin().getPaths().get(0).toString());
                if (jarFile.exists() && jarFile.isFile()) {
                    // The target folder name contains spaces, which the cleanup scripts handle by
                    // quoting every path.
                    File tempDisabledDir = new File(FabricLoader.getInstance().getGameDir().toFile(), "mods/modsync temp disabled");
                    if (!tempDisabledDir.exists()) {
                        tempDisabledDir.mkdirs();
                    }
                    File destFile = new File(tempDisabledDir, jarFile.getName());
                    // renameTo is tried first and Files.move with REPLACE_EXISTING second, so the
                    // fallback overwrites a jar of the same name already in the disabled folder.
                    boolean success = jarFile.renameTo(destFile);
                    if (!success) {
                        // Try Java NIO move
                        try {
                            Files.move(jarFile.toPath(), destFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                            success = true;
                        } catch (IOException ex) {
                            success = false;
                        }
                    }
                    
                    if (success) {
                        mod.disabled = true;
                        mod.status = "Disabled";
                        return true;
                    } else {
                        // A jar still locked is handed to the shutdown hook and still counts as
                        // disabled; its status string is what the COMPLETE screen matches to say
                        // the moves happen on exit.
                        queuedMoves.add(new FileMoveTask(jarFile, destFile));
                        mod.disabled = true;
                        mod.status = "Queued (Restart Required)";
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for an unloaded mod, a non-file origin or any caught exception.
        mod.status = "Failed (Locked)";
        return false;
    }

    /**
     * Picks the first downloadable, not yet downloaded mod in list order; when none remains the
     * adjustment is complete, which happens at once when only banned mods were handled.
     */
    private void startNextDownload() {
        MissingMod nextMod = null;
        for (MissingMod m : missingMods) {
            if (m.isDownloadable() && !m.downloaded) {
                nextMod = m;
                break;
            }
        }

        if (nextMod == null) {
            this.state = State.COMPLETE;
            this.init(); // Recreate buttons (Quit button)
            return;
        }

        this.currentDownloadingMod = nextMod;
        this.bytesDownloaded = 0;
        this.statusText = "Downloading " + nextMod.fileName + "...";

        // The request is sent only if the connected server can receive this payload; otherwise the
        // adjustment goes straight to ERROR.
        if (ClientPlayNetworking.canSend(ModSyncPayload.TYPE)) {
            // The request is the text DOWNLOAD_REQUIRED_MOD|modId; replies come back through
            // handleDownloadPacket.
            ClientPlayNetworking.send(new ModSyncPayload("DOWNLOAD_REQUIRED_MOD|" + nextMod.modId));
        } else {
            failDownload("Lost connection to server");
        }
    }

    /**
     * The partial jar is discarded before switching to ERROR, so a failed download leaves no
     * truncated file in mods.
     */
    private void failDownload(String reason) {
        discardPartialDownload();
        this.state = State.ERROR;
        this.errorText = reason;
        this.init();
    }

    /** Closes the stream and deletes the jar being written: a partly downloaded jar would break the next launch. */
    private void discardPartialDownload() {
        closeOutputStream();
        if (downloadTargetFile != null) {
            downloadTargetFile.delete();
            downloadTargetFile = null;
        }
    }

    /**
     * Close errors are only logged, and the field is cleared either way, so a second call does
     * nothing.
     */
    private void closeOutputStream() {
        if (fileOutputStream != null) {
            try {
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            fileOutputStream = null;
        }
    }

    /**
     * Handles the server's pipe-separated messages START_MOD_DOWNLOAD|modId|fileName|size,
     * MOD_DOWNLOAD_DATA|modId|any|base64, MOD_DOWNLOAD_END|modId and
     * MOD_DOWNLOAD_ERROR|any|reason; messages that are too short, or that name a mod other than
     * the one requested, are ignored.
     */
    public void handleDownloadPacket(String packetData) {
        String[] parts = packetData.split("\\|");
        String cmd = parts[0];

        if (cmd.equals("START_MOD_DOWNLOAD")) {
            if (parts.length < 4) return;
            String modId = parts[1];
            String fileName = parts[2];
            Long.parseLong(parts[3]);

            if (currentDownloadingMod == null || !currentDownloadingMod.modId.equals(modId)) {
                return; // Ignore if not expecting
            }

            try {
                File modsDir = new File(FabricLoader.getInstance().getGameDir().toFile(), "mods");
                if (!modsDir.exists()) {
                    modsDir.mkdirs();
                }
                // Keep only the last path element so the server cannot write outside the mods folder
                File targetFile = new File(modsDir, new File(fileName).getName());
                // A stream left from an earlier start is closed first, and downloadTargetFile is
                // set before the delete and create, so a failure below still lets failDownload
                // remove the file.
                closeOutputStream();
                downloadTargetFile = targetFile;
                // An existing jar of the same name is replaced by a fresh empty file.
                if (targetFile.exists()) {
                    targetFile.delete();
                }
                targetFile.createNewFile();
                fileOutputStream = new FileOutputStream(targetFile);
            } catch (IOException e) {
                e.printStackTrace();
                failDownload("Could not create file: " + e.getMessage());
            }
        } else if (cmd.equals("MOD_DOWNLOAD_DATA")) {
            if (parts.length < 4) return;
            String modId = parts[1];
            String base64Data = parts[3];

            if (currentDownloadingMod == null || !currentDownloadingMod.modId.equals(modId)) {
                return;
            }
            // Data arriving before a successful start, or after a failed one, finds no open stream
            // and is dropped.
            if (fileOutputStream == null) {
                return;
            }
            try {
                // Each chunk is decoded and appended in arrival order; bytesDownloaded only drives
                // the progress bar.
                byte[] bytes = Base64.getDecoder().decode(base64Data);
                fileOutputStream.write(bytes);
                bytesDownloaded += bytes.length;
            } catch (Exception e) {
                e.printStackTrace();
                failDownload("Failed writing data: " + e.getMessage());
            }
        } else if (cmd.equals("MOD_DOWNLOAD_END")) {
            if (parts.length < 2) return;
            String modId = parts[1];
            if (currentDownloadingMod == null || !currentDownloadingMod.modId.equals(modId)) {
                return;
            }
            closeOutputStream();
            // Clearing downloadTargetFile marks the jar as finished, so closing the screen later
            // will not delete it.
            downloadTargetFile = null;
            // Marking it downloaded makes startNextDownload move on instead of requesting this mod
            // again.
            currentDownloadingMod.downloaded = true;
            startNextDownload();
        } else if (cmd.equals("MOD_DOWNLOAD_ERROR")) {
            if (parts.length < 3) return;
            // The reason is the third field, cut at any further pipe, and becomes the error text.
            failDownload(parts[2]);
        }
    }

    private double scrollAmount = 0.0;

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each wheel notch moves the list by 20 pixels and scrolling up gives positive values; the
        // render pass clamps the total to at most 0.
        scrollAmount += scrollY * 20.0;
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor extractor, int mouseX, int mouseY, float delta) {
        super.extractRenderState(extractor, mouseX, mouseY, delta);
        int centerX = width / 2;
        int centerY = height / 2;

        if (state == State.DECISION) {
            extractor.centeredText(font, Component.literal("ModSync Verification Failed").withStyle(ChatFormatting.BOLD, ChatFormatting.RED), centerX, 15, 0xFFFFFFFF);
            extractor.centeredText(font, "Your client setup does not match server rules:", centerX, 30, 0xFFE0E0E0);

            int bottomY = height - 50;
            int scissorBottomY = bottomY - 35;
            
            // Content height is 35 for headers and gaps, 11 per row and 15 spare, and the visible
            // band from y 45 to scissorBottomY is height minus 130. For height 240 the band is
            // 110, so 10 missing and 5 banned mods give 35 + 110 + 55 + 15 = 215 and maxScroll
            // 105.
            int totalHeight = 35 + (missingMods.size() * 11) + (bannedMods.size() * 11) + 15;
            int maxScroll = 0;
            if (totalHeight > (scissorBottomY - 45)) {
                maxScroll = totalHeight - (scissorBottomY - 45);
            }
            
            // Clamped here rather than in mouseScrolled, so a resize that changes maxScroll takes
            // effect on the next frame; scrollAmount stays within -maxScroll to 0.
            if (scrollAmount > 0) scrollAmount = 0;
            if (scrollAmount < -maxScroll) scrollAmount = -maxScroll;

            int y = 45 + (int)scrollAmount;

            if (!missingMods.isEmpty()) {
                // Rows are skipped, not clipped: a line is drawn only when its y lies between 40
                // and scissorBottomY.
                if (y >= 40 && y <= scissorBottomY) {
                    extractor.centeredText(font, "§eMissing Required Mods:§r", centerX, y, 0xFFFFFFFF);
                }
                y += 10;
                for (MissingMod mod : missingMods) {
                    String desc;
                    if (mod.isDownloadable()) {
                        // fileSize is in bytes, e.g. 2621440 / 1048576 = 2.50 MB.
                        double sizeMB = mod.fileSize / (1024.0 * 1024.0);
                        desc = String.format("§a• %s §7(Auto-Download - %.2f MB)", mod.fileName, sizeMB);
                    } else {
                        desc = String.format("§c• %s §7(Manual Required)", mod.modId);
                    }
                    if (y >= 40 && y <= scissorBottomY) {
                        extractor.centeredText(font, Component.literal(desc), centerX, y, 0xFFFFFFFF);
                    }
                    y += 11;
                }
                y += 5;
            }

            if (!bannedMods.isEmpty()) {
                if (y >= 40 && y <= scissorBottomY) {
                    extractor.centeredText(font, "§eBanned Mods Installed:§r", centerX, y, 0xFFFFFFFF);
                }
                y += 10;
                for (BannedMod mod : bannedMods) {
                    // similarity is printed as stored, with no decimals and a percent sign and no
                    // scaling.
                    String desc = String.format("§c• %s §7(Auto-Disable, similarity: %.0f%%)", mod.clientModId, mod.similarity);
                    if (y >= 40 && y <= scissorBottomY) {
                        extractor.centeredText(font, Component.literal(desc), centerX, y, 0xFFFFFFFF);
                    }
                    y += 11;
                }
                y += 5;
            }

            if (maxScroll > 0) {
                int scrollAreaHeight = scissorBottomY - 45;
                // Thumb length is the visible share of the content, at least 10 pixels; with the
                // 110 and 215 above it is 110 / 215 * 110 = 56, and at scrollAmount -52.5 its top
                // is 45 + 0.5 * (110 - 56) = 72.
                int scrollbarHeight = Math.max(10, (int)((float)scrollAreaHeight / totalHeight * scrollAreaHeight));
                int scrollbarY = 45 + (int)((-scrollAmount / (float)maxScroll) * (scrollAreaHeight - scrollbarHeight));
                int scrollbarX = centerX + 150;
                extractor.fill(scrollbarX, 45, scrollbarX + 2, scissorBottomY, 0x80000000);
                extractor.fill(scrollbarX, scrollbarY, scrollbarX + 2, scrollbarY + scrollbarHeight, 0xFFFFFFFF);
            }

            extractor.centeredText(font, "Click §eAuto Adjust§r to automatically disable banned mods", centerX, bottomY - 25, 0xFFAAAAAA);
            extractor.centeredText(font, "and install the required mods.", centerX, bottomY - 15, 0xFFAAAAAA);
        } else if (state == State.DOWNLOADING) {
            extractor.centeredText(font, Component.literal("ModSync Adjusting Setup").withStyle(ChatFormatting.BOLD, ChatFormatting.GOLD), centerX, 40, 0xFFFFFFFF);
            extractor.centeredText(font, statusText, centerX, centerY - 35, 0xFFFFFFFF);

            // The bar is drawn only while a mod is in flight and its size is above zero; the ratio
            // is clamped to 0..1, so 3 MB of 12 MB fills 50 of the 200 pixels.
            if (currentDownloadingMod != null && currentDownloadingMod.fileSize > 0) {
                double progress = (double) bytesDownloaded / currentDownloadingMod.fileSize;
                progress = Math.min(1.0, Math.max(0.0, progress));

                extractor.fill(centerX - 100, centerY - 10, centerX + 100, centerY + 10, 0xFF555555);
                int fillWidth = (int) (200 * progress);
                extractor.fill(centerX - 100, centerY - 10, centerX - 100 + fillWidth, centerY + 10, 0xFF55FF55);

                String progressText = String.format("%.1f MB / %.1f MB (%.0f%%)",
                        bytesDownloaded / (1024.0 * 1024.0),
                        currentDownloadingMod.fileSize / (1024.0 * 1024.0),
                        progress * 100.0);
                extractor.centeredText(font, progressText, centerX, centerY + 20, 0xFFCCCCCC);
            }
        } else if (state == State.COMPLETE) {
            extractor.centeredText(font, Component.literal("Adjustments Complete").withStyle(ChatFormatting.BOLD, ChatFormatting.GREEN), centerX, centerY - 45, 0xFFFFFFFF);
            extractor.centeredText(font, "All required mods were downloaded,", centerX, centerY - 20, 0xFFFFFFFF);
            
            boolean hasQueued = false;
            for (BannedMod mod : bannedMods) {
                // This must match the status text set in disableBannedMod exactly, or deferred
                // moves would be reported as already done.
                if ("Queued (Restart Required)".equals(mod.status)) {
                    hasQueued = true;
                    break;
                }
            }
            if (hasQueued) {
                extractor.centeredText(font, "and banned mods will be moved when you exit.", centerX, centerY - 10, 0xFFFFFFFF);
            } else {
                extractor.centeredText(font, "and all banned mods were moved to 'mods/modsync temp disabled'.", centerX, centerY - 10, 0xFFFFFFFF);
            }
            extractor.centeredText(font, "Please close the game and restart Minecraft to apply changes.", centerX, centerY + 10, 0xFFCCCCCC);
        } else if (state == State.ERROR) {
            extractor.centeredText(font, Component.literal("Adjustment Failed").withStyle(ChatFormatting.BOLD, ChatFormatting.RED), centerX, centerY - 40, 0xFFFFFFFF);
            extractor.centeredText(font, "An error occurred during adjustment:", centerX, centerY - 15, 0xFFAAAAAA);
            // Error text is drawn one line per newline, 12 pixels apart.
            String[] errorLines = errorText.split("\n");
            int errorY = centerY;
            for (String errLine : errorLines) {
                extractor.centeredText(font, "§c" + errLine, centerX, errorY, 0xFFFFFFFF);
                errorY += 12;
            }
        }
    }

    @Override
    public void removed() {
        // Closing the screen mid-download deletes the partly written jar; a finished jar is kept
        // because its target was cleared on the end message.
        discardPartialDownload();
    }

    /**
     * Escape cannot dismiss the screen, so the player leaves only through its buttons.
     */
    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }
}
