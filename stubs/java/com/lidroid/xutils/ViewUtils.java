/*
 * Stand-in for xUtils' ViewUtils (com.lidroid.xutils): inject(activity) sets each @ViewInject(id)
 * field of the activity's classes to activity.findViewById(id), by reflection.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {

	public static void inject(Activity activity) {
		Class<?> c = activity.getClass();
		for (; c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				// Only @ViewInject is handled here, unlike xUtils, which also injects resources
				// and click handlers.
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View view = activity.findViewById(inject.value());
				if (view != null) {
					try {
						field.setAccessible(true);
						field.set(activity, view);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException("cannot inject " + field, e);
					}
				}
			}
		}
	}
}
