// Stand-in for Forge 47 (see README): a config's keys, sections, comments, defaults and ranges, and
// the file they are loaded from and written to through night-config.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private CommentedFileConfig config;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
    }

    /**
     * Loads the file. A missing file is written with every key's default; a key that is missing, of
     * the wrong type or out of its range is put back to its default and the file saved.
     */
    public void load(Path file) {
        // Forge's own spec has no method like this one; Forge loads each registered config file
        // itself and posts config events, which this stub never does.
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        CommentedFileConfig loaded = CommentedFileConfig.builder(file).preserveInsertionOrder().sync().build();
        boolean corrected = !Files.exists(file);
        if (!corrected) loaded.load();
        for (ConfigValue<?> value : values) {
            if (!value.valid.test(loaded.get(value.path))) {
                loaded.set(value.path, value.defaultValue);
                corrected = true;
            }
            if (value.comment != null) loaded.setComment(value.path, value.comment);
        }
        sectionComments.forEach(loaded::setComment);
        if (corrected) loaded.save();
        config = loaded;
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        /** Applies to the next key or section. */
        String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            if (comment != null) sectionComments.put(List.copyOf(path), comment);
            comment = null;
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(), name, defaultValue, v -> v instanceof Boolean);
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(), name, defaultValue, v -> v instanceof Integer i && i >= min && i <= max);
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(), name, defaultValue, v -> v instanceof Double d && d >= min && d <= max);
        }

        private <T, V extends ConfigValue<T>> V add(V value, String name, T defaultValue, Predicate<Object> valid) {
            List<String> keyPath = new ArrayList<>(path);
            keyPath.add(name);
            value.path = List.copyOf(keyPath);
            value.comment = comment;
            value.defaultValue = defaultValue;
            value.valid = valid;
            comment = null;
            values.add(value);
            return value;
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(List.copyOf(values), sectionComments);
            for (ConfigValue<?> value : values) value.spec = spec;
            return spec;
        }
    }

    public static class ConfigValue<T> {
        ForgeConfigSpec spec;
        List<String> path;
        String comment;
        T defaultValue;
        Predicate<Object> valid;

        /**
         * Each call reads the value from the loaded file config, whereas Forge caches the value
         * until the config is reloaded.
         */
        public T get() {
            return loadedConfig().get(path);
        }

        public void set(T value) {
            loadedConfig().set(path, value);
        }

        private CommentedFileConfig loadedConfig() {
            if (spec == null || spec.config == null) throw new IllegalStateException("Cannot get config value before config is loaded");
            return spec.config;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
    }

    public static class IntValue extends ConfigValue<Integer> {
    }

    public static class DoubleValue extends ConfigValue<Double> {
    }
}
