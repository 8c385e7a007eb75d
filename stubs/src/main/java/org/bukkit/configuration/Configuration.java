// Stand-in for the Bukkit API (stubs/): only the members the plugin calls.
package org.bukkit.configuration;

import java.util.Set;

public interface Configuration {

	Set<String> getKeys(boolean deep);

	boolean isSet(String path);

	void set(String path, Object value);

	Object get(String path);

	Configuration getDefaults();
}
