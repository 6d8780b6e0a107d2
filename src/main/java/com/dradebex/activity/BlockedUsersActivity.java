/*
 * Shows the signed-in user's list of blocked players, fetched from the server, and lets them
 * unblock a player after a confirmation dialog. onCreate builds the views. onStart closes the
 * screen when no credentials are stored and then requests the list, so the list reloads each time
 * the screen returns, for example from the find-player screen that the Find button opens. Server
 * replies are posted to a main-thread handler before they touch any views. onDestroy nulls the
 * handler and the list layout, and the callbacks check both, so a reply that arrives after
 * destruction is dropped. Unblocking sends the player's id and then reloads the whole list.
 */
package com.dradebex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradebex.PlayerEntry;
import com.dradebex.PlayerFactory;
import com.dradebex.R;
import com.dradebex.server.ResponseCallback;
import com.dradebex.server.ServerError;
import com.dradebex.server.ServerRequests;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.DrawableCache;
import com.dradebex.widget.BackButton;
import com.dradebex.utils.ViewFactory;

public class BlockedUsersActivity extends Activity {
    private Handler handler;
    private BackButton backButton;
    private BackButton findButton;
    /**
     * One listener serves every row; it reads the row's PlayerEntry from the view tag.
     */
    private final UnblockClickListener unblockClickListener = new UnblockClickListener();
    private LinearLayout userListLayout;
    private RelativeLayout rootLayout;
    private TextView headerText;

    /**
     * An empty stored email or password counts as not logged in, and finish() closes the screen.
     * onStart carries on afterwards, so loadBlockedUsers still runs once.
     */
    private void ensureLoggedIn() {
        String email = PreferenceManager.getDefaultSharedPreferences(this).getString("email", "");
        String password = PreferenceManager.getDefaultSharedPreferences(this).getString("password", "");
        if (email.equals("") || password.equals(""))
            finish();
    }

    private void loadBlockedUsers() {
        // The header stays hidden until a reply shows at least one non-empty row.
        headerText.setVisibility(View.INVISIBLE);
        ServerRequests.getBlockedUsers(this, PreferenceManager.getDefaultSharedPreferences(this).getString("email", ""), new ResponseCallback() {
            @Override
            public void onReply(final String response) {
                // A null handler means onDestroy has run, so the reply is ignored.
                if (handler == null)
                    return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (userListLayout == null)
                            return;
                        userListLayout.removeAllViews();
                        // The reply holds one player per line. A reply of "" splits to [""], so
                        // the header stays hidden; "a\nb" gives two rows. Trailing empty lines are
                        // dropped by split.
                        String[] data = response.split("\\n");
                        if (data.length > 0 && !data[0].isEmpty())
                            headerText.setVisibility(View.VISIBLE);
                        else
                            headerText.setVisibility(View.INVISIBLE);
                        for (String row : data) {
                            // Each row is parsed by PlayerFactory; rows that parse to null are
                            // skipped in addUserView.
                            PlayerEntry player = PlayerFactory.parse(row);
                            addUserView(player);
                        }
                    }
                });
            }

            // On failure the list is left as it was, and the header stays hidden from the start of
            // the call.
            @Override
            public void onFailure(ServerError response) {
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.blockedusers);
        rootLayout = findViewById(R.id.relativeLayout);
        userListLayout = findViewById(R.id.blockeduserList);
        backButton = findViewById(R.id.backButton);
        backButton.bindActivity(this);
        findButton = findViewById(R.id.findButton);
        findButton.setOnClickListener(new FindPlayerClickListener());
        headerText = findViewById(R.id.blockHeader);
    }

    /**
     * Inflates one row, sizes the avatar to 60 dp and shows the player's name. At a density of 2.0
     * the avatar is 120 px square. A null player adds nothing.
     */
    private void addUserView(PlayerEntry player) {
        if (player == null)
            return;

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.blockuserlayout, null);
        ImageView userImage = v.findViewById(R.id.userImage);
        ViewGroup.LayoutParams params = userImage.getLayoutParams();
        params.height = (int) (60 * ViewFactory.getDisplayMetrics(this).density);
        params.width = (int) (60 * ViewFactory.getDisplayMetrics(this).density);
        userImage.setLayoutParams(params);
        userImage.requestLayout();
        userImage.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(),"blocked_user"));
        TextView tv = v.findViewById(R.id.nickname);
        tv.setText(player.name);
        v.setOnClickListener(unblockClickListener);
        // The tag carries the player so the shared UnblockClickListener knows whom to unblock.
        v.setTag(player);
        userListLayout.addView(v);
    }

    /**
     * Sends the stored email, password and the id as a string. On a reply it reloads the whole
     * list from the server instead of removing the row locally. Failures are ignored.
     */
    private void unblockUser(int id) {
        ServerRequests.unblockUser(this, PreferenceManager.getDefaultSharedPreferences(this).getString("email", ""),
                PreferenceManager.getDefaultSharedPreferences(this).getString("password", ""), String.valueOf(id), new ResponseCallback() {
                    @Override
                    public void onReply(String response) {
                        if (handler == null)
                            return;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadBlockedUsers();
                            }
                        });
                    }

                    @Override
                    public void onFailure(ServerError response) {
                    }
                });
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        handler = new Handler(Looper.getMainLooper());
        initViews();
    }

    /**
     * Resets the back button, clears the shared DrawableCache singleton and unbinds the view tree.
     * It then nulls the fields that pending server callbacks check.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (backButton != null)
            backButton.reset();
        DrawableCache.getInstance().clear();
        AppUtils.unbindDrawables(rootLayout);

        if (userListLayout != null)
            userListLayout.removeAllViews();

        userListLayout = null;
        backButton = null;
        handler = null;
        rootLayout = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Skips the credential check when the activity is already finishing.
        if (!isFinishing()) {
            ensureLoggedIn();
        }

        // Runs on every start, so coming back from the find-player screen refreshes the list.
        loadBlockedUsers();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Starts the find-player screen by action string, with an extra that names this screen as the
     * caller.
     */
    private class FindPlayerClickListener implements View.OnClickListener {
        public void onClick(View view) {
            Intent myIntent = new Intent("com.dradebex.activity.FIND_PLAYER");
            myIntent.putExtra("FROM_ACTIVITY", "BlockedUser");
            startActivity(myIntent);
        }
    }

    /**
     * Asks for confirmation first. Only the positive button unblocks; Cancel has a null listener,
     * so it only dismisses the dialog.
     */
    private class UnblockClickListener implements View.OnClickListener {
        public void onClick(View view) {
            final PlayerEntry player = (PlayerEntry) view.getTag();
            AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(BlockedUsersActivity.this);
            alertDialog2.setTitle(R.string.unblock_user);
            alertDialog2.setIcon(R.mipmap.ic_launcher);
            alertDialog2.setMessage(R.string.unblock_user_info);
            alertDialog2.setPositiveButton(R.string.unblock_user, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    unblockUser(player.id);
                }
            });

            alertDialog2.setNegativeButton(R.string.cancel, null);
            alertDialog2.show();
        }
    }
}
