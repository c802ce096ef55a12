/*
 * Turns placed sensor blocks into named sensors, removes them when broken, and drives a sign-based
 * settings menu that a player scrolls with right clicks and selects from with left clicks. Sensors
 * live in sensorList keyed by name, while per-player state (pending creation arguments, menu
 * cursor code, name-check flag, object-assignment mode) sits in maps keyed by entity id or player
 * name. The menu position is one int code: showMenuSign moves the cursor and redraws three sign
 * lines, chooseMenuItem applies the chosen entry and resets the code through backToMainMenu. A
 * sign works as a menu only when it sits next to a sensor the player owns or is permitted on,
 * found from the player's position through getBlockFacing and invertBlockFacing. The scoreboard
 * methods show a stats sidebar for one sensor or a detection table for every sensor the player
 * owns.
 */
package nez.sensors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

public class SensorManaging implements Listener {
	
	/**
	 * board holds the single-sensor stats sidebar and boardDet the detection table; both are
	 * replaced by fresh scoreboards on each enableStats or enableDetTable call, and emptyBoard is
	 * shown to hide the sidebar.
	 */
	ScoreboardManager scoreBoardMan = Bukkit.getScoreboardManager();
	Scoreboard board = scoreBoardMan.getNewScoreboard();
	Scoreboard boardDet = scoreBoardMan.getNewScoreboard();
	Scoreboard emptyBoard = scoreBoardMan.getNewScoreboard();
	Objective objective;
	
	//	Sign menu entries
	String[] menuMain = { "type", "active", "reaction type", "signal type", "det. entities", "range", "height", "detectOwner", "TRIGGER", "EXIT" };
	/**
	 * Entry order is the item number minus one, and chooseMenuItem's switch maps items 1, 2, 3 to
	 * line, area, object, so the order must stay in step; BACK must stay last and is detected by
	 * its text.
	 */
	String[] menuType = { "line", "area", "object", "BACK" };
	/**
	 * Also used for the detect-owner menu (menu 9), where item 1 sets true and item 2 sets false.
	 */
	String[] menuActive = { "true", "false", "BACK" };
	/**
	 * Item 1 sets reactionType 0, item 2 sets 1, item 3 sets 2.
	 */
	String[] menuReactType = { "inform", "redstone", "both", "BACK" };
	/**
	 * Item 1 sets redstoneSignalType 0, item 2 sets 1, item 3 sets 2.
	 */
	String[] menuSignalType = { "single", "modulated", "constant", "BACK" };
	/**
	 * Names must match the case numbers in chooseMenuItem's entity switch (item 1 is bat, item 26
	 * is zombie); item 27 is BACK.
	 */
	String[] menuEntities = {"bat", "blaze", "caveSpider", "chicken", "cow", "creeper", "enderman", "ghast", "giant", "horse", "ironGolem", "magmaCube", "ocelot", "pig", "player", "sheep", "skeleton", "slime", "snowman", "spider", "squid", "villager", "witch", "wither", "wolf", "zombie", "BACK"};
	
	/**
	 * Mutable record of one sensor; the menu handlers write its fields directly, so a change made
	 * through the menu is live at once.
	 */
	public static class sensor {
		
		String name;
		String owner;
		int x;
		int y;
		int z;
		/**
		 * 0 means automatic: the menu reports it that way and object assignment then falls back to
		 * the configured object maximum.
		 */
		int maxRange;
		/**
		 * 0 informs, 1 sends redstone, 2 does both; new sensors start at 2.
		 */
		int reactionType;
		int redstoneSignalType;
		int maxHeight;
		/**
		 * The assigned object's coordinates and type id are only acted on while assignedObjEnabled
		 * is true and the sensor type is object.
		 */
		int assignedObjX;
		int assignedObjY;
		int assignedObjZ;
		int assignedObjTypeId;
		String type;
		/**
		 * Holds one of n, s, e, w, null or error as returned by getBlockFacing when the block was
		 * placed.
		 */
		String facing;
		String worldName;
		boolean active;
		boolean locked;
		boolean detection;
		boolean assignedObjEnabled;
		boolean detectOwner;
		/**
		 * Names here get the same menu and limit treatment as the owner through getOwnersSensors,
		 * and they do not set off object sensors.
		 */
		List<String> permitedPlayers = new ArrayList<String>();
		List<String> detectedEntities = new ArrayList<String>();
		
		/**
		 * Both array parameters are copied into fresh lists; a null array throws
		 * NullPointerException in the enhanced for loop.
		 */
		sensor(String sensorName, String owner, int x, int y, int z, int reactionType, 
				int redstoneSignalType, int maxRange, int maxHeight, String sensType, String facing, boolean active, 
				boolean locked, String[] detectedEntities, String[]permitedPlayers, int assignedObjX, int assignedObjY, 
				int assignedObjZ, int assignedObjTypeId, boolean assignedObjEnabled, boolean detectOwner, String worldName) {	
			
			this.name=sensorName;
			this.owner=owner;
			this.x=x;
			this.y=y;
			this.z=z;
			this.type=sensType;
			this.facing = facing;
			this.active=active;
			this.locked=locked;
			// Null names are skipped here, unlike detectedEntities below, which copies every
			// element as it is.
			for (String s:permitedPlayers) {
				if(s!=null) {
					this.permitedPlayers.add(s);
				}
			}
			
			for (String s:detectedEntities) {
				this.detectedEntities.add(s);
			}
			
			// A new sensor always starts in the not-detecting state, which enableDetTable shows as
			// score 0.
			this.detection = false;
			
			this.maxRange = maxRange;
			this.reactionType = reactionType;
			this.redstoneSignalType = redstoneSignalType;
			this.maxHeight = maxHeight;
			this.assignedObjX = assignedObjX;
			this.assignedObjY = assignedObjY;
			this.assignedObjZ = assignedObjZ;
			this.assignedObjEnabled = assignedObjEnabled;
			this.assignedObjTypeId = assignedObjTypeId;
			this.detectOwner = detectOwner;
			this.worldName = worldName;
		}
	}
	
	/**
	 * Entity id to the arguments of a pending creation; element 0 is the new sensor's name, and a
	 * non-null value means the next placed sensor block becomes a sensor.
	 */
	public Map<Integer, String[]> playerMakingSensor = new HashMap<Integer, String[]>();
	/**
	 * Keyed by sensor name, so a second sensor with the same name replaces the first in this map.
	 */
	public Map<String, sensor> sensorList = new HashMap<String, sensor>();
	public Map<Integer, Integer> scoreboardStat = new HashMap<Integer, Integer>();
	/**
	 * Entity id to a menu code as explained at decodeMenuCode; 0 is closed, 1 lets the next sign
	 * placed next to a sensor open the menu, and 100 or more means a menu is open.
	 */
	public Map<Integer, Integer> menuStatus = new HashMap<Integer, Integer>();
	/**
	 * When true for a player, their next left click on a block reports the sensor's name instead
	 * of doing anything else.
	 */
	public Map<Integer, Boolean> playerCheckName = new HashMap<Integer, Boolean>();
	/**
	 * Player name to an object sensor that is waiting for the player to right-click the block it
	 * should watch.
	 */
	public Map<String, sensor> objSensorAssigning = new HashMap<String, sensor>();
	public List<sensor> modulatedSensors = new ArrayList<sensor>();	
	
