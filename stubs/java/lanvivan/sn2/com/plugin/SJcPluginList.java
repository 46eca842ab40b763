// Stand-in for the SN2 common library (lanvivan.sn2.com), which cannot be had: a plug-in list file reader.
package lanvivan.sn2.com.plugin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Reads a properties file whose keys are &lt;key&gt;&lt;suffix&gt;, groups the values by key
 * and makes one item of each group.
 */
public abstract class SJcPluginList {

	private List<SJcPluginItem> pluginList = new ArrayList<SJcPluginItem>();

	protected abstract String[] getAdditionalSuffixKeys();

	protected abstract SJcPluginItem getItem(String name, HashMap<String, String> attributes);

	public List<SJcPluginItem> getPluginList() {
		return pluginList;
	}

	public void loadFile(String path) {
		Properties props = new Properties();
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
			props.load(in);
		} catch (IOException ex) {
			return;
		}
		List<String> suffixes = new ArrayList<String>(List.of(".name", ".class"));
		suffixes.addAll(List.of(getAdditionalSuffixKeys()));

		TreeMap<String, HashMap<String, String>> groups = new TreeMap<String, HashMap<String, String>>();
		for (String name : props.stringPropertyNames()) {
			String suffix = null;
			for (String s : suffixes) {
				if (name.endsWith(s) && name.length() > s.length() && (suffix == null || s.length() > suffix.length())) {
					suffix = s;
				}
			}
			if (suffix != null) {
				String key = name.substring(0, name.length() - suffix.length());
				groups.computeIfAbsent(key, k -> new HashMap<String, String>()).put(suffix, props.getProperty(name).trim());
			}
		}
		for (Map.Entry<String, HashMap<String, String>> group : groups.entrySet()) {
			SJcPluginItem item = getItem(group.getKey(), group.getValue());
			if (item != null) {
				item.setKey(group.getKey());
				pluginList.add(item);
			}
		}
	}
}
