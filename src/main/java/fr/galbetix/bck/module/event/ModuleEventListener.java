package fr.galbetix.bck.module.event;

/**
 * Interface pour écouter les événements du cycle de vie des modules.
 *
 * <p>Les implémentations peuvent être enregistrées avec
 * {@link ModuleEventBus#registerListener(ModuleEventListener)}.</p>
 */
public interface ModuleEventListener {

    /**
     * Appelée quand un événement pertinent est publié.
     */
    void onModuleEvent(ModuleEvent event);

    /**
     * Retourne un nom lisible pour ce listener.
     */
    String getListenerName();

    /**
     * Indique si ce listener est intéressé par un type d'événement.
     */
    default boolean isInterestedIn(ModuleEvent.EventType eventType) {
        // By default a listener accepts every event type.
        return true;
    }

    /**
     * Indique si ce listener est intéressé par un module donné.
     */
    default boolean isInterestedIn(String moduleId) {
        // By default a listener accepts every module id.
        return true;
    }
}
