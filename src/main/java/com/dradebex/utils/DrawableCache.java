/*
 * Loads Android drawable resources by entry name and keeps them in one process-wide LRU memory
 * cache. It also offers a standalone helper that returns a copy of a bitmap with rounded corners.
 * The single instance is built during class initialization, and its constructor creates the static
 * cache, so callers go through getInstance and then call loadDrawable or clear. Both of those lock
 * on the cache object, so each caller's lookup, resource load and insertion happen as one step.
 * The string constants are the keys callers pass to loadDrawable.
 */
package com.dradebex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.collection.LruCache;

import com.dradebex.AppConstants;

public final class DrawableCache {

	// A LRU based memory cache for drawable images.
	private static LruCache<String, Drawable> drawableCache;   

	// Keys for all drawable images.
	public static final String logo = "logo480x225";
	public static final String background = "background";
	public static final String help = "help";
	public static final String tableMoreArrow = "table_more_arrow";
	public static final String lock = "lock";
	public static final String scoreboardShadow= "scoreboard_shadow";	
	public static final String dice1 = "dice_1";
	public static final String dice2 = "dice_2";
	public static final String dice3 = "dice_3";
	public static final String dice4 = "dice_4";
	public static final String dice5 = "dice_5";
	public static final String dice6 = "dice_6";
	public static final String dice1Held = "dice_1_held";
	public static final String dice2Held = "dice_2_held";
	public static final String dice3Held = "dice_3_held";
	public static final String dice4Held = "dice_4_held";
	public static final String dice5Held = "dice_5_held";
	public static final String dice6Held = "dice_6_held";
	public static final String rollWhite = "roll_white";
	public static final String rollBlack = "roll_black";
	public static final String rollDisabled = "roll_disabled";
	public static final String maxiRollWhite = "maxi_roll_white";
	public static final String maxiRollBlack = "maxi_roll_black";
	public static final String maxiRollDisabled = "maxi_roll_disabled";
	public static final String dice1Small = "dice_1_small";
	public static final String dice2Small = "dice_2_small";
	public static final String dice3Small = "dice_3_small";
	public static final String dice4Small = "dice_4_small";
	public static final String dice5Small = "dice_5_small";
	public static final String dice6Small = "dice_6_small";	
	public static final String userIcon = "user";
	public static final String trophy = "trophy";
	public static final String blockedUser = "blocked_user";
	public static final String newGame1 = "newgame_1";
	public static final String newGame2 = "newgame_2";
	public static final String newGame3 = "newgame_3";
	public static final String newGame4 = "newgame_4";
	public static final String newGame5 = "newgame_5";
	public static final String newGame6= "newgame_6";
	public static final String newGame7 = "newgame_7";
	public static final String gameTypeClassic = "gametype_classic";
	public static final String gameTypeMaxi = "gametype_maxi";
	public static final String gameTypeAmerican = "gametype_american";
	public static final String gameTypeBannerClassic = "gametype_banner_classic";
	public static final String gameTypeBannerMaxi = "gametype_banner_maxi";
	public static final String gameTypeBannerAmerican = "gametype_banner_american";
	public static final String check = "check";
	public static final String checkSquare = "check_square";
	public static final String arrowRightRed = "arrow_right_red";
	public static final String arrowRightRedHeld = "arrow_right_red_held";	
	public static final String arrowLeftRed = "arrow_left_red"; 
	public static final String arrowLeftRedHeld = "arrow_left_red_held";
	public static final String arrowRight= "arrow_right";
	public static final String arrowRightHeld = "arrow_right_held";	
	public static final String arrowLeft= "arrow_left";
	public static final String arrowLeftHeld = "arrow_left_held";	
	public static final String facebookIcon = "facebook_icon";
	public static final String twitter = "twitter";
	public static final String dradeBexCom = "yatzyworldcom";
	public static final String world= "world";
	public static final String randomPlayer = "random_player";
	public static final String findPlayer = "find_player";
	public static final String infoIcon = "info_icon";
	public static final String buttonPlay = "button_play";
	public static final String buttonRankings = "button_rankings";
	public static final String buttonSettings = "button_settings";
	public static final String buttonStore = "button_store";
	/**
	 * Each menu key holds the same string as the matching button key above, so both names read and
	 * fill one shared cache entry.
	 */
	public static final String menuButtonPlay = "button_play";
	public static final String menuButtonRankings = "button_rankings";
	public static final String menuButtonSettings = "button_settings";
	public static final String menuButtonStore = "button_store";
	public static final String menu = "button_menu";
	public static final String menuHeld = "button_menu_down";	
	public static final String back = "button_back";
	public static final String backHeld = "button_back_down";	
	public static final String chat = "button_chat";
	public static final String chatHeld = "button_chat_down";
	public static final String facebookSmallerIcon = "facebook_smaller_icon";
	public static final String messageIndicator = "message_indicator";
	public static final String animDice1 = "animdice1";
	public static final String animDice2 = "animdice2";
	public static final String animDice3 = "animdice3";
	public static final String animDice4 = "animdice4";
	public static final String animDice5 = "animdice5";
	public static final String animDice6 = "animdice6";
	public static final String animDice7 = "animdice7";
	public static final String animDice8 = "animdice8";
	public static final String animDice9 = "animdice9";
	public static final String animDice10 = "animdice10";
	public static final String animDice11 = "animdice11";
	public static final String animDice12 = "animdice12";
	public static final String animDice13 = "animdice13";
	public static final String animDice14 = "animdice14";
	public static final String animDice15 = "animdice15";
	public static final String animDice16 = "animdice16";
	public static final String animDice17 = "animdice17";
	public static final String animDice18 = "animdice18";
	public static final String animDice19 = "animdice19";
	public static final String animDice20 = "animdice20";
	public static final String reportAd = "report_ad";
	public static final String lastDraw1 = "lastdraw1";
	public static final String lastDraw2 = "lastdraw2";
	public static final String lastDraw3 = "lastdraw3";
	public static final String lastDraw4 = "lastdraw4";
	public static final String lastDraw5 = "lastdraw5";
	public static final String lastDraw6 = "lastdraw6";
	public static final String lastDraw7 = "lastdraw7";
	public static final String lastDraw8 = "lastdraw8";
	public static final String newStar = "newstar";
	public static final String menuBg = "menu_bg";
	public static final String invitePlayer = "invite_player";
	public static final String settingsFriends = "settings_friends";
	public static final String settingsAccount = "settings_account";
	public static final String settingsOther = "settings_other";
	public static final String moreGames = "more_games";
	public static final String notificationOne = "notification_one";
	
	
	private static final DrawableCache instance = new DrawableCache();

