/*
 * Keeps a process-wide map from a value's exact runtime class to a widget factory, which
 * ConfigWidget.create consults before its built-in type checks. Registration is first-wins, and
 * the lookup uses value.getClass() exactly, so a factory registered for a superclass or interface
 * never matches a subclass value.
 */
package fr.galbetix.bck.client.screen;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class BCKConfigEditors {
	private static final ConcurrentMap<Class<?>, ConfigWidgetFactory<?>> FACTORIES =
			new ConcurrentHashMap<>();

	private BCKConfigEditors() {
	}

	public static <T> void register(Class<T> valueClass, ConfigWidgetFactory<T> factory) {
		Objects.requireNonNull(valueClass, "valueClass");
		Objects.requireNonNull(factory, "factory");

		// putIfAbsent keeps concurrent registrations for one class consistent; registering the
		// same factory instance again does nothing, while a different factory throws.
		ConfigWidgetFactory<?> existing = FACTORIES.putIfAbsent(valueClass, factory);
		if (existing != null && existing != factory) {
			throw new IllegalArgumentException(
					"A configuration editor is already registered for " + valueClass.getName());
		}
	}

	public static boolean unregister(Class<?> valueClass) {
		return FACTORIES.remove(valueClass) != null;
	}

	static ConfigWidget create(String key, Object value) {
		if (value == null) {
			return null;
		}

		ConfigWidgetFactory<?> factory = FACTORIES.get(value.getClass());
		return factory == null ? null : create(factory, key, value);
	}

	@SuppressWarnings("unchecked")
	private static <T> ConfigWidget create(ConfigWidgetFactory<T> factory, String key,
			Object value) {
		return factory.create(key, (T) value);
	}
}
