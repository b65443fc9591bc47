/*
 * Builds the server-side /bck command tree on a Brigadier dispatcher and turns each leaf into a
 * call on BCKCoreAPI, then reports the outcome back to the command source. Suggestion providers
 * held in static fields read live module, role, permission, bundle, config and player data on each
 * completion request, so they never need refreshing. Handlers return 1 on success and 0 on
 * failure, and most build their messages through tr, which picks a translation key or a formatted
 * English fallback. Handlers that change roles, permissions or core config persist through
 * saveRuntimeState; where the API returns a flag, they save only after it reports success.
 * register adds the alias literals only after the root node exists.
 */
package fr.galbetix.bck.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import fr.galbetix.bck.api.BCKCoreAPI;
import fr.galbetix.bck.client.control.BCKOpenRequest;
import fr.galbetix.bck.config.BCKConfigTypes;
import fr.galbetix.bck.module.BCKModuleView;
import fr.galbetix.bck.permission.CommandPermissionSync;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Commandes principales du Core BCK (SERVEUR).
 * - /bck status | open | module | role | command | player | perms | stats | config | bundle | blackout
 *   Les alias /bckcore et /bckc redirigent vers /bck.
 * - Suggestions (modules/roles/joueurs/permissions/bundles/cles config)
 * - Fallback Component qui ne depend pas de I18n (utile en dedicated)
 *
 * Remarques:
 * - les commandes avec {@code /bck open} ouvrent l'interface locale solo, ou signalent un indisponible en multijoueur.
 */
public final class BCKCoreCommands {

    /**
     * Offers the id of every module view known to the API. The stream is rebuilt on each
     * completion request, so modules registered after startup still appear. Used by module enable,
     * disable and config.
     */
    private static final SuggestionProvider<CommandSourceStack> MODULE_SUGGESTIONS =
            (ctx, builder) -> SharedSuggestionProvider.suggest(
                    BCKCoreAPI.getAllModuleViews().stream().map(BCKModuleView::id),
                    builder
            );

    /**
     * Role ids for every role argument in the role and command subtrees, including the parent
     * argument of inherit.
     */
    private static final SuggestionProvider<CommandSourceStack> ROLE_SUGGESTIONS =
            (ctx, builder) -> SharedSuggestionProvider.suggest(
                    BCKCoreAPI.getRoleIds(),
                    builder
            );

    /**
     * Each online player contributes two suggestions, the scoreboard name and the UUID string, so
     * three players online yield six entries. Both forms work later because resolvePlayerArg maps
     * an online name to its UUID and passes anything else through unchanged.
     */
    private static final SuggestionProvider<CommandSourceStack> PLAYER_SUGGESTIONS =
            (ctx, builder) -> SharedSuggestionProvider.suggest(
                    ctx.getSource().getServer().getPlayerList().getPlayers().stream()
                            .flatMap(p -> Stream.of(p.getScoreboardName(), p.getStringUUID())),
                    builder
            );

    /**
     * All registered permission ids. Used by role grant and revokeperm and by the player and perms
     * subtrees.
     */
    private static final SuggestionProvider<CommandSourceStack> PERMISSION_SUGGESTIONS =
            (ctx, builder) -> SharedSuggestionProvider.suggest(
                    BCKCoreAPI.getPermissionIds(),
                    builder
            );

    /**
     * Narrower list holding only ids under the bck.command. prefix, sorted, as built by
     * commandPermissionIds. Used only in the command subtree.
     */
    private static final SuggestionProvider<CommandSourceStack> COMMAND_PERMISSION_SUGGESTIONS =
            (ctx, builder) -> SharedSuggestionProvider.suggest(
                    commandPermissionIds(),
                    builder
            );

    /**
     * A bundle id is taken as the text before the first space of each description line, so a line
     * beginning with "pvp " suggests "pvp". listBundles relies on the same convention to tell
     * which lines are active.
     */
    private static final SuggestionProvider<CommandSourceStack> BUNDLE_SUGGESTIONS =
            (ctx, builder) -> SharedSuggestionProvider.suggest(
                    BCKCoreAPI.describeBundles().stream().map(s -> s.split(" ")[0]),
                    builder
            );

    /**
     * Suggests keys for the node it is attached to. Under /bck module config, the id argument
     * names a module, and that module's keys are offered if it has any. Under /bck config get and
     * set there is no id argument, so the lookup throws and core keys are offered instead.
     */
    private static final SuggestionProvider<CommandSourceStack> CONFIG_KEY_SUGGESTIONS =
            (ctx, builder) -> {
                try {
                    // StringArgumentType.getString throws IllegalArgumentException when the
                    // context has no argument named id. This is the path taken from the core
                    // config nodes.
                    String moduleId = StringArgumentType.getString(ctx, "id");
                    Set<String> moduleKeys = BCKCoreAPI.getModuleConfigKeys(moduleId);
                    // An empty key set falls through to the core key list rather than suggesting
                    // nothing.
                    if (!moduleKeys.isEmpty()) {
                        return SharedSuggestionProvider.suggest(moduleKeys, builder);
                    }
                } catch (IllegalArgumentException ignored) {
                    // Argument id absent, utiliser les cles core.
                } catch (Exception ignored) {}

                // Reached when the id argument is absent, when the module has no keys, or when the
                // module lookup threw any other exception.
                return SharedSuggestionProvider.suggest(
                        BCKCoreAPI.getCoreConfigKeys(),
                        builder
                );
            };

    /**
     * Fixed sample values for the priority word. The argument is a plain word, so any text can
     * still be typed, and createRole does the integer check.
     */
    private static final SuggestionProvider<CommandSourceStack> PRIORITY_SUGGESTIONS =
            (ctx, builder) -> SharedSuggestionProvider.suggest(new String[]{"1", "5", "10", "50", "100"}, builder);

    /**
     * Suggestions only. The execute argument is parsed with Boolean.parseBoolean, so anything
     * other than "true" in any letter case counts as false.
     */
    private static final SuggestionProvider<CommandSourceStack> BOOLEAN_SUGGESTIONS =
            (ctx, builder) -> SharedSuggestionProvider.suggest(new String[]{"true", "false"}, builder);

    /**
     * Suggestions only. The purge handler treats any mode other than a case-insensitive "hard" as
     * the non-hard mode.
     */
    private static final SuggestionProvider<CommandSourceStack> PURGE_MODE_SUGGESTIONS =
            (ctx, builder) -> SharedSuggestionProvider.suggest(new String[]{"soft", "hard"}, builder);

    /**
     * Private constructor, so no instances can be created; every member is static.
     */
    private BCKCoreCommands() {}

