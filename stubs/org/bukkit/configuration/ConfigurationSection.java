// Stand-in for Bukkit's configuration: a YAML map read by dotted paths.
package org.bukkit.configuration;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;

public class ConfigurationSection {
    private final Map<?, ?> values;

    private ConfigurationSection(Map<?, ?> values) { this.values = values; }

    /**
     * Bukkit's ConfigurationSection has no such factory; Bukkit reads YAML files through
     * YamlConfiguration instead.
     */
    public static ConfigurationSection load(InputStream in) { return new ConfigurationSection(new Yaml().load(in)); }

    private Object get(String path) {
        Object value = values;
        for (String key : path.split("\\.")) value = value instanceof Map<?, ?> map ? map.get(key) : null;
        return value;
    }

    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    public List<String> getStringList(String path) {
        return get(path) instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of();
    }

    public double getDouble(String path) { return getDouble(path, 0); }

    public double getDouble(String path, double def) { return get(path) instanceof Number number ? number.doubleValue() : def; }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> map ? new ConfigurationSection(map) : null;
    }

    // Keys in file order; only the top level is read, as the shop asks for no more.
    @SuppressWarnings("unchecked")
    public Set<String> getKeys(boolean deep) { return (Set<String>) values.keySet(); }
}
