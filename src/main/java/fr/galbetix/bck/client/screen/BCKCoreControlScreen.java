/*
 * Client-side control screen for the registered modules. It lists the modules, shows and edits the
 * selected module's configuration values and toggles modules on or off, and shows a Skynet
 * dashboard in place of the module views when that sidebar entry is active. Each frame and each
 * mouse click or wheel event first recomputes a flex layout of sidebar, module list and config
 * panel from the screen size into layoutCache, so drawing and hit testing work from the same
 * rectangles. rebuildLayout reloads module rows, config rows and one ConfigWidget per config key
 * from BCKCoreAPI. Changes go out through BCKClientControlBridge, and their results appear as
 * notifications and a status line. The Skynet snapshot is reused for 40 ticks while it reports
 * itself available and is reloaded from SkynetDashboardLoader otherwise.
 */
package fr.galbetix.bck.client.screen;

import com.mojang.logging.LogUtils;

import fr.galbetix.bck.api.BCKCoreAPI;
import fr.galbetix.bck.api.NotificationService;
import fr.galbetix.bck.client.control.BCKClientControlBridge;
import fr.galbetix.bck.client.layout.FlexContainer;
import fr.galbetix.bck.client.render.BackgroundRenderer;
import fr.galbetix.bck.client.render.MenuBlurGuard;
import fr.galbetix.bck.client.render.NotificationRenderer;
import fr.galbetix.bck.client.render.ThemeRenderer;
import fr.galbetix.bck.client.screen.skynet.SkynetDashboardLoader;
import fr.galbetix.bck.client.screen.skynet.SkynetDashboardSnapshot;
import fr.galbetix.bck.client.screen.skynet.SkynetPanelRenderer;
import fr.galbetix.bck.client.theme.RobotTheme;
import fr.galbetix.bck.config.BCKConfigTypes;
import fr.galbetix.bck.config.BCKCoreConfigStore;
import fr.galbetix.bck.module.IModule;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;

/**
 * Ecran exclusivement client: interface de pilotage BCK Core.
 */
public class BCKCoreControlScreen extends Screen {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Outer margin around the whole layout: the flex container starts at (16, 16) and spans width
     * - 32 by height - 32.
     */
    private static final int PADDING = 16;
    /**
     * Height of one module row. Drawing, click hit testing and the wheel clamp all use it, so they
     * agree on which module sits under the cursor.
     */
    private static final int ROW_HEIGHT = 32;
    /**
     * Height of the module search box. The first module row starts 8 px below it, at panel top +
     * 36 + 38 + 8 = 82, in both renderModuleList and mouseClicked.
     */
    private static final int SEARCH_HEIGHT = 38;

    // Ressources icônes BCK Core
    private static final ResourceLocation LOGO_BCK_CORE =
            ResourceLocation.fromNamespaceAndPath("bck", "ui/icons/logo.png");
    private static final ResourceLocation MENU_ICON =
            ResourceLocation.fromNamespaceAndPath("bck", "ui/icons/menu.png");
    private static final ResourceLocation MODULES_ICON =
            ResourceLocation.fromNamespaceAndPath("bck", "ui/icons/modules.png");
    private static final ResourceLocation SEARCH_ICON =
            ResourceLocation.fromNamespaceAndPath("bck", "ui/icons/search.png");

    // Ressources boutons BCK Core
    private static final ResourceLocation BUTTON =
            ResourceLocation.fromNamespaceAndPath("bck", "ui/button.png");
    private static final ResourceLocation BUTTON_HOVER =
            ResourceLocation.fromNamespaceAndPath("bck", "ui/button_hover.png");

    /**
     * Screen shown again by onClose, and by Escape when neither the search box nor the
     * configuration tab takes the key.
     */
    private final Screen parent;
    /**
     * Suppressed in init, on every tick and before and after every frame; restored in removed and
     * in onClose.
     */
    private final MenuBlurGuard blurGuard = new MenuBlurGuard();
    private static final boolean CONSOLE_NOTIFICATION_ENABLED = false;

    // Notification Service
    private final NotificationService notificationService = NotificationService.getInstance();

    /**
     * Empty means no module is selected, and rebuildLayout then picks the first filtered module if
     * there is one.
     */
    private String selectedModuleId = "";
    /**
     * Empty means no row is chosen; rebuildLayout then fills it, together with editValue, from the
     * first config row, and applySelectedConfig sends this key with editValue.
     */
    private String selectedConfigKey = "";
    /**
     * Matched case-insensitively as a substring of module ids in getFilteredModules; charTyped
     * caps it at 48 characters.
     */
    private String moduleFilter = "";
    /**
     * Passed to the snapshot's filter methods when not blank; set to a position key by
     * onSelectPosition and capped at 64 typed characters.
     */
    private String skynetFilter = "";
    private String editValue = "";
    /**
     * Result text of the last toggle or config send, drawn as "-> status" at the bottom of the
     * module config panel when not empty.
     */
    private String status = "";

    // Tabs système
    private String currentTab = "config"; // "config", "info", "actions"
    /**
     * Index of the first module drawn; the row start moves up by this many ROW_HEIGHT steps, and
     * mouseScrolled clamps it to the filtered list size.
     */
    private int moduleListScroll = 0;
    /**
     * Index into configRows of the first widget that is both drawn and clicked; reset to 0
     * whenever a module is picked from the list.
     */
    private int configListScroll = 0;
    /**
     * uiTick at which a module was last picked from the list.
     */
    private int moduleSwitchTick = -200;
    /**
     * Incremented once per tick; the 40-tick Skynet refresh interval is measured against it.
     */
    private int uiTick = 0;
    /**
     * uiTick at which a sidebar entry was last clicked.
     */
    private int viewSwitchTick = -100;
    /**
     * Read from the config store in init; any exception while reading leaves it at 1.0.
     */
    private double uiScale = 1.0;
    /**
     * Chooses which text input receives characters, Backspace and Escape in keyPressed and
     * charTyped; any left click that nothing else handles resets it to NONE.
     */
    private FocusTarget focusTarget = FocusTarget.NONE;

    // Navigation sidebar
    private String activeSidebarItem = "modules"; // "modules", "bundles", "permissions", etc.
    /**
     * Message of the most recently loaded snapshot, updated by each refreshSkynetSnapshot load.
     */
    private String skynetStatus = "Chargement...";
    /**
     * A value of -999 makes uiTick - skynetRefreshTick at least 40 on the next check, so the
     * following tick or frame reloads the snapshot.
     */
    private int skynetRefreshTick = -999;
    /**
     * Starts as an empty snapshot, so code that reads it before the first load has a snapshot
     * object to use.
     */
    private SkynetDashboardSnapshot skynetSnapshot = SkynetDashboardSnapshot.empty("Donnees Skynet non chargees");

    /**
     * Draws the Skynet dashboard and reports teleport, copy, history and select actions through
     * the handler set in init.
     */
    private final SkynetPanelRenderer skynetPanel = new SkynetPanelRenderer();

    /**
     * One row per filtered module, in id order; cleared and refilled by rebuildLayout.
     */
    private final List<ModuleRowData> moduleRows = new ArrayList<>();
    /**
     * Config entries of the selected module, sorted by key; the scroll index and the draw and
     * click loops walk this list.
     */
    private final List<ConfigRowData> configRows = new ArrayList<>();
    /**
     * Widget per config key, created alongside configRows; keyboard and character input go to
     * these in HashMap iteration order.
     */
    private final Map<String, ConfigWidget> configWidgets = new HashMap<>();

