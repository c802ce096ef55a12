/*
 * Runs as the Bukkit plugin that holds the sensor system's shared state and handles the plugin's
 * commands. onEnable creates SensorManaging, FileHandling and TimeEvent with this plugin passed
 * in, parses the sensors list file into sensorsYML, fills the sensor map through fh, registers
 * itself and sm as event listeners, and records which supported plugins are present. onDisable
 * saves through fh and cancels te's two tasks. onCommand treats console senders and players
 * separately, with players gated by permission nodes. Both paths change sensor objects in
 * sm.sensorList, entries under "sensors.<name>" in sensorsYML, and per-player maps keyed by entity
 * id. The helpers map entity names to classes and heights, flip levers beside a sensor block, and
 * look up WorldGuard regions for the region commands.
 */
package nez.sensors;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.managers.RegionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Bat;
import org.bukkit.entity.Blaze;
import org.bukkit.entity.CaveSpider;
import org.bukkit.entity.Chicken;
import org.bukkit.entity.Cow;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Enderman;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Ghast;
import org.bukkit.entity.Giant;
import org.bukkit.entity.Horse;
import org.bukkit.entity.IronGolem;
import org.bukkit.entity.MagmaCube;
import org.bukkit.entity.Ocelot;
import org.bukkit.entity.Pig;
import org.bukkit.entity.Player;
import org.bukkit.entity.Sheep;
import org.bukkit.entity.Skeleton;
import org.bukkit.entity.Slime;
import org.bukkit.entity.Snowman;
import org.bukkit.entity.Spider;
import org.bukkit.entity.Squid;
import org.bukkit.entity.Villager;
import org.bukkit.entity.Witch;
import org.bukkit.entity.Wither;
import org.bukkit.entity.Wolf;
import org.bukkit.entity.Zombie;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Acts both as the plugin entry point and as a Listener for join and quit events, so onEnable
 * registers it as a listener with itself as the owning plugin.
 */
public final class Sensors extends JavaPlugin implements Listener

{
	//Global variables
	public ChatColor COLOR_INFO = ChatColor.AQUA;
	public ChatColor COLOR_ALERT = ChatColor.RED;
	
	/**
	 * The main sensors list and its backup, both placed in the plugin data folder by onEnable.
	 */
	public File fileSensorsData;
	public File filesensorsDataBackup;
	/**
	 * Parsed contents of fileSensorsData. The destroy commands delete "sensors.<name>" entries
	 * here directly, and reload replaces the whole object with a fresh parse of the file.
	 */
	public FileConfiguration sensorsYML;
	
	/**
	 * Helper objects are created in onEnable with this plugin passed in, so they stay null until
	 * the plugin is enabled; events and commands handled here rely on onEnable having run first.
	 */
	SensorManaging sm;
	FileHandling fh;
	TimeEvent te;
	
	/**
	 * Names of optional plugins that onEnable checks for; it is filled inside onEnable.
	 */
	String[] supportedPlugins;
	/**
	 * Maps each supported plugin name to whether the server had it loaded when this plugin was
	 * enabled. The senregion command checks WorldGuard again at call time through pluginInstalled
	 * instead of reading this map.
	 */
	public Map<String, Boolean> installedPlugins = new HashMap<String, Boolean>();
	
	@Override
	public void onEnable()
	{
		// Copies the bundled config.yml into the data folder only when no file exists there, so
		// getConfig() reads settings such as general.inform_sensor_destroy from a file that is
		// present.
		saveDefaultConfig();
		sm = new SensorManaging(this);
		fh = new FileHandling(this);
		te = new TimeEvent(this);
		
        // Both files live in the data folder; the backup file is the one a save with the true flag
        // is paired with in the backup command.
        fileSensorsData = new File(getDataFolder(), "sensors_list.yml");
        filesensorsDataBackup = new File(this.getDataFolder(), "backup_sensors_list.yml");
        
        // Both files go through fh.createFile before the main one is parsed. Then fh.loadSensors
        // runs only after sensorsYML is assigned; the reload command repeats those last two steps
        // in the same order.
        fh.createFile(fileSensorsData);
        fh.createFile(filesensorsDataBackup);
        
        sensorsYML = YamlConfiguration.loadConfiguration(fileSensorsData);
        
        fh.loadSensors();
        
		//Events declaration
		PluginManager pluginManager = getServer().getPluginManager();
		// Registers the join and quit handlers in this class and the handlers in sm, both under
		// this plugin.
		pluginManager.registerEvents(this, this);
		pluginManager.registerEvents(sm, this);

		//Reseting scoreboard display
		sm.scoreboardStat.clear();
		for (Player p : getServer().getOnlinePlayers())
		{
			sm.scoreboardStat.put(p.getEntityId(), 0);
		}
		
		//Find all supported plugins on server
		supportedPlugins = new String[] 
		{
			"WorldGuard"
		};
		
		// For "WorldGuard", pluginInstalled returns true when the plugin manager knows a plugin by
		// that exact name; the map then holds true, otherwise false.
		for(String checkedPlugin: supportedPlugins)
		{
			if(pluginInstalled(checkedPlugin))
			{
				console("Supported plugin detected: " + checkedPlugin);
				installedPlugins.put(checkedPlugin, true);
			}
			else
			{
				installedPlugins.put(checkedPlugin, false);
			}
		}
		
	}
	
	@Override
	public void onDisable()
	{
		// Saves with the true flag, the same call the backup command makes, before te cancels the
		// auto-save and sensor-check tasks.
		fh.saveSensors(true);
		
		te.cancelTask(te.taskAutoSave);
		te.cancelTask(te.taskSensorCheck);
	}
	
	@EventHandler
	private void playerJoins(PlayerJoinEvent e)
	{
		// Entity ids are the keys of all per-player maps. Joining puts null into
		// playerMakingSensor, meaning no sensor is being created yet, and 0 into scoreboardStat,
		// meaning the display is hidden.
		int playerID = e.getPlayer().getEntityId();
		sm.playerMakingSensor.put(playerID, null);
		sm.scoreboardStat.put(playerID, 0);
	}
	
