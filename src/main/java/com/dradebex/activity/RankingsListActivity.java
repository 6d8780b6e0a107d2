/*
 * Shows one ranking list chosen by intent extras. onCreate reads the ranking type, title, period
 * and country, then sets the header and info texts and calls loadRankings, which picks a server
 * request from the title and type. Each request made by loadRankings reports to a
 * RankingsCallback. That callback posts to the main thread, parses every reply line into a player
 * or ratio row and adds it to listLayout, recording the user's place and a score along the way.
 * Profile pictures arrive later through MessageCallback, and onDestroy nulls the layout and
 * message handler, so late replies and picture posts do nothing.
 */
package com.dradebex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradebex.R;
import com.dradebex.PlayerEntry;
import com.dradebex.PlayerFactory;
import com.dradebex.ShopItem;
import com.dradebex.ShopItemFactory;
import com.dradebex.server.ResponseCallback;
import com.dradebex.server.ServerError;
import com.dradebex.server.ServerRequests;
import com.dradebex.server.ServerRequests2;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.BitmapCache;
import com.dradebex.utils.DrawableCache;
import com.dradebex.utils.ProfilePictureManager;
import com.dradebex.utils.RankingRowBuilder;
import com.dradebex.widget.BackButton;

public class RankingsListActivity extends Activity {

	private RelativeLayout mainView;
	private LinearLayout listLayout;
	private BackButton backButton;
	private TextView header;
	private TextView info;
	private Button youButton;
	
	/**
	 * Both handlers post to the main looper; handler runs ranking replies, while messageHandler
	 * runs picture updates and is nulled in onDestroy to stop further posts.
	 */
	private Handler handler;
	private Handler messageHandler;
	
	/**
	 * Row cap, 50 when the premiumApp preference is set and 20 otherwise; it limits drawing of
	 * non-friend lists and is sent with most requests.
	 */
	private int limit;
	private String rankingType;
	private String rankingsPeriod;
	private String rankingName;
	private String region;
	/**
	 * One-based position of the signed-in user in the drawn list, or -1 until a row whose email
	 * matches the stored email is drawn.
	 */
	private int myPlace;
	/**
	 * Set on the first matching row, so later rows with the same email do not move myPlace.
	 */
	private boolean meFound;
	/**
	 * Overwritten by every parsed player row, so after drawing it holds the score of the last row
	 * in the list.
	 */
	private int myScore;
	
	/**
	 * Loads profile pictures for rows and reports finished ones to listener.
	 */
	private ProfilePictureManager imageLoaderAll;
	private MessageCallback listener = new MessageCallback();
		
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// Without extras the activity closes; with extras, RANKING_TYPE and RANKING_TITLE are
		// dereferenced below without a check and must be present.
		if (extras == null){
			finish();
			return;
		}
		// Views must be bound first, because info, header and youButton are used right below.
		initViews();
		
		limit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("premiumApp", false) ? 50 : 20;

		rankingType = extras.getString("RANKING_TYPE");
		rankingsPeriod = extras.getString("RANKINGS_PERIOD");
		rankingName = extras.getString("RANKING_TITLE");
		region = extras.getString("COUNTRY_CODE");
		myPlace = -1;
		meFound = false;
		
		// Friend and non-ratio lists show the refresh interval; ratio lists show a minimum-games
		// note, which is the 100-game text for all time and the 20-game text otherwise. Every
		// format call passes the ranking_refresh_min preference (default 5) as its argument.
		if (rankingType.equals("RANKING_TYPE_FRIEND")) {
			info.setText(String.format(getString(R.string.list_is_updated_every_x_minutes), 
					PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("ranking_refresh_min", 5)));
		}
		else if (rankingName.equals("RANKING_TITLE_RATIO_RANKINGS_ALL") || rankingName.equals("RANKING_TITLE_RATIO_RANKINGS_MONTH")) {
			if (rankingsPeriod.equals("RANKINGS_PERIOD_ALL")) {
				info.setText(String.format(getString(R.string.you_need_at_least_100_played_games), 
						PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("ranking_refresh_min", 5)));
			} else {
				info.setText(String.format(getString(R.string.you_need_at_least_20_played_games), 
						PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("ranking_refresh_min", 5)));
			}
		} else {
			info.setText(String.format(getString(R.string.list_is_updated_every_x_minutes), 
					PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("ranking_refresh_min", 5)));
		}
		
