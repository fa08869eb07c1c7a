/* Stand-in for the Bukkit API (not the real one): what a plug-in's plugin.yml says of it. */
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
    private final Map<String, Object> yaml;

    /**
     * Unlike Bukkit, whose constructor throws InvalidDescriptionException when name, main or
     * version is missing or malformed, this stub checks nothing and keeps whatever YAML it parses.
     */
    public PluginDescriptionFile(InputStream stream) {
        yaml = new Yaml().load(stream);
    }

    private String text(String key) {
        return yaml.get(key) == null ? null : yaml.get(key).toString();
    }

    public String getName() {
        return text("name");
    }

    public String getMain() {
        return text("main");
    }

    public String getVersion() {
        return text("version");
    }

    public String getWebsite() {
        return text("website");
    }

    public List<String> getAuthors() {
        List<String> authors = new ArrayList<>();
        if (yaml.get("author") != null) authors.add(text("author"));
        if (yaml.get("authors") instanceof List) ((List<?>) yaml.get("authors")).forEach(a -> authors.add(String.valueOf(a)));
        return authors;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getCommands() {
        return yaml.get("commands") instanceof Map ? (Map<String, Object>) yaml.get("commands") : Collections.emptyMap();
    }
}
