/*
 * Shows head-to-head statistics between the signed-in user and one opponent, whose emails and
 * names arrive as intent extras. onCreate builds the views, shows cached or placeholder avatars
 * sized for the screen, then asks the server for the pair's stats. The reply is handled on the
 * main thread, one line per record. addPairStats inflates each record into the classic, maxi,
 * American or overall list and adds its counts to the running totals in the games fields.
 * addOverallStats then renders those totals, so it has to run after the last addPairStats call,
 * and onDestroy nulls the lists and avatar handler so callbacks that arrive later are dropped.
 */
package com.dradebex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradebex.OpponentUser;
import com.dradebex.OpponentUserFactory;
import com.dradebex.R;
import com.dradebex.server.ResponseCallback;
import com.dradebex.server.ServerError;
import com.dradebex.server.ServerRequests;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.BitmapCache;
import com.dradebex.utils.DrawableCache;
import com.dradebex.utils.ProfilePictureManager;
import com.dradebex.utils.ViewFactory;
import com.dradebex.widget.BackButton;
import com.dradebex.widget.PieChartView;

import java.text.NumberFormat;

public class PairStatisticsActivity extends Activity {

	private RelativeLayout rootLayout = null;
	private Handler avatarHandler = null;

	private String userNickname;
	private String userEmail;

	private String opponentName;
	private String opponentEmail;

	private LinearLayout americanList = null;
	private LinearLayout maxiList = null;
	private LinearLayout classicList = null;

	private TextView americanHeader = null;
	private TextView classicHeader = null;
	private TextView maxiHeader = null;
	private TextView overallHeader = null;
	private TextView extraHeader = null;

	private LinearLayout overallList;

	private ImageView player1Avatar;
	private ImageView player2Avatar;

	private TextView player1Name;
	private TextView player2Name;
	private BackButton backButton;

	/**
	 * Running totals, summed by addPairStats over every parsed record of any game type and read by
	 * addOverallStats; gamesCancelled is not touched by this code.
	 */
	private int gamesPlayed = 0;
	private int gamesWon = 0;
	private int gamesCancelled = 0;
	private int gamesLost = 0;
	private int gamesTied = 0;

	private Handler resultHandler;
	/**
	 * Passed to the ProfilePictureManager in onCreate so that avatars still loading at that point
	 * can be filled in later.
	 */
	private AvatarUpdateListener avatarListener = new AvatarUpdateListener();
	private ProfilePictureManager avatarLoader = null;

	/**
	 * Receives avatar loads for either player and applies them on the main looper through
	 * avatarHandler.
	 */
	private class AvatarUpdateListener implements
			ProfilePictureManager.ProfilePictureListener {

		@Override
		public void onPictureUpdated(String userEmail) {
			return;
		}

		@Override
		public void onPictureReady(final String userEmail) {

			// After onDestroy avatarHandler is null, so a picture that arrives after teardown is
			// dropped instead of touching released views.
			if ((PairStatisticsActivity.this.isFinishing() == true)
					|| (avatarHandler == null)) {
				return;
			}

			avatarHandler.post(new Runnable() {

				@Override
				public void run() {      

					DisplayMetrics metrics = ViewFactory.getDisplayMetrics(PairStatisticsActivity.this);

					// If the cache has no bitmap for this email, the shared "user" placeholder
					// drawable is shown instead.
					Bitmap profilePicture = BitmapCache
							.getInstance()
							.get(AppUtils.toCacheKey(userEmail));

					// Same sizing as in onCreate: with density 2.0 a normal screen gets 2.0 * 60 *
					// 1.2 = 144 px, a large screen 156 px and an extra-large screen 168 px.
					double factor;
					if (AppUtils.isExtraLargeScreen(PairStatisticsActivity.this) == true) {
						factor = 1.4;
					} else if (AppUtils.isLargeScreen(getApplicationContext())) {
						factor = 1.3;
					} else {       
						factor = 1.2; 
					}

					// The email picks which avatar to update. An email matching neither player is
					// ignored, and if both players share one email only player1 is updated.
					if (userEmail.equals(PairStatisticsActivity.this.userEmail) == true) {    

						ViewGroup.LayoutParams params = player1Avatar.getLayoutParams();
						params.height = (int)(metrics.density * 60.0f * factor);
						params.width = (int)(metrics.density * 60.0f * factor);

						player1Avatar.setLayoutParams(params);

						if (profilePicture != null) {
							player1Avatar.setImageBitmap(profilePicture);
						} else {
							player1Avatar.setImageDrawable(DrawableCache.getInstance().loadDrawable(PairStatisticsActivity.this,"user"));
						}

						player1Avatar.requestFocus();

					} else if (userEmail.equals(opponentEmail) == true) {

						ViewGroup.LayoutParams params = player2Avatar.getLayoutParams();
						params.height = (int)(metrics.density * 60.0f * factor);
						params.width = (int)(metrics.density * 60.0f * factor);

						player2Avatar.setLayoutParams(params);

						if (profilePicture != null) {
							player2Avatar.setImageBitmap(profilePicture);
						} else {
							player2Avatar.setImageDrawable(DrawableCache.getInstance().loadDrawable(PairStatisticsActivity.this, "user"));
						}

						player2Avatar.requestFocus();
					}					
				}				
			});
		}		
	}

