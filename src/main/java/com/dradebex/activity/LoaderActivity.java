/*
 * An activity that closes itself when its launching intent has no extras, then builds two
 * main-looper handlers and a ProfilePictureManager that reports to the inner LoadListener. When a
 * picture is ready, the listener posts a runnable to the handler. It does this only while the
 * activity is not finishing and the handler is still set. onDestroy resets the back button if
 * there is one, clears the shared DrawableCache, unbinds drawables under the relativeLayout view
 * and nulls the handler, so later picture callbacks are dropped.
 */
package com.dradebex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dradebex.R;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.DrawableCache;
import com.dradebex.utils.ProfilePictureManager;
import com.dradebex.widget.BackButton;

public class LoaderActivity extends Activity {
    private BackButton backButton;
    private Handler handler;
    private Handler mainHandler;
    private LoadListener listener = new LoadListener();
    private ProfilePictureManager loader = null;

    @Override // android.app.Activity
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // finish() only asks for the activity to close and does not return from onCreate, so the
        // setup below still runs when extras are missing.
        if (getIntent().getExtras() == null) {
            finish();
        }
        initViews();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.handler = new Handler(Looper.getMainLooper());
        this.loader = new ProfilePictureManager(this, this.listener);
        initData();
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        super.onDestroy();
        BackButton backButton = this.backButton;
        if (backButton != null) {
            backButton.reset();
        }
        DrawableCache.getInstance().clear();
        AppUtils.unbindDrawables(findViewById(R.id.relativeLayout));
        this.backButton = null;
        // The null handler is what the guard in onPictureReady checks, so a picture that arrives
        // after destruction posts nothing.
        this.handler = null;
    }

    private void initViews() {
    }

    private class LoadListener implements ProfilePictureManager.ProfilePictureListener {
        @Override // com.dradebex.utils.ProfilePictureManager.ProfilePictureListener
        public void onPictureUpdated(String str) {
        }

        @Override // com.dradebex.utils.ProfilePictureManager.ProfilePictureListener
        public void onPictureReady(String str) {
            // Both checks are needed: isFinishing covers the window before onDestroy, and the null
            // handler covers the time after it.
            if (LoaderActivity.this.isFinishing() || LoaderActivity.this.handler == null) {
                return;
            }
            LoaderActivity.this.handler.post(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                }
            });
        }
    }

    private void initData() {
    }
}
