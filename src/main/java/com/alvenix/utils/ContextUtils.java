/*
 * Returns the process's Application by calling ActivityThread.currentApplication through
 * reflection, so no Context has to be passed in.
 */
package com.alvenix.utils;

import android.app.Application;

import java.lang.reflect.Method;

public class ContextUtils {
	// Obtains the running Application through the hidden ActivityThread API
	public static Application getContext() {
		try {
			Class<?> activityThreadClass = Class
					.forName("android.app.ActivityThread");
			Method method = activityThreadClass.getMethod("currentApplication");
			// The Class object is passed as the receiver. For a static method, Method.invoke
			// ignores the receiver.
			return (Application) method.invoke(activityThreadClass);
		} catch (Exception e) {

		}
		// Any reflective failure lands here, so callers get null rather than an exception.
		return null;
	}
}
