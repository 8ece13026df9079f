// Stand-in for the Bukkit server API: a configuration kept in a YAML file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection {
	private final File file;

	/** Reads the file, where it exists, over the defaults that the given YAML holds. */
	public FileConfiguration(File file, InputStream defaultYaml) {
		this.file = file;
		try {
			if (defaultYaml != null) {
				try (InputStream in = defaultYaml) {
					defaults = orEmpty(new Yaml().load(in));
				}
			}
			if (file.exists()) {
				try (Reader reader = Files.newBufferedReader(file.toPath())) {
					values = orEmpty(new Yaml().load(reader));
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Writes the values that are set, not the defaults. */
	public void save() {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try {
			file.getParentFile().mkdirs();
			Files.writeString(file.toPath(), new Yaml(options).dump(values));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static Map<String, Object> orEmpty(Map<String, Object> loaded) {
		return loaded == null ? new LinkedHashMap<>() : loaded;
	}
}
