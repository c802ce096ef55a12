// Stand-in for the host API's Plugin type (not the real one): what the plugin manager hands out.
// Every plug-in of the stand-in is a JavaPlugin.
package org.bukkit.plugin;

public abstract class Plugin {
}
