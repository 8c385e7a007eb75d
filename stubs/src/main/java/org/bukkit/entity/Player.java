// Stand-in for the Bukkit API (stubs/): only the members the plugin calls.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {

	void chat(String message);

	boolean hasPlayedBefore();

	Player getPlayer();
}
