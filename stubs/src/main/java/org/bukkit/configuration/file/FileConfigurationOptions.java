// Stand-in for the Bukkit API (stubs/): the header a saved config opens with.
package org.bukkit.configuration.file;

public class FileConfigurationOptions {

	private String header;

	private boolean copyHeader = true;

	public String header() {
		return header;
	}

	public FileConfigurationOptions header(String value) {
		header = value;
		return this;
	}

	public boolean copyHeader() {
		return copyHeader;
	}

	public FileConfigurationOptions copyHeader(boolean value) {
		copyHeader = value;
		return this;
	}
}