	private final Sensors main;
	/**
	 * Keeps the plugin reference used for config, colors, saving and the sensors YAML.
	 */
	public SensorManaging(Sensors ref) 
	{
		main = ref;
	}
	
	/**
	 * A null color falls back to the info color; when Bukkit.getPlayer finds no online player by
	 * that name, nothing is sent.
	 */
	public void sendMessagePlayer(String playerName, String message, ChatColor color)
	{
		if(color == null) 
		{
			color = main.COLOR_INFO;
		}
		Player target = Bukkit.getPlayer(playerName);
		if(target != null) 
		{
			target.sendMessage(color+"[Sensors] "+ChatColor.WHITE+message);
		}
	}

	
	/**
	 * Creates a sensor only when the placing player has pending arguments and the placed block's
	 * type id equals the configured block.id; anything else is ignored.
	 */
	@EventHandler
	public void onBlockPlace(BlockPlaceEvent event) 
	{
		Player player = event.getPlayer();		
		int playerID = player.getEntityId();
		
		if(playerMakingSensor.get(playerID)!=null) 
		{
			int newBlock = event.getBlock().getTypeId();
			if(newBlock == main.getConfig().getInt("block.id")) 
			{			
			//init stuff
				int limit = main.getConfig().getInt("general.limit_per_player");
				// The count includes sensors the player is only permitted on. Example: limit 3 and
				// a count of 3 gives 4 > 3, so creation is refused unless the player is an op and
				// general.limit_ops is false.
				int ownerSensorCount = getOwnersSensors(player.getName()).size();
				
				if((ownerSensorCount+1>limit)&&(main.getConfig().getBoolean("general.limit_ops")||(!player.isOp())))
				{
					sendMessagePlayer(event.getPlayer().getName(), "Your sensor limit ("+main.getConfig().getInt("general.limit_per_player")+") has been exceded. To make a new one, remove an existing one.", main.COLOR_ALERT);
				}
				else 
				{			
					Block blockPos = event.getBlock();
					String sensorType = "line";
					// Position, owner and facing come from the event; the rest are defaults:
					// reactionType 2, signal 0, range and height 0 (automatic), detecting players
					// only, no assigned object, owner not detected.
					String [] argsNewSensor = playerMakingSensor.get(playerID);
					String playerWorld = player.getWorld().getName();
					
					// The config list is converted to a String array sized to that list so it can
					// go into the constructor's permitted-player parameter.
					String[] permittedList = new String[main.getConfig().getList("general.permitted_list_autoadd").size()];
					permittedList = main.getConfig().getList("general.permitted_list_autoadd").toArray(permittedList);
				
					sensorList.put(argsNewSensor[0], new sensor(argsNewSensor[0], event.getPlayer().getName(), blockPos.getX(), blockPos.getY(), blockPos.getZ(), 2, 0, 0, 0, sensorType, getBlockFacing(event.getPlayer(), event.getBlock()), main.getConfig().getBoolean("general.activate_new_sensors"), main.getConfig().getBoolean("general.autolock_new_sensors"), new String[] {"player"}, permittedList, 0, 0, 0, 0, false, false, playerWorld));
					
					// Clearing the pending arguments means one command creates at most one sensor,
					// and later placements of the same block type are ordinary.
					playerMakingSensor.put(playerID, null);
			
					// When general.save_after_op is set, the new sensor is saved straight away
					// instead of waiting for a later save.
					if(main.getConfig().getBoolean("general.save_after_op")) 
					{
						main.fh.saveSensors(false);
					}
			
					sendMessagePlayer(event.getPlayer().getName(), "The "+sensorType+" sensor '"+argsNewSensor[0]+"' has been created.", main.COLOR_INFO);
				}			
			}
		}
	}
	
	/**
	 * Handles breaking a sensor block: it finds the sensor at those exact coordinates, checks the
	 * type permission, then ownership or sensor.destroy_sb_else, and then the lock. Breaking a
	 * sensor block with no sensor at its position is not cancelled.
	 */
	@EventHandler
	public void onBlockBreak(BlockBreakEvent event) 
	{
		Player player = event.getPlayer();		
		Block brokenBlock = event.getBlock();
		
		if(brokenBlock.getTypeId()==main.getConfig().getInt("block.id")) 
		{
			for(Iterator<String> it =  sensorList.keySet().iterator(); it.hasNext();) 
			{
				String sensorName = it.next();
				sensor sensorObject = sensorList.get(sensorName);
				String requiredPermision;
				
				if(sensorObject.x==brokenBlock.getX()&&sensorObject.y==brokenBlock.getY()&&sensorObject.z==brokenBlock.getZ()) 
				{	
					// Permission depends on the sensor type
					 switch (sensorObject.type) {
					 case "line":  requiredPermision = "sensor.line.destroy";
					 			break;
					 case "area":	requiredPermision = "sensor.area.destroy";
					 			break;
					 case "object":	requiredPermision = "sensor.object.destroy";
					 			break;
					 default:	requiredPermision = "sensor.line.destroy";
					 			break;
					 }
					
					if(player.hasPermission(requiredPermision)) 
					{	
						// Passes for the owner, or for anyone else who holds
						// sensor.destroy_sb_else.
						if((sensorObject.owner.equals(player.getName()))||((!sensorObject.owner.equals(player.getName()))&&(player.hasPermission("sensor.destroy_sb_else")))) 
						{
							if(sensorObject.locked) 
							{
								sendMessagePlayer(event.getPlayer().getName(), "This sensor is locked. Access denied.", main.COLOR_ALERT);
								event.setCancelled(true);
								// The break is cancelled and the scan goes on to the remaining
								// sensors without removing this one.
								continue;
							}
							
							// The sensor is dropped both from memory and from the sensors YAML
							// section, so a later save does not write it back.
							sensorList.remove(sensorName);
							main.sensorsYML.set("sensors."+sensorName, null);
							
							if(main.getConfig().getBoolean("general.save_after_op")) 
							{
								main.fh.saveSensors(false);
							}
							
							if(main.getConfig().getBoolean("general.inform_sensor_destroy")&&!sensorObject.owner.equals(player.getName())) 
							{
								sendMessagePlayer(sensorObject.owner, "Your sensor ('"+sensorObject.name+"') has been destroyed.", main.COLOR_INFO);
							}
							
							sendMessagePlayer(player.getName(), "Sensor has been destroyed.", null);
							// Leaving the loop right after removing from sensorList is required:
							// calling next() on this key iterator after the map changed would
							// throw ConcurrentModificationException.
							break;
						}
						else 
						{
							event.setCancelled(true);
							sendMessagePlayer(player.getName(), "You don't have permission to destroy somebody's else sensors.", main.COLOR_ALERT);						
						}
					}
					else 
					{
						event.setCancelled(true);
						sendMessagePlayer(player.getName(), "You don't have permission to destroy this sensor type.", main.COLOR_ALERT);	
					}
				}
			}
		}
	}
	
