/*
 * Shows the signed-in player's game overview. It asks the server for a line-based game list, saves
 * it to the "gameList" file, sorts the entries into sections (invitations, your turn, their turn,
 * finished, random requests, sent invitations) and rebuilds each section's rows. onResume checks
 * the stored credentials and the ad consent state, then starts a 20-second timer. On the main
 * thread, that timer either downloads the list again or reuses the saved file. Taps on a row open
 * a game board or the invitation dialog. Long-presses store the pressed entry in selectedGameId,
 * selectedGameType and selectedGame, which onContextItemSelected then reads. Accept, reject and
 * delete replies reload the list, and for non-premium users the activity also runs two banner
 * areas through BannerManager and a WbgBannerView.
 */
package com.dradebex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.dradebex.AppConstants;
import com.dradebex.CountStore;
import com.dradebex.R;
import com.dradebex.UserStats;
import com.dradebex.ads.AdBannerBase;
import com.dradebex.ads.GoogleConsentManager;
import com.dradebex.game.PlayerNameComparator;
import com.dradebex.server.ServerError;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.BitmapCache;
import com.dradebex.utils.DateUtils;
import com.dradebex.utils.DrawableCache;
import com.dradebex.utils.FileStorage;
import com.dradebex.utils.GameConfigParser;
import com.dradebex.utils.LocationHelper;
import com.dradebex.utils.ProfilePictureManager;
import com.dradebex.utils.SoundPlayer;
import com.dradebex.utils.VersionChecker;
import com.dradebex.utils.ViewFactory;
import com.dradebex.widget.BackButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

public class GamesActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {
  // Constants
  private static final String LOG_TAG = "GamesActivity";
  private static final String USERNAME_FORMAT = "%s  ";
  private static final int DEFAULT_VALUE = 1;

  // Layout members
  private FrameLayout bannerLayout;
  /**
   * Like bannerLayout, it is only looked up in onCreate when premiumApp is false, so it stays null
   * for premium users. It hosts the WbgBannerView built in initWbgBanner.
   */
  private FrameLayout wbgBannerLayout;
  /**
   * Its on-screen position is the anchor updateMessageIndicator uses to place the messageCounter
   * badge.
   */
  private BackButton backButton;
  private BackButton newGameButton;
  private TextView gameInvitationsHeader;
  private TextView yourTurnHeader;
  private TextView theirTurnHeader;
  private TextView finishedGamesHeader;
  private TextView mySentInvitationHeader;
  private TextView requestedRandomHeader;
  private TextView currentTitle;
  private TextView levelProgressLabel;
  private TextView levelProgress;
  private TextView startNewGameText;
  private ProgressBar levelProgressBar;
  private LinearLayout gameInvitationLayout;
  private LinearLayout yourTurnLayout;
  private LinearLayout theirTurnLayout;
  private LinearLayout finishedGamesLayout;
  private LinearLayout requestedRandomLayout;
  private LinearLayout sentInvitationLayout;
  private ImageView statsBackground;
  private ImageView statisticsImage;
  /**
   * Badge image next to the back button. updateMessageIndicator shows or hides it each time a STAT
   * line is parsed.
   */
  private ImageView messageCounter;
  private SwipeRefreshLayout swipeRefreshLayout;
  private TextView refreshTextView;
  
  /**
   * Index picked in the invitation dialog's single-choice list. The index order matches the
   * branches in handleGameAction: 0 accept, 1 reject, 2 block, 3 profile.
   */
  private int selectedAction;
  /**
   * The your-turn count that last triggered the notification sound. It starts at 0, so the first
   * non-empty your-turn list plays the sound.
   */
  private int previousYourTurnCount;
  /**
   * Set by the context-menu listeners from the long-pressed row. onContextItemSelected only acts
   * when it is above 0 and sets it to -1 afterwards, so one long-press serves at most one id-based
   * action.
   */
  private int selectedGameId;
  /**
   * Picks the delete, accept or reject endpoint in onContextItemSelected (1 classic, 2 maxi, 3
   * American). Only FinishedContextMenuListener writes it.
   */
  private int selectedGameType;
  /**
   * Number of your-turn plus their-turn games from the most recent parse. checkGameLimit compares
   * it with the allowed maximum, and it is 0 until a list has been parsed.
   */
  private int activeGameCount;
  /**
   * Obtained in onCreate from the system inflater service. buildGameRow and buildRandomRequestRow
   * use it to inflate rows without a parent.
   */
  private LayoutInflater inflater = null;
  /**
   * Rebuilt by startGameListTimer and cancelled in onPause and onDestroy, so at most one polling
   * timer belongs to the activity at a time.
   */
  private Timer timer = null;
  private TimerTask timerTask = null;
  /**
   * Entry of the last long-pressed row, used by the entry-based menu actions (rematch, block,
   * friend, stats). Those actions set it back to null after use.
   */
  private com.dradebex.game.PlayerEntry selectedGame = null;
  /**
   * Created in onCreate with profileImageListener. buildGameRow asks it for a player's picture,
   * and the listener refreshes rows when a picture becomes ready.
   */
  private ProfilePictureManager profileImageLoader = null;
  private final ProfileImageListener profileImageListener = new ProfileImageListener();
  private UserStats levelInfo = null;
  /**
   * Main-looper handler used only by ProfileImageListener to move picture updates onto the UI
   * thread.
   */
  private Handler mainHandler = null;
  /**
   * Main-looper handler that server callbacks post their UI work to. Several callbacks check it
   * for null before posting.
   */
  private Handler uiHandler = null;
  /**
   * Passed as the isRefresh flag to loadGameListFromServer. onCreate sets it to true and each
   * timer tick clears it, so only the first tick after creation asks for a refresh.
   */
  private boolean refreshAllowed = true;
  
  /**
   * Created lazily by showBannerView through initWbgBanner, suspended by onPause and
   * closeBannerAd, and destroyed in onDestroy.
   */
  private com.dradebex.ads.WbgBannerView adBannerHolder = null;
  
  /**
   * Built once by initBannerListener and kept here, so later calls register the same instance
   * again instead of creating a new one.
   */
  private com.dradebex.ads.WbgBannerListener bannerListener = null;
  /**
   * Set by onPause and onStop and cleared in onResume. The timer task reads it both on the timer
   * thread and inside the posted runnable, so a paused activity skips its ticks.
   */
  private boolean isPaused = false;
  /**
   * Set when the banner listener reports onRefresh. While it is true, the next back press advances
   * the WBG banner image instead of leaving the activity.
   */
  private boolean adBackPending = false;
  /**
   * Created in onCreate and released and nulled in onPause. playNotificationSound rebuilds it on
   * demand after a resume.
   */
  private SoundPlayer soundPlayer = null;
  
  // Game data collections
  private ArrayList<com.dradebex.game.PlayerEntry> opponentTurnGames = new ArrayList<>();
  /**
   * These lists are working buffers for parseGameList. Each parse clears them, fills them and
   * clears them again at the end, so outside a parse they are empty; onDestroy sets them to null.
   */
  private ArrayList<com.dradebex.game.PlayerEntry> myTurnGames = new ArrayList<>();
  private ArrayList<com.dradebex.game.PlayerEntry> finishedGames = new ArrayList<>();
  private ArrayList<com.dradebex.game.PlayerEntry> invitationGames = new ArrayList<>();
  private ArrayList<com.dradebex.game.PlayerEntry> sentInvitationGames = new ArrayList<>();
  /**
   * Holds ready-built row views for random-game requests, not entries, because RAND lines carry
   * only a type letter and an active flag.
   */
  private ArrayList<View> randomRequestViews = new ArrayList<>();
  
  // Context menu listeners
  private final MyTurnContextMenuListener myTurnMenuListener = new MyTurnContextMenuListener();
  /**
   * One shared instance per listener serves every row of its section. Each callback reads its
   * PlayerEntry from the view's tag, which buildGameRow sets.
   */
  private final TheirTurnContextMenuListener theirTurnMenuListener = new TheirTurnContextMenuListener();
  private final FinishedContextMenuListener finishedMenuListener = new FinishedContextMenuListener();
  private final InvitationClickListener invitationClickListener = new InvitationClickListener();
  private final GameOpenClickListener gameOpenClickListener = new GameOpenClickListener();

  /**
   * Receives profile-picture notifications. Each one is posted to mainHandler so the row images
   * are changed on the main thread.
   */
  private class ProfileImageListener implements ProfilePictureManager.ProfilePictureListener {
    public void onPictureReady(final String playerEmail) {
      mainHandler.post(new Runnable() {
        public void run() {
          // The post can run after the activity has started finishing, and onDestroy sets the
          // layouts to null. The guard skips the update in that case, and updatePlayerImages also
          // returns early on a null layout.
          if (isFinishing()) return;
          if (AppConstants.DEBUG_LOGGING) Log.d("GamesActivity", "updateProfilerImage " + playerEmail);
          // The random-request layout is not scanned, because its rows carry no tag and show no
          // player picture.
          updatePlayerImages(sentInvitationLayout, playerEmail);
          updatePlayerImages(gameInvitationLayout, playerEmail);
          updatePlayerImages(yourTurnLayout, playerEmail);
          updatePlayerImages(theirTurnLayout, playerEmail);
          updatePlayerImages(finishedGamesLayout, playerEmail);
        }
      });
    }

    /**
     * Deliberately empty; only the ready notification refreshes rows.
     */
    public void onPictureUpdated(String email) {}
  }

  // Context menu listener for opponent's turn games
  private class TheirTurnContextMenuListener implements View.OnCreateContextMenuListener {
    /**
     * Fires on long-press of a their-turn row. It stores the row's id and entry so the selected
     * menu item can be handled after the menu closes, and it titles the menu with player2Name.
     */
    public void onCreateContextMenu(ContextMenu contextMenu, View v, ContextMenu.ContextMenuInfo info) {
      MenuInflater inflater = GamesActivity.this.getMenuInflater();
      com.dradebex.game.PlayerEntry gameEntry = (com.dradebex.game.PlayerEntry)v.getTag();
      selectedGameId = gameEntry.gameId;
      selectedGame = gameEntry;
      contextMenu.setHeaderTitle(String.format(GamesActivity.this.getString(R.string.active_game_against_player), gameEntry.player2Name));
      inflater.inflate(R.menu.gameoverview_theirturn_context, contextMenu);
    }
  }

  // Context menu listener for my turn games
  private class MyTurnContextMenuListener implements View.OnCreateContextMenuListener {
    /**
     * Same recording as the their-turn listener but with the your-turn menu resource. Like that
     * listener, it does not write selectedGameType.
     */
    public void onCreateContextMenu(ContextMenu contextMenu, View v, ContextMenu.ContextMenuInfo info) {
      MenuInflater inflater = GamesActivity.this.getMenuInflater();
      com.dradebex.game.PlayerEntry gameEntry = (com.dradebex.game.PlayerEntry)v.getTag();
      selectedGameId = gameEntry.gameId;
      selectedGame = gameEntry;
      contextMenu.setHeaderTitle(String.format(GamesActivity.this.getString(R.string.active_game_against_player), gameEntry.player2Name));
      inflater.inflate(R.menu.gameoverview_myturn_context, contextMenu);
    }
  }

  // Context menu listener for finished games
  private class FinishedContextMenuListener implements View.OnCreateContextMenuListener {
    /**
     * Also stores gameType, because the delete_game action picks the classic, maxi or American
     * delete request from selectedGameType.
     */
    public void onCreateContextMenu(ContextMenu contextMenu, View v, ContextMenu.ContextMenuInfo info) {
      MenuInflater inflater = GamesActivity.this.getMenuInflater();
      com.dradebex.game.PlayerEntry gameEntry = (com.dradebex.game.PlayerEntry)v.getTag();
      selectedGameId = gameEntry.gameId;
      selectedGameType = gameEntry.gameType;
      selectedGame = gameEntry;
      contextMenu.setHeaderTitle(String.format(GamesActivity.this.getString(R.string.finished_game_against_player), gameEntry.player2Name));
      inflater.inflate(R.menu.gameoverview_finished_context, contextMenu);
    }
  }

