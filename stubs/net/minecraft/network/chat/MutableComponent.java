// Stand-in for Minecraft's MutableComponent: literal text, or a key resolved through the lang files at read time (see README).
package net.minecraft.network.chat;

import net.minecraft.locale.Language;

import java.util.IllegalFormatException;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final StringBuilder siblings = new StringBuilder();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(String more) {
        siblings.append(more);
        return this;
    }

    /**
     * Flattened to text at once here; Minecraft keeps it as a child component.
     */
    public MutableComponent append(Component more) {
        return append(more.getString());
    }

    /**
     * Ignored here; Minecraft applies the given formats to the component's style.
     */
    public MutableComponent withStyle(Object... styles) {
        return this;
    }

    public String getKey() { return key; }

    @Override public String getString() {
        if (key == null) {
            return text + siblings;
        }
        String pattern = Language.getInstance().getOrDefault(key);
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
        }
        try {
            return String.format(pattern, shown) + siblings;
        } catch (IllegalFormatException e) {
            return pattern + siblings;
        }
    }

    @Override public String toString() { return getString(); }
}
