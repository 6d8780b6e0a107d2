/*
 * Lets the signed-in user delete their server account after a confirmation dialog, then wipes
 * local data and restarts the app. A button tap shows the dialog; confirming sends the stored
 * email and password through ServerRequests.removeAccount, while cancelling closes the screen. On
 * reply the callback clears the default shared preferences, stored files, the bitmap cache, chat
 * messages and the messaging token, each step in its own try so one failure does not stop the
 * rest. A message dialog follows, and whichever of its callbacks runs, the app's launch intent is
 * started in a fresh task and this screen finishes.
 */
package com.dradebex.activity;

import static com.dradebex.AppConstants.DEBUG_LOGGING;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.dradebex.R;
import com.dradebex.database.ChatMessageRepository;
import com.dradebex.server.ResponseCallback;
import com.dradebex.server.ServerError;
import com.dradebex.server.ServerRequests;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.BitmapCache;
import com.dradebex.utils.FileStorage;
import com.dradebex.utils.ViewFactory;
import com.dradebex.widget.BackButton;

public class RemoveAccountActivity extends Activity {
    private final static String TAG = "RemoveAccountActivity";

    private BackButton backButton;

    private RelativeLayout relativeLayout;

    private TextView removeAccountInfo;

    private Button removeAccountButton;

    private LayoutInflater inflater;

    /**
     * Layout is set before the lookups so the fields below are found.
     */
    private void initViews() {
        setContentView(R.layout.removeaccount);

        relativeLayout = findViewById(R.id.relativeLayout);

        backButton = findViewById(R.id.backButton);
        backButton.bindActivity(this);

        removeAccountInfo = findViewById(R.id.remove_account_info);

        removeAccountButton = findViewById(R.id.remove_account);

        removeAccountButton.setOnClickListener(new RemoveClickListener());

        // Text and button width are 90% of the screen width, e.g. a 1080 px wide screen gives
        // (int)(1080 * 0.9) = 972 px.
        DisplayMetrics metrics = ViewFactory.getDisplayMetrics(this);
        ViewFactory.setRelativeTextWidth(removeAccountInfo, (int)(metrics.widthPixels * 0.9));
        ViewFactory.setRelativeTextWidth(removeAccountButton, (int)(metrics.widthPixels * 0.9));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (this.backButton != null) {
            this.backButton.reset();
        }

        // Runs before relativeLayout is set to null, since it needs the root view.
        AppUtils.unbindDrawables(this.relativeLayout);

        this.backButton = null;
        this.relativeLayout = null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private class RemoveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // onComplete sends the removal request; onCancel finishes the activity without
            // contacting the server.
            AppUtils.showConfirmDialog(RemoveAccountActivity.this, "Are you really sure that you would like to remove your World Board Games account? Your data will be removed and all World Board Games apps included Yatzy World, Reversi World, Sea Battle World & Train Words will become inaccessible until you create a new account.", "Remove Account", "Cancel", new AppUtils.ConfirmCallback() {
                @Override
                public void onComplete() {
                    // Credentials are read here, before onReply clears preferences; a missing key
                    // is sent as "".
                    ServerRequests.removeAccount(RemoveAccountActivity.this, PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("email", ""), PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("password", ""), new ResponseCallback() {
                        @Override
                        public void onReply(String errorResponse) {
                            // clear removes every key in the default preferences, email and
                            // password included, and commit writes the change synchronously before
                            // the file cleanup starts.
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                            editor.clear();
                            editor.commit();

                            if (DEBUG_LOGGING) {
                                Log.d(getTag(), "clear files");
                            }
                            // Deletes the "gameList" file first, then the whole files directory
                            // recursively; each step is caught on its own so a failure in the
                            // first still lets the second run.
                            try {
                                FileStorage fileStorage = new FileStorage();
                                fileStorage.deleteStoredFile(getApplicationContext(), "gameList");
                            } catch (Exception e) {
                                if (DEBUG_LOGGING) {
                                    e.printStackTrace();
                                }
                            }
                            try {
                                (new FileStorage()).deleteRecursively(getApplicationContext().getFilesDir());
                            } catch (Exception e) {
                                if (DEBUG_LOGGING) {
                                    e.printStackTrace();
                                }
                            }

                            if (DEBUG_LOGGING) {
                                Log.d(getTag(), "clear profile images");
                            }
                            // The bitmap cache is process-wide, so this drops images loaded by
                            // every screen.
                            try {
                                BitmapCache.getInstance().clear();
                            } catch (Exception e) {
                                if (DEBUG_LOGGING) {
                                    e.printStackTrace();
                                }
                            }

                            if (DEBUG_LOGGING) {
                                Log.d(getTag(), "clear chat");
                            }
                            try {
                                (new ChatMessageRepository(getApplicationContext())).clearChatMessages();
                            } catch (Exception e) {
                                if (DEBUG_LOGGING) {
                                    e.printStackTrace();
                                }
                            }

                            // Only exceptions thrown while starting the token deletion are caught
                            // here.
                            try {
                                FirebaseMessaging.getInstance().deleteToken();
                            } catch (Exception e) {
                                if (DEBUG_LOGGING) {
                                    Log.d(getTag(), e.getLocalizedMessage());
                                }
                            }
                            // Both dialog callbacks perform the same restart, so dismissing or
                            // confirming the message leads to the same state.
                            AppUtils.showMessageDialog(RemoveAccountActivity.this, "You have been removed!", "The stored data has been removed", new AppUtils.ConfirmCallback() {
                                @Override
                                public void onCancel() {
                                    Intent i = getBaseContext().getPackageManager()
                                            .getLaunchIntentForPackage(getBaseContext().getPackageName());
                                    // CLEAR_TASK together with NEW_TASK starts the launch activity
                                    // as the root of a new task and removes the existing task, so
                                    // back navigation cannot return to screens that showed removed
                                    // data.
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                    finish();
                                }

                                @Override
                                public void onComplete() {
                                    Intent i = getBaseContext().getPackageManager()
                                            .getLaunchIntentForPackage(getBaseContext().getPackageName());
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                    finish();
                                }
                            });
                        }

                        @Override
                        public void onFailure(ServerError s) {
                        }
                    });
                }

                @Override
                public void onCancel() {
                    finish();
                }
            });
        }
    }

    /**
     * Static so the nested anonymous callbacks can use the same log tag.
     */
    static String getTag() {
        return TAG;
    }
}