	@EventHandler
	private void playerQuits(PlayerQuitEvent e)
	{
		// Drops the leaving player's entries from three maps, so ids of players who have gone do
		// not stay in them.
		int playerID = e.getPlayer().getEntityId();
		sm.playerMakingSensor.remove(playerID);
		sm.scoreboardStat.remove(playerID);
		sm.menuStatus.remove(playerID);
	}
	
	/**
	 * Returning false makes Bukkit print the command's usage text, and returning true marks it
	 * handled. Console senders take the first branch with no permission checks; players take the
	 * second, where most actions need a permission node.
	 */
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
	{	
		if (!(sender instanceof Player))
		{ //Command executed in console 
			// The console only handles "sensors" and "senmanage"; any other command name falls
			// through to return true without output.
			switch (command.getName().toLowerCase())
			{
				case "sensors": //Sensors list actions
					// With no arguments, "sensors" returns false; an action outside the cases
					// below returns true silently.
					if(args.length >= 1)
					{
						// One key iterator is created before the switch, and each bulk action
						// walks it once.
						Iterator<String> it = sm.sensorList.keySet().iterator();
						SensorManaging.sensor sensor;
						String sensorname;
						switch (args[0])
						{
							case "lock_all":
							case "unlock_all":
								
								while (it.hasNext())
								{
									sensorname = it.next();
									sensor = sm.sensorList.get(sensorname);
									
									// Only the locked flag changes; active state and other fields
									// are left as they are.
									if(args[0].equals("lock_all")) 	sensor.locked = true; 
									else 							sensor.locked = false;
								}
								
								if (args[0].equals("lock_all")) 	console("All sensors has been locked.");
								else 							console("All sensors has been unlocked.");
							return true;
							
							case "activate_all":
							case "deactivate_all":
								
								while (it.hasNext())
								{
									sensorname = it.next();
									sensor = sm.sensorList.get(sensorname);
									
									if(args[0].equals("activate_all")) 	sensor.active = true;
									else if (args[0].equals("deactivate_all")) 	sensor.active = false;
								}
								
								if (args[0].equals("activate_all")) 		console("All sensors has been activated.");
								else if (args[0].equals("deactivate_all")) 	console("All sensors has been deactivated.");
							return true;
							
							// Breaks each sensor block so it drops as broken, deletes its YAML
							// entry and, when the config flag is true, messages the owner. The map
							// is cleared only once after the loop, so it stays unchanged while its
							// key iterator is in use.
							case "destroy_all":			
								while (it.hasNext())
								{
									sensorname = it.next();
									sensor = sm.sensorList.get(sensorname);
									
									// getWorld(sensor.worldName) must name a loaded world, since
									// its result is used straight away.
									this.getServer().getWorld(sensor.worldName).getBlockAt(sensor.x, sensor.y, sensor.z).breakNaturally();
									sensorsYML.set("sensors."+sensorname, null);
									
									if (getConfig().getBoolean("general.inform_sensor_destroy"))
									{
										sm.sendMessagePlayer(sensor.owner, ("Your sensor ('"+ sensorname +"') has been destroyed."), COLOR_INFO);
									}
								}
								sm.sensorList.clear();
								console("All sensors has been destroyed.");
							return true;
							// save passes false and backup passes true to fh.saveSensors; both
							// leave the sensor map untouched.
							case "save":
								fh.saveSensors(false);
								console("Saved sensors list manually.");
							return true;
								
							case "backup":
								fh.saveSensors(true);
								console("Backuped file of sensors list has been created.");
								
							return true;
								
							// Re-parses the file into a new YamlConfiguration and then rebuilds
							// the sensors through fh, dropping any changes made since the last
							// save.
							case "reload":
								sensorsYML = YamlConfiguration.loadConfiguration(fileSensorsData);
								fh.loadSensors();
								console("Sensors list has been loaded again from the file.");
							return true;
							
							default:
								return true;
						}
					} 
				return false;
				
				// Form is senmanage <name> <action> [value]. The name must be a key of
				// sm.sensorList, and an action outside the cases below prints a message and ends
				// at the final return true.
				case "senmanage": //Sensor management without cursor target
					if(args.length >= 2)
					{
						if(sm.sensorList.containsKey(args[0])) 
						{
							SensorManaging.sensor sensor = sm.sensorList.get(args[0]);
							switch(args[1])
							{
								case "activate":
									sensor.active = true;
									console("Sensor has been activated.");
								return true;
								
								case "deactivate":
									sensor.active = false;
									console("Sensor has been deactivated.");
								return true;
								
								case "lock":
									sensor.locked = true;
									console("Sensor has been locked.");
								return true;
								
								case "unlock":
									sensor.locked = false;
									console("Sensor has been unlocked.");
								return true;
								
								case "destroy":
									
									// The order is block break, map removal, then YAML deletion,
									// so the sensor is gone from both stores even though the owner
									// message comes afterwards.
									this.getServer().getWorld(sensor.worldName).getBlockAt(sensor.x, sensor.y, sensor.z).breakNaturally();
									sm.sensorList.remove(args[0]);
									sensorsYML.set("sensors."+args[0], null);
									console("Sensor has been destroyed.");
									
									if (getConfig().getBoolean("general.inform_sensor_destroy"))
									{
										sm.sendMessagePlayer(sensor.owner, ("Your sensor ('"+ args[0] +"') has been destroyed."), COLOR_INFO);
									}
								return true;
								
								case "addplayer":
									// Needs exactly three arguments. The name is added as typed,
									// with no check that such a player exists.
									if(args.length == 3)
									{
										sensor.permitedPlayers.add(args[2]);
										console("Player " + args[2] + " had been added to the permitted list.");
									}
									else
									{
										console("Missing argument (player name)");
									}
								return true;
								case "removeplayer":
									if(args.length == 3)
									{
										sensor.permitedPlayers.remove(args[2]);
										console("Player " + args[2] + " had been removed from the permitted list.");
									}
									else
									{
										console("Missing argument (player name)");
									}
								return true;
								
								case "removeall":
									sensor.permitedPlayers.clear();
									console("Permitted list for this sensor has been cleared.");
								return true;
								
								// Any value that parses as an int is accepted, including zero and
								// negatives; "15" sets 15, while "1.5" is rejected as not numeric.
								case "maxrange":
									if(args.length == 3)
									{
										if(this.isInteger(args[2]))
										{
											sensor.maxRange = Integer.parseInt(args[2]);
											console("Sensors max range has been changed to " + sensor.maxRange);
										}
										else
										{
											console("The third argument is not numeric.");
										}
									}
									else
									{
										console("Missing argument (max range number)");
									}
								return true;
								
								// Negative heights are rejected while 0 is stored, which the reply
								// describes as automatic height; "-3" is refused and "0" is kept.
								case "maxheight":
									if(args.length == 3)
									{
										if(this.isInteger(args[2]))
										{
											if(Integer.parseInt(args[2]) >= 0)
											{
												sensor.maxHeight = Integer.parseInt(args[2]);
												console("Sensors max height has been changed to " + sensor.maxHeight);
											}
											else
											{
												console("Sensors max height can't be less than 0 (if equals 0, then the maxheight is automatic).");
											}
										}
										else
										{
											console("The third argument is not numeric.");
										}
									}
									else
									{
										console("Missing argument (max height number)");
									}
								return true;
							}
							
							console("There is no such a command for a sensor.");
						}
						else
						{
							console("Sensor named '" + args[0] + "' not found.");
						}
					}
					else
					{
						// Fewer than two arguments returns false so Bukkit prints the usage text.
						console("Too few arguments.");
						return false;
					}
			}
			return true;
		} 
		else 
		{	
			//Player command
			boolean commandNotExecuted = false;
			// Cases that break instead of returning report through commandNotExecuted: true makes
			// the final statement return false, false makes it return true.
			Player p = (Player) sender;
			switch (command.getName().toLowerCase()) 
			{
				case "newsensor": //Starts sensor creation
					// Needs sensor.create and exactly one argument. The name must be at most 12
					// characters and not already used; "abcdefghijklm" has 13 and is refused. The
					// whole args array is stored under the player's entity id in
					// playerMakingSensor, and the reply tells the player to place a block to
					// finish. Wrong argument counts set the flag and return false, while a
					// permission denial breaks with the flag still false and returns true.
					if(p.hasPermission("sensor.create"))
					{
						if(args.length == 1) //Enter desired name
						{
							// Names of up to 12 characters pass.
							if (args[0].length() <= 12)
							{
								if (!sm.sensorList.containsKey(args[0])) 
								{
									sm.playerMakingSensor.put(p.getEntityId(), args);
									sm.sendMessagePlayer(p.getName(), "You've chosen a line sensor. Put a proper block on a ground, to create it.", null);
								} 
								else 
								{
									sm.sendMessagePlayer(p.getName(), "The sensor with that name already exists. Choose other name.", COLOR_ALERT);
								}
							} 
							else
							{
								sm.sendMessagePlayer(p.getName(), "Too long sensor name. Max lenght: 12.", COLOR_ALERT);
							}
							return true;
						} 
						else if(args.length > 1) //Too much arguments?
						{
							sm.sendMessagePlayer(p.getName(), "Too many arguments", COLOR_ALERT);
						} 
						else //Too less arguments?
						{
							sm.sendMessagePlayer(p.getName(), "Too few arguments", COLOR_ALERT);
						}
						commandNotExecuted = true;
					}
					else
					{
						sm.sendMessagePlayer(p.getName(), "You don't have permission to create sensors.", COLOR_ALERT);
					}
				break;
				
				case "mysensors":
					// No permission is checked; when the owner has no sensors only the heading is
					// sent.
					sm.sendMessagePlayer(p.getName(), "Your sensors:", COLOR_INFO);
					
					for (SensorManaging.sensor loopSensors : sm.getOwnersSensors(p.getName())) 
					{
						p.sendMessage("- " + loopSensors.name);
					}
				return true;
				
				case "senregion": //Actions for all sensors inside a WorldGuard region
					// Form is senregion <region> <action>. WorldGuard presence is checked at call
					// time, then every world is scanned. Each world whose region manager has that
					// region id runs the action on sensors in that same world whose block
					// coordinates lie inside the region, so the action and its reply repeat once
					// for each world that has a region by that id.
					if(this.pluginInstalled("WorldGuard"))
					{
						if(args.length >= 2)
						{
							boolean regionNotFound = true;
							for (World world : getServer().getWorlds())
							{
								if (getRegionManager(world).hasRegion(args[0]))
								{
									regionNotFound = false;
									Iterator<String> it = this.sm.sensorList.keySet().iterator();
									// The counter starts at zero for each matching world, so each
									// reply counts only that world's sensors.
									int changedSensors = 0;
									
									SensorManaging.sensor tempSensor;
									switch(args[1])
									{
										case "activateall":
											// Without the permission this case sends nothing and
											// just breaks; the other region actions behave the
											// same way.
											if(p.hasPermission("commands.wg.activating"))
											{
												while(it.hasNext())
												{
													tempSensor = this.sm.sensorList.get(it.next());
													// A sensor matches only when its world name equals
													// this world's and its x, y, z lie inside the
													// region's bounds.
													if (tempSensor.worldName.equals(world.getName()) && getRegionManager(world).getRegion(args[0]).contains(tempSensor.x, tempSensor.y, tempSensor.z))
													{
														tempSensor.active = true;
														changedSensors++;
													}
												}
												sm.sendMessagePlayer(p.getName(), "All sensors (" + changedSensors + ") in this region has been activated.", COLOR_INFO);
											}
										break;
										
										case "deactivateall":
											if(p.hasPermission("commands.wg.activating"))
											{
												while(it.hasNext())
												{
													tempSensor = this.sm.sensorList.get(it.next());
													if (tempSensor.worldName.equals(world.getName()) && getRegionManager(world).getRegion(args[0]).contains(tempSensor.x, tempSensor.y, tempSensor.z))
													{
														tempSensor.active = false;
														changedSensors++;
													}
												}
												sm.sendMessagePlayer(p.getName(), "All sensors (" + changedSensors + ") in this region has been deactivated.", COLOR_INFO);
											}
										break;
										
										case "lockall":
											if(p.hasPermission("commands.wg.locking"))
											{
												while(it.hasNext())
												{
													tempSensor = this.sm.sensorList.get(it.next());
													if (tempSensor.worldName.equals(world.getName()) && getRegionManager(world).getRegion(args[0]).contains(tempSensor.x, tempSensor.y, tempSensor.z))
													{
														tempSensor.locked = true;
														changedSensors++;
													}
												}
												sm.sendMessagePlayer(p.getName(), "All sensors (" + changedSensors + ") in this region has been locked.", COLOR_INFO);
											}
										break;
										
										case "destroyall":
											if(p.hasPermission("commands.wg.destroying"))
											{
												while(it.hasNext())
												{
													tempSensor = this.sm.sensorList.get(it.next());
													// Destroying removes entries while the keys are
													// still being walked, so removal goes through
													// it.remove() instead of the map, and the YAML entry
													// is deleted by sensor name.
													if (tempSensor.worldName.equals(world.getName()) && getRegionManager(world).getRegion(args[0]).contains(tempSensor.x, tempSensor.y, tempSensor.z))
													{
														this.getServer().getWorld(tempSensor.worldName).getBlockAt(tempSensor.x, tempSensor.y, tempSensor.z).breakNaturally();
														it.remove();
														sensorsYML.set("sensors."+tempSensor.name, null);
														changedSensors++;
													}
												}
												sm.sendMessagePlayer(p.getName(), "All sensors (" + changedSensors + ") in this region has been destroyed.", COLOR_INFO);
											}
										break;
										
										case "unlockall":
											if(p.hasPermission("commands.wg.locking"))
											{
												while(it.hasNext())
												{
													tempSensor = this.sm.sensorList.get(it.next());
													if (tempSensor.worldName.equals(world.getName()) && getRegionManager(world).getRegion(args[0]).contains(tempSensor.x, tempSensor.y, tempSensor.z))
													{
														tempSensor.locked = false;
														changedSensors++;
													}
												}
												sm.sendMessagePlayer(p.getName(), "All sensors (" + changedSensors + ") in this region has been unlocked.", COLOR_INFO);
											}
										break;
										
										// An unknown action sends this reply once for each world
										// that has the region.
										default:
											sm.sendMessagePlayer(p.getName(), "Command not found.", COLOR_ALERT);
										break;
									}
								}
							}
							
							// regionNotFound stays true only when no world's region manager has
							// the id in args[0].
							if (regionNotFound)
							{
								sm.sendMessagePlayer(p.getName(), "There is no region called " + args[0], COLOR_ALERT);
							}
							return true;
						}
						else if(args.length < 2) //Too less arguments?
						{
							sm.sendMessagePlayer(p.getName(), "Too few arguments", COLOR_ALERT);
						} 
						else //Too much arguments?
						{
							sm.sendMessagePlayer(p.getName(), "Too many arguments", COLOR_ALERT);
						}
						return false;
					}
					sm.sendMessagePlayer(p.getName(), "WorldGuard is not installed. Command execution impossible.", COLOR_ALERT);
					return true;
					
				case "senmenu": //Opens up sensor management menu
					// Sets menu state 1 for the player and replies; no permission is checked and
					// nothing else changes here.
					sm.menuStatus.put(p.getEntityId(), 1);
					sm.sendMessagePlayer(p.getName(), "Menu ready to open. Place a sign near the sensor.", COLOR_INFO);
					return true;
					
				case "senname": //Enables or disables checking sensor name
					if (p.hasPermission("commands.check_sensor_name"))
					{
						// The test passes only when a stored value exists and is true; the flag is
						// then set to false. When the entry is missing or false it becomes true,
						// so the first use turns name checking on.
						if (sm.playerCheckName.get(p.getEntityId()) != null && (sm.playerCheckName.get(p.getEntityId()) == null || sm.playerCheckName.get(p.getEntityId()) == true))
						{
							sm.playerCheckName.put(p.getEntityId(), false);
							sm.sendMessagePlayer(p.getName(), "Sensors name checking cancelled.", null);
						}
						else
						{
							sm.playerCheckName.put(p.getEntityId(), true);
							sm.sendMessagePlayer(p.getName(), "Now click at the sensor.", null);
						}
					}
					else
					{
						informAccesDenied(p);
					}
					return true;
					
					case "senmanage": // Sensor management by sensor name
						// Player form of senmanage. It needs commands.manage_any, and each action
						// then needs its own node; every listed action returns true whether it ran
						// or was denied.
						if (p.hasPermission("commands.manage_any"))
						{
							if(args.length >= 2)
							{
								if(sm.sensorList.containsKey(args[0])) 
								{
									boolean isAllowed = false;
									SensorManaging.sensor sensor = sm.sensorList.get(args[0]);
									switch(args[1])
									{
										case "activate":
											if(p.hasPermission("commands.activating.activate_sensor")) { sensor.active = true; sm.sendMessagePlayer(p.getName(), "Sensor has been activated.", COLOR_INFO); } 
											else { informAccesDenied(p); }
											
										return true;
										
										case "deactivate":
											if(p.hasPermission("commands.activating.deactivate_sensor")) { sensor.active = false; sm.sendMessagePlayer(p.getName(), "Sensor has been deactivated.", COLOR_INFO); } 
											else { informAccesDenied(p); }
											
										return true;
										
										case "lock":
											if(p.hasPermission("commands.locking.lock_sensor")) { sensor.locked = true; sm.sendMessagePlayer(p.getName(), "Sensor has been locked.", COLOR_INFO); } 
											else { informAccesDenied(p); }
											
										return true;
										
										case "unlock":
											if(p.hasPermission("commands.locking.unlock_sensor")) { sensor.locked = false; sm.sendMessagePlayer(p.getName(), "Sensor has been unlocked.", COLOR_INFO); } 
											else { informAccesDenied(p); }
											
										return true;
										
										case "destroy":
											
											if(p.hasPermission("commands.destroying.destroy_sensor"))
											{
												this.getServer().getWorld(sensor.worldName).getBlockAt(sensor.x, sensor.y, sensor.z).breakNaturally();
												sm.sensorList.remove(args[0]);
												sensorsYML.set("sensors."+args[0], null);
												sm.sendMessagePlayer(p.getName(), "Sensor has been destroyed.", COLOR_INFO);
												if (getConfig().getBoolean("general.inform_sensor_destroy"))
												{
													sm.sendMessagePlayer(sensor.owner, ("Your sensor ('"+ args[0] +"') has been destroyed."), COLOR_INFO);
												}
											}
											else 
											{ 
												informAccesDenied(p); 
											}
										return true;
										
										case "addplayer":
											if (p.hasPermission("commands.add_player"))
											{
												if(args.length == 3)
												{
													// sensor.control_sb_else_sensor allows changing any
													// sensor's list. Without it the sensor must be among
													// the player's own, otherwise a refusal is sent and
													// isAllowed stays false.
													if(p.hasPermission("sensor.control_sb_else_sensor"))
													{
														isAllowed = true;
													}
													else
													{
														List<SensorManaging.sensor> uSensor = sm.getOwnersSensors(p.getName());
														// Ownership is decided by whether the sensor appears in the
														// list built from the player's name.
														if(uSensor.contains(sensor))
														{
															isAllowed = true;
														}
														else
														{
															sm.sendMessagePlayer(p.getName(), "You don't have permission to manipulate somebodys else sensors.", COLOR_ALERT);
														}
													}
													
													if(isAllowed)
													{
														sensor.permitedPlayers.add(args[2]);
														sm.sendMessagePlayer(p.getName(), "Player " + args[2] + " has been added to the permitted list.", COLOR_INFO);
													}
													
												}
												else
												{
													sm.sendMessagePlayer(p.getName(), "Missing argument (player name)", COLOR_ALERT);
												}
											} 
											else { informAccesDenied(p); }
										return true;
										
										case "removeplayer":
											if(p.hasPermission("commands.remove_player"))
											{
												if(args.length == 3)
												{
													if(p.hasPermission("sensor.control_sb_else_sensor"))
													{
														isAllowed = true;
													}
													else
													{
														// Same ownership test as addplayer, based on the
														// list built from the player's name.
														List<SensorManaging.sensor> uSensor = sm.getOwnersSensors(p.getName());
														if(uSensor.contains(sensor))
														{
															isAllowed = true;
														}
														else
														{
															sm.sendMessagePlayer(p.getName(), "You don't have permission to manipulate somebodys else sensors.", COLOR_ALERT);
														}
													}
													
													if(isAllowed)
													{
														sensor.permitedPlayers.remove(args[2]);
														sm.sendMessagePlayer(p.getName(), "Player " + args[2] + " had been removed from the permitted list.", COLOR_INFO);
													}
													
												}
												else
												{
													sm.sendMessagePlayer(p.getName(), "Missing argument (player name)", COLOR_ALERT);
												}
											} 
											else { informAccesDenied(p); }
										return true;
										
										case "removeall":
											if (p.hasPermission("commands.remove_all")) { sensor.permitedPlayers.clear(); sm.sendMessagePlayer(p.getName(), "Permitted list for this sensor has been cleared.", COLOR_INFO); } 
											else { informAccesDenied(p); }
										return true;
										
										case "maxrange":
											if(p.hasPermission("commands.change_max_range"))
											{
												if(args.length == 3)
												{
													if(this.isInteger(args[2]))
													{
														// Like the console version, any parsable int is
														// stored with no range check.
														sensor.maxRange = Integer.parseInt(args[2]);
														sm.sendMessagePlayer(p.getName(), "Sensors max range has been changed to " + sensor.maxRange, COLOR_INFO);
													}
													else
													{
														sm.sendMessagePlayer(p.getName(), "The third argument is not numeric.", COLOR_ALERT);
													}
												}
												else
												{
													sm.sendMessagePlayer(p.getName(), "Missing argument (max range number)", COLOR_ALERT);
												}
											} 
											else { informAccesDenied(p);  }
										return true;
										
										case "maxheight":
											if(p.hasPermission("commands.change_max_height"))
											{
												if(args.length == 3)
												{
													if(this.isInteger(args[2]))
													{
														if(Integer.parseInt(args[2]) >= 0)
														{
															sensor.maxHeight = Integer.parseInt(args[2]);
															sm.sendMessagePlayer(p.getName(), "Sensors max height has been changed to " + sensor.maxHeight, COLOR_INFO);
														}
														else
														{
															sm.sendMessagePlayer(p.getName(), "Sensors max height can't be less than 0 (if equals 0, then the maxheight is automatic).", COLOR_ALERT);
														}
													}
													else
													{
														sm.sendMessagePlayer(p.getName(), "The third argument is not numeric.", COLOR_ALERT);
													}
												}
												else
												{
													sm.sendMessagePlayer(p.getName(), "Missing argument (max height number)", COLOR_ALERT);
												}
											} 
											else { informAccesDenied(p); }
										return true;
										
										case "trigger":
											if(p.hasPermission("commands.trigger"))
											{
												// detection is set to true before
												// te.lineSensorDetReaction runs with this sensor and
												// player, so the reaction sees the sensor as
												// detecting.
												sensor.detection = true;
												te.lineSensorDetReaction(sensor, p);
												sm.sendMessagePlayer(p.getName(), "Sensor has been triggered.", COLOR_INFO);
											}
											else
											{
												informAccesDenied(p);
											}
										
										return true;
									}
									
									// Reached only for an action name outside the cases above; the
									// method then returns true.
									sm.sendMessagePlayer(p.getName(), "There is no such a command for a sensor.", COLOR_ALERT);
								}
								else
								{
									sm.sendMessagePlayer(p.getName(), "Sensor named '" + args[0] + "' not found.", COLOR_ALERT);
								}
							}
							else
							{
								sm.sendMessagePlayer(p.getName(), "Too few arguments.", COLOR_ALERT);
								// Too few arguments returns false so Bukkit prints the usage text.
								return false;
							}
						}
						else
						{
							informAccesDenied(p);
						}
						return true; 
					
				case "senstatus": 
					// Scoreboard state 2 marks the all-sensors table before sm.enableDetTable
					// shows it.
					sm.scoreboardStat.put(p.getEntityId(), 2);
					sm.enableDetTable(p);
					return true;
					
				case "sensors":
					// With no arguments, "sensors" returns false and the usage text is printed.
					if(args.length >= 1)
					{
						Iterator<String> it = sm.sensorList.keySet().iterator();
						SensorManaging.sensor sensor;
						String sensorname;
						switch (args[0])
						{
							case "activate_all":
							case "deactivate_all":
								
								// Only the permission of the requested action passes this gate.
								if (p.hasPermission(args[0].equals("activate_all") ? "commands.activating.activate_all" : "commands.activating.deactivate_all"))
								{
									while (it.hasNext())
									{
										sensorname = it.next();
										sensor = sm.sensorList.get(sensorname);
										
										if(args[0].equals("activate_all")) 
										{
											// The inner check repeats the node already tested
											// above the loop, so it passes on every sensor here.
											if(p.hasPermission("commands.activating.activate_all")) { sensor.active = true; }
											else { informAccesDenied(p);  }
										}
										else if (args[0].equals("deactivate_all")) 
										{
											if(p.hasPermission("commands.activating.deactivate_all")) { sensor.active = false; }
											else { informAccesDenied(p); }
										}
									}
									
									if (args[0].equals("activate_all")) 		sm.sendMessagePlayer(p.getName(), ("All sensors has been activated."), null);
									else if (args[0].equals("deactivate_all")) 	sm.sendMessagePlayer(p.getName(), ("All sensors has been deactivated."), null);
								}
								else
								{
									informAccesDenied(p);
								}
							return true;
							
							case "lock_all":
							case "unlock_all":
							
								// The node tested depends on the action: lock_all needs
								// commands.locking.lock_all and unlock_all needs
								// commands.locking.unlock_all.
								if (p.hasPermission(args[0].equals("lock_all") ? "commands.locking.lock_all" : "commands.locking.unlock_all"))
								{
									while (it.hasNext())
									{
										sensorname = it.next();
										sensor = sm.sensorList.get(sensorname);
										
										if(args[0].equals("lock_all"))
										{
											if(p.hasPermission("commands.locking.lock_all"))
												sensor.locked = true;
											else
												informAccesDenied(p);
										}
										else if(args[0].equals("unlock_all"))
										{
											if(p.hasPermission("commands.locking.unlock_all"))
												sensor.locked = false;
											else
												informAccesDenied(p);
										}
									}
									
									if (args[0].equals("lock_all")) 	sm.sendMessagePlayer(p.getName(), ("All sensors has been locked."), null);
									else 							sm.sendMessagePlayer(p.getName(), ("All sensors has been unlocked."), null);
								}
								else
								{
									informAccesDenied(p);
								}
							return true;
							
							case "destroy_all":			
								// Same steps as the console destroy_all: each block breaks, each
								// YAML entry is deleted, owners are messaged if the config says
								// so, and the map is cleared once after the loop.
								if (p.hasPermission("commands.destroying.destroy_all"))
								{
									while (it.hasNext())
									{
										sensorname = it.next();
										sensor = sm.sensorList.get(sensorname);
										
										this.getServer().getWorld(sensor.worldName).getBlockAt(sensor.x, sensor.y, sensor.z).breakNaturally();
										sensorsYML.set("sensors."+sensorname, null);
										
										if (getConfig().getBoolean("general.inform_sensor_destroy"))
										{
											sm.sendMessagePlayer(sensor.owner, ("Your sensor ('"+ sensorname +"') has been destroyed."), COLOR_INFO);
										}
									}
									sm.sensorList.clear();
									sm.sendMessagePlayer(p.getName(), ("All sensors has been destroyed."), null);
								}
								else
								{
									informAccesDenied(p);
								}
							return true;
							
							case "save":
								// backup checks the same commands.save node as save and differs
								// only in the flag passed to fh.saveSensors.
								if (p.hasPermission("commands.save"))
								{
									fh.saveSensors(false);
									sm.sendMessagePlayer(p.getName(), ("Saved sensors list manually."), null);
								}
								else
								{
									informAccesDenied(p);
								}
							return true;
								
							case "backup":
								if (p.hasPermission("commands.save"))
								{
									fh.saveSensors(true);
									sm.sendMessagePlayer(p.getName(), ("Backuped file of sensors list has been created."), null);
								}
								else
								{
									informAccesDenied(p);
								}
							return true;
								
							case "reload":
								if (p.hasPermission("commands.reload"))
								{
									sensorsYML = YamlConfiguration.loadConfiguration(fileSensorsData);
									fh.loadSensors();
									sm.sendMessagePlayer(p.getName(), ("Sensors list has been loaded again from the file."), null);
								}
								else
								{
									informAccesDenied(p);
								}
							return true;
							
							default: //Unknown action is handled like /seninfo
								// With exactly one argument it behaves like seninfo, setting state
								// 1 and showing that sensor's stats; "sensors foo bar" returns
								// false.
								if(args.length == 1)
								{
									sm.scoreboardStat.put(p.getEntityId(), 1);
									sm.enableStats(p, args[0]);
									return true;
								}
							return false;
						}
					} 
				return false;
					
				case "seninfo": 
					if(args.length == 1)
					{
						// Scoreboard state 1 marks the single-sensor display before sm.enableStats
						// shows stats for the named sensor.
						sm.scoreboardStat.put(p.getEntityId(), 1);
						sm.enableStats(p, args[0]);
						return true;
					}
					return false;
					
				case "senhide": 
					// State 0 is the hidden state, the same one join and onEnable set.
					sm.scoreboardStat.put(p.getEntityId(), 0);
					sm.disableStats(p);
				return true;
					
				case "senhelp":
					// Fixed help text; no permission or state is involved.
					ChatColor color = ChatColor.AQUA;
					p.sendMessage(ChatColor.GOLD + "Sensors help:");
					p.sendMessage(color + "I. Creating sensor:");
					p.sendMessage("1. Type: /newsensor <name>");
					p.sendMessage("2. Put a sensor block (dispenser) in front of you");
					p.sendMessage(color + "II. Managing the sensor:");
					p.sendMessage("1. Type /smenu");
					p.sendMessage("2. Put a sign in one of the sensor block sides");
					p.sendMessage("3. Menu navigation: LeftMouseClick - accept, RightMouseClick - next item");
					p.sendMessage("4. After everything, choose 'EXIT' in main menu");
					p.sendMessage(color + "III. Show all senors state:");
					p.sendMessage("1. Type /sstatus");
					p.sendMessage("2. When you want to close it, type /shide");
					p.sendMessage(color + "IV. Show the specified sensor state:");
					p.sendMessage("1. Type /sinfo <sensorname>");
					p.sendMessage("2. When you want to close it, type /shide");
					p.sendMessage(color + "V. Forgot the sensor name?:");
					p.sendMessage("1. Type /sname");
					p.sendMessage("2. Click on a sensor and its name will display.");
					return true;
					
				default:
					// A command name not listed above sets the flag, so the method returns false.
					commandNotExecuted = true;
					break;
				}
				
				return !commandNotExecuted;
		}
	}
	
