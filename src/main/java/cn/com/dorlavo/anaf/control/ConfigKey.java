package cn.com.dorlavo.anaf.control;

/**
 * Global switches of the framework.
 */
public class ConfigKey {

	/**
	 * true: the framework answers with its analog (mock) data; false: requests go to the network.
	 */
	private static boolean useAnologData = false;

	public static void setUseAnologData(boolean useAnologData) {
		ConfigKey.useAnologData = useAnologData;
	}
}
