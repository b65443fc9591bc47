/*
 * Carries one module lifecycle notification: the module id, a type from the nested enum, the
 * publishing object, optional extra arguments, and the wall-clock time in milliseconds when it was
 * built. Instances are handed to ModuleEventBus.publish and read by listeners.
 */
package fr.galbetix.bck.module.event;

/**
 * Représente un événement lié au cycle de vie d'un module.
 */
public class ModuleEvent {

    private final String moduleId;
    private final EventType eventType;
    private final Object source;
    private final long timestamp;
    private final Object[] data;

    public enum EventType {
        MODULE_ENABLED("Module activé"),
        MODULE_DISABLED("Module désactivé"),
        MODULE_INITIALIZED("Module initialisé"),
        MODULE_UNLOADED("Module déchargé"),
        MODULE_CONFIG_LOADED("Configuration du module chargée"),
        MODULE_CONFIG_SAVED("Configuration du module sauvegardée"),
        CUSTOM("Événement personnalisé");

        /**
         * Holds a readable label for each type. toString prints the enum constant name, not this
         * text.
         */
        public final String description;

        EventType(String description) {
            this.description = description;
        }
    }

    public ModuleEvent(String moduleId, EventType eventType, Object source, Object... data) {
        this.moduleId = moduleId;
        this.eventType = eventType;
        this.source = source;
        // The varargs array is stored as given, and getData returns that same array.
        this.data = data;
        this.timestamp = System.currentTimeMillis();
    }

    public String getModuleId() {
        return moduleId;
    }

    public EventType getEventType() {
        return eventType;
    }

    public Object getSource() {
        return source;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Object[] getData() {
        return data;
    }

    public Object getDataAt(int index) {
        // An out-of-range index yields null instead of throwing; for example, index 2 on a
        // two-element array returns null. A stored null element reads the same way.
        if (index >= 0 && index < data.length) {
            return data[index];
        }
        return null;
    }

    @Override
    public String toString() {
        return "ModuleEvent{moduleId='" + moduleId + "', eventType=" + eventType + ", timestamp=" + timestamp + "}";
    }
}
