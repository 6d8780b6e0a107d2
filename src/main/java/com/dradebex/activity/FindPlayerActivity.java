/*
 * Runs a player search screen where the signed-in user types a query, sees matching players as
 * rows, and, depending on the FROM_ACTIVITY extra, taps a row to add a friend, send a game
 * invitation or block a player. onCreate reads that extra, builds two main-looper handlers and the
 * profile picture loader, and then calls initViews to wire the search field and button. A search
 * clears the list and sends the query through ServerRequests.searchUser. Its reply is posted to
 * the main thread, and each line is parsed into a PlayerEntry row whose view tag carries the entry
 * for the click listeners and the avatar listener. onDestroy nulls the handlers and views, and the
 * asynchronous callbacks check those fields before touching the UI.
 */
package com.dradebex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradebex.R;
import com.dradebex.PlayerEntry;
import com.dradebex.PlayerFactory;
import com.dradebex.server.ResponseCallback;
import com.dradebex.server.ServerError;
import com.dradebex.server.ServerRequests;
import com.dradebex.server.ServerRequests2;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.BitmapCache;
import com.dradebex.utils.DrawableCache;
import com.dradebex.utils.ProfilePictureManager;
import com.dradebex.widget.BackButton;
import com.dradebex.utils.ViewFactory;

public class FindPlayerActivity extends Activity {
	private static final String TAG = "FindPlayerActivity";
	private EditText searchField;
	private Button searchButton;
	private BackButton backButton;
	private LinearLayout playerList;
	private RelativeLayout rootLayout;
	/**
	 * Handed to ProfilePictureManager in onCreate and nulled in onDestroy.
	 */
	private AvatarListener avatarListener = new AvatarListener();
	private ProfilePictureManager imageLoader = null;
	/**
	 * Holds the FROM_ACTIVITY extra and stays null when the intent has no extras. addPlayerRow
	 * uses it to pick the click listener for each row.
	 */
	private String sourceActivity = null;
	/**
	 * One instance of each listener serves every row; each listener reads the clicked row's
	 * PlayerEntry from the view tag.
	 */
	private final FriendClickListener friendClickListener = new FriendClickListener();
	private final InviteClickListener inviteClickListener = new InviteClickListener();
	private final BlockClickListener blockClickListener = new BlockClickListener();
	/**
	 * Holds the position last tapped in the game-type list. A value of -1 means nothing is chosen,
	 * so pressing OK without a tap sends no invitation.
	 */
	public int selectedIndex;
	/**
	 * Both handlers post to the main looper. mainHandler carries server replies and uiHandler
	 * carries picture updates. Both are nulled in onDestroy so that late callbacks return early.
	 */
	private Handler mainHandler;
	private Handler uiHandler;
	private TextView header;

	/**
	 * Receives picture notifications from the loader created in onCreate and redraws the avatar of
	 * the matching row. onPictureUpdated does nothing.
	 */
	private class AvatarListener implements ProfilePictureManager.ProfilePictureListener {

