// Stand-in for the SN2 common library (lanvivan.sn2.com), which cannot be had: a plug-in list item.
package lanvivan.sn2.com.plugin;

/**
 * One plug-in of a plug-in list: its key, name and class name.
 */
public class SJcPluginItem {

	private String key = null;
	private String name = null;
	private String className = null;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}
}
