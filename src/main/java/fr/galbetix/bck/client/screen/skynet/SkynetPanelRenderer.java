/*
 * Draws an in-game dashboard panel with five tabs over data read from a SkynetDashboardSnapshot:
 * players, blocks, dimensions, events and coordinate search. It also turns mouse and keyboard
 * input into changes of its own view state. render lays out a header, a tab bar and a content
 * area, then hands off to one drawer per tab. mouseClicked rebuilds the same geometry from the
 * same panel bounds to hit-test, so offsets in the two paths must change together. The instance
 * keeps state between frames: active tab, scroll offsets, filter texts, the focused field,
 * coordinate results and the composite block query, which keyPressed and charTyped edit. Actions
 * on position cards go to an optional ActionHandler, and item icons are looked up in the
 * registries and kept in a 256-entry LRU cache.
 */
package fr.galbetix.bck.client.screen.skynet;

import fr.galbetix.bck.client.render.ThemeRenderer;
import fr.galbetix.bck.client.theme.RobotTheme;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

import org.lwjgl.glfw.GLFW;

/**
 * Renderer du panel Skynet : header, onglets et contenu de chaque onglet.
 */
public class SkynetPanelRenderer {

    // ═══════════════════════════════════════
    //  CONSTANTES
    // ═══════════════════════════════════════
    private static final int HEADER_H       = 38;
    /**
     * TAB_H and FILTER_H are also read by mouseClicked to locate the tab bar and filter rows, so
     * changing them moves drawing and hit areas together. Literal offsets written elsewhere, such
     * as the 70 px sort button, do not follow them.
     */
    private static final int TAB_H          = 22;
    private static final int FILTER_H       = 22;

    /**
     * Icon edge in pixels. It is used to centre item stacks in cards and rows and to size the grey
     * square drawn when a name resolves to no item.
     */
    private static final int ITEM_SIZE      = 16;

    /**
     * The grid pitch is card size plus a 4 px gap, giving 68 by 74 px. mouseClicked recomputes the
     * same pitch to map a click back to a grid cell.
     */
    private static final int BLOCK_CARD_W   = 64;
    private static final int BLOCK_CARD_H   = 70;

    /**
     * Row heights for the stacked lists. Each list adds its own gap when stepping: players 4 px,
     * events 2 px, and position cards 10 px on top of EVENT_ROW_H.
     */
    private static final int PLAYER_ROW_H   = 52;
    private static final int EVENT_ROW_H    = 26;
    private static final int DIM_ROW_H      = 48;

    /**
     * Declaration order sets tab order, because drawTabBar and mouseClicked both split the bar
     * evenly over values(). Adding a constant narrows every tab and needs a case in render,
     * mouseClicked and mouseScrolled; label is the text drawn centred on the tab.
     */
    public enum Tab {
        JOUEURS("JOUEURS"), BLOCS("BLOCS"), DIMENSIONS("DIMENSIONS"),
        EVENEMENTS("ÉVÈN."), COORDS("COORDS");
        final String label;
        Tab(String label) { this.label = label; }
    }

    /**
     * The selected tab. Only a tab click in mouseClicked changes it, and resetState leaves it as
     * is.
     */
    private Tab activeTab = Tab.JOUEURS;

    // Scroll par tab
    private int scrollPlayers = 0;

    /**
     * Each offset is the index of the first item drawn, not a pixel offset; for blocks it counts
     * grid rows. mouseScrolled moves it one step per wheel event and keeps it at zero or above.
     */
    private int scrollBlocks = 0;

    private int scrollDims = 0;

    private int scrollEvents = 0;

    /**
     * Also reset to 0 by every run of performSearch, so a new search always shows its first
     * result.
     */
    private int scrollCoords = 0;

    // Filtres
    private String filterPlayers = "";

    /**
     * Matched case-insensitively as a substring of the full block id, namespace included, both
     * when drawing and when hit-testing the grid.
     */
    private String filterBlocks = "";

    private String filterEvents = "";

    // Tri blocs
    private boolean sortBlocksByCount = true;

    // Coords search
    private String coordX = "", coordY = "", coordZ = "", coordDim = "";

    /**
     * Separates "never searched" from "searched, nothing found". drawCoords shows help text only
     * while this is false and results are empty, and mouseClicked accepts result clicks only when
     * it is true.
     */
    private boolean coordSearchDone = false;

    /**
     * Written by performSearch. It starts as an immutable empty list and resetState restores that.
     */
    private List<SkynetDashboardSnapshot.PositionStat> coordResults = List.of();

    // Sélection détaillée de bloc (pour afficher les positions associées à un bloc)
    private String selectedBlock = "";
    /**
     * Index of the first position card drawn in the detail list under the block grid. It is reset
     * to 0 whenever a new block is selected.
     */
    private int selectedBlockScroll = 0;

    // Handler pour les actions globales (tp / copy / history)
    public interface ActionHandler {
        /**
         * Called when the TP button of a position card is hit, in any of the three position lists.
         * When no handler is set the call is skipped but the click is still consumed.
         */
        void onTeleport(SkynetDashboardSnapshot.PositionStat pos);
        void onCopyCoords(SkynetDashboardSnapshot.PositionStat pos);
        void onShowHistory(SkynetDashboardSnapshot.PositionStat pos);
        /**
         * Called when a click lands on a position card outside its three buttons.
         */
        void onSelectPosition(SkynetDashboardSnapshot.PositionStat pos);
    }

    /**
     * May stay null; every call site checks it before use.
     */
    private ActionHandler actionHandler = null;

    /**
     * Replaces any previous handler; passing null turns all card actions into clicks that are
     * consumed but do nothing.
     */
    public void setActionHandler(ActionHandler handler) { this.actionHandler = handler; }

    // Composite filters state
    private String compBlockFilter = "", compPlayerFilter = "", compDimFilter = "";
    /**
     * When true, the blocks tab lists compResults instead of the grid, and the wheel moves
     * compScroll. The apply button sets it and the clear button clears it; resetState does not
     * touch it.
     */
    private boolean compActive = false;
    private List<SkynetDashboardSnapshot.PositionStat> compResults = List.of();
    /**
     * Index of the first composite result card shown; set back to 0 by each apply and by clear.
     */
    private int compScroll = 0;

    // Quel champ est en saisie ("", "fp", "fb", "fe", "cx", "cy", "cz", "cd", "cb", "cp", "cdm")
    private String focusedField = "";

