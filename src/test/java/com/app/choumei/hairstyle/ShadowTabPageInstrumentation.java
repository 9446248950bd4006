package com.app.choumei.hairstyle;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's part: Robolectric's Activity.getParent() answers only what was set on its shadow, so a tab
 * page that MainActivity's LocalActivityManager starts would not know its group. As on a device, the
 * page knows the group it was attached to before its onCreate runs.
 */
@Implements(Instrumentation.class)
public class ShadowTabPageInstrumentation extends ShadowInstrumentation {

	@RealObject
	private Instrumentation real;

	@Implementation
	protected void callActivityOnCreate(Activity activity, Bundle icicle) {
		Activity parent = ReflectionHelpers.getField(activity, "mParent");
		if (parent != null) {
			Shadows.shadowOf(activity).setParent(parent);
		}
		reflector(InstrumentationReflector.class, real).callActivityOnCreate(activity, icicle);
	}

	@ForType(Instrumentation.class)
	interface InstrumentationReflector {
		@Direct
		void callActivityOnCreate(Activity activity, Bundle icicle);
	}
}
