// Stand-in for Paper's server API.
package org.bukkit.configuration;

import java.util.Map;
import java.util.Objects;

public class ConfigurationSection {
    private final Map<?, ?> values;

    public ConfigurationSection(Map<?, ?> values) {
        this.values = values;
    }

    /**
     * Looks only in the wrapped map; unlike Bukkit, no defaults section is consulted.
     */
    private Object get(String path) {
        Object value = values;
        for (String key : path.split("\\.")) value = value instanceof Map<?, ?> map ? map.get(key) : null;
        return value;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> map ? new ConfigurationSection(map) : null;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        return Objects.toString(get(path), def);
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }
}
