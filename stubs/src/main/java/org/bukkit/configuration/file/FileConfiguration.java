// Stand-in for the Bukkit API (stubs/): values under dotted paths, falling back to the defaults,
// read from and written to a file by a subclass's text form.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.Configuration;

public abstract class FileConfiguration implements Configuration {

	protected final Map<String, Object> values = new LinkedHashMap<>();

	private final FileConfigurationOptions options = new FileConfigurationOptions();

	private Configuration defaults;

	public FileConfigurationOptions options() {
		return options;
	}

	public Configuration getDefaults() {
		return defaults;
	}

	public void setDefaults(Configuration defaults) {
		this.defaults = defaults;
	}

	public Set<String> getKeys(boolean deep) {
		Set<String> keys = new LinkedHashSet<>();
		collectKeys(values, "", deep, keys);
		return keys;
	}

	private static void collectKeys(Map<?, ?> section, String prefix, boolean deep, Set<String> keys) {
		for (Map.Entry<?, ?> entry : section.entrySet()) {
			keys.add(prefix + entry.getKey());
			if (deep && entry.getValue() instanceof Map) {
				collectKeys((Map<?, ?>) entry.getValue(), prefix + entry.getKey() + ".", true, keys);
			}
		}
	}

	private Object find(String path) {
		Object node = values;
		for (String key : path.split("\\.")) {
			if (!(node instanceof Map)) {
				return null;
			}
			node = ((Map<?, ?>) node).get(key);
		}
		return node;
	}

	public boolean isSet(String path) {
		return find(path) != null;
	}

	public Object get(String path) {
		Object value = find(path);
		return value == null && defaults != null ? defaults.get(path) : value;
	}

	public boolean contains(String path) {
		return get(path) != null;
	}

	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> section = values;
		for (int i = 0; i < keys.length - 1; i++) {
			if (!(section.get(keys[i]) instanceof Map)) {
				section.put(keys[i], new LinkedHashMap<String, Object>());
			}
			section = (Map<String, Object>) section.get(keys[i]);
		}
		if (value == null) {
			section.remove(keys[keys.length - 1]);
		} else {
			section.put(keys[keys.length - 1], copy(value));
		}
	}

	/** Copies sections and lists, so that no storage is shared with the value's source. */
	private static Object copy(Object value) {
		if (value instanceof Map) {
			Map<String, Object> section = new LinkedHashMap<>();
			((Map<?, ?>) value).forEach((key, child) -> section.put(String.valueOf(key), copy(child)));
			return section;
		}
		if (value instanceof List) {
			List<Object> list = new ArrayList<>();
			((List<?>) value).forEach(child -> list.add(copy(child)));
			return list;
		}
		return value;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	/**
	 * Every item is turned into text here, null and nested maps included, where Bukkit keeps only
	 * strings and primitive wrappers.
	 */
	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<>();
		Object value = get(path);
		if (value instanceof List) {
			for (Object item : (List<?>) value) {
				list.add(String.valueOf(item));
			}
		}
		return list;
	}

	public void save(File file) throws IOException {
		file.getAbsoluteFile().getParentFile().mkdirs();
		Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
	}

	public void load(File file) throws IOException {
		loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
	}

	public abstract String saveToString();

	public abstract void loadFromString(String contents);
}
