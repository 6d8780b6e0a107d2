/*
 * Builds a menu of ways to start a new game and sends each tap down a different path: another
 * screen opened by intent action, the address-book picker, a random-pairing request, a player
 * search, or a share-by-email chooser. onCreate fills listContainer through the add* methods in a
 * fixed order, and each row gets one of the inner click listeners. Server replies come back
 * through ResponseCallback, and most are posted to the main thread with postToUi, which stops
 * delivering once onDestroy clears uiHandler. The choice dialogs all share the selectedChoice
 * field, so each one resets it to -1 before or after use. The screen closes itself in onStart when
 * no email or password is stored.
 */
package com.dradebex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dradebex.AppConstants;
import com.dradebex.PlayerEntry;
import com.dradebex.PlayerFactory;
import com.dradebex.R;
import com.dradebex.server.ResponseCallback;
import com.dradebex.server.ServerError;
import com.dradebex.server.ServerRequests;
import com.dradebex.server.ServerRequests2;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.ViewFactory;
import com.dradebex.utils.ViewFactory.RowPosition;
import com.dradebex.widget.BackButton;

import java.util.ArrayList;
import java.util.List;

public class NewGameActivity extends Activity
{
    /**
     * Vertical container that holds every menu row and spacer. initViews must set it before any
     * add* method runs, and onDestroy empties it and sets it to null.
     */
    private LinearLayout listContainer;
    private RelativeLayout rootLayout;
    private BackButton backButton;
    /**
     * Main-looper handler used by postToUi. It is created in onCreate and set to null in
     * onDestroy; after that, runnables passed to postToUi are dropped.
     */
    private Handler uiHandler;
    /**
     * Index of the row last chosen in whichever choice dialog is open, or -1 for none. The
     * random-game dialog, the contact email list and the invite dialog in inviteByEmail all write
     * it. Each of them resets it to -1 before showing or after acting, so a leftover index from
     * one dialog cannot start an action in another.
     */
    int selectedChoice;

    /**
     * Request codes that keep the result paths apart. The contact picker and the email chooser
     * both return to onActivityResult and are told apart by these codes, while
     * READ_CONTACTS_REQUEST comes back through onRequestPermissionsResult.
     */
    private final static int PICK_CONTACT_REQUEST = 1001;
    private static final int SEND_EMAIL_REQUEST = 1002;
    private static final int READ_CONTACTS_REQUEST = 100;


    private class NoOpClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Opens a single-choice dialog of game types. A tap only records the index; the matching
     * pairing request is sent only when OK is pressed.
     */
    private class RandomGameListener implements View.OnClickListener {
        @Override
        public void onClick(View v)
        {
            // Clears any index left by an earlier dialog. If OK is pressed with no row tapped, the
            // switch falls to the default branch and nothing happens.
            selectedChoice = -1;

            final String[] items;

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext().getApplicationContext());
            // With enable_yahtzee off, the list has two entries, so a tap can only produce index 0
            // or 1. With it on, a third entry is added, labelled from the yahtzee_title preference
            // or from the default text when that key is unset.
            boolean useYahtzee = prefs.getBoolean("enable_yahtzee", false);

