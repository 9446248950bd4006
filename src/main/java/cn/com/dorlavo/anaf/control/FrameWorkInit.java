package cn.com.dorlavo.anaf.control;

import java.util.Properties;

/**
 * Called once by the application before any page or request.
 */
public class FrameWorkInit {

	/**
	 * The settings handed over at start. None are read yet.
	 */
	static Properties properties = new Properties();

	public static void init(Properties p) {
		if (p != null) {
			properties = p;
		}
	}
}
