// Stand-in for brigadier's Suggestion: a small working replacement (see README).
package com.mojang.brigadier.suggestion;

/** One completion: the text that replaces the word being typed. */
public class Suggestion {
    private final String text;

    public Suggestion(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
