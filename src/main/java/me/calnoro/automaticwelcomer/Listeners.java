/*
 * On each join, unless DisablePlugin is true, chooses the message section by whether the player
 * joined before, stores the joiner on Main, reloads Users with one delay each, and calls
 * sayWelcome once per user after setting curUser and delay, which it reads.
 */
package me.calnoro.automaticwelcomer;

import java.util.ArrayList;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class Listeners implements Listener {

	@EventHandler
	public void OnJoin(PlayerJoinEvent e) {
		
		if(!Main.getInstance().getConfig().getBoolean("DisablePlugin")){
			
			// First joins use WelcomeNewPlayerMessages; the next check picks WelcomeBackMessages
			// for returning players.
			if(!e.getPlayer().hasPlayedBefore()){
				
				Main.getInstance().welcomeMessages = "WelcomeNewPlayerMessages";
				
			}
			
			if(e.getPlayer().hasPlayedBefore()){
				
				Main.getInstance().welcomeMessages = "WelcomeBackMessages";
				
			}
			
			Main.getInstance().joinedPlayer = e.getPlayer();
			
			Main.getInstance().usersList.clear();
			
			if(Main.getInstance().delaysList != null)
				Main.getInstance().delaysList.clear();
			
			if(Main.getInstance().delaysList != null)
				Main.getInstance().delaysList.clear();
			
			// Rebuilt on each join so that index i here matches index i in usersList.
			Main.getInstance().delaysList = new ArrayList<Integer>();
			
			Main.getInstance().usersList = (ArrayList<String>) Main.getInstance().getConfig().getStringList("Users");
			
			for(int i = 0; i < Main.getInstance().usersList.size(); i++){
				
				if(Main.getInstance().getConfig().getBoolean("RandomDelay")){
					
					// Delay is passed as the maximum and MinDelay as the minimum, so Delay 5 and
					// MinDelay 2 give 2 to 5 seconds.
					Main.getInstance().delaysList.add(Main.getInstance().randomNum(Main.getInstance().getConfig().getInt("Delay"), Main.getInstance().getConfig().getInt("MinDelay")));
					
				} else {
				
					Main.getInstance().delaysList.add(Main.getInstance().getConfig().getInt("Delay"));
					
				}
				
				Main.getInstance().curUser = Main.getInstance().usersList.get(i);
				
				Main.getInstance().delay = Main.getInstance().delaysList.get(i);
				
				Main.getInstance().sayWelcome();
				
			}
			
		} else {
			
			return;
			
		}
		
	}
	
}
