/*
 * A button that, once bound to an activity, finishes that activity on click, optionally first
 * starting an activity for a given intent action. Either bind method must run before a click,
 * because the listener is installed there and reads the stored activity. reset clears the stored
 * activity and action.
 */
package com.dradebex.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import android.widget.Button;

public class BackButton extends Button {

    private Activity activity;
    private String action;

    public BackButton(Context context) {
        super(context);
    }

    public void reset() {
        activity = null;
        action = null;
    }

    public void bindActivity(Activity activity) {
        this.activity = activity;
        // Clearing the action here makes a rebind drop any action from an earlier
        // bindActivityWithAction call.
        this.action = null;
        this.setOnClickListener(new BackClickListener());
    }

    public void bindActivityWithAction(Activity activity, String action) {
        this.activity = activity;
        this.action = action;
        this.setOnClickListener(new BackClickListener());
    }

    public BackButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private final class BackClickListener implements OnClickListener {

        @Override
        public void onClick(final View view) {
            // A null action, as set by bindActivity, skips starting a new activity and only
            // finishes the bound one.
            if(action != null) {
                activity.startActivity(new Intent(action));
            }
            activity.finish();
        }
    }
}
