// Stand-in for the Bukkit API (stubs/): a plugin's command, run by its executor.
package org.bukkit.command;

import java.util.List;

public class PluginCommand extends Command {

	private CommandExecutor executor;

	public PluginCommand(String name) {
		super(name);
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	@Override
	public boolean execute(CommandSender sender, String label, String[] args) {
		return executor != null && executor.onCommand(sender, this, label, args);
	}

	/** Uses the executor when it also completes, as a Bukkit server does. */
	public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
		return executor instanceof TabCompleter ? ((TabCompleter) executor).onTabComplete(sender, this, alias, args) : null;
	}
}
