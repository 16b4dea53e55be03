/*
 * Process-wide singleton holding activities in the order they were added; callers add and remove
 * them, and finishAll also clears the list. backTo finishes everything above the most recent
 * instance of a class, or starts that class when none is listed.
 */
package com.jaltevel.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面栈：记录打开的界面，回退到某个界面或全部关闭
 */
public class ActivityRouter {

    private static ActivityRouter instance;

    private final List<Activity> activities = new ArrayList<>();

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized ActivityRouter getInstance() {
        if (instance == null) {
            instance = new ActivityRouter();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭目标界面之上的所有界面；栈里没有目标界面时打开它
     */
    public void backTo(Class<? extends Activity> target, Bundle extras) {
        // Searches from the top, so the most recent instance of target is the one kept.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getClass() == target) {
                // Finishes a copy of the entries above the target, so any removal from the list
                // cannot disturb the loop.
                for (Activity activity : new ArrayList<>(activities.subList(i + 1, activities.size()))) {
                    activity.finish();
                }
                return;
            }
        }
        // With an empty list nothing is started, as there is no activity to start from.
        if (!activities.isEmpty()) {
            Activity top = activities.get(activities.size() - 1);
            // CLEAR_TOP removes activities above an existing instance of target in the task, if
            // there is one.
            Intent intent = new Intent(top, target).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (extras != null) {
                intent.putExtras(extras);
            }
            top.startActivity(intent);
        }
    }

    public void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // Empties the list at once instead of waiting for each activity to remove itself.
        activities.clear();
    }
}