    // Skynet history modal state
    private boolean skynetHistoryOpen = false;
    /**
     * Position whose history the modal shows; the modal is drawn only while this is non-null and
     * skynetHistoryOpen is true.
     */
    private SkynetDashboardSnapshot.PositionStat skynetHistoryPosition = null;
    /**
     * First history row shown; wheel steps change it by one and it never goes below 0.
     */
    private int skynetHistoryScroll = 0;

    // Flex containers pour layout responsive
    private final Map<String, FlexContainer.FlexLayout> layoutCache = new HashMap<>();
    /**
     * Rebuilt on every calculateFlexLayout call and kept only as the last container built.
     */
    private FlexContainer mainFlex;

    /**
     * Keeps the calling screen so closing returns to it.
     */
    public BCKCoreControlScreen(Screen parent) {
        super(Component.literal("BCK Control Center"));
        this.parent = parent;
    }

    /**
     * Returning false keeps a singleplayer game running while this screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    protected void init() {
        super.init();
        // Suppression happens before anything else so the first frame is drawn without the menu
        // blur.
        blurGuard.suppress(this.minecraft);
        // Charger l'echelle UI depuis la configuration
        try {
            // A failure of any kind while reading the scale falls back to 1.0 instead of aborting
            // init.
            this.uiScale = BCKCoreConfigStore.getInstance().getUiScale();
        } catch (Exception ignored) {
            this.uiScale = 1.0;
        }
        // Refresh initial des statistiques Skynet côté client
        refreshSkynetSnapshot(true);

        // Wire Skynet panel action callbacks
        skynetPanel.setActionHandler(new SkynetPanelRenderer.ActionHandler() {
            @Override
            public void onTeleport(SkynetDashboardSnapshot.PositionStat pos) {
                // A null position is ignored, as in every callback below.
                if (pos == null) return;
                // A missing dimension becomes an empty string, which later selects the plain tp
                // form of the command.
                String dim = pos.dimension() == null ? "" : pos.dimension();
                // Prefer network bridge. Fall back to clipboard if transport unavailable.
                boolean sent = BCKClientControlBridge.teleportTo(dim, pos.x(), pos.y(), pos.z());
                if (sent) {
                    pushNotification("Teleportation demandee au serveur", RobotTheme.SUCCESS, false);
                } else {
                    // With a blank dimension the text is "tp x y z"; otherwise it is "execute in
                    // <dim> run tp @s x y z", so the command targets the right dimension when
                    // pasted.
                    String cmd;
                    if (dim.isBlank()) {
                        cmd = "tp " + pos.x() + " " + pos.y() + " " + pos.z();
                    } else {
                        cmd = "execute in " + dim + " run tp @s " + pos.x() + " " + pos.y() + " " + pos.z();
                    }
                    // Clipboard failures, for example on a headless display, are swallowed; the
                    // warning notification is still pushed.
                    try { Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(cmd), null); } catch (Exception ignored) {}
                    pushNotification("Teleport: commande copiee car envoi reseau indisponible", RobotTheme.WARNING, false);
                }
            }

            @Override
            public void onCopyCoords(SkynetDashboardSnapshot.PositionStat pos) {
                if (pos == null) return;
                // Text has the shape "x,y,z (dimension)", with empty parentheses when the
                // dimension is null.
                String coords = pos.x() + "," + pos.y() + "," + pos.z() + " (" + (pos.dimension() == null ? "" : pos.dimension()) + ")";
                try { Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(coords), null); } catch (Exception ignored) {}
                pushNotification("Coords copiees: " + coords, RobotTheme.SUCCESS, false);
            }

            @Override
            public void onShowHistory(SkynetDashboardSnapshot.PositionStat pos) {
                if (pos == null) return;
                // Open the client-side history modal for this position
                skynetHistoryPosition = pos;
                skynetHistoryOpen = true;
                skynetHistoryScroll = 0;
            }

            @Override
            public void onSelectPosition(SkynetDashboardSnapshot.PositionStat pos) {
                if (pos == null) return;
                // Selecting a position filters the dashboard by its key, and the -999 tick forces
                // the next tick to reload the snapshot.
                skynetFilter = pos.key();
                skynetRefreshTick = -999;
            }
        });
        // Runs last so module and config rows exist before the first render.
        rebuildLayout();
    }

    @Override
    public void tick() {
        super.tick();
        // This counter is compared with skynetRefreshTick below and in refreshSkynetSnapshot.
        this.uiTick++;

        // Mettre à jour le service de notification
        this.notificationService.tick();

        blurGuard.suppress(this.minecraft);
        // Only while the Skynet view is active, and only once 40 ticks have passed since the last
        // load; renderConfigPanel also calls the refresh each frame.
        if ("skynet".equals(activeSidebarItem) && (uiTick - skynetRefreshTick) >= 40) {
            refreshSkynetSnapshot(false);
        }
    }

    @Override
    public void removed() {
        // The finally block makes sure super.removed runs even if restoring the blur throws.
        try {
            blurGuard.restore();
        } finally {
            super.removed();
        }
    }

    @Override
    public void onClose() {
        blurGuard.restore();
        // Back to the parent screen, as Escape on the other tabs does.
        if (minecraft != null) minecraft.setScreen(parent);
    }

    /**
     * Recomputes all row and widget data from BCKCoreAPI; call it after the filter, the selection
     * or a module's state changes, since rendering reads the filtered modules but takes config
     * rows only from here.
     */
    private void rebuildLayout() {
        moduleRows.clear();
        configRows.clear();
        // Widgets are recreated, so any value typed but not yet sent is replaced by the value
        // stored in BCKCoreAPI.
        configWidgets.clear();

        List<IModule> filtered = getFilteredModules();
        for (IModule module : filtered) {
            moduleRows.add(new ModuleRowData(module.getModuleId()));
        }

        // The first filtered module is picked only when nothing is selected; a selected module
        // that the filter hides stays selected.
        if (selectedModuleId.isEmpty() && !moduleRows.isEmpty()) {
            selectedModuleId = moduleRows.get(0).moduleId;
            selectedConfigKey = "";
            editValue = "";
        }
        if (!selectedModuleId.isEmpty()) {
            Map<String, Object> config = BCKCoreAPI.getModuleConfigValues(selectedModuleId);
            // Populate configRows and immediately create the corresponding ConfigWidget instances
            config.entrySet().stream()
                    .sorted(Map.Entry.comparingByKey())
                    .forEach(e -> {
                        configRows.add(new ConfigRowData(e.getKey(), e.getValue()));
                        configWidgets.put(e.getKey(), ConfigWidget.create(e.getKey(), e.getValue()));
                    });
            // With a fresh selection the first sorted key is chosen, and editValue takes its value
            // as text, including "null" for a null value.
            if (selectedConfigKey.isEmpty() && !configRows.isEmpty()) {
                selectedConfigKey = configRows.get(0).key;
                editValue = String.valueOf(configRows.get(0).value);
            }
        }
    }

