// Stand-in for NeoForge's Event base class; keeps the cancelled flag of ICancellableEvent (see README).
package net.neoforged.bus.api;

public abstract class Event {
    boolean canceled;
}