	/**
	 * Returns n, s, e or w from the player's yaw, or null when the player stands in the block's
	 * own x/z column, since no side can be chosen there.
	 */
	public String getBlockFacing(Player player, Block b) { 
		
		Location loc = player.getLocation();
		String direction = null;
		
		//no facing if the player stands in the block's column
		if((loc.getBlockX() == b.getX())&&(loc.getBlockZ() == b.getZ())) 
		{
			return direction;
		}
		
		// Normalize yaw
		double rotation = (loc.getYaw() - 90) % 360;
		rotation -= 180.0D;
		while (rotation < 0.0D) 
		{
			rotation += 360.0D;
		}
		
		// Each label covers a 90 degree band; w is split across both ends, 0 to 45 and 315 to 360.
		if ((0.0D <= rotation) && (rotation < 45.0D)) 
		{
			direction = "w";
		} 
		else if ((45.0D <= rotation) && (rotation < 135.0D)) 
		{
			direction = "n";
		} 
		else if ((135.0D <= rotation) && (rotation < 225.0D)) 
		{
			direction = "e";
		} 
		else if ((225.0D <= rotation) && (rotation < 315.0D)) 
		{
			direction = "s";
		} 
		else if ((315.0D <= rotation) && (rotation < 360.0D)) 
		{
			direction = "w";
		} 
		else 
		{
			direction = "error";
		}
		return direction;
	}
	
	/**
	 * Swaps n with s and e with w; any other value, including null and error, is returned
	 * unchanged.
	 */
	public String invertBlockFacing(String facing) 
	{
		String output = facing;
		// String.valueOf turns a null facing into the text "null", so the switch does not throw on
		// null and simply matches no case.
		switch (String.valueOf(facing)) {
		
		case "n": output = "s";
				break;
		case "s": output = "n";
				break;
		case "e": output = "w";
				break;
		case "w": output = "e";
				break;
		}
		return output;
	}
	
	//Returns the objective of the requested scoreboard, registering it if needed
	public Objective getScoreBoardObj(String id) 
	{
		Objective obj;
		// Registers a dummy objective on the current board when it has none; because enableStats
		// and enableDetTable swap in a new board first, they always get a freshly registered
		// objective. Unknown ids fall back to the sensor board.
		switch (id) {
				
	    case "sensor":
	    	obj = board.getObjective("sensor");
	    	if( obj  == null ) 
	    	{
	    		obj = board.registerNewObjective("sensor", "dummy");
	    	}
	    	return obj;
		case "dets":
			obj = boardDet.getObjective("dets");
	    	if( obj  == null ) 
	    	{
	    		obj = boardDet.registerNewObjective("dets", "dummy");
	    	}
	    	return obj;
		default: 	obj = board.getObjective("sensor");
			    	if( obj  == null ) 
			    	{
			    		obj = board.registerNewObjective("sensor", "dummy");
			    	}
			    	return obj;
		}
	}
	
