/*
 * Shows a consent dialog that names the server address and lists what will be shared, then reports
 * the player's choice through the supplied callback. The constructor stores the address and
 * callback. init places two buttons, and each button's handler passes a boolean to the callback
 * and then closes the screen. extractRenderState redraws the notice text every frame, and Escape
 * is disabled, so the player leaves the dialog through one of the buttons.
 */
package com.valritro.modsync.client;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class PrivacyScreen extends Screen {

    private final String challenge;
    private final String serverAddress;
    /**
     * Receives true when the player agrees and false when they leave, and is called before onClose
     * in both handlers.
     */
    private final Consumer<Boolean> onDecision;

    public PrivacyScreen(String challenge, String serverAddress, Consumer<Boolean> onDecision) {
        super(Component.literal("ModSync Privacy Consent"));
        this.challenge = challenge;
        this.serverAddress = serverAddress;
        this.onDecision = onDecision;
    }

    @Override
    protected void init() {
        int centerX = this.width / 2;
        // Buttons sit 50 pixels above the bottom edge; being 100 wide at centerX-110 and
        // centerX+10, they leave a 20-pixel gap centred on the screen.
        int bottomY = this.height - 50;

        this.addRenderableWidget(Button.builder(Component.literal("Leave Server"), button -> {
            // Both the client and its connection are checked first, so pressing the button with no
            // active connection skips the disconnect instead of throwing.
            if (this.minecraft != null && this.minecraft.getConnection() != null) {
                this.minecraft.getConnection().getConnection().disconnect(
                        Component.literal("ModSync: Consent required to join this server.")
                );
            }
            // The callback receives false even when there was no connection to drop, so the caller
            // always learns of the refusal.
            this.onDecision.accept(false);
            this.onClose();
        }).bounds(centerX - 110, bottomY, 100, 20).build());

        this.addRenderableWidget(Button.builder(Component.literal("Agree & Join"), button -> {
            this.onDecision.accept(true);
            this.onClose();
        }).bounds(centerX + 10, bottomY, 100, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // The base screen is drawn first and the notice text afterwards, so the text appears on
        // top.
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        
        int centerX = this.width / 2;
        int startY = 40;

        graphics.centeredText(this.font, Component.literal("ModSync Privacy Notice").withStyle(ChatFormatting.BOLD, ChatFormatting.GOLD), centerX, startY, 0xFFFFFFFF);
        // The title is followed by a 30-pixel gap, and each body line then advances 12 pixels, so
        // the eleven lines are drawn from y 70 to y 190.
        startY += 30;

        // Section-sign codes switch colour within a line and §r resets it; blank rows are single
        // spaces so they still take up a line.
        String[] lines = {
                "This server (§6" + this.serverAddress + "§r) uses §bModSync§r.",
                "By joining, you agree to share the following with the server:",
                " ",
                "§e• List and Download installed Mods & Resource Packs§r",
                "§e• Share screenshots (when requested by admins)§r",
                " ",
                "§7Note: This plugin uses its own screenshot feature. It can§r",
                "§7only capture the game's screen and nothing more, unless§r",
                "§7the code is modified by a 3rd party.§r",
                " ",
                "Do you wish to proceed and allow this communication?"
        };

        for (String line : lines) {
            graphics.centeredText(this.font, Component.literal(line), centerX, startY, 0xFFFFFFFF);
            startY += 12;
        }
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // Returning false stops Escape from dismissing the dialog without a decision reaching the
        // callback.
        return false;
    }
}
