// Stand-in for brigadier's CommandSyntaxException: a small working replacement (see README).
package com.mojang.brigadier.exceptions;

/**
 * A command line that could not be parsed or run. With an input and cursor, getMessage() adds
 * the position and the text before it, e.g. "Unknown command at position 0: <--[HERE]".
 */
public class CommandSyntaxException extends Exception {
    private final String rawMessage;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message);
        this.rawMessage = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** The message without the position. */
    public String getRawMessage() {
        return rawMessage;
    }

    /** The input line, or null when unknown. */
    public String getInput() {
        return input;
    }

    /** The position in the input, or -1 when unknown. */
    public int getCursor() {
        return cursor;
    }

    @Override
    public String getMessage() {
        if (input == null || cursor < 0) {
            return rawMessage;
        }
        int end = Math.min(cursor, input.length());
        int from = Math.max(0, end - 10);
        return rawMessage + " at position " + cursor + ": "
                + (from > 0 ? "..." : "") + input.substring(from, end) + "<--[HERE]";
    }
}
