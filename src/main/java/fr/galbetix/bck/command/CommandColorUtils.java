/*
 * Builds colored chat strings for command output by wrapping text in a Minecraft formatting code
 * and ending with a reset, so one color never spills into the text that follows. The line helpers
 * add a two-space indent in front so entries sit under a header.
 */
package fr.galbetix.bck.command;

import net.minecraft.ChatFormatting;

/**
 * Shared command color helpers.
 */
public final class CommandColorUtils {
    private CommandColorUtils() {}

    public static String success(String text) {
        return ChatFormatting.GREEN + text + ChatFormatting.RESET;
    }

    public static String error(String text) {
        return ChatFormatting.RED + text + ChatFormatting.RESET;
    }

    public static String info(String text) {
        return ChatFormatting.BLUE + text + ChatFormatting.RESET;
    }

    public static String header(String text) {
        return ChatFormatting.GOLD + text + ChatFormatting.RESET;
    }

    public static String secondary(String text) {
        return ChatFormatting.GRAY + text + ChatFormatting.RESET;
    }

    public static String accent(String text) {
        return ChatFormatting.AQUA + text + ChatFormatting.RESET;
    }

    public static String muted(String text) {
        return ChatFormatting.DARK_GRAY + text + ChatFormatting.RESET;
    }

    /**
     * The count follows the header in muted brackets: headerWithCount("Modules", 3) gives a gold
     * "Modules" followed by a dark gray "[3]".
     */
    public static String headerWithCount(String text, int count) {
        return header(text) + " " + muted("[" + count + "]");
    }

    /**
     * Only the value is colored and the name keeps the chat's default color:
     * listEntry("core_guard", "Core Guard") reads "  core_guard -> Core Guard" with an aqua value.
     */
    public static String listEntry(String name, String value) {
        return secondary("  ") + name + muted(" -> ") + accent(value);
    }

    /**
     * Both sides are aqua and only the separator is muted, unlike listEntry where the name stays
     * uncolored.
     */
    public static String keyValue(String key, String value) {
        return accent(key) + " " + muted("=") + " " + accent(value);
    }

    public static String errorLine(String message) {
        return secondary("  ") + error(message);
    }

    public static String successLine(String message) {
        return secondary("  ") + success(message);
    }

    public static String infoLine(String message) {
        return secondary("  ") + info(message);
    }
}