	/**
	 * Handles, in order on a block click: object assignment or an object sensor being set off, the
	 * name check, the lock check on a menu sign, and finally menu scrolling on a right click or
	 * selection on a left click.
	 */
	@SuppressWarnings("deprecation")
	@EventHandler
	public void chooseMenuItem(PlayerInteractEvent event) {
		
		Player player = event.getPlayer();
		int playerID = player.getEntityId();
		
		//	Objects
		if(event.getAction() == Action.LEFT_CLICK_BLOCK || event.getAction() == Action.RIGHT_CLICK_BLOCK) {
			// A right click from a player in assignment mode goes only to assignment; every other
			// block click, right clicks included, goes to the object-trigger scan in the else
			// branch.
			if(event.getAction() == Action.RIGHT_CLICK_BLOCK&&objSensorAssigning.containsKey(player.getName())){
				
				sensor sensorToAssign = objSensorAssigning.get(player.getName());
				Block block = event.getClickedBlock();
				int blockId = block.getTypeId();
				
				//check if this is a object that can be assigned to a sensor
				if((blockId == 54 || blockId == 61 || blockId == 64 || blockId == 69 || blockId==70 || blockId==71 || blockId==72 || blockId==85 || blockId==130 || blockId==131 || blockId==77)) {
					
					//Check the range (sensor-object)
					double maxRange;
					// A sensor's own range or height of 0 means automatic, so the configured
					// object maximums are used in their place.
					double maxHeight;
					
					maxRange = sensorToAssign.maxRange > 0 ? sensorToAssign.maxRange : main.getConfig().getInt("sensortype.object.maxrange");
					maxHeight = sensorToAssign.maxHeight > 0 ? sensorToAssign.maxHeight : main.getConfig().getInt("sensortype.object.maxheight");					

					// Straight-line distance between sensor and clicked block. Example: sensor at
					// (0,64,0) and block at (3,64,4) gives sqrt(9+0+16) = 5.
					double radius = Math.sqrt(Math.pow(sensorToAssign.x-block.getX(), 2)+Math.pow(sensorToAssign.y-block.getY(), 2)+Math.pow(sensorToAssign.z-block.getZ(), 2));
					
					boolean inHeightRange = false;
					
					// The height test uses the player's block y, not the clicked block's. With
					// maxHeight 3 and the sensor at y 64, the player must stand at y 64 to 67
					// inclusive.
					if(maxHeight==0 && (Math.abs(sensorToAssign.y-player.getLocation().getBlockY())<maxHeight)) {inHeightRange=true;}
					else if(maxHeight>0 && (sensorToAssign.y<=player.getLocation().getBlockY() && sensorToAssign.y+maxHeight>=player.getLocation().getBlockY())){inHeightRange= true;}
					
					// Assignment mode ends only on success; each failed attempt keeps the mode so
					// the player can click again.
					if(inHeightRange) {
						if(radius<=maxRange) {
							sensorToAssign.assignedObjX = block.getX();
							sensorToAssign.assignedObjY = block.getY();
							sensorToAssign.assignedObjZ = block.getZ();
							sensorToAssign.assignedObjEnabled = true;
							sensorToAssign.assignedObjTypeId = blockId;
							objSensorAssigning.remove(player.getName());
							sendMessagePlayer(event.getPlayer().getName(), "The object has been assigned.", main.COLOR_INFO);
						}
						else {			
							// Rounded up only for the message; the comparison above used the exact
							// distance.
							radius = Math.ceil(radius);
							sendMessagePlayer(event.getPlayer().getName(), "Distance from the sensor too big (max: "+maxRange+", yours: "+radius+"). Try again.", main.COLOR_ALERT);
							
						}
					}
					else {
						sendMessagePlayer(event.getPlayer().getName(), "Height difference from the sensor too big (max: "+maxHeight+"). You need to get closet and try again.", main.COLOR_ALERT);
					}
					
				}
				else {
					sendMessagePlayer(event.getPlayer().getName(), "You can't choose this block for an object sensor.", main.COLOR_ALERT);
					sendMessagePlayer(event.getPlayer().getName(), "It must be a chest, lever, door, etc.", main.COLOR_ALERT);
				}
			}
			else {
				Block block = event.getClickedBlock();
				int blockId = block.getTypeId();
				
				for(Iterator<String> it =  main.sm.sensorList.keySet().iterator(); it.hasNext();) {		
					sensor objSensor = main.sm.sensorList.get(it.next());
					
					// The block must match both the stored coordinates and the stored type id, so
					// replacing the assigned block with another type stops the sensor from
					// reacting.
					if(objSensor.type.equals("object")&&objSensor.assignedObjEnabled&&(objSensor.assignedObjX==block.getX()&&objSensor.assignedObjY==block.getY()&&objSensor.assignedObjZ==block.getZ())&&(objSensor.assignedObjTypeId==block.getTypeId())) {
						// Exempt from setting it off: the owner while detectOwner is false, any
						// permitted player, and holders of sensor.ninja.
						if(!(!objSensor.detectOwner&&objSensor.owner.equals(player.getName()))&&!objSensor.permitedPlayers.contains(player.getName())&&!(player.hasPermission("sensor.ninja"))) {
							// Each listed id hands the sensor and block to the same call; an id
							// outside the list does nothing but still ends the scan.
							switch(blockId) {
								
							//Chest
							case 54:	main.te.objectSensorBlockDetReaction(objSensor, block);
										break;
										
							//Furnace
							case 61:	main.te.objectSensorBlockDetReaction(objSensor, block);
										break;
									
							//door
							case 64:	main.te.objectSensorBlockDetReaction(objSensor, block);
									break;
									
							//Lever
							case 69:	main.te.objectSensorBlockDetReaction(objSensor, block);
										break;
									
						    //Pressure plates
							case 70:
							case 72:	main.te.objectSensorBlockDetReaction(objSensor, block);
									break;
							
							//Button
							case 77:	main.te.objectSensorBlockDetReaction(objSensor, block);
									break;
									
							//Fence
							case 85:	main.te.objectSensorBlockDetReaction(objSensor, block);
									break;
									
							//Ender chest
							case 130:	main.te.objectSensorBlockDetReaction(objSensor, block);
									break;
									
							//Tripwire hook
							case 131:	main.te.objectSensorBlockDetReaction(objSensor, block);
									break;
							}
							//only the first matching sensor reacts
							break;
						}
					}
				}
			}
		}
		
		/*  check the name of the sensor	*/
		if((event.getAction() == Action.LEFT_CLICK_BLOCK)&&(playerCheckName.get(playerID)!=null&&playerCheckName.get(playerID))){
			// The flag is removed only when a sensor is found, so a miss keeps the player in
			// name-check mode for another try.
			Block block = event.getClickedBlock();
			boolean sensorFound = false;
			
			for(Iterator<String> it =  sensorList.keySet().iterator(); it.hasNext();) {
				String sensorName = it.next();
				sensor sensor = sensorList.get(sensorName);
				if((block.getX()==sensor.x&&block.getY()==sensor.y&&block.getZ()==sensor.z)) {
					sensorFound = true;
					sendMessagePlayer(event.getPlayer().getName(), "Sensors name: "+sensor.name, main.COLOR_INFO);
					playerCheckName.remove(playerID);
					break;
				}
			}
			if(!sensorFound) {
				sendMessagePlayer(event.getPlayer().getName(), "This is not a sensor. Try again or type the command (/senname) again to cancel checking.", main.COLOR_ALERT);
			}
			
		}
		
		/*	Manage the Menu*/
		if((event.getAction() == Action.RIGHT_CLICK_BLOCK) 
				&& (event.getClickedBlock().getState() instanceof Sign)) 
		{
			
			Sign sign = (Sign) event.getClickedBlock().getState();
			String triggerLine = sign.getLine(0);
			// This lock check only runs while the player has a menu open, code 1 or more.
			if(triggerLine.equals("[Sensor menu]") 
					&& (menuStatus.get(playerID)!=null && menuStatus.get(playerID)>=1)) 
			 {
				// On a locked sensor the sign is broken with drops and the click cancelled,
				// closing the menu for this sign.
				sensor sensor = getSensorBehindSign(event.getClickedBlock(), player);
				if(sensor != null && sensor.locked) {
					event.getClickedBlock().breakNaturally();
					event.setCancelled(true);
					sendMessagePlayer(event.getPlayer().getName(), "This sensor is locked. Access denied.", main.COLOR_ALERT);
				}
			 }
		}
		
		/*	Scroll function*/
		if((event.getAction() == Action.RIGHT_CLICK_BLOCK) 
				&& (event.getClickedBlock().getState() instanceof Sign)) 
		{
			
			// Only signs whose first line reads [Sensor menu] are looked up, and a sign with no
			// reachable sensor behind it from the player's side does nothing.
			Sign sign = (Sign) event.getClickedBlock().getState();
			sensor sensor = sign.getLine(0).equals("[Sensor menu]") ? getSensorBehindSign(event.getClickedBlock(), player) : null;
			
			if(!(sensor == null)) {
				
				String triggerLine = sign.getLine(0);
				
				if(triggerLine.equals("[Sensor menu]")&&(menuStatus.get(playerID)!=null&&menuStatus.get(playerID)>=1)) 
				{
					// A right click only moves the cursor: showMenuSign advances the stored code
					// by one item and redraws.
					showMenuSign(player, event.getClickedBlock(), menuStatus.get(playerID), sensor);
				}
				
			}
		}
		else if((event.getAction() == Action.LEFT_CLICK_BLOCK) 
					&& (event.getClickedBlock().getState() instanceof Sign)) 
		{
			
			Sign sign = (Sign) event.getClickedBlock().getState();
			String triggerLine = sign.getLine(0);
			
			if(triggerLine.equals("[Sensor menu]") 
				&& (menuStatus.get(playerID)!=null && menuStatus.get(playerID)>=1)) 
			{
				
				// The stored item is the entry the cursor is on, counted from 1. Example: code 102
				// in the main menu means active is highlighted.
				int menuCode = menuStatus.get(playerID);
				int itemNr = decodeMenuCode(menuCode)[1];
				int menuNr = decodeMenuCode(menuCode)[0];
				// Seen from another side, the sign has no sensor behind it for this player.
				if(getSensorBehindSign(event.getClickedBlock(), player) == null) return;
				
				/*	Submenu action	*/
				if(menuNr > 1) {
					
					//check for BACK
					if((sign.getLine(1).contains(">BACK") || sign.getLine(2).contains(">BACK") || sign.getLine(3).contains(">BACK"))) {
						// Any line showing the cursor on BACK returns to the main menu;
						// backToMainMenu sets 100 so the redraw below lands on main menu item 1.
						backToMainMenu(player, false);
						showMenuSign(player, event.getClickedBlock(), menuStatus.get(playerID), getSensorBehindSign(event.getClickedBlock(), player));
						return;
					}
					// Each case below writes one field of this sensor from the highlighted item
					// and then, except for the entity menu, returns to the main menu.
					sensor sensor = getSensorBehindSign(event.getClickedBlock(), player);
					
						//apply the item chosen in the submenu
						switch(menuNr) {
						
						
							case 2:	//Type: line, area and object sensors
										String newValueType = "line";
										switch (itemNr) {
										
											case 1:	sensor.type = "line";
													newValueType = "line sensor";
													break;
											case 2:	sensor.type = "area";
													newValueType = "area sensor";
													break;
											case 3: sensor.type = "object";
													newValueType = "object sensor";
													// Choosing object also starts assignment mode, so
													// the player's next right click on a block goes to
													// the assignment branch.
													objSensorAssigning.put(player.getName(), sensor);
													break;
										}
										sendMessagePlayer(player.getName(), "Sensors type has been changed to: " + newValueType, main.COLOR_INFO);
										if(newValueType.equals("object sensor")) {
											sendMessagePlayer(player.getName(), "Now, click on the object you would like to be controlled.", main.COLOR_INFO);
										}
										backToMainMenu(player, false);
										break;
							case 3:	//Active
										boolean newValueBool = false;
										switch (itemNr) {
								
											case 1:	sensor.active = true;
													newValueBool = true;
													break;
											case 2:	sensor.active = false;
													newValueBool = false;
													break;
										}
										if(newValueBool) {
											sendMessagePlayer(player.getName(), "Sensor "+sensor.name+" is now enabled", main.COLOR_INFO);
										}
										else {
											sendMessagePlayer(player.getName(), "Sensor "+sensor.name+" is now disabled", main.COLOR_INFO);
										}
										backToMainMenu(player, false);
										break;
							case 4:	//Reaction Type
										switch (itemNr) {
								
											case 1:	sensor.reactionType = 0;
													sendMessagePlayer(player.getName(), "From now on, the sensor "+sensor.name+" will react by informing user.", main.COLOR_INFO);
													break;								
											case 2:	sensor.reactionType = 1;
													sendMessagePlayer(player.getName(), "From now on, the sensor "+sensor.name+" will react by sending redstone signal.", main.COLOR_INFO);							
													break;
											case 3:	sensor.reactionType = 2;
													sendMessagePlayer(player.getName(), "From now on, the sensor "+sensor.name+" will react by informing user and sending redstone signal.", main.COLOR_INFO);
													break;
										}
										backToMainMenu(player, false);
										break;
							case 5:	//Signal Type
										switch (itemNr) {
								
											case 1:	sensor.redstoneSignalType = 0;
													sendMessagePlayer(player.getName(), "New signal type: single", main.COLOR_INFO);								
													break;
											case 2:	sensor.redstoneSignalType = 1;							
													sendMessagePlayer(player.getName(), "New signal type: modulated.", main.COLOR_INFO);							
													break;
											case 3:	sensor.redstoneSignalType = 2;
													sendMessagePlayer(player.getName(), "New signal type: constant", main.COLOR_INFO);
													break;
										}
										backToMainMenu(player, false);
										break;
							case 6:	//Entities
										// Each pick toggles that entity in or out of the detected
										// list, and this menu stays open so several entities can
										// be toggled in a row.
										String chosenEntity = "";
										switch (itemNr) {
								
											case 1:	chosenEntity = "bat";							
													break;
											case 2:	chosenEntity = "blaze";
													break;
											case 3:	chosenEntity = "caveSpider";
													break;
											case 4:	chosenEntity = "chicken";
													break;
											case 5:	chosenEntity = "cow";
													break;
											case 6:	chosenEntity = "creeper";
													break;
											case 7:	chosenEntity = "enderman";
													break;
											case 8:	chosenEntity = "ghast";
													break;
											case 9:	chosenEntity = "giant";
													break;
											case 10:chosenEntity = "horse";
													break;
											case 11:chosenEntity = "ironGolem";
													break;
											case 12:chosenEntity = "magmaCube";
													break;
											case 13:chosenEntity = "ocelot";
													break;
											case 14:chosenEntity = "pig";
													break;
											case 15:chosenEntity = "player";
													break;
											case 16:chosenEntity = "sheep";
													break;
											case 17:chosenEntity = "skeleton";
													break;
											case 18:chosenEntity = "slime";
													break;
											case 19:chosenEntity = "snowman";
													break;
											case 20:chosenEntity = "spider";
													break;
											case 21:chosenEntity = "squid";
													break;
											case 22:chosenEntity = "villager";
													break;
											case 23:chosenEntity = "witch";
													break;
											case 24:chosenEntity = "wither";
													break;
											case 25:chosenEntity = "wolf";
													break;
											case 26:chosenEntity = "zombie";
													break;
											default: chosenEntity = "player";
										}
										
										if(sensor.detectedEntities.contains(chosenEntity)) {
											sensor.detectedEntities.remove(chosenEntity);
										}
										else {
											sensor.detectedEntities.add(chosenEntity);
										}
										if(menuNr!=6) {
											backToMainMenu(player, false);
										}
										break;	
								case 7:	//range
										// Item 1 is the 0 (auto) entry, so the value is the item
										// minus one. Example: item 4, shown as 3, sets a range of
										// 3.
										sensor.maxRange = itemNr-1;
										if(sensor.maxRange==0) {
											sendMessagePlayer(player.getName(), "New sensing range set to automatic", main.COLOR_INFO);								
										
										}
										else {
											sendMessagePlayer(player.getName(), "New sensing range set to "+sensor.maxRange, main.COLOR_INFO);								
										
										}
										backToMainMenu(player, false);
										break;
								case 8: //height
										// Same mapping as range: the item minus one, with 0
										// meaning automatic.
										sensor.maxHeight = itemNr-1;
										if(sensor.maxHeight==0) {
											sendMessagePlayer(player.getName(), "New sensing height set to automatic", main.COLOR_INFO);								
										
										}
										else {
											sendMessagePlayer(player.getName(), "New sensing height set to "+sensor.maxHeight, main.COLOR_INFO);								
										
										}
										backToMainMenu(player, false);
										break;
								case 9: //detect owner
									boolean newValueBoolDO = false;
									// Items map the same way as the active menu, item 1 true and
									// item 2 false.
									switch (itemNr) {
							
										case 1:	sensor.detectOwner = true;
												newValueBoolDO = true;
												break;
										case 2:	sensor.detectOwner = false;
												newValueBoolDO = false;
												break;
									}
									if(newValueBoolDO) {
										sendMessagePlayer(player.getName(), "From now on, sensor '"+sensor.name+"' will detect its owner.", main.COLOR_INFO);
									}
									else {
										sendMessagePlayer(player.getName(), "From now on, sensor '"+sensor.name+"' won't detect its owner.", main.COLOR_INFO);
									}
									backToMainMenu(player, false);
									break;
							}
					}	
						
					else {
						
						/*	Main menu: close on EXIT, otherwise open the chosen submenu	*/	
						if((sign.getLine(1).contains(">EXIT") || sign.getLine(2).contains(">EXIT") || sign.getLine(3).contains(">EXIT"))) {
							// Code 0 fails every open-menu check, and the sign is broken with
							// drops; returning here skips the redraw of a sign that no longer
							// exists.
							menuStatus.put(playerID,0);
							event.getClickedBlock().breakNaturally();
							return;
						}
						// The main menu item plus one becomes the submenu number. Example: item 2
						// (active) gives 300, menu 3; item 9 (TRIGGER) gives 1000, which
						// showMenuSign treats as menu 10.
						menuStatus.put(playerID, ((itemNr+1)*100));
						
					}
					
					/*	Redraw the sign	*/
					if(menuNr==6) {
						// Passing the code minus one makes showMenuSign's advance land back on the
						// same entity, so the cursor stays where the player toggled. Example: 612
						// goes in as 611 and is stored again as 612.
						showMenuSign(player, event.getClickedBlock(), (menuStatus.get(playerID)-1), getSensorBehindSign(event.getClickedBlock(), player));
					}
					else {
						// Other menus redraw from the code just set, e.g. 300 becomes 301, the
						// first entry of the chosen submenu.
						showMenuSign(player, event.getClickedBlock(), menuStatus.get(playerID), getSensorBehindSign(event.getClickedBlock(), player));
					}
				}		
			}	
		}	

	



