/*
 * Builds a one-line log string that describes the task holding an activity, such as {taskId=12,
 * base=..., top=..., num=2}. toString writes the task id first, then searches the app's tasks for
 * the one with that id and adds its base and top class names and its activity count.
 */
package com.brinofen.rentarix.ui.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 日志用: 界面所在任务栈的描述
 */
public class ActivityTaskUtils {

	private final Activity mActivity;

	public ActivityTaskUtils(Activity activity) {
		mActivity = activity;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{taskId=").append(mActivity.getTaskId());
		try {
			ActivityManager am = (ActivityManager) mActivity
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.AppTask> tasks = am.getAppTasks();
			// Only the task with the matching id adds details; with no match, or if the lookup
			// throws, the string holds just the id.
			for (ActivityManager.AppTask task : tasks) {
				ActivityManager.RecentTaskInfo info = task.getTaskInfo();
				if (info.id == mActivity.getTaskId()) {
					sb.append(", base=").append(info.baseActivity == null ? null
							: info.baseActivity.getShortClassName());
					sb.append(", top=").append(info.topActivity == null ? null
							: info.topActivity.getShortClassName());
					sb.append(", num=").append(info.numActivities);
				}
			}
		} catch (Exception e) {
			// 取不到任务信息时只记任务ID
		}
		return sb.append("}").toString();
	}
}
