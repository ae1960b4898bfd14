/*
 * Holds the attributes of one plugin as plain get/set pairs and prints them all in toString;
 * nothing is validated or derived.
 */
package oracle.opatchauto.oms.nzdtfwk;

public class CurrentDeployPlugin {

	/**
	 * These fields have package access, so other classes in this package can read or write them
	 * directly, bypassing the setters.
	 */
	String pluginID;
	String version;
	String plugin_Name ;
	String destination_type ;
	String content_Type ;
	String plugin_Home ;
	/**
	 * Stays 0 until set, while the String fields stay null and appear as "null" in toString.
	 */
	int rev_Version;
	
	
	public String getPluginID() {
		return pluginID;
	}
	public void setPluginID(String pluginID) {
		this.pluginID = pluginID;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getPlugin_Name() {
		return plugin_Name;
	}
	public void setPlugin_Name(String plugin_Name) {
		this.plugin_Name = plugin_Name;
	}
	public String getDestination_type() {
		return destination_type;
	}
	public void setDestination_type(String destination_type) {
		this.destination_type = destination_type;
	}
	public String getContent_Type() {
		return content_Type;
	}
	public void setContent_Type(String content_Type) {
		this.content_Type = content_Type;
	}
	public String getPlugin_Home() {
		return plugin_Home;
	}
	public void setPlugin_Home(String plugin_Home) {
		this.plugin_Home = plugin_Home;
	}
	public int getRev_Version() {
		return rev_Version;
	}
	public void setRev_Version(int rev_Version) {
		this.rev_Version = rev_Version;
	}
	@Override
	public String toString() {
		return "CurrentDeployPlugin [pluginID=" + pluginID + ", version=" + version + ", plugin_Name=" + plugin_Name
				+ ", destination_type=" + destination_type + ", content_Type=" + content_Type + ", plugin_Home="
				+ plugin_Home + ", rev_Version=" + rev_Version + "]";
	}
	
	
}