    // Icônes resolues
    private final Map<String, ItemStack> itemCache = Collections.synchronizedMap(new LinkedHashMap<String, ItemStack>(256, 0.75f, true) {
        private static final long serialVersionUID = 1L;
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, ItemStack> eldest) {
            // With access order enabled (the third constructor argument), the least recently used
            // name sits first. Returning true after an insert evicts it once more than 256 names
            // are held. Names that resolve to nothing are cached as ItemStack.EMPTY as well, so
            // they are not looked up again.
            return size() > 256;
        }
    });

    // ═══════════════════════════════════════
    //  PUBLIC : état expose
    // ═══════════════════════════════════════

    /** True si un champ de saisie est focus */
    public boolean hasFocus() { return !focusedField.isEmpty(); }

    /** Remet a zero les scrolls, la recherche par coordonnees, le focus et la selection de bloc */
    public void resetState() {
        // Only positions, search results, focus and the selected block return to their defaults.
        // Filters, sort order, active tab, the composite query and the typed coordinate texts are
        // kept.
        scrollCoords = 0;
        scrollEvents = 0;
        scrollDims = 0;
        scrollBlocks = 0;
        scrollPlayers = 0;
        coordResults = List.of();
        coordSearchDone = false;
        focusedField = "";
        selectedBlock = "";
        selectedBlockScroll = 0;
    }

    /** Dessine le panel COMPLET = header + tabbar + contenu */
    public void render(GuiGraphics g, Font font, SkynetDashboardSnapshot snap,
                       int px, int py, int pw, int ph, int mouseX, int mouseY) {

        // ── Header ──
        drawHeader(g, font, snap, px, py, pw);

        // ── Tab bar ──
        int tabY = py + HEADER_H;
        // tabY and the content area below must match what mouseClicked derives from py. The
        // content starts 2 px under the tab bar and keeps a 6 px bottom margin; for example py = 0
        // and ph = 240 give cy = 62 and ch = 172.
        drawTabBar(g, font, px, tabY, pw, mouseX, mouseY);

        // ── Contenu ──
        int cy = tabY + TAB_H + 2;
        // Width and x inset by 4 px on each side; each drawer places its scrollbar in the last 4
        // px of this width.
        int ch = ph - (cy - py) - 6;
        int cx = px + 4;
        int cw = pw - 8;

        // The switch covers every Tab constant, so exactly one drawer runs per frame.
        switch (activeTab) {
            case JOUEURS     -> drawPlayers(g, font, snap, cx, cy, cw, ch, mouseX, mouseY);
            case BLOCS       -> drawBlocks(g, font, snap, cx, cy, cw, ch, mouseX, mouseY);
            case DIMENSIONS  -> drawDimensions(g, font, snap, cx, cy, cw, ch, mouseX, mouseY);
            case EVENEMENTS  -> drawEvents(g, font, snap, cx, cy, cw, ch, mouseX, mouseY);
            case COORDS      -> drawCoords(g, font, snap, cx, cy, cw, ch, mouseX, mouseY);
        }
    }

    // ═══════════════════════════════════════
    //  HEADER  -  titre + stats
    // ═══════════════════════════════════════
    private void drawHeader(GuiGraphics g, Font font, SkynetDashboardSnapshot snap,
                            int x, int y, int w) {
        // Titre
        g.drawString(font, "SKYNET", x + 10, y + 5, 0xFFFF4040);

        // Status source
        String src = snap.available() ? "✓  " + snap.sourcePath() : "⊗  " + snap.message();
        // Green source path when the snapshot is available, otherwise its message in the error
        // colour.
        int srcCol = snap.available() ? RobotTheme.SUCCESS : RobotTheme.ERROR;
        // Clip à la largeur disponible
        if (font.width(src) > w - 20) {
            // Clipping estimates six pixels per character instead of measuring, keeping (w - 30) /
            // 6 characters; with w = 200 that is 28 characters plus "...". Math.max keeps the end
            // index at zero on very narrow panels.
            src = src.substring(0, Math.max(0, (w - 30) / 6)) + "...";
        }
        g.drawString(font, src, x + 10, y + 16, srcCol);

        // Stats à droite
        String evTxt = snap.eventsCount() + " EV";
        String posTxt = snap.positionsCount() + " POS";
        String plTxt = snap.players().size() + " JOUEURS";
        // Labels are placed right to left. rx first moves left by the event label width, then by
        // each next label plus an 8 px gap, so the row ends flush at x + w - 10.
        int rx = x + w - 10;
        rx -= font.width(evTxt);    g.drawString(font, evTxt, rx, y + 5, RobotTheme.ACCENT_RED_BRIGHT);
        rx -= font.width(posTxt) + 8; g.drawString(font, posTxt, rx, y + 5, RobotTheme.TEXT_SECONDARY);
        rx -= font.width(plTxt)  + 8; g.drawString(font, plTxt, rx, y + 5, RobotTheme.TEXT_DIM);

        // Séparateur fin
        g.fill(x + 8, y + HEADER_H - 2, x + w - 8, y + HEADER_H - 1, 0xFF3A1D23);
    }

    // ═══════════════════════════════════════
    //  TAB BAR  -  fills + border
    // ═══════════════════════════════════════
    private void drawTabBar(GuiGraphics g, Font font, int x, int y, int w,
                            int mouseX, int mouseY) {
        // The same values() order and width formula are used in mouseClicked, so the drawn tabs
        // and the clickable tabs line up.
        Tab[] tabs = Tab.values();
        // Integer division over five tabs. With w = 300 each tab is 58 px wide, starting at x + 4,
        // x + 62 and so on, drawn 56 px wide with a 2 px gap. Any remainder of the division is
        // left empty at the right.
        int tabW = (w - 8) / tabs.length;
        int tx = x + 4;
        for (Tab tab : tabs) {
            boolean sel = tab == activeTab;
            // The hover span is tabW - 1 px, the same span mouseClicked accepts as a tab hit.
            boolean hov = mouseX >= tx && mouseX < tx + tabW - 1
                          && mouseY >= y && mouseY < y + TAB_H;
            // The selected colour has no alpha byte; the fill call ORs in 0xFF000000, so every tab
            // background is opaque.
            int bg = sel ? 0xA91E2C : (hov ? 0xFF241318 : 0xFF1A1114);
            int fg = sel ? 0xFF100A0C : (hov ? RobotTheme.TEXT_PRIMARY : RobotTheme.TEXT_SECONDARY);

            // Rectangle arrondi plein
            ThemeRenderer.drawRoundedRect(g, tx, y, tabW - 2, TAB_H,
                                           0xFF000000 | (bg & 0xFFFFFF), 4);
            // Bordure supplémentaire pour l'onglet actif (accentué)
            if (sel) {
                // Only the selected tab gets this dark red 1 px border on top of its fill.
                ThemeRenderer.drawRoundedBorder(g, tx, y, tabW - 2, TAB_H,
                                             0xFF8B0000, 1, 4);
            }

            // y + 7 roughly centres the text in the 22 px tab.
            g.drawCenteredString(font, tab.label,
                                tx + (tabW - 2) / 2, y + 7, fg);
            tx += tabW;
        }
    }

    // ═══════════════════════════════════════
    //  JOUEURS  -  cartes empilées
    // ═══════════════════════════════════════
    private void drawPlayers(GuiGraphics g, Font font, SkynetDashboardSnapshot snap,
                             int x, int y, int w, int h, int mx, int my) {
        // Filtre search
        drawFilterField(g, font, x, y, w, filterPlayers, "fp", "Filtrer joueur / UUID...", mx, my);
        // The list area starts under the filter field plus a 4 px gap.
        int ey = y + FILTER_H + 4;
        int eh = h - FILTER_H - 4;

        // A blank filter, including one of spaces only, shows every player; otherwise matching is
        // left to the snapshot.
        List<SkynetDashboardSnapshot.PlayerStat> list = filterPlayers.isBlank()
                ? snap.players() : snap.filterPlayers(filterPlayers);

        // With no players the scrollbar and rows are skipped and only a centred notice is drawn.
        if (list.isEmpty()) {
            g.drawCenteredString(font, "Aucun joueur", x + w / 2, ey + eh / 2 - 5, RobotTheme.TEXT_DIM);
            return;
        }

        // Row pitch includes a 4 px gap. The loop stops before a card that would not fit whole,
        // and the scissor clips anything past the area.
        int rowH = PLAYER_ROW_H + 4;
        g.enableScissor(x, ey, x + w, ey + eh);
        // Iteration starts at the scroll index, so scrollPlayers is the first visible player. Rows
        // are drawn 6 px narrower than the area to leave room for the 3 px scrollbar at x + w - 4.
        for (int i = scrollPlayers, dy = ey; i < list.size() && dy + PLAYER_ROW_H <= ey + eh; i++, dy += rowH) {
            drawPlayerRow(g, font, x, dy, w - 6, PLAYER_ROW_H, list.get(i), mx, my);
        }
        g.disableScissor();

        // Scrollbar
        drawScrollbar(g, x + w - 4, ey, 3, eh, list.size(), scrollPlayers, Math.max(1, eh / rowH));
    }

    /**
     * Draws one player card: activity strip, name, event-count badge, a stacked bar of event kinds
     * with a legend, and the last activity text. The mouse is read only for the hover colour;
     * clicks on player cards are not handled anywhere.
     */
    private void drawPlayerRow(GuiGraphics g, Font font, int x, int y, int w, int h,
                               SkynetDashboardSnapshot.PlayerStat p, int mx, int my) {
        boolean hov = mx >= x && mx < x + w && my >= y && my < y + h;

        // Fond
        g.fill(x, y, x + w, y + h, 0xFF000000 | (hov ? 0x241318 : 0x1A1114));
        // Bordure liserée
        ThemeRenderer.drawRoundedBorder(g, x, y, w, h, 0xFF3A1D23, 1, 5);

        // Indicateur d'activite (barre couleur a gauche)
        int actColor = p.totalEvents() > 20 ? 0xFF2ECC71 :
                        p.totalEvents() > 5  ? 0xFFF39C12 : 0xFF7F8C8D;
        // Strip colour uses strict comparisons: more than 20 events is green, 6 to 20 is orange,
        // and anything lower is grey.
        g.fill(x, y + 2, x + 3, y + h - 2, actColor);

        // Ligne 1 : nom
        String name = p.name() != null && !p.name().isBlank() ? p.name() :
                      (p.id() != null ? p.id() : "?");
        // The name falls back to the id, then to "?", when it is null or blank.
        g.drawString(font, name, x + 10, y + 4, RobotTheme.TEXT_PRIMARY);
        // Badge total
        String evStr = p.totalEvents() + " éV";
        // Badge width is the text width plus 6 px of padding, right-aligned with a 4 px margin.
        int bw = font.width(evStr) + 6;
        g.fill(x + w - bw - 4, y + 3, x + w - 4, y + 3 + 12, 0xFFA91E2C);
        g.drawString(font, evStr, x + w - bw - 1, y + 4, 0xFF100A0C);

        // Barre proportionnelle : pose | casse | ouvert | fermé | autre
        int barX = x + 10;
        int barY = y + 17;
        int barW = w - 20;
        int barH = 5;
        // A floor of 1 avoids dividing by zero for a player with no events. Each segment then
        // takes its count divided by this total, times barW.
        int total = Math.max(1, p.totalEvents());
        g.fill(barX, barY, barX + barW, barY + barH, 0xFF3A1D23);
        int[][] segs = {
            { p.places(), 0xFF2ECC71 },
            { p.breaks(), 0xFFE74C3C },
            { p.opens(),  0xFFF39C12 },
            { p.closes(), 0xFF3498DB },
            { p.other(),  0xFF7F8C8D }
        };
        int sx = barX;
        for (int[] seg : segs) {
            // Widths are truncated, so the segments can sum to a few pixels less than barW and
            // show background at the right. Example: total 10, places 3 and barW 100 give a 30 px
            // segment. A zero-width segment is skipped and sx does not move.
            int sw = (int)((float)seg[0] / total * barW);
            if (sw > 0) { g.fill(sx, barY, sx + sw, barY + barH, seg[1]); sx += sw; }
        }
        ThemeRenderer.drawRoundedBorder
                (g, barX, barY, barW, barH, 0xFF3A1D23, 1, 1);

        // Légende mini
        String[] labels = { "P", "B", "O", "F", "?" };
        // labels, vals and cols are parallel arrays in the same order as segs, so index i names,
        // counts and colours the same event kind.
        int[]    vals   = { p.places(), p.breaks(), p.opens(), p.closes(), p.other() };
        int[]    cols   = { 0xFF2ECC71, 0xFFE74C3C, 0xFFF39C12, 0xFF3498DB, 0xFF7F8C8D };
        int legX = barX;
        int legY = barY + barH + 3;
        for (int i = 0; i < vals.length; i++) {
            if (vals[i] > 0) {
                String tag = labels[i] + "=" + vals[i];
                // The legend stops at the first tag that would pass x + w - 8. Later non-zero tags
                // are not drawn, even if shorter.
                if (legX + font.width(tag) > x + w - 8) break;
                g.drawString(font, tag, legX, legY, cols[i]);
                legX += font.width(tag) + 4;
            }
        }

        // lastAt
        if (p.lastAt() != null && !p.lastAt().isBlank()) {
            // Keeps at most the first 19 characters, drawn right-aligned on the legend line.
            String last = p.lastAt().length() > 19 ? p.lastAt().substring(0, 19) : p.lastAt();
            g.drawString(font, last, x + w - font.width(last) - 6, legY, RobotTheme.TEXT_DIM);
        }
    }

    // ═══════════════════════════════════════
    //  BLOCS  -  grille de cartes avec icone
    // ═══════════════════════════════════════
    private void drawBlocks(GuiGraphics g, Font font, SkynetDashboardSnapshot snap,
                            int x, int y, int w, int h, int mx, int my) {
        // Barre : bouton tri + filtre
        int sortW = 70;
        // sortW = 70 is repeated as the literals 70 and 74 (70 plus the 4 px gap) in
        // mouseClicked's blocks case. The button and the filter hit areas only match while these
        // agree.
        boolean sortHov = mx >= x && mx < x + sortW && my >= y && my < y + FILTER_H;
        g.fill(x, y, x + sortW, y + FILTER_H, 0xFF000000 | (sortHov ? 0x241318 : 0x1A1114));
        ThemeRenderer.drawRoundedBorder(g, x, y, sortW, FILTER_H,
                                       sortBlocksByCount ? 0xFFA91E2C : 0xFF3A1D23, 1, 4);
        g.drawCenteredString(font, sortBlocksByCount ? "▼ Qté" : "A-Z",
                            x + sortW / 2, y + 7, RobotTheme.TEXT_PRIMARY);

        // The name filter takes the rest of the first row after the sort button and a 4 px gap.
        drawFilterField(g, font, x + sortW + 4, y, w - sortW - 4, filterBlocks, "fb",
                        "Filtrer bloc...", mx, my);

        // Filtres composites (bloc / joueur / dimension + bouton appliquer / effacer)
        int advY = y + FILTER_H + 4;
        // At least 80px per field, left of the buttons (174px with their gaps). On narrow panels
        // the three fields plus gaps can run past w and overlap the buttons.
        int fieldW = Math.max(80, (w - 12 - 174) / 3);
        // The three composite fields start at x, x + fieldW + 6 and x + 2 * (fieldW + 6).
        // mouseClicked tests the same spans.
        drawFilterField(g, font, x,           advY, fieldW, compBlockFilter,  "cb", "Bloc exact (mod:id)...", mx, my);
        drawFilterField(g, font, x + fieldW + 6, advY, fieldW, compPlayerFilter, "cp", "Joueur (id/nom)...", mx, my);
        drawFilterField(g, font, x + 2 * (fieldW + 6), advY, fieldW, compDimFilter,    "cdm","Dimension...", mx, my);

        // Apply / Clear buttons
        int btnApplyW = 90; int btnClearW = 70;
        // Both buttons are anchored at the right edge. Apply starts 168 px left of x + w (90 + 70
        // + 8), and clear starts 6 px after apply.
        int btnX = x + w - btnApplyW - btnClearW - 8;
        boolean applyHov = mx >= btnX && mx < btnX + btnApplyW && my >= advY && my < advY + FILTER_H;
        boolean clearHov = mx >= btnX + btnApplyW + 6 && mx < btnX + btnApplyW + 6 + btnClearW && my >= advY && my < advY + FILTER_H;
        ThemeRenderer.drawCyberButton(g, btnX, advY, btnApplyW, FILTER_H, applyHov);
        g.drawCenteredString(font, "APPLIQUER", btnX + btnApplyW/2, advY + 7, 0xFF100A0C);
        ThemeRenderer.drawCyberButton(g, btnX + btnApplyW + 6, advY, btnClearW, FILTER_H, clearHov);
        g.drawCenteredString(font, "EFFACER", btnX + btnApplyW + 6 + btnClearW/2, advY + 7, 0xFF100A0C);

        // The result area starts 6 px below the composite row; eh is what remains after a 6 px
        // bottom margin.
        int ey = advY + FILTER_H + 6;
        int eh = h - (ey - y) - 6;

        // Prepare basic list (used when compActive == false)
        List<SkynetDashboardSnapshot.BlockStat> list = snap.topBlocks();
        // This filter-and-sort sequence is repeated twice in mouseClicked. Grid indices there only
        // point at the drawn cards if every copy stays identical.
        if (!filterBlocks.isBlank()) {
            String needle = filterBlocks.toLowerCase();
            list = list.stream().filter(b -> b.block().toLowerCase().contains(needle)).collect(Collectors.toList());
        }
        // When sorting by count the snapshot's own order is kept. A-Z sorting ignores case.
        if (!sortBlocksByCount) {
            list = list.stream().sorted(Comparator.comparing(SkynetDashboardSnapshot.BlockStat::block, String.CASE_INSENSITIVE_ORDER)).collect(Collectors.toList());
        }

        // If composite query active, display positions matching filters instead of catalog
        if (compActive) {
            // compResults holds PositionStat matches
            if (compResults.isEmpty()) { g.drawCenteredString(font, "Aucun résultat pour ces filtres", x + w/2, ey + eh/2 - 5, RobotTheme.TEXT_DIM); return; }
            // Position cards use a 36 px pitch with 34 px cards. A card is drawn only if its 34 px
            // fit, the same test mouseClicked uses before hit-testing it.
            int rowH = EVENT_ROW_H + 10;
            g.enableScissor(x, ey, x + w, ey + eh);
            // Starts at compScroll, so the composite list scrolls by whole cards.
            for (int i = compScroll, dy = ey; i < compResults.size() && dy + rowH - 2 <= ey + eh; i++, dy += rowH) {
                drawPositionCard(g, font, x, dy, w - 6, rowH - 2, compResults.get(i), mx, my);
            }
            g.disableScissor();
            drawScrollbar(g, x + w - 4, ey, 3, eh, compResults.size(), compScroll, Math.max(1, eh / rowH));
            return;
        }

        // Reached only when no composite query is active, so this notice refers to the filtered
        // catalogue.
        if (list.isEmpty()) {
            g.drawCenteredString(font, "Aucun bloc", x + w / 2, ey + eh / 2 - 5, RobotTheme.TEXT_DIM);
            return;
        }

        // Cards per row come from the usable width: with w = 292, 290 / 68 gives 4 cards. rows is
        // the ceiling, so 10 blocks give 3 rows, and scrollBlocks counts these rows rather than
        // blocks.
        int perRow = Math.max(1, (w - 2) / (BLOCK_CARD_W + 4));
        int rows = (int) Math.ceil((double) list.size() / perRow);
        int rowH = BLOCK_CARD_H + 4;

        // ── Grille de cartes avec icone (drawBlockCard) ──
        g.enableScissor(x, ey, x + w, ey + eh);
        // A card's index is row * perRow + col. The inner break ends the last, partly filled row.
        for (int row = scrollBlocks, dy = ey; row < rows && dy + BLOCK_CARD_H <= ey + eh; row++, dy += rowH) {
            int bx = x + 2;
            for (int col = 0; col < perRow; col++) {
                int idx = row * perRow + col;
                if (idx >= list.size()) break;
                drawBlockCard(g, font, bx, dy, BLOCK_CARD_W, BLOCK_CARD_H, list.get(idx), mx, my);
                bx += BLOCK_CARD_W + 4;
            }
        }
        g.disableScissor();

        // Scrollbar
        drawScrollbar(g, x + w - 4, ey, 3, eh, rows, scrollBlocks, Math.max(1, eh / rowH));

        // If a block is selected, show the full list of associated positions beneath the grid
        if (selectedBlock != null && !selectedBlock.isBlank()) {
            // The detail list is drawn under the grid whenever a block is selected, even when the
            // filter no longer shows that block.
            List<SkynetDashboardSnapshot.PositionStat> positions = snap.positionsForBlock(selectedBlock);
            if (!positions.isEmpty()) {
                // The header goes 8 px below the grid, or 8 px below eh - 6 if the grid is taller.
                // Example: eh = 200 and 2 rows of 74 px give detailY = ey + 156. Nothing is drawn
                // unless more than 28 px remain above the content bottom.
                int detailY = ey + Math.min(eh - 6, rows * rowH) + 8;
                // small header
                if (detailY + 28 < y + h) {
                    // Shows the selected id without its namespace.
                    g.drawString(font, "Positions pour: " + (selectedBlock.contains(":") ? selectedBlock.substring(selectedBlock.indexOf(':')+1) : selectedBlock), x + 2, detailY, RobotTheme.ACCENT_RED_BRIGHT);
                    int ly = detailY + 18;
                    // The list runs from 18 px under the header to 6 px above the bottom of the
                    // content area.
                    int lh = (y + h) - ly - 6;
                    int prowH = EVENT_ROW_H + 10;
                    g.enableScissor(x, ly, x + w, ly + lh);
                    // Same fit rule as the other lists: a whole 36 px row must fit before its 34
                    // px card is drawn. mouseClicked's detail hit-test stops at the same card.
                    for (int i = selectedBlockScroll, ddy = ly; i < positions.size() && ddy + prowH <= ly + lh; i++, ddy += prowH) {
                        drawPositionCard(g, font, x, ddy, w - 6, prowH - 2, positions.get(i), mx, my);
                    }
                    g.disableScissor();
                    drawScrollbar(g, x + w - 4, ly, 3, lh, positions.size(), selectedBlockScroll, Math.max(1, lh / prowH));
                }
            }
        }
    }

    /** Carte d'un bloc avec icone item, nom et badge compte */
    private void drawBlockCard(GuiGraphics g, Font font, int x, int y, int w, int h,
                               SkynetDashboardSnapshot.BlockStat block, int mx, int my) {
        // Draws one grid card. The border only changes colour on hover; clicks are resolved in
        // mouseClicked by grid arithmetic, not by this method.
        boolean hov = mx >= x && mx < x + w && my >= y && my < y + h;
        g.fill(x, y, x + w, y + h, 0xFF000000 | (hov ? 0x241318 : 0x1A1114));
        ThemeRenderer.drawRoundedBorder(g, x, y, w, h, hov ? 0xFFA91E2C : 0xFF3A1D23, 1, 6);

        // Icône item (centrée en haut)
        ItemStack stack = resolveItem(block.block());
        int iconX = x + (w - ITEM_SIZE) / 2;
        int iconY = y + 8;
        // A name that resolves to no item gets a grey square with "?" instead of an icon.
        if (!stack.isEmpty()) {
            g.renderItem(stack, iconX, iconY);
        } else {
            g.fill(iconX + 2, iconY + 2, iconX + ITEM_SIZE - 2, iconY + ITEM_SIZE - 2, 0xFF3A1D23);
            g.drawCenteredString(font, "?", iconX + ITEM_SIZE / 2, iconY + 4, RobotTheme.TEXT_DIM);
        }

        // Nom du bloc (tronqué)
        String name = block.block();
        // The namespace is dropped and underscores become spaces before the name is fitted.
        if (name.contains(":")) name = name.substring(name.indexOf(':') + 1);
        name = name.replace("_", " ");
        while (name.length() > 2 && font.width(name) > w - 6) name = name.substring(0, name.length() - 1);
        // The name was shortened one character at a time until it fits w - 6 or is two characters
        // long; no ellipsis is added.
        g.drawCenteredString(font, name, x + w / 2, iconY + ITEM_SIZE + 3, RobotTheme.TEXT_SECONDARY);

        // Badge compte
        String cnt = "×" + block.count();
        // The count badge is centred horizontally and sits 14 px above the card's bottom edge.
        int bw = font.width(cnt) + 6;
        int bx = x + (w - bw) / 2;
        int by = y + h - 14;
        g.fill(bx, by, bx + bw, by + 11, 0xFFA91E2C);
        g.drawCenteredString(font, cnt, bx + bw / 2, by + 2, 0xFF100A0C);
    }

    // ═══════════════════════════════════════
    //  DIMENSIONS  -  cartes avec barres
    // ═══════════════════════════════════════
    private void drawDimensions(GuiGraphics g, Font font, SkynetDashboardSnapshot snap,
                                int x, int y, int w, int h, int mx, int my) {
        // Dimensions have no filter field, so the list uses the full content height from y.
        List<SkynetDashboardSnapshot.DimensionStat> list = snap.dimensions();
        if (list.isEmpty()) {
            g.drawCenteredString(font, "Aucune dimension", x + w / 2, y + h / 2 - 5, RobotTheme.TEXT_DIM);
            return;
        }

        // Bars are scaled to the largest value in the list, not to a sum. orElse(1) would apply
        // only to an empty list, which has already returned.
        int maxEv = list.stream().mapToInt(SkynetDashboardSnapshot.DimensionStat::events).max().orElse(1);
        int maxPos = list.stream().mapToInt(SkynetDashboardSnapshot.DimensionStat::positions).max().orElse(1);
        // Row pitch is 52 px; the loop below starts at scrollDims and stops before a card that
        // would not fit.
        int rowH = DIM_ROW_H + 4;

        g.enableScissor(x, y, x + w, y + h);
        for (int i = scrollDims, dy = y; i < list.size() && dy + DIM_ROW_H <= y + h; i++, dy += rowH) {
            drawDimRow(g, font, x, dy, w - 6, DIM_ROW_H, list.get(i), maxEv, maxPos, mx, my);
        }
        g.disableScissor();

        drawScrollbar(g, x + w - 4, y, 3, h, list.size(), scrollDims, Math.max(1, h / rowH));
    }

    /**
     * Draws one dimension card: name, two right-aligned counts, and two bars scaled against the
     * list maxima passed in by drawDimensions.
     */
    private void drawDimRow(GuiGraphics g, Font font, int x, int y, int w, int h,
                            SkynetDashboardSnapshot.DimensionStat dim,
                            int maxEv, int maxPos,
                            int mx, int my) {
        boolean hov = mx >= x && mx < x + w && my >= y && my < y + h;
        g.fill(x, y, x + w, y + h, 0xFF000000 | (hov ? 0x241318 : 0x1A1114));
        ThemeRenderer.drawRoundedBorder(g, x, y, w, h, 0xFF3A1D23, 1, 5);
        g.fill(x, y + 2, x + 3, y + h - 2, 0xFFA91E2C); // accent

        // Nom dimension (ligne 1)
        String dname = dim.dimension();
        if (dname.contains(":")) dname = dname.substring(dname.indexOf(':') + 1);
        // Namespace removed, underscores turned into spaces, then upper-cased.
        dname = dname.replace("_", " ").toUpperCase();
        g.drawString(font, dname, x + 10, y + 4, RobotTheme.TEXT_PRIMARY);

        // Stats texte à droite (ligne 1)
        String evStr = dim.events() + " éV.";
        String posStr = dim.positions() + " pos.";
        g.drawString(font, evStr,  x + w - font.width(evStr) - 6,  y + 4,  RobotTheme.ACCENT_RED_BRIGHT);
        g.drawString(font, posStr, x + w - font.width(posStr) - 6, y + 14, RobotTheme.TEXT_SECONDARY);

        // Barre évènements (ligne 2)
        int barX = x + 10;
        // The bars leave 60 px on the right, beside the count labels.
        int barW = w - 60;
        int barH = 4;

        // Example: maxEv 400, 100 events and barW 200 give a 50 px fill. The > 0 guards avoid
        // dividing by zero when every count is zero.
        int evFill = maxEv  > 0 ? (int)((float) dim.events()    / maxEv  * barW) : 0;
        int posFill = maxPos  > 0 ? (int)((float) dim.positions() / maxPos  * barW) : 0;
        // Barres de couleurs distinctes (évènements = accent, positions = jaune)
        g.fill(barX, y + 22, barX + barW, y + 22 + barH, 0xFF3A1D23);
        if (evFill > 0) g.fill(barX, y + 22, barX + evFill, y + 22 + barH, 0xFFA91E2C);
        g.fill(barX, y + 29, barX + barW, y + 29 + barH, 0xFF3A1D23);
        if (posFill > 0) g.fill(barX, y + 29, barX + posFill, y + 29 + barH, 0xFFFFB020);

        // Small captions under the bars; they sit at fixed offsets and do not depend on the bar
        // fill.
        g.drawString(font, "EV",  barX,       y + 36, RobotTheme.TEXT_DIM);
        g.drawString(font, "POS", barX + 20,  y + 36, RobotTheme.TEXT_DIM);
    }

    // ═══════════════════════════════════════
    //  ÉVÈNEMENTS  -  liste compacte
    // ═══════════════════════════════════════
    private void drawEvents(GuiGraphics g, Font font, SkynetDashboardSnapshot snap,
                            int x, int y, int w, int h, int mx, int my) {
        // Filtre
        drawFilterField(g, font, x, y, w, filterEvents, "fe",
                        "Filtrer joueur / bloc / action / dim...", mx, my);

        // Same filter-plus-list layout as the players tab.
        int ey = y + FILTER_H + 4;
        int eh = h - FILTER_H - 4;

        // A blank filter shows the snapshot's recent events; otherwise the snapshot does the
        // matching.
        List<SkynetDashboardSnapshot.EventItem> list = filterEvents.isBlank()
                ? snap.recentEvents() : snap.filterEvents(filterEvents);

        if (list.isEmpty()) {
            g.drawCenteredString(font, "Aucun événement", x + w / 2, ey + eh / 2 - 5, RobotTheme.TEXT_DIM);
            return;
        }

        // Event rows step 28 px: 26 px rows plus a 2 px gap.
        int rowH = EVENT_ROW_H + 2;
        g.enableScissor(x, ey, x + w, ey + eh);
        for (int i = scrollEvents, dy = ey; i < list.size() && dy + EVENT_ROW_H <= ey + eh; i++, dy += rowH) {
            drawEventRow(g, font, x, dy, w - 6, EVENT_ROW_H, list.get(i), mx, my);
        }
        g.disableScissor();

        drawScrollbar(g, x + w - 4, ey, 3, eh, list.size(), scrollEvents, Math.max(1, eh / rowH));
    }

    /**
     * Draws one event row: icon, coloured action badge, then block name and player on two lines,
     * with location and time on the right. Rows are not clickable.
     */
    private void drawEventRow(GuiGraphics g, Font font, int x, int y, int w, int h,
                              SkynetDashboardSnapshot.EventItem ev, int mx, int my) {
        boolean hov = mx >= x && mx < x + w && my >= y && my < y + h;
        g.fill(x, y, x + w, y + h, 0xFF000000 | (hov ? 0x241318 : 0x1A1114));
        ThemeRenderer.drawRoundedBorder(g, x, y, w, h, 0xFF3A1D23, 1, 3);

        // Icône item
        ItemStack stack = resolveItem(ev.block());
        // The icon is centred vertically; with h = 26 it starts 5 px down.
        int iy = y + (h - ITEM_SIZE) / 2;
        if (!stack.isEmpty()) {
            g.renderItem(stack, x + 3, iy);
        } else {
            g.fill(x + 4, iy + 2, x + 14, iy + ITEM_SIZE - 4, 0xFF3A1D23);
        }

        // Badge action coloré
        String action = ev.action() != null ? ev.action() : "?";
        // action never reaches these helpers as null, because it falls back to "?"; for "?" both
        // helpers return their fallback values.
        int actionColor  = actionColor(action);
        String shortAct = actionShort(action);
        int abw = font.width(shortAct) + 6;
        // The badge is 12 px tall and centred vertically. Name and player text start at x + 23 +
        // abw, so they shift with the badge width.
        g.fill(x + 21, y + (h - 12) / 2, x + 21 + abw, y + (h + 12) / 2, actionColor);
        g.drawString(font, shortAct, x + 24, y + (h - 12) / 2 + 2, 0xFF100A0C);

        // Nom du bloc (ligne 1)
        String bn = ev.block() != null ? ev.block() : "?";
        if (bn.contains(":")) bn = bn.substring(bn.indexOf(':') + 1);
        // Names longer than 18 characters are cut to 16 plus "..". The limit is a character count,
        // not a pixel width.
        String bdisp = bn.length() > 18 ? bn.substring(0, 16) + ".." : bn;
        g.drawString(font, bdisp, x + 23 + abw, y + 2, RobotTheme.TEXT_PRIMARY);

        // Joueur (ligne 2)
        String player = ev.playerName() != null ? ev.playerName() :
                        (ev.playerId() != null ? ev.playerId() : "?");
        // A non-null player name is used even if blank; only null falls back to the id. Names over
        // 14 characters are cut to 12 plus "..".
        if (player.length() > 14) player = player.substring(0, 12) + "..";
        g.drawString(font, player, x + 23 + abw, y + h - 10, RobotTheme.TEXT_SECONDARY);

        // Coordonnees + dim a droite
        String dim = ev.dimension() != null ? ev.dimension() : "";
        if (dim.contains(":")) dim = dim.substring(dim.indexOf(':') + 1);
        String loc = ev.x() + "," + ev.y() + "," + ev.z() + " " + dim;
        // Location text over 28 characters is cut to 26 plus "..".
        if (loc.length() > 28) loc = loc.substring(0, 26) + "..";
        // The location is right-aligned 22 px from the edge on the first line; the time sits below
        // it, 6 px from the edge.
        g.drawString(font, loc, x + w - font.width(loc) - 22, y + 2, RobotTheme.TEXT_DIM);

        // Heure
        if (ev.at() != null) {
            // Takes the eight characters at indices 11 to 18 when the string has at least 19;
            // shorter strings are shown whole.
            String time = ev.at().length() >= 19 ? ev.at().substring(11, 19) : ev.at();
            g.drawString(font, time, x + w - font.width(time) - 6, y + h - 10, RobotTheme.TEXT_DIM);
        }
    }

    // ═══════════════════════════════════════
    //  COORD SEARCH
    // ═══════════════════════════════════════
    private void drawCoords(GuiGraphics g, Font font, SkynetDashboardSnapshot snap,
                            int x, int y, int w, int h, int mx, int my) {
        // Titre section
        g.drawString(font, "RECHERCHE PAR COORDONNÉES", x + 2, y + 2, RobotTheme.ACCENT_RED_BRIGHT);

        // Champs X, Y, Z, Dim
        int fy = y + 14;
        // Field row geometry; mouseClicked repeats fy = cy + 14, fh = 20 and the same starts.
        int fh = 20;
        int avW = w - 4;
        int xW  = 54;
        int yW  = 54;
        int zW  = 54;
        // The dimension field takes what is left after three 54 px fields and three 6 px gaps (18
        // px), with a floor of 60 px.
        int dW  = Math.max(60, avW - xW - yW - zW - 18);
        int xX  = x;
        int yX  = x + xW + 6;
        int zX  = x + xW + 6 + yW + 6;
        int dX  = x + xW + 6 + yW + 6 + zW + 6;

        // Each field id passed here is the focusedField value that mouseClicked sets for the same
        // span.
        drawCoordInput(g, font, xX, fy, xW, fh, "X", coordX, "cx", mx, my);
        drawCoordInput(g, font, yX, fy, yW, fh, "Y", coordY, "cy", mx, my);
        drawCoordInput(g, font, zX, fy, zW, fh, "Z", coordZ, "cz", mx, my);
        drawCoordInput(g, font, dX, fy, dW, fh, "Dim", coordDim, "cd", mx, my);

        // Bouton RECHERCHER
        int btnY = fy + fh + 6;
        int btnW = 106;
        int btnH = 20;
        // The button is 106 by 20 px at the left edge; mouseClicked tests the same rectangle
        // before calling performSearch.
        boolean btnHov = mx >= x && mx < x + btnW && my >= btnY && my < btnY + btnH;
        ThemeRenderer.drawCyberButton(g, x, btnY, btnW, btnH, btnHov);
        g.drawCenteredString(font, "RECHERCHER", x + btnW / 2, btnY + 6, 0xFF100A0C);

        // Statut recherche
        if (coordSearchDone) {
            String msg = coordResults.isEmpty() ? "Aucune position"
                    : coordResults.size() + " résultat(s)";
            // After a search, an empty result reads in the error colour and any hits show their
            // count in the success colour.
            int msgColor = coordResults.isEmpty() ? RobotTheme.ERROR : RobotTheme.SUCCESS;
            g.drawString(font, msg, x + btnW + 10, btnY + 6, msgColor);
        }

        // ── Résultats ──
        int ly = btnY + btnH + 8;
        // The list runs from 8 px under the button to a 4 px bottom margin; mouseClicked derives
        // the same ly and lh.
        int lh = h - (ly - y) - 4;

        // Before any search the help text replaces the list, and no scrollbar is drawn.
        if (coordResults.isEmpty() && !coordSearchDone) {
            g.drawString(font, "Entrez des coordonnées puis cliquez RECHERCHER.", x + 2, ly + 6, RobotTheme.TEXT_DIM);
            g.drawString(font, "Tolérance : ±2 blocs. Laisser vide = tous.",     x + 2, ly + 18, RobotTheme.TEXT_DIM);
            return;
        }

        int rowH = EVENT_ROW_H + 10;  // Rows plus hautes pour les cartes positions
        g.enableScissor(x, ly, x + w, ly + lh);
        // Starts at scrollCoords and stops before a 34 px card that would not fit, matching the
        // click test.
        for (int i = scrollCoords, dy = ly; i < coordResults.size() && dy + rowH - 2 <= ly + lh; i++, dy += rowH) {
            drawPositionCard(g, font, x, dy, w - 6, rowH - 2, coordResults.get(i), mx, my);
        }
        g.disableScissor();

        drawScrollbar(g, x + w - 4, ly, 3, lh, coordResults.size(), scrollCoords, Math.max(1, lh / rowH));
    }

    /**
     * Draws one coordinate field, with its label at the top-left and the value or "..." at the
     * bottom. When focused, a trailing underscore acts as a cursor.
     */
    private void drawCoordInput(GuiGraphics g, Font font, int x, int y, int w, int h,
                                String label, String value, String fieldId, int mx, int my) {
        boolean focused = focusedField.equals(fieldId);
        boolean hov = mx >= x && mx < x + w && my >= y && my < y + h;

        // Background has three shades: focused, hovered, or idle. The border turns red only when
        // focused.
        g.fill(x, y, x + w, y + h, 0xFF000000 | (focused ? 0x3A171D : (hov ? 0x2A151A : 0x180D10)));
        ThemeRenderer.drawRoundedBorder(g, x, y, w, h,
                                       focused ? 0xFFA91E2C : 0xFF3A1D23, 1, 4);
        g.drawString(font, label, x + 3, y + 2, RobotTheme.TEXT_DIM);
        String disp = focused ? value + "_" : (value.isEmpty() ? "..." : value);
        g.drawString(font, disp, x + 3, y + h - 9,
                     focused || !value.isEmpty() ? RobotTheme.TEXT_PRIMARY : RobotTheme.TEXT_DIM);
    }

    // Dessine une carte position cliquable
    private void drawPositionCard(GuiGraphics g, Font font, int x, int y, int w, int h,
                                  SkynetDashboardSnapshot.PositionStat pos, int mx, int my) {
        // Fond de la carte
        g.fill(x, y, x + w, y + h, 0xFF171013);
        // The border colour has no alpha byte, unlike the fill above it.
        ThemeRenderer.drawRoundedBorder(g, x, y, w, h, 0xD11C31, 1, 4);

        // Icône bloc
        ItemStack stack = resolveItem(pos.block());
        int iconX = x + 6;
        int iconY = y + (h - ITEM_SIZE) / 2;
        // Unresolved blocks get a plain grey square with no "?" mark, unlike block cards.
        if (!stack.isEmpty()) g.renderItem(stack, iconX, iconY);
        else g.fill(iconX + 2, iconY + 2, iconX + ITEM_SIZE - 2, iconY + ITEM_SIZE - 2, 0xFF3A1D23);

        // Zones colonnes
        int cx = iconX + ITEM_SIZE + 8;
        // 132px on the right are kept for the three action buttons, which are 36px each with 8px
        // gaps, plus an 8px margin.
        int cw = w - (cx - x) - 10 - 132; // reserve 132 px pour actions

        // Nom du bloc
        String bn = pos.block() != null ? pos.block() : "?";
        if (bn.contains(":")) bn = bn.substring(bn.indexOf(':') + 1);
        String title = bn.replace('_', ' ');
        // A title wider than cw loses its last three characters and gains ".."; it is not measured
        // again afterwards.
        if (font.width(title) > cw) title = title.substring(0, Math.max(0, title.length()-3)) + "..";
        g.drawString(font, title, cx, y + 4, RobotTheme.TEXT_PRIMARY);

        // Joueur
        String actor = pos.actorName() != null ? pos.actorName() : (pos.actorId() != null ? pos.actorId() : "");
        // Actor falls back from name to id; when both are null the line is left empty.
        if (!actor.isBlank()) g.drawString(font, actor, cx, y + 18, RobotTheme.TEXT_SECONDARY);

        // Coordonnées + Dim
        String coords = pos.x() + ", " + pos.y() + ", " + pos.z();
        // The dimension is shown without its namespace after the coordinates, on the card's bottom
        // line.
        String dim = pos.dimension() != null ? pos.dimension() : "";
        if (dim.contains(":")) dim = dim.substring(dim.indexOf(':') + 1);
        g.drawString(font, coords + "  " + dim, cx, y + h - 12, RobotTheme.ACCENT_RED_BRIGHT);

        // History badge + lastAt
        String hist = "H=" + pos.historySize() + (pos.lastAt() == null ? "" : (" | " + (pos.lastAt().length()>=19?pos.lastAt().substring(11,19):pos.lastAt())));
        // The history text ends 8 px left of the 132 px button area, on the title line.
        g.drawString(font, hist, x + w - 132 - font.width(hist) - 8, y + 4, RobotTheme.TEXT_DIM);

        // Actions cliquables (TP / Copy / Hist)
        int btnW = 36; int btnH = 16; int gap = 8;
        // Buttons are placed right to left from the card's right edge: TP at x + w - 44, COP 44 px
        // further left, HIST another 44 px, so HIST starts at x + w - 132. mouseClicked repeats
        // these sizes (36, 16, 8) to detect presses.
        int bx = x + w - btnW - 8;
        int by = y + (h - btnH) / 2;
        // TP button
        boolean hovTP = mx >= bx && mx < bx + btnW && my >= by && my < by + btnH;
        // Each button has a darker idle shade and a brighter hover shade.
        ThemeRenderer.drawRoundedRect(g, bx, by, btnW, btnH, hovTP ? 0xFF2ECC71 : 0xFF2A6A3F, 3);
        g.drawCenteredString(font, "TP", bx + btnW/2, by + 3, 0xFF0B0B0B);
        bx -= btnW + gap;
        // Copy button
        boolean hovCopy = mx >= bx && mx < bx + btnW && my >= by && my < by + btnH;
        ThemeRenderer.drawRoundedRect(g, bx, by, btnW, btnH, hovCopy ? 0xFF3498DB : 0xFF243F52, 3);
        g.drawCenteredString(font, "COP", bx + btnW/2, by + 3, 0xFF0B0B0B);
        bx -= btnW + gap;
        // History button
        boolean hovHist = mx >= bx && mx < bx + btnW && my >= by && my < by + btnH;
        ThemeRenderer.drawRoundedRect(g, bx, by, btnW, btnH, hovHist ? 0xFFB08A2C : 0xFF6E5A28, 3);
        g.drawCenteredString(font, "HIST", bx + btnW/2, by + 3, 0xFF0B0B0B);
    }

    // ═══════════════════════════════════════
    //  HELPERS  -  champ de filtre, scrollbar
    // ═══════════════════════════════════════

    /** Champ de texte (bord coloré selon focus) */
    private void drawFilterField(GuiGraphics g, Font font, int x, int y, int w,
                                 String value, String fieldId, String placeholder,
                                 int mx, int my) {
        // Focus is shown by comparing the stored field id with this field's id; there is no
        // per-field object.
        boolean focused = focusedField.equals(fieldId);
        boolean hov     = mx >= x && mx < x + w && my >= y && my < y + FILTER_H;

        // Same three-shade background and focus border as the coordinate inputs.
        g.fill(x, y, x + w, y + FILTER_H, 0xFF000000 | (focused ? 0x3A171D : (hov ? 0x2A151A : 0x180D10)));
        ThemeRenderer.drawRoundedBorder(g, x, y, w, FILTER_H,
                                       focused ? 0xFFA91E2C : 0xFF3A1D23, 1, 4);
        g.drawString(font, "⌕", x + 4, y + 7, RobotTheme.ACCENT_RED_BRIGHT);

        // When focused, the value shows with an underscore cursor; otherwise the value or the
        // placeholder is shown in dim text.
        String disp = focused ? value + "_" : (value.isEmpty() ? placeholder : value);
        int col = focused || !value.isEmpty() ? RobotTheme.TEXT_PRIMARY : RobotTheme.TEXT_DIM;
        g.drawString(font, disp, x + 15, y + 7, col);
    }

    /** Scrollbar minimaliste */
    private void drawScrollbar(GuiGraphics g, int x, int y, int w, int h,
                               int total, int offset, int visible) {
        // No track or thumb when every item fits.
        if (total <= visible) return;
        // Piste (fill simple)
        g.fill(x, y, x + w, y + h, 0xFF180D10);
        // Thumb (fill simple)
        int thumbH = Math.max(16, h * visible / Math.max(1, total));
        // Thumb height follows the visible share, with a 16 px floor; its position is offset
        // divided by the largest offset. Example: h = 100, visible 3 and total 10 give thumbH =
        // 30, and offset 7 gives thumbY = y + 70.
        int thumbY = y + (int)((float) offset / Math.max(1, total - visible) * (h - thumbH));
        g.fill(x, thumbY, x + w, thumbY + thumbH, 0xFFA91E2C);
    }

    // ═══════════════════════════════════════
    //  INTERACTIONS (mouse / keyboard)
    // ═══════════════════════════════════════

    /**
     * Gere le clic souris.
     * @return true si l'evenement a ete consomme (tab clic, bouton, champ focus)
     */
    public boolean mouseClicked(SkynetDashboardSnapshot snap, int px, int py, int pw, int ph, double mx, double my, int button) {
        // Coordinates are truncated to ints; every test below repeats the pixel layout of render
        // and its drawers.
        int x = (int) mx, y = (int) my;

        // ── Clic tab ──
        int tabBarY = py + HEADER_H;
        // A click in the tab row but outside any tab span falls through to the content tests
        // below.
        if (y >= tabBarY && y < tabBarY + TAB_H) {
            Tab[] tabs = Tab.values();
            int tabW = (pw - 8) / tabs.length;
            int tx = px + 4;
            for (Tab tab : tabs) {
                if (x >= tx && x < tx + tabW - 1) {
                    // Switching tabs drops focus but keeps every scroll offset and filter.
                    activeTab = tab;
                    focusedField = "";
                    return true;
                }
                tx += tabW;
            }
        }

        // Same content rectangle as render, so each case can reuse the drawers' offsets.
        int cy = tabBarY + TAB_H + 2;       // debut zone contenu
        int ch = ph - (cy - py) - 6;        // hauteur du contenu, comme au rendu
        int cx = px + 4;
        int cw = pw - 8;

        // Each case either consumes the click by returning true or clears focus. Falling out of
        // the switch returns false, so a click on empty space unfocuses the field and is reported
        // as not consumed.
        switch (activeTab) {
            case JOUEURS -> {
                // Champ filtre  -  clic pour focus
                if (y >= cy && y < cy + FILTER_H && x >= cx && x < cx + cw) {
                    // The whole filter row focuses the field, since the players tab has nothing
                    // else in that row.
                    focusedField = "fp";
                    return true;
                }
                focusedField = "";
            }
            case BLOCS -> {
                // Bouton tri
                if (y >= cy && y < cy + FILTER_H && x >= cx && x < cx + 70) {
                    // Toggling the sort resets the grid scroll to the first row, because the row
                    // contents change.
                    sortBlocksByCount = !sortBlocksByCount;
                    scrollBlocks = 0;
                    return true;
                }
                // Champ filtre
                if (y >= cy && y < cy + FILTER_H && x >= cx + 74 && x < cx + cw) {
                    focusedField = "fb";
                    return true;
                }

                // Composite fields and apply/clear
                int advY = cy + FILTER_H + 4;
                // Same formula as drawBlocks, so the hit spans match the drawn fields for any
                // panel width.
                int fieldW = Math.max(80, (cw - 12 - 174) / 3);
                if (y >= advY && y < advY + FILTER_H) {
                    if (x >= cx && x < cx + fieldW) { focusedField = "cb"; return true; }
                    if (x >= cx + fieldW + 6 && x < cx + 2 * fieldW + 6) { focusedField = "cp"; return true; }
                    if (x >= cx + 2 * (fieldW + 6) && x < cx + 3 * fieldW + 12) { focusedField = "cdm"; return true; }
                    int btnApplyW = 90; int btnClearW = 70;
                    int btnX = cx + cw - btnApplyW - btnClearW - 8;
                    // Apply runs the composite query at once. Clear empties the three fields,
                    // drops the results and returns to the block grid.
                    if (x >= btnX && x < btnX + btnApplyW) { performCompositeQuery(snap); return true; }
                    if (x >= btnX + btnApplyW + 6 && x < btnX + btnApplyW + 6 + btnClearW) { compDimFilter=""; compPlayerFilter=""; compBlockFilter=""; compActive=false; compResults=List.of(); compScroll=0; return true; }
                }

                // If composite active, allow clicking positions (TP/copy/hist)
                if (compActive) {
                    // ey2 and eh2 match the result area drawn by drawBlocks.
                    int ey2 = advY + FILTER_H + 6;
                    // The drawn list's area, so the break below stops at the last drawn card.
                    int eh2 = ch - (ey2 - cy) - 6;
                    if (y >= ey2 && y < ey2 + eh2 && x >= cx && x < cx + cw) {
                        int rowH = EVENT_ROW_H + 10;
                        int cardH = rowH - 2;
                        List<SkynetDashboardSnapshot.PositionStat> results = compResults;
                        for (int i = compScroll; i < results.size(); i++) {
                            // A card's y is rebuilt from its index as ey2 + (i - compScroll) * 36.
                            int cardY = ey2 + (i - compScroll) * rowH;
                            if (cardY + cardH > ey2 + eh2) break;
                            if (y >= cardY && y < cardY + cardH) {
                                int cardW = cw - 6; int btnW2 = 36, btnH2 = 16, gap2 = 8;
                                // Button positions mirror drawPositionCard with card width cw - 6.
                                // TP, COP and HIST are tested in that order, and a hit anywhere
                                // else on the card selects the position.
                                int tpX = cx + cardW - btnW2 - 8; int tpY = cardY + (cardH - btnH2)/2;
                                if (x >= tpX && x < tpX + btnW2 && y >= tpY && y < tpY + btnH2) { if (actionHandler != null) actionHandler.onTeleport(results.get(i)); return true; }
                                int copyX = tpX - (btnW2 + gap2);
                                if (x >= copyX && x < copyX + btnW2 && y >= tpY && y < tpY + btnH2) { if (actionHandler != null) actionHandler.onCopyCoords(results.get(i)); return true; }
                                int histX = copyX - (btnW2 + gap2);
                                if (x >= histX && x < histX + btnW2 && y >= tpY && y < tpY + btnH2) { if (actionHandler != null) actionHandler.onShowHistory(results.get(i)); return true; }
                                if (actionHandler != null) actionHandler.onSelectPosition(results.get(i)); return true;
                            }
                        }
                    }
                }

                // Sinon : clic sur une cellule de la grille = sélection du bloc
                if (!compActive) {
                    // The grid test runs before the detail-list test, so a click whose computed
                    // cell holds a block selects that block first.
                    int ey = advY + FILTER_H + 6;
                    int eh = ch - (ey - cy) - 6;
                    if (y >= ey && y < ey + eh && x >= cx && x < cx + cw) {
                        List<SkynetDashboardSnapshot.BlockStat> list = snap.topBlocks();
                        if (!filterBlocks.isBlank()) {
                            String needle = filterBlocks.toLowerCase();
                            list = list.stream().filter(b -> b.block().toLowerCase().contains(needle)).collect(Collectors.toList());
                        }
                        if (!sortBlocksByCount) list = list.stream().sorted(Comparator.comparing(SkynetDashboardSnapshot.BlockStat::block, String.CASE_INSENSITIVE_ORDER)).collect(Collectors.toList());

                        int perRow = Math.max(1, (cw - 2) / (BLOCK_CARD_W + 4));
                        int rowH = BLOCK_CARD_H + 4;
                        // Cell lookup works on offsets from the grid origin. Example: localX = 140
                        // and localY = 80 give col 2 and row 1 + scrollBlocks.
                        int localX = x - cx; int localY = y - ey;
                        // A click in the 4px gap below or to the right of a card still selects
                        // that card, since the division floors. A column past perRow selects nothing.
                        int row = localY / rowH + scrollBlocks;
                        int col = localX / (BLOCK_CARD_W + 4);
                        int idx = row * perRow + col;
                        // Selection stores the block id, so it survives filter and sort changes,
                        // and the detail list restarts at its first position.
                        if (col < perRow && idx >= 0 && idx < list.size()) { selectedBlock = list.get(idx).block(); selectedBlockScroll = 0; return true; }
                    }
                }

                // Handle clicks on the selected block's detailed list if present
                if (selectedBlock != null && !selectedBlock.isBlank()) {
                    // The detail area is rebuilt exactly as drawBlocks computes it. This includes
                    // the filtered and sorted block count that decides rows and therefore detailY.
                    List<SkynetDashboardSnapshot.PositionStat> positions = snap.positionsForBlock(selectedBlock);
                    if (!positions.isEmpty()) {
                        int ey = advY + FILTER_H + 6;
                        int eh = ch - (ey - cy) - 6;
                        // compute rows and detail area Y to hit-test same as drawn
                        List<SkynetDashboardSnapshot.BlockStat> blist = snap.topBlocks();
                        if (!filterBlocks.isBlank()) {
                            String needle = filterBlocks.toLowerCase();
                            blist = blist.stream().filter(b -> b.block().toLowerCase().contains(needle)).collect(Collectors.toList());
                        }
                        if (!sortBlocksByCount) blist = blist.stream().sorted(Comparator.comparing(SkynetDashboardSnapshot.BlockStat::block, String.CASE_INSENSITIVE_ORDER)).collect(Collectors.toList());

                        int perRow = Math.max(1, (cw - 2) / (BLOCK_CARD_W + 4));
                        int rows = (int) Math.ceil((double) blist.size() / perRow);
                        int rowH = BLOCK_CARD_H + 4;
                        int detailY = ey + Math.min(eh - 6, rows * rowH) + 8;
                        // The same 28 px room check as drawing; without it, clicks could hit a
                        // list that was never drawn.
                        if (detailY + 28 < cy + ch) {
                            int ly = detailY + 18;
                            int lh = (cy + ch) - ly - 6;
                            int prowH = EVENT_ROW_H + 10;
                            // A card's y is ly + (i - selectedBlockScroll) * 36, and the buttons
                            // use the same offsets as the other two position lists.
                            if (y >= ly && y < ly + lh && x >= cx && x < cx + cw) {
                                int cardH = prowH - 2;
                                for (int i = selectedBlockScroll; i < positions.size(); i++) {
                                    int cardY = ly + (i - selectedBlockScroll) * prowH;
                                    if (cardY + prowH > ly + lh) break; // where drawBlocks stops
                                    if (y >= cardY && y < cardY + cardH) {
                                        // hit test action buttons inside card
                                        int cardW = cw - 6; int btnW2 = 36, btnH2 = 16, gap2 = 8;
                                        int tpX = cx + cardW - btnW2 - 8; int tpY = cardY + (cardH - btnH2)/2;
                                        if (x >= tpX && x < tpX + btnW2 && y >= tpY && y < tpY + btnH2) { if (actionHandler != null) actionHandler.onTeleport(positions.get(i)); return true; }
                                        int copyX = tpX - (btnW2 + gap2);
                                        if (x >= copyX && x < copyX + btnW2 && y >= tpY && y < tpY + btnH2) { if (actionHandler != null) actionHandler.onCopyCoords(positions.get(i)); return true; }
                                        int histX = copyX - (btnW2 + gap2);
                                        if (x >= histX && x < histX + btnW2 && y >= tpY && y < tpY + btnH2) { if (actionHandler != null) actionHandler.onShowHistory(positions.get(i)); return true; }
                                        if (actionHandler != null) actionHandler.onSelectPosition(positions.get(i)); return true;
                                    }
                                }
                            }
                        }
                    }
                }

                // Reached when no earlier test in this tab returned.
                focusedField = "";
            }
            // Dimension cards have no click targets, so any click here only drops focus.
            case DIMENSIONS -> {
                // Pas de field focus, juste scroll
                focusedField = "";
            }
            case EVENEMENTS -> {
                // Champ filtre
                if (y >= cy && y < cy + FILTER_H && x >= cx && x < cx + cw) {
                    // Same full-row focus rule as the players tab.
                    focusedField = "fe";
                    return true;
                }
                focusedField = "";
            }
            case COORDS -> {
                // Field starts repeat drawCoords: 54 px fields with 6 px gaps.
                int fy = cy + 14;
                int fh = 20;
                int xW  = 54, yW = 54, zW = 54;
                int xX  = cx, yX = cx + xW + 6, zX = cx + xW + 6 + yW + 6,
                    dX  = cx + xW + 6 + yW + 6 + zW + 6;

                if (y >= fy && y < fy + fh) {
                    if (x >= xX && x < xX + xW)          { focusedField = "cx"; return true; }
                    if (x >= yX && x < yX + yW)          { focusedField = "cy"; return true; }
                    if (x >= zX && x < zX + zW)          { focusedField = "cz"; return true; }
                    // The dimension field accepts any x at or right of dX in this row, whatever
                    // its drawn width.
                    if (x >= dX)                         { focusedField = "cd"; return true; }
                }

                // Bouton RECHERCHER
                int btnY = fy + fh + 6;
                // 106 and 20 are the button width and height from drawCoords.
                if (y >= btnY && y < btnY + 20 && x >= cx && x < cx + 106) {
                    performSearch(snap);
                    return true;
                }

                // ── Clic sur une carte résultat ──
                if (coordSearchDone && !coordResults.isEmpty()) {
                    // The list top is the button bottom plus 8 px, and lh keeps the 4 px bottom
                    // margin used by drawCoords.
                    int ly = btnY + 20 + 8;
                    int lh = ch - (ly - cy) - 4;
                    if (y >= ly && y < ly + lh && x >= cx && x < cx + cw) {
                        int rowH = EVENT_ROW_H + 10;
                        int cardH = rowH - 2;
                        for (int i = scrollCoords; i < coordResults.size(); i++) {
                            int cardY = ly + (i - scrollCoords) * rowH;
                            // Stops at the first card whose 34 px would pass the list bottom, the
                            // same card where drawCoords stops drawing.
                            if (cardY + cardH > ly + lh) break;
                            if (y >= cardY && y < cardY + cardH) {
                                // hit test les boutons d'action à droite (TP / Copy / Hist)
                                int cardW = cw - 6; int btnW2 = 36, btnH2 = 16, gap2 = 8;
                                int tpX = cx + cardW - btnW2 - 8; int tpY = cardY + (cardH - btnH2)/2;
                                if (x >= tpX && x < tpX + btnW2 && y >= tpY && y < tpY + btnH2) { if (actionHandler != null) actionHandler.onTeleport(coordResults.get(i)); return true; }
                                int copyX = tpX - (btnW2 + gap2);
                                if (x >= copyX && x < copyX + btnW2 && y >= tpY && y < tpY + btnH2) { if (actionHandler != null) actionHandler.onCopyCoords(coordResults.get(i)); return true; }
                                int histX = copyX - (btnW2 + gap2);
                                if (x >= histX && x < histX + btnW2 && y >= tpY && y < tpY + btnH2) { if (actionHandler != null) actionHandler.onShowHistory(coordResults.get(i)); return true; }
                                // else open detail view
                                if (actionHandler != null) actionHandler.onSelectPosition(coordResults.get(i));
                                return true;
                            }
                        }
                    }
                }
                // Clicks on the search panel that hit no field, button or card end here.
                focusedField = "";
            }
        }

        return false;
    }

    /**
     * Gère le scroll du contenu selon l'onglet actif.
     * @return true si l'evenement a ete consomme
     */
    public boolean mouseScrolled(int px, int py, int pw, int ph, double mx, double my, double dy) {
        // A positive wheel value (scroll up) moves toward the first item and a negative one
        // further down. The magnitude is ignored, so each event moves exactly one row.
        int delta = dy > 0 ? -1 : 1;
        switch (activeTab) {
            // Offsets are floored at zero. The mouse position and panel bounds are not read, so
            // the wheel scrolls the active tab wherever the event arrives.
            case JOUEURS -> { scrollPlayers = Math.max(0, scrollPlayers + delta); return true; }
            case BLOCS -> {
                // In the blocks tab only one list scrolls: composite results if active, else the
                // selected block's detail list, else the grid. While a block is selected, the grid
                // itself does not scroll.
                if (compActive) { compScroll = Math.max(0, compScroll + delta); return true; }
                if (selectedBlock != null && !selectedBlock.isBlank()) { selectedBlockScroll = Math.max(0, selectedBlockScroll + delta); return true; }
                scrollBlocks = Math.max(0, scrollBlocks + delta);
                return true;
            }
            case DIMENSIONS -> { scrollDims = Math.max(0, scrollDims + delta); return true; }
            case EVENEMENTS -> { scrollEvents = Math.max(0, scrollEvents + delta); return true; }
            case COORDS -> { scrollCoords = Math.max(0, scrollCoords + delta); return true; }
            // With all five constants covered this branch is not reached; it makes every path of
            // the method return a value.
            default -> { return false; }
        }
    }

    /**
     * Gère la saisie clavier (touches spéciales).
     * @return true si l'evenement a ete consomme
     */
    public boolean keyPressed(int keyCode) {
        // Keys are handled only while a field is focused, so the caller gets false otherwise.
        if (focusedField.isEmpty()) return false;

        // Backspace
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
            // Backspace removes the last character of the focused field and is consumed even when
            // the field is already empty.
            switch (focusedField) {
                case "fp"  -> { if (!filterPlayers.isEmpty()) filterPlayers = filterPlayers.substring(0, filterPlayers.length() - 1); }
                case "fb"  -> { if (!filterBlocks.isEmpty()) filterBlocks = filterBlocks.substring(0, filterBlocks.length() - 1); }
                case "fe"  -> { if (!filterEvents.isEmpty()) filterEvents = filterEvents.substring(0, filterEvents.length() - 1); }
                case "cx"  -> { if (!coordX.isEmpty()) coordX = coordX.substring(0, coordX.length() - 1); }
                case "cy"  -> { if (!coordY.isEmpty()) coordY = coordY.substring(0, coordY.length() - 1); }
                case "cz"  -> { if (!coordZ.isEmpty()) coordZ = coordZ.substring(0, coordZ.length() - 1); }
                case "cd"  -> { if (!coordDim.isEmpty()) coordDim = coordDim.substring(0, coordDim.length() - 1); }
                case "cb"  -> { if (!compBlockFilter.isEmpty()) compBlockFilter = compBlockFilter.substring(0, compBlockFilter.length()-1); }
                case "cp"  -> { if (!compPlayerFilter.isEmpty()) compPlayerFilter = compPlayerFilter.substring(0, compPlayerFilter.length()-1); }
                case "cdm" -> { if (!compDimFilter.isEmpty()) compDimFilter = compDimFilter.substring(0, compDimFilter.length()-1); }
            }
            return true;
        }

        // Enter / Escape
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // Enter and Escape only drop focus; they neither search nor apply the composite
            // filters.
            focusedField = "";
            return true;
        }

        // Other keys, such as arrows, are left to the caller; text arrives through charTyped.
        return false;
    }

    /**
     * Gère la frappe clavier (caractères).
     * @return true si l'evenement a ete consomme
     */
    public boolean charTyped(char c) {
        // Control characters are rejected here, leaving them to keyPressed.
        if (focusedField.isEmpty() || Character.isISOControl(c)) return false;
        switch (focusedField) {
            // Length caps are 64 characters for the text filters and the dimension and player
            // fields, 128 for the composite block field, and 12 for coordinates. A rejected
            // character returns false so the caller may use it.
            case "fp" -> { if (filterPlayers.length() < 64)       filterPlayers  += c; else return false; }
            case "fb" -> { if (filterBlocks.length() < 64)         filterBlocks   += c; else return false; }
            case "fe" -> { if (filterEvents.length() < 64)         filterEvents   += c; else return false; }
            // Coordinate fields take only digits and '-', at any position. Text such as "1-2" can
            // therefore be typed, and performSearch then fails to parse it.
            case "cx" -> { if ((Character.isDigit(c) || c == '-') && coordX.length() < 12) coordX += c; else return false; }
            case "cy" -> { if ((Character.isDigit(c) || c == '-') && coordY.length() < 12) coordY += c; else return false; }
            case "cz" -> { if ((Character.isDigit(c) || c == '-') && coordZ.length() < 12) coordZ += c; else return false; }
            case "cd" -> { if (coordDim.length() < 64)              coordDim       += c; else return false; }
            case "cb" -> { if (compBlockFilter.length() < 128)      compBlockFilter += c; else return false; }
            case "cp" -> { if (compPlayerFilter.length() < 64)     compPlayerFilter += c; else return false; }
            case "cdm"-> { if (compDimFilter.length() < 64)        compDimFilter  += c; else return false; }
            default   -> { return false; }
        }
        // Reached only after a character was appended to the focused field.
        return true;
    }

    // ═══════════════════════════════════════
    //  LOGIQUE DE RECHERCHE INTEGREE
    // ═══════════════════════════════════════

    private void performSearch(SkynetDashboardSnapshot snap) {
        try {
            // Blank fields mean no constraint on that axis; numbers are trimmed before parsing.
            Integer sx = coordX.isBlank() ? null : Integer.parseInt(coordX.trim());
            Integer sy = coordY.isBlank() ? null : Integer.parseInt(coordY.trim());
            Integer sz = coordZ.isBlank() ? null : Integer.parseInt(coordZ.trim());
            String  sd = coordDim.isBlank() ? null : coordDim.trim().toLowerCase();

            // The exact lookup is tried only when all four fields are filled. A hit returns one
            // result and skips the tolerance scan.
            if (sx != null && sy != null && sz != null && sd != null && !sd.isBlank()) {
                Optional<SkynetDashboardSnapshot.PositionStat> exact = snap.findPositionExact(sd, sx, sy, sz);
                if (exact.isPresent()) {
                    coordResults = List.of(exact.get());
                    scrollCoords = 0;
                    coordSearchDone = true;
                    return;
                }
            }

            // On a miss or partial input, candidates come from the named dimension or from all
            // positions. Each given axis is then matched within ±2; for example X = 100 alone
            // keeps positions with x from 98 to 102 in any dimension.
            List<SkynetDashboardSnapshot.PositionStat> base = (sd != null && !sd.isBlank())
                    ? snap.positionsForDimension(sd)
                    : snap.positions();

            coordResults = base.stream()
                    .filter(pos -> {
                        if (sx != null && Math.abs(pos.x() - sx) > 2) return false;
                        if (sy != null && Math.abs(pos.y() - sy) > 2) return false;
                        if (sz != null && Math.abs(pos.z() - sz) > 2) return false;
                        return true;
                    })
                    .collect(Collectors.toList());
        } catch (NumberFormatException ignored) {
            // Unparseable input such as "-" or "1-2" gives an empty list. coordSearchDone is still
            // set below, so the panel shows its "no position" message.
            coordResults = List.of();
        }

        // Runs after both a filtered result and a parse failure.
        scrollCoords = 0;
        coordSearchDone = true;
    }

    // Perform composite query using snapshot.queryPositions
    private void performCompositeQuery(SkynetDashboardSnapshot snap) {
        // Blank fields become null. Only the player text is lower-cased; block and dimension are
        // just trimmed.
        String b = (compBlockFilter != null && !compBlockFilter.isBlank()) ? compBlockFilter.trim() : null;
        String p = (compPlayerFilter != null && !compPlayerFilter.isBlank()) ? compPlayerFilter.trim().toLowerCase() : null;
        String d = (compDimFilter != null && !compDimFilter.isBlank()) ? compDimFilter.trim() : null;
        // The query runs and compActive is set even when all three arguments are null; what null
        // means is up to the snapshot.
        compResults = snap.queryPositions(b, p, d);
        compActive = true;
        compScroll = 0;
    }

    // ═══════════════════════════════════════
    //  HELPERS - résolution items, couleurs
    // ═══════════════════════════════════════
    private ItemStack resolveItem(String name) {
        // Null or blank names skip the cache and return the empty stack.
        if (name == null || name.isBlank()) return ItemStack.EMPTY;
        // On the synchronized wrapper, computeIfAbsent runs safeResolve under the map's lock. Each
        // access also moves the entry to the most recently used end.
        return itemCache.computeIfAbsent(name, SkynetPanelRenderer::safeResolve);
    }

    /**
     * Turns a free-form name into an item stack: lower-case, trim, spaces to underscores, and
     * "minecraft:" when no namespace is given, so "Oak Log" becomes "minecraft:oak_log". The item
     * registry is tried first, then the block registry through asItem. Air in either case, or any
     * exception such as a parse failure on invalid characters, gives ItemStack.EMPTY.
     */
    private static ItemStack safeResolve(String name) {
        try {
            String n = name.toLowerCase().trim().replace(" ", "_");
            if (!n.contains(":")) n = "minecraft:" + n;
            ResourceLocation rl = ResourceLocation.parse(n);
            Optional<Item> optItem = BuiltInRegistries.ITEM.getOptional(rl);
            if (optItem.isPresent() && optItem.get() != Items.AIR)
                return new ItemStack(optItem.get());
            // The block lookup covers names that exist only as blocks in the registry; a block
            // whose item is air still yields the empty stack.
            Optional<Block> optBlock = BuiltInRegistries.BLOCK.getOptional(rl);
            if (optBlock.isPresent()) {
                Item bi = optBlock.get().asItem();
                if (bi != Items.AIR)
                    return new ItemStack(bi);
            }
        } catch (Exception ignored) {
        }
        return ItemStack.EMPTY;
    }

    /**
     * Checks run in order on lower-cased substrings, so the first keyword found decides; "replace"
     * contains "place" and is green. Null and unmatched actions are grey.
     */
    private static int actionColor(String action) {
        if (action == null) return 0xFF7F8C8D;
        String a = action.toLowerCase();
        if (a.contains("place"))  return 0xFF2ECC71;
        if (a.contains("break"))  return 0xFFE74C3C;
        if (a.contains("open"))   return 0xFFF39C12;
        if (a.contains("close"))  return 0xFF3498DB;
        return 0xFF7F8C8D;
    }

    /**
     * Uses the same keyword order as actionColor, plus "position". An unmatched action shows its
     * first six characters upper-cased, so "interact" becomes "INTERA" and "?" stays "?".
     */
    private static String actionShort(String action) {
        if (action == null) return "?";
        String a = action.toLowerCase();
        if (a.contains("place"))    return "POSÉ";
        if (a.contains("break"))    return "CASSÉ";
        if (a.contains("open"))     return "OUVR.";
        if (a.contains("close"))    return "FERM.";
        if (a.contains("position")) return "POS";
        int len = Math.min(action.length(), 6);
        return action.substring(0, len).toUpperCase();
    }
}