	/**
	 * Picks the entry array for the code's menu, advances the cursor by one item with wrap-around,
	 * stores the new code and draws a three-line window of entries with > marking the cursor.
	 */
	public void showMenuSign(Player player, Block signBlock, int menuCode, sensor sensor) {
		Sign sign = (Sign) signBlock.getState();
		int itemNr = decodeMenuCode(menuCode)[1];
		int menuNr = decodeMenuCode(menuCode)[0];
		String[] currentMenu;
		
			switch (menuNr) {
				// Items are packed in two digits, so a menu must keep its entries below 100 for
				// the item to stay out of the menu digits.
				case 1:	currentMenu = menuMain;
						break;
				case 2:	currentMenu = menuType;
						break;
				case 3:	currentMenu = menuActive;
						break;
				case 4:	currentMenu = menuReactType;
						break;
				case 5:	currentMenu = menuSignalType;
						break;
				case 6: currentMenu = menuEntities;
						break;
				// Range entries run 0 (auto), 1, 2 up to the configured maximum, then BACK.
				// Example: maxrange 5 gives 7 slots, 0 (auto), 1 to 5 and BACK.
				case 7: if(sensor.type.equals("line")) {
							currentMenu = new String[main.getConfig().getInt("sensortype.line.maxrange")+2];
							for(int i=0;i<currentMenu.length;i++) {
								if(i==0) {
									currentMenu[i] = i+" (auto)";
								}
								else {
									currentMenu[i] = i+"";
								}
							}
							// The extra slot at the end is overwritten with BACK, so the numbers
							// shown stop at the configured maximum.
							currentMenu[currentMenu.length-1] = "BACK";
						}
						else {
							// Every type other than line, object included, uses the area limits.
							currentMenu = new String[main.getConfig().getInt("sensortype.area.maxrange")+2];
							for(int i=0;i<currentMenu.length;i++) {
								if(i==0) {
									currentMenu[i] = i+" (auto)";
								}
								else {
									currentMenu[i] = i+"";
								}
							}
							currentMenu[currentMenu.length-1] = "BACK";
						}
						break;
				case 8: if(sensor.type.equals("line")) {
							currentMenu = new String[main.getConfig().getInt("sensortype.line.maxheight")+2];
							for(int i=0;i<currentMenu.length;i++) {
								if(i==0) {
									currentMenu[i] = i+" (auto)";
								}
								else {
									currentMenu[i] = i+"";
								}
							}
							currentMenu[currentMenu.length-1] = "BACK";
						}
						else {
							currentMenu = new String[main.getConfig().getInt("sensortype.area.maxheight")+2];
							for(int i=0;i<currentMenu.length;i++) {
								if(i==0) {
									currentMenu[i] = i+" (auto)";
								}
								else {
									currentMenu[i] = i+"";
								}
							}
							currentMenu[currentMenu.length-1] = "BACK";
						}
						break;
				// The detect-owner menu reuses the true/false entries.
				case 9: currentMenu = menuActive;
						break;
				// The trigger menu runs a call on main.te with the sensor and player, then returns
				// to and redraws the main menu instead of drawing a list.
				case 10:main.te.lineSensorDetReaction(sensor, player);
						backToMainMenu(player, false);
						showMenuSign(player, signBlock, menuStatus.get(player.getEntityId()), sensor);
						return;
				default:currentMenu = menuMain;
						break;
			}
		
		// Example: menuActive has 3 entries; code 302 moves to item 3 and stores 303, while code
		// 303 wraps to item 1 and stores 301.
		if(currentMenu.length>itemNr) {
			itemNr++;
			menuStatus.put(player.getEntityId(), (menuCode+1));
		}
		else {
			itemNr = 1;
			// Appending 01 to the menu number builds the code for its first item, e.g. menu 6
			// gives 601.
			menuStatus.put(player.getEntityId(), Integer.parseInt(menuNr+"01"));
		}
		
		// The sensor is looked up again from the sign, and only the entity menu's coloring below
		// uses it.
		sensor = getSensorBehindSign(signBlock, player);
		
		//	in the detected entities menu, entities already detected are shown red
		String[] selColor = {"", "", ""}; 
		
		// The window always reads three entries, so every menu needs at least three; the cursor
		// sits on the top line at item 1, the bottom line at the last item, and the middle line
		// otherwise.
		if(itemNr==1) {
			if(menuNr==6) {
				selColor[0] = sensor.detectedEntities.contains(currentMenu[0]) ? ""+ChatColor.RED : ""; 
				selColor[1] = sensor.detectedEntities.contains(currentMenu[1]) ? ""+ChatColor.RED : ""; 
				selColor[2] = sensor.detectedEntities.contains(currentMenu[2]) ? ""+ChatColor.RED : ""; 
				
			}
			// Entity names already in the sensor's detected list are drawn red; this only happens
			// in menu 6.
			sign.setLine(1,selColor[0]+">"+currentMenu[0]);
			sign.setLine(2,selColor[1]+" "+currentMenu[1]);
			sign.setLine(3,selColor[2]+" "+currentMenu[2]);
		}
		else if(itemNr==currentMenu.length) {
			if(menuNr==6) {
				selColor[0] = sensor.detectedEntities.contains(currentMenu[currentMenu.length-3]) ? ""+ChatColor.RED : ""; 
				selColor[1] = sensor.detectedEntities.contains(currentMenu[currentMenu.length-2]) ? ""+ChatColor.RED : ""; 
				selColor[2] = sensor.detectedEntities.contains(currentMenu[currentMenu.length-1]) ? ""+ChatColor.RED : ""; 
				
			}
			// At the last item the window shows the final three entries with the cursor on the
			// bottom line.
			sign.setLine(1,selColor[0]+" "+currentMenu[currentMenu.length-3]);
			sign.setLine(2,selColor[1]+" "+currentMenu[currentMenu.length-2]);
			sign.setLine(3,selColor[2]+">"+currentMenu[currentMenu.length-1]);
		}
		else {
			if(menuNr==6) {
				selColor[0] = sensor.detectedEntities.contains(currentMenu[itemNr-2]) ? ""+ChatColor.RED : ""; 
				selColor[1] = sensor.detectedEntities.contains(currentMenu[itemNr-1]) ? ""+ChatColor.RED : ""; 
				selColor[2] = sensor.detectedEntities.contains(currentMenu[itemNr]) ? ""+ChatColor.RED : ""; 
				
			}
			// In the middle the window is centred on the item. Example: menuType at item 2 shows
			// line, >area, object.
			sign.setLine(1,selColor[0]+" "+currentMenu[itemNr-2]);
			sign.setLine(2,selColor[1]+">"+currentMenu[itemNr-1]);
			sign.setLine(3,selColor[2]+" "+currentMenu[itemNr]);
		}
		// Writes the changed lines to the block in the world; without it the player would not see
		// the new text.
		sign.update();
	}
	