	public Collection<Entity> wantedEntitiesCollection(List<String> detectedEntities, World world) // Converting string, which represents monster name, into a collection with entity classes
	{
		String entityname;
		List<Class> entitiesClassesList = new ArrayList<>();
		// Names are compared in lower case, so "Zombie" and "zombie" both match; unknown names add
		// nothing and repeated names add the same class again. For example ["Zombie", "cow",
		// "dragon"] gives [Zombie, Cow], and an empty input gives a zero-length array.
		for(Iterator<String> it = detectedEntities.iterator(); it.hasNext();) //Adding entities classes names to array
		{
			entityname = it.next();
			switch (entityname.toLowerCase()) 
			{
			case "player":
				entitiesClassesList.add(Player.class);
				break;
			case "zombie":
				entitiesClassesList.add(Zombie.class);
				break;
			case "skeleton":
				entitiesClassesList.add(Skeleton.class);
				break;
			case "spider":
				entitiesClassesList.add(Spider.class);
				break;
			case "creeper":
				entitiesClassesList.add(Creeper.class);
				break;
			case "enderman":
				entitiesClassesList.add(Enderman.class);
				break;
			case "bat":
				entitiesClassesList.add(Bat.class);
				break;
			case "villager":
				entitiesClassesList.add(Villager.class);
				break;
			case "giant":
				entitiesClassesList.add(Giant.class);
				break;
			case "irongolem":
				entitiesClassesList.add(IronGolem.class);
				break;
			case "snowman":
				entitiesClassesList.add(Snowman.class);
				break;
			case "slime":
				entitiesClassesList.add(Slime.class);
				break;
			case "pig":
				entitiesClassesList.add(Pig.class);
				break;
			case "chicken":
				entitiesClassesList.add(Chicken.class);
				break;
			case "squid":
				entitiesClassesList.add(Squid.class);
				break;
			case "cavespider":
				entitiesClassesList.add(CaveSpider.class);
				break;
			case "witch":
				entitiesClassesList.add(Witch.class);
				break;
			case "ghast":
				entitiesClassesList.add(Ghast.class);
				break;
			case "ocelot":
				entitiesClassesList.add(Ocelot.class);
				break;
			case "blaze":
				entitiesClassesList.add(Blaze.class);
				break;
			case "magmacube":
				entitiesClassesList.add(MagmaCube.class);
				break;
			case "wither":
				entitiesClassesList.add(Wither.class);
				break;
			case "horse":
				entitiesClassesList.add(Horse.class);
				break;
			case "sheep":
				entitiesClassesList.add(Sheep.class);
				break;
			case "wolf":
				entitiesClassesList.add(Wolf.class);
				break;
			case "cow":
				entitiesClassesList.add(Cow.class);
		}
		
		
		}
		
		// toArray fills the presized array, whose length equals the number of recognised names.
		Class[] entitiesClasses = new Class[entitiesClassesList.size()]; // Converting list to array
		entitiesClasses = entitiesClassesList.toArray(entitiesClasses);
		
		// Returns the entities in this world that are instances of any listed class, so
		// Player.class also collects the players in that world.
		return world.getEntitiesByClasses(entitiesClasses);
	}
	