	/**
	 * Renders the accumulated totals into overallList, mirroring addPairStats but reading the
	 * fields instead of one record.
	 */
	private void addOverallStats() {

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View outerView = inflater.inflate(R.layout.pairstatistics_overall_layout, null);

		PieChartView pieChartView = outerView.findViewById(R.id.pieChart);
		TextView gamesPlayed = outerView.findViewById(R.id.games_played);		
		TextView gamesWon = outerView.findViewById(R.id.games_won);
		TextView gamesLost = outerView.findViewById(R.id.games_lost);
		TextView gamesTied = outerView.findViewById(R.id.tie_games);
		TextView winRatio = outerView.findViewById(R.id.win_ratio);

		gamesPlayed.setText(this.gamesPlayed + "");
		gamesWon.setText(this.gamesWon + "");
		gamesLost.setText(this.gamesLost + "");
		gamesTied.setText(this.gamesTied + "");

		// Ties are left out of the ratio: 3 wins, 1 loss and 2 ties give 3 / 4 = 0.75, a 75.0 pie
		// slice and "75.00%" in an English locale.
		float ratio = (float)this.gamesWon / (this.gamesLost + this.gamesWon);

		pieChartView.setPercentage(ratio * 100.0f);
		pieChartView.requestFocus();

		NumberFormat format = NumberFormat.getPercentInstance();
		format.setMinimumFractionDigits(2);            

		winRatio.setText(format.format(ratio));

		overallList.addView(outerView);
		overallList.requestFocus();
	}

	private void initViews() {

		// Every view field is assigned here, so this must run before onCreate sets the names or
		// the avatars.
		setContentView(R.layout.pair_statistics);

		rootLayout = findViewById(R.id.relativeLayout);

		extraHeader = findViewById(R.id.headerextra);		

		overallHeader = findViewById(R.id.overallHeader);
		classicHeader = findViewById(R.id.classicHeader);
		maxiHeader = findViewById(R.id.maxiHeader);
		americanHeader = findViewById(R.id.americanHeader);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The American header text comes from the "yahtzee_title" preference and falls back to the
		// literal when it is unset.
		String header = prefs.getString("yahtzee_title", "American Yatzy");

		americanHeader.setText(header);

		overallList = findViewById(R.id.overallList);
		classicList = findViewById(R.id.classicList);
		maxiList = findViewById(R.id.maxiList);
		americanList = findViewById(R.id.americanList);

		player1Name = findViewById(R.id.player1);
		player1Avatar = findViewById(R.id.player1Image);

		player2Name = findViewById(R.id.player2);
		player2Avatar = findViewById(R.id.player2Image);

		backButton = findViewById(R.id.backButton);
		backButton.bindActivity(this);		
	}

