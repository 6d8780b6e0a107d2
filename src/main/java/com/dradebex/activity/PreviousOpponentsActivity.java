/*
 * Lists the signed-in player's previous opponents as tappable rows and can send one of them a game
 * invitation. onCreate reads the FROM_ACTIVITY extra, builds the views, creates two main-looper
 * handlers and the picture manager; onStart checks the stored credentials and requests the
 * opponent list, whose reply is parsed, sorted by name and turned into rows by addFriendView.
 * Tapping a row opens a game-type dialog only when the screen was opened from "newgame_friend",
 * and OK sends a classic, maxi or third-type invitation whose reply shows a dialog or a toast.
 * Profile pictures arrive later through ImageListener, which finds the row by e-mail. onDestroy
 * nulls the handlers and views, so late callbacks check them before touching the UI.
 */
package com.dradebex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradebex.R;
import com.dradebex.PlayerEntry;
import com.dradebex.PlayerFactory;
import com.dradebex.PlayerNameComparator;
import com.dradebex.server.ResponseCallback;
import com.dradebex.server.ServerError;
import com.dradebex.server.ServerRequests;
import com.dradebex.server.ServerRequests2;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.BitmapCache;
import com.dradebex.utils.DrawableCache;
import com.dradebex.utils.ProfilePictureManager;
import com.dradebex.widget.BackButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import com.dradebex.utils.ViewFactory;

public class PreviousOpponentsActivity extends Activity {

	/**
	 * Main-looper handler through which every server reply is posted; it is null after onDestroy,
	 * and reply callbacks then return without posting.
	 */
	private Handler responseHandler;
	private LinearLayout friendsList;
	/**
	 * Value of the FROM_ACTIVITY extra, or null when the intent had no extras; only
	 * "newgame_friend" enables the invite dialog on row taps.
	 */
	private String from = null;
	/**
	 * Main-looper handler used only by ImageListener to apply arriving pictures to rows.
	 */
	private Handler imageHandler;
	private ImageListener imageListener = new ImageListener();
	private ProfilePictureManager imageLoader = null;
	private RelativeLayout rootLayout;
	private TextView opponentsInfo;
	private BackButton backButton;
	/**
	 * Position chosen in the game-type list, -1 while nothing is chosen; it is shared between the
	 * list listener and the OK button of the same dialog.
	 */
	private int selectedGameType;
	/**
	 * Closes the screen when either the stored e-mail or password is missing, the empty string
	 * being the default for an absent preference.
	 */
	private void checkCredentials() {
		if (PreferenceManager.getDefaultSharedPreferences(PreviousOpponentsActivity.this).getString("email", "").equals("") ||
			PreferenceManager.getDefaultSharedPreferences(PreviousOpponentsActivity.this).getString("password", "").equals("")) {
			finish();
		}
	}

