package net.minecraft.client.gui;

/** Stand-in for Minecraft's Font: nothing is drawn here, so it has nothing to measure. */
public class Font {
}