		// The You button is shown only for world month and all-time ranking lists.
		if (rankingType.equals("RANKING_TYPE_WORLD")
				&& (rankingName.equals("RANKING_TITLE_TOP_RANKINGS_MONTH") || 
						rankingName.equals("RANKING_TITLE_TOP_RANKINGS_ALL"))) {
			youButton.setVisibility(View.VISIBLE);
			youButton.setEnabled(true);
			youButton.setClickable(true);
			youButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// If the user was found while drawing the list, the stored place is shown;
					// otherwise the server is asked for the user's rank.
					if (myPlace > -1) {
						AppUtils.showMessageDialog(RankingsListActivity.this, getString(R.string.yatzy_world), 
								String.format(getString(R.string.your_position_in_list), myPlace));
					} else {
						if (rankingName.equals("RANKING_TITLE_TOP_RANKINGS_MONTH")) {
							ServerRequests.loadMonthRankInWorld(RankingsListActivity.this, 
									PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("email", ""),
									PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("allow_http", false),
									new ResponseCallback() {		
								// In this callback the result text arrives through onReply and
								// nothing is done in onFailure.
								@Override
								public void onFailure(ServerError error) {}					
								@Override
								public void onReply(String result) {
									PlayerEntry entry = PlayerFactory.parse(result);
									if (entry != null) {
										// missing is the last drawn row's score minus the replied
										// score plus one, e.g. 500 - 420 + 1 = 81; a reply that
										// does not parse shows no dialog.
										int missing = myScore - entry.score + 1;
										AppUtils.showMessageDialog(RankingsListActivity.this, getString(R.string.yatzy_world), 
										String.format(getString(R.string.unfortunately_you_have_not_made_it_all_the_way), entry.score, missing));
									}
								}
							});
						} else {
							// All-time lists use a different request but handle the reply the same
							// way.
							ServerRequests.fetchMyRankInWorld(RankingsListActivity.this, 
									PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("email", ""),
									PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("allow_http", false),
									new ResponseCallback() {
								// Failures are ignored, so a click that fails shows nothing.
								@Override
								public void onFailure(ServerError error) {}					
								@Override
								public void onReply(String result) {
									PlayerEntry entry = PlayerFactory.parse(result);
									if (entry != null) {
										int missing = myScore - entry.score + 1;
										AppUtils.showMessageDialog(RankingsListActivity.this, getString(R.string.yatzy_world), 
												String.format(getString(R.string.unfortunately_you_have_not_made_it_all_the_way), entry.score, missing));
									}
								}
							});
						}	
					}
				}
			});
		}
		
		// The header is chosen by title; a title matching none of these keeps the layout's own
		// text.
		if (rankingName.equals("RANKING_TITLE_TOP_SCORE")) {
			header.setText(getString(R.string.yatzy_scores));
		} else if (rankingName.equals("RANKING_TITLE_TOP_MAXI_SCORE")) {
			header.setText(getString(R.string.maxi_scores));
		} else if (rankingName.equals("RANKING_TITLE_TOP_YAHTZEE_SCORE")) {
			header.setText(String.format(getString(R.string.yahtzee_scores), 
					PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("yahtzee_title", "American Yatzy")));
		} else if (rankingName.equals("RANKING_TITLE_TOP_RANKINGS_MONTH")) {
			header.setText(getString(R.string.month_rankings));
		} else if (rankingName.equals("RANKING_TITLE_TOP_RANKINGS_ALL")) {
			header.setText(getString(R.string.rankings));
		} else if (rankingName.equals("RANKING_TITLE_RATIO_RANKINGS_MONTH")) {
			header.setText(getString(R.string.month_win_ratios));
		} else if (rankingName.equals("RANKING_TITLE_RATIO_RANKINGS_ALL")) {
			header.setText(getString(R.string.win_ratios));
		}
		
		// Handlers and the picture manager are created before loadRankings, since the reply and
		// picture callbacks use them.
		handler = new Handler(Looper.getMainLooper());		
		messageHandler = new Handler(Looper.getMainLooper());
		imageLoaderAll = new ProfilePictureManager(this, listener);
		loadRankings();
	}
	
	@Override
	protected void onDestroy() {
		// Nulling listLayout makes any ranking reply posted afterwards return early, and nulling
		// messageHandler stops picture posts from MessageCallback.
		super.onDestroy();
		if (backButton != null) {
			backButton.reset();
		}
		
		DrawableCache.getInstance().clear();
		AppUtils.unbindDrawables(findViewById(R.id.relativeLayout));

		backButton = null;
		messageHandler = null;
		
		if (listLayout != null) {
			listLayout.removeAllViews();
			listLayout = null;
		}
		
		listener = null;
		imageLoaderAll = null;
		mainView = null;
	}
	
	private void initViews(){
		setContentView(R.layout.rankingslist);
		
		mainView = findViewById(R.id.relativeLayout);
		listLayout = findViewById(R.id.rankingList);
		header = findViewById(R.id.rankingsTitle);
		info = findViewById(R.id.rankingsInfo);
		youButton = findViewById(R.id.you);
		backButton = findViewById(R.id.backButton);
		backButton.bindActivity(this);
	}
	
	private class MessageCallback implements ProfilePictureManager.ProfilePictureListener {
		
		@Override
		public void onPictureReady(final String imgPath) {
			if (isFinishing()) {				
				return;
			}
			if (messageHandler == null) {
				return;
			}
			messageHandler.post(new Runnable() {			
				@Override
				public void run() {						
					BitmapCache.getInstance().showImageByTag(RankingsListActivity.this, listLayout, imgPath);
				}
			});
		}
		
		@Override
		public void onPictureUpdated(final String imgPath) {}
	}
	
	/* Depending on where we click we need to fetch rankings in different ways like this: */
	private void loadRankings(){
		// Picks the request by title, then by type; a type other than friend, country or world
		// sends nothing and leaves the list empty. Country requests also pass region, and the maxi
		// and yahtzee requests send no limit.
		if (rankingName.equals("RANKING_TITLE_TOP_SCORE")) { 
			if (rankingType.equals("RANKING_TYPE_FRIEND")) {
				ServerRequests2.loadRankingsByIndex(this, 
						PreferenceManager.getDefaultSharedPreferences(RankingsListActivity.this).getString("email", ""), 
						limit, PreferenceManager.getDefaultSharedPreferences(this).getBoolean("allow_http", false), new RankingsCallback());
			} else if (rankingType.equals("RANKING_TYPE_COUNTRY")) {
				// This request recomputes the limit inline with the same 50/20 rule as the limit
				// field.
				ServerRequests2.loadRankings(this, 
						PreferenceManager.getDefaultSharedPreferences(RankingsListActivity.this).getString("email", ""),
						region, PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("premiumApp", false) ? 50 : 20,
						PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("allow_http", false), new RankingsCallback());
			} else if (rankingType.equals("RANKING_TYPE_WORLD")) {
				ServerRequests2.getTopScoresWorld(this, 
						PreferenceManager.getDefaultSharedPreferences(RankingsListActivity.this).getString("email", ""),
						limit, 
						PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("allow_http", false), 
						new RankingsCallback());
			}
		}
		if (rankingName.equals("RANKING_TITLE_TOP_MAXI_SCORE")) {
			if (rankingType.equals("RANKING_TYPE_FRIEND")) {
				ServerRequests2.getFriendMaxiScores(this, 
						PreferenceManager.getDefaultSharedPreferences(this).getString("email", ""),
						PreferenceManager.getDefaultSharedPreferences(this).getBoolean("allow_http", true), 
						new RankingsCallback());
			} else if (rankingType.equals("RANKING_TYPE_COUNTRY")) {
				ServerRequests2.getCountryMaxiScores(this, 
						PreferenceManager.getDefaultSharedPreferences(this).getString("email", ""),
						region, 
						PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("allow_http", false), 
						new RankingsCallback());
			} else if (rankingType.equals("RANKING_TYPE_WORLD")) {
				ServerRequests2.getWorldMaxiScores(this, 
						PreferenceManager.getDefaultSharedPreferences(this).getString("email", ""),
						PreferenceManager.getDefaultSharedPreferences(this).getBoolean("allow_http", true), 
						new RankingsCallback());
			}
		}
		// This starts a new if rather than an else-if, so the chain below is also tested for top
		// and maxi score titles; the compared titles are distinct strings, so at most one branch
		// sends a request.
		if (rankingName.equals("RANKING_TITLE_TOP_YAHTZEE_SCORE")) { 
			if (rankingType.equals("RANKING_TYPE_FRIEND")) {
				ServerRequests2.getFriendYahtzeeScores(this, 
						PreferenceManager.getDefaultSharedPreferences(this).getString("email", ""),
						PreferenceManager.getDefaultSharedPreferences(this).getBoolean("allow_http", true), 
						new RankingsCallback());
			} else if (rankingType.equals("RANKING_TYPE_COUNTRY")) {
				ServerRequests2.fetchCountryMaxiScores(this, 
						PreferenceManager.getDefaultSharedPreferences(this).getString("email", ""),
						region, 
						PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("allow_http", false), 
						new RankingsCallback());
			} else if (rankingType.equals("RANKING_TYPE_WORLD")) {
				ServerRequests2.getWorldYahtzeeScores(this, 
						PreferenceManager.getDefaultSharedPreferences(this).getString("email", ""),
						PreferenceManager.getDefaultSharedPreferences(this).getBoolean("allow_http", true), 
						new RankingsCallback());
			}
		}
		else if (rankingName.equals("RANKING_TITLE_TOP_RANKINGS_MONTH")) {
			if (rankingType.equals("RANKING_TYPE_FRIEND")) {
				ServerRequests.loadRankingsForUser(this, 
						PreferenceManager.getDefaultSharedPreferences(RankingsListActivity.this).getString("email", ""), 
						limit,
						PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("allow_http", false), 
						new RankingsCallback());
			} else if (rankingType.equals("RANKING_TYPE_COUNTRY")) {					
				ServerRequests.loadRankings(this, 
						PreferenceManager.getDefaultSharedPreferences(RankingsListActivity.this).getString("email", ""), 
						region, limit,
						PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("allow_http", false), 
						new RankingsCallback());
			} else if (rankingType.equals("RANKING_TYPE_WORLD")) {
				ServerRequests.fetchRankings(this, 
						PreferenceManager.getDefaultSharedPreferences(RankingsListActivity.this).getString("email", ""),
						limit,
						PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("allow_http", false), 
						new RankingsCallback());
			}
		} else if (rankingName.equals("RANKING_TITLE_TOP_RANKINGS_ALL")) {
			if (rankingType.equals("RANKING_TYPE_FRIEND")) {
				ServerRequests.loadRankingsForLeague(this, 
						PreferenceManager.getDefaultSharedPreferences(RankingsListActivity.this).getString("email", ""), 
						limit,
						PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("allow_http", false), 
						new RankingsCallback());
			} else if (rankingType.equals("RANKING_TYPE_COUNTRY")) {					
				ServerRequests.loadRankingsFiltered(this, 
						PreferenceManager.getDefaultSharedPreferences(RankingsListActivity.this).getString("email", ""), 
						region, limit,
						PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("allow_http", false), 
						new RankingsCallback());
			} else if (rankingType.equals("RANKING_TYPE_WORLD")) {
				ServerRequests.fetchWorldRankings(this, 
						PreferenceManager.getDefaultSharedPreferences(RankingsListActivity.this).getString("email", ""), 
						limit,
						PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("allow_http", false), 
						new RankingsCallback());
			}
		} else if (rankingName.equals("RANKING_TITLE_RATIO_RANKINGS_MONTH")) {
			if (rankingType.equals("RANKING_TYPE_FRIEND")) {				
				ServerRequests.loadRankingsForGame(this, 
						PreferenceManager.getDefaultSharedPreferences(RankingsListActivity.this).getString("email", ""), 
						limit,
						PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("allow_http", false), 
						new RankingsCallback());
			} else if (rankingType.equals("RANKING_TYPE_COUNTRY")) {					
				ServerRequests.loadRankingsPage(this, 
						PreferenceManager.getDefaultSharedPreferences(RankingsListActivity.this).getString("email", ""), 
						region, limit,
						PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("allow_http", false), 
						new RankingsCallback());
			} else if (rankingType.equals("RANKING_TYPE_WORLD")) {
				ServerRequests.fetchRankingsByFilter(this, 
						PreferenceManager.getDefaultSharedPreferences(RankingsListActivity.this).getString("email", ""), 
						limit,
						PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("allow_http", false), 
						new RankingsCallback());
			}
		} else if (rankingName.equals("RANKING_TITLE_RATIO_RANKINGS_ALL")) {
			if (rankingType.equals("RANKING_TYPE_FRIEND")) {				
				ServerRequests.loadRankings(this, 
						PreferenceManager.getDefaultSharedPreferences(RankingsListActivity.this).getString("email", ""), 
						limit,
						PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("allow_http", false), 
						new RankingsCallback());
			} else if (rankingType.equals("RANKING_TYPE_COUNTRY")) {					
				ServerRequests.loadRankingsByRegion(this, 
						PreferenceManager.getDefaultSharedPreferences(RankingsListActivity.this).getString("email", ""), 
						region, limit,
						PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("allow_http", false), 
						new RankingsCallback());
			} else if (rankingType.equals("RANKING_TYPE_WORLD")) {
				ServerRequests.fetchRankings2(this, 
						PreferenceManager.getDefaultSharedPreferences(RankingsListActivity.this).getString("email", ""), 
						limit,
						PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("allow_http", false), 
						new RankingsCallback());
			}
		}
	}
	
	/**
	 * One instance is created per request; failures are ignored and leave the list as it was.
	 */
	private class RankingsCallback implements ResponseCallback {
		
		@Override
		public void onFailure(ServerError error) {}
		
		@Override
		public void onReply(final String result) {			
			// The work is posted to the main looper so that all view changes run on the main
			// thread.
			handler.post(new Runnable() {				
				@Override
				public void run() {
					// The activity may have been destroyed before the response arrived
					if (listLayout == null) {
						return;
					}
					// Existing rows are cleared so each reply replaces the list rather than
					// appending to it.
					listLayout.removeAllViews();
					String [] lines = result.split("\\n");
					// Ratio titles parse each line as a ShopItem keyed by item.code for pictures;
					// all other titles parse PlayerEntry rows keyed by email.
					if (rankingName.equals("RANKING_TITLE_RATIO_RANKINGS_MONTH") || rankingName.equals("RANKING_TITLE_RATIO_RANKINGS_ALL")) {
						for (int i = 0; i < lines.length; i++) {
							// Non-friend lists stop at limit lines, e.g. index 20 with limit 20
							// ends the loop after 20 rows; friend lists draw every line.
							if (!rankingType.equals("RANKING_TYPE_FRIEND") && i >= limit) {
								break;
							}
							// A line that fails to parse is skipped, but i still advances, so the
							// index passed on counts raw lines.
							ShopItem item = ShopItemFactory.parse(lines[i]);
							if (item != null) {
								RankingRowBuilder.addRatioRow(RankingsListActivity.this, listLayout, i, item, imageLoaderAll.getProfilePicture(item.code));
							}
						}
					} else {
						for (int i = 0; i < lines.length; i++) {
							if (!rankingType.equals("RANKING_TYPE_FRIEND") && i >= limit) {
								break;
							}
							PlayerEntry entry = PlayerFactory.parse(lines[i]);
							if (entry != null) {
								myScore = entry.score;
								if (!meFound){
									// myPlace is one-based: a match on the third line (i = 2)
									// gives place 3.
									if (entry.email.equals(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("email", ""))){										
										meFound = true;
										myPlace = i + 1;
									}
								}
								// The picture is requested per row with the email as key; pictures
								// not ready yet arrive later through MessageCallback.
								RankingRowBuilder.addRankingRow(RankingsListActivity.this, listLayout, i, entry, imageLoaderAll.getProfilePicture(entry.email));
							}
						}
					}
				}
			});
		}
	}	
}
