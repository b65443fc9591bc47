/*
 * Routes module lifecycle events to listeners kept in three places: a global list, lists keyed by
 * module id, and lists keyed by event type. publish walks them in that order and filters each
 * listener through its isInterestedIn methods. A listener held in several places is called once
 * per place. One shared instance is reached through getInstance, and a flag can switch delivery
 * off without dropping any registration.
 */
package fr.galbetix.bck.module.event;

import fr.galbetix.bck.Core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Bus d'événements pour la gestion du cycle de vie des modules.
 *
 * <p>Permet d'enregistrer des listeners pour certains types d'événements
 * et de les notifier de façon découplée du chargement des modules.</p>
 */
public class ModuleEventBus {

    private static final ModuleEventBus INSTANCE = new ModuleEventBus();

    /**
     * registerListener keeps at most one entry per listener (compared with equals), while the
     * keyed lists accept duplicates.
     */
    private final List<ModuleEventListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, List<ModuleEventListener>> moduleListeners = new HashMap<>();
    private final Map<ModuleEvent.EventType, List<ModuleEventListener>> typeListeners = new HashMap<>();
    /**
     * When false, publish returns at once, and events published meanwhile are neither queued nor
     * replayed.
     */
    private boolean enabled = true;

    private ModuleEventBus() {
        // Constructeur privé pour singleton
    }

    public static ModuleEventBus getInstance() {
        return INSTANCE;
    }

    public void registerListener(ModuleEventListener listener) {
        if (listener == null) return;
        // The contains check makes a repeat registration a no-op, so the debug line is logged only
        // on the first add.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            Core.debug("§5EventBus", "§dListener registered: §e" + listener.getListenerName());
        }
    }

    public void unregisterListener(ModuleEventListener listener) {
        // A null listener is ignored, and the log line appears only when the listener was actually
        // present.
        if (listener != null && listeners.remove(listener)) {
            Core.debug("§5EventBus", "§dListener unregistered: §e" + listener.getListenerName());
        }
    }

    public void registerModuleListener(String moduleId, ModuleEventListener listener) {
        if (listener == null || moduleId == null) return;
        // Only the per-module list holds it, so it hears each event of that module once.
        moduleListeners.computeIfAbsent(moduleId, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void unregisterModuleListener(String moduleId, ModuleEventListener listener) {
        if (moduleId == null) return;
        // An unknown module id, or a listener that is not in the list, leaves everything
        // unchanged. A list emptied by removal stays in the map.
        List<ModuleEventListener> list = moduleListeners.get(moduleId);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void registerTypeListener(ModuleEvent.EventType eventType, ModuleEventListener listener) {
        if (listener == null || eventType == null) return;
        // Same as module registration: only the per-type list holds it.
        typeListeners.computeIfAbsent(eventType, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void unregisterTypeListener(ModuleEvent.EventType eventType, ModuleEventListener listener) {
        if (eventType == null) return;
        List<ModuleEventListener> list = typeListeners.get(eventType);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void publish(ModuleEvent event) {
        // A null event or a disabled bus delivers nothing.
        if (!enabled || event == null) return;

        try {
            // Global listeners must accept both the type and the module id. For example,
            // BlackoutEventListener registered here would hear every type, but only for module id
            // "bck_blackout".
            for (ModuleEventListener listener : listeners) {
                if (shouldNotifyListener(listener, event)) {
                    try {
                        listener.onModuleEvent(event);
                    } catch (Exception e) {
                        Core.error("§5EventBus", "§4Error in listener §c" + listener.getListenerName(), e);
                    }
                }
            }

            // Registering under a module already fixes the module, so only the type is checked
            // here.
            List<ModuleEventListener> moduleSpecificListeners = moduleListeners.get(event.getModuleId());
            if (moduleSpecificListeners != null) {
                for (ModuleEventListener listener : moduleSpecificListeners) {
                    if (listener.isInterestedIn(event.getEventType())) {
                        try {
                            listener.onModuleEvent(event);
                        } catch (Exception e) {
                            Core.error("§5EventBus", "§4Error in listener §c" + listener.getListenerName(), e);
                        }
                    }
                }
            }

            List<ModuleEventListener> typeSpecificListeners = typeListeners.get(event.getEventType());
            if (typeSpecificListeners != null) {
                for (ModuleEventListener listener : typeSpecificListeners) {
                    // The type is already fixed by registration, so only the module id is checked
                    // here.
                    if (listener.isInterestedIn(event.getModuleId())) {
                        try {
                            listener.onModuleEvent(event);
                        } catch (Exception e) {
                            Core.error("§5EventBus", "§4Error in listener §c" + listener.getListenerName(), e);
                        }
                    }
                }
            }

        } catch (Exception e) {
            // This catch covers failures outside the wrapped calls, such as an isInterestedIn
            // method throwing. Such a failure ends delivery to all remaining listeners.
            Core.error("§5EventBus", "§4Error publishing event", e);
        }
    }

    private boolean shouldNotifyListener(ModuleEventListener listener, ModuleEvent event) {
        return listener.isInterestedIn(event.getEventType()) &&
               listener.isInterestedIn(event.getModuleId());
    }

    public List<ModuleEventListener> getAllListeners() {
        return new ArrayList<>(listeners);
    }

    public List<ModuleEventListener> getModuleListeners(String moduleId) {
        // Returns a copy, and an unknown module id gives an empty list.
        return new ArrayList<>(moduleListeners.getOrDefault(moduleId, Collections.emptyList()));
    }

    public void clearAllListeners() {
        listeners.clear();
        moduleListeners.clear();
        typeListeners.clear();
        Core.info("§5EventBus", "§aAll event listeners cleared");
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        Core.info("§5EventBus", enabled ? "§aEvent bus enabled" : "§cEvent bus disabled");
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void logListenerInfo() {
        Core.info("§5EventBus", "§d=== Event Bus Info ===");
        Core.info("§5EventBus", "§7Total listeners: §e" + listeners.size());
        // These counts are the number of module ids and event types that have a list, not the
        // number of listeners.
        Core.info("§5EventBus", "§7Module-specific listeners: §e" + moduleListeners.size());
        Core.info("§5EventBus", "§7Type-specific listeners: §e" + typeListeners.size());

        // Only global listeners are named here.
        for (ModuleEventListener listener : listeners) {
            Core.info("§5EventBus", "§7- §e" + listener.getListenerName());
        }
        Core.info("§5EventBus", "§d=======================");
    }
}
