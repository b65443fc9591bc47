/*
 * Builds the widget for a setting key and its typed value.
 */
package fr.galbetix.bck.client.screen;

@FunctionalInterface
public interface ConfigWidgetFactory<T> {
	ConfigWidget create(String key, T value);
}
