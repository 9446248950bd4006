package cn.com.dorlavo.anaf.control;

/**
 * Framework keys: values of the reserved request params ("_@...").
 */
public class FK {

	public static class request {

		public static class control {

			/**
			 * Value of the "_@cacheType" request param.
			 */
			public enum CacheType {
				/**
				 * The cached copy of the last answer is handed to onSucceed first (isCache true),
				 * then the network answer follows (isCache false).
				 */
				ShowCacheAndNet
			}
		}
	}
}
