/*
 * Holds the plugin state shared with the join listener and sends the greetings. onEnable sets the
 * static instance, registers the listener and the aw command, loads the config and fills missing
 * top-level keys from the defaults. sayWelcome finds the online player named curUser and schedules
 * one chat line from the config list at welcomeMessages.curUser, naming joinedPlayer.
 */
package me.calnoro.automaticwelcomer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.configuration.Configuration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

@SuppressWarnings("deprecation")
public class Main extends JavaPlugin {

	List<String> list;
	String enableString;
	int enableInt;
	boolean enableBool;
	/**
	 * Read from the config when the plugin object is built; the join listener overwrites delay and
	 * usersList before each use.
	 */
	int delay = getConfig().getInt("Delay");
	/**
	 * Config section name, WelcomeNewPlayerMessages or WelcomeBackMessages, set on each join and
	 * put before curUser in sayWelcome.
	 */
	String welcomeMessages;
	Player joinedPlayer;
	/**
	 * Null until the first join; then holds one delay in seconds per entry of usersList, by index.
	 */
	ArrayList<Integer> delaysList = null;
	ArrayList<String> usersList = (ArrayList<String>) getConfig().getStringList("Users");
	BukkitScheduler scheduler = getServer().getScheduler();
	String curUser;
	
	private static Listeners listenersInstance = null;
	
	private static CommandExecutor commandExecutorInstance = null;
	
	private static Main instance;
	
	public static Main getInstance(){
		
		return instance;
		
	}
	
	public static Listeners getListenersInstance() {
		
        if (listenersInstance == null) {
        	
        	listenersInstance = new Listeners();
        	
        }
        
        return listenersInstance;
        
    }
	
	public static CommandExecutor getCommandExecutorInstance() {
		
		if(commandExecutorInstance == null) {
			
			commandExecutorInstance = new CommandExecutor();
			
		}
		
		return commandExecutorInstance;
		
	}
	
	@Override
	public void onEnable(){
		
		// Set before the listener is registered, because the listener reaches all plugin state
		// through getInstance.
		instance = this;
		
		this.getLogger().info("AutomaticWelcomer Enabled");
		
		getServer().getPluginManager().registerEvents(getListenersInstance(), this);
		
		this.getCommand("aw").setExecutor(new CommandExecutor());
		
		// Writes the bundled config only when no file exists; reloadConfig then reads the file
		// from disk.
		saveDefaultConfig();
		
		reloadConfig();
		
		getConfig().options().header("---AutomaticWelcomer---\r\n"
				+ "By sunnyfox42\r\n"
				+ "------------------\r\n"
				+ "Recommend: Keep RandomDelay true to make messages seem more natural,\r\n"
				+ "it will pick a random delay between your min delay number and your delay number.\r\n"
				+ "Multiple messages for one player means one will be picked at random.\r\n"
				+ "Note: If you are silly enough to put your min delay higher than your max delay then your min delay will count as 1.");
		
		// Makes saveConfig, called at the end of onEnable through updateUserConfig, write the
		// header into the file.
		getConfig().options().copyHeader(true);
		
		// Each read overwrites the one before, so afterwards list holds Users, enableInt MinDelay,
		// enableBool RandomDelay and enableString Deleted-User-Message.
		list = this.getConfig().getStringList("WelcomeBackMessages");
		list = this.getConfig().getStringList("WelcomeNewPlayerMessages");
		list = this.getConfig().getStringList("Users");
		
		enableInt = this.getConfig().getInt("Delay");
		enableInt = this.getConfig().getInt("MinDelay");
		
		enableBool = this.getConfig().getBoolean("DisablePlugin");
		enableBool = this.getConfig().getBoolean("RandomDelay");
		
		enableString = this.getConfig().getString("Version");
		enableString = this.getConfig().getString("Added-Greeting-Message");
		enableString = this.getConfig().getString("Added-User-Message");
		enableString = this.getConfig().getString("View-All-Users-Message");
		enableString = this.getConfig().getString("View-User-Message");
		enableString = this.getConfig().getString("Deleted-Greeting-Message");
		enableString = this.getConfig().getString("Deleted-User-Message");
		
		updateUserConfig(this.getConfig(), this.getConfig().getDefaults());

	}
	
	/**
	 * Copies each top-level default key that the user file lacks, keeps keys already set, then
	 * saves the file.
	 */
	public void updateUserConfig(Configuration userConfig, Configuration defaultConfig){
		
	        for (String key : defaultConfig.getKeys(false)){
	        	
	                if (!userConfig.isSet(key)){
	                	
	                    userConfig.set(key, defaultConfig.get(key));
	                    
	                }
	                
	        }

	      saveConfig();
	      
	  }
	
	void sayWelcome(){
		
		// Limits scheduling to one task per call even if several online players match curUser.
		boolean saidIt = false;
		
		for(final Player p : Bukkit.getOnlinePlayers()){
			
			if(p.getName().equals(curUser)){
				
				if(joinedPlayer != null){
					
					// Skips when curUser is the player who just joined, so nobody greets
					// themselves.
					if(!p.getName().equals(joinedPlayer.getName())){
						
						final List<String> givenList = this.getConfig().getStringList(welcomeMessages + "." + curUser);
						
						final Random rand = new Random();
						
						if(!saidIt){
							
							final Player joined = joinedPlayer;
							
							// Delay is in seconds and the scheduler counts ticks at 20 per second,
							// so a delay of 3 runs after 60 ticks. The joined player is taken when
							// the task is scheduled, so a later join does not change whom it names.
							scheduler.scheduleSyncDelayedTask(this,  new Runnable() {
								@Override
								public void run() {
									
									// A missing or empty list for this user makes the task say
									// nothing.
									if(!givenList.isEmpty()){
										
										// nextInt(size) gives an index from 0 to size minus 1, and
										// each %player% in the chosen line becomes the joiner's
										// name.
										p.chat(givenList.get(rand.nextInt(givenList.size())).replace("%player%", joined.getPlayer().getName()));
										
									}
									
								}
							}, delay * 20L);
							
							saidIt = true;
							
						}
						
					}
					
				}
				
			}
			
		}
		
	}
	
	/**
	 * Returns a whole number from minAmount to maxAmount inclusive. The upper bound of nextInt is
	 * exclusive, hence the +1. If min exceeds max, min becomes 1, so max 5 with min 8 gives 1 to
	 * 5, or max itself when max is below 1, so max 0 gives 0.
	 */
	int randomNum(int maxAmount, int minAmount){
		
		if(minAmount > maxAmount){
			
			minAmount = Math.min(1, maxAmount);
        	
        }
		
		int n = ThreadLocalRandom.current().nextInt(minAmount, maxAmount + 1);
		
		// nextInt would already return max here, as the range holds only one value.
		if(minAmount == maxAmount){
			
			n = maxAmount;
			
		}

		return n;
		
	}
	
}