	private static final String drawableFolder = "drawable";
	private final static String drawablePrefix = drawableFolder + "/";
	
	/**
	 * The VM heap limit in kilobytes; for example a 192 MB limit gives 196608.
	 */
	final int maxCacheKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
	/**
	 * One sixth of that limit becomes the cache budget, 32768 for the 192 MB example. These
	 * instance fields are set before the constructor body runs, so the constructor can read
	 * cacheSize.
	 */
	final int cacheSize = maxCacheKb / 6;

	private DrawableCache() {
		// Initialize drawable cache.
		drawableCache = new LruCache<String, Drawable>(cacheSize) {
			// Each entry weighs its intrinsic pixel count divided by 1024 with integer division.
			// The 480 by 225 logo weighs 108000 / 1024 = 105, and a drawable under 1024 pixels
			// weighs 0, so it adds nothing to the budget.
			@Override
			protected int sizeOf(String key, Drawable item) {
				// The cache size will be measured in kilobytes rather than
				// number of items.
				return item.getIntrinsicHeight() * item.getIntrinsicWidth() / 1024; 
			}        
		};

	}

	/**
	 * Returns the single instance of this class.
	 */
	public static DrawableCache getInstance() {
		return instance;
	}
	
	/**
	 * Static method for rounding the corners of an image.
	 */
	public static Bitmap roundCorners(Bitmap bitmap, int radius) {
		// Stays null if any step below throws, so callers get null instead of an exception, for
		// example for a null source or a failed allocation.
		Bitmap output = null;
		try { 
			// Same size as the source, in ARGB_4444 so the result keeps an alpha channel for its
			// transparent corners.
			output = Bitmap.createBitmap(bitmap.getWidth(),  
					bitmap.getHeight(), Bitmap.Config.ARGB_4444); 
			Canvas canvas = new Canvas(output);

			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); 
			final RectF rectF = new RectF(rect);
			final float roundPx = radius; 

			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0); 
			paint.setColor(0xFF424242);
			// Draws the mask: an opaque rounded rectangle with one radius on both axes. Only its
			// alpha matters, since SRC_IN keeps source pixels where the mask is opaque and
			// discards the mask colour.
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint); 

			// SRC_IN is set only after the mask is drawn, so the bitmap drawn next is clipped to
			// the mask's shape and copied one to one, because source and target rectangles are
			// equal.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN)); 
			canvas.drawBitmap(bitmap, rect, rect, paint); 
		} catch(Exception e) {
			if(AppConstants.DEBUG_LOGGING)
				e.printStackTrace();
		}				
		return output;
	}


	/**
	 * Clear drawable cache.
	 */
	public void clear() {
		// Locks the same object as loadDrawable, so eviction never interleaves with a lookup and
		// insert in progress.
		synchronized (drawableCache) {
			drawableCache.evictAll();
		}
	}

	/**
	 * Load a drawable image from resources, or pick from memory cache.
	 * @param c The context used to access resources.
	 * @param key The resource key of the drawable image as defined in XML (but without the @drawable/ prefix)
	 */
	public Drawable loadDrawable(Context c, String key) {
		// The lock covers the lookup, the resource load and the put. Two threads asking for the
		// same missing key therefore load it once, and the second finds it cached. A hit from get
		// also becomes most recently used.
		synchronized (drawableCache) {
			Drawable result = drawableCache.get(key);
			if (result == null) {	
				// Image is not in memory cache. Load it from resources.
				try {
					// Fetch identifier.
					int id = c.getResources().getIdentifier(drawablePrefix + key, drawableFolder, c.getPackageName());			
					// With identifier 0 this throws, and the catch below absorbs it. An unknown
					// key therefore returns null, nothing is cached, and the next call for that
					// key retries the load.
					result = c.getResources().getDrawable(id);
					// Insert drawable to cache.
					drawableCache.put(key, result);
				} catch(Exception e) {
					if(AppConstants.DEBUG_LOGGING) {
						e.printStackTrace();
					}
				}			
			}
			// Every caller of one key receives the same Drawable object while it stays cached, so
			// state set on it, such as bounds or alpha, is seen by the others.
			return result;
		}
	}

}
