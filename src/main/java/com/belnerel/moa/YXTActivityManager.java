package com.belnerel.moa;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the client's activities so that quitting can close all of them at once.
 */
public class YXTActivityManager {
	public static List<Activity> activityList = new ArrayList<Activity>();

	/** Finishes every registered activity, which closes the whole client. */
	public static void exitClient(Context context, String packageName) {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
