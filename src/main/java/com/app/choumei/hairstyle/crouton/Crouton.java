/*
 * Shows a temporary banner view on a page through the nested Manager. Manager keeps one current
 * banner and a first-in, first-out queue in static fields, changed only on the main thread. show
 * enqueues, and showNext takes entries until one attaches, then schedules removeCurrent after that
 * banner's duration. removeCurrent detaches the banner and shows the next one. A banner is laid
 * over the page content or added to a given ViewGroup.
 */
package com.app.choumei.hairstyle.crouton;

import java.util.Iterator;
import java.util.LinkedList;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 页面顶部（或指定ViewGroup中）显示几秒后自动消失的提示条。
 * 同一时间只显示一条，其余按show()的先后排队；都在主线程上显示和移除。
 */
public class Crouton {
	private final Activity activity;
	private final CharSequence text;
	private final Style style;
	private final View customView;
	private final int viewGroupResId;
	/**
	 * Built on first getView and reused afterwards, so showing the same Crouton again reuses one
	 * view.
	 */
	private View croutonView;

	private Crouton(Activity activity, CharSequence text, Style style,
			View customView, int viewGroupResId) {
		this.activity = activity;
		this.text = text;
		this.style = style;
		this.customView = customView;
		this.viewGroupResId = viewGroupResId;
	}

	/**
	 * 文字提示，显示在页面顶部
	 */
	public static Crouton makeText(Activity activity, int textResourceId, Style style) {
		// The string is looked up from the resource id immediately, when the Crouton is made.
		return new Crouton(activity, activity.getString(textResourceId), style, null, 0);
	}

	/**
	 * 自定义View的提示，显示在页面顶部
	 */
	public static Crouton make(Activity activity, View customView) {
		// Custom-view croutons carry no style, so getDuration falls back to
		// Style.DURATION_DEFAULT.
		return new Crouton(activity, null, null, customView, 0);
	}

	/**
	 * 自定义View的提示，加到id为viewGroupResId的ViewGroup中显示
	 */
	public static Crouton make(Activity activity, View customView, int viewGroupResId) {
		// An id of 0 means no target group; any other id makes addToActivity look the group up
		// with findViewById.
		return new Crouton(activity, null, null, customView, viewGroupResId);
	}

	/**
	 * 加入显示队列
	 */
	public void show() {
		// Returns at once; the banner appears when its turn in the queue comes.
		Manager.add(this);
	}

	/**
	 * 移除正在显示的提示，并清空队列
	 */
	public static void cancelAllCroutons() {
		Manager.clearAll();
	}

	/**
	 * 移除属于该页面的所有提示（正在显示的和排队中的）
	 */
	public static void clearCroutonsForActivity(Activity activity) {
		Manager.clearFor(activity);
	}

	private int getDuration() {
		// With no style, as for custom views, the default duration applies.
		return style != null ? style.durationInMilliseconds : Style.DURATION_DEFAULT;
	}

	private View getView() {
		if (croutonView == null) {
			if (customView != null) {
				croutonView = customView;
			} else {
				TextView textView = new TextView(activity);
				float density = activity.getResources().getDisplayMetrics().density;
				// Example: 10 dp is 15 px at density 1.5 and 20 px at density 2.0; the cast drops
				// any fraction.
				int padding = (int) (10 * density);
				textView.setPadding(padding, padding, padding, padding);
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				textView.setText(text);
				textView.setTextColor(style.textColorValue);
				textView.setBackgroundColor(style.backgroundColorValue);
				croutonView = textView;
			}
		}
		return croutonView;
	}

