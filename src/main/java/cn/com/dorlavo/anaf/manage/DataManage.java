package cn.com.dorlavo.anaf.manage;

import cn.com.dorlavo.anaf.model.bean.MyBean;

import java.util.HashMap;
import java.util.Map;

/**
 * The data of each page, by page key (the page's class name). A caller fills the bean of the page
 * it is about to open, and the page reads it as its selfData. The bean lives as long as the
 * process, so both sides always see the same instance.
 */
public class DataManage {

	private static final Map<String, MyBean> pageData = new HashMap<String, MyBean>();

	public static synchronized MyBean LookupPageData(String pageKey) {
		MyBean bean = pageData.get(pageKey);
		if (bean == null) {
			bean = new MyBean();
			pageData.put(pageKey, bean);
		}
		return bean;
	}
}