  // Click listener for game invitations
  private class InvitationClickListener implements View.OnClickListener {
    /**
     * Runs on a tap on an invitation row. It opens a four-choice dialog and acts on the choice
     * only when OK is pressed, passing the entry captured from the tag.
     */
    public void onClick(final View v) {
      final com.dradebex.game.PlayerEntry clickedEntry = (com.dradebex.game.PlayerEntry)v.getTag();
      // Item 0 is pre-checked and the choice callback only fires when the user taps an item.
      // Resetting to 0 here means pressing OK without tapping accepts, rather than repeating the
      // previous dialog's choice.
      selectedAction = 0;
      AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(GamesActivity.this);
      dialogBuilder.setTitle(R.string.game_invitation);
      dialogBuilder.setIcon(R.mipmap.ic_launcher);
      dialogBuilder.setSingleChoiceItems(new CharSequence[] {
        GamesActivity.this.getString(R.string.accept_invitation),
        GamesActivity.this.getString(R.string.reject_invitation),
        GamesActivity.this.getString(R.string.block_user),
        GamesActivity.this.getString(R.string.view_user_profile)
      }, 0, new DialogInterface.OnClickListener() {
        // Only records the index. Nothing is sent until the positive button is pressed.
        public void onClick(DialogInterface dialogInterface, int selectedIndex) {
          selectedAction = selectedIndex;
        }
      });
      // The second parameter of this click callback is the button id, not the list index, so the
      // stored selectedAction is what gets passed on.
      dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialogInterface, int actionType) {
          handleGameAction(selectedAction, clickedEntry);
        }
      });
      // A null listener means Cancel just dismisses the dialog with no action.
      dialogBuilder.setNegativeButton(R.string.cancel, null);
      dialogBuilder.show();
    }
  }

  // Click listener for opening game boards
  private class GameOpenClickListener implements View.OnClickListener {
    /**
     * Slides the provider banner down before the board activity is started.
     */
    public void onClick(View v) {
      slideOutBanner();
      openGameBoard(v);
    }
  }

  // Called when SwipeRefreshLayout is pulled down
  @Override
  public void onRefresh() {
    // Check how long ago last refresh
    long lastRefreshTime = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getLong("lasttime_gamelist_updated", 0);
    // The "refreshing" label is shown for every pull, even when the reload below is skipped.
    refreshTextView.setVisibility(View.VISIBLE);
    
    // Reloads only when DateUtils reports 10 seconds since the last pull-triggered reload. The
    // stored time moves forward only when the reload runs, so repeated pulls inside the window
    // keep measuring from that reload. startGameListTimer schedules its first tick with no delay.
    if(DateUtils.hasSecondsElapsed(lastRefreshTime, 10)){
      // Refresh game list
      startGameListTimer();

      // commit() writes synchronously, so the next pull reads the new timestamp.
      SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
      prefsEditor.putLong("lasttime_gamelist_updated", System.currentTimeMillis());
      prefsEditor.commit();
    }

    // Created on the calling thread's looper (the main thread for this callback). The indicator is
    // hidden after a fixed 3000 ms whether or not the reload has finished.
    Handler refreshHandler = new Handler();
    refreshHandler.postDelayed(new Runnable() {
      public void run() {
        hideRefreshIndicator();
      }
    }, 3000);
  }

  // Hide refresh indicators in the UI
  private void hideRefreshIndicator() {
    // The delayed hide can run after finish() has started, so it is skipped then.
    if (isFinishing()) return;
    swipeRefreshLayout.setRefreshing(false);
    refreshTextView.setVisibility(View.GONE);
  }

  // Run the action chosen in the invitation dialog
  private void handleGameAction(int action, com.dradebex.game.PlayerEntry gameEntry) {
    // action is the dialog item index: 0 accept, 1 reject, 2 block, 3 view profile. gameType is
    // 1 classic, 2 maxi, 3 American. Any other gameType does nothing for accept and reject.
    if (action == 0) {
      // Accept and reject both branch on the entry's own gameType, so the dialog path does not
      // depend on selectedGameType.
      if (gameEntry.gameType == 1) {
        acceptClassicInvitation(gameEntry.gameId);
      } else if (gameEntry.gameType == 2) {
        acceptMaxiInvitation(gameEntry.gameId);
      } else if (gameEntry.gameType == 3) {
        acceptAmericanInvitation(gameEntry.gameId);
      }
    } else if (action == 1) {
      if (gameEntry.gameType == 1) {
        rejectClassicInvitation(gameEntry.gameId);
      } else if (gameEntry.gameType == 2) {
        rejectMaxiInvitation(gameEntry.gameId);
      } else if (gameEntry.gameType == 3) {
        rejectAmericanInvitation(gameEntry.gameId);
      }
    } else if (action == 2) {
      confirmBlockUser(gameEntry.player2Name, gameEntry.player2Key);
    } else if (action == 3) {
      openUserStats(gameEntry.player2Key, gameEntry.player2Name);
    }
  }

  // Accept invitation to a classic game
  private void acceptClassicInvitation(int gameId) {
    // Accepting adds an active game, so it first checks activeGameCount against the limit. The
    // reject paths below have no such check.
    if (!checkGameLimit()) return;

    // Credentials are read from default shared preferences on each call, and the game id is sent
    // as its decimal string.
    com.dradebex.server.ServerRequests2.acceptInvitation(this, PreferenceManager.getDefaultSharedPreferences(this).getString("email", ""),
    PreferenceManager.getDefaultSharedPreferences(this).getString("password", ""), String.valueOf(gameId), new com.dradebex.server.ResponseCallback() {
      public void onFailure(ServerError serverError) {}

      public void onReply(String serverResponse) {
        // The reload touches views, so it is posted to the main-looper uiHandler.
        uiHandler.post(new Runnable() {
          public void run() {
            // true is passed as isRefresh so the list reflects the accepted game straight away.
            loadGameListFromServer(true);
          }
        });
      }
    });
  }

  // Accept invitation to a maxi game
  private void acceptMaxiInvitation(int gameId) {
    // Same flow as acceptClassicInvitation, using the maxi accept request.
    if (!checkGameLimit()) return;

    com.dradebex.server.ServerRequests2.acceptMaxiInvitation(this, PreferenceManager.getDefaultSharedPreferences(this).getString("email", ""),
    PreferenceManager.getDefaultSharedPreferences(this).getString("password", ""), String.valueOf(gameId), new com.dradebex.server.ResponseCallback() {
      public void onFailure(ServerError serverError) {}

      public void onReply(String serverResponse) {
        uiHandler.post(new Runnable() {
          public void run() {
            loadGameListFromServer(true);
          }
        });
      }
    });
  }

  // Accept invitation to an American Yatzy game
  private void acceptAmericanInvitation(int gameId) {
    // Same flow as acceptClassicInvitation, using the American (Yahtzee) accept request.
    if (!checkGameLimit()) return;

    com.dradebex.server.ServerRequests2.acceptYahtzeeInvitation(this, PreferenceManager.getDefaultSharedPreferences(this).getString("email", ""),
    PreferenceManager.getDefaultSharedPreferences(this).getString("password", ""), String.valueOf(gameId), new com.dradebex.server.ResponseCallback() {
      public void onFailure(ServerError serverError) {}

      public void onReply(String serverResponse) {
        uiHandler.post(new Runnable() {
          public void run() {
            loadGameListFromServer(true);
          }
        });
      }
    });
  }

  // Reject invitation to a classic game
  private void rejectClassicInvitation(int gameId) {
    // Rejecting frees a slot rather than adding a game, so no limit check comes first; the reply
    // triggers a refreshed reload.
    com.dradebex.server.ServerRequests2.rejectInvitation(this, PreferenceManager.getDefaultSharedPreferences(this).getString("email", ""),
    PreferenceManager.getDefaultSharedPreferences(this).getString("password", ""), String.valueOf(gameId), new com.dradebex.server.ResponseCallback() {
      public void onFailure(ServerError serverError) {}

      public void onReply(String serverResponse) {
        uiHandler.post(new Runnable() {
          public void run() {
            loadGameListFromServer(true);
          }
        });
      }
    });
  }

  // Reject invitation to a maxi game
  private void rejectMaxiInvitation(int gameId) {
    com.dradebex.server.ServerRequests2.rejectMaxiInvitation(this, PreferenceManager.getDefaultSharedPreferences(this).getString("email", ""),
    PreferenceManager.getDefaultSharedPreferences(this).getString("password", ""), String.valueOf(gameId), new com.dradebex.server.ResponseCallback() {
      public void onFailure(ServerError serverError) {}

      public void onReply(String serverResponse) {
        uiHandler.post(new Runnable() {
          public void run() {
            loadGameListFromServer(true);
          }
        });
      }
    });
  }

  // Reject invitation to an American Yatzy game
  private void rejectAmericanInvitation(int gameId) {
    com.dradebex.server.ServerRequests2.rejectYahtzeeInvitation(this, PreferenceManager.getDefaultSharedPreferences(this).getString("email", ""),
    PreferenceManager.getDefaultSharedPreferences(this).getString("password", ""), String.valueOf(gameId), new com.dradebex.server.ResponseCallback() {
      public void onFailure(ServerError serverError) {}

      public void onReply(String serverResponse) {
        uiHandler.post(new Runnable() {
          public void run() {
            loadGameListFromServer(true);
          }
        });
      }
    });
  }

  // Delete a classic game
  private void deleteClassicGame(int gameId) {
    // Removes a finished classic game on the server, then reloads so the row disappears. The maxi
    // and American variants below differ only in the request they send.
    com.dradebex.server.ServerRequests2.removeFinishedGame(this, PreferenceManager.getDefaultSharedPreferences(this).getString("email", ""),
    PreferenceManager.getDefaultSharedPreferences(this).getString("password", ""), String.valueOf(gameId), new com.dradebex.server.ResponseCallback() {
      public void onFailure(ServerError serverError) {}

      public void onReply(String serverResponse) {
        uiHandler.post(new Runnable() {
          public void run() {
            loadGameListFromServer(true);
          }
        });
      }
    });
  }

  // Delete a maxi game
  private void deleteMaxiGame(int gameId) {
    com.dradebex.server.ServerRequests2.removeFinishedMaxiGame(this, PreferenceManager.getDefaultSharedPreferences(this).getString("email", ""),
    PreferenceManager.getDefaultSharedPreferences(this).getString("password", ""), String.valueOf(gameId), new com.dradebex.server.ResponseCallback() {
      public void onFailure(ServerError serverError) {}

      public void onReply(String serverResponse) {
        uiHandler.post(new Runnable() {
          public void run() {
            loadGameListFromServer(true);
          }
        });
      }
    });
  }

  // Delete an American Yatzy game
  private void deleteAmericanGame(int gameId) {
    com.dradebex.server.ServerRequests2.removeFinishedYahtzeeGame(this, PreferenceManager.getDefaultSharedPreferences(this).getString("email", ""),
    PreferenceManager.getDefaultSharedPreferences(this).getString("password", ""), String.valueOf(gameId), new com.dradebex.server.ResponseCallback() {
      public void onFailure(ServerError serverError) {}

      public void onReply(String serverResponse) {
        uiHandler.post(new Runnable() {
          public void run() {
            loadGameListFromServer(true);
          }
        });
      }
    });
  }

  // Initialize banner listener for ads
  private void initBannerListener() {
    // The listener is created once and reused. Each call still re-registers it with BannerManager
    // below.
    if (bannerListener == null) {
      if (AppConstants.DEBUG_LOGGING) Log.d(LOG_TAG, "New WBGBannerListener");
      bannerListener = new com.dradebex.ads.WbgBannerListener() {
        // Internal flag tracking whether a provider banner is attached; nothing outside this
        // listener reads it.
        private boolean bannerLoaded = false;

        // When the provider banner fails to load, bannerLayout is slid away and the WBG banner is
        // shown in its place.
        public void onFailedLoad(String errorMessage) {
          if (AppConstants.DEBUG_LOGGING) Log.d(LOG_TAG, "WBGBannerListener.onFailedLoad " + errorMessage);
          adBackPending = false;
          slideOutBanner();
          showBannerView();
        }

        // A provider ad arrived. The WBG banner is suspended and hidden, the ad is attached to
        // bannerLayout, and it slides up and is brought in front of the list.
        public void onLoaded(AdBannerBase adBanner) {
          if (AppConstants.DEBUG_LOGGING) {
            Log.d(LOG_TAG, "WBGBannerListener.onLoaded");
          }

          bannerLoaded = true;

          try {
            // Done before attaching, so only one of the two banner areas is shown at a time.
            closeBannerAd();
            adBackPending = false;
            adBanner.setAdViewToRoot(bannerLayout);
            bannerLayout.setVisibility(View.VISIBLE);
            bannerLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.banner_move_up));
            bannerLayout.bringToFront();
          } catch (Exception e) {
            if (AppConstants.DEBUG_LOGGING) {
              e.printStackTrace();
            }

            if (AppConstants.DEBUG_LOGGING) {
              Log.d(LOG_TAG, "loadBanner onLoaded krash");
            }

            // If anything in the attach sequence throws, the flag records that no banner is
            // attached. The views stay as far as the sequence got.
            bannerLoaded = false;
          }
        }

        // When the provider banner closes, the WBG banner replaces it, and the providers' banners
        // are removed and rebuilt so a new ad can load.
        public void onClose() {
          if (AppConstants.DEBUG_LOGGING) {
            Log.d(LOG_TAG, "WBGBannerListener.onClose");
          }
          bannerLoaded = false;

          if (AppConstants.DEBUG_LOGGING) {
            Log.d(LOG_TAG, "loadBanner onClose");
          }

          slideOutBanner();
          showBannerView();

          // Reload ads
          com.dradebex.ads.BannerManager.getInstance().removeBanners();
          // The rebuild is started after slideOutBanner and showBannerView, so the WBG banner is
          // visible while the providers reload.
          com.dradebex.ads.BannerManager.getInstance().buildAdBannerFromProviders(GamesActivity.this);
          adBackPending = false;
        }

        // Arms onBackPressed so that the next back press advances the WBG banner image instead of
        // closing the screen.
        public void onRefresh() {
          adBackPending = true;
          if (AppConstants.DEBUG_LOGGING) {
            Log.d(LOG_TAG, "WBGBannerListener.onMediaStarted");
          }
        }

        // Logging only; no state changes.
        public void onResume() {
          if (AppConstants.DEBUG_LOGGING) {
            Log.d(LOG_TAG, "WBGBannerListener.onLoading");
          }
        }
      };
    }

    // Registered on every call, so BannerManager holds this activity's listener even when it
    // already existed.
    com.dradebex.ads.BannerManager.getInstance().setListener(bannerListener);
  }

  // Initialize WBG banner ad
  private void initWbgBanner() {
    // Builds the in-house banner and attaches it to wbgBannerLayout.
    adBannerHolder = new com.dradebex.ads.WbgBannerView(this);
    adBannerHolder.setAdViewToRoot(wbgBannerLayout);
    // Left invisible at creation. Only a later showBannerView call, which finds adBannerHolder
    // non-null, resumes it and makes it visible. The first call from initAds therefore creates it
    // hidden, and checkAdConsent in onResume reveals it.
    wbgBannerLayout.setVisibility(View.INVISIBLE);
  }

  // Verify user account credentials
  private boolean verifyAccount() {
    // A missing email or password closes the screen and returns false. onResume then hides the
    // window instead of polling.
    if (PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("email", "").equals("") || 
        PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("password", "").equals("")) {
      finish();
      return false;
    } else {
      // Minutes between server re-checks of the stored login, read from "account_verification_min"
      // with 15 as the default.
      int verificationIntervalMinutes = PreferenceManager.getDefaultSharedPreferences(this).getInt("account_verification_min", 15);
      if (DateUtils.hasMinutesPassedInt(PreferenceManager.getDefaultSharedPreferences(this).getLong("last_account_verification", 0L), verificationIntervalMinutes)) {      
        // The timestamp is stored before the login is sent, so a slow or failed login is not
        // retried until the next interval. The method returns true without waiting for the reply.
        SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
        prefsEditor.putLong("last_account_verification", System.currentTimeMillis());
        prefsEditor.commit();

        // Login to server for verification
        com.dradebex.server.ServerRequests.loginWithEmail(this, PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("email", ""), 
        PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("password", ""), new com.dradebex.server.ResponseCallback() {
          public void onFailure(ServerError serverError) {}

          public void onReply(final String errorMessage) {
            // uiHandler is created in onCreate. If it is still null, the reply cannot be delivered
            // to the UI and the activity is closed.
            if(uiHandler == null){
              finish();
              return;
            }

            uiHandler.post(new Runnable() {
              public void run() {
                // The login reply is expected as "email|nickname". For example "ABC|Nick" stores
                // email "abc" (lower-cased) and nickname "Nick". Any reply that does not split
                // into exactly two parts closes the screen.
                String[] responseParts = errorMessage.split("\\|");
            
                if (responseParts.length == 2) {
                  SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
                  prefsEditor.putString("email", responseParts[0].toLowerCase());
                  prefsEditor.putString("nickname", responseParts[1]);
                  prefsEditor.commit();
                } else {
                  finish();
                }
              }
            });
          }
        });
      }

      return true;
    }
  }

  // Check ad consent status
  private void checkAdConsent() {
    // Can be reached from onResume after verifyAccount has already started finishing the activity.
    if (isFinishing()) return;

    // Premium users skip ad consent and banners entirely.
    if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("premiumApp", false)) {
      // Closes the screen when the UMP consent flow is in use, privacy options are required, and
      // ads may not be requested yet.
      if (GoogleConsentManager.getInstance().usesUmp(getBaseContext()) && 
          GoogleConsentManager.getInstance().isPrivacyOptionsRequired(getBaseContext()) && 
          !GoogleConsentManager.getInstance().canRequestAds()) {
        Log.d(LOG_TAG, "canRequestAds not ok");
        finish();
        return;
      }

      // Second closing case: consent allows requests, but the locally required preferences checked
      // by checkRequiredPrefs are not in place.
      if (GoogleConsentManager.getInstance().usesUmp(getBaseContext()) && 
          GoogleConsentManager.getInstance().isPrivacyOptionsRequired(getBaseContext()) && 
          GoogleConsentManager.getInstance().canRequestAds() && 
          !GoogleConsentManager.getInstance().checkRequiredPrefs(getApplicationContext())) {
        Log.d(LOG_TAG, "localConsentOK not ok");
        finish();
        return;
      }

      // All checks passed (or UMP is not in use). The WBG banner is shown and a provider banner
      // load is started.
      showBannerView();
      com.dradebex.ads.BannerManager.getInstance().loadBanner(this);
    }
  }

  // Initialize advertisements
  private void initAds() {
    // Runs once from onCreate for non-premium users. It initialises the ad SDKs behind a loading
    // dialog and then builds the provider banners.
    if (AppConstants.DEBUG_LOGGING) {
      Log.d(LOG_TAG, "initAds");
    }

    // Show loading indicator
    ProgressDialog progressDialog = new ProgressDialog(this);
    
    // Failures while showing or dismissing the dialog are swallowed so ad setup goes on
    // regardless.
    try {
      progressDialog.setMessage(getString(R.string.loading));
      progressDialog.show();
    } catch (Exception e) {
      if (AppConstants.DEBUG_LOGGING) {
        e.printStackTrace();
      }
    }
        
    // On this first call adBannerHolder is null, so this only creates the WBG banner in its
    // invisible state.
    showBannerView();
    
    try {
      // Log Google Mobile Ads SDK version
      Log.d(LOG_TAG, "Google Mobile Ads SDK Version: " + MobileAds.getVersion());
      
      // Configure test devices if test mode is enabled
      if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("test_mode", false)) {
        // Test mode registers a fixed set of test device ids with both the Google Mobile Ads and
        // Audience Network settings. It then logs whether this device is recognised; nothing else
        // reads those checks.
        RequestConfiguration configuration = new RequestConfiguration.Builder()
          .setTestDeviceIds(Arrays.asList(new String[] {
            "F9695F60461ECD16AD304E212FD93EDA",
            "741be554-3e83-49bf-bddb-51a7ca60195b",
            "75FC7CC8F3F81FA758241AB803085AAE"
          }))
          .build();
        
        MobileAds.setRequestConfiguration(configuration);   
        AdSettings.clearTestDevices();
        AdSettings.addTestDevice("F9695F60461ECD16AD304E212FD93EDA");
        AdSettings.addTestDevice("741be554-3e83-49bf-bddb-51a7ca60195b");
        AdSettings.addTestDevice("75FC7CC8F3F81FA758241AB803085AAE");
          
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
          
        boolean isTestDevice = adRequest.isTestDevice(this);
        Log.d("admobbanner", "isTestDevice: " + isTestDevice);
          
        boolean isTestMode = AdSettings.isTestMode(this);
        Log.d("admobbanner", "isTestMode: " + isTestMode);
      }
              
      // Initialize Audience Network ads
      AudienceNetworkAds.initialize(this);
  
      // Location updates are started before the banners are built.
      LocationHelper.getInstance().startUpdates(this, 0);
        
      // The listener is registered before buildAdBannerFromProviders, so it is in place by the
      // time banners start reporting.
      initBannerListener();

      com.dradebex.ads.BannerManager.getInstance().buildAdBannerFromProviders(this);

      try {
        if (progressDialog.isShowing()) {
          progressDialog.dismiss();
        }   
      } catch (Exception e) {
        if (AppConstants.DEBUG_LOGGING) {
          e.printStackTrace();
        }
      }
    } catch (Exception e) {
      // Any failure during SDK setup dismisses the dialog if it is still up and shows the generic
      // load-error message.
      if (AppConstants.DEBUG_LOGGING) {
        e.printStackTrace();
      }

      try {
        if (progressDialog.isShowing()) {
          progressDialog.dismiss();
        }
      } catch (Exception dismissError) {
        if (AppConstants.DEBUG_LOGGING) {
          dismissError.printStackTrace();
        }
      }

      AppUtils.showLoadError(this);
    }
  }

  // Activity lifecycle - onResume
  public void onResume() {
    // Runs on every return to the screen. The account check comes first, then consent, then
    // polling.
    if (AppConstants.DEBUG_LOGGING) Log.d(LOG_TAG, "onResume");

    // verifyAccount has already called finish() when it returns false. It can also return true
    // while a finish is under way, hence the inner isFinishing check.
    if (verifyAccount()) {
      if (!isFinishing()) {
        checkAdConsent();
        // Restarts polling that onPause cancelled. The first tick is scheduled with no delay.
        startGameListTimer();
      }
    } else {
      // Hides the window so the list is not shown while the activity closes.
      setVisible(false);
    }

    // Cleared after the timer is started. The posted tick runnable checks the flag on the main
    // thread, and by then it has been cleared.
    isPaused = false;
    super.onResume();        
  }

  // Activity lifecycle - onPause
  public void onPause() {
    // Set first so that a timer tick already in flight skips its work.
    isPaused = true;

    // Suspends the WBG banner and frees the sound player; playNotificationSound rebuilds the
    // player later.
    if (adBannerHolder != null) {
      adBannerHolder.suspend();
    }
    
    if (soundPlayer != null) {
      soundPlayer.release();
      soundPlayer = null;
    }

    // Provider banners only exist for non-premium users, so only they are paused.
    if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("premiumApp", false)) {
      com.dradebex.ads.BannerManager.getInstance().pauseBanner();
    }

    if (AppConstants.DEBUG_LOGGING) {
      Log.d(LOG_TAG, "onPause");
    }

    // Cancel game list timer
    if (timerTask != null) {
      timerTask.cancel();
      timerTask = null;
    }

    // cancel() stops future ticks and purge() drops cancelled tasks. Setting the field to null
    // below makes startGameListTimer build a fresh Timer on resume.
    if (timer != null) {
      timer.cancel();
      timer.purge();
    }

    timer = null;
    super.onPause();
  }

  // Activity lifecycle - onStop
  public void onStop() {
    // Marks the activity paused again, even if onPause has already done so.
    super.onStop();
    isPaused = true;
  }

  // Start timed game list updates
  private void startGameListTimer() {
    // Cancels any previous task and timer first, so repeated calls from onResume and onRefresh
    // never leave two polling timers running.
    if (timerTask != null) {
      timerTask.cancel();
      timerTask = null;
    }

    if (timer != null) {
      timer.cancel();
      timer.purge();
    }

    timer = null;
    // A java.util.Timer cannot be reused after cancel(), so a new one is created on every call.
    timer = new Timer();
    // Created on the calling (main) thread, so the tick's work is posted from the timer thread
    // back to the UI thread.
    final Handler handler = new Handler();
    timerTask = new TimerTask() {
      public void run() {
        // Checked on the timer thread to avoid posting at all while paused. It is checked again
        // inside the runnable because a pause can happen between the post and the run.
        if (isPaused) return;
        handler.post(new Runnable() {
          public void run() {
            try {
              if (isPaused) return;  

              // The task stops itself once the activity is finishing, even if onPause has not
              // cancelled it yet.
              if (isFinishing()) {
                timerTask.cancel();
                return;
              }

              // Non-premium users reuse the saved list when the last download is recent. Premium
              // users always download configuration, messages and the list.
              if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("premiumApp", false)) {
                // Downloads again once DateUtils reports 5 seconds since "gameupdate_time", which
                // loadGameListFromServer writes after each successful reply. On this path
                // fetchConfiguration is not called.
                if (DateUtils.hasSecondsElapsed(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getLong("gameupdate_time", 0), 5)) {
                  if (AppConstants.DEBUG_LOGGING) System.out.println("Load new gamelist.");
                  fetchServerMessages();
                  loadGameListFromServer(refreshAllowed);
                } else {
                  if (AppConstants.DEBUG_LOGGING) System.out.println("Reuse old gamelist.");
                  // Within the 5-second window, the text saved by loadGameListFromServer is parsed
                  // again instead of calling the server.
                  String savedGameList = new FileStorage().readText(getApplicationContext(), "gameList");

                  if (savedGameList != null){
                    String[] gameListLines = savedGameList.split("\\n");
                    if (gameListLines.length > 0) {
                      parseGameList(gameListLines);
                    }
                  } else {
                    if (AppConstants.DEBUG_LOGGING) System.out.println("Did not have any old list.");
                    // No saved list yet (for example on first use), so everything is fetched,
                    // including configuration.
                    fetchConfiguration();
                    fetchServerMessages();
                    loadGameListFromServer(refreshAllowed);
                  }
                }
              } else {
                fetchConfiguration();
                fetchServerMessages();
                loadGameListFromServer(refreshAllowed);
              }

              // Only the first tick after onCreate passes isRefresh as true.
              refreshAllowed = false;
            } catch (Exception e) {}
          }
        });
      }
    };

    // Runs immediately and then every 20000 ms at a fixed rate. Each run only posts the work to
    // the main thread.
    timer.scheduleAtFixedRate(timerTask, 0, 20000);
  }

  // Fetch messages from server
  private void fetchServerMessages() {
    // The server's reply text arrives through onReply, and onFailure does nothing. The same holds
    // for every server request in this activity: the response body is parsed inside onReply.
    com.dradebex.server.ServerRequests.loadMessageCountAndVersion(this, PreferenceManager.getDefaultSharedPreferences(this)
    .getString("email", ""), PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("allow_http", false), new com.dradebex.server.ResponseCallback() {
      public void onFailure(ServerError serverError) {}

      public void onReply(final String errorMessage) {
        // The reply is processed on the main thread because it can update counts and show version
        // dialogs.
        uiHandler.post(new Runnable() {
          public void run() {
            try {
              // Each reply line has a 7-character type, one separator character, and the data from
              // index 8. For example "MESSAGE x|3" gives type "MESSAGE" and data "x|3". Any
              // exception here, such as a line shorter than 8 characters, closes the screen
              // through the catch below.
              String[] messageLines = errorMessage.split("\\n");
              
              for (int i = 0; i < messageLines.length; i++) {
                String messageType = messageLines[i].substring(0, 7);
                String messageData = messageLines[i].substring(8);
                
                if (messageType.equals("MESSAGE")) {
                  String[] messageParts = messageData.split("\\|");

                  // A MESSAGE entry is "sender|count". The count must parse as an integer, and the
                  // entry is ignored unless it has exactly two parts.
                  if (messageParts.length == 2){
                    String senderEmail = messageParts[0];
                    int messageCount = Integer.parseInt(messageParts[1]);

                    // Counts are stored only when chat is enabled. buildGameRow reads them by
                    // player2Key to show the message indicator on a row.
                    if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("chat", false)) {
                      CountStore.getInstance().setCount(senderEmail, messageCount);
                    }
                  }
                } else if (messageType.equals("VERSION")) {
                  String[] versionParts = messageData.split("\\|");

                  if (AppConstants.DEBUG_LOGGING) {
                    Log.d(LOG_TAG, "response: " + messageData);
                  }

                  // VERSION data is split on "|" and handed to VersionChecker with this activity.
                  VersionChecker.isUpToDate(GamesActivity.this, versionParts);
                }
              }
            } catch (Exception e) {
              if (AppConstants.DEBUG_LOGGING) {
                e.printStackTrace();
              }
              // Any failure while reading the reply closes the screen.
              finish();
            }
          }
        });
      }
    });
  }

  // Parse and display game list from server
  private void parseGameList(String[] gameListLines) {
    // The six buffers are cleared (or rebuilt if onDestroy nulled them) so each parse starts from
    // an empty state.
    if (opponentTurnGames == null) {
      opponentTurnGames = new ArrayList<com.dradebex.game.PlayerEntry>();
    } else {
      opponentTurnGames.clear();
    }

    if (myTurnGames == null) {
      myTurnGames = new ArrayList<com.dradebex.game.PlayerEntry>();
    } else {
      myTurnGames.clear();
    }

    if (finishedGames == null) {
      finishedGames = new ArrayList<com.dradebex.game.PlayerEntry>();
    } else {
      finishedGames.clear();
    }

    if (invitationGames == null) {
      invitationGames = new ArrayList<com.dradebex.game.PlayerEntry>();
    } else {
      invitationGames.clear();
    }

    if (randomRequestViews == null) {
      randomRequestViews = new ArrayList<View>();
    } else {
      randomRequestViews.clear();
    }

    if (sentInvitationGames == null) {
      sentInvitationGames = new ArrayList<com.dradebex.game.PlayerEntry>();
    } else {
      sentInvitationGames.clear();
    }

    try {
      String gameData = null;
      String gameType = null;

      // Parse game list lines from server
      for (int i = 0; i < gameListLines.length; i++) {
        // Empty lines, such as one left by a trailing newline, are skipped. Every other line is
        // read as a 4-character tag, a separator, and data from index 5.
        if (!gameListLines[i].equals("")) {
          gameType = gameListLines[i].substring(0, 4);
          if (gameListLines[i].length() > 5) {
            gameData = gameListLines[i].substring(5);
          }
          
          // A GAME line becomes a PlayerEntry, and its status picks the section it goes into.
          if (gameType.equals("GAME")) {
            com.dradebex.game.PlayerEntry currentGame = new com.dradebex.game.PlayerEntry(gameData);
            // status picks the section: 1 is active, 2 is finished and 99 is an invitation. Any
            // other value drops the entry.
            if (currentGame.status == 1) {
              // If status is 1, the game is still active
              if (currentGame.player1Key.equals(PreferenceManager.getDefaultSharedPreferences(this).getString("email", ""))) {
                // An active game goes to your turn when player1Key equals the stored email, and to
                // their turn otherwise.
                myTurnGames.add(currentGame);
              } else {
                opponentTurnGames.add(currentGame);
              }
            } else if (currentGame.status == 2) {
              // If status is 2, the game is finished
              finishedGames.add(currentGame);
            } else if (currentGame.status == 99) {
              // If status is 99, we have an invitation
              invitationGames.add(currentGame);
            }
          } else if (gameType.equals("STAT")) {
            // User statistics
            updateLevelProgress(gameData);
          } else if (gameType.equals("SENT")) {
            // Sent invitations
            sentInvitationGames.add(new com.dradebex.game.PlayerEntry(gameData));
          } else if (gameType.equals("RAND")) {
            // Random game requests
            final String[] randomRequests = gameData.split("\\|");
            // RAND data is a "|"-separated list of two-character codes: a game type letter and an
            // active flag. For example "C1|M0|A1" builds rows for C and A and skips M.
            for (String randomRequest : randomRequests) {
              String gameTypeChar = randomRequest.substring(0, 1);
              String isActive = randomRequest.substring(1, 2);

              // Only requests flagged "1" get a row; the view is built during parsing, not stored
              // as an entry.
              if (isActive.equals("1")) {
                randomRequestViews.add(buildRandomRequestRow(gameTypeChar));
              }
            }
          }
        }
      }

      // Parsing can be triggered from a queued callback, so view building stops once the activity
      // is finishing.
      if (isFinishing()) return;

      // Calculate active games
      activeGameCount = (myTurnGames.size() + opponentTurnGames.size());

      // Sort collections
      final PlayerNameComparator nameComparator = new PlayerNameComparator();
      // Each section is sorted with PlayerNameComparator before its rows are built, so rows appear
      // in comparator order rather than server order.
      Collections.sort(invitationGames, nameComparator);
      Collections.sort(myTurnGames, nameComparator);
      Collections.sort(opponentTurnGames, nameComparator);
      Collections.sort(finishedGames, nameComparator);
      Collections.sort(sentInvitationGames, nameComparator);

      // Get display metrics for row sizing
      DisplayMetrics displayMetrics = ViewFactory.getDisplayMetrics(this);
      // All rows are given the full screen width in pixels and a wrapped height.
      LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      // rowParams is one shared LayoutParams object passed to every addView call below.
      rowParams.width = displayMetrics.widthPixels;
      
      // Clear existing views
      gameInvitationLayout.removeAllViews();
      // The old rows are removed from all six sections before the new ones are added, so no stale
      // row survives a parse.
      yourTurnLayout.removeAllViews();
      theirTurnLayout.removeAllViews();
      finishedGamesLayout.removeAllViews();
      sentInvitationLayout.removeAllViews();
      requestedRandomLayout.removeAllViews();

      // Set by every section except random requests. A list that contains only random requests
      // still shows the "start new game" text.
      boolean hasValue = false;
        
      // Populate game invitations section
      if (invitationGames.isEmpty()) {
        gameInvitationLayout.setVisibility(View.GONE);
        gameInvitationsHeader.setVisibility(View.GONE);
      } else {
        hasValue = true;
        gameInvitationLayout.setVisibility(View.VISIBLE);
        gameInvitationsHeader.setVisibility(View.VISIBLE);
        // Headers read "title (count)". For example, three invitations give "title (3)" with the
        // localized title.
        gameInvitationsHeader.setText(String.format("%1$s (%2$d)", getString(R.string.game_invitation), invitationGames.size()));
          
        for (int i = 0; i < invitationGames.size(); i++) {
          View invitationRow = buildGameRow(invitationGames.get(i), false);
          // Invitation rows only get a tap listener, which opens the accept/reject dialog. They
          // have no context menu.
          invitationRow.setOnClickListener(invitationClickListener);
          gameInvitationLayout.addView(invitationRow, rowParams);
          gameInvitationLayout.requestFocus();
        }
      }

      // Populate active games section (my turn)
      if (myTurnGames.isEmpty()) {
        yourTurnLayout.setVisibility(View.GONE);
        yourTurnHeader.setVisibility(View.GONE);
      } else {
        hasValue = true;
        yourTurnLayout.setVisibility(View.VISIBLE);
        yourTurnHeader.setVisibility(View.VISIBLE);
        yourTurnHeader.setText(String.format("%1$s (%2$d)", getString(R.string.your_turn), myTurnGames.size()));
          
        for (int i = 0; i < myTurnGames.size(); i++) {
          final View myTurnRow = buildGameRow(myTurnGames.get(i), false);
          // Your-turn rows open the board on tap and show the your-turn context menu on
          // long-press.
          myTurnRow.setOnClickListener(gameOpenClickListener);
          myTurnRow.setOnCreateContextMenuListener(myTurnMenuListener);
          yourTurnLayout.addView(myTurnRow, rowParams);
          yourTurnLayout.requestFocus();
        }

        // Play notification sound when new games appear
        if (previousYourTurnCount != myTurnGames.size() && myTurnGames.size() > 0) {
          // Reached when the your-turn count is non-zero and differs from the last one that played
          // a sound. An empty list never reaches this branch, so a sequence of 2, then 0, then 2
          // plays no sound the second time.
          previousYourTurnCount = myTurnGames.size();
          playNotificationSound();
        }
      }

      // Populate opponent's turn games
      if (opponentTurnGames.isEmpty()) {
        theirTurnLayout.setVisibility(View.GONE);
        theirTurnHeader.setVisibility(View.GONE);
      } else {
        hasValue = true;
        theirTurnLayout.setVisibility(View.VISIBLE);
        theirTurnHeader.setVisibility(View.VISIBLE);
        theirTurnHeader.setText(String.format("%1$s (%2$d)", getString(R.string.their_turn), opponentTurnGames.size()));
          
        for (int i = 0; i < opponentTurnGames.size(); i++) {
          View opponentTurnRow = buildGameRow(opponentTurnGames.get(i), false);
          opponentTurnRow.setOnClickListener(gameOpenClickListener);
          opponentTurnRow.setOnCreateContextMenuListener(theirTurnMenuListener);
          theirTurnLayout.addView(opponentTurnRow, rowParams);
          theirTurnLayout.requestFocus();
        }
      }

      // Populate finished games
      if (finishedGames.isEmpty()) {
        finishedGamesLayout.setVisibility(View.GONE);
        finishedGamesHeader.setVisibility(View.GONE);
      } else {
        hasValue = true;
        finishedGamesLayout.setVisibility(View.VISIBLE);
        finishedGamesHeader.setVisibility(View.VISIBLE);
        finishedGamesHeader.setText(String.format("%1$s (%2$d)", getString(R.string.finished_games), finishedGames.size()));
          
        for (int i = 0; i < finishedGames.size(); i++) {
          View finishedRow = buildGameRow(finishedGames.get(i), false);
          finishedRow.setOnClickListener(gameOpenClickListener);
          finishedRow.setOnCreateContextMenuListener(finishedMenuListener);
          finishedGamesLayout.addView(finishedRow, rowParams);
          finishedGamesLayout.requestFocus();
        }
      }

      // Populate random game requests (these do not count as games)
      if (randomRequestViews.isEmpty()) {
        // Random requests are not counted in activeGameCount and do not set hasValue.
        requestedRandomLayout.setVisibility(View.GONE);
        requestedRandomHeader.setVisibility(View.GONE);
      } else {
        // These rows are the views built during parsing; they have no listeners and no tag.
        requestedRandomLayout.setVisibility(View.VISIBLE);
        requestedRandomHeader.setVisibility(View.VISIBLE);
        requestedRandomHeader.setText(String.format("%1$s (%2$d)", getString(R.string.requested_random_games), randomRequestViews.size()));

        for (int i = 0; i < randomRequestViews.size(); i++) {
          requestedRandomLayout.addView(randomRequestViews.get(i), rowParams);
          requestedRandomLayout.requestFocus();
        }
      }

      // Populate sent invitations
      if (sentInvitationGames.isEmpty()) {
        sentInvitationLayout.setVisibility(View.GONE);
        mySentInvitationHeader.setVisibility(View.GONE);
      } else {
        hasValue = true;
        sentInvitationLayout.setVisibility(View.VISIBLE);
        mySentInvitationHeader.setVisibility(View.VISIBLE);
        mySentInvitationHeader.setText(String.format("%1$s (%2$d)", getString(R.string.sent_invitation), sentInvitationGames.size()));

        for (int i = 0; i < sentInvitationGames.size(); i++) {
          // Sent invitations use the sent-invitation layout and get no tap or long-press
          // listeners.
          View sentInviteRow = buildGameRow(sentInvitationGames.get(i), true);
          sentInvitationLayout.addView(sentInviteRow, rowParams);
          sentInvitationLayout.requestFocus();
        }
      }

      // Show "Start new game" message if no games exist
      if (!hasValue) {
        // Shown only when every game section (invitations, your turn, their turn, finished, sent)
        // is empty.
        startNewGameText.setVisibility(View.VISIBLE);
        startNewGameText.setText(getString(R.string.start_new_game));
      } else {
        startNewGameText.setVisibility(View.GONE);
      }
    } catch (Exception e) {
      // A parse error leaves whatever rows were already added. The buffers are still cleared
      // below.
      if (AppConstants.DEBUG_LOGGING) {
        e.printStackTrace();
      }
    }

    // Clear temporary collections
    opponentTurnGames.clear();
    // The lists are only needed during the build, because each row keeps its own entry in its view
    // tag.
    myTurnGames.clear();
    finishedGames.clear();
    invitationGames.clear();
    randomRequestViews.clear();
    sentInvitationGames.clear();
  }

  // Lifecycle - Called when activity is destroyed
  protected void onDestroy() {
    // Releases banners, stops polling, clears the image caches, and drops view references.
    if (AppConstants.DEBUG_LOGGING) {
      Log.d(LOG_TAG, "onDestroy");
    }

    // Provider banners exist only for non-premium users.
    if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("premiumApp", false)) {
      com.dradebex.ads.BannerManager.getInstance().releaseCurrentBanner();
    }
    
    // Set to null so that slideOutBanner, which checks for null, does nothing afterwards.
    if (bannerLayout != null) {
      bannerLayout.removeAllViews();
      bannerLayout = null;
    }

    if (wbgBannerLayout != null) {
      wbgBannerLayout.removeAllViews();
    }

    if (adBannerHolder != null) {
      adBannerHolder.destroy();
      adBannerHolder = null;
    }
    
    if (timer != null) {
      timer.cancel();
      timer.purge();
      timer = null;
    }

    // Both caches are process-wide singletons, so the cached images are cleared for the whole app,
    // not just this screen.
    BitmapCache.getInstance().clear();
    DrawableCache.getInstance().clear();

    // The section layouts are set to null after their rows are removed. Callbacks that arrive
    // later check yourTurnLayout or isFinishing before touching them.
    requestedRandomLayout.removeAllViews();
    requestedRandomLayout = null;
    finishedGamesLayout.removeAllViews();
    finishedGamesLayout = null;
    gameInvitationLayout.removeAllViews();
    gameInvitationLayout = null;
    theirTurnLayout.removeAllViews();
    theirTurnLayout = null;
    yourTurnLayout.removeAllViews();
    yourTurnLayout = null;
    sentInvitationLayout.removeAllViews();
    sentInvitationLayout = null;

    // Setting the buffers to null is why parseGameList re-creates them when it finds null.
    opponentTurnGames = null;
    myTurnGames = null;
    finishedGames = null;
    invitationGames = null;
    randomRequestViews = null;
    sentInvitationGames = null;

    backButton = null;
    newGameButton = null;
    statisticsImage = null;
    startNewGameText = null;
    gameInvitationsHeader = null;
    yourTurnHeader = null;
    theirTurnHeader = null;
    finishedGamesHeader = null;
    mySentInvitationHeader = null;
    requestedRandomHeader = null;
    currentTitle = null;
    levelProgressLabel = null;
    levelProgress = null;
    levelProgressBar = null;
    gameInvitationLayout = null;
    yourTurnLayout = null;
    theirTurnLayout = null;
    finishedGamesLayout = null;
    messageCounter = null;
    soundPlayer = null;
    swipeRefreshLayout = null;
    refreshTextView = null;

    super.onDestroy();
  }

  // Show ad banner view
  private void showBannerView() {
    // The first call creates the WBG banner hidden. Later calls resume it and slide it up into
    // view.
    if (adBannerHolder != null) {
      adBannerHolder.resume();
      wbgBannerLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.banner_move_up));
      wbgBannerLayout.setVisibility(View.VISIBLE);
    } else {
      // Creation through initWbgBanner leaves the banner invisible until the next call.
      initWbgBanner();
    }
  }

  // Fetch game configuration from server
  private void fetchConfiguration() {
    // Minutes between configuration downloads, read from "config_refresh_min" with 60 as the
    // default.
    int configRefreshMinutes = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("config_refresh_min", 60);
    
    // Gated on "latestConfigurationDownload". This method reads that timestamp but never writes
    // it.
    if(DateUtils.hasMinutesPassedInt(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getLong("latestConfigurationDownload", 0L), configRefreshMinutes)) {
      com.dradebex.server.ServerRequests.fetchGameConfiguration(this, PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("email", ""), 
      new com.dradebex.server.ResponseCallback() {
        // A ServerError result closes the activity. The configuration text arrives through onReply
        // instead.
        public void onFailure(ServerError serverError) {
          finish();
        }

        public void onReply(final String configResponse) {
          // Without uiHandler the reply cannot reach the UI thread, so the screen is closed.
          if (uiHandler == null) {
            finish();
            return;
          }
            
          uiHandler.post(new Runnable() {
            @Override
            public void run() {
              // The posted work is skipped if the activity began finishing while the request was
              // running.
              if (isFinishing()) return;
            
              // The configuration is parsed first, so the "blocked" and "banned_version_list"
              // preferences read below reflect this reply.
              GameConfigParser.parseConfiguration(getApplicationContext(), configResponse);

              SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
              SharedPreferences.Editor prefsEditor = sharedPrefs.edit();

              // Check if user is blocked
              if (sharedPrefs.getBoolean("blocked", false)) {
                // A blocked account clears all default shared preferences, including the stored
                // email and password, before the login screen is opened.
                prefsEditor.clear();
                prefsEditor.commit();

                startActivity(new Intent("com.dradebex.activity.LOGIN"));
                finish();
              } else {
                // Check for banned app version
                prefsEditor.putBoolean("is_banned_version", false);
                // "is_banned_version" is reset to false before the check, so only a match in this
                // reply can set it.
                String currentVersion;
                // The list is "|"-separated. An empty preference splits into a single empty
                // element, which the loop skips, so no version matches.
                String[] bannedVersions = sharedPrefs.getString("banned_version_list", "").split("\\|");
                
                // Splitting always returns at least one element, so this branch is taken whenever
                // the block above is reached.
                if (bannedVersions.length > 0) {
                  try {
                    currentVersion = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
                    // Versions are compared as floats, so "1.5" and "1.50" count as the same
                    // version.
                    float appVersion = Float.parseFloat(currentVersion);

                    // Check if current version is banned
                    for (int i = 0; i < bannedVersions.length; i++){
                      // Empty entries, for example from "1.2||1.3", are ignored.
                      if (!bannedVersions[i].equals("")) {
                        if (Float.compare(appVersion, Float.parseFloat(bannedVersions[i])) == 0) {  
                          prefsEditor.putBoolean("is_banned_version", true);
                          break;
                        }
                      }
                    }
                  } catch (PackageManager.NameNotFoundException e) {
                    if (AppConstants.DEBUG_LOGGING) {
                      e.printStackTrace();
                    }
                    
                    // If the package lookup fails, a message is shown and the method returns
                    // before the commit below, so the reset to false is not written.
                    AppUtils.showMessageDialog(GamesActivity.this, getString(R.string.yatzy_world), "An error have occurded while loading data. Please try later.");
                    return;
                  }
                }

                // commit() is synchronous, so the preference read just below sees the value set
                // here.
                prefsEditor.commit();

                // A banned version only shows the update-required dialog; the screen stays open.
                if (sharedPrefs.getBoolean("is_banned_version", false)) {
                  AppUtils.showUpdateRequiredDialog(GamesActivity.this, getString(R.string.you_need_to_download_an_update));
                }
              }
            }
          });
        }
      });
    }
  }

  // Load game list from server
  private void loadGameListFromServer(boolean isRefresh) {   
    // Sent to the server as 1 when "enable_yahtzee" is on and 0 otherwise.
    int platformFlag = 0;
    if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("enable_yahtzee", false)) {
      platformFlag = 1;
    }
      
    // isRefresh comes from the caller: true after accept, reject, delete or block, and
    // refreshAllowed on timer ticks.
    com.dradebex.server.ServerRequests.loadGamesAndStatistics(this, PreferenceManager.getDefaultSharedPreferences(this).getString("email", ""),
    isRefresh, platformFlag, PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("allow_http", false),
    new com.dradebex.server.ResponseCallback() {
      public void onFailure(ServerError serverError) {}

      public void onReply(final String serverResponse) {
        uiHandler.post(new Runnable() {
          @Override
          public void run() {
            // The layouts parseGameList fills are nulled in onDestroy.
            if (isFinishing() || yourTurnLayout == null) return;
            
            // The raw reply is saved so that timer ticks within five seconds can parse it again
            // without a server call.
            new FileStorage().writeText(getApplicationContext(), "gameList", serverResponse, false);
            
            // Splitting on newlines gives at least one element, so parseGameList runs for any
            // reply.
            String[] gameListLines = serverResponse.split("\\n");
            if (gameListLines.length > 0) {
              parseGameList(gameListLines);
            }
            
            SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            // This timestamp is what the timer compares against when deciding between reusing the
            // saved list and downloading it again.
            prefsEditor.putLong("gameupdate_time", System.currentTimeMillis());
            prefsEditor.commit();

            // Once the list has been refreshed, all of the app's notifications are cancelled.
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
          }
        });
      }
    });
  }

  // Back button handler
  public void onBackPressed() {
    // After a banner refresh, back advances the WBG banner image once and clears the flag. Only a
    // second back press leaves the screen.
    if (adBackPending) {
      if (adBannerHolder != null) {
        adBannerHolder.nextImage();
      }

      adBackPending = false;
    } else {
      // The provider banner slides out before the default back handling finishes the activity.
      slideOutBanner();
      super.onBackPressed();
    }
  }
  
  // Context menu item selection handler
  public boolean onContextItemSelected(MenuItem menuItem) {
    // Id-based actions (delete, accept, reject) need selectedGameId above 0 and reset it to -1.
    // Entry-based actions need selectedGame and reset it to null. An item chosen again without a
    // new long-press therefore does nothing.
    switch (menuItem.getItemId()) {
    case R.id.delete_game:
      // The delete request is chosen by selectedGameType. A gameType outside 1 to 3 sends nothing,
      // but the id is still reset.
      if (selectedGameId > 0) {
        if (selectedGameType == 1) {
          deleteClassicGame(selectedGameId);
        } else if (selectedGameType == 2) {
          deleteMaxiGame(selectedGameId);
        } else if (selectedGameType == 3) {
          deleteAmericanGame(selectedGameId);
        }

        selectedGameId = -1;
      }
      break;
    
    case R.id.accept_game_invitation:
      if (selectedGameId > 0) {
        if (selectedGameType == 1) {
          acceptClassicInvitation(selectedGameId);
        } else if (selectedGameType == 2) {
          acceptMaxiInvitation(selectedGameId);
        } else if (selectedGameType == 3) {
          acceptAmericanInvitation(selectedGameId);
        }

        selectedGameId = -1;
      }
      break;
    
    case R.id.reject_game_invitation:
      if (selectedGameId > 0) {
        if (selectedGameType == 1) {
          rejectClassicInvitation(selectedGameId);
        } else if (selectedGameType == 2) {
          rejectMaxiInvitation(selectedGameId);
        } else if (selectedGameType == 3) {
          rejectAmericanInvitation(selectedGameId);
        }

        selectedGameId = -1;
      }
      break;
    
    case R.id.invite_to_rematch:
      // Rematch uses the entry's own gameType, not selectedGameType, and invites player2Key.
      if (selectedGame != null) {
        if (selectedGame.gameType == 1) {
          inviteToRematchClassic(selectedGame.player2Key);
        } else if (selectedGame.gameType == 2) {
          inviteToRematchMaxi(selectedGame.player2Key);
        } else if (selectedGame.gameType == 3) {
          inviteToRematchAmerican(selectedGame.player2Key);
        }

        selectedGame = null;
      }
      break;
    
    case R.id.block_user:
      if (selectedGame != null) {
        confirmBlockUser(selectedGame.player2Name, selectedGame.player2Key);
        selectedGame = null;
      }
      break;

    case R.id.add_friend:
      if (selectedGame != null) {
        addFriend(selectedGame.player2Key);
        selectedGame = null;
      }
      break;

    case R.id.user_achievements:
      if (selectedGame != null) {
        openUserStats(selectedGame.player2Key, selectedGame.player2Name);
        selectedGame = null;
      }
      break;
      
    case R.id.pair_statistics:
      if (selectedGame != null) {
        // Pair statistics open only when the "pair_statistics" preference is on. Otherwise a
        // dialog offers to open the store screen.
        if (PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("pair_statistics", false)) {
          Intent statsIntent = new Intent("com.dradebex.activity.PAIR_STATISTICS");
          statsIntent.putExtra("USER_EMAIL", PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("email", ""));
          statsIntent.putExtra("USER_NICKNAME", PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("nickname", ""));
          statsIntent.putExtra("opponentEmail", selectedGame.player2Key);
          statsIntent.putExtra("opponentName", selectedGame.player2Name);
          startActivity(statsIntent);
        } else {
          // The store intent carries FROM_ACTIVITY "GamesActivity" so the store knows which screen
          // opened it.
          AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
          dialogBuilder.setIcon(R.mipmap.ic_launcher);
          dialogBuilder.setTitle(getString(R.string.pair_statistics));
          dialogBuilder.setMessage(getString(R.string.to_enable_this_feature_must_purchase));
          dialogBuilder.setNegativeButton(R.string.cancel, null);
          dialogBuilder.setPositiveButton(getString(R.string.visit_store), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
              Intent storeIntent = new Intent("com.dradebex.activity.MAINSTORE");
              storeIntent.putExtra("FROM_ACTIVITY", "GamesActivity");
              startActivity(storeIntent);
            }
          });
          dialogBuilder.show();
        }

        selectedGame = null;
      }
      break;
    
    default:
      return false;
    }
  
    return true;
  }

  // Open user statistics activity
  private void openUserStats(String userEmail, String userNickname) {
    // Activities are started by implicit action strings, with the user's email and nickname passed
    // as extras.
    Intent statsIntent = new Intent("com.dradebex.activity.USER_STATS");
    statsIntent.putExtra("USER_EMAIL", userEmail);
    statsIntent.putExtra("USER_NICKNAME", userNickname);
    startActivity(statsIntent);
  }

  // Add friend to friend list
  private void addFriend(String friendEmail) {
    // Fire-and-forget: no callback is passed, so nothing updates or is shown after the request.
    com.dradebex.server.ServerRequests.addFriendWithEmail(this, PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("email", ""),
    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("password", ""), friendEmail);
  }

  // Show confirmation dialog for blocking user
  private void confirmBlockUser(final String userName, final String userEmail) {
    // Blocking always goes through this confirmation. The request is only sent from the OK button.
    final String confirmMessage = String.format(getString(R.string.are_you_sure_you_want_to_block_player), userName);
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
    dialogBuilder.setTitle(R.string.blocking_user);
    dialogBuilder.setIcon(R.mipmap.ic_launcher);
    dialogBuilder.setMessage(confirmMessage);
    dialogBuilder.setNegativeButton(R.string.cancel, null);
    dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int which) {
        blockUser(userName, userEmail);
      }
    });
    dialogBuilder.show();
  }

  // Block a user on the server
  private void blockUser(final String userName, final String userEmail) {
    String currentUser = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("email", "");
    String currentPassword = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("password", "");
    
    // The target is identified by email. The name is only used in the result messages.
    com.dradebex.server.ServerRequests.blockUser(this, currentUser, currentPassword, userEmail, new com.dradebex.server.ResponseCallback() {
      public void onFailure(ServerError serverError) {}

      public void onReply(final String serverResponse) {
        uiHandler.post(new Runnable() {
          public void run() {
            // Reply codes: "3" means no such player, "1" or "2" means added to the block list
            // (then the list reloads), and "4" means active games with that player prevent
            // blocking. Any other reply shows nothing.
            if (isFinishing()) return;

            // Handle different server response codes
            if (serverResponse.equals("3")) {
              AppUtils.showMessageDialog(GamesActivity.this, getString(R.string.no_such_player), 
                String.format(GamesActivity.this.getString(R.string.player_is_not_register), userName));
            } else if (serverResponse.equals("2") || serverResponse.equals("1")) {
              AppUtils.showMessageDialog(GamesActivity.this, getString(R.string.succeeded), 
                String.format(GamesActivity.this.getString(R.string.player_has_been_added_to_your_blocklist), userName));
              loadGameListFromServer(true);
            } else if (serverResponse.equals("4")) {
              AppUtils.showMessageDialog(GamesActivity.this, getString(R.string.active_games_present), 
                GamesActivity.this.getString(R.string.you_cannot_block_active_games));
            }
          }
        });
      }
    });
  }

  // Send rematch invitation for classic game
  private void inviteToRematchClassic(String opponentEmail) {
    String currentUser = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("email", "");
    String currentPassword = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("password", "");
    
    // Reply codes: "4" means the game limit is reached, "2" means the other player is unknown, and
    // "1" means the invitation was sent (shown as a toast). Other replies show nothing, and the
    // game list is not reloaded.
    com.dradebex.server.ServerRequests2.sendInvitationWithLimit(this, currentUser, currentPassword, opponentEmail, 
    new com.dradebex.server.ResponseCallback() {
      public void onFailure(ServerError serverError) {}

      public void onReply(final String serverResponse) {
        uiHandler.post(new Runnable() {
          public void run() {
            // Each result dialog is skipped once the activity is finishing.
            if (isFinishing()) return;

            // Handle different server response codes
            if (serverResponse.equals("4")) {
              AppUtils.showMessageDialog(GamesActivity.this, getString(R.string.invite), 
                GamesActivity.this.getString(R.string.you_cannot_start_anymore_games));
            } else if (serverResponse.equals("2")) {
              AppUtils.showMessageDialog(GamesActivity.this, "Unknown Player", 
                "Could not find information about the other player.");
            } else if (serverResponse.equals("1")) {
              AppUtils.showToast(getApplicationContext(), getString(R.string.game_invitation_was_sent));
            }
          }
        });
      }
    });
  }

  // Send rematch invitation for maxi game
  private void inviteToRematchMaxi(String opponentEmail) {
    String currentUser = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("email", "");
    String currentPassword = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("password", "");
    
    // Same reply handling as inviteToRematchClassic, using the maxi invitation request.
    com.dradebex.server.ServerRequests2.sendMaxiInvitationWithLimit(this, currentUser, currentPassword, opponentEmail, 
    new com.dradebex.server.ResponseCallback() {
      public void onFailure(ServerError serverError) {}

      public void onReply(final String serverResponse) {
        uiHandler.post(new Runnable() {
          public void run() {
            if (isFinishing()) return;

            // Handle different server response codes
            if (serverResponse.equals("4")) {
              AppUtils.showMessageDialog(GamesActivity.this, getString(R.string.invite), 
                GamesActivity.this.getString(R.string.you_cannot_start_anymore_games));
            } else if (serverResponse.equals("2")) {
              AppUtils.showMessageDialog(GamesActivity.this, "Unknown Player", 
                "Could not find information about the other player.");
            } else if (serverResponse.equals("1")) {
              AppUtils.showToast(getApplicationContext(), getString(R.string.game_invitation_was_sent));
            }
          }
        });
      }
    });
  }

  // Send rematch invitation for American Yatzy games
  private void inviteToRematchAmerican(String opponentEmail) {
    String currentUser = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("email", "");
    String currentPassword = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("password", "");
    
    // Same reply handling as inviteToRematchClassic, using the American (Yahtzee) invitation
    // request.
    com.dradebex.server.ServerRequests2.sendYahtzeeInvitationWithLimit(this, currentUser, currentPassword, opponentEmail, 
    new com.dradebex.server.ResponseCallback() {
      public void onFailure(ServerError serverError) {}

      public void onReply(final String serverResponse) {
        uiHandler.post(new Runnable() {
          public void run() {
            if (isFinishing()) return;

            // Handle different server response codes
            if (serverResponse.equals("4")) {
              AppUtils.showMessageDialog(GamesActivity.this, getString(R.string.invite), 
                GamesActivity.this.getString(R.string.you_cannot_start_anymore_games));
            } else if (serverResponse.equals("2")) {
              AppUtils.showMessageDialog(GamesActivity.this, "Unknown Player", 
                "Could not find information about the other player.");
            } else if (serverResponse.equals("1")) {
              AppUtils.showToast(getApplicationContext(), getString(R.string.game_invitation_was_sent));
            }
          }
        });
      }
    });
  }

  // Check if user has reached game limit
  private boolean checkGameLimit() {
    // The base limit is 20 active games.
    int maxGames = 20;
    
    // Premium raises the limit to 50.
    if (PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getBoolean("premiumApp", false)) {
      maxGames = 50;
    }
    
    // Later checks overwrite earlier ones. An admin account or the "hundredgames" option gives
    // 100, for example premium plus hundredgames ends at 100.
    if (AppUtils.isAdminAccount(PreferenceManager.getDefaultSharedPreferences(this).getString("email", ""))) {
      maxGames = 100;
    }

    // Accounts with the hundred games option
    if (PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getBoolean("hundredgames", false)) {
      // Because this check comes last, "hundredgames" gives 100 even without premium.
      maxGames = 100;
    }

    // activeGameCount comes from the last parsed list. A free account with 20 active games is
    // refused, while one with 19 may start or accept another.
    if (activeGameCount >= maxGames) {
      StringBuilder messageBuilder = new StringBuilder();
      messageBuilder.append(String.format(getString(R.string.we_are_sorry), maxGames));
      
      // The "in the free version" suffix is added only when neither premium nor the hundred-games
      // option is set.
      if (!PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getBoolean("premiumApp", false) && 
          !PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getBoolean("hundredgames", false)) {
        messageBuilder.append(" ");
        messageBuilder.append(getString(R.string._in_the_free_version));
      }
      
      AppUtils.showMessageDialog(this, getString(R.string.yatzy_world), messageBuilder.toString());
      return false;
    }
    
    return true;
  }

  // Update level progress display
  private void updateLevelProgress(String statsData) {
    if (isFinishing()) return;
    
    // userLevel comes from level and the point total from totalPoints of the STAT payload.
    levelInfo = new UserStats(statsData);
    // Thresholds come from the "lN_low" preferences with defaults 300, 1000, 2000, 5000 and 10000.
    // maxPoints is the span of the current level minus one, and pointsInLevel is the offset into
    // it. At level 2 with defaults, min is 300 and max is 1000 - 1 - 300 = 699, so 650 points
    // gives 350.
    float minPoints = 0F;
    float maxPoints = 0F;
    float playerPoints = levelInfo.totalPoints;
    float pointsInLevel = 0F;
    int userLevel = levelInfo.level;
    
    // maxPoints is the width of the current level's point range
    switch (userLevel) {
    // Level 6 has no case, so min and max stay 0. The level-6 branch below replaces the bar and
    // label instead.
    case 1:
      minPoints = 0F;
      maxPoints = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("l2_low", 300) - 1 - minPoints;
      pointsInLevel = playerPoints - minPoints;
      break;
    case 2:
      minPoints = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("l2_low", 300);
      maxPoints = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("l3_low", 1000) - 1 - minPoints;
      pointsInLevel = playerPoints - minPoints;
      break;
    case 3:
      minPoints = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("l3_low", 1000);
      maxPoints = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("l4_low", 2000) - 1 - minPoints;
      pointsInLevel = playerPoints - minPoints;
      break;
    case 4:
      minPoints = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("l4_low", 2000);
      maxPoints = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("l5_low", 5000) - 1 - minPoints;
      pointsInLevel = playerPoints - minPoints;
      break;
    case 5:
      minPoints = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("l5_low", 5000);
      maxPoints = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("l6_low", 10000) - 1 - minPoints;
      pointsInLevel = playerPoints - minPoints;
      break;
    }
    
    float progressPercentage = 0F;
    // The badge next to the back button is refreshed each time a STAT line is parsed.
    updateMessageIndicator();
    
    // Update UI with level info
    currentTitle.setText(String.format(getString(R.string.current_title_format), userLevel, levelInfo.title));
    // The bar works in points: its max is the level span and its progress is the points earned
    // inside the level.
    levelProgressBar.setMax((int)maxPoints);

    // Calculate progress percentage
    progressPercentage = pointsInLevel / maxPoints;
    // Continuing the level-2 example, the bar shows 350 of 699, and the label below reads 350/699
    // ≈ 0.50, printed as "50%".
    levelProgressBar.setProgress((int)pointsInLevel);
    levelProgressLabel.setText(String.format(getString(R.string.level_progress_label_format), userLevel));

    // Handle max level case
    if (userLevel == 6) {
      // The top level shows total points instead of a percentage. The bar is filled and hidden.
      levelProgressLabel.setText(getString(R.string.no_more_levels));
      levelProgress.setText(String.format(getString(R.string.points), (int)playerPoints));
      levelProgressBar.setMax(100);
      levelProgressBar.setProgress(100);
      levelProgressBar.setVisibility(View.INVISIBLE);
    } else {
      // Rounded to whole percent with "%.0f%%"; for example 0.5007 prints as "50%".
      levelProgress.setText(String.format("%.0f%%", progressPercentage * 100));
    }
  }

  // Update message indicator icon
  void updateMessageIndicator() {
    // The badge is shown when "android_new_app" is 1, or when "show_alert_for_message" is 1 and
    // "android_mes" is non-empty.
    if ((PreferenceManager.getDefaultSharedPreferences(getApplicationContext().getApplicationContext()).getInt("android_new_app", 0) == 1) || 
        ((PreferenceManager.getDefaultSharedPreferences(getApplicationContext().getApplicationContext()).getInt("show_alert_for_message", 0) == 1) && 
         !PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("android_mes", "").equals(""))){
      messageCounter.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "notification_one"));
      // Sizes are in density-independent units, multiplied by the screen density.
      DisplayMetrics displayMetrics = ViewFactory.getDisplayMetrics(this);
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)messageCounter.getLayoutParams();
      // The badge is placed from the back button's right and top edges. At density 2 its left
      // margin is getRight() - 20 px and its top margin is getTop() - 10 px.
      layoutParams.setMargins((int)(backButton.getRight() - 10 * displayMetrics.density), 
                               (int)(backButton.getTop() - 5 * displayMetrics.density), 
                               (int)(backButton.getRight() + 30 * displayMetrics.density), 
                               (int)(backButton.getTop() + 30 * displayMetrics.density));
      // The badge is 30 dp square, which is 60 px at density 2.
      layoutParams.width = (int)(30 * displayMetrics.density);
      layoutParams.height = (int)(30 * displayMetrics.density);
      messageCounter.setLayoutParams(layoutParams);
      messageCounter.requestLayout();
      messageCounter.setVisibility(View.VISIBLE);
    } else {
      messageCounter.setVisibility(View.INVISIBLE);
    }
  }

  // Play notification sound
  private void playNotificationSound() {
    // The sound plays only when the "sound" preference is on.
    if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("sound", false)) {
      try {
        // onPause releases the player and sets it to null, so it is rebuilt and the sound reloaded
        // on first use after a resume.
        if (soundPlayer == null) {
          soundPlayer = new SoundPlayer();
          soundPlayer.init(getBaseContext());
          soundPlayer.loadSound(1, R.raw.elevator);
        }
        // Any failure, including OutOfMemoryError, is swallowed so a sound problem never
        // interrupts the list update.
        soundPlayer.playSound(1);
      } catch (OutOfMemoryError e) {
      } catch (Exception e) {}
    }
  }

  // Build a game row view for the game list
  private View buildGameRow(com.dradebex.game.PlayerEntry gameEntry, boolean isSentInvitation) {
    View gameRowView;
    // Sent invitations use their own row layout. All other sections share the game layout.
    if (isSentInvitation) {
      gameRowView = inflater.inflate(R.layout.sent_invitation_layout, null);
    } else {
      gameRowView = inflater.inflate(R.layout.gamelayout, null);
    }
    
    // Set up player profile image
    final ImageView playerImageView = gameRowView.findViewById(R.id.playerimage);
    ViewGroup.LayoutParams layoutParams = playerImageView.getLayoutParams();
    DisplayMetrics metrics = ViewFactory.getDisplayMetrics(this);
    // Scales images by 1.2 on extra-large and 1.1 on large screens, and by 1 otherwise.
    double scaleFactor = 1;
    
    // Apply scale factor based on screen size
    if (AppUtils.isExtraLargeScreen(getApplicationContext())) {
      scaleFactor = 1.2;
    } else if (AppUtils.isLargeScreen(getApplicationContext())) {
      scaleFactor = 1.1;
    }
    
    // The picture is 60 dp times the scale. For example, a large screen at density 3 gives 60 × 3
    // × 1.1 = 198 px.
    layoutParams.height = (int)(60 * metrics.density * scaleFactor);
    layoutParams.width = (int)(60 * metrics.density * scaleFactor);
    playerImageView.setLayoutParams(layoutParams);

    // Set up game type icon
    final ImageView gameTypeImageView = gameRowView.findViewById(R.id.gameTypeImage);
    ViewGroup.LayoutParams typeImageParams = gameTypeImageView.getLayoutParams();
    
    // The game-type icon is 20 dp times the same scale.
    typeImageParams.height = (int)(20 * metrics.density * scaleFactor);
    typeImageParams.width = (int)(20 * metrics.density * scaleFactor);
    gameTypeImageView.setLayoutParams(typeImageParams);

    // A gameType outside 1 to 3 leaves the layout's default icon.
    if (gameEntry.gameType == 1) {
      gameTypeImageView.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "gametype_classic"));
    } else if (gameEntry.gameType == 2) {
      gameTypeImageView.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "gametype_maxi"));
    } else if (gameEntry.gameType == 3) {
      gameTypeImageView.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "gametype_american"));
    }

    // Load profile image or use default
    Bitmap profilePicture = profileImageLoader.getProfilePicture(gameEntry.player2Key);
    // If no picture is available yet, the default "user" drawable is shown. ProfileImageListener
    // swaps in the real picture when it becomes ready.
    if (profilePicture != null) {
      playerImageView.setImageBitmap(profilePicture);
    } else {
      playerImageView.setImageDrawable(DrawableCache.getInstance().loadDrawable(this, "user"));
    }

    // Set up text views
    final TextView playerNameTextView = gameRowView.findViewById(R.id.game_with_player);
    final TextView statusTextView = gameRowView.findViewById(R.id.game_status);
    final TextView userTitleTextView = gameRowView.findViewById(R.id.userTitle);
    final TextView timeTextView = gameRowView.findViewById(R.id.game_time);
    
    userTitleTextView.setText(String.format("%s  ", gameEntry.userTitle));
    timeTextView.setText(DateUtils.elapsedText(gameEntry.lastMoveTime));

    // Set game status text based on game type
    if (gameEntry.status == 99) {
      // Status 99 rows are invitations. The text says "to" the player for sent invitations and
      // "from" the player for received ones.
      String playerName = gameEntry.player2Name;
      if (isSentInvitation) {
        playerNameTextView.setText(String.format(getString(R.string.invitation_to_player), playerName));
      } else {
        playerNameTextView.setText(String.format(getString(R.string.invitation_from_player), playerName));
      }
    } else {
      String opponentName;
      // For games, the opponent is whichever player is not the stored email. If player1Key is the
      // user, player2Name is shown; otherwise player1Name is shown.
      if (gameEntry.player1Key.equals(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("email", ""))) {
        opponentName = gameEntry.player2Name;
      } else {
        opponentName = gameEntry.player1Name;
      }
      
      playerNameTextView.setText(String.format(getString(R.string.game_with_player), opponentName));
    }

    // The status text is shown exactly as the entry carries it.
    statusTextView.setText(gameEntry.statusText);

    // Show chat indicator if messages exist
    if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("chat", false)) {
      // The unread count stored by fetchServerMessages is looked up by player2Key. The indicator
      // is only made visible when the count is above 0.
      int messageCount = CountStore.getInstance().getCount(gameEntry.player2Key);
      if (messageCount > 0) {
        ImageView messageIndicator = gameRowView.findViewById(R.id.message);
        messageIndicator.setImageDrawable(DrawableCache.getInstance().loadDrawable(this, "message_indicator"));
        messageIndicator.setVisibility(View.VISIBLE);
      }
    }

    // The tag carries the entry to the click and context-menu listeners and to updatePlayerImages.
    gameRowView.setTag(gameEntry);
    return gameRowView;
  }

  // Build a random game request row
  private View buildRandomRequestRow(String gameTypeChar) {
    // Builds one random-request row. It uses the same image sizing as buildGameRow but sets no tag
    // and no player picture.
    View requestRowView = inflater.inflate(R.layout.request_randomgame_layout, null);

    final ImageView playerImageView = requestRowView.findViewById(R.id.playerimage);
    ViewGroup.LayoutParams layoutParams = playerImageView.getLayoutParams();
    DisplayMetrics metrics = ViewFactory.getDisplayMetrics(this);
    double scaleFactor = 1;
    
    // Apply scale factor based on screen size
    if (AppUtils.isExtraLargeScreen(getApplicationContext())) {
      scaleFactor = 1.2;
    } else if (AppUtils.isLargeScreen(getApplicationContext())) {
      scaleFactor = 1.1;
    }
    
    layoutParams.height = (int)(60 * metrics.density * scaleFactor);
    layoutParams.width = (int)(60 * metrics.density * scaleFactor);
    playerImageView.setLayoutParams(layoutParams);

    final TextView gameTitleTextView = requestRowView.findViewById(R.id.gameTitle);
    final ImageView gameTypeImageView = requestRowView.findViewById(R.id.gameTypeImage);
    ViewGroup.LayoutParams typeImageParams = gameTypeImageView.getLayoutParams();
    
    typeImageParams.height = (int)(20 * metrics.density * scaleFactor);
    typeImageParams.width = (int)(20 * metrics.density * scaleFactor);
    gameTypeImageView.setLayoutParams(typeImageParams);

    // Set game type and title based on game type char
    if (gameTypeChar.equalsIgnoreCase("C")) {
      // Type letters are matched case-insensitively. Any letter other than C, M or A leaves the
      // layout's default icon and title.
      gameTypeImageView.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "gametype_classic"));
      gameTitleTextView.setText(getString(R.string.classic_yatzy));
    } else if (gameTypeChar.equalsIgnoreCase("M")) {
      gameTypeImageView.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "gametype_maxi"));
      gameTitleTextView.setText(getString(R.string.maxi_yatzy_small));
    } else if (gameTypeChar.equalsIgnoreCase("A")) {
      gameTypeImageView.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "gametype_american"));
      // The American title comes from the "yahtzee_title" preference, with "American Yatzy" as the
      // default.
      gameTitleTextView.setText(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("yahtzee_title", "American Yatzy"));
    }

    // No tag is set, so the row is ignored when images are refreshed.
    return requestRowView;
  }

  // Open game in appropriate activity type
  private void openGameBoard(View gameRowView) {
    // The board activity is chosen by an implicit action string for the entry's gameType.
    String activityClassName = null;
    com.dradebex.game.PlayerEntry gameEntry = (com.dradebex.game.PlayerEntry)gameRowView.getTag();
    
    // Select activity based on game type
    switch (gameEntry.gameType) {
    case 1:
      activityClassName = "com.dradebex.activity.CLASSICYATZYGAMEBOARD";
      break;
    case 2:
      activityClassName = "com.dradebex.activity.MAXIYATZYGAMEBOARD";
      break;
    case 3:
      activityClassName = "com.dradebex.activity.YAHTZEEGAMEBOARD";
      break;
    }
    
    if (AppConstants.DEBUG_LOGGING) {
      Log.d(LOG_TAG, "Gametype: " + activityClassName);
    }
    
    // Only the game id is passed as the "gameID" extra. The board screen loads the rest itself.
    Intent gameBoardIntent = new Intent(activityClassName);
    gameBoardIntent.putExtra("gameID", gameEntry.gameId);
    startActivity(gameBoardIntent);
  }

  // Update player images in a layout
  private void updatePlayerImages(LinearLayout gameLayout, String playerEmail) {
    // A null layout means onDestroy has run, so nothing is updated.
    if (gameLayout == null) return;
    
    DisplayMetrics metrics = ViewFactory.getDisplayMetrics(this);
    
    // Goes through every row in the section. Rows without a tag (random requests) are skipped by
    // the null check.
    for (int i = 0; i < gameLayout.getChildCount(); i++) {
      View childView = gameLayout.getChildAt(i);
      com.dradebex.game.PlayerEntry gameEntry = (com.dradebex.game.PlayerEntry)childView.getTag();
      
      if (gameEntry != null) {
        if (AppConstants.DEBUG_LOGGING) {
          Log.d(LOG_TAG, "Update GameOverview");
        }
        
        // Only rows whose opponent key (player2Key) matches the notified email are updated.
        if (gameEntry.player2Key.equals(playerEmail)) {
          if (AppConstants.DEBUG_LOGGING) {
            Log.d(LOG_TAG, "Other player image");
          }
          
          // Found matching player, update their image
          ImageView playerImageView = childView.findViewById(R.id.playerimage);
          
          if (playerImageView != null) {
            ViewGroup.LayoutParams layoutParams = playerImageView.getLayoutParams();
            double scaleFactor = 1;

            // Apply scale factor based on screen size
            if (AppUtils.isExtraLargeScreen(this)) {
              scaleFactor = 1.2;
            } else if (AppUtils.isLargeScreen(getApplicationContext())) {
              scaleFactor = 1.1;
            }

            layoutParams.height = (int)(60 * metrics.density * scaleFactor);
            layoutParams.width = (int)(60 * metrics.density * scaleFactor);
            playerImageView.setLayoutParams(layoutParams);

            // Reads the shared BitmapCache under AppUtils.toCacheKey(email), and falls back to the
            // default picture when nothing is cached.
            Bitmap cachedPicture = BitmapCache.getInstance().get(AppUtils.toCacheKey(playerEmail));

            // The picture is read from the shared BitmapCache, so this depends on the picture
            // manager having stored it there under the same key.
            if (cachedPicture != null) {
              if (AppConstants.DEBUG_LOGGING) {
                Log.d(LOG_TAG, "Found image for user");
              }
              
              playerImageView.setImageBitmap(cachedPicture);
            } else {
              if (AppConstants.DEBUG_LOGGING) {
                Log.d(LOG_TAG, "No image found for user, use default");
              }
              
              playerImageView.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "user"));
            }

            // The row is redrawn and laid out again so the new image and size take effect at once.
            childView.invalidate();
            childView.requestLayout();
          }
        }
      }
    }
  }

  // Slide out banner ad animation
  private void slideOutBanner() {
    // Only non-premium users have a provider banner. bannerLayout is null after onDestroy, and
    // then nothing happens.
    if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("premiumApp", false) && bannerLayout != null) {
      Animation slideOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.banner_move_down);
      slideOut.setAnimationListener(new Animation.AnimationListener() {
        public void onAnimationStart(Animation animation) {}
        public void onAnimationRepeat(Animation animation) {}

        // The banner is hidden only when the slide-down animation ends, so it stays on screen
        // while it animates out.
        public void onAnimationEnd(Animation animation) {
          bannerLayout.setVisibility(View.INVISIBLE);
        }
      });
      bannerLayout.startAnimation(slideOut);
    }
  }

  // Close banner ad
  private void closeBannerAd() {
    // Suspends the WBG banner and hides its area without destroying it. showBannerView can resume
    // it later.
    if (adBannerHolder != null) {
      adBannerHolder.suspend();
      wbgBannerLayout.setVisibility(View.INVISIBLE);
    }
  }
  
  // Initialize onCreate - called when activity is created
  public void onCreate(Bundle savedInstanceState) {
    // Sets up handlers, views, listeners, ads and the sound player. onResume then starts account
    // checks and polling.
    super.onCreate(savedInstanceState);
    
    if (AppConstants.DEBUG_LOGGING) {
      Log.d(LOG_TAG, "onCreate");
    }
    
    // Both handlers are tied to the main looper, so callbacks posted from any thread run on the UI
    // thread.
    uiHandler = new Handler(Looper.getMainLooper());
    mainHandler = new Handler(Looper.getMainLooper());
    setContentView(R.layout.games);
    
    // Set up swipe refresh
    swipeRefreshLayout = findViewById(R.id.swipe_container);
    // This activity is the pull-to-refresh listener, through onRefresh.
    swipeRefreshLayout.setOnRefreshListener(this);
    refreshTextView = findViewById(R.id.refreshTextView);
    
    // Must be set before any row is built, because buildGameRow and buildRandomRequestRow inflate
    // with it.
    inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // Set up user stats background
    statsBackground = findViewById(R.id.userStatbg);
    // Tapping the stats area opens the signed-in user's own statistics, using the stored email and
    // nickname.
    statsBackground.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        slideOutBanner();
        openUserStats(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("email", ""),
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("nickname", ""));
      }
    });

    // Set up statistics image
    statisticsImage = findViewById(R.id.statistics);
    statisticsImage.setImageDrawable(DrawableCache.getInstance().loadDrawable(getApplicationContext(), "table_more_arrow"));
    ViewFactory.setRelativeImageSize(statisticsImage, (int)(20 * ViewFactory.getDisplayMetrics(this).density), 
    (int)(20 * ViewFactory.getDisplayMetrics(this).density));

    // Set up back button
    backButton = findViewById(R.id.backButton);
    // The back button receives this activity through bindActivity.
    backButton.bindActivity(this);

    // Set up new game button
    newGameButton = findViewById(R.id.newgame);
    newGameButton.setOnClickListener(new View.OnClickListener(){
      public void onClick(View v){
        // The limit uses activeGameCount from the last parsed list, so before the first parse it
        // is 0 and the check passes.
        if (!checkGameLimit()) return;
        slideOutBanner();
        startActivity(new Intent("com.dradebex.activity.NEW_GAME"));
      }
    });

    // Get references to UI components
    messageCounter = findViewById(R.id.messageCounter);
    currentTitle = findViewById(R.id.current_title);
    levelProgressLabel = findViewById(R.id.level_progress_label);
    levelProgress = findViewById(R.id.level_progress);
    levelProgressBar = findViewById(R.id.progressBar1);
    startNewGameText = findViewById(R.id.start_new_game);
    startNewGameText.setVisibility(View.GONE);
    gameInvitationsHeader = findViewById(R.id.gameInvitationsHeader);
    yourTurnHeader = findViewById(R.id.yourTurnHeader);
    gameInvitationLayout = findViewById(R.id.gameInvitation);
    yourTurnLayout = findViewById(R.id.gameYourTurn);
    theirTurnLayout = findViewById(R.id.gameTheirTurn);
    finishedGamesLayout = findViewById(R.id.gameFinished);
    requestedRandomLayout = findViewById(R.id.gameRequestedRandom);
    sentInvitationLayout = findViewById(R.id.gameMySentInvitation);
    theirTurnHeader = findViewById(R.id.theirTurnHeader);
    finishedGamesHeader = findViewById(R.id.finishedGamesHeader);
    mySentInvitationHeader = findViewById(R.id.mySentInvitationHeader);
    requestedRandomHeader = findViewById(R.id.requestedRandomHeader);
    // Created with the shared listener, so ready pictures are pushed into rows through
    // ProfileImageListener.
    profileImageLoader = new ProfilePictureManager(this, profileImageListener);

    // Scroll to bottom of list
    final ScrollView scrollView = findViewById(R.id.scrolllist);
    // Posted so the scroll runs after the first layout pass, when the content height is known.
    scrollView.post(new Runnable(){
      public void run(){
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
      }
    });
    
    // Initialize ads if not premium user
    if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("premiumApp", false)) {
      // Banner containers are only looked up for non-premium users, and initAds is only called for
      // them.
      bannerLayout = findViewById(R.id.banner);
      wbgBannerLayout = findViewById(R.id.wbgbanner);
      initAds();      
    }

    // Initialize sound player
    soundPlayer = new SoundPlayer();
    // The notification sound is loaded up front as sound id 1, the id that playNotificationSound
    // plays.
    soundPlayer.init(getBaseContext());
    soundPlayer.loadSound(1, R.raw.elevator);
      
    // Makes the first timer tick after creation pass isRefresh as true to the server.
    refreshAllowed = true;
  }
}