            if(!useYahtzee) {
                items = new String[2];
                items[0] = getString(R.string.classic_yatzy);
                items[1] = getString(R.string.maxi_yatzy_small);

            } else {
                items = new String[3];
                items[0] = getString(R.string.classic_yatzy);
                items[1] = getString(R.string.maxi_yatzy_small);
                items[2] = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("yahtzee_title", "American Yatzy");
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(NewGameActivity.this);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setTitle(getString(R.string.choose_gametype));

            LayoutInflater inflater = LayoutInflater.from(NewGameActivity.this);
            View view = inflater.inflate(R.layout.random_message_selection, null);

            ListView listView = view.findViewById(R.id.list);

            // simple_list_item_single_choice together with CHOICE_MODE_SINGLE draws a radio mark
            // beside the tapped row. The order of the items array is the index order that the OK
            // handler switches on.
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(NewGameActivity.this, android.R.layout.simple_list_item_single_choice, items);
            listView.setAdapter(adapter);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Store the choice user makes - No further actions taken here.
                    selectedChoice = position;
                }
            });
            builder.setView(view);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // The stored index maps straight to a pairing request. For example, tapping
                    // the second row stores 1, and OK then calls registerRandomPairingX. Index 2
                    // can only occur when the third item was added.
                    switch(selectedChoice)
                    {
                        case 0: registerRandomPairing(); break;
                        case 1: registerRandomPairingX(); break;
                        case 2: registerRandomPairingY(); break;

                        default: break;
                    }

                    // Reset after acting so that a later OK in another dialog cannot reuse this
                    // index.
                    selectedChoice = -1;
                }
            });
            // A null negative listener only dismisses the dialog. selectedChoice keeps the last
            // tapped value until the next dialog resets it.
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        }
    }

    private class PreviousOpponentsListener implements View.OnClickListener {
        @Override
        public void onClick(View v)
        {
            // The target screen is chosen by intent action. The FROM_ACTIVITY extra is set to
            // newgame_friend, the same value FriendsListener sends.
            Intent intent = new Intent("com.dradebex.activity.PREVIOUS_OPPONENTS");
            intent.putExtra("FROM_ACTIVITY", "newgame_friend");
            startActivity(intent);
        }
    }

    private class FriendsListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Same launch pattern and FROM_ACTIVITY value as PreviousOpponentsListener, with the
            // FRIENDS action.
            Intent intent = new Intent("com.dradebex.activity.FRIENDS");
            intent.putExtra("FROM_ACTIVITY", "newgame_friend");
            startActivity(intent);
        }
    }

    private class ContactPickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // Opens the contact picker only once READ_CONTACTS is granted; otherwise it asks for
            // the permission. On a grant, onRequestPermissionsResult launches the same picker with
            // the same request code, so both paths end in onActivityResult under
            // PICK_CONTACT_REQUEST.
            if (ContextCompat.checkSelfPermission(NewGameActivity.this.getBaseContext(), android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
            {
                String[] permissions = new String[]{android.Manifest.permission.READ_CONTACTS};
                ActivityCompat.requestPermissions(NewGameActivity.this, permissions, READ_CONTACTS_REQUEST);
            }
            else
            {
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(contactPickerIntent, PICK_CONTACT_REQUEST);
            }
        }
    }

    private class FacebookListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

        }
    }

    private class FindPlayerListener implements View.OnClickListener {
        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent("com.dradebex.activity.FIND_PLAYER");
            // Uses its own FROM_ACTIVITY value, newgame_findplayer, unlike the friend and
            // previous-opponent rows.
            intent.putExtra("FROM_ACTIVITY", "newgame_findplayer");
            startActivity(intent);
        }
    }

    private class ShareInviteListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String subject = getString(R.string.join_yw_and_play);
            // The body is a format string filled, in order, with the stored nickname (empty when
            // none is saved) and two store links. String.format ignores extra arguments but throws
            // if the resource asks for more than three.
            String s = String.format(getString(R.string.join_yw_and_play_info),
                                     PreferenceManager.getDefaultSharedPreferences(NewGameActivity.this).getString("nickname", ""),
                                           "https://play.google.com/store/apps/details?id=com.dradebex",
                                           "http://itunes.com/app/dradebex");
            sendInviteEmail(subject, "" + s);
        }
    }
    /**
     * Handles the results of the two activities this screen starts for a result. For a picked
     * contact, it looks up the contact's email addresses and offers them in a dialog; for the
     * email chooser, it reports success and records it on the server.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data)
    {
        super.onActivityResult(reqCode, resultCode, data);

        // Collects the picked contact's email addresses in query order, duplicates included.
        // Duplicates are removed later, when the adapter is filled.
        List<String> list = new ArrayList<String>();
                     // Cleared before any dialog opened from this method can set it.
                     selectedChoice = -1;

        // Show a dialog with all applicable email choices to the selected contact.
        switch (reqCode) {
            case PICK_CONTACT_REQUEST:
                // A cancelled picker returns a code other than RESULT_OK, and nothing is shown.
                if (resultCode == Activity.RESULT_OK)
                {
                    // Get the URI that points to the selected contact
                    Uri contactUri = data.getData();
                    // managedQuery ties this cursor to the activity's lifecycle, so it is not
                    // closed here, unlike the emails cursor below.
                    Cursor cursor = this.managedQuery(contactUri, null, null, null, null);
                    String display_name = "";
                    String contact_id = "";

                    // moveToFirst returns false when the contact URI gives no row. That case goes
                    // to the else branch and shows the no-email message.
                    if (cursor.moveToFirst())
                    {
                        // Get the contacts unique ID
                        contact_id = cursor.getString(cursor.getColumnIndex(BaseColumns._ID));

                        // Get the contacts email address
                        Cursor emails = getContentResolver().query(Email.CONTENT_URI,
                                    null,
                                    Email.CONTACT_ID + " = ?",
                                    new String[]{contact_id},
                                    null);

                        // Add all emails to a list
                        while (emails.moveToNext()) {
                            // Email.DATA holds the address itself. The query returns only rows
                            // whose CONTACT_ID equals the picked contact's _ID, which is passed as
                            // a bound selection argument rather than joined into the string.
                            list.add(emails.getString(emails.getColumnIndex(Email.DATA)));
                        }
                        // Closed here because, unlike the managed contact cursor, this method owns
                        // it.
                        emails.close();

                        // Get the name of the contact
                        display_name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                        // A contact that exists but has no email rows gets a message naming the
                        // contact instead of the address list.
                        if(list.isEmpty()) {
                            String s = String.format(getString(R.string.player_is_not_register), display_name);

                            AppUtils.showMessageDialog(NewGameActivity.this,
                                                     getString(R.string.contact),
                                                     s);
                        }
                        else
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(NewGameActivity.this);
                            builder.setTitle(String.format(getString(R.string.invite_), display_name));
                            builder.setIcon(R.drawable.ic_launcher);

                            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(NewGameActivity.this, android.R.layout.select_dialog_item);
                            // ArrayAdapter.getPosition returns -1 only for a string not yet added,
                            // so repeats are dropped and first-seen order is kept. For example,
                            // addresses a, a, b give two rows, a then b, and tapping index 1 picks
                            // b.
                            for (String s : list) {
                                if (adapter.getPosition(s) < 0)
                                    adapter.add(s);
                            }

                            // Tapping a row dismisses the dialog and passes that address to
                            // inviteByEmail. selectedChoice is written here, but inviteByEmail
                            // resets it before showing its own dialog.
                            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    selectedChoice = which;
                                    inviteByEmail(adapter.getItem(which));
                                }
                            });

                            builder.setNegativeButton(R.string.cancel, null);
                            builder.show();
                        }
                    }
                    else
                    {
                         AppUtils.showMessageDialog(NewGameActivity.this,
                                                  getString(R.string.no_email),
                                                  getString(R.string.the_selected_contact_has_no_email));
                    }
                }
                break;

            // Result of the email chooser. Only RESULT_OK shows the sent toast and saves the
            // InviteFriend achievement with the stored credentials, which are empty strings if
            // none are saved.
            case SEND_EMAIL_REQUEST:
                if(resultCode == RESULT_OK) {
                    AppUtils.showToast(getApplicationContext(), getString(R.string.invitation_was_sent));
                    ServerRequests.saveAchievement(this,
                                                   PreferenceManager.getDefaultSharedPreferences(this).getString("email", ""),
                                                   PreferenceManager.getDefaultSharedPreferences(this).getString("password", ""),
                                                   "InviteFriend");
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Tied to the main looper so that runnables passed to postToUi run on the UI thread,
        // whatever thread the server callback uses.
        uiHandler = new Handler(Looper.getMainLooper());
        // initViews must run first: it sets the content view and listContainer, which every add*
        // call below writes into.
        initViews();
        // Call order is row order. The first four rows are MIDDLE, MIDDLE, MIDDLE and BOTTOM and
        // form one group. The empty TextViews below act as spacers between groups.
        addFriendsOption();
        addPreviousOpponentsRow();
        addContactOption();
        addRandomOpponentRow();

        TextView separator = new TextView(this);
        separator.setText("");
        listContainer.addView(separator);

        addFindPlayerOption();

        separator = new TextView(this);
        separator.setText("");
        listContainer.addView(separator);

        // The invite row is TOP only when IS_PREMIUM also adds the BOTTOM row after it; otherwise
        // it stands alone as SINGLE. This method and addInvitePlayerOption must test the same
        // flag.
        addInvitePlayerOption();

        if(AppConstants.IS_PREMIUM) {
            addFacebookOption();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Releases view references. The back button is reset, drawables under rootLayout are
        // unbound, and every view field plus uiHandler is set to null, so postToUi ignores replies
        // that arrive later.
        super.onDestroy();
        if(backButton != null) {
            backButton.reset();
        }
        AppUtils.unbindDrawables(rootLayout);

        backButton = null;
        if(listContainer != null) {
            listContainer.removeAllViews();
        }
        listContainer = null;
        rootLayout = null;

        uiHandler = null;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only READ_CONTACTS_REQUEST is handled. An empty grantResults array, which the platform
        // delivers when the request is cancelled, is treated like a denial and shows a toast.
        switch (requestCode) {
            case READ_CONTACTS_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Same picker and request code as ContactPickListener, so the result flows
                    // into onActivityResult the same way.
                    Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(contactPickerIntent, PICK_CONTACT_REQUEST);

                } else {
                    Toast.makeText(getApplicationContext(), "Permission denied", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Checked on every start, so coming back to this screen after the stored credentials were
        // cleared closes it. The isFinishing test avoids calling finish a second time.
        if(!isFinishing()) {
            finishIfNotLoggedIn();
        }
    }
    private void addFriendsOption()
    {
        // Each row height is 45 density-independent pixels, converted to pixels and truncated by
        // the int cast. Density 2.0 gives 90; density 1.5 gives 67.5, which becomes 67.
        View mainRow = ViewFactory.createRankingMenuView(getApplicationContext(),
                                         RowPosition.MIDDLE,
                                         (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                                         "settings_friends",
                                         (int) (45 * ViewFactory.getDisplayMetrics(this).density),
                                         getString(R.string.friend),
                                         getString(R.string.choose_a_yw_friend),
                                         new FriendsListener());

        listContainer.addView(mainRow);
    }

    private void addPreviousOpponentsRow()
    {
        // Second MIDDLE row of the first group, placed after the friends row by onCreate.
        View mainRow =  ViewFactory.createRankingMenuView(getApplicationContext(),
                                        RowPosition.MIDDLE,
                                        (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                                        "user",
                                        (int) (45 * ViewFactory.getDisplayMetrics(this).density),
                                        getString(R.string.previous_opponents),
                                        getString(R.string.choose_a_previous_opponent),
                                        new PreviousOpponentsListener());

        listContainer.addView(mainRow);
    }

    private void addFindPlayerOption()
    {
        // SINGLE because onCreate places it alone between two spacers.
        View mainRow =  ViewFactory.createRankingMenuView(getApplicationContext(),
                                         RowPosition.SINGLE,
                                         (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                                         "find_player",
                                         (int) (45 * ViewFactory.getDisplayMetrics(this).density),
                                         getString(R.string.find_player),
                                         getString(R.string.search_for_player),
                                         new FindPlayerListener());

        listContainer.addView(mainRow);
    }

    private void addContactOption()
    {
        // Third MIDDLE row of the first group; it passes the same "user" key as the
        // previous-opponents row.
        View mainRow =  ViewFactory.createRankingMenuView(getApplicationContext(),
                                        RowPosition.MIDDLE,
                                        (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                                        "user",
                                        (int) (45 * ViewFactory.getDisplayMetrics(this).density),
                                         getString(R.string.contact),
                                         getString(R.string.choose_a_person_from_address_book),
                                         new ContactPickListener());
        listContainer.addView(mainRow);
    }

    private void addRandomOpponentRow()
    {
        // BOTTOM closes the first group of four rows.
        View mainRow = ViewFactory.createRankingMenuView(getApplicationContext(),
                                        RowPosition.BOTTOM,
                                        (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                                        "random_player",
                                        (int) (45 * ViewFactory.getDisplayMetrics(this).density),
                                         getString(R.string.random_opponent),
                                         getString(R.string.game_with_random_opponent),
                                         new RandomGameListener());
        listContainer.addView(mainRow);
    }

    private void addFacebookOption()
    {
        // Added last, and only when IS_PREMIUM is true. BOTTOM pairs it with the TOP invite row
        // just above it.
        View mainRow =  ViewFactory.createRankingMenuView(getApplicationContext(),
                                        RowPosition.BOTTOM,
                                        (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                                        "facebook_smaller_icon",
                                        (int)(45*ViewFactory.getDisplayMetrics(this).density),
                                         getString(R.string.challende_fb_friends),
                                         getString(R.string.creates_a_post_on_your_wall), new FacebookListener());
        listContainer.addView(mainRow);
    }

    private void addInvitePlayerOption()
    {
        View mainRow;

        // Must match the IS_PREMIUM test in onCreate. Otherwise the invite row would be drawn as
        // TOP with no row below it, or as SINGLE with a BOTTOM row after it.
        if(AppConstants.IS_PREMIUM) {
            mainRow = ViewFactory.createRankingMenuView(getApplicationContext(),
                                         RowPosition.TOP,
                                         (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                                         "invite_player",
                                         (int) (45 * ViewFactory.getDisplayMetrics(this).density),
                                         getString(R.string.invite_player),
                                         getString(R.string.invite_s_friend_to_yw), new ShareInviteListener());
        }
        else
        {
            mainRow = ViewFactory.createRankingMenuView(getApplicationContext(),
                                          RowPosition.SINGLE,
                                          (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                                          "invite_player",
                                         (int) (45 * ViewFactory.getDisplayMetrics(this).density),
                                          getString(R.string.invite_player),
                                          getString(R.string.invite_s_friend_to_yw), new ShareInviteListener());
        }

        listContainer.addView(mainRow);
    }

    private void finishIfNotLoggedIn()
    {
        // Both values default to empty, so a missing key counts the same as an empty one. If
        // either is empty, the activity finishes.
        if (PreferenceManager.getDefaultSharedPreferences(this).getString("email", "").equals("")
            || PreferenceManager.getDefaultSharedPreferences(this).getString("password", "").equals(""))
        {
            finish();
        }
    }

    private void registerRandomPairing()
    {
        // Sends the stored credentials through updateUserQuiet. On a reply, it shows a
        // confirmation that cannot be cancelled, and its OK button closes this screen, so the
        // dialog cannot be dismissed without leaving.
        ServerRequests2.updateUserQuiet(this,
                                        PreferenceManager.getDefaultSharedPreferences(this).getString("email", ""),
                                        PreferenceManager.getDefaultSharedPreferences(this).getString("password", ""),
                                        new ResponseCallback() {
                                            @Override
                                            public void onFailure(ServerError error) {

                                            }

                                            @Override
                                            public void onReply(String result)
                                            {
                                                new AlertDialog.Builder(NewGameActivity.this)
                                                        .setTitle(R.string.pairing_in_progress)
                                                        .setIcon(R.mipmap.ic_launcher)
                                                        .setCancelable(false)
                                                        .setMessage(R.string.you_have_been_registerd_for_random)
                                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which)
                                                            {
                                                                finish();
                                                            }
                                                        })
                                                        .show();
                                            }
                                        });
    }

    private void registerRandomPairingX()
    {
        // Same flow as registerRandomPairing, but through ServerRequests2.updateUser. It is called
        // for index 1 in the game-type dialog.
        ServerRequests2.updateUser(this,
                                   PreferenceManager.getDefaultSharedPreferences(this).getString("email", ""),
                                   PreferenceManager.getDefaultSharedPreferences(this).getString("password", ""),
                                   new ResponseCallback() {
                                       @Override
                                       public void onFailure(ServerError error) {

                                       }

                                       @Override
                                       public void onReply(String result)
                                       {
                                           new AlertDialog.Builder(NewGameActivity.this)
                                                   .setTitle(R.string.pairing_in_progress)
                                                   .setIcon(R.mipmap.ic_launcher)
                                                   .setCancelable(false)
                                                   .setMessage(R.string.you_have_been_registerd_for_random)
                                                   .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                       public void onClick(DialogInterface dialog, int which)
                                                       {
                                                           finish();
                                                       }
                                                   })
                                                   .show();
                                       }
                                   });
    }

    private void registerRandomPairingY()
    {
        // Same flow through updateUserRetry. It is reachable only from index 2, which exists only
        // when enable_yahtzee is on.
        ServerRequests2.updateUserRetry(this,
                                        PreferenceManager.getDefaultSharedPreferences(this).getString("email", ""),
                                        PreferenceManager.getDefaultSharedPreferences(this).getString("password", ""),
                                        new ResponseCallback() {
                                            @Override
                                            public void onFailure(ServerError error) {

                                            }

                                            @Override
                                            public void onReply(String result)
                                            {
                                                new AlertDialog.Builder(NewGameActivity.this)
                                                        .setTitle(R.string.pairing_in_progress)
                                                        .setIcon(R.mipmap.ic_launcher)
                                                        .setCancelable(false)
                                                        .setMessage(R.string.you_have_been_registerd_for_random)
                                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which)
                                                            {
                                                                finish();
                                                            }
                                                        })
                                                        .show();
                                            }
                                        });
    }

    private void postToUi(Runnable runnable)
    {
        // Copies the field to a local so the null check and the post use the same object even if
        // onDestroy clears the field. Runnables posted after onDestroy are dropped; ones already
        // queued still run, which is why the invite replies also check isFinishing.
        Handler handler = uiHandler;
        if (handler != null) {
            handler.post(runnable);
        }
    }

    private void addToFriendList(int contactID)
    {
        // Sends the chosen player's numeric id with the stored credentials. Any reply, whatever
        // its content, shows a toast and closes the screen via postToUi.
        ServerRequests.addFriend(this,
                                 PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("email", ""),
                                 PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("password", ""),
                                 contactID,
                                 new ResponseCallback() {
                                     @Override
                                     public void onFailure(ServerError error) {

                                     }

                                     @Override
                                     public void onReply(String response)
                                     {
                                         postToUi(new Runnable() {
                                             @Override
                                             public void run() {
                                                 AppUtils.showToast(getApplicationContext(), getString(R.string.added_user_to_your_list));
                                                 finish();
                                             }
                                         });
                                     }
                                 });
    }

    private void inviteByEmail(String email)
    {
        // Compared by exact string equality, so a difference in case counts as a different
        // address. A match with your own address stops here with a message and no server search.
        String myEmail = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("email", "");

        if (myEmail.equals(email)) {
            AppUtils.showMessageDialog(this, getString(R.string.yatzy_world), getString(R.string.this_is_your_email));
            return;
        }

        // Searches using the stored email and the target address, and passes the allow_http
        // preference (default false) as a boolean.
        ServerRequests.searchUser(this,
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("email", ""),
                email,
                PreferenceManager.getDefaultSharedPreferences(this).getBoolean("allow_http", false),
                new ResponseCallback() {
                    @Override
                    public void onFailure(ServerError error) {

                    }

                    @Override
                    public void onReply(final String result)
                    {
                        postToUi(new Runnable() {
                            @Override
                            public void run()
                            {
                                // If PlayerFactory cannot turn the reply into a player, it returns
                                // null and the method returns without showing anything.
                                final PlayerEntry player = PlayerFactory.parse(result);
                                if (player == null) {
                                    return;
                                }

                                // Reset before the dialog so that only a tap inside it can set an
                                // index.
                                selectedChoice = -1;
                                AlertDialog.Builder builder = new AlertDialog.Builder(NewGameActivity.this);
                                builder.setTitle(R.string.invite);
                                builder.setIcon(R.drawable.ic_launcher);

                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext().getApplicationContext());
                                         boolean useYahtzee = prefs.getBoolean("enable_yahtzee", false);

                                // Three actions by default. With enable_yahtzee on, a fourth is
                                // added, formatted with both the player's name and the
                                // yahtzee_title preference. The -1 argument opens the dialog with
                                // no row checked.
                                if(!useYahtzee) {
                                    builder.setSingleChoiceItems(new CharSequence[]{String.format(getString(R.string.add_player_as_a_friend), player.name),
                                                                                    String.format(getString(R.string.invite_player_to_a_game_of_yatzy), player.name),
                                                                                    String.format(getString(R.string.invite_player_to_a_game_of_maxiyatzy), player.name)},
                                                                 -1,
                                                                  new DialogInterface.OnClickListener() {
                                                                       public void onClick(DialogInterface dialog, int which) {
                                                                               selectedChoice = which;
                                                                       }
                                                                  });

                                } else {
                                    builder.setSingleChoiceItems(new CharSequence[]{String.format(getString(R.string.add_player_as_a_friend), player.name),
                                                                                    String.format(getString(R.string.invite_player_to_a_game_of_yatzy), player.name),
                                                                                    String.format(getString(R.string.invite_player_to_a_game_of_maxiyatzy), player.name),
                                                                                    String.format(getString(R.string.invite_player_to_a_game_of_yahtzee), player.name,
                                                                                                  PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("yahtzee_title", "American Yatzy")) },
                                                                 -1,
                                                                  new DialogInterface.OnClickListener() {
                                                                      public void onClick(DialogInterface dialog, int which) {
                                                                              selectedChoice = which;
                                                                      }
                                                                 });
                                }

                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // Index to action: 0 adds the player as a friend by id; 1,
                                        // 2 and 3 each send a different invitation request, all
                                        // given the player's email. For example, with four items,
                                        // tapping the last stores 3, and OK calls
                                        // sendGameInviteByEmail. OK with nothing tapped leaves -1
                                        // and does nothing.
                                        switch(selectedChoice)
                                        {
                                            case 0: addToFriendList(player.id); break;
                                            case 1: sendGameInvite(player.email); break;
                                            case 2: sendGameInviteByPlayerId(player.email); break;
                                            case 3: sendGameInviteByEmail(player.email);
                                                    break;
                                            default:
                                                break;
                                        }
                                        selectedChoice = -1;
                                    }
                                });
                                builder.setNegativeButton(R.string.cancel, null);
                                builder.show();
                            }
                        });
                    }
                });
    }

    private void sendGameInvite(String opponent)
    {
        // Sends the invitation request with the stored credentials and the opponent string. The
        // reply string decides what is shown.
        ServerRequests2.sendInvitationWithLimit(this,
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("email", ""),
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("password", ""),
                opponent,
                new ResponseCallback() {
                    @Override
                    public void onFailure(ServerError error) {

                    }

                    @Override
                    public void onReply(final String result)
                    {
                            postToUi(new Runnable() {
                                @Override
                                public void run()
                                {
                                    // The reply may arrive after the user has left. A finishing
                                    // activity shows nothing.
                                    if (isFinishing()) {
                                        return;
                                    }

                                    // Reply codes are compared as exact strings: 4 shows the
                                    // game-limit message, 2 shows the unknown-player message, and
                                    // 1 shows the sent toast and closes the screen. Any other
                                    // reply, including one with surrounding whitespace, shows
                                    // nothing.
                                    if(result.equals("4"))
                                    {
                                            AppUtils.showMessageDialog(NewGameActivity.this,
                                                                     getString(R.string.invite),
                                                                     getString(R.string.you_cannot_start_anymore_games));

                                    }
                                    else if(result.equals("2")) {
                                        AppUtils.showMessageDialog(NewGameActivity.this,
                                                                 "Unknown Player",
                                                                 "Could not find information about the other player.");

                                    }
                                    else if(result.equals("1"))
                                    {
                                        AppUtils.showToast(getApplicationContext(), getString(R.string.game_invitation_was_sent));
                                        finish();
                                    }
                                }
                            });
                        }
                });
    }

    private void sendInviteEmail(String subject, String message)
    {
        try {
            // ACTION_SEND with the message/rfc822 type limits the chooser to apps that handle
            // email-style messages. The recipient array holds one empty string, so the user fills
            // in the address.
            Intent sendEmail = new Intent(Intent.ACTION_SEND);
            sendEmail.setType("message/rfc822");
            sendEmail.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
            sendEmail.putExtra(Intent.EXTRA_SUBJECT, subject);
            sendEmail.putExtra(Intent.EXTRA_TEXT, message);

            try
            {
                // Started for a result so that onActivityResult can show the sent toast and save
                // the achievement under SEND_EMAIL_REQUEST. A missing handler gives the
                // no-email-client toast; any other exception is caught by the outer block.
                startActivityForResult(Intent.createChooser(sendEmail, getString(R.string.sending_invitation)), SEND_EMAIL_REQUEST);
            }
            catch (ActivityNotFoundException ex)
            {
                AppUtils.showToast(getApplicationContext(), getString(R.string.no_email_client));
            }
        }
        catch (Exception ex)
        {
            AppUtils.showToast(getApplicationContext(), getString(R.string.unable_to_send_email));
        }
    }

    private void sendGameInviteByPlayerId(String contactID)
    {
        // Same request shape as sendGameInvite, but through sendMaxiInvitationWithLimit. The
        // parameter receives the player's email from the invite dialog.
        ServerRequests2.sendMaxiInvitationWithLimit(this,
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("email", ""),
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("password", ""),
                contactID,
                new ResponseCallback() {
                    @Override
                    public void onFailure(ServerError error) {

                    }

                    @Override
                    public void onReply(final String result)
                    {
                        postToUi(new Runnable() {
                            @Override
                            public void run()
                            {
                                // Same finishing guard and the same reply codes 4, 2 and 1 as
                                // sendGameInvite.
                                if (isFinishing()) {
                                    return;
                                }

                                if(result.equals("4"))
                                {
                                    AppUtils.showMessageDialog(NewGameActivity.this,
                                                             getString(R.string.invite),
                                                             getString(R.string.you_cannot_start_anymore_games));
                                }
                                else if(result.equals("2")) {
                                    AppUtils.showMessageDialog(NewGameActivity.this,
                                                             "Unknown Player",
                                                             "Could not find information about the other player.");
                                }
                                else if(result.equals("1"))
                                {
                                    AppUtils.showToast(getApplicationContext(), getString(R.string.game_invitation_was_sent));
                                    finish();
                                }
                            }
                        });
                    }
                });
    }

    private void sendGameInviteByEmail(String contactID)
    {
        // Sends through sendYahtzeeInvitationWithLimit. It is reachable only from index 3 of the
        // invite dialog, which exists only with enable_yahtzee on.
        ServerRequests2.sendYahtzeeInvitationWithLimit(this,
                                                       PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("email", ""),
                                                       PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("password", ""),
                                                       contactID,
                                                     new ResponseCallback() {
                                                         @Override
                                                         public void onFailure(ServerError error) {

                                                         }

                                                         @Override
                                                         public void onReply(final String result)
                                                         {
                                                                 postToUi(new Runnable() {
                                                                 @Override
                                                                 public void run()
                                                                 {
                                                                         // Same finishing guard and reply handling as the
                                                                         // other two invitation methods.
                                                                         if (isFinishing()) {
                                                                                 return;
                                                                         }

                                                                         if(result.equals("4"))
                                                                         {
                                                                             AppUtils.showMessageDialog(NewGameActivity.this,
                                                                                                      getString(R.string.invite),
                                                                                                      getString(R.string.you_cannot_start_anymore_games));
                                                                         }
                                                                         else if(result.equals("2")) {
                                                                             AppUtils.showMessageDialog(NewGameActivity.this,
                                                                                                      "Unknown Player",
                                                                                                      "Could not find information about the other player.");
                                                                         }
                                                                         else if(result.equals("1"))
                                                                         {
                                                                             AppUtils.showToast(getApplicationContext(), getString(R.string.game_invitation_was_sent));
                                                                                 finish();
                                                                         }
                                                                     }
                                                             });
                                                         }
                                                     });
    }

    private void initViews()
    {
        // The layout must provide relativeLayout, newGameWithList and backButton. findViewById
        // returns null for a missing id, and bindActivity is called on the result without a check.
        setContentView(R.layout.newgame);

        this.rootLayout = findViewById(R.id.relativeLayout);

        this.listContainer = findViewById(R.id.newGameWithList);

        this.backButton = findViewById(R.id.backButton);
        this.backButton.bindActivity(this);
    }
}
