/*
 * Holds a lazily created single instance with no state or behaviour.
 */
package uz.netex.core.helper;

public class CoreHelper {

	private static CoreHelper instance;

	private CoreHelper() {
	}

	public static synchronized CoreHelper getInstance() {
		if (instance == null) {
			instance = new CoreHelper();
		}
		return instance;
	}

}