    /** helper fallback/i18n */
    private static Component tr(String key, String fallbackFormat, Object... args) {
        // When the client UI is available, the message is sent as a translatable component
        // carrying the key and args, and the text is resolved where it is displayed. Otherwise the
        // fallback pattern is formatted here with String.format. That pattern's specifiers must
        // therefore match args in number and type: %d needs an integral value and %.2f a
        // floating-point one. An empty fallback produces an empty literal line.
        if (BCKCoreAPI.isClientUiAvailable()) {
            return Component.translatable(key, args);
        }
        return Component.literal(String.format(fallbackFormat, args));
    }

    /** enregistre la racine /bck puis les alias /bckcore et /bckc qui y redirigent. */
	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		// The root literal requires hasBypassPermission, so every /bck subcommand is hidden from,
		// and rejected for, sources that fail it. Several branches repeat the same requirement.
		// open adds permission level 2 on top, so players holding only the bypass permission node
		// cannot use it. word() arguments stop at the first space, while greedyString() takes the
		// rest of the line. That is why value, display and modules always come last in their
		// branch. priority is a word rather than an integer argument, which leaves number
		// validation to createRole.
		LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("bck")
				.requires(BCKCoreCommands::hasBypassPermission);

		// status
		root.then(Commands.literal("status")
				.executes(ctx -> sendStatus(ctx.getSource())));

		// open (invite local par defaut; refus explicite si le serveur est multijoueur)
		root.then(Commands.literal("open")
				.requires(src -> src.hasPermission(2))
				.executes(ctx -> openControlScreen(ctx.getSource())));

		// ====== module ======
		root.then(Commands.literal("module")
				.requires(BCKCoreCommands::hasBypassPermission)
				.then(Commands.literal("list")
						.executes(ctx -> listModules(ctx.getSource())))
				.then(Commands.literal("enable")
						.then(Commands.argument("id", StringArgumentType.word())
								.suggests(MODULE_SUGGESTIONS)
								.executes(ctx -> setModule(ctx.getSource(), StringArgumentType.getString(ctx, "id"), true))))
				.then(Commands.literal("disable")
						.then(Commands.argument("id", StringArgumentType.word())
								.suggests(MODULE_SUGGESTIONS)
								.executes(ctx -> setModule(ctx.getSource(), StringArgumentType.getString(ctx, "id"), false))))
				.then(Commands.literal("config")
						.then(Commands.argument("id", StringArgumentType.word())
								.suggests(MODULE_SUGGESTIONS)
								.executes(ctx -> listModuleConfig(ctx.getSource(), StringArgumentType.getString(ctx, "id")))
								.then(Commands.argument("key", StringArgumentType.word())
										.suggests(CONFIG_KEY_SUGGESTIONS)
										.executes(ctx -> getModuleConfig(ctx.getSource(), StringArgumentType.getString(ctx, "id"), StringArgumentType.getString(ctx, "key")))
										.then(Commands.argument("value", StringArgumentType.greedyString())
												.executes(ctx -> setConfig(ctx.getSource(),
														StringArgumentType.getString(ctx, "id"),
														StringArgumentType.getString(ctx, "key"),
														StringArgumentType.getString(ctx, "value"))))))));

		// ====== role ======
		root.then(Commands.literal("role")
				.then(Commands.literal("list")
						.executes(ctx -> listRoles(ctx.getSource())))
				.then(Commands.literal("create")
						.requires(BCKCoreCommands::hasBypassPermission)
						.then(Commands.argument("id", StringArgumentType.word())
								.then(Commands.argument("priority", StringArgumentType.word())
										.suggests(PRIORITY_SUGGESTIONS)
										.then(Commands.argument("display", StringArgumentType.greedyString())
												.executes(ctx -> createRole(ctx.getSource(),
														StringArgumentType.getString(ctx, "id"),
														StringArgumentType.getString(ctx, "priority"),
														StringArgumentType.getString(ctx, "display")))))))
				.then(Commands.literal("delete")
						.requires(BCKCoreCommands::hasBypassPermission)
						.then(Commands.argument("id", StringArgumentType.word())
								.suggests(ROLE_SUGGESTIONS)
								.executes(ctx -> deleteRole(ctx.getSource(), StringArgumentType.getString(ctx, "id")))))
				.then(Commands.literal("assign")
						.then(Commands.argument("player", StringArgumentType.word())
								.suggests(PLAYER_SUGGESTIONS)
								.then(Commands.argument("role", StringArgumentType.word())
										.suggests(ROLE_SUGGESTIONS)
										.executes(ctx -> assignRole(ctx.getSource(),
												StringArgumentType.getString(ctx, "player"),
												StringArgumentType.getString(ctx, "role"))))))
				.then(Commands.literal("revoke")
						.then(Commands.argument("player", StringArgumentType.word())
								.suggests(PLAYER_SUGGESTIONS)
								.then(Commands.argument("role", StringArgumentType.word())
										.suggests(ROLE_SUGGESTIONS)
										.executes(ctx -> revokeRole(ctx.getSource(),
												StringArgumentType.getString(ctx, "player"),
												StringArgumentType.getString(ctx, "role"))))))
				.then(Commands.literal("grant")
						.requires(BCKCoreCommands::hasBypassPermission)
						.then(Commands.argument("role", StringArgumentType.word())
								.suggests(ROLE_SUGGESTIONS)
								.then(Commands.argument("permission", StringArgumentType.word())
										.suggests(PERMISSION_SUGGESTIONS)
										.executes(ctx -> grantRolePermission(ctx.getSource(),
												StringArgumentType.getString(ctx, "role"),
												StringArgumentType.getString(ctx, "permission"))))))
				.then(Commands.literal("revokeperm")
						.requires(BCKCoreCommands::hasBypassPermission)
						.then(Commands.argument("role", StringArgumentType.word())
								.suggests(ROLE_SUGGESTIONS)
								.then(Commands.argument("permission", StringArgumentType.word())
										.suggests(PERMISSION_SUGGESTIONS)
										.executes(ctx -> revokeRolePermission(ctx.getSource(),
												StringArgumentType.getString(ctx, "role"),
												StringArgumentType.getString(ctx, "permission"))))))
				.then(Commands.literal("inherit")
						.requires(BCKCoreCommands::hasBypassPermission)
						.then(Commands.argument("role", StringArgumentType.word())
								.suggests(ROLE_SUGGESTIONS)
								.then(Commands.argument("parent", StringArgumentType.word())
										.suggests(ROLE_SUGGESTIONS)
										.executes(ctx -> inheritRole(ctx.getSource(),
												StringArgumentType.getString(ctx, "role"),
												StringArgumentType.getString(ctx, "parent"))))))
		);

