// Stand-in for xUtils' ViewUtils (not served by any registry): inject(Activity) fills the
// activity's @ViewInject fields with findViewById and binds its @OnClick / @OnItemClick methods
// as listeners, by reflection over the activity's own classes (not the android.* ones).
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class ViewUtils {

	public static void inject(Activity activity) {
		for (Class<?> c = activity.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				ViewInject vi = f.getAnnotation(ViewInject.class);
				if (vi == null || Modifier.isStatic(f.getModifiers())) {
					continue;
				}
				View v = activity.findViewById(vi.value());
				try {
					f.setAccessible(true);
					f.set(activity, v);
				} catch (Exception e) {
					throw new RuntimeException("@ViewInject " + c.getName() + "." + f.getName() + ": " + e, e);
				}
			}
			for (final Method m : c.getDeclaredMethods()) {
				OnClick oc = m.getAnnotation(OnClick.class);
				OnItemClick oic = m.getAnnotation(OnItemClick.class);
				if (oc == null && oic == null) {
					continue;
				}
				m.setAccessible(true);
				final Object target = activity;
				if (oc != null) {
					for (int id : oc.value()) {
						View v = activity.findViewById(id);
						if (v != null) {
							v.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									call(m, target, view);
								}
							});
						}
					}
				}
				if (oic != null) {
					for (int id : oic.value()) {
						View v = activity.findViewById(id);
						if (v instanceof AdapterView) {
							((AdapterView<?>) v).setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
									call(m, target, parent, view, position, rowId);
								}
							});
						}
					}
				}
			}
		}
	}

	private static void call(Method m, Object target, Object... args) {
		try {
			m.invoke(target, args);
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}
			if (t instanceof Error) {
				throw (Error) t;
			}
			throw new RuntimeException(t);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
