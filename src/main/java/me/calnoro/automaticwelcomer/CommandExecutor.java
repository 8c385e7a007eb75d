/*
 * Handles the /aw command and its tab completion by reading and editing the plugin's shared
 * configuration through Main.getInstance(). onCommand first refuses senders holding none of the
 * plugin's permission nodes. It then runs a chain of independent blocks, one per subcommand
 * (reload, help, disableplugin, add, view, del), each gated by its own group of nodes and each
 * acting only when args[0] names it. Messages live under WelcomeNewPlayerMessages.<player> and
 * WelcomeBackMessages.<player>, and most view and delete actions accept a player only if
 * isUserInConfig finds the name in the Users string list. Changes are written with set and then
 * saveConfig, and onTabComplete hands player senders to tabList, which builds suggestions from the
 * same permission groups and the argument position.
 */
package me.calnoro.automaticwelcomer;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * One instance serves as both executor and tab completer; it holds no fields, so every call reads
 * and writes the plugin config directly.
 */
public class CommandExecutor implements org.bukkit.command.CommandExecutor, TabCompleter{
	
	/**
	 * Only reload, help, disableplugin, the users listing and the user delete return true; every
	 * other path, including a finished add, view or message delete, ends in return false.
	 */
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// Commands other than aw skip all handling and reach the final return false.
		if (command.getName().equalsIgnoreCase("aw")) {
			// A sender holding none of these fourteen nodes gets only this refusal, whatever
			// arguments were typed.
			if (!sender.hasPermission("automaticwelcomer.*") && !sender.hasPermission("automaticwelcomer.reload") && !sender.hasPermission("automaticwelcomer.help") && !sender.hasPermission("automaticwelcomer.disableplugin") && !sender.hasPermission("automaticwelcomer.addwelcomemessage") && !sender.hasPermission("automaticwelcomer.viewwelcomemessage") && !sender.hasPermission("automaticwelcomer.delwelcomemessage") && !sender.hasPermission("automaticwelcomer.delwelcomemessage.others") && !sender.hasPermission("automaticwelcomer.viewwelcomemessage.others") && !sender.hasPermission("automaticwelcomer.addwelcomemessage.adduser") && !sender.hasPermission("automaticwelcomer.addwelcomemessage.others") && !sender.hasPermission("automaticwelcomer.deluser") && !sender.hasPermission("automaticwelcomer.deluser.others") && !sender.hasPermission("automaticwelcomer.viewusers")) {
				sender.sendMessage(ChatColor.RED + "You do not have permission to do this command!");
			}
			else if (args.length == 0) {
				// An empty argument list stops here, so every block below can read args[0] without
				// a length check.
				sender.sendMessage(ChatColor.WHITE + "[" + ChatColor.GOLD + "AutomaticWelcomer" + ChatColor.WHITE + "] " + ChatColor.RED + "No arguements entered. Try /aw help.");
			}
			else {
				// Each subcommand uses this pattern: the permission test comes first, and its else
				// branch sends a refusal only when args[0] names that subcommand, so control still
				// passes on to the later blocks, which then match nothing.
				if (sender.hasPermission("automaticwelcomer.reload") || sender.hasPermission("automaticwelcomer.*")) {
					if (args[0].equalsIgnoreCase("reload")) {
						sender.sendMessage(ChatColor.WHITE + "[" + ChatColor.GOLD + "AutomaticWelcomer" + ChatColor.WHITE + "] " + ChatColor.RED + " Config Reloaded");
						// The reply and log line go out before reloadConfig re-reads the config
						// file from disk.
						Main.getInstance().getLogger().info("AutomaticWelcomer Config Reloaded");
						Main.getInstance().reloadConfig();
						return true;
					}
				}
				else if (!sender.hasPermission("automaticwelcomer.reload") || !sender.hasPermission("automaticwelcomer.*")) {
					// Reached only when the sender lacks both nodes tested above; the refusal is
					// sent only for reload.
					if (args[0].equalsIgnoreCase("reload")) {
						sender.sendMessage(ChatColor.RED + "You do not have permission to do this command!");
					}
				}
				if (sender.hasPermission("automaticwelcomer.help") || sender.hasPermission("automaticwelcomer.*")){
					if (args[0].equalsIgnoreCase("help")) {
						sender.sendMessage(ChatColor.GOLD + "-----AutomaticWelcomer Help Menu-----");
						sender.sendMessage(ChatColor.RED + "/aw reload" + ChatColor.WHITE + " Reload the config.");
						sender.sendMessage(ChatColor.RED + "/aw disableplugin" + ChatColor.WHITE + " Disable automatic welcome messages.");
						sender.sendMessage(ChatColor.RED + "/aw add" + ChatColor.WHITE + " Add messages and users to the config.");
						sender.sendMessage(ChatColor.RED + "/aw del" + ChatColor.WHITE + " Delete messages and users from the config.");
						sender.sendMessage(ChatColor.RED + "/aw view" + ChatColor.WHITE + " View users messages and users in the config.");
						return true;
					}
				}
				else if (!sender.hasPermission("automaticwelcomer.help") || !sender.hasPermission("automaticwelcomer.*")){
					if (args[0].equalsIgnoreCase("help")) {
						sender.sendMessage(ChatColor.RED + "You do not have permission to do this command!");
					}
				}
				if (sender.hasPermission("automaticwelcomer.disableplugin") || sender.hasPermission("automaticwelcomer.*")){
					if (args[0].equalsIgnoreCase("disableplugin")) {
						// getBoolean yields false when DisablePlugin is absent, so the first use
						// on such a config writes true; each later use flips the stored value and
						// saves at once.
						if (Main.getInstance().getConfig().getBoolean("DisablePlugin")) {
							Main.getInstance().getConfig().set("DisablePlugin", false);
							Main.getInstance().saveConfig();
							sender.sendMessage(ChatColor.WHITE + "[" + ChatColor.GOLD + "AutomaticWelcomer" + ChatColor.WHITE + "] " + ChatColor.RED + "Enable automatic welcome messages.");
						}
						else {
							Main.getInstance().getConfig().set("DisablePlugin", true);
							Main.getInstance().saveConfig();
							sender.sendMessage(ChatColor.WHITE + "[" + ChatColor.GOLD + "AutomaticWelcomer" + ChatColor.WHITE + "] " + ChatColor.RED + "Disable automatic welcome messages.");
						}
						return true;
					}
				}
				else if (!sender.hasPermission("automaticwelcomer.disableplugin") || !sender.hasPermission("automaticwelcomer.*")){
					if (args[0].equalsIgnoreCase("disableplugin")) {
						sender.sendMessage(ChatColor.RED + "You do not have permission to do this command!");
					}
				}
				if (sender.hasPermission("automaticwelcomer.addwelcomemessage") || sender.hasPermission("automaticwelcomer.addwelcomemessage.others") || sender.hasPermission("automaticwelcomer.addwelcomemessage.adduser") || sender.hasPermission("automaticwelcomer.*")){
					if (args[0].equalsIgnoreCase("add")) {
						// At least four arguments are needed, so one or more message words follow
						// the player; for example /aw add welcome Steve hi has length 4.
						if (args.length < 4 || (!args[1].equalsIgnoreCase("welcomeback") && !args[1].equalsIgnoreCase("welcome"))){
							sender.sendMessage(ChatColor.WHITE + "[" + ChatColor.GOLD + "AutomaticWelcomer" + ChatColor.WHITE + "] " + ChatColor.RED + "Usage: /aw add <welcome/welcomeback> <player> <message>");
							return false;
						}
						else {
							StringBuilder sb = new StringBuilder();
							// Words from index 3 onward are joined with single spaces and trimmed,
							// so args [add, welcome, Steve, Hi, there] give the message "Hi
							// there".
							for (int i = 3; i < args.length; i++){
								sb.append(args[i]).append(" ");
							}
							
							String fullMessage = sb.toString().trim();
							
							// The usage check above already limits args[1] to welcome or
							// welcomeback, so the else branch is taken only for welcomeback with
							// an empty player argument.
							if (args[1].equalsIgnoreCase("welcome") || (args[1].equalsIgnoreCase("welcomeback") && !args[2].isEmpty())) {						
							
							String user = null;
							
							String configList = null;
							// The trailing dot lets configList + user form a nested path such as
							// WelcomeBackMessages.Steve, and configList.replace(".", "") gives the
							// bare section name used for the %welcomemessages% placeholder.
							if (args[1].equalsIgnoreCase("welcome")) {
								configList = "WelcomeNewPlayerMessages.";
							}
							if (args[1].equalsIgnoreCase("welcomeback")) {
								configList = "WelcomeBackMessages.";
							}
								
							if (args[1].equalsIgnoreCase("welcomeback") || args[1].equalsIgnoreCase("welcome")) {
								if (args.length > 3) {
									// With the others node or the wildcard, a listed name becomes
									// the target and the Added-Greeting-Message reply is sent now,
									// before the message is stored; an unlisted name leaves the
									// sender as the target for the moment.
									if (sender.hasPermission("automaticwelcomer.addwelcomemessage.others") || sender.hasPermission("automaticwelcomer.*")) {
										if (isUserInConfig(args[2])) {
											user = args[2];
											sender.sendMessage(ChatColor.WHITE + "[" + ChatColor.GOLD + "AutomaticWelcomer" + ChatColor.WHITE + "] " + Main.getInstance().getConfig().getString("Added-Greeting-Message").replaceAll("%player%", args[2]).replace("%message%", fullMessage).replaceAll("%welcomemessages%", configList.replace(".", "")).replaceAll("&", "§"));
										} 
										else user = sender.getName();
									}
									// With the adduser node or the wildcard, an unlisted name is
									// appended to Users, saved at once and made the target,
									// replacing the sender fallback set just above.
									if (sender.hasPermission("automaticwelcomer.addwelcomemessage.adduser") || sender.hasPermission("automaticwelcomer.*")) {
										if (!isUserInConfig(args[2])) {
											List<String> usersInConfig = Main.getInstance().getConfig().getStringList("Users");
											usersInConfig.add(args[2]);
											Main.getInstance().getConfig().set("Users", usersInConfig);
											user = args[2];
											Main.getInstance().saveConfig();
											sender.sendMessage(ChatColor.WHITE + "[" + ChatColor.GOLD + "AutomaticWelcomer" + ChatColor.WHITE + "] " + Main.getInstance().getConfig().getString("Added-User-Message").replaceAll("%player%", args[2]).replace("%message%", fullMessage).replaceAll("%welcomemessages%", configList.replace(".", "")).replaceAll("&", "§"));
										}
									}
									// These checks run after any addition above, so isUserInConfig
									// already sees a name just added; a target that is still
									// unlisted, or listed while the others node is missing, ends
									// the command with a refusal and nothing is stored.
									if (!isUserInConfig(args[2]) && !sender.hasPermission("automaticwelcomer.addwelcomemessage.adduser") && !sender.hasPermission("automaticwelcomer.*")) {
										sender.sendMessage(ChatColor.WHITE + "[" + ChatColor.GOLD + "AutomaticWelcomer" + ChatColor.WHITE + "] " + ChatColor.RED + "You do not have permission to add new users.");
										return false;
									}
									if (isUserInConfig(args[2]) && !sender.hasPermission("automaticwelcomer.addwelcomemessage.others") && !sender.hasPermission("automaticwelcomer.*")) {
										sender.sendMessage(ChatColor.WHITE + "[" + ChatColor.GOLD + "AutomaticWelcomer" + ChatColor.WHITE + "] " + ChatColor.RED + "You do not have permission to set other users welcome messages.");
										return false;
									}
								}							
							}
							else {
								sender.sendMessage(ChatColor.WHITE + "[" + ChatColor.GOLD + "AutomaticWelcomer" + ChatColor.WHITE + "] " + ChatColor.RED + "Usage: /aw add <welcome/welcomeback> <message> <player>");
								return false;
							}
								
								// Adds the target to Users in memory when it is missing; the list
								// is written back only if a Users key already exists, and it
								// reaches disk with the saveConfig below.
								if (!isUserInConfig(user)) {
									List<String> userList = Main.getInstance().getConfig().getStringList("Users");
									userList.add(user);
									if (Main.getInstance().getConfig().contains("Users")) {
										Main.getInstance().getConfig().set("Users", userList);
									}
								}
								
								// A missing path reads as an empty list; the new message is
								// appended at the end and written back, so it takes the next
								// number shown by /aw view.
								List<String> messages = Main.getInstance().getConfig().getStringList(configList + user);
								
								messages.add(fullMessage);
								Main.getInstance().getConfig().set(configList + user, messages);
								Main.getInstance().saveConfig();
							}
						}
					}
				}
				else if (!sender.hasPermission("automaticwelcomer.addwelcomemessage") || !sender.hasPermission("automaticwelcomer.addwelcomemessage.others") || !sender.hasPermission("automaticwelcomer.addwelcomemessage.adduser") || !sender.hasPermission("automaticwelcomer.*")){
					// Reached when the sender holds none of the add nodes; the refusal is sent
					// only for add.
					if (args[0].equalsIgnoreCase("add")) {
						sender.sendMessage(ChatColor.RED + "You do not have permission to do this command!");
					}
				}
				if (sender.hasPermission("automaticwelcomer.viewwelcomemessage") || sender.hasPermission("automaticwelcomer.viewwelcomemessage.others") || sender.hasPermission("automaticwelcomer.viewusers") || sender.hasPermission("automaticwelcomer.*")){
					if (args[0].equalsIgnoreCase("view")) {
						// view takes welcome, welcomeback or users as its second word; anything
						// else, or nothing, gets both usage lines.
						if (args.length < 2 || (!args[1].equalsIgnoreCase("welcomeback") && !args[1].equalsIgnoreCase("welcome") && !args[1].equalsIgnoreCase("users"))) {
							sender.sendMessage(ChatColor.WHITE + "[" + ChatColor.GOLD + "AutomaticWelcomer" + ChatColor.WHITE + "] " + ChatColor.RED + "Usage to view welcome messages: /aw view <welcome/welcomeback> <player>");
							sender.sendMessage(ChatColor.WHITE + "[" + ChatColor.GOLD + "AutomaticWelcomer" + ChatColor.WHITE + "] " + ChatColor.RED + "Usage to view users list: /aw view users");
							return false;
						}
						// This listing needs viewusers or the wildcard, while the outer block also
						// admits the view-message nodes; names are printed in stored order and
						// numbered from 1.
						if ((args[1].equalsIgnoreCase("users") && sender.hasPermission("automaticwelcomer.viewusers")) || (args[1].equalsIgnoreCase("users") && sender.hasPermission("automaticwelcomer.*"))) {
							sender.sendMessage(ChatColor.WHITE + "[" + ChatColor.GOLD + "AutomaticWelcomer" + ChatColor.WHITE + "] " + Main.getInstance().getConfig().getString("View-All-Users-Message").replaceAll("&", "§"));
								List<String> users = Main.getInstance().getConfig().getStringList("Users");
								int messageNum = 0;
								for (String user : users) {
									++messageNum;
									sender.sendMessage(ChatColor.WHITE + "[" + ChatColor.GOLD + "AutomaticWelcomer" + ChatColor.WHITE + "] " + ChatColor.GREEN + messageNum + ": " + ChatColor.RED + user);
								}
								return true;
						}
						if (sender.hasPermission("automaticwelcomer.viewwelcomemessage") || sender.hasPermission("automaticwelcomer.viewwelcomemessage.others") || sender.hasPermission("automaticwelcomer.*")){
							if (args[1].equalsIgnoreCase("welcome") || args[1].equalsIgnoreCase("welcomeback")) {
								
								String user = null;
								
								String configList = null;
								if (args[1].equalsIgnoreCase("welcome")) {
									configList = "WelcomeNewPlayerMessages.";
								}
								if (args[1].equalsIgnoreCase("welcomeback")) {
									configList = "WelcomeBackMessages.";
								}
									
								if (args[1].equalsIgnoreCase("welcomeback") || args[1].equalsIgnoreCase("welcome")) {
									// With the others node any listed name may be given; without
									// it the named player must equal the sender's name exactly,
									// case included; with no name the sender is the target. In
									// every case the target must be in Users.
									if (args.length > 2) {
										if (sender.hasPermission("automaticwelcomer.viewwelcomemessage.others") || sender.hasPermission("automaticwelcomer.*")) {
											if (isUserInConfig(args[2])) {
												user = args[2];
											}
											else {
												sender.sendMessage(ChatColor.WHITE + "[" + ChatColor.GOLD + "AutomaticWelcomer" + ChatColor.WHITE + "] " + ChatColor.RED + "User does not exist in the config.");
												return false;
											}
										} 
										else { 
											if (!sender.getName().equals(args[2])) {
												sender.sendMessage(ChatColor.WHITE + "[" + ChatColor.GOLD + "AutomaticWelcomer" + ChatColor.WHITE + "] " + ChatColor.RED + "You do not have permission to view other users welcome messages.");
												return false;
											}
											else if (!isUserInConfig(args[2])) {
												sender.sendMessage(ChatColor.WHITE + "[" + ChatColor.GOLD + "AutomaticWelcomer" + ChatColor.WHITE + "] " + ChatColor.RED + "User does not exist in the config.");
												return false;
											}
											else {
												user = sender.getName();
											}
										}
									}
									else {
										if (!isUserInConfig(sender.getName())) {
											sender.sendMessage(ChatColor.WHITE + "[" + ChatColor.GOLD + "AutomaticWelcomer" + ChatColor.WHITE + "] " + ChatColor.RED + "User does not exist in the config.");
											return false;
										}
										user = sender.getName();
									}
									// The header text comes from View-User-Message with %player%
									// and %welcomemessages% filled in, then every & becomes § so
									// colour codes written with & in the file show as formatting.
									sender.sendMessage(ChatColor.WHITE + "[" + ChatColor.GOLD + "AutomaticWelcomer" + ChatColor.WHITE + "] " + Main.getInstance().getConfig().getString("View-User-Message").replaceAll("%player%", user).replaceAll("%welcomemessages%", configList.replace(".", "")).replaceAll("&", "§"));
								
									// Numbers start at 1 and follow list order, the same numbers
									// del expects; a list [Hi, Welcome] prints 1: Hi and 2:
									// Welcome.
									List<String> messages = Main.getInstance().getConfig().getStringList(configList + user);
									int messageNum = 0;
									for (String message : messages) {
										++messageNum;
										sender.sendMessage(ChatColor.WHITE + "[" + ChatColor.GOLD + "AutomaticWelcomer" + ChatColor.WHITE + "] " + ChatColor.GREEN + messageNum + ": " + ChatColor.RED + message);
									}
								}
								else {
									sender.sendMessage(ChatColor.WHITE + "[" + ChatColor.GOLD + "AutomaticWelcomer" + ChatColor.WHITE + "] " + ChatColor.RED + "Usage: /aw view <welcome/welcomeback> <player>");
									return false;
								}
							}
						}
						else {
							// Reached when args[1] is users but the sender has neither viewusers
							// nor the wildcard and also lacks every view-message node.
							sender.sendMessage(ChatColor.RED + "You do not have permission to do this command!");
							return false;
						}
					}
				}
				else if (!sender.hasPermission("automaticwelcomer.viewwelcomemessage") || !sender.hasPermission("automaticwelcomer.viewwelcomemessage.others") || !sender.hasPermission("automaticwelcomer.viewusers") || !sender.hasPermission("automaticwelcomer.*")){
					// Reached only when the sender holds none of the view nodes; the refusal is
					// sent only for view.
					if (args[0].equalsIgnoreCase("view")) {
						sender.sendMessage(ChatColor.RED + "You do not have permission to do this command!");
					}
				}
				if (sender.hasPermission("automaticwelcomer.delwelcomemessage") || sender.hasPermission("automaticwelcomer.delwelcomemessage.others") || sender.hasPermission("automaticwelcomer.deluser") || sender.hasPermission("automaticwelcomer.deluser.others") || sender.hasPermission("automaticwelcomer.*")){
					if (args[0].equalsIgnoreCase("del")) {
						// Three arguments are the minimum for both forms: del user <player>, and
						// del <kind> <number>, where the player may be left off to mean the
						// sender.
						if (args.length < 3 || (!args[1].equalsIgnoreCase("welcomeback") && !args[1].equalsIgnoreCase("welcome") && !args[1].equalsIgnoreCase("user")) ){
							sender.sendMessage(ChatColor.WHITE + "[" + ChatColor.GOLD + "AutomaticWelcomer" + ChatColor.WHITE + "] " + ChatColor.RED + "Usage for deleting messages: /aw del <welcome/welcomeback> <number> <player>");
							sender.sendMessage(ChatColor.WHITE + "[" + ChatColor.GOLD + "AutomaticWelcomer" + ChatColor.WHITE + "] " + ChatColor.RED + "Usage for deleting a user and all their messages: /aw del user <player>");
							return false;
						}
						if (args[1].equalsIgnoreCase("welcome") || args[1].equalsIgnoreCase("welcomeback")) {
							
							String user = null;
							
							String configList = null;
							if (args[1].equalsIgnoreCase("welcome")) {
								configList = "WelcomeNewPlayerMessages.";
							}
							if (args[1].equalsIgnoreCase("welcomeback")) {
								configList = "WelcomeBackMessages.";
							}
							
							// The index must be a whole number of at most nine digits, so that it fits
							// in an int, before the target player is resolved.
							if (!args[2].matches("-?\\d{1,9}")) {
								sender.sendMessage(ChatColor.WHITE + "[" + ChatColor.GOLD + "AutomaticWelcomer" + ChatColor.WHITE + "] " + ChatColor.RED + "Usage: /aw del <welcome/welcomeback> <number> <player>");
								return false;
							}
								
							// Same target rules as view: a fourth argument names the player,
							// checked against the others node; without one the sender is the
							// target and must be listed.
							if (args.length > 3) {
								if (sender.hasPermission("automaticwelcomer.delwelcomemessage.others") || sender.hasPermission("automaticwelcomer.*")) {
									if (isUserInConfig(args[3])) {
										user = args[3];
									}
									else {
										sender.sendMessage(ChatColor.WHITE + "[" + ChatColor.GOLD + "AutomaticWelcomer" + ChatColor.WHITE + "] " + ChatColor.RED + "User does not exist in the config.");
										return false;
									}
								} 
								else { 
									if (!sender.getName().equals(args[3])) {
										sender.sendMessage(ChatColor.WHITE + "[" + ChatColor.GOLD + "AutomaticWelcomer" + ChatColor.WHITE + "] " + ChatColor.RED + "You do not have permission to delete other users welcome messages.");
										return false;
									}
									else if (!isUserInConfig(args[3])) {
										sender.sendMessage(ChatColor.WHITE + "[" + ChatColor.GOLD + "AutomaticWelcomer" + ChatColor.WHITE + "] " + ChatColor.RED + "User does not exist in the config.");
										return false;
									}
									else {
										user = sender.getName();
									}
								}
							}
							else {
								if (!isUserInConfig(sender.getName())) {
									sender.sendMessage(ChatColor.WHITE + "[" + ChatColor.GOLD + "AutomaticWelcomer" + ChatColor.WHITE + "] " + ChatColor.RED + "User does not exist in the config.");
									return false;
								}
								user = sender.getName();
							}
							
							// found counts matches so the not-found reply is sent at most once,
							// after the loop.
							List<String> messages = Main.getInstance().getConfig().getStringList(configList + user);
							int found = 0;
							
							for (int i = 0; i < messages.size(); i++) {
								// The number is 1-based: /aw del welcome 2 Steve with messages [a,
								// b, c] matches i = 1, removes b and leaves [a, c]. Zero or a
								// negative number never matches because i starts at 0, and the
								// format check above keeps parseInt from throwing.
								if (i == Integer.parseInt(args[2]) - 1 && i >= 0) {
									found++;
									// The reply is built before remove, so messages.get(i) still
									// returns the entry being deleted.
									sender.sendMessage(ChatColor.WHITE + "[" + ChatColor.GOLD + "AutomaticWelcomer" + ChatColor.WHITE + "] " + Main.getInstance().getConfig().getString("Deleted-Greeting-Message").replaceAll("%player%", user).replace("%message%", messages.get(i)).replaceAll("%welcomemessages%", configList.replace(".", "")).replaceAll("&", "§"));
									messages.remove(i);
								}
							}
							if (found < 1) sender.sendMessage(ChatColor.WHITE + "[" + ChatColor.GOLD + "AutomaticWelcomer" + ChatColor.WHITE + "] " + ChatColor.RED + "Message number " + ChatColor.GREEN + Integer.parseInt(args[2]) + ChatColor.RED + " not found.");
							
							// The list is written back and saved whether or not an entry was
							// removed.
							Main.getInstance().getConfig().set(configList + user, messages);
							Main.getInstance().saveConfig();
						}
						// Deleting a user works on args[2] directly and needs one of the
						// user-delete nodes or the wildcard; a user not in Users gets only the
						// not-found reply.
						if ((args[1].equalsIgnoreCase("user")) && (sender.hasPermission("automaticwelcomer.deluser") || sender.hasPermission("automaticwelcomer.deluser.others") || sender.hasPermission("automaticwelcomer.*"))) {
							if (isUserInConfig(args[2])) {
								List<String> userList = Main.getInstance().getConfig().getStringList("Users");
								// deluser alone lets a sender remove only their own name;
								// deluser.others or the wildcard allows any listed name.
								if (args[2].equals(sender.getName()) || sender.hasPermission("automaticwelcomer.deluser.others") || sender.hasPermission("automaticwelcomer.*")) {
									// Entries equal to the name, case included, are removed from
									// the in-memory list.
									for (int i = 0; i < userList.size(); i++) {
										if (args[2].equals(userList.get(i))) {
											userList.remove(i);
										}
									}
									// As in add, Users is written back only when that key already
									// exists.
									if (Main.getInstance().getConfig().contains("Users")){
										Main.getInstance().getConfig().set("Users", userList);
									}
									// Setting a path to null removes it from the config, dropping
									// all of that user's messages of that kind.
									if (Main.getInstance().getConfig().contains("WelcomeNewPlayerMessages." + args[2])) {
										Main.getInstance().getConfig().set("WelcomeNewPlayerMessages." + args[2], null);
									}
									if (Main.getInstance().getConfig().contains("WelcomeBackMessages." + args[2])) {
										Main.getInstance().getConfig().set("WelcomeBackMessages." + args[2], null);
									}
									Main.getInstance().saveConfig();
									// The reply is sent after saveConfig, with & turned into § as
									// in the other config-driven messages.
									sender.sendMessage(ChatColor.WHITE + "[" + ChatColor.GOLD + "AutomaticWelcomer" + ChatColor.WHITE + "] " + Main.getInstance().getConfig().getString("Deleted-User-Message").replaceAll("%player%", args[2]).replaceAll("&", "§"));
									return true;
								}
								else {
									sender.sendMessage(ChatColor.WHITE + "[" + ChatColor.GOLD + "AutomaticWelcomer" + ChatColor.WHITE + "] " + ChatColor.RED + "You do not have permission to delete other users from the config.");
									return false;
								}
							}
							else sender.sendMessage(ChatColor.WHITE + "[" + ChatColor.GOLD + "AutomaticWelcomer" + ChatColor.WHITE + "] " + ChatColor.RED + "User does not exist in the config.");
						}
					}
				}
				else if (!sender.hasPermission("automaticwelcomer.delwelcomemessage") || !sender.hasPermission("automaticwelcomer.deluser")){
					// Reached only when the sender holds none of the delete nodes; the refusal is
					// sent only for del.
					if (args[0].equalsIgnoreCase("del")) {
						sender.sendMessage(ChatColor.RED + "You do not have permission to do this command!");
					}
				}
			}
		}
		// Every path that did not return earlier ends here, including other commands and unknown
		// subcommands.
		return false;
	}
	
	/**
	 * Matching is exact and case-sensitive; a null name never matches because String.equals(null)
	 * is false, and an absent Users key reads as an empty list, so the result is false.
	 */
	boolean isUserInConfig(String user) { //Checks users in the "Users" list
		int found = 0;
		for (String userInConfig : Main.getInstance().getConfig().getStringList("Users")) {
			if (userInConfig.equals(user)) {
				found++;
			}
		}
		if (found > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Subcommands are matched case-sensitively here, unlike onCommand, so after /aw ADD nothing
	 * more is suggested; first and second words are offered in full without being compared to what
	 * was typed.
	 */
	List<String> tabList(CommandSender sender, Command command, String[] args) { //Collects all possible auto complete options for the command depending on the permissions of the sender into a list
		List<String> newList = new ArrayList<>();
		// The same fourteen-node test as onCommand; a sender with none of them gets an empty list.
		if (sender.hasPermission("automaticwelcomer.*") || sender.hasPermission("automaticwelcomer.reload") || sender.hasPermission("automaticwelcomer.help") || sender.hasPermission("automaticwelcomer.disableplugin") || sender.hasPermission("automaticwelcomer.addwelcomemessage") || sender.hasPermission("automaticwelcomer.viewwelcomemessage") || sender.hasPermission("automaticwelcomer.delwelcomemessage") || sender.hasPermission("automaticwelcomer.delwelcomemessage.others") || sender.hasPermission("automaticwelcomer.viewwelcomemessage.others") || sender.hasPermission("automaticwelcomer.addwelcomemessage.adduser") || sender.hasPermission("automaticwelcomer.addwelcomemessage.others") || sender.hasPermission("automaticwelcomer.deluser") || sender.hasPermission("automaticwelcomer.deluser.others") || sender.hasPermission("automaticwelcomer.viewusers")) {
			// Each first word is offered only with the permission group that guards its block in
			// onCommand.
			if (command.getName().equalsIgnoreCase("aw") && args.length == 1) {
				if (sender.hasPermission("automaticwelcomer.addwelcomemessage") || sender.hasPermission("automaticwelcomer.addwelcomemessage.others") || sender.hasPermission("automaticwelcomer.addwelcomemessage.adduser") || sender.hasPermission("automaticwelcomer.*")) newList.add("add");
				if (sender.hasPermission("automaticwelcomer.viewwelcomemessage") || sender.hasPermission("automaticwelcomer.viewwelcomemessage.others") || sender.hasPermission("automaticwelcomer.viewusers") || sender.hasPermission("automaticwelcomer.*")) newList.add("view");
				if (sender.hasPermission("automaticwelcomer.delwelcomemessage") || sender.hasPermission("automaticwelcomer.delwelcomemessage.others") || sender.hasPermission("automaticwelcomer.deluser") || sender.hasPermission("automaticwelcomer.deluser.others") || sender.hasPermission("automaticwelcomer.*")) newList.add("del");
				if (sender.hasPermission("automaticwelcomer.disableplugin") || sender.hasPermission("automaticwelcomer.*")) newList.add("disableplugin");
				if (sender.hasPermission("automaticwelcomer.reload") || sender.hasPermission("automaticwelcomer.*")) newList.add("reload");
				if (sender.hasPermission("automaticwelcomer.help") || sender.hasPermission("automaticwelcomer.*")) newList.add("help");
			}
			
			// Second-word options depend on args[0] and narrower nodes; for example view offers
			// users only with viewusers or the wildcard, and welcome and welcomeback only with a
			// view-message node.
			if (args.length == 2) {
				if ((sender.hasPermission("automaticwelcomer.addwelcomemessage") || sender.hasPermission("automaticwelcomer.addwelcomemessage.others") || sender.hasPermission("automaticwelcomer.addwelcomemessage.adduser") || sender.hasPermission("automaticwelcomer.*")) && args[0].equals("add")) {
					newList.add("welcome");
					newList.add("welcomeback");
				}
				if ((sender.hasPermission("automaticwelcomer.viewwelcomemessage") || sender.hasPermission("automaticwelcomer.viewwelcomemessage.others") || sender.hasPermission("automaticwelcomer.viewusers") || sender.hasPermission("automaticwelcomer.*")) && args[0].equals("view")) {
					if (sender.hasPermission("automaticwelcomer.viewusers") || sender.hasPermission("automaticwelcomer.*")) newList.add("users");
					if (sender.hasPermission("automaticwelcomer.viewwelcomemessage") || sender.hasPermission("automaticwelcomer.viewwelcomemessage.others") || sender.hasPermission("automaticwelcomer.*")) {
						newList.add("welcome");
						newList.add("welcomeback");
					}
				}
				if ((sender.hasPermission("automaticwelcomer.delwelcomemessage") || sender.hasPermission("automaticwelcomer.delwelcomemessage.others") || sender.hasPermission("automaticwelcomer.deluser") || sender.hasPermission("automaticwelcomer.deluser.others") || sender.hasPermission("automaticwelcomer.*")) && args[0].equals("del")) {
					if (sender.hasPermission("automaticwelcomer.delwelcomemessage") || sender.hasPermission("automaticwelcomer.delwelcomemessage.others") || sender.hasPermission("automaticwelcomer.*")) {
						newList.add("welcome");
						newList.add("welcomeback");
					}
					if (sender.hasPermission("automaticwelcomer.deluser") || sender.hasPermission("automaticwelcomer.deluser.others") || sender.hasPermission("automaticwelcomer.*")) newList.add("user");
				}
			}
			// For a three-word del, user leads to online player names and a message kind leads to
			// the literal placeholder <number>.
			if ((args[0].equals("del")) && (args.length == 3) && (sender.hasPermission("automaticwelcomer.delwelcomemessage") || sender.hasPermission("automaticwelcomer.delwelcomemessage.others") || sender.hasPermission("automaticwelcomer.deluser") || sender.hasPermission("automaticwelcomer.deluser.others") || sender.hasPermission("automaticwelcomer.*"))) {
				if (args[1].equals("user")) {
					// Online player names are offered when their lower-cased form starts with the
					// lower-cased text typed so far.
					for (Player p : Bukkit.getOnlinePlayers()) {
						// "st" matches Steve, since both sides are lower-cased before the
						// comparison.
						if (p.getName().toLowerCase().startsWith(args[2].toLowerCase())) {
							newList.add(p.getName());
						}
					}
				}
				if (args[1].equals("welcome") || args[1].equals("welcomeback")) {
					newList.add("<number>");
				}
			}
			// add's third word completes from online player names; no permission beyond the outer
			// test is checked here.
			if (args[0].equals("add") && args.length == 3) {
				for (Player p : Bukkit.getOnlinePlayers()) {
					if (p.getName().toLowerCase().startsWith(args[2].toLowerCase())) {
						newList.add(p.getName());
					}
				}
			}
			// view's third word completes player names only for senders with a view-message node
			// or the wildcard, so viewusers alone gets none.
			if ((args[0].equals("view")) && (args.length == 3) && (sender.hasPermission("automaticwelcomer.viewwelcomemessage") || sender.hasPermission("automaticwelcomer.viewwelcomemessage.others") || sender.hasPermission("automaticwelcomer.*"))) {
				for (Player p : Bukkit.getOnlinePlayers()) {
					if (p.getName().toLowerCase().startsWith(args[2].toLowerCase())) {
						newList.add(p.getName());
					}
				}
			}
			// del's fourth word names the owner of the messages and completes from online players,
			// only for the message kinds.
			if ((args[0].equals("del")) && (args.length == 4) && (sender.hasPermission("automaticwelcomer.delwelcomemessage") || sender.hasPermission("automaticwelcomer.delwelcomemessage.others") || sender.hasPermission("automaticwelcomer.*")) && (args[1].equals("welcome") || args[1].equals("welcomeback"))) {
				for (Player p : Bukkit.getOnlinePlayers()) {
					if (p.getName().toLowerCase().startsWith(args[3].toLowerCase())) {
						newList.add(p.getName());
					}
				}
			}
			// add's fourth word shows only the <message> placeholder; later words get no
			// suggestions.
			if ((args[0].equals("add")) && (args.length == 4) && (sender.hasPermission("automaticwelcomer.addwelcomemessage") || sender.hasPermission("automaticwelcomer.addwelcomemessage.others") || sender.hasPermission("automaticwelcomer.addwelcomemessage.adduser") || sender.hasPermission("automaticwelcomer.*"))) {
				newList.add("<message>");
			}
		}
		// Empty when no case matches, for example at a fifth word.
		return newList;
	}
	
	@Override
	public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
		// Senders without any plugin node, non-player senders and other commands get null, which
		// leaves completion to the server's default handling.
		if (sender.hasPermission("automaticwelcomer.*") || sender.hasPermission("automaticwelcomer.reload") || sender.hasPermission("automaticwelcomer.help") || sender.hasPermission("automaticwelcomer.disableplugin") || sender.hasPermission("automaticwelcomer.addwelcomemessage") || sender.hasPermission("automaticwelcomer.viewwelcomemessage") || sender.hasPermission("automaticwelcomer.delwelcomemessage") || sender.hasPermission("automaticwelcomer.delwelcomemessage.others") || sender.hasPermission("automaticwelcomer.viewwelcomemessage.others") || sender.hasPermission("automaticwelcomer.addwelcomemessage.adduser") || sender.hasPermission("automaticwelcomer.addwelcomemessage.others") || sender.hasPermission("automaticwelcomer.deluser") || sender.hasPermission("automaticwelcomer.deluser.others") || sender.hasPermission("automaticwelcomer.viewusers")) {
			if (command.getName().equalsIgnoreCase("aw") && (sender instanceof Player)) {
				return tabList(sender, command, args);
			}
		}
		return null;
	}
}