	/**
	 * Returns a height in blocks for a case-insensitive entity name, and 1 for any name not
	 * listed; "Enderman" gives 3, "Ghast" gives 4 and "dragon" gives 1.
	 */
	public int getEntityHeight(String entityName)
	{
		switch (entityName.toLowerCase()) 
		{
		case "player":
			return 2;
		case "zombie":
			return 2;
		case "skeleton":
			return 2;
		case "spider":
			return 1;
		case "creeper":
			return 1;
		case "enderman":
			return 3;
		case "bat":
			return 1;
		case "villager":
			return 2;
		case "giant":
			return 2;
		case "irongolem":
			return 3;
		case "snowman":
			return 2;
		case "slime":
			return 1;
		case "pig":
			return 1;
		case "chicken":
			return 1;
		case "squid":
			return 2;
		case "cavespider":
			return 1;
		case "witch":
			return 2;
		case "ghast":
			return 4;
		case "ocelot":
			return 1;
		case "blaze":
			return 2;
		case "magmacube":
			return 2;
		case "wither":
			return 2;
		case "horse":
			return 2;
		case "sheep":
			return 2;
		case "wolf":
			return 1;
		case "cow":
			return 2;
		default:
			return 1;
		}
	}
	
	/**
	 * Acts only on levers in the four horizontal neighbours of the sensor block (x-1, x+1, z+1,
	 * z-1 at the same y), according to redstoneSignalType. Only type 1 keeps the sensor in
	 * sm.modulatedSensors; types 0 and 2 remove it, and any other value changes nothing.
	 */
	public void sendRedstoneSensor(SensorManaging.sensor sensor) 
	{
		Location[] neighbours = new Location[4]; //Getting destination location of signal
		neighbours[0] = new Location(this.getServer().getWorld(sensor.worldName), sensor.x-1, sensor.y, sensor.z);
		neighbours[1] = new Location(this.getServer().getWorld(sensor.worldName), sensor.x+1, sensor.y, sensor.z);
		neighbours[2] = new Location(this.getServer().getWorld(sensor.worldName), sensor.x, sensor.y, sensor.z+1);
		neighbours[3] = new Location(this.getServer().getWorld(sensor.worldName), sensor.x, sensor.y, sensor.z-1);
		
		switch (sensor.redstoneSignalType)
		{
			// Pulse: each lever is switched on now and off 20 ticks later, one second at the
			// normal 20 ticks per second. loc is final so the delayed Runnable can capture it.
			case 0: //Send signal (1s)
					sm.modulatedSensors.remove(sensor);
					for(final Location loc : neighbours) //Send redstone signal to levers
					{
						if(loc.getBlock().getType() == Material.LEVER)
						{

							setLeverState(loc, true);
							getServer().getScheduler().scheduleSyncDelayedTask(this, //1s
								  new Runnable() {
									   public void run() {
										   setLeverState(loc, false);
									  }
									}, 20L);
						}
					}
				break;
					
				case 1: //Modulated signal
					
					// The contains check keeps the sensor in the list at most once, however often
					// this type fires.
					if (!sm.modulatedSensors.contains(sensor))
					{
						sm.modulatedSensors.add(sensor);
					}
					
					for(Location loc : neighbours) 
					{
						if(loc.getBlock().getType() == Material.LEVER)
						{
							// Each call flips the lever: if bit 0x8 is set the lever is turned
							// off, otherwise on, so repeated calls alternate the signal.
							if((loc.getBlock().getData() & 0x8) == 8) { setLeverState(loc, false); } else { setLeverState(loc, true); }
						}
					}
				break;
				
				case 2: //Constant signal - switches the levers on
					
					// Constant: the levers are only switched on here; nothing in this method
					// switches them off for this type.
					sm.modulatedSensors.remove(sensor);
					
					for(Location loc : neighbours) 
					{
						if(loc.getBlock().getType() == Material.LEVER)
						{
							setLeverState(loc, true);
						}
					}
				break;
		}
		
	}
	
