// Stand-in for Forge's ForgeConfigSpec: typed values with defaults and ranges under dotted paths,
// loaded by the launcher from the mod's config file.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private boolean loaded;

    private ForgeConfigSpec(List<ConfigValue<?>> values) { this.values = List.copyOf(values); }

    public boolean isLoaded() { return loaded; }
    public List<ConfigValue<?>> values() { return values; }

    /** Takes each value from the map by its dotted path; a missing or invalid one keeps its default. */
    public void load(Map<String, Object> read) {
        for (ConfigValue<?> value : values) value.accept(read.get(String.join(".", value.path)));
        loaded = true;
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment = "";

        public Builder comment(String... lines) { comment = String.join("\n", lines); return this; }
        /**
         * A dotted section stays one path element here, whereas Forge splits it at the dots;
         * define keys are kept whole in the same way.
         */
        public Builder push(String section) { path.add(section); return this; }
        /**
         * Popping an empty path throws IndexOutOfBoundsException here, where Forge's check throws
         * IllegalArgumentException.
         */
        public Builder pop() { path.remove(path.size() - 1); return this; }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = "";
            return value;
        }

        private List<String> at(String key) {
            List<String> full = new ArrayList<>(path);
            full.add(key);
            return full;
        }

        public BooleanValue define(String key, boolean value) {
            return add(new BooleanValue(at(key), value, comment));
        }

        public IntValue defineInRange(String key, int value, int min, int max) {
            return add(new IntValue(at(key), value, comment + range(min, max), min, max));
        }

        public DoubleValue defineInRange(String key, double value, double min, double max) {
            return add(new DoubleValue(at(key), value, comment + range(min, max), min, max));
        }

        private String range(Object min, Object max) { return (comment.isEmpty() ? "" : "\n") + "Range: " + min + " ~ " + max; }

        public ForgeConfigSpec build() { return new ForgeConfigSpec(values); }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private final Class<T> type;
        private final Predicate<T> valid;
        private T value;

        ConfigValue(List<String> path, T defaultValue, String comment, Class<T> type, Predicate<T> valid) {
            this.path = List.copyOf(path);
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.type = type;
            this.valid = valid;
        }

        public List<String> getPath() { return path; }
        public T getDefault() { return defaultValue; }
        public String comment() { return comment; }

        @Override public T get() {
            if (value == null) throw new IllegalStateException("Cannot get config value before config is loaded: " + path);
            return value;
        }

        /**
         * This only stores the value in memory, with no range check, nothing saved and no need for
         * a loaded config; Forge's set writes into the loaded config and throws when none is
         * present.
         */
        public void set(T next) { value = next; }

        void accept(Object read) {
            Object converted = read instanceof Number n && type == Double.class ? (Object) n.doubleValue()
                    : read instanceof Number n && type == Integer.class && n.doubleValue() == n.intValue() ? (Object) n.intValue()
                    : read;
            value = type.isInstance(converted) && valid.test(type.cast(converted)) ? type.cast(converted) : defaultValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean value, String comment) { super(path, value, comment, Boolean.class, v -> true); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int value, String comment, int min, int max) {
            super(path, value, comment, Integer.class, v -> v >= min && v <= max);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double value, String comment, double min, double max) {
            super(path, value, comment, Double.class, v -> v >= min && v <= max);
        }
    }
}