    private List<IModule> getFilteredModules() {
        // The API result is copied into a new list so removeIf and sort do not change the
        // collection BCKCoreAPI returned.
        List<IModule> modules = new ArrayList<>(BCKCoreAPI.getAllModules());

        if (!moduleFilter.isEmpty()) {
            // Both sides are lower-cased with Locale.ROOT, so a filter "CHAT" matches an id
            // "mychat".
            String token = moduleFilter.toLowerCase(Locale.ROOT);
            modules.removeIf(module -> !module.getModuleId().toLowerCase(Locale.ROOT).contains(token));
        }

        // Sorting by id gives render, click and scroll the same row order.
        modules.sort(Comparator.comparing(IModule::getModuleId));
        return modules;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Calculer le layout Flex
        calculateFlexLayout();

        FlexContainer.FlexLayout sidebarLayout = layoutCache.get("sidebar");
        FlexContainer.FlexLayout moduleListLayout = layoutCache.get("moduleList");
        FlexContainer.FlexLayout configPanelLayout = layoutCache.get("configPanel");

        // Called before and after drawing because other code may turn the blur back on during the
        // frame.
        blurGuard.suppress(this.minecraft);

        // 1. Dessiner l'arrière-plan par sections
        BackgroundRenderer.renderSectionedBackground(
            guiGraphics,
            this.width,
            this.height,
            uiTick,
            sidebarLayout,
            moduleListLayout,
            configPanelLayout
        );

        // 2. Dessiner les panneaux fonctionnels selon la section active
        if (sidebarLayout != null) {
            renderSidebar(guiGraphics, sidebarLayout.x, sidebarLayout.y, sidebarLayout.width, sidebarLayout.height, mouseX, mouseY);
        }
        // When Skynet is active the layout holds null for the module list, and the name check
        // skips it as well.
        if (moduleListLayout != null && !"skynet".equals(activeSidebarItem)) {
            // Skip module list if Skynet is active
            renderModuleList(guiGraphics, moduleListLayout.x, moduleListLayout.y, moduleListLayout.width, moduleListLayout.height, mouseX, mouseY);
        }
        if (configPanelLayout != null) {
            renderConfigPanel(guiGraphics, configPanelLayout.x, configPanelLayout.y, configPanelLayout.width, configPanelLayout.height, mouseX, mouseY);
        }
        // Notifications are drawn after the panels so they sit above them.
        renderNotifications(guiGraphics);

        // Render Skynet history modal on top if open
        if (skynetHistoryOpen && skynetHistoryPosition != null) {
            renderSkynetHistoryModal(guiGraphics, skynetHistoryPosition);
        }

        blurGuard.suppress(this.minecraft);
    }

    /**
     * Calcule le layout Flexbox pour tous les panneaux
     */
    private void calculateFlexLayout() {
        // Cleared first so that no rectangle from the previous sidebar state survives the switch.
        layoutCache.clear();

        // Layout principal horizontal: Sidebar + ModuleList + ConfigPanel
      boolean isSkynetActive = "skynet".equals(activeSidebarItem);
        // The container spans the screen minus PADDING on each side, and its children are laid out
        // in one row with 16 px gaps.
        mainFlex = new FlexContainer(PADDING, PADDING, this.width - 2 * PADDING, this.height - 2 * PADDING)
          .direction(FlexContainer.Direction.ROW)
          .justifyContent(FlexContainer.JustifyContent.START)
          .alignItems(FlexContainer.AlignItems.STRETCH)
          .gap(16)
          .padding(0);

        // Sidebar: taille fixe 180px
        FlexContainer.FlexItem sidebarItem = mainFlex.addChild(180, 0);

        // The Skynet branch leaves out the module list item, so the config panel takes its space;
        // the explicit null entry tells render and the mouse handlers to skip the list.
        if (isSkynetActive) {
          // Quand Skynet est actif: la liste modules est masquee et l'espace revient au panneau config
          FlexContainer.FlexItem configItem = mainFlex.addChild(250, 1.0f);
          Map<FlexContainer.FlexItem, FlexContainer.FlexLayout> layouts = mainFlex.layout();
          layoutCache.put("sidebar", layouts.get(sidebarItem));
          layoutCache.put("configPanel", layouts.get(configItem));
          layoutCache.put("moduleList", null); // pas affichée
        } else {
          // ModuleList: flex-grow 1
          FlexContainer.FlexItem moduleItem = mainFlex.addChild(200, 1.0f);
          // ConfigPanel: flex-grow 1.5
          FlexContainer.FlexItem configItem = mainFlex.addChild(250, 1.5f);

          Map<FlexContainer.FlexItem, FlexContainer.FlexLayout> layouts = mainFlex.layout();
          layoutCache.put("sidebar", layouts.get(sidebarItem));
          layoutCache.put("moduleList", layouts.get(moduleItem));
          layoutCache.put("configPanel", layouts.get(configItem));
        }
    }

    /**
     * Draws the header and the navigation entries; the rectangles must match the sidebar hit test
     * in mouseClicked, which repeats the same id order and spacing.
     */
    private void renderSidebar(GuiGraphics guiGraphics, int x, int y, int w, int h, int mouseX, int mouseY) {
        // Sidebar with cyber-tech theme
        ThemeRenderer.drawPanelFrame(guiGraphics, x, y, w, h, "modules".equals(activeSidebarItem));
        guiGraphics.drawString(this.font, "BCK", x + 12, y + 10, RobotTheme.TEXT_PRIMARY);
        guiGraphics.drawString(this.font, "MECHA NAV", x + 12, y + 22, RobotTheme.TEXT_DIM);
        guiGraphics.fill(x + 12, y + 34, x + w - 12, y + 35, RobotTheme.BORDER_LIGHT);

        // Sidebar items with hover support
        int itemX = x + 10;
        int itemW = w - 20;
        int itemH = 34;

        // Labels and ids correspond by index, and mouseClicked repeats itemIds in the same order.
        String[] items = {"Modules", "Bundles", "Perms", "Logs", "Stats", "Config", "Skynet", "About"};
        String[] itemIds = {"modules", "bundles", "permissions", "logs", "stats", "settings", "skynet", "about"};

        // Entries start 44 px below the top with a 42 px step; all 8 need 44 + 8 * 34 + 7 * 8 =
        // 372 px, so a shorter sidebar stops before the last entries.
        int itemY = y + 44;
        for (int i = 0; i < items.length; i++) {
            // An entry that would cross the bottom edge ends the loop, and mouseClicked stops at
            // the same entry.
            if (itemY + itemH > y + h) break;
            boolean selected = activeSidebarItem.equals(itemIds[i]);
            boolean hovered = mouseX >= itemX && mouseX < itemX + itemW && mouseY >= itemY && mouseY < itemY + itemH;

            ThemeRenderer.drawModuleCard(guiGraphics, font, itemX, itemY, itemW, itemH, items[i].toUpperCase(Locale.ROOT), "", selected, hovered);
            itemY += itemH + 8;
        }
    }

