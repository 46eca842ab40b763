// Stand-in for the SN2 common library (lanvivan.sn2.com), which cannot be had: instance creation.
package lanvivan.sn2.com.utility;

/**
 * Creates an instance by class name through reflection.
 */
public class SJcInstanceCreateUty {

	/**
	 * @return the new instance, or null when the class or constructor cannot be had or the constructor throws
	 */
	public static Object newInstance(String className, Class<?>[] types, Object[] args) {
		try {
			return Class.forName(className).getConstructor(types).newInstance(args);
		} catch (ReflectiveOperationException | RuntimeException ex) {
			return null;
		}
	}
}
