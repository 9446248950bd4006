package cn.com.dorlavo.anaf.manage;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import cn.com.dorlavo.anaf.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of open pages, and opening and closing pages by page key (the page's class name, any
 * Activity). Pages are followed from the first BasePage on, through the application's activity
 * lifecycle callbacks. Pages shown inside an ActivityGroup (the main tabs) belong to the group's
 * entry; they are never finished on their own.
 */
public class PageManage {

	private static final String TAG = "PageManage";

	/**
	 * An entry of the stack. activity is null while a page opened by toPage is not created yet.
	 */
	private static class Page {
		final String key;
		Activity activity;

		Page(String key, Activity activity) {
			this.key = key;
			this.activity = activity;
		}
	}

	private static final List<Page> pages = new ArrayList<Page>();
	/** Pages shown inside an ActivityGroup. */
	private static final List<Activity> children = new ArrayList<Activity>();
	/** The page resumed last. */
	private static Activity current;
	private static Application application;

	private static final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			add(activity);
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
			resumed(activity);
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			remove(activity);
		}
	};

	/**
	 * Called by BasePage.onCreate: the page (and the group it is shown in) joins the stack.
	 */
	public static synchronized void register(Activity page) {
		Application app = page.getApplication();
		if (app != application) {
			// a new process (application): the pages of the old one are gone
			if (application != null) {
				application.unregisterActivityLifecycleCallbacks(callbacks);
			}
			pages.clear();
			children.clear();
			current = null;
			application = app;
			if (app != null) {
				app.registerActivityLifecycleCallbacks(callbacks);
			}
		}
		add(page);
	}

	/**
	 * Opens the page; the current page stays below it as it is.
	 */
	public static void toPageKeepOldPageState(String pageKey) {
		toPageKeepOldPageState(pageKey, null);
	}

	/**
	 * Opens the page with the intent's extras; the current page stays below it as it is.
	 */
	public static void toPageKeepOldPageState(String pageKey, Intent intent) {
		start(pageKey, intent == null ? new Intent() : intent);
	}

	public static void toPage(String pageKey) {
		toPage(pageKey, null);
	}

	/**
	 * Opens the page and makes it the top of the stack at once, so that popTobPage() right after
	 * closes the pages below it. A page of that key already open is brought back with the pages
	 * above it closed, and created anew with the intent.
	 */
	public static void toPage(String pageKey, Intent intent) {
		if (intent == null) {
			intent = new Intent();
		}
		synchronized (PageManage.class) {
			if (indexOf(pageKey) >= 0) {
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			pages.add(new Page(pageKey, null));
		}
		start(pageKey, intent);
	}

	/**
	 * Closes the current page.
	 */
	public static void goBack() {
		Activity activity = null;
		synchronized (PageManage.class) {
			for (int i = pages.size() - 1; i >= 0; i--) {
				if (pages.get(i).activity != null) {
					activity = pages.remove(i).activity;
					break;
				}
			}
		}
		if (activity != null) {
			activity.finish();
		}
	}

	/**
	 * Closes every page above the newest page of the key (a page inside the main tabs counts as
	 * the tabs' entry), which is shown again.
	 */
	public static void goBack2PageDataKey(String pageKey) {
		List<Activity> toFinish = new ArrayList<Activity>();
		synchronized (PageManage.class) {
			int index = indexOf(pageKey);
			if (index < 0) {
				LogUtil.w(TAG, "goBack2PageDataKey: no page " + pageKey);
				return;
			}
			while (pages.size() > index + 1) {
				Page p = pages.remove(pages.size() - 1);
				if (p.activity != null) {
					toFinish.add(p.activity);
				}
			}
		}
		for (Activity a : toFinish) {
			a.finish();
		}
	}

	/**
	 * Closes the page directly below the top page and takes it off the stack. The top page stays.
	 */
	public static void popTobPage() {
		Activity activity = null;
		synchronized (PageManage.class) {
			if (pages.size() < 2) {
				return;
			}
			activity = pages.remove(pages.size() - 2).activity;
		}
		if (activity != null) {
			activity.finish();
		}
	}

	/**
	 * The key of the page below the top page, or null.
	 */
	public static synchronized String getBackPageKey() {
		if (pages.size() < 2) {
			return null;
		}
		return pages.get(pages.size() - 2).key;
	}

	/**
	 * Closes every page and ends the process.
	 */
	public static void quit() {
		List<Activity> toFinish = new ArrayList<Activity>();
		synchronized (PageManage.class) {
			for (int i = pages.size() - 1; i >= 0; i--) {
				if (pages.get(i).activity != null) {
					toFinish.add(pages.get(i).activity);
				}
			}
			pages.clear();
			children.clear();
			current = null;
		}
		for (Activity a : toFinish) {
			a.finish();
		}
		Process.killProcess(Process.myPid());
	}

	private static void start(String pageKey, Intent intent) {
		Context from;
		synchronized (PageManage.class) {
			from = current;
			if (from == null || ((Activity) from).isDestroyed()) {
				from = null;
				for (int i = pages.size() - 1; i >= 0 && from == null; i--) {
					from = pages.get(i).activity;
				}
			}
			if (from == null) {
				from = application;
			}
		}
		if (from == null) {
			LogUtil.e(TAG, "no page to open " + pageKey + " from");
			return;
		}
		intent.setClassName(from, pageKey);
		if (!(from instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		from.startActivity(intent);
	}

	private static Activity root(Activity activity) {
		while (activity.getParent() != null) {
			activity = activity.getParent();
		}
		return activity;
	}

	/**
	 * Index of the newest entry of the key, or of the group that shows a page of the key.
	 */
	private static int indexOf(String pageKey) {
		for (int i = pages.size() - 1; i >= 0; i--) {
			Page p = pages.get(i);
			if (p.key.equals(pageKey)) {
				return i;
			}
			if (p.activity != null) {
				for (Activity child : children) {
					if (child.getClass().getName().equals(pageKey) && root(child) == p.activity) {
						return i;
					}
				}
			}
		}
		return -1;
	}

	private static int indexOfActivity(Activity activity) {
		for (int i = pages.size() - 1; i >= 0; i--) {
			if (pages.get(i).activity == activity) {
				return i;
			}
		}
		return -1;
	}

	private static synchronized void add(Activity activity) {
		Activity root = root(activity);
		if (root != activity) {
			if (!children.contains(activity)) {
				children.add(activity);
			}
			if (indexOfActivity(root) < 0) {
				add(root);
			}
			return;
		}
		if (indexOfActivity(activity) >= 0) {
			return;
		}
		String key = activity.getClass().getName();
		for (int i = pages.size() - 1; i >= 0; i--) {
			Page p = pages.get(i);
			if (p.activity == null && p.key.equals(key)) {
				// the page toPage opened
				p.activity = activity;
				return;
			}
		}
		pages.add(new Page(key, activity));
	}

	private static synchronized void resumed(Activity activity) {
		current = activity;
		int index = indexOfActivity(root(activity));
		if (index < 0) {
			return;
		}
		// a page opened by toPage that never came up (it is not a page shown above this one)
		for (int i = pages.size() - 1; i > index; i--) {
			if (pages.get(i).activity == null) {
				pages.remove(i);
			}
		}
	}

	private static synchronized void remove(Activity activity) {
		children.remove(activity);
		int index = indexOfActivity(activity);
		if (index >= 0) {
			pages.remove(index);
		}
		if (current == activity) {
			current = null;
		}
	}
}
