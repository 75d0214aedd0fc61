// Stand-in for Minecraft's ChatFormatting: the styles this mod names.
package net.minecraft;

public enum ChatFormatting {
    BOLD, GOLD, GREEN, RED
}
