/*
 * An activity that requests the opponent list from the server when it is created and groups the
 * reply by game type. onCreate closes the activity if the intent has no extras, sets up
 * main-looper handlers and a ProfilePictureManager tied to LoadListener, then calls loadScores.
 * loadScores reads the stored email and HTTP flag and passes them to ServerRequests.loadOpponents.
 * The reply is a pipe-separated string: each entry is parsed into an OpponentUser, put into one of
 * three lists by game type, and each list is sorted by OpponentNameComparator. onDestroy nulls the
 * handler, which stops late picture callbacks from posting.
 */
package com.dradebex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dradebex.OpponentNameComparator;
import com.dradebex.OpponentUser;
import com.dradebex.OpponentUserFactory;
import com.dradebex.R;
import com.dradebex.server.ResponseCallback;
import com.dradebex.server.ServerError;
import com.dradebex.server.ServerRequests;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.DrawableCache;
import com.dradebex.utils.ProfilePictureManager;
import com.dradebex.widget.BackButton;

import java.util.ArrayList;
import java.util.Collections;

public class ScoreListActivity extends Activity {
    private BackButton backButton;
    private Handler handler;
    private Handler mainHandler;
    private LoadListener listener = new LoadListener();
    private ProfilePictureManager loader = null;

    @Override // android.app.Activity
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // finish() does not end onCreate, so loadScores still sends its request when extras are
        // missing.
        if (getIntent().getExtras() == null) {
            finish();
        }
        initViews();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.handler = new Handler(Looper.getMainLooper());
        this.loader = new ProfilePictureManager(this, this.listener);
        loadScores();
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
        // Picture callbacks check this null handler and return without posting once the activity
        // has been destroyed.
        this.handler = null;
    }

    private void initViews() {
    }

    private void loadScores() {
        // When no email is stored, the empty default is sent to the server as is. The HTTP flag
        // defaults to false.
        String email = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("email", "");
        boolean allowHttp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("allow_http", false);
        // The callback runs after the request finishes. onFailure is empty, so a server error
        // leaves the screen with no scores and shows no message.
        ServerRequests.loadOpponents(this, email, allowHttp, new ResponseCallback() {
            @Override // com.dradebex.server.ResponseCallback
            public void onFailure(ServerError serverError) {
            }

            @Override // com.dradebex.server.ResponseCallback
            public void onReply(String str) {
                // A null reply is skipped, so no lists are built.
                if (str != null) {
                    // The pipe is escaped because split takes a regex. For example, "a|b|c" gives
                    // three entries, and split drops trailing empty strings, so "a|b|" gives two.
                    String[] split = str.split("\\|");
                    ArrayList arrayList = new ArrayList<>();
                    ArrayList arrayList2 = new ArrayList<>();
                    ArrayList arrayList3 = new ArrayList<>();
                    // Group the parsed entries into three lists by their value 1, 2 or 3
                    for (int i = 0; i < split.length; i++) {
                        OpponentUser parse = OpponentUserFactory.parse(split[i]);
                        // Entries that OpponentUserFactory cannot parse come back null and are
                        // skipped.
                        if (parse != null) {
                            int gameType = parse.getGameType();
                            // Game types other than 1, 2 and 3 go into no list and are dropped.
                            if (gameType != 1) {
                                if (gameType != 2) {
                                    if (gameType == 3) {
                                        arrayList3.add(parse);
                                    }
                                } else {
                                    arrayList2.add(parse);
                                }
                            } else {
                                arrayList.add(parse);
                            }
                        }
                    }
                    // Each group is sorted in place by opponent name through
                    // OpponentNameComparator, and the three groups are sorted on their own.
                    Collections.sort(arrayList, new OpponentNameComparator());
                    Collections.sort(arrayList2, new OpponentNameComparator());
                    Collections.sort(arrayList3, new OpponentNameComparator());
                }
            }
        });
    }

    private class LoadListener implements ProfilePictureManager.ProfilePictureListener {
        @Override // com.dradebex.utils.ProfilePictureManager.ProfilePictureListener
        public void onPictureUpdated(String str) {
        }

        @Override // com.dradebex.utils.ProfilePictureManager.ProfilePictureListener
        public void onPictureReady(String str) {
            // The same guard as in LoaderActivity: nothing is posted while the activity is
            // finishing or after onDestroy has cleared the handler.
            if (ScoreListActivity.this.isFinishing() || ScoreListActivity.this.handler == null) {
                return;
            }
            ScoreListActivity.this.handler.post(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                }
            });
        }
    }
}
