/*
 * Moves sensor definitions between the plugin's YAML object and its in-memory sensor map, keyed by
 * the same sensor key on both sides. loadSensors reads every entry under "sensors" field by field.
 * It keeps only those whose block still has the configured type and deletes the rest from the
 * YAML. saveSensors writes each map entry back under its key, then writes the YAML to the data
 * file and, if asked, to a backup file. Both methods share main's sensorsYML, fileSensorsData and
 * sm.sensorList. loadSensors reads from sensorsYML and checks the file only for existence and
 * non-zero length.
 */
package nez.sensors;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class FileHandling {

	private final Sensors main;
	
	/**
	 * Keeps the plugin instance so the methods below can reach its YAML object, data files,
	 * console and sensor map.
	 */
	public FileHandling(Sensors plugin) {
		this.main = plugin;
	}
	
	/**
	 * Returns true when the file was absent before the call and false when it already existed. An
	 * IOException during creation is only printed.
	 */
	public boolean createFile(File file) {
		if(!file.exists())  {
    		try {
    			file.createNewFile(); 
			} catch (IOException e) { e.printStackTrace();}
    	return true;
    	}	
		return false;
	}
	
	
	public boolean loadSensors()  {
		if(main.fileSensorsData.exists()) {
			// An empty file is treated as having no sensors, so the map is left as it was and
			// false is returned.
			if(main.fileSensorsData.length() > 0) {			

				main.console("Loading all sensors from the file...");

				// getKeys(false) lists only the direct children of "sensors", so each key is one
				// sensor; for key door1 the x value comes from "sensors.door1.x".
				for(String key : main.sensorsYML.getConfigurationSection("sensors").getKeys(false)) {  
					String name = main.sensorsYML.getString("sensors."+key+".name");
					String owner = main.sensorsYML.getString("sensors."+key+".owner");
					int x = main.sensorsYML.getInt("sensors."+key+".x");
					int y = main.sensorsYML.getInt("sensors."+key+".y");
					int z = main.sensorsYML.getInt("sensors."+key+".z");
					int reactionType = main.sensorsYML.getInt("sensors."+key+".reactionType");
					int redstoneSignalType = main.sensorsYML.getInt("sensors."+key+".redstoneSignalType");
					int maxRange = main.sensorsYML.getInt("sensors."+key+".maxRange");
					int maxHeight = main.sensorsYML.getInt("sensors."+key+".maxHeight");	
					String type = main.sensorsYML.getString("sensors."+key+".type");
					String facing = main.sensorsYML.getString("sensors."+key+".facing");
					boolean active = main.sensorsYML.getBoolean("sensors."+key+".active");
					boolean locked = main.sensorsYML.getBoolean("sensors."+key+".locked");
					List<String> detectedEntities = main.sensorsYML.getStringList("sensors."+key+".detectedEntities");
					List<String> permitedPlayers = main.sensorsYML.getStringList("sensors."+key+".permitedPlayers");
					int assignedObjX = main.sensorsYML.getInt("sensors."+key+".assignedObjX");
					int assignedObjY = main.sensorsYML.getInt("sensors."+key+".assignedObjY");
					int assignedObjZ = main.sensorsYML.getInt("sensors."+key+".assignedObjZ");
					int assignedObjTypeId = main.sensorsYML.getInt("sensors."+key+".assignedObjTypeId");
					boolean assignedObjEnabled = main.sensorsYML.getBoolean("sensors."+key+".assignedObjEnabled");
					boolean detectOwner = main.sensorsYML.getBoolean("sensors."+key+".detectOwner");
					String worldName = main.sensorsYML.getString("sensors."+key+".worldName");

					 
					 
					 // A sensor is restored only when the block at its coordinates in its named
					 // world has the type id stored under the config key block.id.
					 if(main.te.getBlockTypeAt(x, y, z, main.getServer().getWorld(worldName)) == main.getConfig().getInt("block.id")) {
						
						 // The lists are turned into arrays because the sensor constructor takes
						 // String arrays.
						 main.sm.sensorList.put(key, new SensorManaging.sensor(name, owner, x, y, z, reactionType, redstoneSignalType, maxRange, 
				    			 maxHeight, type, facing, active, locked, detectedEntities.toArray(new String[0]), 
				    			 permitedPlayers.toArray(new String[0]), assignedObjX, assignedObjY, assignedObjZ, 
				    			 assignedObjTypeId, assignedObjEnabled, detectOwner, worldName));
					}
					else {					
						main.console("Sensor at ("+x+","+y+","+z+") doesn't exist. Removing...");	
						// Setting the section to null removes the entry only from the in-memory
						// YAML; it leaves the disk when sensorsYML is next saved, as saveSensors
						// does.
						main.sensorsYML.set("sensors."+key, null);				
					}
				}				
				// Returns true for any non-empty file, even if every entry was removed.
				return true;
			}
			else {
				main.console("No sensors entities found.");
				return false;
			}
		}
		else {
			main.console("ERROR: Can't load sensors data from file - doesn't exist.");
			return false;		
		}
		
	}
	
	

	public boolean saveSensors(boolean makeAlsoBackup)  {
		if(main.fileSensorsData.exists()) {
			main.console("Saving all sensors to the file...");
			// Only keys present in the map are written; YAML entries for other keys keep their
			// current values.
			Iterator<String> iterator = main.sm.sensorList.keySet().iterator();  

			while (iterator.hasNext()) {   
				String sensorName = iterator.next();  
				SensorManaging.sensor sensorObject = main.sm.sensorList.get(sensorName);

				main.sensorsYML.set("sensors."+sensorName+".name", sensorObject.name);
				main.sensorsYML.set("sensors."+sensorName+".owner", sensorObject.owner);
				// The arrays are stored as lists, which loadSensors reads back with getStringList.
				main.sensorsYML.set("sensors."+sensorName+".permitedPlayers", sensorObject.permitedPlayers);				
				main.sensorsYML.set("sensors."+sensorName+".x", sensorObject.x);
				main.sensorsYML.set("sensors."+sensorName+".y", sensorObject.y);
				main.sensorsYML.set("sensors."+sensorName+".z", sensorObject.z);
				main.sensorsYML.set("sensors."+sensorName+".reactionType", sensorObject.reactionType);
				main.sensorsYML.set("sensors."+sensorName+".redstoneSignalType", sensorObject.redstoneSignalType);
				main.sensorsYML.set("sensors."+sensorName+".maxRange", sensorObject.maxRange);
				main.sensorsYML.set("sensors."+sensorName+".maxHeight", sensorObject.maxHeight);
				main.sensorsYML.set("sensors."+sensorName+".type", sensorObject.type);
				main.sensorsYML.set("sensors."+sensorName+".facing", sensorObject.facing);
				main.sensorsYML.set("sensors."+sensorName+".active", sensorObject.active);
				main.sensorsYML.set("sensors."+sensorName+".locked", sensorObject.locked);
				main.sensorsYML.set("sensors."+sensorName+".detectedEntities", sensorObject.detectedEntities);
				main.sensorsYML.set("sensors."+sensorName+".assignedObjX", sensorObject.assignedObjX);
				main.sensorsYML.set("sensors."+sensorName+".assignedObjY", sensorObject.assignedObjY);
				main.sensorsYML.set("sensors."+sensorName+".assignedObjZ", sensorObject.assignedObjZ);
				main.sensorsYML.set("sensors."+sensorName+".assignedObjTypeId", sensorObject.assignedObjTypeId);
				main.sensorsYML.set("sensors."+sensorName+".assignedObjEnabled", sensorObject.assignedObjEnabled);
				main.sensorsYML.set("sensors."+sensorName+".detectOwner", sensorObject.detectOwner);
				main.sensorsYML.set("sensors."+sensorName+".worldName", sensorObject.worldName);
			} 
			try {
				main.sensorsYML.save(main.fileSensorsData);
				// The backup gets the same content and is written only if the main save did not
				// throw; either way the method returns true.
				if(makeAlsoBackup) main.sensorsYML.save(main.filesensorsDataBackup); 
			} catch (IOException e) { e.printStackTrace();  }	
			return true;
		}
		else {
			// Nothing is written when the data file is missing.
			main.console("ERROR: Saving all sensors to the file failed! File doesn't exist.");
			return false;
		}
	}
	
}