	/**
	 * Prints the player's stored menu code and its decoded menu and item to the server console;
	 * nothing is changed.
	 */
	public void getCurrMenuItem(Player player) {
		if(menuStatus.get(player.getEntityId())!=null) {
			int[] decoded = decodeMenuCode(menuStatus.get(player.getEntityId()));
			main.console("A wiec: menucode="+menuStatus.get(player.getEntityId())+", menu="+decoded[0]+", item="+decoded[1]);
		}	
		else {
			main.console("A wiec: brak kodu");		
		}
	}
	
	/**
	 * 101 is used when the sign was just drawn with the cursor already on item 1, so the next
	 * right click moves to item 2; 100 means the next showMenuSign call lands on item 1.
	 */
	public void backToMainMenu(Player player, boolean firstTime) {
		if(firstTime) {
			menuStatus.put(player.getEntityId(),101);
		}
		else {
			menuStatus.put(player.getEntityId(),100);
		}
	}
	
	/**
	 * Menu codes pack two numbers into one int. The hundreds are the menu and the last two
	 * digits are the cursor item, so 101 is main menu item 1, 100 is the main menu before its
	 * first item, 612 is the entity menu at item 12 and 1000 is the trigger (menu 10).
	 */
	public int[] decodeMenuCode(int menuCode) {
		// Example: 612 gives menu 612 / 100 = 6 and item 612 % 100 = 12.
		int[] decodedMenu = new int[2];
		decodedMenu[0] = menuCode / 100;
		decodedMenu[1] = menuCode % 100;
		return decodedMenu;
	}
	