		// ====== command ======
		root.then(Commands.literal("command")
				.requires(BCKCoreCommands::hasBypassPermission)
				.then(Commands.literal("list")
						.executes(ctx -> listCommandPermissions(ctx.getSource(), "bck.command."))
						.then(Commands.argument("prefix", StringArgumentType.word())
								.executes(ctx -> listCommandPermissions(ctx.getSource(), StringArgumentType.getString(ctx, "prefix")))))
				.then(Commands.literal("sync")
						.executes(ctx -> syncCommandPermissions(ctx.getSource())))
				.then(Commands.literal("grant")
						.then(Commands.argument("role", StringArgumentType.word())
								.suggests(ROLE_SUGGESTIONS)
								.then(Commands.argument("permission", StringArgumentType.word())
										.suggests(COMMAND_PERMISSION_SUGGESTIONS)
										.executes(ctx -> grantRolePermission(ctx.getSource(),
												StringArgumentType.getString(ctx, "role"),
												StringArgumentType.getString(ctx, "permission"))))))
				.then(Commands.literal("revoke")
						.then(Commands.argument("role", StringArgumentType.word())
								.suggests(ROLE_SUGGESTIONS)
								.then(Commands.argument("permission", StringArgumentType.word())
										.suggests(COMMAND_PERMISSION_SUGGESTIONS)
										.executes(ctx -> revokeRolePermission(ctx.getSource(),
												StringArgumentType.getString(ctx, "role"),
												StringArgumentType.getString(ctx, "permission"))))))
				.then(Commands.literal("check")
						.then(Commands.argument("player", StringArgumentType.word())
								.suggests(PLAYER_SUGGESTIONS)
								.then(Commands.argument("permission", StringArgumentType.word())
										.suggests(COMMAND_PERMISSION_SUGGESTIONS)
										.executes(ctx -> checkPlayerPermission(ctx.getSource(),
												StringArgumentType.getString(ctx, "player"),
												StringArgumentType.getString(ctx, "permission")))))));

		// ====== player ======
		root.then(Commands.literal("player")
				.requires(BCKCoreCommands::hasBypassPermission)
				.then(Commands.literal("list")
						.then(Commands.argument("player", StringArgumentType.word())
								.suggests(PLAYER_SUGGESTIONS)
								.executes(ctx -> listPlayerPermissions(ctx.getSource(), StringArgumentType.getString(ctx, "player")))))
				.then(Commands.literal("grant")
						.then(Commands.argument("player", StringArgumentType.word())
								.suggests(PLAYER_SUGGESTIONS)
								.then(Commands.argument("permission", StringArgumentType.word())
										.suggests(PERMISSION_SUGGESTIONS)
										.executes(ctx -> grantPlayerPermission(ctx.getSource(),
												StringArgumentType.getString(ctx, "player"),
												StringArgumentType.getString(ctx, "permission"))))))
				.then(Commands.literal("revoke")
						.then(Commands.argument("player", StringArgumentType.word())
								.suggests(PLAYER_SUGGESTIONS)
								.then(Commands.argument("permission", StringArgumentType.word())
										.suggests(PERMISSION_SUGGESTIONS)
										.executes(ctx -> revokePlayerPermission(ctx.getSource(),
												StringArgumentType.getString(ctx, "player"),
												StringArgumentType.getString(ctx, "permission"))))))
				.then(Commands.literal("check")
						.then(Commands.argument("player", StringArgumentType.word())
								.suggests(PLAYER_SUGGESTIONS)
								.then(Commands.argument("permission", StringArgumentType.word())
										.suggests(PERMISSION_SUGGESTIONS)
										.executes(ctx -> checkPlayerPermission(ctx.getSource(),
												StringArgumentType.getString(ctx, "player"),
												StringArgumentType.getString(ctx, "permission")))))));

		// ====== perms ======
		root.then(Commands.literal("perms")
				.requires(BCKCoreCommands::hasBypassPermission)
				.then(Commands.literal("list")
						.executes(ctx -> listPermissions(ctx.getSource())))
				.then(Commands.literal("info")
						.then(Commands.argument("permission", StringArgumentType.word())
								.suggests(PERMISSION_SUGGESTIONS)
								.executes(ctx -> permissionInfo(ctx.getSource(), StringArgumentType.getString(ctx, "permission")))))
				.then(Commands.literal("grant")
						.then(Commands.argument("player", StringArgumentType.word())
								.suggests(PLAYER_SUGGESTIONS)
								.then(Commands.argument("permission", StringArgumentType.word())
										.suggests(PERMISSION_SUGGESTIONS)
										.executes(ctx -> grantPermissionCmd(ctx.getSource(),
												StringArgumentType.getString(ctx, "player"),
												StringArgumentType.getString(ctx, "permission"))))))
				.then(Commands.literal("revoke")
						.then(Commands.argument("player", StringArgumentType.word())
								.suggests(PLAYER_SUGGESTIONS)
								.then(Commands.argument("permission", StringArgumentType.word())
										.suggests(PERMISSION_SUGGESTIONS)
										.executes(ctx -> revokePermissionCmd(ctx.getSource(),
												StringArgumentType.getString(ctx, "player"),
												StringArgumentType.getString(ctx, "permission"))))))
				.then(Commands.literal("check")
						.then(Commands.argument("player", StringArgumentType.word())
								.suggests(PLAYER_SUGGESTIONS)
								.then(Commands.argument("permission", StringArgumentType.word())
										.suggests(PERMISSION_SUGGESTIONS)
										.executes(ctx -> checkPermissionCmd(ctx.getSource(),
												StringArgumentType.getString(ctx, "player"),
												StringArgumentType.getString(ctx, "permission"))))))
		);

		// ====== stats ======
		root.then(Commands.literal("stats")
				.requires(BCKCoreCommands::hasBypassPermission)
				.then(Commands.literal("list")
						.executes(ctx -> listStatsPlayers(ctx.getSource())))
				.then(Commands.literal("show")
						.then(Commands.argument("player", StringArgumentType.word())
								.suggests(PLAYER_SUGGESTIONS)
								.executes(ctx -> showPlayerStats(ctx.getSource(), StringArgumentType.getString(ctx, "player")))))
				.then(Commands.literal("reset")
						.then(Commands.argument("player", StringArgumentType.word())
								.suggests(PLAYER_SUGGESTIONS)
								.executes(ctx -> resetPlayerStatsCmd(ctx.getSource(), StringArgumentType.getString(ctx, "player")))))
		);

		// ====== config ======
		root.then(Commands.literal("config")
				.requires(BCKCoreCommands::hasBypassPermission)
				.then(Commands.literal("list")
						.executes(ctx -> listCoreConfig(ctx.getSource())))
				.then(Commands.literal("get")
						.then(Commands.argument("key", StringArgumentType.word())
								.suggests(CONFIG_KEY_SUGGESTIONS)
								.executes(ctx -> getCoreConfig(ctx.getSource(), StringArgumentType.getString(ctx, "key")))))
				.then(Commands.literal("set")
						.requires(BCKCoreCommands::hasBypassPermission)
						.then(Commands.argument("key", StringArgumentType.word())
								.suggests(CONFIG_KEY_SUGGESTIONS)
								.then(Commands.argument("value", StringArgumentType.greedyString())
										.executes(ctx -> setCoreConfig(ctx.getSource(),
												StringArgumentType.getString(ctx, "key"),
												StringArgumentType.getString(ctx, "value")))))));

