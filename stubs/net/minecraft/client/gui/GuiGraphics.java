package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's GuiGraphics: nothing is drawn; each text is kept at its row,
 * so a run can print a screen and a test can read it.
 */
public class GuiGraphics {
    private final TreeMap<Integer, List<String>> rows = new TreeMap<>();

    public void drawString(Font font, Component text, int x, int y, int color) {
        rows.computeIfAbsent(y, k -> new ArrayList<>()).add(text.getString());
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x, y, color);
    }

    /** The drawn texts, a line per row from the top, texts of a row in the order drawn. */
    public List<String> lines() {
        List<String> lines = new ArrayList<>();
        rows.values().forEach(row -> lines.add(String.join("  ", row)));
        return lines;
    }
}