	/**
	 * Inflates one record's row into parent and adds its wins, losses and ties to the running
	 * totals used later by addOverallStats.
	 */
	private void addPairStats(LinearLayout parent, OpponentUser opponent) {

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View outerView = inflater.inflate(R.layout.pairstatisticslayout, null);

		PieChartView pieChartView = outerView.findViewById(R.id.pieChart);
		TextView gamesPlayed = outerView.findViewById(R.id.games_played);		
		TextView gamesWon = outerView.findViewById(R.id.games_won);
		TextView gamesLost = outerView.findViewById(R.id.games_lost);
		TextView gamesTied = outerView.findViewById(R.id.tie_games);
		TextView winRatio = outerView.findViewById(R.id.win_ratio);

		// Games played counts wins, losses and ties, but the ratio below uses only wins and
		// losses.
		this.gamesPlayed += (opponent.getWins() + opponent.getLosses() + opponent.getTies());
		this.gamesWon += opponent.getWins();
		this.gamesLost += opponent.getLosses();
		this.gamesTied += opponent.getTies();

		gamesPlayed.setText((opponent.getWins() + opponent.getLosses() + opponent.getTies()) + "");
		gamesWon.setText(opponent.getWins() + "");
		gamesLost.setText(opponent.getLosses() + "");
		gamesTied.setText(opponent.getTies() + "");

		float ratio = (float)opponent.getWins() / (opponent.getLosses() + opponent.getWins());

		pieChartView.setPercentage(ratio * 100.0f);
		pieChartView.requestFocus();

		NumberFormat format = NumberFormat.getPercentInstance();
		format.setMinimumFractionDigits(2);            

		winRatio.setText(format.format(ratio));

		parent.addView(outerView);
		parent.requestFocus();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		// Without extras there is nothing to show, so the activity closes before any view is
		// built; a single missing key just leaves that field null.
		if (bundle == null) {
			finish();
			return;
		}

		userEmail = bundle.getString("USER_EMAIL");
		userNickname = bundle.getString("USER_NICKNAME");
		opponentEmail = bundle.getString("opponentEmail");
		opponentName = bundle.getString("opponentName");

		initViews();

		player1Name.setText(userNickname);
		player2Name.setText(opponentName);

		// Both handlers post to the main looper, so the network reply and the avatar updates touch
		// views only on the UI thread.
		resultHandler = new Handler(Looper.getMainLooper());
		avatarHandler = new Handler(Looper.getMainLooper());

		avatarLoader = new ProfilePictureManager(this, avatarListener);

		// A null result means the picture is not ready yet; the placeholder stays until
		// onPictureReady swaps it.
		Bitmap user = avatarLoader.getProfilePicture(userEmail);

		if (user != null) {
			player1Avatar.setImageBitmap(user);
		} else {
			player1Avatar.setImageDrawable(DrawableCache.getInstance().loadDrawable(this,"user"));
		}

		Bitmap opponent = avatarLoader.getProfilePicture(opponentEmail);

		if (opponent != null) {
			player2Avatar.setImageBitmap(opponent);
		} else {
			player2Avatar.setImageDrawable(DrawableCache.getInstance().loadDrawable(this,"user"));
		}

		DisplayMetrics metrics = ViewFactory.getDisplayMetrics(this);

		double factor;
		if (AppUtils.isExtraLargeScreen(this) == true) {
			factor = 1.4;
		} else if (AppUtils.isLargeScreen(getApplicationContext())) {
			factor = 1.3;
		} else {       
			factor = 1.2; 
		}

		// Both avatars are given this same LayoutParams object, so they share one size.
		ViewGroup.LayoutParams params = player1Avatar.getLayoutParams();
		params.height = (int)(metrics.density * 60.0f * factor);
		params.width = (int)(metrics.density * 60.0f * factor);

		player1Avatar.setLayoutParams(params);
		player2Avatar.setLayoutParams(params);

		// Called last so the views, names and resultHandler all exist before the reply can arrive.
		loadOpponentStats();
	}	

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Clearing avatarHandler and the lists here is what makes the late-callback checks in the
		// listener and the reply runnable stop early.
		if (backButton != null) {
			backButton.reset();
		}