	public void menuAnimation(int x, int y, int z, final Player player) {
		
		//Plays the opening animation on the sign, then shows the main menu
		final int[] taskId = new int[1];
		// The task id lives in a one-element array because the Runnable can only capture
		// effectively final locals and the id exists only once scheduling returns; the task runs
		// every tick from the first.
		taskId[0] = main.te.taskAnimMenu = Bukkit.getScheduler().scheduleSyncRepeatingTask(main , new Runnable() {
			int counter = 0;
			int phase = 0;
			Block block = main.getServer().getWorld(player.getWorld().getName()).getBlockAt(x, y, z);
			Sign sign = (Sign) block.getState();
		
			public void run() {			
				
				// One sweep of phases 0 to 9 takes 10 ticks and raises counter at its end, so
				// after three sweeps the next tick draws the main menu, sets code 101 and cancels
				// the task.
				if(counter>=3) {
					sign.setLine(0, "[Sensor menu]");
					sign.setLine(1,">"+menuMain[0]);
					sign.setLine(2," "+menuMain[1]);
					sign.setLine(3," "+menuMain[2]);
					backToMainMenu(player, true);
					main.getServer().getScheduler().cancelTask(taskId[0]);
				}
				else {
					sign.setLine(0, "Sensor menu");
					sign.setLine(1, "Opening...");
					switch(phase) {
					case 0:	sign.setLine(2, "[]    "); phase++;
							break;
					case 1:	sign.setLine(2, " []   "); phase++;
							break;
					case 2:	sign.setLine(2, "  []  "); phase++;
							break;
					case 3:	sign.setLine(2, "   [] "); phase++;
							break;
					case 4:	sign.setLine(2, "    [] "); phase++;
							break;
					case 5:	sign.setLine(2, "     []"); phase++;
							break;
					case 6:	sign.setLine(2, "    [] "); phase++;
							break;
					case 7:	sign.setLine(2, "   []  "); phase++;
							break;
					case 8:	sign.setLine(2, "  []   "); phase++;
							break;
					// The last phase resets the marker and counts one finished sweep.
					case 9:	sign.setLine(2, " []    "); phase = 0; counter++;
							break;
					default: 
							break;
					}
				}
				// Runs on every tick, including the final one, so each step becomes visible.
				sign.update();
			}
		}, 0L, 1L);
	}

	/**
	 * Opens the menu when a player writes a sign while their code is exactly 1; the sign must sit
	 * next to a sensor they own or are permitted on, they need the manage permission for its type,
	 * and the sensor must not be locked.
	 */
	@EventHandler
	public void createMenuSign(SignChangeEvent event) 
	{
		// Any other code makes this handler do nothing, so ordinary signs are left alone.
		if(menuStatus.get(event.getPlayer().getEntityId())!=null && menuStatus.get(event.getPlayer().getEntityId())==1) 
		{
			String requiredPermision;
			Block sign = event.getBlock();
			sensor sensor = getSensorBehindSign(sign, event.getPlayer());
			if(!(sensor==null)) 
			{
				
				switch (sensor.type) {
				 case "line":  requiredPermision = "sensor.line.manage";
				 			break;
				 case "area":	requiredPermision = "sensor.area.manage";
				 			break;
				 case "object":	requiredPermision = "sensor.object.manage";
				 			break;
				 default:	requiredPermision = "sensor.line.manage";
				 			break;
				}
				
				if(event.getPlayer().hasPermission(requiredPermision)) 		
				{			
					if(!sensor.locked)
					{
						// With animation on, the repeating task draws the menu lines later;
						// without it, the lines are set on the event itself so they become the
						// sign's text as it is placed.
						if(main.getConfig().getBoolean("general.animation_menu_open")) 
						{
							menuAnimation(sign.getX(), sign.getY(), sign.getZ(), event.getPlayer());
						}
						
						else 
						{
							event.setLine(0, "[Sensor menu]");
							event.setLine(1,">" + menuMain[0]);
							event.setLine(2," " + menuMain[1]);
							event.setLine(3," " + menuMain[2]);
							backToMainMenu(event.getPlayer(), true);
						}
					}
					else 
					{
						// A locked sensor's sign is broken with drops and the edit cancelled; the
						// code stays 1, so another sign can be tried.
						sign.breakNaturally();
						event.setCancelled(true);
						sendMessagePlayer(event.getPlayer().getName(), "This sensor is locked. Access denied.", main.COLOR_ALERT);
					}
				}
				else 
				{
					main.informAccesDenied(event.getPlayer());
				}
			}
			else 
			{
				// The code stays 1 here as well, so the player can place the sign again in the
				// right spot.
				sendMessagePlayer(event.getPlayer().getName(), "You must put a sign next to the sensor." , main.COLOR_ALERT);
			}
			
		}
	}
	
