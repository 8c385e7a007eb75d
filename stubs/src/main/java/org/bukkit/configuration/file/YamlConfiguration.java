// Stand-in for the Bukkit API (stubs/): a FileConfiguration written as YAML by snakeyaml, its
// header as leading "# " lines.
package org.bukkit.configuration.file;

import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

	@Override
	public String saveToString() {
		StringBuilder text = new StringBuilder();
		if (options().copyHeader() && options().header() != null) {
			for (String line : options().header().split("\r?\n")) {
				text.append("# ").append(line).append('\n');
			}
		}
		DumperOptions dumper = new DumperOptions();
		dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		return text.append(new Yaml(dumper).dump(values)).toString();
	}

	@Override
	public void loadFromString(String contents) {
		StringBuilder header = new StringBuilder();
		for (String line : contents.split("\r?\n")) {
			if (!line.startsWith("#")) {
				break;
			}
			header.append(header.length() > 0 ? "\n" : "").append(line.replaceFirst("^# ?", ""));
		}
		options().header(header.length() > 0 ? header.toString() : null);
		values.clear();
		Object loaded = new Yaml().load(contents);
		// In this stub, a top level that is not a map leaves the config empty, unlike Bukkit,
		// which throws InvalidConfigurationException.
		if (loaded instanceof Map) {
			((Map<?, ?>) loaded).forEach((key, value) -> set(String.valueOf(key), value));
		}
	}
}