	/**
	 * 把提示加到页面上；页面已关闭或找不到指定的ViewGroup时返回false
	 */
	private boolean addToActivity() {
		// Returning false makes showNext drop this crouton and move on to the next one.
		if (activity.isFinishing()) {
			return false;
		}
		View view = getView();
		// A view may have only one parent and addView throws IllegalStateException otherwise, so a
		// reused view is detached first.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		if (viewGroupResId != 0) {
			View parent = activity.findViewById(viewGroupResId);
			// A missing id, or an id that is not a ViewGroup, also returns false, and the crouton
			// is discarded without being shown.
			if (!(parent instanceof ViewGroup)) {
				return false;
			}
			ViewGroup group = (ViewGroup) parent;
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// FrameLayout/RelativeLayout中后加的子View在最上层；其他布局中放在第一个位置
			if (group instanceof FrameLayout || group instanceof RelativeLayout) {
				group.addView(view, params);
			} else {
				group.addView(view, 0, params);
			}
		} else {
			// addContentView lays the banner over the page's existing content, full width and only
			// as tall as it needs.
			activity.addContentView(view, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		return true;
	}

	private void removeFromParent() {
		if (croutonView != null) {
			// The view may already be detached; instanceof is false for a null parent, so that
			// case is skipped.
			ViewParent parent = croutonView.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(croutonView);
			}
		}
	}

	/**
	 * 显示队列
	 */
	private static final class Manager {
		private static Handler handler;
		/**
		 * The queue and current are touched only inside runnables run on the main thread, so they
		 * need no locking.
		 */
		private static final LinkedList<Crouton> queue = new LinkedList<Crouton>();
		private static Crouton current;

		/**
		 * One shared instance, so that removeCallbacks can find and cancel the pending removal.
		 */
		private static final Runnable removeCurrent = new Runnable() {
			@Override
			public void run() {
				if (current != null) {
					current.removeFromParent();
					current = null;
				}
				// Chains to the next queued crouton as soon as the current one is removed.
				showNext();
			}
		};

		static void add(final Crouton crouton) {
			runOnMain(new Runnable() {
				@Override
				public void run() {
					queue.add(crouton);
					// 页面已关闭时它的提示不会再被移除，不能让它挡住后面的提示
					if (current != null && current.activity.isFinishing()) {
						// Cancels the old timer before clearing current. Otherwise the pending
						// removeCurrent would later remove whichever crouton became current next,
						// cutting its time short.
						handler().removeCallbacks(removeCurrent);
						current.removeFromParent();
						current = null;
					}
					if (current == null) {
						showNext();
					}
				}
			});
		}

		private static void showNext() {
			// Skips croutons that fail to attach. Example: with a queue of [A on a finishing page,
			// B], A is dropped, B becomes current and its removal is scheduled.
			while (current == null && !queue.isEmpty()) {
				Crouton next = queue.poll();
				if (next.addToActivity()) {
					current = next;
					// Each crouton's own duration sets when the next one can appear.
					handler().postDelayed(removeCurrent, next.getDuration());
				}
			}
		}

		static void clearAll() {
			runOnMain(new Runnable() {
				@Override
				public void run() {
					// Cancels first so a stale timer cannot remove a crouton shown after the
					// clear.
					handler().removeCallbacks(removeCurrent);
					queue.clear();
					if (current != null) {
						current.removeFromParent();
						current = null;
					}
				}
			});
		}

		static void clearFor(final Activity activity) {
			runOnMain(new Runnable() {
				@Override
				public void run() {
					Iterator<Crouton> it = queue.iterator();
					while (it.hasNext()) {
						// Compares by identity, so only croutons made with this exact Activity
						// instance are dropped.
						if (it.next().activity == activity) {
							it.remove();
						}
					}
					if (current != null && current.activity == activity) {
						handler().removeCallbacks(removeCurrent);
						current.removeFromParent();
						current = null;
						// Only when the current crouton belonged to this page is the queue
						// advanced; otherwise the current one keeps its timer.
						showNext();
					}
				}
			});
		}

		private static Handler handler() {
			// Creates the handler on first use, and again whenever the held one is not on the main
			// looper.
			if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
				handler = new Handler(Looper.getMainLooper());
			}
			return handler;
		}

		private static void runOnMain(Runnable runnable) {
			// On the main thread the change happens before the call returns; from any other thread
			// it is posted and runs later, in order with other main-thread work.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				runnable.run();
			} else {
				handler().post(runnable);
			}
		}
	}
}
