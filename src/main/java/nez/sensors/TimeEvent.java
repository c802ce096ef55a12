/*
 * Drives the plugin's sensors with three repeating synchronous Bukkit tasks started in the
 * constructor. One re-sends redstone for modulated sensors every 15 ticks, one saves sensors every
 * configured number of minutes, and one scans every active sensor on a period derived from a
 * millisecond setting. The scan handles object sensors by reading data bits of an assigned block,
 * and area and line sensors by filtering the world's wanted entities by player rules, range,
 * height and, for lines, blocks in the way. Hits and misses go to the reaction methods, which set
 * the detection flag, send redstone or owner messages by reaction type, and rate-limit messages
 * through lastWarningTimeSensor.
 */
package nez.sensors;

import static java.lang.Math.abs;
import static java.lang.Math.pow;
import static java.lang.Math.sqrt;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import nez.sensors.SensorManaging.sensor;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class TimeEvent {

	private final Sensors main;
	/**
	 * Task ids returned by the scheduler, kept so cancelTask can stop each repeating task.
	 */
	int taskAutoSave = 0;
	int taskSensorCheck = 0;
	int taskRedstoneModulated = 0;
	int taskAnimMenu = 0;
	
	/**
	 * Time in epoch milliseconds of the last alert message sent for each sensor; no entry means no
	 * message yet, so the next one goes out at once.
	 */
	public Map<sensor, Long> lastWarningTimeSensor = new HashMap<sensor, Long>();
	
	public TimeEvent(Sensors plugin) {
		main = plugin;
		
		//-- restone modulated reactions
		taskRedstoneModulated = Bukkit.getScheduler().scheduleSyncRepeatingTask(main, new Runnable() {
			// Runs on the main thread every 15 ticks from the first tick, calling
			// sendRedstoneSensor for each modulated sensor.
			@Override
			public void run() {
				// Copies the list before looping, so the list can change during the loop without
				// disturbing the iteration.
				sensor[] tempSensors = main.sm.modulatedSensors.toArray(new sensor[main.sm.modulatedSensors.size()]);
				for(sensor sensor : tempSensors) {
					main.sendRedstoneSensor(sensor);
				}
			}
		}, 0, 15);
		
		//-- auto save
		taskAutoSave = Bukkit.getScheduler().scheduleSyncRepeatingTask(main, new Runnable() {
			// Runs every 1200 ticks times general.autosave_time, and waits the same before the
			// first save; at 20 ticks a second 1200 ticks is one minute, so a setting of 5 saves
			// every 6000 ticks.
			@Override
			public void run() {
				main.fh.saveSensors(false);
			}
		}, 1200 * main.getConfig().getInt("general.autosave_time"), 1200 * main.getConfig().getInt("general.autosave_time"));
		
		//-- sensors
		taskSensorCheck = Bukkit.getScheduler().scheduleSyncRepeatingTask(main, new Runnable() {
			
			// Scan state kept on the task object between runs; each field is reassigned before it
			// is read in a run, so the starting value of maxHeight is never used.
			private Iterator<String> it;
			private String sensorName;
			private sensor sensor;
			int maxRange;
			int maxHeight = 1;
			boolean obstacleDetected;
			
			// The period is general.sensors_check times 0.02, truncated, which turns milliseconds
			// into ticks at 20 per second: 500 gives 10 ticks and values below 50 give 0.
			@Override
			public void run() {
				// Each run walks all sensors by name and skips inactive ones.
				if(main.sm.sensorList.size() > 0) {
					it = main.sm.sensorList.keySet().iterator();
					while(it.hasNext()) {
						sensorName = it.next();
						sensor = main.sm.sensorList.get(sensorName);
						if(!sensor.active) continue;
						switch(sensor.type) {
						case "object":
							// An object sensor starts a pass over every sensor in the list, not
							// only itself, checking each with an enabled assigned block. These
							// locals shadow the task fields, so the outer iteration keeps its
							// place.
							Iterator<String> it = main.sm.sensorList.keySet().iterator();
							while(it.hasNext()) {
								String sensorName = it.next();
								sensor objSensor = main.sm.sensorList.get(sensorName);
								if(objSensor.assignedObjEnabled) {
									Block block = main.getServer().getWorld(objSensor.worldName).getBlockAt(objSensor.assignedObjX, objSensor.assignedObjY, objSensor.assignedObjZ);
									// The block at the assigned coordinates must still have the
									// type id recorded at assignment; the switch then tests one
									// bit of the block's data value for each listed type and
									// reacts only when it is set, e.g. data 9 has bit 0x8 set and
									// data 1 does not. Unlisted types give no reaction.
									if(block.getTypeId() == objSensor.assignedObjTypeId) {
										
										switch(block.getTypeId()) {
										case 131:
											if((block.getData() & 0x8) == 8) {
												objectSensorBlockDetReaction(objSensor, block);
											}
											break;
										case 77:
											if((block.getData() & 0x8) == 8) {
												objectSensorBlockDetReaction(objSensor, block);
											}
											break;
										case 70:
											if((block.getData() & 0x1) == 1) {
												objectSensorBlockDetReaction(objSensor, block);
											}
											break;
										case 72:
											if((block.getData() & 0x1) == 1) {
												objectSensorBlockDetReaction(objSensor, block);
											}
											break;
										case 69:
											if((block.getData() & 0x8) == 8) {
												objectSensorBlockDetReaction(objSensor, block);
											}
											break;
										case 85:
	
											if((block.getData() & 0x4) == 4) {
												objectSensorBlockDetReaction(objSensor, block);
											}
											break;
											
										} //end select object block
										
									//-- block not exist or type is different
									} else {
										// Otherwise the assignment is reset to zeros and the
										// owner's entry in objSensorAssigning is removed, so the
										// block is not checked again until it is reassigned.
										objSensor.assignedObjEnabled = false;
										objSensor.assignedObjX = 0;
										objSensor.assignedObjY = 0;
										objSensor.assignedObjZ = 0;
										objSensor.assignedObjTypeId = 0;
										//-- delete assignation flag
										main.sm.objSensorAssigning.remove(objSensor.owner);
									}
								} //end select assignedObjEnabled
							} //end of while sensorList
							break;
							
						case "area":
							
							// A per-sensor range above zero overrides the configured default.
							maxRange = (sensor.maxRange > 0 ? sensor.maxRange : main.getConfig().getInt("sensortype.area.maxrange"));
							boolean infiniteHeightArea = main.getConfig().getBoolean("sensortype.area.infinite_height");
							
							//-- get spawn entities
							for(Entity entity : main.wantedEntitiesCollection(sensor.detectedEntities, main.getServer().getWorld(sensor.worldName))) {

								//-- check permited
								if(entity.getType().toString().equalsIgnoreCase("player")) {
									// A player is checked further only when detectOwner is set or
									// the player is not the owner, and the player is not
									// permitted; otherwise the player is skipped with no reaction.
									// A player named in detectedEntities, or an op while
									// general.detect_ops is false, gets the no-detection reaction;
									// a holder of sensor.ninja is skipped silently.
									Player player = (Player)entity;
									if((sensor.detectOwner || !sensor.owner.equals(player.getName()))
											&& !sensor.permitedPlayers.contains(player.getName())) {
										if(sensor.detectedEntities.contains(player.getName())) {
											lineSensorNoDetReaction(sensor, entity);
											continue;
										}
										//-- detect ops?
										if(!main.getConfig().getBoolean("general.detect_ops") && player.isOp()) {
											lineSensorNoDetReaction(sensor, entity);
											continue;
										}
										if(player.hasPermission("sensor.ninja")) continue;
									} else continue;
								}

								// Height comes from the sensor when above zero, else from
								// getEntityHeight for the entity type.
								maxHeight = (sensor.maxHeight > 0 ? sensor.maxHeight : main.getEntityHeight(entity.getType().toString()));
								
								// Horizontal distance between block coordinates, ignoring y: a
								// sensor at x=0, z=0 and an entity at x=3, z=4 give 5, which
								// passes a range of 5.
								double radius = sqrt(pow(sensor.x - entity.getLocation().getBlockX(), 2) + pow(sensor.z - entity.getLocation().getBlockZ(), 2));
								if(radius <= maxRange) {
								
									if(!infiniteHeightArea) {
										// A height of zero accepts only the sensor's own y level;
										// a positive height accepts y from sensor.y to sensor.y
										// plus maxHeight, so y 64 with height 2 covers 64 to 66.
										// An entity within range but outside these heights gets no
										// reaction at all.
										if(maxHeight == 0 && abs(sensor.y - entity.getLocation().getBlockY()) <= maxHeight) {
											lineSensorDetReaction(sensor, entity);
										} else if(maxHeight > 0 && sensor.y <= entity.getLocation().getBlockY() && (sensor.y + maxHeight) >= entity.getLocation().getBlockY()) {lineSensorDetReaction(sensor, entity);
										}
									} else lineSensorDetReaction(sensor, entity);
									
								} else lineSensorNoDetReaction(sensor, entity);
							}								
							break;
							
						case "line":
							
							// Line sensors have their own range default; player filtering and the
							// height choice match the area case.
							if(sensor.maxRange > 0) maxRange = sensor.maxRange;
							else maxRange = main.getConfig().getInt("sensortype.line.maxrange");
							boolean infiniteHeight = main.getConfig().getBoolean("sensortype.line.infinite_height");
							
							//-- get spawn entities
							for(Entity entity : main.wantedEntitiesCollection(sensor.detectedEntities, main.getServer().getWorld(sensor.worldName))) {

								//-- check permited
								if(entity.getType().toString().equalsIgnoreCase("player")) {
									Player player = (Player)entity;
									if((sensor.detectOwner || !sensor.owner.equals(player.getName()))
											&& !sensor.permitedPlayers.contains(player.getName())) {
										if(sensor.detectedEntities.contains(player.getName())) {
											lineSensorNoDetReaction(sensor, entity);
											continue;
										}
										//-- detect ops?
										if(!main.getConfig().getBoolean("general.detect_ops") && player.isOp()) {
											lineSensorNoDetReaction(sensor, entity);
											continue;
										}
										if(player.hasPermission("sensor.ninja")) continue;
									} else continue;
								}
								
								if(sensor.maxHeight > 0) maxHeight = sensor.maxHeight;
								else maxHeight = main.getEntityHeight(entity.getType().toString());
								boolean inRange = false;
								
								//-- select facing
								switch(String.valueOf(sensor.facing)) {
								case "n": 
									// North means decreasing z: with sensor z=10 and range 5, an
									// entity on the same x at z 5 to 9 qualifies, and any other
									// entity gets the no-detection reaction.
									if(entity.getLocation().getBlockX() == sensor.x
										&& sensor.z > entity.getLocation().getBlockZ()
										&& (sensor.z - maxRange) <= entity.getLocation().getBlockZ()) {
										
										if(infiniteHeight) inRange = true;
										else {
											if(maxHeight == 0 && abs(sensor.y - entity.getLocation().getBlockY()) <= maxHeight) {
												inRange = true;
											} else if(maxHeight > 0 && sensor.y <= entity.getLocation().getBlockY() && (sensor.y + maxHeight) >= entity.getLocation().getBlockY()) {
												inRange = true;
											}
										}
										// An entity on the axis but outside the height band is
										// skipped with no reaction, so the sensor's detection flag
										// keeps its previous value.
										if(!inRange) continue;
										
										//-- obstacles detection
										obstacleDetected = false;
										// Scans the sensor's row at the sensor's y, from the block
										// next to the sensor up to and including the entity's z;
										// the first obstacle stops the scan and suppresses
										// detection without a no-detection reaction.
										for(int i = sensor.z - 1; i >= entity.getLocation().getBlockZ(); i--) {
											if(obstacleAt(sensor.x, sensor.y, i, main.getServer().getWorld(sensor.worldName))) {
												obstacleDetected = true;
												break;
											}
										}
										if(!obstacleDetected) lineSensorDetReaction(sensor, entity);
										
									} else lineSensorNoDetReaction(sensor, entity);
									break;
								case "e":
									// East means increasing x; the checks and the scan mirror the
									// north case along x.
									if(entity.getLocation().getBlockZ() == sensor.z
										&& sensor.x < entity.getLocation().getBlockX()
										&& (sensor.x + maxRange) >= entity.getLocation().getBlockX()) {
										
										if(infiniteHeight) inRange = true;
										else {
											if(maxHeight == 0 && abs(sensor.y - entity.getLocation().getBlockY()) <= maxHeight) {
												inRange = true;
											} else if(maxHeight > 0 && sensor.y <= entity.getLocation().getBlockY() && (sensor.y + maxHeight) >= entity.getLocation().getBlockY()) {
												inRange = true;
											}
										}
										if(!inRange) continue;
										
										//-- obstacles detection
										obstacleDetected = false;
										for(int i = sensor.x + 1; i <= entity.getLocation().getBlockX(); i++) {
											if(obstacleAt(i, sensor.y, sensor.z, main.getServer().getWorld(sensor.worldName))) {
												obstacleDetected = true;
												break;
											}
										}
										if(!obstacleDetected) lineSensorDetReaction(sensor, entity);
										
									} else lineSensorNoDetReaction(sensor, entity);
									break;
								case "w":
									// West means decreasing x, scanned from sensor.x minus 1 down
									// to the entity's x.
									if(entity.getLocation().getBlockZ() == sensor.z
										&& sensor.x > entity.getLocation().getBlockX()
										&& (sensor.x - maxRange) <= entity.getLocation().getBlockX()) {
										
										if(infiniteHeight) inRange = true;
										else {
											if(maxHeight == 0 && abs(sensor.y - entity.getLocation().getBlockY()) <= maxHeight) {
												inRange = true;
											} else if(maxHeight > 0 && sensor.y <= entity.getLocation().getBlockY() && (sensor.y + maxHeight) >= entity.getLocation().getBlockY()) {
												inRange = true;
											}
										}
										if(!inRange) continue;
										
										//-- obstacles detection
										obstacleDetected = false;
										for(int i = sensor.x - 1; i >= entity.getLocation().getBlockX(); i--) {
											if(obstacleAt(i, sensor.y, sensor.z, main.getServer().getWorld(sensor.worldName))) {
												obstacleDetected = true;
												break;
											}
										}
										if(!obstacleDetected) lineSensorDetReaction(sensor, entity);
										
									} else lineSensorNoDetReaction(sensor, entity);
									break;
								case "s":
									// South means increasing z, scanned from sensor.z plus 1 up to
									// the entity's z.
									if(entity.getLocation().getBlockX() == sensor.x
										&& sensor.z < entity.getLocation().getBlockZ()
										&& (sensor.z + maxRange) >= entity.getLocation().getBlockZ()) {
										
										if(infiniteHeight) inRange = true;
										else {
											if(maxHeight == 0 && abs(sensor.y - entity.getLocation().getBlockY()) <= maxHeight) {
												inRange = true;
											} else if(maxHeight > 0 && sensor.y <= entity.getLocation().getBlockY() && (sensor.y + maxHeight) >= entity.getLocation().getBlockY()) {
												inRange = true;
											}
										}
										if(!inRange) continue;
										
										//-- obstacles detection
										obstacleDetected = false;
										for(int i = sensor.z + 1; i <= entity.getLocation().getBlockZ(); i++) {
											if(obstacleAt(sensor.x, sensor.y, i, main.getServer().getWorld(sensor.worldName))) {
												obstacleDetected = true;
												break;
											}
										}
										if(!obstacleDetected) lineSensorDetReaction(sensor, entity);
										
									} else lineSensorNoDetReaction(sensor, entity);
									break;
								}
							}
							break;
						} //end select type							
					} //end while
				} //end if
			}
		}, 0, (long)(0.02 * main.getConfig().getInt("general.sensors_check")));
	}
	
	/**
	 * Cancels a scheduled task by id, such as one of the ids stored in the task fields.
	 */
	public void cancelTask(int task) {
		main.getServer().getScheduler().cancelTask(task);
	}
	
	//----------------
	public void objectSensorBlockDetReaction(sensor sensor, Block block) {
		// Marks the sensor as detecting; reactionType 0 sends only a message, 1 only redstone, 2
		// both, and any other value neither.
		sensor.detection = true;
		
		boolean sendMsg = false;
		//-- act reactions
		switch(sensor.reactionType) {
		case 0: //message
			sendMsg = true;
			break;
			
		case 1: //redstone
			main.sendRedstoneSensor(sensor);
			break;
			
		case 2: //redstone+warning
			main.sendRedstoneSensor(sensor);
			sendMsg = true;
			break;
		}
		
		// A message goes out when none was sent before for this sensor or at least
		// general.time_between_msg seconds have passed, e.g. a setting of 5 needs 5000 ms; the
		// send time is then recorded.
		if(sendMsg && (lastWarningTimeSensor.get(sensor) == null ||
			abs(System.currentTimeMillis() - lastWarningTimeSensor.get(sensor)) >= main.getConfig().getInt("general.time_between_msg") * 1000)) {
			
			main.sm.sendMessagePlayer(sensor.owner, "Sensor '"+sensor.name+"' has been detected the object use/damage!",main.COLOR_ALERT);
			lastWarningTimeSensor.put(sensor, System.currentTimeMillis());
		}
	}
	
	
	//----------------
	public void lineSensorDetReaction(sensor sensor, Entity entity) {
		sensor.detection = true;
		
		boolean sendMsg = false;
		
		//-- if the entity is player and has the scoreboard on'n
		String entityName = entity.getType().toString();
		if(entityName.equalsIgnoreCase("player")) {
			Player player = (Player)entity;
			// Players whose scoreboardStat entry, keyed by entity id, equals 2 get enableDetTable
			// on every detection; the size check skips the lookups when the map is empty.
			if(main.sm.scoreboardStat.size() > 0
					&& main.sm.scoreboardStat.get(player.getEntityId()) != null
					&& main.sm.scoreboardStat.get(player.getEntityId()) == 2) {
				main.sm.enableDetTable(player);
			}
		}
		
		//-- act reactions
		switch(sensor.reactionType) {
		case 0: //message
			sendMsg = true;
			break;
			
		case 1: //redstone
			main.sendRedstoneSensor(sensor);
			break;
			
		case 2: //redstone+warning
			main.sendRedstoneSensor(sensor);
			sendMsg = true;
			break;
		}
		
		
		
		// Same rate limit as for object sensors, shared through lastWarningTimeSensor; the message
		// names the entity type in lower case.
		if(sendMsg && (lastWarningTimeSensor.get(sensor) == null ||
			abs(System.currentTimeMillis() - lastWarningTimeSensor.get(sensor)) >= main.getConfig().getInt("general.time_between_msg") * 1000)) {
		
			main.sm.sendMessagePlayer(sensor.owner, "Sensor '"+sensor.name+"' has been triggered by "+entityName.toLowerCase(),main.COLOR_ALERT);
			lastWarningTimeSensor.put(sensor, System.currentTimeMillis());
		}
	}
	
	public void lineSensorNoDetReaction(sensor sensor, Entity entity) {
		// Clears the flag and refreshes the player's detection table just as a detection does, but
		// sends no redstone or message.
		sensor.detection = false;

		//-- if the entity is player and has the scoreboard on'n
		String entityName = entity.getType().toString();
		if(entityName.equalsIgnoreCase("player")) {
			Player player = (Player)entity;
			if(main.sm.scoreboardStat.size() > 0
					&& main.sm.scoreboardStat.get(player.getEntityId()) != null
					&& main.sm.scoreboardStat.get(player.getEntityId()) == 2) {
				main.sm.enableDetTable(player);
			}
		}
	}
	
	public boolean obstacleAt(int x, int y, int z, World world) {

		// Any block whose type id is not in general.ignore_obstacles_ids counts as an obstacle, so
		// an empty list makes every scanned block block the line. The list is read again from the
		// config on each call.
		int blockTypeId = world.getBlockTypeIdAt(x, y, z);
		List<Integer> ignored = main.getConfig().getIntegerList("general.ignore_obstacles_ids");
		boolean onIgnoreList = false;
		for(int ignoredBlock : ignored) {
			if(blockTypeId == ignoredBlock) onIgnoreList = true;
		}
		
		return !onIgnoreList;
	}
	
	/**
	 * Returns the numeric type id of the block at the given coordinates.
	 */
	public int getBlockTypeAt(int x, int y, int z, World world) {
		return world.getBlockAt(x, y, z).getTypeId();
	}
}
