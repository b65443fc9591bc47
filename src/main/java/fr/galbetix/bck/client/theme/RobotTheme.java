/*
 * Shared palette and title strings for the client screens. Widgets pass these int constants
 * straight to drawString, fill and ThemeRenderer calls, so changing a value here changes every
 * screen that uses it.
 */
package fr.galbetix.bck.client.theme;

/**
 * Palette BCK: noir et rouge.
 */
public final class RobotTheme {

    /**
     * Constants only; the class is never instantiated.
     */
    private RobotTheme() {
    }

    // ── Backgrounds ──
    public static final int BG_PRIMARY        = 0x100A0C;
    public static final int BG_SECONDARY      = 0x170D10;
    public static final int CARD_BG           = 0x1A1114;
    public static final int CARD_BG_ACTIVE    = 0x241318;

    // ── Borders ──
    public static final int BORDER            = 0x3A1D23;
    public static final int BORDER_LIGHT      = 0x5D2A34;

    // ── Accents ──
    public static final int ACCENT_RED        = 0xA91E2C;
    public static final int ACCENT_RED_BRIGHT = 0xF04A57;
    public static final int ACCENT_RED_GLOW   = 0xD11C31;
    public static final int ACCENT_RED_DARK   = 0x78141E;
    public static final int ACCENT_VIOLET     = 0xC73A44;
    public static final int ACCENT_ORANGE     = 0xFF6B4A;

    // ── Status ──
    public static final int SUCCESS           = 0x27E28D;
    public static final int WARNING           = 0xFFB020;
    public static final int ERROR             = 0xFF5C7C;
    public static final int INFO              = 0x60A5FA;

    // ── Text ──
    public static final int TEXT_PRIMARY      = 0xF8FBFF;
    public static final int TEXT_SECONDARY    = 0xB2C1D0;
    public static final int TEXT_DIM          = 0x738399;

    /**
     * These are aliases, not separate values: BG_DARK_METAL follows BG_PRIMARY and ACCENT_RED_SOFT
     * follows ACCENT_RED, so editing the source constant changes both. StringWidget uses
     * ACCENT_RED_SOFT for its focused field border.
     */
    public static final int BG_DARK_METAL     = BG_PRIMARY;
    public static final int ACCENT_RED_SOFT   = ACCENT_RED;

    public static final String TITLE          = "BCK CORE // RED MECHA CONTROL";
    public static final String SUBTITLE       = "Red Mecha Operations Dashboard";
}
