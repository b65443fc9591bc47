// Stand-in for NeoForge's TriState: yes, no, or the game's default (see README).
package net.neoforged.neoforge.common.util;

public enum TriState {
    TRUE, DEFAULT, FALSE
}