    /**
     * Draws the search box and the filtered module rows; the box and row rectangles must match
     * steps 1 and 3 of mouseClicked.
     */
    private void renderModuleList(GuiGraphics guiGraphics, int x, int y, int w, int h, int mouseX, int mouseY) {
        ThemeRenderer.drawPanelFrame(guiGraphics, x, y, w, h, true);
        guiGraphics.drawString(this.font, "MODULES", x + 12, y + 10, RobotTheme.TEXT_PRIMARY);

        // Search box
        int searchX = x + 8;
        int searchY = y + 36;
        int searchW = w - 16;
        int searchH = SEARCH_HEIGHT;

        boolean searchFocused = focusTarget == FocusTarget.MODULE_SEARCH;
        // Focus brightens both the fill and the border.
        int searchBg = searchFocused ? 0xFF3A171D : 0xFF180D10;
        drawRoundedRect(guiGraphics, searchX, searchY, searchW, searchH, searchBg, 6);
        drawBorder(guiGraphics, searchX, searchY, searchW, searchH, searchFocused ? RobotTheme.ACCENT_RED_SOFT : RobotTheme.BORDER, 6);

        // Search icon (caractère ">")
        guiGraphics.drawString(this.font, ">", searchX + 8, searchY + 8, RobotTheme.ACCENT_RED_BRIGHT);

        // When focused, the filter is followed by "_" as a cursor; when unfocused and empty, a
        // placeholder is shown.
        String searchText = searchFocused ? (moduleFilter + "_") : (moduleFilter.isEmpty() ? "Rechercher..." : moduleFilter);
        guiGraphics.drawString(this.font, searchText, searchX + 32, searchY + 10, RobotTheme.TEXT_PRIMARY);

        // Module list with hover and selection
        int rowY = searchY + searchH + 8 - moduleListScroll * ROW_HEIGHT;
        List<IModule> filtered = getFilteredModules();

        for (IModule module : filtered) {
            // The first row that would cross the bottom edge ends drawing, and the click loop
            // stops at the same row.
            if (rowY + ROW_HEIGHT > y + h) break;

            boolean selected = module.getModuleId().equals(selectedModuleId);
            boolean hovered = mouseX >= x + 4 && mouseX < x + w - 4 && mouseY >= rowY && mouseY < rowY + ROW_HEIGHT;
            // Enabled state is read per frame from BCKCoreAPI, so a toggle confirmed elsewhere
            // shows on the next frame.
            boolean enabled = BCKCoreAPI.isModuleEnabled(module.getModuleId());

            ThemeRenderer.drawModuleCard(guiGraphics, font, x + 4, rowY, w - 8, ROW_HEIGHT, module.getModuleId(), enabled ? "ONLINE" : "OFFLINE", selected, hovered);
            rowY += ROW_HEIGHT;
        }
    }

    /**
     * Draws the Skynet dashboard or the selected module's header, toggle button, tabs, tab content
     * and status; the toggle and tab rectangles must match steps 4 and 5 of mouseClicked.
     */
    private void renderConfigPanel(GuiGraphics guiGraphics, int x, int y, int w, int h, int mouseX, int mouseY) {
        ThemeRenderer.drawPanelFrame(guiGraphics, x, y, w, h, true);

        // Skynet panel replaces module config view when active
        if ("skynet".equals(activeSidebarItem)) {
          // Reloads only when the 40-tick window has passed or the current snapshot reports itself
          // unavailable.
          refreshSkynetSnapshot(false);
          final int headerH = 50;
          guiGraphics.drawString(this.font, "SKYNET DASHBOARD", x + 20, y + 12, RobotTheme.TEXT_PRIMARY);
          guiGraphics.fill(x + 20, y + 40, x + w - 20, y + 41, RobotTheme.BORDER_LIGHT);
          // The panel area starts 50 + 8 = 58 px below the panel top, the offset mouseClicked uses
          // for its Skynet hit test.
          skynetPanel.render(guiGraphics, this.font, skynetSnapshot, x, y + headerH + 8, w, h - headerH - 8, mouseX, mouseY);
          return;
        }

        if (selectedModuleId.isEmpty()) {
            guiGraphics.drawCenteredString(this.font, "Aucun module selectionne", x + w / 2, y + h / 2 - 10, RobotTheme.TEXT_DIM);
            return;
        }

        IModule module = BCKCoreAPI.getModule(selectedModuleId);
        // A module id that BCKCoreAPI no longer resolves leaves just the empty frame.
        if (module == null) return;

        boolean enabled = BCKCoreAPI.isModuleEnabled(selectedModuleId);

        // Header du module
        int headerH = 70;
        ThemeRenderer.drawPanelFrame(guiGraphics, x + 10, y + 10, w - 20, headerH, enabled);
        guiGraphics.drawString(this.font, "- " + module.getModuleId().toUpperCase(Locale.ROOT), x + 18, y + 16, RobotTheme.TEXT_PRIMARY);

        String desc = module.getModuleDescription();
        if (desc != null && !desc.isEmpty()) {
            // Descriptions over 60 characters are cut to 57 and given "...", so the shown text is
            // at most 60 characters.
            String shortDesc = desc.length() > 60 ? desc.substring(0, 57) + "..." : desc;
            guiGraphics.drawString(this.font, shortDesc, x + 18, y + 32, RobotTheme.TEXT_SECONDARY);
        }

        guiGraphics.drawString(this.font, enabled ? "ACTIF" : "INACTIF", x + 18, y + 48,
            enabled ? RobotTheme.SUCCESS : RobotTheme.ERROR);

        // Bouton Activer/Désactiver
        int toggleX = x + w - 120;
        int toggleY = y + 16;
        int toggleW = 110;
        int toggleH = 38;

        boolean toggleHovered = mouseX >= toggleX && mouseX < toggleX + toggleW &&
                                mouseY >= toggleY && mouseY < toggleY + toggleH;

        ThemeRenderer.drawCyberButton(guiGraphics, toggleX, toggleY, toggleW, toggleH, toggleHovered);
        guiGraphics.drawCenteredString(this.font, enabled ? "DESACTIVER" : "ACTIVER",
            toggleX + toggleW / 2, toggleY + 12, 0x100A0C);

        // Système Tabs
        int tabY = y + headerH + 20;
        renderTabs(guiGraphics, x + 18, tabY, w - 36, mouseX, mouseY);

        // Content du tab actif
        int contentY = tabY + 35;
        int contentH = h - (contentY - y) - 20;

        // An unknown tab id draws no content.
        if ("config".equals(currentTab)) {
            renderConfigTab(guiGraphics, x + 8, contentY, w - 16, contentH, mouseX, mouseY);
        } else if ("info".equals(currentTab)) {
            renderInfoTab(guiGraphics, x + 8, contentY, w - 16, contentH, module);
        } else if ("actions".equals(currentTab)) {
            renderActionsTab(guiGraphics, x + 8, contentY, w - 16, contentH, mouseX, mouseY);
        }

        // Status en bas
        if (!status.isEmpty()) {
            guiGraphics.drawString(this.font, "-> " + status, x + 8, y + h - 14, RobotTheme.SUCCESS);
        }
    }

    private void renderNotifications(GuiGraphics guiGraphics) {
        NotificationRenderer.render(guiGraphics, this.font, this.width, this.height, notificationService);
    }