	/**
	 * Checks only sensors the player owns or is permitted on; the sensor must be the block
	 * directly behind the sign as seen from the player, at the same y. Returns the first match or
	 * null, and also tells the player when they have no sensors at all.
	 */
	public sensor getSensorBehindSign(Block sign, Player player) {
		sensor sensor = null;
		String facing = null;
		List<sensor> sensorList = getOwnersSensors(player.getName());
		if(sensorList.size()>0)
		{
			for(sensor sensorObj : sensorList) 
			{
				// The player's side of the sign is inverted to find the side facing away from
				// them. Example: a player on the s side gives n, so the sensor must be at the
				// sign's z minus 1.
				facing = getBlockFacing(player, sign);
				facing = invertBlockFacing(facing);
				// Comparing with == holds because every facing value comes from string literals,
				// which Java interns; a facing built at runtime would need equals.
				if((facing == "n") && sign.getZ()-1==sensorObj.z && sign.getY()==sensorObj.y && sign.getX()==sensorObj.x) 
				{
					sensor = sensorObj;
					break;
				}
				else if((facing == "s") && sign.getZ()+1==sensorObj.z && sign.getY()==sensorObj.y && sign.getX()==sensorObj.x) 
				{
					sensor = sensorObj;
					break;
				}
				else if((facing == "e") && sign.getX()+1==sensorObj.x && sign.getY()==sensorObj.y && sign.getZ()==sensorObj.z) 
				{
					sensor = sensorObj;
					break;
				}
				else if((facing == "w") && sign.getX()-1==sensorObj.x && sign.getY()==sensorObj.y && sign.getZ()==sensorObj.z) 
				{
					sensor = sensorObj;
					break;
				}
			}
		}
		else 
		{
			sendMessagePlayer(player.getName(), "You don't have any sensors to manage." , main.COLOR_ALERT);
		}
		return sensor;
	}
	
	/**
	 * Builds a new detection sidebar on every call, so sensors removed since the last call vanish;
	 * it lists only sensors the player owns, not ones they are merely permitted on.
	 */
	public void enableDetTable(Player player) {
		
		// The fresh board has no objective yet, so getScoreBoardObj registers one on it.
		boardDet = scoreBoardMan.getNewScoreboard();
		Objective detTable = getScoreBoardObj("dets");
		
		detTable.setDisplaySlot(DisplaySlot.SIDEBAR);
		detTable.setDisplayName(ChatColor.GREEN+"Sensor stats");
		
		for(Iterator<String> it =  sensorList.keySet().iterator(); it.hasNext();) {
			String sensorName = it.next();
			sensor sensor = sensorList.get(sensorName);
			if(sensor.owner.equals(player.getName())) {
				int det = 0;
				// Each sensor's name becomes an entry scored 1 while detecting and 0 otherwise.
				if(sensor.detection) {det = 1;}
				
				Score score = detTable.getScore(Bukkit.getOfflinePlayer(sensor.name));
				score.setScore(det);
			}
		}
		
		player.setScoreboard(boardDet);
	}
	
	/**
	 * Only the owner can view a sensor's stats; a missing name or another owner's sensor both get
	 * the not-found message.
	 */
	public void enableStats(Player player, String name) {
		if(sensorList.containsKey(name) && sensorList.get(name).owner.equals(player.getName())) {
			board = scoreBoardMan.getNewScoreboard();
			Objective tableStats = getScoreBoardObj("sensor");
			tableStats.setDisplaySlot(DisplaySlot.SIDEBAR);
			tableStats.setDisplayName(ChatColor.GREEN+"Sensor '"+name+"'");
			
			sensor sensor = sensorList.get(name);
			ChatColor valColor = ChatColor.DARK_AQUA;
			
			// Each value is written into the entry's name, since the sidebar shows names; scores 5
			// down to 0 keep x, y, z, type, active and locked in that order from the top.
			Score scoreX = tableStats.getScore(Bukkit.getOfflinePlayer("x: "+valColor+sensor.x));
			scoreX.setScore(5);
			
			Score scoreY = tableStats.getScore(Bukkit.getOfflinePlayer("y: "+valColor+sensor.y));
			scoreY.setScore(4);
			
			Score scoreZ = tableStats.getScore(Bukkit.getOfflinePlayer("z: "+valColor+sensor.z));
			scoreZ.setScore(3);
			
			Score scoreType = tableStats.getScore(Bukkit.getOfflinePlayer("type: "+valColor+sensor.type));
			scoreType.setScore(2);
			
			Score scoreActive = tableStats.getScore(Bukkit.getOfflinePlayer("active: "+valColor+sensor.active));
			scoreActive.setScore(1);
			
			Score scoreLocked = tableStats.getScore(Bukkit.getOfflinePlayer("locked: "+valColor+sensor.locked));
			scoreLocked.setScore(0);	
			
			player.setScoreboard(board);
		}
		else {
			sendMessagePlayer(player.getName(), "Sensor named '"+name+"' not found.", main.COLOR_ALERT);
		}
	}
	
	/**
	 * Returns sensors the name owns or is permitted on, in the map's unspecified iteration order,
	 * or an empty list when there are none; both the placement limit and the sign lookup rely on
	 * it.
	 */
	public List<sensor> getOwnersSensors(String name){
		List<sensor> res = new ArrayList<sensor>();
		for(Iterator<String> it =  sensorList.keySet().iterator(); it.hasNext();) {		
			String sensorName = it.next();
			sensor sensor = sensorList.get(sensorName);
			if(sensor.owner.equals(name) || sensor.permitedPlayers.contains(name)) {
				res.add(sensor);
			}
		}
		return res;
	}
	
	/**
	 * Showing the empty board removes whichever sensor sidebar the player had.
	 */
	public void disableStats(Player player) {
		player.setScoreboard(emptyBoard);
	}

}