		// ====== bundle ======
		root.then(Commands.literal("bundle")
				.requires(BCKCoreCommands::hasBypassPermission)
				.then(Commands.literal("list")
						.executes(ctx -> listBundles(ctx.getSource())))
				.then(Commands.literal("activate")
						.then(Commands.argument("id", StringArgumentType.word())
								.suggests(BUNDLE_SUGGESTIONS)
								.executes(ctx -> activateBundle(ctx.getSource(), StringArgumentType.getString(ctx, "id")))))
				.then(Commands.literal("deactivate")
						.then(Commands.argument("id", StringArgumentType.word())
								.suggests(BUNDLE_SUGGESTIONS)
								.executes(ctx -> deactivateBundle(ctx.getSource(), StringArgumentType.getString(ctx, "id")))))
				.then(Commands.literal("create")
						.then(Commands.argument("id", StringArgumentType.word())
								.then(Commands.argument("modules", StringArgumentType.greedyString())
										.executes(ctx -> createBundle(ctx.getSource(),
												StringArgumentType.getString(ctx, "id"),
												StringArgumentType.getString(ctx, "modules"))))))
		);

		// ====== blackout ======
		root.then(Commands.literal("blackout")
				.requires(BCKCoreCommands::hasBypassPermission)
				.then(Commands.literal("purge")
						.then(Commands.argument("mode", StringArgumentType.word())
								.suggests(PURGE_MODE_SUGGESTIONS)
								.then(Commands.argument("execute", StringArgumentType.word())
										.suggests(BOOLEAN_SUGGESTIONS)
										.executes(ctx -> {
											// The blackout purge runs inline instead of through a
											// named handler. mode is kept as typed so the
											// confirmation message echoes the user's text.
											String mode = StringArgumentType.getString(ctx, "mode");
											// The comparison ignores case, so "HARD" selects hard
											// mode, while "soft" or any other word selects the
											// non-hard mode.
											boolean hard = "hard".equalsIgnoreCase(mode);
											// Boolean.parseBoolean returns true only for "true" in
											// any letter case. "yes" or "1" give false, so a typo
											// becomes a non-executing request rather than a parse
											// error.
											boolean execute = Boolean.parseBoolean(StringArgumentType.getString(ctx, "execute"));
											// The API receives the server from the source, plus
											// both flags, and returns whether the purge request
											// was accepted.
											boolean ok = BCKCoreAPI.runBlackoutManualPurge(ctx.getSource().getServer(), hard, execute);
											if (ok) {
												// A broadcast flag of true also shows the message to
												// other operators and writes it to the server log.
												// execute is converted to a string so the fallback's
												// %s and the translation receive the same text.
												ctx.getSource().sendSuccess(() -> tr("bck.blackout.purge.requested", "Blackout purge requested (mode=%s, execute=%s)", mode, String.valueOf(execute)), true);
											} else {
												ctx.getSource().sendFailure(tr("bck.blackout.purge.failed", "Blackout purge request failed"));
											}
											// The Brigadier result is 1 when the API accepted the
											// request and 0 otherwise.
											return ok ? 1 : 0;
										})))));

		// register root
		dispatcher.register(root);

