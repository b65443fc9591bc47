// Stand-in for Minecraft's client Options: no option is read directly (see README).
package net.minecraft.client;

public class Options {
}