	/**
	 * Sets or clears bit 0x8 of the block data and keeps the other bits; data 3 becomes 11 when
	 * switched on, and 11 goes back to 3 when switched off.
	 */
	public void setLeverState(Location loc, boolean on) //Used for set the redstone signal for sensor (on or off)
	{
		if(on) { loc.getBlock().setData((byte)(loc.getBlock().getData() | 8)); } //Set the lever data to enable (on way)
		else { loc.getBlock().setData((byte)(loc.getBlock().getData() & ~8)); }
	}
	
	public void informAccesDenied(Player p)
	{
		// Shared denial reply for the player command paths, sent in the alert colour.
		sm.sendMessagePlayer(p.getName(), "[Sensors] Access to this command denied", COLOR_ALERT);
	}
	
	public void console(String msg) //Simplified outputing messages to console
	{
		getLogger().info(msg);
	}
	
	public String getWorld(Player p) //Gets the worldname
	{
		return p.getWorld().getName();
	}
	
	/**
	 * True exactly when Integer.parseInt succeeds: "-5" passes, while "2147483648" (outside the
	 * int range), "" and "1.5" fail.
	 */
	public boolean isInteger(String string) //Checks if string is an integer
	{
	    try { Integer.parseInt(string); return true; } 
	    catch(NumberFormatException e) { return false; }
	}
	
	public boolean pluginInstalled(String name)
	{
		// Uses the plugin manager's lookup by exact name; a non-null result counts as installed.
		if(this.getServer().getPluginManager().getPlugin(name) != null)
			return true;
		else
			return false;
	}
	
	public WorldGuardPlugin getWorldGuard() 
	{
	    // Returns null when no plugin is registered as "WorldGuard" or the one registered is not a
	    // WorldGuardPlugin.
	    Plugin plugin = this.getServer().getPluginManager().getPlugin("WorldGuard");
	 
	    // WorldGuard may not be loaded
	    if (plugin == null || !(plugin instanceof WorldGuardPlugin)) 
	    {
	        return null;
	    }
	 
	    return (WorldGuardPlugin) plugin;
	}
	
	public RegionManager getRegionManager(World world)
	{
		// Calls getWorldGuard() and uses the result at once, so WorldGuard must be loaded;
		// senregion checks pluginInstalled("WorldGuard") before any call here.
		return getWorldGuard().getRegionManager(world);
	}
	
	
}