	/**
	 * Requests the opponent list for the stored e-mail, passing the allow_http preference (default
	 * false); only the reply path changes the UI.
	 */
	private void loadPreviousOpponents() {
		ServerRequests.fetchPreviousOpponents(PreviousOpponentsActivity.this,
			PreferenceManager.getDefaultSharedPreferences(PreviousOpponentsActivity.this).getString("email", ""), 
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("allow_http", false), 
			new ResponseCallback() {
			@Override
			public void onFailure(final ServerError error) {
				
			}

			@Override
			public void onReply(final String message) {
				// The opponent list comes in as the text of onReply, one player per line. The
				// views are rebuilt on the main looper because they may only be touched there.
				final Handler handler = responseHandler;
				if (handler == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// friendsList is nulled in onDestroy, so a reply posted after destruction
						// stops here.
						if (friendsList == null) {
							return;
						}
						// onStart runs on every return to the screen and reloads the list, so old
						// rows are removed first to avoid duplicates.
						friendsList.removeAllViews();
						String entries[] = message.split("\\n");
						List<PlayerEntry> friends = new ArrayList<PlayerEntry>();
						for (int i=0; i<entries.length; i++) {
							PlayerEntry p = PlayerFactory.parse(entries[i]);
							// Lines that do not parse give null, which the comparator could not
							// sort, so they are left out here.
							if (p != null) {
								friends.add(p);
							}
						}
						
						// Rows are added in the order of this sorted list, so the screen shows
						// players sorted by PlayerNameComparator rather than in server order.
						Collections.sort(friends, new PlayerNameComparator());
						for (PlayerEntry f : friends) {
							addFriendView(f);
						}
					}
				});
			}
			
		});
	}
	
	/**
	 * Must run before the handlers and picture manager are used, since it sets the layout and the
	 * fields that replies write into.
	 */
	private void initViews() {
		setContentView(R.layout.previousopponents);
		rootLayout = findViewById(R.id.relativeLayout);
		friendsList = findViewById(R.id.friendsList);
		backButton = findViewById(R.id.backButton);
		
		if (from != null && from.equals("settings"))
			backButton.bindActivity(PreviousOpponentsActivity.this);
		else
			backButton.bindActivity(PreviousOpponentsActivity.this);
		
		opponentsInfo = findViewById(R.id.opponentsInfo);
		// The day count comes from the previous_opponent_days preference and shows as 0 when it
		// was never stored.
		opponentsInfo.setText(getString(R.string.your_previous_opponents_the_last_days, PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getInt("previous_opponent_days", 0)));
	}

	/**
	 * Sends a classic invitation to the player identified by e-mail, using the stored credentials;
	 * the reply handling is the same in all three invite methods.
	 */
	private void sendClassicInvite(String id) {
		ServerRequests2.sendInvitationWithLimit(PreviousOpponentsActivity.this, 
				PreferenceManager.getDefaultSharedPreferences(PreviousOpponentsActivity.this).getString("email", ""), 
				PreferenceManager.getDefaultSharedPreferences(PreviousOpponentsActivity.this).getString("password", ""), 
				id, new ResponseCallback() {
			
			@Override
			public void onFailure(final ServerError error) {
				
			}
			
			@Override
			public void onReply(final String message) {
				final Handler handler = responseHandler;
				if (handler == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The reply can arrive after the user left the screen, and a dialog must
						// not be shown on a finishing activity.
						if (isFinishing()) {
							return;
						}
						
						// Only these three reply codes produce feedback; any other text is ignored
						// and the screen stays open.
						if (message.equals("4")) { // Limit reached
							AppUtils.showMessageDialog(PreviousOpponentsActivity.this, 
								getString(R.string.invite), getString(R.string.you_cannot_start_anymore_games));
						} else if (message.equals("2")) { // Player not found
							AppUtils.showMessageDialog(PreviousOpponentsActivity.this, 
								"Unknown Player", "Could not find information about the other player.");
						} else if (message.equals("1")) { // Success
							AppUtils.showToast(getApplicationContext(), getString(R.string.game_invitation_was_sent));
							// After a successful invite the screen closes, returning to whatever
							// started it.
							finish();
						}
					}
				});
			}
		});
	}
	
	/**
	 * Same flow as sendClassicInvite but for the maxi game type, chosen at list position 1.
	 */
	private void sendMaxiInvite(String id) {
		ServerRequests2.sendMaxiInvitationWithLimit(PreviousOpponentsActivity.this, 
				PreferenceManager.getDefaultSharedPreferences(PreviousOpponentsActivity.this).getString("email", ""), 
				PreferenceManager.getDefaultSharedPreferences(PreviousOpponentsActivity.this).getString("password", ""), 
				id, new ResponseCallback() {
			
			@Override
			public void onFailure(final ServerError error) {
				
			}
			
			@Override
			public void onReply(final String message) {
				// Reads the field directly; it is null after onDestroy, in which case the reply is
				// dropped.
				if (responseHandler == null) {
					return;
				}
				responseHandler.post(new Runnable() {
					@Override
					public void run() {
						if (isFinishing()) {
							return;
						}
						
						if (message.equals("4")) { // Limit reached
							AppUtils.showMessageDialog(PreviousOpponentsActivity.this, 
								getString(R.string.invite), getString(R.string.you_cannot_start_anymore_games));
						} else if (message.equals("2")) { // Player not found
							AppUtils.showMessageDialog(PreviousOpponentsActivity.this, 
								"Unknown Player", "Could not find information about the other player.");
						} else if (message.equals("1")) { // Success
							AppUtils.showToast(getApplicationContext(), getString(R.string.game_invitation_was_sent));
							finish();
						}
					}
				});
			}
		});
	}
	
	/**
	 * Same flow as sendClassicInvite for the third game type, offered only when enable_yahtzee is
	 * set.
	 */
	private void sendYahtzeeInvite(String id) {
		ServerRequests2.sendYahtzeeInvitationWithLimit(PreviousOpponentsActivity.this, 
				PreferenceManager.getDefaultSharedPreferences(PreviousOpponentsActivity.this).getString("email", ""), 
				PreferenceManager.getDefaultSharedPreferences(PreviousOpponentsActivity.this).getString("password", ""), 
				id, new ResponseCallback() {
			
			@Override
			public void onFailure(final ServerError error) {
				
			}
			
			@Override
			public void onReply(final String message) {
				if (responseHandler == null) {
					return;
				}
				responseHandler.post(new Runnable() {
					@Override
					public void run() {
						if (isFinishing()) {
							return;
						}
						
						if (message.equals("4")) { // Limit reached
							AppUtils.showMessageDialog(PreviousOpponentsActivity.this, 
								getString(R.string.invite), getString(R.string.you_cannot_start_anymore_games));
						} else if (message.equals("2")) { // Player not found
							AppUtils.showMessageDialog(PreviousOpponentsActivity.this, 
								"Unknown Player", "Could not find information about the other player.");
						} else if (message.equals("1")) { // Success
							AppUtils.showToast(getApplicationContext(), getString(R.string.game_invitation_was_sent));
							finish();
						}
					}
				});
			}
		});
	}
	
	/**
	 * Inflates one row for a player, sizes its picture, fills name and title, and tags the row
	 * with the PlayerEntry that the click and picture listeners read back.
	 */
	private void addFriendView(PlayerEntry friend) {
		if (friend == null) {
			return;
		}
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View friendView = inflater.inflate(R.layout.friendlayout, null);
		
		ImageView image = friendView.findViewById(R.id.image);
		ViewGroup.LayoutParams params = image.getLayoutParams();
		// Picture size is 60 dp times a screen factor, e.g. a tablet at density 2.0 gives
		// 60*2.0*1.2 = 144 px, a large non-tablet screen at the same density 132 px, and any other
		// screen 120 px.
		double scale = 1.0;
		if (AppUtils.isTablet(PreviousOpponentsActivity.this)) {
			scale = 1.2;
		} else if (AppUtils.isLargeScreen(getApplicationContext())) {
			scale = 1.1;
		}
		params.height = (int)(60 * ViewFactory.getDisplayMetrics(PreviousOpponentsActivity.this).density * scale); 
		params.width = (int)(60 * ViewFactory.getDisplayMetrics(PreviousOpponentsActivity.this).density * scale);
		image.setLayoutParams(params);
		image.requestLayout();
		
		// Without a bitmap the "user" placeholder is shown. onPictureReady swaps in the picture
		// once it arrives for this e-mail.
		Bitmap bm = imageLoader.getProfilePicture(friend.email);
		if (bm != null) {
			image.setImageBitmap(bm);
		} else {
			image.setImageDrawable(DrawableCache.getInstance().loadDrawable(this, "user"));
		}
		
		TextView nickname = friendView.findViewById(R.id.nickname);
		TextView title = friendView.findViewById(R.id.title);
		nickname.setText(friend.name);
		title.setText(friend.title);
		
		// The tag is the link from a row back to its player: FriendClickListener reads it for the
		// invite, and ImageListener matches rows by its email.
		friendView.setOnClickListener(new FriendClickListener());
		friendView.setTag(friend);
		
		// Rows go to the end of the list, so the call order in onReply sets the display order.
		friendsList.addView(friendView);
	}
	
	/**
	 * Handlers and the picture manager are created after initViews but before onStart triggers the
	 * first load, so replies and pictures always find them set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Check which activity created this activity.
		Bundle extras = getIntent().getExtras();
        if(extras != null) {
        	from = extras.getString("FROM_ACTIVITY");
        }
		
		initViews();
		responseHandler = new Handler(Looper.getMainLooper());
		this.imageHandler = new Handler(Looper.getMainLooper());
		// The manager reports finished downloads to imageListener, which runs the row update on
		// imageHandler.
		imageLoader = new ProfilePictureManager(this, imageListener);
	}
	
	/**
	 * The picture and drawable caches are process-wide singletons, so clearing them here also
	 * drops entries other screens put there.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (backButton != null) backButton.reset();
		
		BitmapCache.getInstance().clear();
		DrawableCache.getInstance().clear();
		
		// Drawables are detached from the whole view tree under rootLayout before the field
		// references are released.
		AppUtils.unbindDrawables(rootLayout);
		
		if (backButton != null) backButton = null;
		if (opponentsInfo != null) opponentsInfo = null;
		if (friendsList != null) {
			friendsList.removeAllViews();
			friendsList = null;
		}
		if (imageLoader != null) {
			imageLoader = null;
		}
		if (imageListener != null) imageListener = null;
		if (imageHandler != null) imageHandler = null;
		if (responseHandler != null) responseHandler = null;
		if (rootLayout != null) rootLayout = null;
	}
	
	/**
	 * The credential check is skipped while the activity is already finishing; the opponent list
	 * is requested on every start.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		if (!isFinishing()) {
			checkCredentials();
		}
		loadPreviousOpponents();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Handles taps on player rows; outside the "newgame_friend" flow a tap does nothing.
	 */
	private class FriendClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			final PlayerEntry friend = (PlayerEntry)v.getTag();
			// Resetting before the dialog opens means OK without a list choice sends no
			// invitation.
			selectedGameType = -1;
			
			if (from != null && from.equals("newgame_friend")) {
		    	String items[];
		    	
		    	// List positions match the switch cases below: 0 classic, 1 maxi, 2 the third
		    	// type, which only exists when enable_yahtzee is true.
		    	if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext().getApplicationContext()).getBoolean("enable_yahtzee", false)) {
		    		items = new String[3];
			    	items[0] = getString(R.string.classic_yatzy); 
			    	items[1] = getString(R.string.maxi_yatzy_small);
			    	// The third entry's label comes from the yahtzee_title preference, falling
			    	// back to "American Yatzy".
			    	items[2] = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("yahtzee_title", "American Yatzy");	
		    	} else {
		    		items = new String[2];
			    	items[0] = getString(R.string.classic_yatzy); 
			    	items[1] = getString(R.string.maxi_yatzy_small);
		    	}
		    	
		    	AlertDialog.Builder builder = new AlertDialog.Builder(PreviousOpponentsActivity.this);
		    	builder.setIcon(R.mipmap.ic_launcher);
		    	builder.setTitle(getString(R.string.choose_gametype));
		    	
		    	LayoutInflater li = LayoutInflater.from(PreviousOpponentsActivity.this);
		    	View layout = li.inflate(R.layout.message_selection, null);
		    	
				TextView message = layout.findViewById(R.id.message);
				// The player's display name fills the format placeholder of the invite message.
				message.setText(String.format(PreviousOpponentsActivity.this.getString(R.string.invite_player_to_a_game_of_yatzy), friend.name));
		    	
		    	ListView list = layout.findViewById(R.id.list);
		    	list.setAdapter(new ArrayAdapter<String>(PreviousOpponentsActivity.this, android.R.layout.simple_list_item_single_choice, items));
		    	list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		    	list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// A list click only records the position; the invite is sent by the OK
						// button, so the user can change the choice first.
						selectedGameType = position;
					}
				});
		    	
		    	builder.setView(layout);
		    	builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
				    	// -1 and any position without a case fall through, so nothing is sent.
				    	switch (selectedGameType) {
				    		case 0: sendClassicInvite(friend.email); break;
				    		case 1: sendMaxiInvite(friend.email); break;
				    		case 2: sendYahtzeeInvite(friend.email); break;
				    	}
				    	// Cleared so a later dialog does not reuse this choice.
				    	selectedGameType = -1;
					}
				});
		    	builder.setNegativeButton(R.string.cancel, null);
		    	builder.show();
		    }
		}
	}	
	
	/**
	 * Image listener, waiting for cache to load an image.
	 */
	private class ImageListener implements ProfilePictureManager.ProfilePictureListener {
		
		/**
		 * Called with the e-mail whose picture finished loading; the row update is posted to the
		 * main looper because views may only be changed there.
		 */
		@Override
		public void onPictureReady(final String imageUrl) {
			final Handler handler = imageHandler;
			// imageHandler is null after onDestroy, and a finishing activity no longer needs
			// picture updates.
			if (isFinishing() || handler == null) {
				return;
			}
			
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (isFinishing()) {
						return;
					}
				
					DisplayMetrics metrics = ViewFactory.getDisplayMetrics(PreviousOpponentsActivity.this);
                    
                    if (friendsList == null) {
                        return; // The activity is most likely in the process of finishing.
                    }
                    
                    // Scans rows in display order, comparing each row's tag with the reported
                    // e-mail.
                    for (int i=0; i<friendsList.getChildCount(); i++) {
                        View v = friendsList.getChildAt(i);
                        
                        // Obtain the user tag and see whether this is the view which has been updated.
                        PlayerEntry tag = (PlayerEntry)v.getTag();
                        
                        if (tag == null) {
                            continue;
                        }
                        
                        // The listener reports the e-mail that was passed to getProfilePicture,
                        // so rows are matched on PlayerEntry.email.
                        if (tag.email.equals(imageUrl)) { // We have found a friend which picture we are looking for.
                            ImageView picture = v.findViewById(R.id.image);
                            
                            if (picture != null) {
                                ViewGroup.LayoutParams params = picture.getLayoutParams();
                                
                                double scale = 1.0;
                                
                                if (AppUtils.isTablet(PreviousOpponentsActivity.this)) {
                                    scale = 1.2;
                                } else if (AppUtils.isLargeScreen(getApplicationContext())) {
                                    scale = 1.1;
                                }
                                
                                // Uses the same 60 dp and scale rule as addFriendView so the
                                // loaded picture keeps the row's size.
                                params.height = (int)(60 * metrics.density * scale); 
                                params.width = (int)(60 * metrics.density * scale);
                                picture.setLayoutParams(params);
                                
                                // The bitmap is looked up by the key AppUtils.toCacheKey derives
                                // from the e-mail. If it is missing, the row keeps the placeholder.
                                Bitmap image = BitmapCache.getInstance().get(AppUtils.toCacheKey(imageUrl));
                                if (image != null) {
                                    picture.setImageBitmap(image);
                                } else {
                                    picture.setImageDrawable(DrawableCache.getInstance().loadDrawable(PreviousOpponentsActivity.this, "user"));
                                }
                                
                                // Called on each matched picture after its image is set.
                                picture.requestFocus();
                            }
                            
                            // Only the first row with this e-mail is updated. A repeated player in the
                            // list would keep its placeholder.
                            break;
                        }
                    }
				}
			});
		}
		
        @Override
		public void onPictureUpdated(String imageUrl) {
		}
	}
}