    /**
     * Render a simple modal centered with history for a selected position.
     */
    private void renderSkynetHistoryModal(GuiGraphics g, SkynetDashboardSnapshot.PositionStat pos) {
      // The modal is at most 640 by 420 and keeps 40 px free on each side; for a 500 px wide
      // screen it is 420 wide, starting at x 40. mouseClicked repeats these formulas.
      final int modalW = Math.min(640, this.width - 80);
      final int modalH = Math.min(420, this.height - 80);
      final int mx = (this.width - modalW) / 2;
      final int my = (this.height - modalH) / 2;
      // Backdrop
      g.fill(0, 0, this.width, this.height, 0xAA000000);
      ThemeRenderer.drawPanelFrame(g, mx, my, modalW, modalH, true);
      g.drawString(this.font, "Historique: " + pos.key(), mx + 12, my + 8, RobotTheme.TEXT_PRIMARY);

      // Close button
      final int closeW = 70; final int closeH = 20;
      final int closeX = mx + modalW - closeW - 12; final int closeY = my + 8;
      ThemeRenderer.drawCyberButton(g, closeX, closeY, closeW, closeH, false);
      g.drawCenteredString(this.font, "FERMER", closeX + closeW / 2, closeY + 4, 0x100A0C);

      // Collect events from snapshot whose source matches position key
      List<SkynetDashboardSnapshot.EventItem> events = skynetSnapshot.recentEvents().stream()
        .filter(e -> pos.key() != null && pos.key().equals(e.source()))
        .toList();

      final int listX = mx + 12; final int listY = my + 36; final int listW = modalW - 24; final int listH = modalH - 48;
      final int rowH = 18;
      // Enable simple scrollable clipping
      g.enableScissor(listX, listY, listX + listW, listY + listH);
      // Each scroll step moves the list up by one 18 px row; the scroll has no upper bound, so
      // scrolling too far shows an empty area.
      int dy = listY - this.skynetHistoryScroll * rowH;
      if (events.isEmpty()) {
        g.drawString(this.font, "Aucun evenement disponible pour cette position", listX + 6, listY + 6, RobotTheme.TEXT_DIM);
      } else {
        for (SkynetDashboardSnapshot.EventItem e : events) {
          // Missing time or action show as "?", and a missing player name falls back to the player
          // id.
          String line = (e.at() == null ? "?" : e.at()) + " | " + (e.action() == null ? "?" : e.action()) + " | " + (e.playerName() == null ? e.playerId() : e.playerName());
          g.drawString(this.font, line, listX + 6, dy + 2, RobotTheme.TEXT_SECONDARY);
          dy += rowH;
        }
      }
      g.disableScissor();

      // Footer hint
      g.drawString(this.font, "Historique limite - utilisez la console Skynet cote serveur pour plus de details.", mx + 12, my + modalH - 20, RobotTheme.TEXT_DIM);
    }

    /**
     * Draws three 140 px pills spaced 154 px apart; a pill is highlighted while selected or
     * hovered, and step 5 of mouseClicked uses the same spacing.
     */
    private void renderTabs(GuiGraphics guiGraphics, int x, int y, int w, int mouseX, int mouseY) {
        String[] tabs = {"Configuration", "Informations", "Actions"};
        String[] tabIds = {"config", "info", "actions"};

        int tabW = 140;
        for (int i = 0; i < tabs.length; i++) {
            // Worked number: the pill left edges are x, x + 154 and x + 308.
            int tabX = x + i * (tabW + 14);
            boolean selected = currentTab.equals(tabIds[i]);
            boolean hovered = mouseX >= tabX && mouseX < tabX + tabW &&
                             mouseY >= y && mouseY < y + 28;

            ThemeRenderer.drawStatusPill(guiGraphics, font, tabX, y, tabW, 26, tabs[i].toUpperCase(Locale.ROOT), selected || hovered);
        }
    }

    /**
     * Forwards to ThemeRenderer so the call sites here stay short.
     */
    private void drawRoundedRect(GuiGraphics g, int x, int y, int w, int h, int color, int radius) {
        ThemeRenderer.drawRoundedRect(g, x, y, w, h, color, radius);
    }

    /**
     * Draws a 1 px rounded border through ThemeRenderer.
     */
    private void drawBorder(GuiGraphics g, int x, int y, int w, int h, int color, int radius) {
        ThemeRenderer.drawRoundedBorder(g, x, y, w, h, color, 1, radius);
    }

    /**
     * Lays out and draws config widgets from the scroll index down; rows stop 24 px above the
     * content bottom, the same limit step 6 of mouseClicked uses.
     */
    private void renderConfigTab(GuiGraphics guiGraphics, int x, int y, int w, int h, int mouseX, int mouseY) {
        int rowY = y + 8;
        int maxHeight = y + h - 24;

        // Starts at the scrolled row, as the click loop in mouseClicked does.
        for (ConfigRowData row : configRows.subList(configListScroll, configRows.size())) {
            ConfigWidget widget = configWidgets.get(row.key);
            // A row without a widget is skipped and does not take up vertical space.
            if (widget == null) continue;

            int rowHeight = widget.getHeight();
            // The first widget that would cross the limit ends the loop, so a tall widget also
            // hides all rows after it.
            if (rowY + rowHeight > maxHeight) break;

            // The position is set again on every frame, because the layout can move between frames
            // and widgets keep the last position they were given.
            widget.setPosition(x + 8, rowY, w - 16);
            widget.render(guiGraphics, this.font, mouseX, mouseY);

            rowY += rowHeight + 8;
        }
    }

    private void renderInfoTab(GuiGraphics guiGraphics, int x, int y, int w, int h, IModule module) {
        int infoY = y + 12;

        // ID du module
        guiGraphics.drawString(this.font, "ID Module:", x + 12, infoY, RobotTheme.TEXT_PRIMARY);
        guiGraphics.drawString(this.font, module.getModuleId(), x + 140, infoY, RobotTheme.ACCENT_RED_BRIGHT);
        infoY += 24;

        // Version (si disponible)
        String version = module.getModuleVersion();
        guiGraphics.drawString(this.font, "Version:", x + 12, infoY, RobotTheme.TEXT_PRIMARY);
        // A null or empty version shows "Non definie".
        guiGraphics.drawString(this.font, version != null && !version.isEmpty() ? version : "Non definie", x + 140, infoY, RobotTheme.TEXT_SECONDARY);
        infoY += 24;

        // Statut d'activation
        guiGraphics.drawString(this.font, "Etat:", x + 12, infoY, RobotTheme.TEXT_PRIMARY);
        boolean enabled = BCKCoreAPI.isModuleEnabled(module.getModuleId());
        guiGraphics.drawString(this.font, enabled ? "ACTIVE" : "DESACTIVE", x + 140, infoY,
            enabled ? RobotTheme.SUCCESS : RobotTheme.ERROR);
        infoY += 24;

        // Description complete
        String desc = module.getModuleDescription();
        guiGraphics.drawString(this.font, "Description:", x + 12, infoY, RobotTheme.TEXT_PRIMARY);
        infoY += 18;

        if (desc != null && !desc.isEmpty()) {
            // Une ligne par saut de ligne de la description
            String[] lines = desc.split("\\n");
            for (String line : lines) {
                // Lines stop once the next one would start below h - 24.
                if (infoY > y + h - 24) break;
                guiGraphics.drawString(this.font, line, x + 22, infoY, RobotTheme.TEXT_SECONDARY);
                infoY += 14;
            }
        }
    }

    private void renderActionsTab(GuiGraphics guiGraphics, int x, int y, int w, int h, int mouseX, int mouseY) {
        // Les actions supplémentaires seront ajoutées ici
        guiGraphics.drawString(this.font, "Actions du module", x + 12, y + 12, RobotTheme.TEXT_PRIMARY);
        guiGraphics.drawString(this.font, "(a venir)", x + 12, y + 32, RobotTheme.TEXT_SECONDARY);
    }

    /**
     * Reloads when forced, when at least 40 ticks have passed, or when the current snapshot is
     * null or unavailable; for example, after a load at tick 100 an available snapshot is kept
     * until tick 140.
     */
    private void refreshSkynetSnapshot(boolean force) {
        if (!force && (uiTick - skynetRefreshTick) < 40 && skynetSnapshot != null && skynetSnapshot.available()) {
            return;
        }
        skynetSnapshot = SkynetDashboardLoader.load();
        skynetStatus = skynetSnapshot.message();
        // Recording the tick here restarts the 40-tick window.
        skynetRefreshTick = uiTick;
    }

