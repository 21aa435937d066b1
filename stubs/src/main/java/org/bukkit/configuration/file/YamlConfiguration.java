// A stand-in for the Bukkit API: top-level keys of a YAML file, read and written through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration cfg = new YamlConfiguration();
        try {
            Map<String, Object> map = new Yaml().load(Files.readString(file.toPath()));
            if (map != null) {
                cfg.values.putAll(map);
            }
        } catch (IOException ex) {
            // A missing or unreadable file throws here, unlike Bukkit, which logs the error and
            // returns an empty configuration.
            throw new UncheckedIOException(ex);
        }
        return cfg;
    }

    public String getString(String key, String def) {
        Object value = values.get(key);
        return value == null ? def : value.toString();
    }

    public List<String> getStringList(String key) {
        List<String> list = new ArrayList<>();
        if (values.get(key) instanceof List<?> value) {
            value.forEach(o -> list.add(String.valueOf(o)));
        }
        return list;
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public void save(File file) throws IOException {
        Files.writeString(file.toPath(), new Yaml().dump(values));
    }
}
