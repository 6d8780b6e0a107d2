/*
 * Shows the signed-in user's friends as rows built from the server's line-per-friend reply, and
 * acts on a tapped row according to the FROM_ACTIVITY extra. A tapped row can lead to a game
 * invitation of up to three types, a delete prompt, or the pair-statistics screen. Server
 * callbacks post their UI work to main-looper handlers and return early once onDestroy has nulled
 * those handlers or the list. Each row first shows a cached picture or the "user" placeholder, and
 * AvatarListener swaps in the picture when ProfilePictureManager reports it ready. The list is
 * reloaded on every onStart and after each removal reply, and an import replaces it with the
 * server's reply and reports how many rows were gained.
 */
package com.dradebex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

/**
 * Holds view references and handlers that onDestroy sets to null; every server callback and posted
 * task checks for null before touching the UI, so replies arriving after destruction are dropped.
 */
public class FriendsActivity extends Activity {
	private RelativeLayout relativeLayout;
	private BackButton backButton;
	private BackButton findButton;
	private LinearLayout friendsList;
	private ProfilePictureManager avatarLoader;
	/**
	 * Value of the FROM_ACTIVITY extra, or null when the intent has no extras; it chooses what a
	 * row tap does and is handed on to the find-player screen.
	 */
	private String sourceActivity = null;
	/**
	 * Index picked in the game-type list, or -1 when nothing is picked; set to -1 on each row tap
	 * and again after OK is pressed.
	 */
	private int selectedOption;
	
	/**
	 * Both handlers run on the main looper, so server replies and avatar events update views on
	 * the UI thread.
	 */
	private Handler networkHandler;
	private Handler imageHandler;
	private AvatarListener avatarListener = new AvatarListener();
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		Bundle bundle;
		
