package cn.com.dorlavo.anaf.control;

/**
 * Global switches of the framework.
 */
public class ConfigKey {

	/**
	 * Meant to switch the framework to analog (mock) answers. The framework holds no analog data,
	 * so requests go to the network whatever it is set to; the app sets it to false.
	 */
	private static boolean useAnologData = false;

	public static void setUseAnologData(boolean useAnologData) {
		ConfigKey.useAnologData = useAnologData;
	}
}
