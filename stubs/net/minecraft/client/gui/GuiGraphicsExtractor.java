// Stand-in for Minecraft's GuiGraphicsExtractor: draws nothing and records the text it is given, in order,
// without formatting codes, so a screen can be printed.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphicsExtractor {

    private final List<String> texts = new ArrayList<>();

    public List<String> texts() {
        return texts;
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        centeredText(font, text.getString(), x, y, color);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        texts.add(text.replaceAll("§.", ""));
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }
}
