/*
 * Acts as a launch relay. If this app's task holds only this activity, it starts the activity
 * registered for the action com.dradebex.activity.RootActivity, and it always finishes itself.
 * shouldLaunchRootActivity scans up to 1024 running tasks and decides by the first one whose base
 * activity belongs to this package.
 */
package com.dradebex.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.List;

public class MainActivity extends Activity {

    private boolean shouldLaunchRootActivity() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> task = manager.getRunningTasks(1024);
        if(task.isEmpty()) {
            // No tasks running
            return true;
        }
        
        String packageName = this.getApplicationContext().getPackageName();
        int count = task.size();
        // A matching task with more than one activity returns false, so this activity closes
        // without starting anything new.
        for(int i = 0; i < count; i++) {
            ActivityManager.RunningTaskInfo info = task.get(i);
            if(packageName.equals(info.baseActivity.getPackageName())) {
                // This is our app's task
                return (info.numActivities == 1);
            }
        }

        // No task from this package was found, so the root activity is started.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(this.shouldLaunchRootActivity()) {
            this.startActivity(new Intent("com.dradebex.activity.RootActivity"));
        }

        this.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
