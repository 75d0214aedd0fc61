/*
 * Presents an update prompt showing the newly found version, with three choices. The player can
 * close it, close it and save the ignore preference through the checker that opened it, or request
 * the download page and the local mods folder and then stop the game. Rendering draws a fixed
 * title and message every frame, and Escape closes the screen like the first button.
 */
package com.valritro.modsync.client;

import java.io.File;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

public class UpdateScreen extends Screen {

    private final String latestVersion;
    private final UpdateChecker updateChecker;

    public UpdateScreen(String latestVersion, UpdateChecker updateChecker) {
        super(Component.literal("ModSync Update Available"));
        this.latestVersion = latestVersion;
        this.updateChecker = updateChecker;
    }

    @Override
    protected void init() {
        int centerX = this.width / 2;
        // Three 100-wide buttons at centerX-160, centerX-50 and centerX+60 leave 10-pixel gaps and
        // span from centerX-160 to centerX+160.
        int bottomY = this.height - 40;

        // Remind Later (Close Only)
        this.addRenderableWidget(Button.builder(Component.literal("Remind Later"), button -> {
            this.onClose();
        }).bounds(centerX - 160, bottomY, 100, 20).build());

        // Don't ask again
        this.addRenderableWidget(Button.builder(Component.literal("Don't ask again"), button -> {
            // Once this is saved, later calls to check return before any network thread starts.
            updateChecker.setIgnoreUpdates(true);
            this.onClose();
        }).bounds(centerX - 50, bottomY, 100, 20).build());

        // Yes I agree (Update action)
        this.addRenderableWidget(Button.builder(Component.literal("Yes I agree"), button -> {
            Util.getPlatform().openUri("https://modrinth.com/plugin/mod-sync");

            File modsFolder = new File(FabricLoader.getInstance().getGameDir().toFile(), "mods");
            // The mods folder is opened only if it exists; the page is requested either way.
            if (modsFolder.exists()) {
                Util.getPlatform().openFile(modsFolder);
            }

            // The game stops right after both open requests are issued, without returning to any
            // screen.
            Minecraft.getInstance().stop();
        }).bounds(centerX + 60, bottomY, 100, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        int centerX = this.width / 2;

        // Text rows sit at fixed y values of 20, 45, 55, 65 and 75 and do not follow screen
        // height, unlike the buttons, which are placed relative to the bottom edge.
        graphics.centeredText(this.font, Component.literal("ModSync").withStyle(ChatFormatting.BOLD, ChatFormatting.GOLD), centerX, 20, 0xFFFFFFFF);

        // Message: "New version available: [version]"
        graphics.centeredText(this.font, "New version available: " + latestVersion, centerX, 45, 0xFFFFFFFF);
        graphics.centeredText(this.font, "An update for ModSync Client is", centerX, 55, 0xFFAAAAAA);
        graphics.centeredText(this.font, "recommended for security and best", centerX, 65, 0xFFAAAAAA);
        graphics.centeredText(this.font, "compatibility with servers.", centerX, 75, 0xFFAAAAAA);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // Escape acts like Remind Later: the screen closes and no preference is saved.
        return true;
    }
}