		DrawableCache.getInstance().clear();
		AppUtils.unbindDrawables(findViewById(R.id.relativeLayout));

		backButton = null;
		avatarHandler = null;

		if (overallList != null) {
			overallList.removeAllViews();
		}
		overallList = null;

		if (classicList != null) {
			classicList.removeAllViews();
		}
		classicList = null;		

		if (maxiList != null) {
			maxiList.removeAllViews();
		}
		maxiList = null;

		if (americanList != null) {
			americanList.removeAllViews();
		}
		americanList = null;

		avatarListener = null;
		avatarLoader = null;
		rootLayout = null;
	}	

	private void loadOpponentStats() {

		// The stats come back through onReply as one string, one record per line; onFailure does
		// nothing.
		ServerRequests.fetchOpponentStats(this, userEmail, opponentEmail, new ResponseCallback() {

			@Override
			public void onReply(final String errorMessage) {

				resultHandler.post(new Runnable() {

					@Override
					public void run() {

						// The lists are nulled in onDestroy, so a reply that arrives after teardown is dropped.
						if (overallList == null) {
							return;
						}

						boolean classicElapsed = false;
						boolean maxiElapsed = false;
						boolean americanElapsed = false;
						int statisticsCount = 0;

						// A reply of exactly "q" shows the unknown-user dialog and adds no rows.
						if (errorMessage.equals("q") == true) {
							AppUtils.showMessageDialog(PairStatisticsActivity.this, "Unknown User", "Could not locate opponent player.");
							return;
						}

						// Lines that OpponentUserFactory.parse turns into null are skipped without
						// effect.
						String records[] = errorMessage.split("\n");

						for (String record : records) { 

							OpponentUser opponent = OpponentUserFactory.parse(record);

							if (opponent != null) {

								// getGameType picks the list here. Values other than 1 to 3 go
								// straight into the overall list and are not counted in
								// statisticsCount, but their counts still reach the totals.
								switch (opponent.getGameType()) {
								case 1: //Classic
									addPairStats(classicList, opponent);
									classicElapsed = true;
									statisticsCount++;
									break;
								case 2: //Maxi
									addPairStats(maxiList, opponent);
									maxiElapsed = true;
									statisticsCount++;
									break;
								case 3: //American
									addPairStats(americanList, opponent);
									americanElapsed = true;
									statisticsCount++;
									break;
								default:
									addPairStats(overallList, opponent);
								}											
							}	
						}

						// Each game-type header is shown only if at least one record of that type
						// was listed.
						if (classicElapsed == false) {
							classicHeader.setVisibility(View.GONE);
						} else {
							classicHeader.setVisibility(View.VISIBLE);
						}

						if (maxiElapsed == false) {
							maxiHeader.setVisibility(View.GONE);
						} else {
							maxiHeader.setVisibility(View.VISIBLE);
						}

						if (americanElapsed == false) {
							americanHeader.setVisibility(View.GONE);
						} else {
							americanHeader.setVisibility(View.VISIBLE);
						}

						// If no classic, maxi or American record came back, the no-statistics
						// dialog is shown even when records of other types were added to
						// overallList, and the overall views keep their layout visibility.
						if ((classicElapsed == false) && (maxiElapsed == false) && (americanElapsed == false)) {

							AppUtils.showMessageDialog(PairStatisticsActivity.this, getString(R.string.yatzy_world), "We could not located any game statistics between you and " + opponentName +". Have you played any games recently?\n\nStatistics have been collected since 2014.");

						} else {

							// The overall summary is only shown when more than one record was listed
							if (statisticsCount > 1) {
								overallHeader.setVisibility(View.VISIBLE);
								overallList.setVisibility(View.VISIBLE);

								extraHeader.setVisibility(View.VISIBLE);

								// Runs after the loop so the totals include every record, those in
								// overallList as well.
								addOverallStats();

							} else {
								overallHeader.setVisibility(View.GONE);
								overallList.setVisibility(View.GONE);

								extraHeader.setVisibility(View.GONE);
							}
						}  
					}					
				});
			}

			@Override
			public void onFailure(ServerError error) {	
				return;
			}			
		});
	}
}