		public void onPictureReady(String user) {
			// by adding a runnable to the uiHandler we
			// make sure that our view will be updated on the main thread
			final Handler handler = uiHandler;
			// uiHandler is null once onDestroy has run, so a late notification is dropped.
			if (handler == null) {
				return;
			}
			handler.post(new Runnable(){
				public void run() {
					DisplayMetrics metrics = ViewFactory.getDisplayMetrics(FindPlayerActivity.this);

					// Checked again inside run, because the activity can be destroyed between the
					// post and its execution.
					if (playerList == null) {
						return;
					}

					for (int i = 0; i < playerList.getChildCount(); i++) {
						View v = playerList.getChildAt(i);
						PlayerEntry pe = (PlayerEntry)v.getTag();

						if (pe == null) {
							continue;
						}

						// Rows are matched on the e-mail, the same key addPlayerRow passes
						// to the picture loader. Only the first matching row is updated because of
						// the break below.
						if (pe.email.equals(user)) {
							ImageView avatarImage = v.findViewById(R.id.image);
							// This returns rather than continues, so a matching row without an
							// image view ends the whole pass.
							if (avatarImage == null) {
								return;
							}
							ViewGroup.LayoutParams layoutParamsAvatarImage = avatarImage.getLayoutParams();
							double scaleFactor = 1.0;
							// Large is tested first, so it wins when both size checks would pass.
							if (AppUtils.isLargeScreen(FindPlayerActivity.this)) {
								scaleFactor = 1.2;
							} else if (AppUtils.isMediumScreen(getApplicationContext())) {
								scaleFactor = 1.1;
							}
							// The size is 60 density units scaled by the factor and truncated by
							// the int cast. For example, a density of 2.0 on a large screen gives
							// 60 * 2.0 * 1.2, about 144 pixels.
							layoutParamsAvatarImage.height = (int) (60 * metrics.density * scaleFactor);
							layoutParamsAvatarImage.width = (int) (60 * metrics.density * scaleFactor);
							avatarImage.setLayoutParams(layoutParamsAvatarImage);

							// The bitmap is read straight from the bitmap cache under
							// AppUtils.toCacheKey(user), not through imageLoader. When no bitmap
							// is found, the placeholder drawable stays.
							Bitmap picture = BitmapCache.getInstance().get(AppUtils.toCacheKey(user));

							if (picture != null) {
								avatarImage.setImageBitmap(picture);
							} else {
								avatarImage.setImageDrawable(DrawableCache.getInstance().loadDrawable(FindPlayerActivity.this, "user"));
							}
							avatarImage.requestFocus();
							break;
						}
					}
				}});
		}

		public void onPictureUpdated(String user) {
		}
	}

	/**
	 * Attached to rows when the source is "settings". Tapping a row that is not the user's own
	 * opens a confirmation, and its Add button calls addFriend.
	 */
	private class FriendClickListener implements View.OnClickListener {