    /**
     * Builds up to 10 players, two text lines each: counts on the first line and open, close,
     * other and the last time on the second.
     */
    private List<String> renderPlayerLines() {
        List<SkynetDashboardSnapshot.PlayerStat> players = skynetFilter.isBlank()
          ? skynetSnapshot.players()
          : skynetSnapshot.filterPlayers(skynetFilter);

        List<String> lines = new ArrayList<>();
        for (SkynetDashboardSnapshot.PlayerStat entry : players.stream().limit(10).toList()) {
          lines.add(shortLine(entry.name(), 22) + " | " + shortLine(entry.id(), 12) + " | t=" + entry.totalEvents() + " p=" + entry.places() + " b=" + entry.breaks());
          lines.add("  open=" + entry.opens() + " close=" + entry.closes() + " other=" + entry.other() + (entry.lastAt() == null ? "" : " | last=" + entry.lastAt()));
        }
        return lines;
    }

    /**
     * Builds up to 10 events, three lines each: time and action, actor and block, then position
     * with an optional NBT preview.
     */
    private List<String> renderEventLines() {
        List<SkynetDashboardSnapshot.EventItem> events = skynetFilter.isBlank()
          ? skynetSnapshot.recentEvents()
          : skynetSnapshot.filterEvents(skynetFilter);

        List<String> lines = new ArrayList<>();
        for (SkynetDashboardSnapshot.EventItem entry : events.stream().limit(10).toList()) {
          String pos = entry.dimension() + " @ " + entry.x() + "," + entry.y() + "," + entry.z();
          lines.add(shortLine(entry.at(), 19) + " | " + shortLine(entry.action(), 16));
          // A null player name falls back to the player id.
          lines.add("  " + shortLine(entry.playerName() == null ? entry.playerId() : entry.playerName(), 18) + " | " + shortLine(entry.block(), 20));
          lines.add("  " + shortLine(pos, 30) + (entry.nbtPreview() == null ? "" : " | NBT " + shortLine(entry.nbtPreview(), 20)));
        }
        return lines;
    }

    /**
     * Lists up to 5 dimensions, then a single space line as a separator, then up to 5 blocks with
     * counts; the filter does not apply here.
     */
    private List<String> renderDimensionAndBlockLines() {
        List<String> lines = new ArrayList<>();
        for (SkynetDashboardSnapshot.DimensionStat entry : skynetSnapshot.dimensions().stream().limit(5).toList()) {
          lines.add("DIM " + shortLine(entry.dimension(), 22) + " | ev=" + entry.events() + " pos=" + entry.positions());
        }
        lines.add(" ");
        for (SkynetDashboardSnapshot.BlockStat entry : skynetSnapshot.topBlocks().stream().limit(5).toList()) {
          lines.add(shortLine(entry.block(), 26) + " x" + entry.count());
        }
        return lines;
    }

    /**
     * Builds up to 10 positions, three lines each; when a filter is set, positions are chosen by
     * player through the snapshot.
     */
    private List<String> renderPositionLines() {
        List<SkynetDashboardSnapshot.PositionStat> positions = skynetFilter.isBlank()
          ? skynetSnapshot.positions()
          : skynetSnapshot.filterPositionsByPlayer(skynetFilter);

        List<String> lines = new ArrayList<>();
        for (SkynetDashboardSnapshot.PositionStat entry : positions.stream().limit(10).toList()) {
          lines.add(shortLine(entry.key(), 30));
          lines.add("  " + shortLine(entry.lastAction(), 12) + " | " + shortLine(entry.block(), 18) + " | h=" + entry.historySize());
          lines.add("  " + shortLine(entry.actorName() == null ? entry.actorId() : entry.actorName(), 18) + " | " + shortLine(entry.lastAt(), 19) + (entry.nbtPreview() == null ? "" : " | " + shortLine(entry.nbtPreview(), 20)));
        }
        return lines;
    }