		// Alias /bckcore et /bckc redirigeant vers /bck.
        try {
            // Looks up the freshly registered bck node. This must come after
            // dispatcher.register(root); otherwise there is nothing to redirect to.
            if (dispatcher.getRoot().getChild("bck") != null) {
                // redirect parses whatever follows /bckcore against the children of the bck node,
                // so /bckcore status reaches the same handler as /bck status.
                dispatcher.register(
                        Commands.literal("bckcore").redirect(dispatcher.getRoot().getChild("bck"))
                );
                // The second alias redirects to the same node. Any exception from either alias
                // registration is swallowed, and /bck itself stays registered.
                dispatcher.register(
                        Commands.literal("bckc").redirect(dispatcher.getRoot().getChild("bck"))
                );
            }
        } catch (Exception ignored) {}
    }

    // ----------------------------------------------------------------------------
    private static int sendStatus(CommandSourceStack source) {
        // The UI flag is read once and used twice: for the status line, and through tr to choose
        // translated or literal output.
        boolean clientUiAvailable = BCKCoreAPI.isClientUiAvailable();
        // The fallback has two %s and one %d, filled in that order by runtimeMode, uiStatus and
        // the module count.
        String fallback = "BCK Status\n"
                + "  - Runtime Mode: %s\n"
                + "  - Client UI: %s\n"
                + "  - Modules Loaded: %d";

        String runtimeMode = BCKCoreAPI.getRuntimeMode().getDisplayName();
        // Typed as Object so it passes straight into the varargs of tr.
        Object uiStatus = clientUiAvailable ? "Available" : "Not Available";

        // sendSuccess takes a supplier, so the component, including the module count lookup, is
        // built inside the lambda; captured locals must be effectively final. A broadcast flag of
        // false keeps the reply to the caller only.
        source.sendSuccess(() -> tr(
                "bck.command.status",
                fallback,
                runtimeMode,
                uiStatus,
                BCKCoreAPI.getAllModuleViews().size()
        ), false);
        return 1;
    }

    /**
     * Only a player entity can open the screen, and only the owner of a singleplayer server gets
     * the local interface. Any other player is told the remote interface is unavailable, and a
     * source without a player entity gets a separate refusal. Every refusal returns 0.
     */
    private static int openControlScreen(CommandSourceStack source) {
        if (source.getEntity() instanceof ServerPlayer player) {
            // isSingleplayerOwner compares the player's game profile with the world owner. Other
            // players connected to the same server therefore take the remote-unavailable branch.
            if (source.getServer().isSingleplayer()
                    && source.getServer().isSingleplayerOwner(player.getGameProfile())) {
                // The runtime mode can forbid client features even in singleplayer. It is checked
                // before the client is asked to open anything.
                if (!BCKCoreAPI.getRuntimeMode().allowsClientFeatures()) {
                    source.sendFailure(Component.literal("L'interface BCK est desactivee par le mode serveur."));
                    return 0;
                }
                // openLocal receives the server and the player's UUID. It returns false when the
                // interface cannot be opened, which is reported as a separate failure.
                if (!BCKOpenRequest.openLocal(source.getServer(), player.getUUID())) {
                    source.sendFailure(Component.literal("Le client BCK ne peut pas ouvrir l'interface."));
                    return 0;
                }
                return 1;
            }

            source.sendFailure(Component.literal("L'interface BCK distante n'est pas encore disponible."));
            return 0;
        }

        source.sendFailure(Component.literal("L'interface BCK ne peut etre ouverte que par un joueur."));
        return 0;
    }

    /**
     * Sends a header, one line per module view with ON or OFF taken from enabled(), then a footer
     * whose fallback is empty. state is computed outside the lambda so each supplier captures the
     * value for its own iteration.
     */
    private static int listModules(CommandSourceStack source) {
        source.sendSuccess(() -> tr("bck.module.list.header", "Modules:"), false);
        for (BCKModuleView m : BCKCoreAPI.getAllModuleViews()) {
            String state = m.enabled() ? "ON" : "OFF";
            source.sendSuccess(() -> tr("bck.module.list.entry", "  %s -> %s", m.id(), state), false);
        }
        source.sendSuccess(() -> tr("bck.module.list.footer", ""), false);
        return 1;
    }

    /**
     * setModuleEnabledFromUser returns false for an unknown id or, as the failure text says, for a
     * module governed by an active bundle. Success is broadcast to operators with the new state.
     */
    private static int setModule(CommandSourceStack source, String moduleId, boolean enabled) {
        boolean ok = BCKCoreAPI.setModuleEnabledFromUser(moduleId, enabled);
        if (ok) {
            String status = enabled ? "ENABLED" : "DISABLED";
            source.sendSuccess(() -> tr("bck.module.set.result", "Module %s -> %s", moduleId, status), true);
        } else {
            source.sendFailure(tr("bck.module.set.failed", "Module not found or controlled by active bundle"));
        }
        return ok ? 1 : 0;
    }

    /**
     * The active ids are fetched once. Each description line is then matched by its first
     * space-separated token, the same rule the bundle suggestions use. A line whose first token is
     * "pvp" is ACTIVE only if the active set contains exactly "pvp".
     */
    private static int listBundles(CommandSourceStack source) {
        source.sendSuccess(() -> tr("bck.bundle.list.header", "Bundles:"), false);
        Set<String> active = BCKCoreAPI.getActiveBundles();
        for (String line : BCKCoreAPI.describeBundles()) {
            boolean isActive = active.contains(line.split(" ")[0]);
            String status = isActive ? "ACTIVE" : "INACTIVE";
            source.sendSuccess(() -> tr("bck.bundle.list.entry", "  %s %s", status, line), false);
        }
        source.sendSuccess(() -> tr("bck.bundle.list.footer", ""), false);
        return 1;
    }

    /**
     * Any false from activateBundle is reported as not found, whatever the API's reason was.
     */
    private static int activateBundle(CommandSourceStack source, String id) {
        boolean ok = BCKCoreAPI.activateBundle(id);
        if (ok) {
            source.sendSuccess(() -> tr("bck.bundle.activate.ok", "Bundle Activated: %s", id), true);
            return 1;
        } else {
            source.sendFailure(tr("bck.bundle.activate.notfound", "Bundle not found: %s", id));
            return 0;
        }
    }

    /**
     * Any false from deactivateBundle is reported as the bundle not being active.
     */
    private static int deactivateBundle(CommandSourceStack source, String id) {
        boolean ok = BCKCoreAPI.deactivateBundle(id);
        if (ok) {
            source.sendSuccess(() -> tr("bck.bundle.deactivate.ok", "Bundle Deactivated: %s", id), true);
            return 1;
        } else {
            source.sendFailure(tr("bck.bundle.deactivate.notactive", "Bundle is not active: %s", id));
            return 0;
        }
    }

    /**
     * Splits the greedy modules text on commas, trims each piece and drops empty ones; the TreeSet
     * then sorts the names and removes duplicates. For "b, a,,a" the set is [a, b], and the
     * message shows "a, b". Spaces without commas stay inside one name, so "a b" is a single
     * module name.
     */
    private static int createBundle(CommandSourceStack source, String id, String csvModules) {
        Set<String> modules = new TreeSet<>(Arrays.stream(csvModules.split(","))
                .map(String::trim)
                .filter(s -> !s.isEmpty())
                .toList());
        if (modules.isEmpty()) {
            source.sendFailure(tr("bck.bundle.create.nomodules", "No modules provided"));
            return 0;
        }
        // The id is passed twice, serving as both the bundle id and its display name.
        BCKCoreAPI.createBundle(id, id, modules);
        source.sendSuccess(() -> tr("bck.bundle.create.ok", "Bundle Created: %s -> [%s]", id, String.join(", ", modules)), true);
        return 1;
    }

    /**
     * Unregistered ids fail before any values are read. Keys are copied into a TreeSet so they
     * print in alphabetical order whatever order the map uses, and each value is rendered by
     * BCKConfigTypes.formatValue. Messages in the module config handlers are plain literals, not
     * translated.
     */
    private static int listModuleConfig(CommandSourceStack source, String moduleId) {
        if (!BCKCoreAPI.isModuleRegistered(moduleId)) {
            source.sendFailure(Component.literal("Module not found: " + moduleId));
            return 0;
        }

        Map<String, Object> values = BCKCoreAPI.getModuleConfigValues(moduleId);
        source.sendSuccess(() -> Component.literal("Configuration [" + moduleId + "]:"), false);
        for (String key : new TreeSet<>(values.keySet())) {
            String formatted = BCKConfigTypes.formatValue(values.get(key));
            source.sendSuccess(() -> Component.literal(" - " + key + " = " + formatted), false);
        }
        return 1;
    }

    /**
     * Two separate failures distinguish an unknown module from a missing key. containsKey is used,
     * so a key that maps to a null value still counts as present.
     */
    private static int getModuleConfig(CommandSourceStack source, String moduleId, String key) {
        if (!BCKCoreAPI.isModuleRegistered(moduleId)) {
            source.sendFailure(Component.literal("Module not found: " + moduleId));
            return 0;
        }

        Map<String, Object> values = BCKCoreAPI.getModuleConfigValues(moduleId);
        if (!values.containsKey(key)) {
            source.sendFailure(Component.literal("Configuration key not found: " + key));
            return 0;
        }

        String formatted = BCKConfigTypes.formatValue(values.get(key));
        source.sendSuccess(() -> Component.literal("[" + moduleId + "] " + key + " = " + formatted), false);
        return 1;
    }

    /**
     * The module and key are validated first, so setModuleConfigValue is only asked to store a
     * value for a known key. A false from it then means the value was rejected or the update
     * failed, which is reported with its own message.
     */
    private static int setConfig(CommandSourceStack source, String moduleId, String key, String value) {
        if (!BCKCoreAPI.isModuleRegistered(moduleId) || !BCKCoreAPI.getModuleConfigValues(moduleId).containsKey(key)) {
            source.sendFailure(Component.literal("Module or configuration key not found: " + moduleId + "." + key));
            return 0;
        }

        boolean ok = BCKCoreAPI.setModuleConfigValue(moduleId, key, value);
        if (ok) {
            source.sendSuccess(() -> Component.literal("Config updated [" + moduleId + "] " + key), false);
            return 1;
        }

        source.sendFailure(Component.literal("Invalid value or failed to update configuration: " + moduleId + "." + key));
        return 0;
    }

    /**
     * Having no roles is treated as a failure returning 0. Otherwise all ids are joined with ", "
     * on a single line, in the set's iteration order.
     */
    private static int listRoles(CommandSourceStack source) {
        Set<String> roles = BCKCoreAPI.getRoleIds();
        if (roles.isEmpty()) {
            source.sendFailure(tr("bck.role.list.empty", "No roles defined"));
            return 0;
        }
        source.sendSuccess(() -> tr("bck.role.list", "Roles: %s", String.join(", ", roles)), false);
        return 1;
    }

    /**
     * priority is parsed before any API call, so "high" or "5.5" fail with the invalid-priority
     * message, while "5" or "-1" pass. A false from createRole is reported as a probable duplicate
     * id. State is saved only on success.
     */
    private static int createRole(CommandSourceStack source, String id, String priorityStr, String display) {
        int priority;
        try {
            priority = Integer.parseInt(priorityStr);
        } catch (NumberFormatException e) {
            source.sendFailure(tr("bck.role.create.invalid_priority", "Invalid priority: %s (expected integer)", priorityStr));
            return 0;
        }
        // display is the greedy remainder of the command line and may contain spaces.
        boolean ok = BCKCoreAPI.createRole(id, display, priority);
        if (ok) {
            BCKCoreAPI.saveRuntimeState();
            source.sendSuccess(() -> tr("bck.role.create.ok", "Role Created: %s (priority=%d, name=%s)", id, priority, display), true);
            return 1;
        }
        source.sendFailure(tr("bck.role.create.exists", "Cannot create role (already exists?): %s", id));
        return 0;
    }

    /**
     * The role is deleted and state saved only when the API confirms. The failure text gives no
     * reason.
     */
    private static int deleteRole(CommandSourceStack source, String id) {
        boolean ok = BCKCoreAPI.deleteRole(id);
        if (ok) {
            BCKCoreAPI.saveRuntimeState();
            source.sendSuccess(() -> tr("bck.role.delete.ok", "Role Deleted: %s", id), true);
            return 1;
        }
        source.sendFailure(tr("bck.role.delete.failed", "Cannot delete role: %s", id));
        return 0;
    }

    /**
     * The player argument goes through resolvePlayerArg: an online name becomes a UUID, while an
     * offline name or a typed UUID is passed on as-is. The messages show the resolved value, not
     * what was typed.
     */
    private static int assignRole(CommandSourceStack source, String playerArg, String roleId) {
        String uuid = resolvePlayerArg(source, playerArg);
        boolean ok = BCKCoreAPI.assignRole(uuid, roleId);
        if (ok) {
            BCKCoreAPI.saveRuntimeState();
            source.sendSuccess(() -> tr("bck.role.assign.ok", "Role Assigned: %s -> %s", roleId, uuid), true);
            return 1;
        }
        source.sendFailure(tr("bck.role.assign.failed", "Failed to assign role %s to %s", roleId, uuid));
        return 0;
    }

    /**
     * Mirror of assignRole using revokeRole; state is saved only on success.
     */
    private static int revokeRole(CommandSourceStack source, String playerArg, String roleId) {
        String uuid = resolvePlayerArg(source, playerArg);
        boolean ok = BCKCoreAPI.revokeRole(uuid, roleId);
        if (ok) {
            BCKCoreAPI.saveRuntimeState();
            source.sendSuccess(() -> tr("bck.role.revoke.ok", "Role Revoked: %s from %s", roleId, uuid), true);
            return 1;
        }
        source.sendFailure(tr("bck.role.revoke.failed", "Failed to revoke role %s from %s", roleId, uuid));
        return 0;
    }

    /**
     * Shared by /bck role grant and /bck command grant. The command variant changes only which ids
     * are suggested, not what is accepted.
     */
    private static int grantRolePermission(CommandSourceStack source, String roleId, String permission) {
        boolean ok = BCKCoreAPI.grantRolePermission(roleId, permission);
        if (ok) {
            BCKCoreAPI.saveRuntimeState();
            source.sendSuccess(() -> tr("bck.role.grant.ok", "Permission Granted: %s -> %s", permission, roleId), true);
            return 1;
        }
        source.sendFailure(tr("bck.role.grant.failed", "Failed to grant permission %s to role %s", permission, roleId));
        return 0;
    }

    /**
     * Shared by /bck role revokeperm and /bck command revoke; state is saved only on success.
     */
    private static int revokeRolePermission(CommandSourceStack source, String roleId, String permission) {
        boolean ok = BCKCoreAPI.revokeRolePermission(roleId, permission);
        if (ok) {
            BCKCoreAPI.saveRuntimeState();
            source.sendSuccess(() -> tr("bck.role.revokeperm.ok", "Permission Revoked: %s from %s", permission, roleId), true);
            return 1;
        }
        source.sendFailure(tr("bck.role.revokeperm.failed", "Failed to revoke permission %s from role %s", permission, roleId));
        return 0;
    }

    /**
     * Lists only the permissions returned by getPlayerPermissions, shown as direct. An empty set
     * is still a success, answered with a "no direct permissions" line.
     */
    private static int listPlayerPermissions(CommandSourceStack source, String playerArg) {
        String uuid = resolvePlayerArg(source, playerArg);
        Set<String> perms = BCKCoreAPI.getPlayerPermissions(uuid);
        if (perms.isEmpty()) {
            source.sendSuccess(() -> tr("bck.player.perms.none", "No direct permissions for: %s", uuid), false);
            return 1;
        }
        source.sendSuccess(() -> tr("bck.player.perms.list", "Direct Permissions [%s]: %s", uuid, String.join(", ", perms)), false);
        return 1;
    }

    /**
     * /bck player grant and /bck perms grant both call grantPermission after name resolution. They
     * differ only in message keys and wording.
     */
    private static int grantPlayerPermission(CommandSourceStack source, String playerArg, String permission) {
        String uuid = resolvePlayerArg(source, playerArg);
        boolean ok = BCKCoreAPI.grantPermission(uuid, permission);
        if (ok) {
            BCKCoreAPI.saveRuntimeState();
            source.sendSuccess(() -> tr("bck.player.grant.ok", "Direct Permission Granted: %s -> %s", permission, uuid), true);
            return 1;
        }
        source.sendFailure(tr("bck.player.grant.failed", "Failed to grant permission %s to player %s", permission, uuid));
        return 0;
    }

    /**
     * Same pairing as the grant side: /bck player revoke and /bck perms revoke both end in
     * revokePermission.
     */
    private static int revokePlayerPermission(CommandSourceStack source, String playerArg, String permission) {
        String uuid = resolvePlayerArg(source, playerArg);
        boolean ok = BCKCoreAPI.revokePermission(uuid, permission);
        if (ok) {
            BCKCoreAPI.saveRuntimeState();
            source.sendSuccess(() -> tr("bck.player.revoke.ok", "Direct Permission Revoked: %s <- %s", permission, uuid), true);
            return 1;
        }
        source.sendFailure(tr("bck.player.revoke.failed", "Failed to revoke permission %s from player %s", permission, uuid));
        return 0;
    }

    /**
     * Reports ALLOW or DENY through sendSuccess either way, but returns 1 only for ALLOW, so the
     * command's result value carries the check outcome. Used by both /bck player check and /bck
     * command check.
     */
    private static int checkPlayerPermission(CommandSourceStack source, String playerArg, String permission) {
        String uuid = resolvePlayerArg(source, playerArg);
        boolean has = BCKCoreAPI.hasPermission(uuid, permission);
        String state = has ? "ALLOW" : "DENY";
        source.sendSuccess(() -> tr("bck.player.check", "Permission Check [%s] %s -> %s", uuid, permission, state), false);
        return has ? 1 : 0;
    }

    /**
     * Synchronises the server's command permissions, then saves unconditionally, since
     * syncServerCommands returns nothing to check. The success message is broadcast.
     */
    private static int syncCommandPermissions(CommandSourceStack source) {
        CommandPermissionSync.syncServerCommands(source.getServer());
        BCKCoreAPI.saveRuntimeState();
        source.sendSuccess(() -> tr("bck.command.sync.ok", "Command Permissions Synchronized"), true);
        return 1;
    }

    // /bck perms
    private static int listPermissions(CommandSourceStack source) {
        // The ids are collected into a list so the header count and the loop work on the same
        // snapshot. A permission whose node lookup returns null prints an empty description
        // instead of failing.
        List<String> perms = BCKCoreAPI.getPermissionIds().stream().toList();
        if (perms.isEmpty()) {
            source.sendFailure(tr("bck.perms.list.empty", "No permissions registered"));
            return 0;
        }
        source.sendSuccess(() -> tr("bck.perms.list.header", "Permissions (%d):", perms.size()), false);
        for (String pid : perms) {
            var node = BCKCoreAPI.getPermissionNode(pid);
            String desc = node != null ? node.description() : "";
            source.sendSuccess(() -> tr("bck.perms.list.entry", " - %s : %s", pid, desc), false);
        }
        return 1;
    }

    /**
     * isAdmin() is turned into a string so the fallback's %s prints true or false, matching what
     * the translation receives.
     */
    private static int permissionInfo(CommandSourceStack source, String permission) {
        var node = BCKCoreAPI.getPermissionNode(permission);
        if (node == null) {
            source.sendFailure(tr("bck.perms.info.notfound", "Permission not found: %s", permission));
            return 0;
        }
        source.sendSuccess(() -> tr("bck.perms.info", "%s -> %s (admin=%s)", node.name(), node.description(), String.valueOf(node.isAdmin())), false);
        return 1;
    }

    /**
     * Same API call as grantPlayerPermission, with shorter messages under the bck.perms keys;
     * state is saved only on success.
     */
    private static int grantPermissionCmd(CommandSourceStack source, String playerArg, String permission) {
        String uuid = resolvePlayerArg(source, playerArg);
        boolean ok = BCKCoreAPI.grantPermission(uuid, permission);
        if (ok) {
            BCKCoreAPI.saveRuntimeState();
            source.sendSuccess(() -> tr("bck.perms.grant.ok", "Granted %s -> %s", permission, uuid), true);
            return 1;
        }
        source.sendFailure(tr("bck.perms.grant.failed", "Failed to grant %s to %s", permission, uuid));
        return 0;
    }

    /**
     * Same API call as revokePlayerPermission, with messages under the bck.perms keys.
     */
    private static int revokePermissionCmd(CommandSourceStack source, String playerArg, String permission) {
        String uuid = resolvePlayerArg(source, playerArg);
        boolean ok = BCKCoreAPI.revokePermission(uuid, permission);
        if (ok) {
            BCKCoreAPI.saveRuntimeState();
            source.sendSuccess(() -> tr("bck.perms.revoke.ok", "Revoked %s <- %s", permission, uuid), true);
            return 1;
        }
        source.sendFailure(tr("bck.perms.revoke.failed", "Failed to revoke %s from %s", permission, uuid));
        return 0;
    }

    /**
     * Like checkPlayerPermission: the reply is always a success message, while the return value is
     * 1 for ALLOW and 0 for DENY.
     */
    private static int checkPermissionCmd(CommandSourceStack source, String playerArg, String permission) {
        String uuid = resolvePlayerArg(source, playerArg);
        boolean has = BCKCoreAPI.hasPermission(uuid, permission);
        source.sendSuccess(() -> tr("bck.perms.check", "Permission check [%s] %s -> %s", uuid, permission, has ? "ALLOW" : "DENY"), false);
        return has ? 1 : 0;
    }

    // /bck stats
    private static int listStatsPlayers(CommandSourceStack source) {
        // Stats availability is checked first, so the snapshot calls below are reached only when
        // the API reports the module present.
        if (!BCKCoreAPI.isStatsModuleAvailable()) {
            source.sendFailure(tr("bck.stats.notavailable", "Stats module not available"));
            return 0;
        }
        // An empty snapshot collection fails with 0. Each entry prints playtime with two decimals,
        // so 1.5 hours shows as 1.50h, followed by four counters.
        var all = BCKCoreAPI.getAllStatsSnapshots();
        if (all.isEmpty()) {
            source.sendFailure(tr("bck.stats.list.empty", "No tracked players"));
            return 0;
        }
        source.sendSuccess(() -> tr("bck.stats.list.header", "Tracked players (%d):", all.size()), false);
        for (var ps : all) {
            // In fallback mode, %.2f needs the floating-point value from getPlaytimeHours and each
            // %d an integral counter; a mismatch would make String.format throw.
            source.sendSuccess(() -> tr("bck.stats.list.entry", " - %s | playtime=%.2fh blocksBroken=%d blocksPlaced=%d mobsKilled=%d deaths=%d", ps.playerUuid(), ps.getPlaytimeHours(), ps.blocksBroken(), ps.blocksPlaced(), ps.mobsKilled(), ps.deaths()), false);
        }
        return 1;
    }

    /**
     * Checks availability, then resolves the name; a null snapshot means there are no stats for
     * that id.
     */
    private static int showPlayerStats(CommandSourceStack source, String playerArg) {
        if (!BCKCoreAPI.isStatsModuleAvailable()) {
            source.sendFailure(tr("bck.stats.notavailable", "Stats module not available"));
            return 0;
        }
        String uuid = resolvePlayerArg(source, playerArg);
        var ps = BCKCoreAPI.getPlayerStatsSnapshot(uuid);
        if (ps == null) {
            source.sendFailure(tr("bck.stats.notfound", "No stats for: %s", uuid));
            return 0;
        }
        source.sendSuccess(() -> tr("bck.stats.show.header", "Stats for %s:", uuid), false);
        source.sendSuccess(() -> tr("bck.stats.show.playtime", " - Playtime: %.2f h", ps.getPlaytimeHours()), false);
        source.sendSuccess(() -> tr("bck.stats.show.blocks", " - Blocks broken: %d | placed: %d", ps.blocksBroken(), ps.blocksPlaced()), false);
        source.sendSuccess(() -> tr("bck.stats.show.mobs", " - Mobs killed: %d | deaths: %d", ps.mobsKilled(), ps.deaths()), false);
        return 1;
    }

    /**
     * This handler has no availability check of its own. Any false from resetPlayerStats is
     * reported with the not-available message.
     */
    private static int resetPlayerStatsCmd(CommandSourceStack source, String playerArg) {
        String uuid = resolvePlayerArg(source, playerArg);
        boolean ok = BCKCoreAPI.resetPlayerStats(uuid);
        if (!ok) {
            source.sendFailure(tr("bck.stats.notavailable", "Stats module not available"));
            return 0;
        }
        source.sendSuccess(() -> tr("bck.stats.reset.ok", "Stats reset for %s", uuid), true);
        return 1;
    }

    // /bck config
    private static int listCoreConfig(CommandSourceStack source) {
        // Every key is printed through getCoreConfigValue with an empty default, so a key without
        // a value shows as blank rather than failing.
        Set<String> keys = BCKCoreAPI.getCoreConfigKeys();
        if (keys.isEmpty()) {
            source.sendFailure(tr("bck.config.list.empty", "No core config keys available"));
            return 0;
        }
        source.sendSuccess(() -> tr("bck.config.list.header", "Core config keys (%d):", keys.size()), false);
        for (String k : keys) {
            String value = BCKCoreAPI.getCoreConfigValue(k, "");
            source.sendSuccess(() -> tr("bck.config.list.entry", " - %s = %s", k, value), false);
        }
        return 1;
    }

    private static int getCoreConfig(CommandSourceStack source, String key) {
        // Passing null as the default lets a missing key be detected and reported separately from
        // a present one.
        String value = BCKCoreAPI.getCoreConfigValue(key, null);
        if (value == null) {
            source.sendFailure(tr("bck.config.get.notfound", "Config key not found: %s", key));
            return 0;
        }
        source.sendSuccess(() -> tr("bck.config.get.ok", "%s = %s", key, value), false);
        return 1;
    }

    private static int setCoreConfig(CommandSourceStack source, String key, String value) {
        // setCoreConfigValue decides whether the key and value are accepted. State is saved, and
        // the change broadcast, only on success.
        boolean ok = BCKCoreAPI.setCoreConfigValue(key, value);
        if (!ok) {
            source.sendFailure(tr("bck.config.set.failed", "Failed to set config %s", key));
            return 0;
        }
        BCKCoreAPI.saveRuntimeState();
        source.sendSuccess(() -> tr("bck.config.set.ok", "Config set: %s = %s", key, value), true);
        return 1;
    }

    private static int listCommandPermissions(CommandSourceStack source, String rawPrefix) {
        // Normalises the prefix: "gamemode" becomes "bck.command.gamemode", while "bck.command.tp"
        // stays unchanged. The bare list node passes "bck.command." itself, which matches every
        // command permission.
        String prefix = rawPrefix.startsWith("bck.command.") ? rawPrefix : "bck.command." + rawPrefix;
        // Matches come from the sorted list and are capped at the first 80. With 120 matching ids,
        // only the first 80 alphabetically are shown, and both header and footer report 80.
        List<String> matches = commandPermissionIds().stream()
                .filter(id -> id.startsWith(prefix))
                .limit(80)
                .toList();

        if (matches.isEmpty()) {
            source.sendFailure(tr("bck.command.list.empty", "No command permissions found for prefix: %s", prefix));
            return 0;
        }

        source.sendSuccess(() -> tr("bck.command.list.header", "Command Permissions (%d) for %s:", matches.size(), prefix), false);
        for (String p : matches) {
            source.sendSuccess(() -> tr("bck.command.list.entry", " - %s", p), false);
        }
        source.sendSuccess(() -> tr("bck.command.list.footer", "(total: %d)", matches.size()), false);
        return 1;
    }

    /**
     * Filters every permission id to those starting with bck.command., sorted alphabetically. Both
     * the command suggestions and listCommandPermissions read it, so they agree on order.
     */
    private static List<String> commandPermissionIds() {
        return BCKCoreAPI.getPermissionIds().stream()
                .filter(id -> id.startsWith("bck.command."))
                .sorted()
                .collect(Collectors.toList());
    }

    private static int inheritRole(CommandSourceStack source, String roleId, String parentRoleId) {
        // addRoleParent makes parentRoleId a parent of roleId, shown in messages as role <-
        // parent. State is saved only on success.
        boolean ok = BCKCoreAPI.addRoleParent(roleId, parentRoleId);
        if (ok) {
            BCKCoreAPI.saveRuntimeState();
            source.sendSuccess(() -> tr("bck.role.inherit.ok", "Inheritance Added: %s <- %s", roleId, parentRoleId), true);
            return 1;
        }
        source.sendFailure(tr("bck.role.inherit.failed", "Failed to set inheritance %s <- %s", roleId, parentRoleId));
        return 0;
    }

    private static int showModuleHelp(CommandSourceStack source) {
        // Sends a fixed multi-line help text through tr with broadcasting off. The text lists the
        // module subcommands.
        source.sendSuccess(() -> tr("bck.module.help",
                "Module commands:\n" +
                        "  /bck module list - List modules\n" +
                        "  /bck module enable <id> - Enable module\n" +
                        "  /bck module disable <id> - Disable module\n" +
                        "  /bck module config <id> <key> <value> - Set module config\n" +
                        "  /bck module help - Show help"),
                false);
        return 1;
    }

    // ----------------------------------------------------------------------------
    private static boolean hasBypassPermission(CommandSourceStack source) {
        // Sources at permission level 2 pass at once. A player entity then needs
        // bck.permissions.bypass, checked through hasPermission with its UUID string. Any other
        // entity is refused, and a source with no entity passes.
        if (source.hasPermission(2)) return true;
        if (source.getEntity() != null) {
            if (source.getEntity() instanceof ServerPlayer player) {
                return BCKCoreAPI.hasPermission(player.getStringUUID(), "bck.permissions.bypass");
            }
            return false;
        }
        return true; // console (no entity) allowed
    }

    private static String resolvePlayerArg(CommandSourceStack source, String arg) {
        // If arg matches online player name, map to uuid string.
        ServerPlayer online = source.getServer().getPlayerList().getPlayerByName(arg);
        return online != null ? online.getStringUUID() : arg; // allow raw uuid or offline name
    }
}
