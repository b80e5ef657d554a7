package net.minecraft;

/** Stand-in for Minecraft's ChatFormatting: the colours that the mod names. */
public enum ChatFormatting {
    /**
     * Six values only, unlike Minecraft's full set with its format codes.
     */
    GOLD, GRAY, YELLOW, GREEN, DARK_GRAY, AQUA
}