    /**
     * Trims text to at most len characters by keeping len - 2 characters and adding ".."; for
     * example, a 16-character value with len 12 becomes 10 characters plus "..". Null becomes
     * empty.
     */
    private static String shortLine(String value, int len) {
        if (value == null) return "";
        if (value.length() <= len) return value;
        // Math.max protects against a negative substring end when len is below 2, in which case
        // the result is just "..".
        return value.substring(0, Math.max(0, len - 2)) + "..";
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled here; other buttons go straight to the superclass.
        if (button != 0) {
            return super.mouseClicked(mouseX, mouseY, button);
        }

        // Recalculer le layout pour les clics
        calculateFlexLayout();
        FlexContainer.FlexLayout sidebarLayout = layoutCache.get("sidebar");
        FlexContainer.FlexLayout moduleListLayout = layoutCache.get("moduleList");
        FlexContainer.FlexLayout configPanelLayout = layoutCache.get("configPanel");

        // 1. Clic sur barre de recherche modules
        if (moduleListLayout != null) {
            int searchX = moduleListLayout.x + 8;
            int searchY = moduleListLayout.y + 36;
            int searchW = moduleListLayout.width - 16;
            int searchH = SEARCH_HEIGHT;

            if (mouseX >= searchX && mouseX < searchX + searchW &&
                mouseY >= searchY && mouseY < searchY + searchH) {
                focusTarget = FocusTarget.MODULE_SEARCH;
                return true;
            }
        }

        // Handle Skynet panel interactions when active
        if ("skynet".equals(activeSidebarItem) && configPanelLayout != null) {
          // If history modal is open, handle modal clicks first (close button or backdrop)
          if (this.skynetHistoryOpen && this.skynetHistoryPosition != null) {
            // Same geometry as renderSkynetHistoryModal; both must change together.
            final int modalW = Math.min(640, this.width - 80);
            final int modalH = Math.min(420, this.height - 80);
            final int mx = (this.width - modalW) / 2;
            final int my = (this.height - modalH) / 2;
            // Close button
            final int closeW = 70; final int closeH = 20;
            final int closeX = mx + modalW - closeW - 12; final int closeY = my + 8;
            if (mouseX >= closeX && mouseX < closeX + closeW && mouseY >= closeY && mouseY < closeY + closeH) {
              this.skynetHistoryOpen = false; this.skynetHistoryPosition = null; return true;
            }
            // clicking backdrop closes
            if (mouseX < mx || mouseX > mx + modalW || mouseY < my || mouseY > my + modalH) {
              this.skynetHistoryOpen = false; this.skynetHistoryPosition = null; return true;
            }
            // inside modal, consume
            return true;
          }

          // compute the same inner rect used by the renderer (headerH must match renderer)
          final int skynetHeaderH = 58;
          int skynetX = configPanelLayout.x;
          int skynetY = configPanelLayout.y + skynetHeaderH;
          int skynetW = configPanelLayout.width;
          int skynetH = configPanelLayout.height - skynetHeaderH;
          // Clicks not used by the dashboard fall through so the sidebar can still switch views.
          if (skynetPanel.mouseClicked(this.skynetSnapshot, skynetX, skynetY, skynetW, skynetH, mouseX, mouseY, button)) {
            return true;
          }
        }

        // 2. Clic sur items du sidebar
        if (sidebarLayout != null) {
            int itemX = sidebarLayout.x + 10;
            int itemY = sidebarLayout.y + 44;
            int itemW = sidebarLayout.width - 20;
            int itemH = 34;
            String[] itemIds = {"modules", "bundles", "permissions", "logs", "stats", "settings", "skynet", "about"};
            for (String itemId : itemIds) {
                if (itemY + itemH > sidebarLayout.y + sidebarLayout.height) break;
                if (mouseX >= itemX && mouseX < itemX + itemW && mouseY >= itemY && mouseY < itemY + itemH) {
                    this.activeSidebarItem = itemId;
                    // Switching views keeps the module and config selection, so returning to
                    // Modules shows the same module.
                    this.viewSwitchTick = this.uiTick;
                    return true;
                }
                itemY += itemH + 8;
            }
        }

        // 3. Clic sur liste de modules
        if (moduleListLayout != null) {
            List<IModule> filtered = getFilteredModules();
            // Tenir compte du defilement de la liste, comme au rendu
            int rowY = moduleListLayout.y + 36 + SEARCH_HEIGHT + 8 - moduleListScroll * ROW_HEIGHT;

            for (IModule module : filtered) {
                // Rows past the panel bottom are not drawn, so they are not clicked either.
                if (rowY + ROW_HEIGHT > moduleListLayout.y + moduleListLayout.height) break;
                if (mouseX >= moduleListLayout.x + 4 && mouseX < moduleListLayout.x + moduleListLayout.width - 4 &&
                    mouseY >= rowY && mouseY < rowY + ROW_HEIGHT) {

                    // Picking a module clears the key, value, config scroll and focus;
                    // rebuildLayout then fills them from the new module's first sorted key.
                    selectedModuleId = module.getModuleId();
                    selectedConfigKey = "";
                    editValue = "";
                    configListScroll = 0;
                    moduleSwitchTick = uiTick;
                    focusTarget = FocusTarget.NONE;
                    rebuildLayout();
                    return true;
                }
                rowY += ROW_HEIGHT;
            }
        }

        // 4. Clic sur bouton toggle module (Activer/Désactiver)
        if (configPanelLayout != null && !selectedModuleId.isEmpty() && !"skynet".equals(activeSidebarItem)) {
            int toggleX = configPanelLayout.x + configPanelLayout.width - 120;
            int toggleY = configPanelLayout.y + 16;
            int toggleW = 110;
            int toggleH = 38;

            if (mouseX >= toggleX && mouseX < toggleX + toggleW &&
                mouseY >= toggleY && mouseY < toggleY + toggleH) {
                // For a bundle-managed module the click is consumed and nothing is sent.
                if (!BCKCoreAPI.isBundleManaged(selectedModuleId)) {
                    boolean target = !BCKCoreAPI.isModuleEnabled(selectedModuleId);
                    boolean sent = BCKClientControlBridge.setModuleEnabled(selectedModuleId, target);
                    // The status names the requested state only when the bridge reports the
                    // request as sent; otherwise it reports that the transport is unavailable.
                    this.status = sent
                            ? (target ? "Module active" : "Module desactive")
                            : "Transport serveur indisponible";
                    // Enabling maps to a success notice, disabling to a warning and a failed send
                    // to an error.
                    pushNotification(this.status, sent ? (target ? RobotTheme.SUCCESS : RobotTheme.WARNING) : RobotTheme.ERROR, true);
                    if (sent) {
                        // Rows are rebuilt only after a successful send.
                        rebuildLayout();
                    }
                }
                return true;
            }
        }

        // 5. Clic sur onglets (Config / Info / Actions)
        if (configPanelLayout != null && !"skynet".equals(activeSidebarItem)) {
            int headerH = 70;
            int tabY = configPanelLayout.y + headerH + 20;
            // Any click in the 28 px tab band is consumed, including clicks between pills.
            if (mouseY >= tabY && mouseY < tabY + 28) {
                int tabW = 140;
                int tabSpacing = 14;

                // The first pill spans 18 to 158 from the panel left; the 14 px gap after it
                // selects nothing.
                if (mouseX >= configPanelLayout.x + 18 && mouseX < configPanelLayout.x + 18 + tabW) {
                    this.currentTab = "config";
                } else if (mouseX >= configPanelLayout.x + 18 + tabW + tabSpacing &&
                          mouseX < configPanelLayout.x + 18 + 2 * (tabW + tabSpacing)) {
                    this.currentTab = "info";
                } else if (mouseX >= configPanelLayout.x + 18 + 2 * (tabW + tabSpacing) &&
                          mouseX < configPanelLayout.x + 18 + 3 * (tabW + tabSpacing)) {
                    this.currentTab = "actions";
                }
                return true;
            }
        }

        // 6. Propager l'événement aux widgets de configuration si on est sur l'onglet "Configuration"
        if (configPanelLayout != null && "config".equals(currentTab) && !"skynet".equals(activeSidebarItem)) {
            int headerH = 70;
            int tabY = configPanelLayout.y + headerH + 20;
            int contentY = tabY + 35;
            int contentH = configPanelLayout.height - (contentY - configPanelLayout.y) - 20;

            // Itérer sur les clés contenues dans configRows / configWidgets (toutes les config_values)
            int widgetY = contentY + 8;
            for (ConfigRowData row : configRows.subList(configListScroll, configRows.size())) {
                ConfigWidget widget = configWidgets.get(row.key);
                if (widget == null) continue;
                int widgetHeight = widget.getHeight();
                if (widgetY + widgetHeight > contentY + contentH - 24) break; // overflow vertical, where rendering stops
                // The position is set before the hit test because the widget tests against its
                // stored rectangle.
                widget.setPosition(configPanelLayout.x + 16, widgetY, configPanelLayout.width - 32);

                // Suivre la valeur avant/après pour déclencher l'envoi serveur au changement uniquement
                String oldVal = BCKConfigTypes.formatValue(widget.getValue());
                if (widget.mouseClicked(mouseX, mouseY, button)) {
                    String newVal = BCKConfigTypes.formatValue(widget.getValue());
                    if (!oldVal.equals(newVal)) {
                        sendConfigChange(row.key, newVal, widget);
                    }
                    // A consumed click returns true whether or not anything was sent.
                    return true;
                }

                widgetY += widgetHeight + 8;
            }
        }

        // A click on empty space drops search focus before the superclass handles it.
        focusTarget = FocusTarget.NONE;
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape closes an open history modal before any other key handling.
        if (skynetHistoryOpen && keyCode == GLFW.GLFW_KEY_ESCAPE) {
          skynetHistoryOpen = false;
          skynetHistoryPosition = null;
          return true;
        }
        // The dashboard gets keys first while it has focus; keys it does not use continue below.
        if ("skynet".equals(activeSidebarItem) && skynetPanel.hasFocus()) {
          if (skynetPanel.keyPressed(keyCode)) {
            return true;
          }
        }

        if (focusTarget == FocusTarget.MODULE_SEARCH) {
            // Backspace with an empty filter is still consumed, so it does not reach the
            // superclass.
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
                if (!moduleFilter.isEmpty()) {
                    moduleFilter = moduleFilter.substring(0, moduleFilter.length() - 1);
                    rebuildLayout();
                }
                return true;
            }
            // Escape while searching only leaves the field and does not close the screen.
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                focusTarget = FocusTarget.NONE;
                return true;
            }
        // Dans l'onglet "config", les widgets interceptent les touches;
        // sinon ESC ramene a l'ecran parent.
        } else if ("config".equals(currentTab)) {
            // The first widget that accepts the key wins, in HashMap order; keys that no widget
            // takes fall through to the superclass.
            for (Map.Entry<String, ConfigWidget> entry : configWidgets.entrySet()) {
                ConfigWidget widget = entry.getValue();
                if (widget.keyPressed(keyCode, scanCode, modifiers)) {
                    // Si c'est une entrée validée (Enter), envoyer la modification
                    if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                        sendConfigChange(entry.getKey(), BCKConfigTypes.formatValue(widget.getValue()), widget);
                    }
                    return true;
                }
            }
        } else {
            // Outside the config tab Escape returns to the parent directly.
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                if (minecraft != null) minecraft.setScreen(parent);
                return true;
            }
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Control characters are not added to any text and go to the superclass.
        if (Character.isISOControl(codePoint)) {
            return super.charTyped(codePoint, modifiers);
        }
        if ("skynet".equals(activeSidebarItem) && skynetPanel.hasFocus()) {
            if (skynetPanel.charTyped(codePoint)) {
                return true;
            }
        }

        if (focusTarget == FocusTarget.MODULE_SEARCH) {
            // Characters past 48 are consumed and dropped.
            if (moduleFilter.length() < 48) {
                moduleFilter += codePoint;
                // A narrower list starts again at its first row.
                moduleListScroll = 0;
                rebuildLayout();
            }
            return true;
        }
        if (focusTarget == FocusTarget.SKYNET_SEARCH) {
            // Characters past 64 are consumed and dropped; an accepted one forces a reload on the
            // next tick.
            if (skynetFilter.length() < 64) {
                skynetFilter += codePoint;
                skynetRefreshTick = -999;
            }
            return true;
        }

        if ("config".equals(currentTab)) {
            // Typed characters go to the first widget that accepts them, in HashMap order.
            for (ConfigWidget widget : configWidgets.values()) {
                if (widget.charTyped(codePoint, modifiers)) {
                    return true;
                }
            }
        }

        return super.charTyped(codePoint, modifiers);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
      // While the modal is open the wheel scrolls it only: wheel up (positive deltaY) moves one
      // row back and wheel down one row forward, never below 0.
      if (skynetHistoryOpen) {
        // Scroll inside history modal: one row per wheel step
        int delta = deltaY > 0 ? -1 : 1;
        skynetHistoryScroll = Math.max(0, skynetHistoryScroll + delta);
        return true;
      }

        calculateFlexLayout();
        FlexContainer.FlexLayout moduleListLayout = layoutCache.get("moduleList");
        FlexContainer.FlexLayout configPanelLayout = layoutCache.get("configPanel");

        // Only the horizontal span is tested, so the wheel anywhere in the list column scrolls the
        // list.
        if (moduleListLayout != null && mouseX >= moduleListLayout.x && mouseX < moduleListLayout.x + moduleListLayout.width) {
            List<IModule> filtered = getFilteredModules();
            // Rows that fit under the search box, at least 1. For example, a 300 px list gives
            // (300 - 36 - 38 - 8) / 32 = 6 rows, and with 10 modules the scroll is clamped to 0..4.
            int visible = Math.max(1, (moduleListLayout.height - 36 - SEARCH_HEIGHT - 8) / ROW_HEIGHT);
            int maxScroll = Math.max(0, filtered.size() - visible);
            // Wheel up lowers the index; the result stays within 0 and maxScroll.
            moduleListScroll = Math.max(0, Math.min(maxScroll, moduleListScroll - (int) Math.signum(deltaY)));
            return true;
        }

        // The wheel over the configuration tab moves its first drawn row, between 0 and the last row.
        if (configPanelLayout != null && "config".equals(currentTab) && !"skynet".equals(activeSidebarItem)
                && mouseX >= configPanelLayout.x && mouseX < configPanelLayout.x + configPanelLayout.width) {
            // Worked number: with 5 rows the index stays between 0 and 4; with no rows the upper
            // bound is -1 and Math.max keeps the index at 0.
            configListScroll = Math.max(0, Math.min(configRows.size() - 1, configListScroll - (int) Math.signum(deltaY)));
            return true;
        }

        // Elsewhere in the Skynet view the wheel forces an immediate reload instead of scrolling.
        if ("skynet".equals(activeSidebarItem)) {
          // Molette sur Skynet: forcer le rafraichissement du snapshot
          skynetRefreshTick = -999;
          refreshSkynetSnapshot(true);
          return true;
        }

        return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    /**
     * Sends the selected key with editValue through the bridge and reports the outcome; it needs
     * both a module and a key to be selected.
     */
    private void applySelectedConfig() {
        if (selectedModuleId.isEmpty() || selectedConfigKey.isEmpty()) {
            status = "Selectionnez une configuration";
            pushNotification(status, RobotTheme.WARNING, false);
            return;
        }
        boolean ok = BCKClientControlBridge.setModuleConfig(selectedModuleId, selectedConfigKey, editValue);
        if (ok) {
            status = "Configuration appliquee";
            pushNotification(status, RobotTheme.SUCCESS, true);
            // A successful send rebuilds the rows; on failure the rows are left as they are.
            rebuildLayout();
        } else {
            status = "Erreur lors de l'application";
            pushNotification(status, RobotTheme.ERROR, true);
        }
    }

    /**
     * Sends one key for the selected module and shows the outcome; on failure the widget is reset
     * to the value BCKCoreAPI holds so the screen does not show an unsent value.
     */
    private void sendConfigChange(String key, String value, ConfigWidget fallback) {
        boolean sent = BCKClientControlBridge.setModuleConfig(selectedModuleId, key, value);
        status = sent ? "Modification transmise" : "Modification refusee ou transport indisponible";
        pushNotification(status, sent ? RobotTheme.SUCCESS : RobotTheme.ERROR, true);
        if (!sent) {
            Map<String, Object> values = BCKCoreAPI.getModuleConfigValues(selectedModuleId);
            // If the key is missing from the current values, the widget keeps the rejected value.
            if (values.containsKey(key)) {
                fallback.setValue(values.get(key));
            }
        }
    }

    /**
     * Turns the colour into a notification type by comparing it with the theme constants, so only
     * SUCCESS, ERROR and WARNING map to their types and any other colour gives INFO.
     */
    private void pushNotification(String message, int color, boolean logToConsole) {
        // Null or blank messages are dropped without a notification.
        if (message == null || message.isBlank()) {
            return;
        }

        NotificationService.NotificationType type;
        if (color == RobotTheme.SUCCESS) {
            type = NotificationService.NotificationType.SUCCESS;
        } else if (color == RobotTheme.ERROR) {
            type = NotificationService.NotificationType.ERROR;
        } else if (color == RobotTheme.WARNING) {
            type = NotificationService.NotificationType.WARNING;
        } else {
            type = NotificationService.NotificationType.INFO;
        }

        // 120 is passed as the display duration for every notification sent from this screen.
        this.notificationService.notify(message, type, 120);
    }
    /**
     * Id of one filtered module, in the order rebuildLayout adds them.
     */
    private record ModuleRowData(String moduleId) {
    }

    /**
     * One config entry of the selected module as returned by BCKCoreAPI; the value may be any
     * object, including null.
     */
    private record ConfigRowData(String key, Object value) {
    }


    /**
     * Input targets for keyboard routing; NONE means keys go to the config widgets or the
     * superclass.
     */
    private enum FocusTarget {
        NONE,
        MODULE_SEARCH,
        SKYNET_SEARCH,
        VALUE_EDITOR
    }
}