        super.onCreate(savedInstanceState);
        // Read before initViews, which consults sourceActivity while binding the back button.
        bundle = this.getIntent().getExtras();
		if(bundle != null) {
			this.sourceActivity = bundle.getString("FROM_ACTIVITY");
		}
        initViews();
        this.networkHandler = new Handler(Looper.getMainLooper()); 
        this.imageHandler = new Handler(Looper.getMainLooper());
        // The loader reports finished pictures to avatarListener, which refreshes the matching
        // row.
        this.avatarLoader = new ProfilePictureManager(this, avatarListener);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
		if(backButton != null) {
			backButton.reset();
		}    	
    	// Empties the process-wide bitmap and drawable caches that rows read their pictures from.
    	BitmapCache.getInstance().clear();
    	DrawableCache.getInstance().clear();
    	AppUtils.unbindDrawables(relativeLayout);
    	// Nulling the buttons, list, loader, listener and handlers makes late server replies and
    	// avatar events return early instead of touching destroyed views.
    	backButton = null;
    	findButton = null;
    	if(friendsList != null) {
    		friendsList.removeAllViews();
    	}
    	friendsList = null;
    	avatarLoader = null;
    	avatarListener = null;
    	imageHandler = null;
    	networkHandler = null;
    	relativeLayout = null;
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	// finishIfNotLoggedIn only requests finishing; loadFriends below still runs during this
    	// call.
    	if(!FriendsActivity.this.isFinishing()) {
	    	this.finishIfNotLoggedIn();
    	}
    	this.loadFriends();
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    }
    
    private void finishIfNotLoggedIn() {
		// A missing key reads as the empty string, so the screen closes when either the stored
		// e-mail or the stored password is absent or empty.
		if(PreferenceManager.getDefaultSharedPreferences(this).getString("email", "").equals("") || 
		   PreferenceManager.getDefaultSharedPreferences(this).getString("password", "").equals("")) {
			finish();
		}    
    }
    
	private void loadFriends() {
		// Sends the stored e-mail and the allow_http setting, which defaults to false.
		ServerRequests.loadFriends(
			this, 
			PreferenceManager.getDefaultSharedPreferences(this).getString("email", ""),
			PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getBoolean("allow_http", false),
			new ResponseCallback() {
				@Override
				public void onFailure(ServerError error) {
				}
				
				// The server's reply reaches this class through onReply, not onFailure. The
				// response text is the friend list, one entry per line.
				@Override
				public void onReply(final String response) {
					// Copied to a local so the null check and the post use the same reference even
					// if onDestroy clears the field in between.
					Handler handler = FriendsActivity.this.networkHandler;
					if(handler == null) {
						return;
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							if(FriendsActivity.this.friendsList == null) {
								return;
							}
							// The list is cleared and rebuilt from scratch, so repeated loads do
							// not duplicate rows; a line that PlayerFactory.parse turns into null
							// adds no row, because addFriendView returns on null.
							String []friends = response.split("\\n");
							FriendsActivity.this.friendsList.removeAllViews();
							for(int i = 0; i < friends.length; ++i) {
								FriendsActivity.this.addFriendView(PlayerFactory.parse(friends[i]));
							}
						}
					});					
				}
			});
	}
	
	private void importFriends() {
		ServerRequests.importFriends(
			this, 
			PreferenceManager.getDefaultSharedPreferences(this).getString("email", ""),
			new ResponseCallback() {
				@Override
				public void onFailure(ServerError error) {
				}
				
				@Override
				public void onReply(final String response) {
					if(FriendsActivity.this.networkHandler == null) {
						return;
					}
					FriendsActivity.this.networkHandler.post(new Runnable() {
						@Override
						public void run() {
							int current, imported;
							
							if(FriendsActivity.this.friendsList == null) {
								return;
							}
							// Row count before the import, used to report the gain. Example: with
							// 3 rows shown and a 5-line reply, imported ends at 5 and the message
							// reports 2.
							current = FriendsActivity.this.friendsList.getChildCount();
							FriendsActivity.this.friendsList.removeAllViews();
							String []friends = response.split("\\n");
							imported = 0;
							for(int i = 0; i < friends.length; ++i) {
								imported++;
								FriendsActivity.this.addFriendView(PlayerFactory.parse(friends[i]));
							}
							String query = getString(R.string.num_of_friends_was_imported, Integer.valueOf(imported - current));
							AppUtils.showMessageDialog(FriendsActivity.this, FriendsActivity.this.getString(R.string.friends_added), query);
						}
					});					
				}
			});		
	}	
	
    private void initViews() {
    	setContentView(com.dradebex.R.layout.friends);
		this.relativeLayout = findViewById(R.id.relativeLayout);
    	this.friendsList = findViewById(R.id.friendsList);
    	this.backButton = findViewById(R.id.backButton);
    	if(this.sourceActivity != null && this.sourceActivity.equals("settings")) {
    		this.backButton.bindActivity(this);
    	} else {
    		this.backButton.bindActivity(this);
    	}
    	this.findButton = findViewById(R.id.findButton);
    	this.findButton.setOnClickListener(new FindButtonClickListener());    	
    }	
    
    /**
     * Sends the friend's numeric id as a string with the stored credentials; whatever the reply,
     * the list is then reloaded from the server.
     */
    private void removeFriend(int friend) {
    	ServerRequests.removeFriend(
			this, 
			PreferenceManager.getDefaultSharedPreferences(this).getString("email", ""),
			PreferenceManager.getDefaultSharedPreferences(this).getString("password", ""),
			Integer.toString(friend),
			new ResponseCallback() {
				@Override
				public void onFailure(ServerError error) {
				}
				
				@Override
				public void onReply(String response) {
					if(FriendsActivity.this.networkHandler == null) {
						return;
					}
					FriendsActivity.this.networkHandler.post(new Runnable() {
						@Override
						public void run() {
							loadFriends();
						}
					});					
				}
			});    	
	}	
    
    /**
     * A reply of "4" shows the you_cannot_start_anymore_games dialog and keeps the screen open;
     * "1" shows a toast and closes this screen; any other reply does nothing. The isFinishing
     * check keeps the dialog off a closing activity.
     */
    private void inviteToClassicGame(String friend) {
    	ServerRequests2.sendInvitationWithLimit(
			this, 
			PreferenceManager.getDefaultSharedPreferences(this).getString("email", ""),
			PreferenceManager.getDefaultSharedPreferences(this).getString("password", ""),
			friend, 
			new ResponseCallback() {
				@Override
				public void onFailure(ServerError error) {
				}
				
				@Override
				public void onReply(final String response) {
					if(FriendsActivity.this.networkHandler == null) {
						return;
					}
					FriendsActivity.this.networkHandler.post(new Runnable() {
						@Override
						public void run() {
							if(!isFinishing()) {
								if(response.equals("4")) {									
									AppUtils.showMessageDialog(FriendsActivity.this, getString(R.string.invite), 
											getString(R.string.you_cannot_start_anymore_games));
								}
								else if(response.equals("1")) {
									AppUtils.showToast(FriendsActivity.this.getApplicationContext(), getString(R.string.game_invitation_was_sent));
									FriendsActivity.this.finish();
								}
							}
						}
					});		
				}
			});    	
    }	   
    
    /**
     * Same reply handling as inviteToClassicGame, sent through the maxi invitation request.
     */
    private void inviteToMaxiGame(String friend) {
    	ServerRequests2.sendMaxiInvitationWithLimit(
			this, 
			PreferenceManager.getDefaultSharedPreferences(this).getString("email", ""),
			PreferenceManager.getDefaultSharedPreferences(this).getString("password", ""),
			friend, 
			new ResponseCallback() {
				@Override
				public void onFailure(ServerError error) {
				}
				
				@Override
				public void onReply(final String response) {
					if(FriendsActivity.this.networkHandler == null) {
						return;
					}
					FriendsActivity.this.networkHandler.post(new Runnable() {
						@Override
						public void run() {
							if(!isFinishing()) {
								if(response.equals("4")) {
									AppUtils.showMessageDialog(FriendsActivity.this, getString(R.string.invite), 
											getString(R.string.you_cannot_start_anymore_games));
								}
								else if(response.equals("1")) {
									AppUtils.showToast(FriendsActivity.this.getApplicationContext(), getString(R.string.game_invitation_was_sent));
									FriendsActivity.this.finish();
								}
							}
						}
					});		
				}
			});
    }    
    
    /**
     * Same reply handling as inviteToClassicGame, sent through the yahtzee invitation request;
     * only reachable when that option was offered in the picker.
     */
    private void inviteToYahtzeeGame(String friend) {
    	ServerRequests2.sendYahtzeeInvitationWithLimit(
			this, 
			PreferenceManager.getDefaultSharedPreferences(this).getString("email", ""),
			PreferenceManager.getDefaultSharedPreferences(this).getString("password", ""),
			friend, 
			new ResponseCallback() {
				@Override
				public void onFailure(ServerError error) {
				}
				
				@Override
				public void onReply(final String response) {
					if(FriendsActivity.this.networkHandler == null) {
						return;
					}
					FriendsActivity.this.networkHandler.post(new Runnable() {
						@Override
						public void run() {
							if(!isFinishing()) {
								if(response.equals("4")) {
									AppUtils.showMessageDialog(FriendsActivity.this, getString(R.string.invite), 
											getString(R.string.you_cannot_start_anymore_games));
								}
								else if(response.equals("1")) {
									AppUtils.showToast(FriendsActivity.this.getApplicationContext(), getString(R.string.game_invitation_was_sent));
									FriendsActivity.this.finish();
								}
							}
						}
					});		
				}
			});
    }
    
    private void addFriendView(PlayerEntry friend) {
    	View friendView;
    	ViewGroup.LayoutParams layoutParams;
    	
    	if(friend == null) {
    		return;
    	}
    	// Each row is inflated without a parent and tagged with its PlayerEntry further down; the
    	// click and avatar handlers read that tag back.
    	friendView = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.friendlayout, null);
		ImageView image = friendView.findViewById(R.id.image);    	
		double sizeModifier;
		
		// Picture side in pixels is density × 60 × modifier, truncated. At density 2.0 a large
		// screen gives 144, a medium one 132 and any other 120; the large check comes first, so it
		// wins when both hold.
		sizeModifier = 1.0;
		if(AppUtils.isLargeScreen(this)) {
			sizeModifier = 1.2;
		}
		else if(AppUtils.isMediumScreen(this.getApplicationContext())) {
			sizeModifier = 1.1;
		}
		
    	layoutParams = image.getLayoutParams();
    	layoutParams.height = (int)(ViewFactory.getDisplayMetrics(this).density * 60.0F * sizeModifier);
    	layoutParams.width = (int)(ViewFactory.getDisplayMetrics(this).density * 60.0F * sizeModifier);
    	image.setLayoutParams(layoutParams);
    	image.requestLayout();
    	
    	// A null result means no picture is available yet. The placeholder shown then is replaced
    	// when AvatarListener receives onPictureReady for this e-mail.
    	Bitmap bm = this.avatarLoader.getProfilePicture(friend.email);
        if(bm != null) {
	        image.setImageBitmap(bm);
    	}
        else {
        	image.setImageDrawable(DrawableCache.getInstance().loadDrawable(this, "user"));        	
        }    	
    	
    	TextView nickname = friendView.findViewById(R.id.nickname);
    	TextView title = friendView.findViewById(R.id.title);
    	
    	nickname.setText(friend.name);
        title.setText(friend.title);
        
        friendView.setOnClickListener(new FriendClickListener());
        // The tag must be set before the row is added, since FriendClickListener and
        // AvatarListener cast it back to PlayerEntry.
        friendView.setTag(friend);
        this.friendsList.addView(friendView);
    }
    
    private class FriendClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			final PlayerEntry player;
			
			player = (PlayerEntry) view.getTag();
			
			// Cleared on every tap so a pick from an earlier dialog cannot carry over into this
			// one.
			selectedOption = -1;
			if(sourceActivity != null) {
				if(sourceActivity.equals("newgame_friend")) {
					final String options[];
					// The third game type is offered only when enable_yahtzee is set, labelled by
					// yahtzee_title; case 2 in the switch below can only be picked then.
					if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext().getApplicationContext()).getBoolean("enable_yahtzee", false)) {
						final String title = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("yahtzee_title", "American Yatzy");
						options = new String[]{getString(R.string.classic_yatzy), getString(R.string.maxi_yatzy_small), title};
					}
					else {
						options = new String[]{getString(R.string.classic_yatzy), getString(R.string.maxi_yatzy_small)};
					}
				    AlertDialog.Builder dialog = new AlertDialog.Builder(FriendsActivity.this);
				    dialog.setIcon(R.mipmap.ic_launcher);
				    dialog.setTitle(FriendsActivity.this.getString(R.string.choose_gametype));
					LayoutInflater inflater = LayoutInflater.from(FriendsActivity.this);
					View selectionView = inflater.inflate(R.layout.message_selection, null);
				    TextView message = selectionView.findViewById(R.id.message);
				    // The prompt names the tapped friend through the format placeholder in the
				    // string resource.
				    message.setText(String.format(getString(R.string.invite_player_to_a_game_of_yatzy), player.name));
				    ListView list = selectionView.findViewById(R.id.list);
				    ArrayAdapter<String> adapter = new ArrayAdapter<String>(FriendsActivity.this, android.R.layout.simple_list_item_single_choice, options);
				    list.setAdapter(adapter);
				    // Single-choice mode with the single-choice row layout marks the picked entry,
				    // and the item listener records its position for the OK button.
				    list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View itemView, int position, long rowId) {
							selectedOption = position;
						}
				    });
				    dialog.setView(selectionView);
		    	    dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		    	    	@Override
		    	        public void onClick(DialogInterface dialog, int which) {
		    	    		// If nothing was picked, selectedOption is still -1, no case matches
		    	    		// and OK only closes the dialog.
		    	    		switch(selectedOption) {
		    	    		case 0:
			   	    			// The entry's e-mail is what is passed as the invitee.
			   	    			inviteToClassicGame(player.email);
			   	    			break;
		    	    		case 1:
		    	    			inviteToMaxiGame(player.email);
		    	    			break;
		    	    		case 2:
		    	    			inviteToYahtzeeGame(player.email);
		    	    			break;
		    	    		}
		    	    		selectedOption = -1;
		    	        }
		    	    });
		    	    dialog.setNegativeButton(R.string.cancel, null);
		    	    dialog.show();
				}
				else if(sourceActivity.equals("settings")) {
				    AlertDialog.Builder dialog = new AlertDialog.Builder(FriendsActivity.this);
				    dialog.setIcon(R.mipmap.ic_launcher);
				    final String title = FriendsActivity.this.getString(R.string.delete_friend);
				    final String message = String.format(FriendsActivity.this.getString(R.string.would_you_like_to_delete_player), player.name);
				    dialog.setTitle(title);
				    dialog.setMessage(message);
		    	    // The positive button reuses the delete title as its label. Within this branch
		    	    // sourceActivity is "settings", so the click removes the friend by id.
		    	    dialog.setPositiveButton(title, new DialogInterface.OnClickListener() {
		    	    	@Override
		    	        public void onClick(DialogInterface dialog, int which) {
		    				if(sourceActivity != null) {
		    					if(sourceActivity.equals("newgame_friend")) {
		    			    		inviteToClassicGame(player.email);
		    					}
		    					else if(sourceActivity.equals("settings")) {
		    						removeFriend(player.id);
		    					}
		    				}
		    	        }
		    	    });
		    	    dialog.setNegativeButton(R.string.cancel, null);
		    	    dialog.show();					
				}
				else if(sourceActivity.equals("pair_stats_friends")) {
					// Opens the screen registered for this action with both players' e-mails and
					// names; this screen stays open underneath.
					Intent statistics = new Intent("com.dradebex.activity.PAIR_STATISTICS"); 
					statistics.putExtra("USER_EMAIL", PreferenceManager.getDefaultSharedPreferences(FriendsActivity.this.getApplicationContext()).getString("email", ""));
					statistics.putExtra("USER_NICKNAME", PreferenceManager.getDefaultSharedPreferences(FriendsActivity.this.getApplicationContext()).getString("nickname", ""));
					statistics.putExtra("opponentEmail", player.email);
					statistics.putExtra("opponentName", player.name);
					FriendsActivity.this.startActivity(statistics);							
				}
			}
		}
    }    	
    
    private class FindButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
		    // Offers import, which replaces the list with the server's reply, or the find-player
		    // screen, which receives the same FROM_ACTIVITY value as this one.
		    AlertDialog.Builder dialog = new AlertDialog.Builder(FriendsActivity.this);
		    dialog.setIcon(R.mipmap.ic_launcher);
		    dialog.setTitle(FriendsActivity.this.getString(R.string.friends));
		    dialog.setMessage(FriendsActivity.this.getString(R.string.import_or_find_friends));
    	    dialog.setPositiveButton(FriendsActivity.this.getString(R.string.import_friends), new DialogInterface.OnClickListener() {
    	    	@Override
    	        public void onClick(DialogInterface dialog, int which) {
    	    		importFriends();
    	        }
    	    });
    	    dialog.setNeutralButton(FriendsActivity.this.getString(R.string.find_new_friend), new DialogInterface.OnClickListener() {
    	    	@Override
    	        public void onClick(DialogInterface dialog, int which) {
					Intent findIntent = new Intent("com.dradebex.activity.FIND_PLAYER");
					findIntent.putExtra("FROM_ACTIVITY", sourceActivity);
					startActivity(findIntent);
    	        }
    	    });    	    
    	    dialog.setNegativeButton(R.string.cancel, null);
    	    dialog.show();				    
		}
    }    
    
    /**
     * Refreshes a row when ProfilePictureManager reports a picture ready for an e-mail;
     * onPictureUpdated does nothing.
     */
    private class AvatarListener implements ProfilePictureManager.ProfilePictureListener {
		@Override
		public void onPictureReady(final String avatar) {
			Handler handler = FriendsActivity.this.imageHandler;
			// Checked here and again inside the task, because the activity may start finishing
			// between the post and the run.
			if(FriendsActivity.this.isFinishing() || handler == null) {
				return;
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					ImageView image;
					
					if(FriendsActivity.this.isFinishing()) {
						return;
					}
					DisplayMetrics outMetrics = ViewFactory.getDisplayMetrics(FriendsActivity.this);
					// Checked before the loop so a task that runs after onDestroy returns early.
					if(FriendsActivity.this.friendsList == null) {
						return;
					}
					// Rows are matched by the e-mail in their PlayerEntry tag; rows without a tag
					// are skipped.
					for(int id = 0; id < FriendsActivity.this.friendsList.getChildCount(); id++) {
						View view = FriendsActivity.this.friendsList.getChildAt(id);						
						PlayerEntry player = (PlayerEntry) view.getTag();
						if(player == null) {
							continue;
						}
						// Because of the break below, only the first row with this e-mail is
						// updated.
						if(player.email.equals(avatar)) {
							image = view.findViewById(R.id.image);
							if(image != null) {

								ViewGroup.LayoutParams layoutParams;
								double sizeModifier;
								
								sizeModifier = 1.0;
								if(AppUtils.isLargeScreen(FriendsActivity.this)) {
									sizeModifier = 1.2;
								}
								else if(AppUtils.isMediumScreen(FriendsActivity.this.getApplicationContext())) {
									sizeModifier = 1.1;
								}
								// Resizes with the same formula as addFriendView, so a refreshed
								// picture keeps the row's size.
								layoutParams = image.getLayoutParams();
								float density = outMetrics.density;
								layoutParams.height = (int)(density * 60.0F * sizeModifier);
								layoutParams.width = (int)(density * 60.0F * sizeModifier);
								image.setLayoutParams(layoutParams);
								
								// The picture is read from BitmapCache under
								// AppUtils.toCacheKey(avatar), not from avatarLoader. On a miss
								// the "user" placeholder is shown.
								Bitmap bm = BitmapCache.getInstance().get(AppUtils.toCacheKey(avatar));
								if(bm != null) {
									image.setImageBitmap(bm);
								}
								else {
						        	image.setImageDrawable(DrawableCache.getInstance().loadDrawable(FriendsActivity.this, "user"));									
								}
								image.requestFocus();
							}
							break;
						}
					}
				}
			});				
		}
		
		@Override
		public void onPictureUpdated(String avatar) {
		}    	
    }

}