		public void onClick(View v) {
			final PlayerEntry pe = (PlayerEntry)v.getTag();
			// if this is me, display error and return
			if ( pe.email.equals( PreferenceManager.getDefaultSharedPreferences(FindPlayerActivity.this).getString("email", "") ) ){
				AppUtils.showMessageDialog(FindPlayerActivity.this, getString(R.string.yatzy_world), getString(R.string.you_cannot_add_yourself_as_a_friend));
				return;
			}

			AlertDialog.Builder ad = new AlertDialog.Builder(FindPlayerActivity.this);
			ad.setTitle(R.string.make_friend);
			ad.setIcon(R.mipmap.ic_launcher);
			ad.setMessage( String.format(getString(R.string.add_player_as_a_friend), pe.name));

			ad.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					addFriend(pe);
				}
			} );

			ad.setNegativeButton(R.string.cancel, null);
			ad.show();
		}
	}

	private class InviteClickListener implements View.OnClickListener {
		public void onClick(View v) {
			final PlayerEntry pe = (PlayerEntry)v.getTag();

			// if this is me, display error and return
			if ( pe.email.equals( PreferenceManager.getDefaultSharedPreferences(FindPlayerActivity.this).getString("email", "") ) ){
				AppUtils.showMessageDialog(FindPlayerActivity.this, getString(R.string.yatzy_world), getString(R.string.you_cannot_start_a_game_with_yourself));
				return;
			}
			// The "newgame_friend" source shows the add-friend dialog here instead of the game
			// picker. The other source routed to this listener, "newgame_findplayer", reaches the
			// else branch.
			if (sourceActivity.equals("newgame_friend")) {
				AlertDialog.Builder ad = new AlertDialog.Builder(FindPlayerActivity.this);
				ad.setTitle(R.string.make_friend);
				ad.setIcon(R.mipmap.ic_launcher);
				ad.setMessage( String.format(getString(R.string.add_player_as_a_friend), pe.name));

				ad.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						addFriend(pe);
					}
				} );

				ad.setNegativeButton(R.string.cancel, null);
				ad.show();
			}
			else {
				// Cleared before the dialog opens, so a pick from an earlier dialog cannot carry
				// over.
				selectedIndex = -1;
				String [] items;
				// The third choice appears only when the enable_yahtzee preference is set. Its
				// label comes from the yahtzee_title preference, with a fixed fallback.
				if ( PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("enable_yahtzee", false) ) {
						items = new String[3];

						items[0] = getString(R.string.classic_yatzy);
						items[1] = getString(R.string.maxi_yatzy_small);
						items[2] = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("yahtzee_title", "American Yatzy");
				}
				else {
						items = new String[2];

						items[0] = getString(R.string.classic_yatzy);
						items[1] = getString(R.string.maxi_yatzy_small);
				}

				AlertDialog.Builder ad = new AlertDialog.Builder(FindPlayerActivity.this);
				ad.setIcon(R.mipmap.ic_launcher);
				ad.setTitle( getString(R.string.choose_gametype) );

				LayoutInflater factory = LayoutInflater.from(FindPlayerActivity.this);
				View view = factory.inflate(R.layout.message_selection, null);
				TextView text = (TextView)(view.findViewById(R.id.message));
				text.setText(String.format( getString(R.string.invite_player_to_a_game_of_yatzy), pe.name));
				ListView lst = (ListView)(view.findViewById(R.id.list));
				// The item positions 0, 1 and 2 match the cases of the OK switch below, so case 2
				// can only be reached when the third item is present.
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						FindPlayerActivity.this, 
						android.R.layout.simple_list_item_single_choice, 
						items);
				lst.setAdapter( adapter );
				lst.setChoiceMode( ListView.CHOICE_MODE_SINGLE );
				lst.setOnItemClickListener( new AdapterView.OnItemClickListener() {
					public void onItemClick( AdapterView<?> parent, View v, int position, long id) {
						// A tap only records the position; nothing is sent until OK is pressed.
						selectedIndex = position;
					}
				});

				ad.setView(view);

				ad.setPositiveButton( R.string.ok, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						// The row's e-mail is sent as the invited user. Any position outside 0 to
						// 2, including the initial -1, falls to the default branch and sends
						// nothing.
						switch (selectedIndex) {
							case 0: inviteToClassicGame(pe.email); break;
							case 1: inviteToMaxiGame(pe.email); break;
							case 2: inviteToYahtzeeGame(pe.email); break;
							default: break;
						}
						selectedIndex = -1;
					}});

				ad.setNegativeButton( R.string.cancel, null );
				Dialog dlg = ad.create();
				dlg.show();
			}

		}
	}

	/**
	 * Blocking needs two confirmations: onClick opens the first dialog, confirmBlock opens the
	 * second, and only then does blockPlayer send the request with the row's e-mail.
	 */
	private class BlockClickListener implements View.OnClickListener {
		private void blockPlayer(final PlayerEntry pe) {
			// The stored e-mail and password are sent with the request, and an empty string is
			// used for either one when it is missing.
			ServerRequests.blockUser(FindPlayerActivity.this, PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("email", ""), 
					PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("password", ""), pe.email, 
					new ResponseCallback() {

				// The server's answer comes through onReply as a code string. "1" or "2" means the
				// player was blocked, "3" means no such player, and "4" means there are active
				// games. Any other code shows nothing.
				public void onReply(final String response) {
					// This is checked before posting and isFinishing is checked again inside run,
					// because the activity can start finishing between the two.
					if (isFinishing() || mainHandler == null) {
						return;
					}

					mainHandler.post(new Runnable(){
						public void run() {
							if (isFinishing()) {
								return;
							}

							if (response.equals("3")) {
								AppUtils.showMessageDialog(FindPlayerActivity.this, getString(R.string.no_such_player), String.format(getString(R.string.player_is_not_register), pe.name));
							} else if (response.equals("2") || response.equals("1")) { 
								AppUtils.showMessageDialog(FindPlayerActivity.this, getString(R.string.succeeded), String.format(getString(R.string.player_has_been_added_to_your_blocklist), pe.name));
							} else if (response.equals("4")) {
								AppUtils.showMessageDialog(FindPlayerActivity.this, getString(R.string.active_games_present), getString(R.string.you_cannot_block_active_games));
							}
						}
					});
				}

				// Left empty; every outcome is handled in onReply.
				@Override
				public void onFailure(ServerError response) {
				}}
			);
		}

		/**
		 * Asks a second time, and only its OK button calls blockPlayer.
		 */
		protected void confirmBlock(final PlayerEntry pe) {
			final String msg = String.format(getString(R.string.are_you_sure_you_want_to_block_player),pe.name);        		

			new AlertDialog.Builder(FindPlayerActivity.this)
			.setTitle(R.string.block)
			.setIcon(R.mipmap.ic_launcher)
			.setMessage(msg)
			.setNegativeButton(R.string.cancel, null)
			.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					blockPlayer(pe);
				}
			})
			.show();
		}

		public void onClick(View v) {
			final PlayerEntry pe = (PlayerEntry)v.getTag();
			// if this is me, display error and return
			if ( pe.email.equals( PreferenceManager.getDefaultSharedPreferences(FindPlayerActivity.this).getString("email", "") ) ){
				AppUtils.showMessageDialog(FindPlayerActivity.this, getString(R.string.yatzy_world), getString(R.string.you_cannot_block_yourself));
				return;
			}

			AlertDialog.Builder ad = new AlertDialog.Builder(FindPlayerActivity.this);
			ad.setTitle(R.string.blocking_user);
			ad.setIcon(R.mipmap.ic_launcher);
			ad.setMessage( String.format(getString(R.string.block_user_player), pe.name));

			ad.setPositiveButton(R.string.block, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					confirmBlock(pe);
				}
			});

			ad.setNegativeButton(R.string.cancel, null);
			ad.show();
		}
	}

	/**
	 * Does the same steps as the editor action in initViews: an empty field does nothing, and
	 * otherwise the old rows and the header are hidden, the keyboard is closed and a new search
	 * starts.
	 */
	private class SearchClickListener implements View.OnClickListener {

		public void onClick(View v) {
			// Only an exactly empty field is skipped; text made only of spaces is still searched.
			if (searchField.getText().toString().equals("")) {
				return;
			} else {
				header.setVisibility(View.INVISIBLE);
            	// Old results are removed here because searchPlayers only appends rows.
            	playerList.removeAllViews();
            	InputMethodManager imm = (InputMethodManager)FindPlayerActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            	imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
				searchPlayers();
			}
		}
	}

	/**
	 * Called from onStart. It closes the screen when either the stored e-mail or the stored
	 * password is empty.
	 */
	private void checkCredentials() {
		String email = PreferenceManager.getDefaultSharedPreferences(this).getString("email", "");
		String pwd = PreferenceManager.getDefaultSharedPreferences(this).getString("password", "");
		
		if (email.equals("") || pwd.equals("")) {
			finish();
		}
	}
	
	/**
	 * Sends the current field text, the stored e-mail and the allow_http preference; no password
	 * goes with this request. Rows from the reply are appended to whatever playerList already
	 * holds.
	 */
	private void searchPlayers() {
			String email = PreferenceManager.getDefaultSharedPreferences(this).getString("email", "");
			ServerRequests.searchUser(FindPlayerActivity.this, email, searchField.getText().toString(), 
					PreferenceManager.getDefaultSharedPreferences(this).getBoolean("allow_http",false), 
					new ResponseCallback() {

				// Results arrive through onReply as one player per line. An empty response still
				// splits into one empty entry, so the header shows. Only a response made of
				// nothing but newlines yields no entries and hides it.
				public void onReply(final String response) {
		            final Handler handler = mainHandler;
		            if (handler == null) {
		                return;
		            }
		            handler.post(new Runnable(){
		                public void run() {
		                	// Both views are nulled in onDestroy, so a reply that arrives after
		                	// that is ignored.
		                	if (header == null || playerList == null) {
		                		return;
		                	}
		                	String [] entries = response.split("\\n");
		                	if (entries.length > 0) {
		                		header.setVisibility(View.VISIBLE);
		                	} else {
		                		header.setVisibility(View.INVISIBLE);
		                	}
		                	for (int i = 0; i < entries.length; i++) {
		                		// addPlayerRow ignores null, so a line that PlayerFactory.parse
		                		// turns into null adds no row.
		                		addPlayerRow(PlayerFactory.parse(entries[i]));
		                	}
		                }
		            });
				}

				@Override
				public void onFailure(ServerError response) {
				}
				
			});
	}

	/**
	 * Must run before any search or listener use, because the listeners and callbacks dereference
	 * the fields bound here.
	 */
	private void initViews() {
        setContentView(R.layout.findplayer);

        rootLayout = findViewById(R.id.relativeLayout);    
        playerList = findViewById(R.id.playerList);
        header = findViewById(R.id.playerHeader);
        
        searchField = findViewById(R.id.searchPlayer);
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
    	    @Override
    	    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
    	        // actionId is compared with KEYCODE_UNKNOWN, whose value 0 equals
    	        // EditorInfo.IME_NULL, the id reported when the enter key arrives as a key event.
    	        // Only the key-down half of that event starts a search.
    	        if (actionId==KeyEvent.KEYCODE_UNKNOWN && event.getAction()==KeyEvent.ACTION_DOWN) {
            		if (searchField.getText().toString().equals("")) {
                        // Returning false leaves the event unhandled when the field is empty.
                        return false;
            		} else {
            			header.setVisibility(View.INVISIBLE);
	                	playerList.removeAllViews();
	                	InputMethodManager imm = (InputMethodManager)FindPlayerActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
	                	imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
            			searchPlayers();
            		}
                }
    	        // Every other action is also reported as handled, so the field's default action
    	        // processing does not run.
    	        return true;
    	    }
    	});
        
        searchButton = findViewById(R.id.search);
        searchButton.setOnClickListener(new SearchClickListener());

        backButton = findViewById(R.id.backButton);
        // Bound here and released through backButton.reset in onDestroy.
        backButton.bindActivity(this);
	}

	/**
	 * invitedUser is the row's e-mail. Reply "1" means the invite was sent: a toast is shown and
	 * the screen closes. "2" means the other player is unknown and "4" means the game limit was
	 * reached. Other codes do nothing. The maxi and Yahtzee variants below handle replies the same
	 * way.
	 */
	private void inviteToClassicGame(String invitedUser) {
		// The stored credentials are sent; an empty string is used for either one when it is
		// missing.
		String email = PreferenceManager.getDefaultSharedPreferences(this).getString("email", "");
		String pwd = PreferenceManager.getDefaultSharedPreferences(this).getString("password", "");

	    ServerRequests2.sendInvitationWithLimit(this, 
	            email, 
	            pwd, invitedUser, new ResponseCallback() {

	        public void onReply(final String response) {
	        	final Handler handler = mainHandler;
	        	if (handler == null) {
	        		return;
	        	}
	        	handler.post(new Runnable(){
	                public void run() {
	                	// finish would act on a screen that is already closing, so the reply is
	                	// dropped instead.
	                	if (isFinishing()) {
	                		return;
	                	}

	                	if (response.equals("4")) {
	                		AppUtils.showMessageDialog(FindPlayerActivity.this, getString(R.string.invite), getString(R.string.you_cannot_start_anymore_games));
	                	} else if (response.equals("2")) {
	                		AppUtils.showMessageDialog(FindPlayerActivity.this, "Unknown Player", "Could not find information about the other player.");
	                	} else if (response.equals("1")) {
	                		AppUtils.showToast(getApplicationContext(), getString(R.string.game_invitation_was_sent));
	                		// Closing the screen after a sent invitation returns the user to the
	                		// previous screen.
	                		finish();
	                	}
	                }
                });

	        }

	        public void onFailure(ServerError response) {
	        }
	    });
			
	}

	private void inviteToMaxiGame(String invitedUser) {
		String email = PreferenceManager.getDefaultSharedPreferences(this).getString("email", "");
		String pwd = PreferenceManager.getDefaultSharedPreferences(this).getString("password", "");

	    // Only this request call differs from inviteToClassicGame.
	    ServerRequests2.sendMaxiInvitationWithLimit(this, 
	            email, 
	            pwd, 
	            invitedUser, new ResponseCallback() {

	        public void onReply(final String response) {
	        	final Handler handler = mainHandler;
	        	if (handler == null) {
	        		return;
	        	}
	        	handler.post(new Runnable(){
	                public void run() {
	                	if (isFinishing()) {
	                		return;
	                	}

	                	if (response.equals("4")) {
	                		AppUtils.showMessageDialog(FindPlayerActivity.this, getString(R.string.invite), getString(R.string.you_cannot_start_anymore_games));
	                	} else if (response.equals("2")) {
	                		AppUtils.showMessageDialog(FindPlayerActivity.this, "Unknown Player", "Could not find information about the other player.");
	                	} else if (response.equals("1")) {
	                		AppUtils.showToast(getApplicationContext(), getString(R.string.game_invitation_was_sent));
	                		finish();
	                	}
	                }
                });

	        }

	        public void onFailure(ServerError response) {
	        }
	    });
		
	}

	private void inviteToYahtzeeGame(String invitedUser) {
		String email = PreferenceManager.getDefaultSharedPreferences(this).getString("email", "");
		String pwd = PreferenceManager.getDefaultSharedPreferences(this).getString("password", "");

	    // Only this request call differs from inviteToClassicGame.
	    ServerRequests2.sendYahtzeeInvitationWithLimit(this, 
	            email, 
	            pwd, 
	            invitedUser, new ResponseCallback() {

	        public void onReply(final String response) {
	        	final Handler handler = mainHandler;
	        	if (handler == null) {
	        		return;
	        	}
	        	handler.post(new Runnable(){
	                public void run() {
	                	if (isFinishing()) {
	                		return;
	                	}

	                	if (response.equals("4")) {
	                		AppUtils.showMessageDialog(FindPlayerActivity.this, getString(R.string.invite), getString(R.string.you_cannot_start_anymore_games));
	                	} else if (response.equals("2")) {
	                		AppUtils.showMessageDialog(FindPlayerActivity.this, "Unknown Player", "Could not find information about the other player.");
	                	} else if (response.equals("1")) {
	                		AppUtils.showToast(getApplicationContext(), getString(R.string.game_invitation_was_sent));
	                		finish();
	                	}
	                }
                });

	        }

	        public void onFailure(ServerError response) {
	        }
	    });
			
	}

	/**
	 * Add a player row to the player list.
	 * 
	 * 
	 * @param player
	 */
	private void addPlayerRow(PlayerEntry player) {
		// A null entry adds no row, which covers reply lines that fail to parse.
		if ( player == null ) {
			return;
		}

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each call inflates a new row view, so a player listed twice in a reply gets two rows.
		View layout = inflater.inflate(R.layout.friendlayout, null);

		ImageView avatarImage = layout.findViewById(R.id.image);

		ViewGroup.LayoutParams layoutParamsAvatarImage = avatarImage.getLayoutParams();
		double scaleFactor = 1.0;
		if (AppUtils.isLargeScreen(FindPlayerActivity.this)) {
			scaleFactor = 1.2;
		} else if (AppUtils.isMediumScreen(getApplicationContext())) {
			scaleFactor = 1.1;
		}
		// The sizing matches AvatarListener, so a later picture update keeps the row's avatar at
		// the same size.
		layoutParamsAvatarImage.height = (int) (60 * ViewFactory.getDisplayMetrics(this).density * scaleFactor);
		layoutParamsAvatarImage.width = (int) (60 * ViewFactory.getDisplayMetrics(this).density * scaleFactor);
		avatarImage.setLayoutParams(layoutParamsAvatarImage);
		avatarImage.requestLayout();

		// When no bitmap is available yet, the placeholder stays until
		// AvatarListener.onPictureReady reports this e-mail.
		Bitmap picture = imageLoader.getProfilePicture( player.email );

		if ( picture != null ) {
			avatarImage.setImageBitmap(picture);
		} else {
			avatarImage.setImageDrawable(DrawableCache.getInstance().loadDrawable(this, "user"));
		}

		TextView nick = (TextView)(layout.findViewById(R.id.nickname));
		TextView title = (TextView)(layout.findViewById(R.id.title));

		nick.setText( player.name );
		title.setText( player.title );
		
		// A null source, or a value not listed here, leaves the row with no click listener.
		if (sourceActivity != null) {
			if (sourceActivity.equals("newgame_friend") || sourceActivity.equals("newgame_findplayer")) {
				layout.setOnClickListener(inviteClickListener);
			} else if (sourceActivity.equals("BlockedUser")) {
				layout.setOnClickListener(blockClickListener);
			} else if (sourceActivity.equals("settings")) {
				layout.setOnClickListener(friendClickListener);
			}
		}
		// The tag is what the click listeners and AvatarListener read to find the row's player.
		layout.setTag(player);

		playerList.addView(layout);
	}

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		if (extras != null) {
			// A missing FROM_ACTIVITY key leaves sourceActivity null.
			sourceActivity = extras.getString("FROM_ACTIVITY");
		}

		// The handlers and the picture loader are created before initViews, so they already exist
		// when the first search reply arrives.
		mainHandler = new Handler(Looper.getMainLooper());
		uiHandler = new Handler(Looper.getMainLooper());
		imageLoader = new ProfilePictureManager( this, avatarListener );
		initViews();
	}

	/** {@inheritDoc} */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Hide keyboard if it's present
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// This runs before searchField is nulled below, because it needs the field's window token.
		imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
		
		if (backButton != null) {
			backButton.reset();
		}

		// Both caches are cleared through getInstance, so any bitmaps cached for the rows must be
		// fetched again.
		BitmapCache.getInstance().clear();
		DrawableCache.getInstance().clear();
		// The drawables are unbound while rootLayout is still set; the field is nulled only after
		// this call.
		AppUtils.unbindDrawables(rootLayout);
		backButton = null;
		rootLayout = null;
		searchField = null;
		searchButton = null;
		if (playerList != null) {
			playerList.removeAllViews();
		}

		playerList = null;
		imageLoader = null;
		avatarListener = null;
		// With the handlers null, pending onReply and onPictureReady callbacks return before
		// posting.
		uiHandler = null;
		mainHandler = null;
		header = null;
	}
	
	/** {@inheritDoc} */
	@Override
	public void onStart() {
		super.onStart();
		
		// The check is skipped when the screen is already closing.
		if (!isFinishing()) {
			checkCredentials();
		}
	}
	
	/**
	 * Send request to server to add this user as a friend.
	 * 
	 * @param pe
	 */
	private void addFriend( final PlayerEntry pe ) {
		// Friend requests use pe.id, whereas invites and blocks use pe.email. Any reply delivered
		// to onReply is treated as success: a toast is shown and the screen closes, whatever the
		// content.
		ServerRequests.addFriend(
				FindPlayerActivity.this, 
				PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("email", ""), 
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("password", ""),
		        pe.id, new ResponseCallback() {

			public void onReply(final String response) {
	            final Handler handler = mainHandler;
	            if (handler == null) {
	                return;
	            }
	            // Posted because the toast and finish are UI work and the reply may arrive on
	            // another thread.
	            handler.post(new Runnable(){
	                public void run() {
	            		AppUtils.showToast(getApplicationContext(), getString(R.string.added_user_to_your_list));
                        finish();
	                }
	            });
			}

			@Override
			public void onFailure(ServerError response) {
			}

		});
	}
}
