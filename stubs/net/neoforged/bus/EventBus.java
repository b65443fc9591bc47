// Stand-in for NeoForge's event bus: delivers each event to the listeners of its type, by priority then in the order they were added, until one cancels it (see README).
package net.neoforged.bus;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class EventBus implements IEventBus {
    /** eventType is null for a bare lambda, whose type shows only when the call casts the event. */
    private record Listener(Object owner, Class<?> eventType, EventPriority priority, Consumer<Event> action) {
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        add(new Listener(listener, null, EventPriority.NORMAL, (Consumer<Event>) listener));
    }

    /** A Class registers its static @SubscribeEvent methods, an instance its instance ones; registering the same target twice is a no-op. */
    @Override
    public void register(Object target) {
        if (listeners.stream().anyMatch(l -> l.owner() == target)) {
            return;
        }
        boolean statics = target instanceof Class<?>;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        for (Method method : type.getDeclaredMethods()) {
            // Methods without exactly one argument are skipped here, whereas NeoForge's bus throws
            // for them.
            if (!method.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(method.getModifiers()) != statics
                    || method.getParameterCount() != 1) {
                continue;
            }
            method.setAccessible(true);
            Object receiver = statics ? null : target;
            add(new Listener(target, method.getParameterTypes()[0], method.getAnnotation(SubscribeEvent.class).priority(),
                    event -> invoke(method, receiver, event)));
        }
    }

    /** After every listener of the same or a higher priority. */
    private void add(Listener listener) {
        int at = 0;
        while (at < listeners.size() && listeners.get(at).priority().compareTo(listener.priority()) <= 0) {
            at++;
        }
        listeners.add(at, listener);
    }

    @Override
    public void unregister(Object target) {
        listeners.removeIf(l -> l.owner() == target);
    }

    @Override
    public <T extends Event> T post(T event) {
        for (Listener listener : listeners) {
            if (event instanceof ICancellableEvent cancellable && cancellable.isCanceled()) {
                break; // as on NeoForge, no listener here asks for cancelled events
            }
            if (listener.eventType() != null) {
                if (listener.eventType().isInstance(event)) {
                    listener.action().accept(event);
                }
                continue;
            }
            try {
                listener.action().accept(event);
            } catch (ClassCastException e) {
                // The lambda's own cast failed before its body ran (the top frame is the bus or the
                // hidden lambda class): the event is not of the listener's type.
                String top = e.getStackTrace().length == 0 ? "" : e.getStackTrace()[0].getClassName();
                if (!top.equals(EventBus.class.getName()) && !top.contains("$$Lambda")) {
                    throw e;
                }
            }
        }
        return event;
    }

    private static void invoke(Method method, Object receiver, Event event) {
        try {
            method.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException r ? r : new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The game is gone: forget every listener (the console calls this when it stops). */
    public void clear() {
        listeners.clear();
    }
}
