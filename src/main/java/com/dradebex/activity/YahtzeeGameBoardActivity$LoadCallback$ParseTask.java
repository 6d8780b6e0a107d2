package com.dradebex.activity;

import android.util.Log;

import com.dradebex.AppConstants;
import com.dradebex.game.GameParser2;

/**
 * Parses the game reply on the UI thread and hands the result to the activity.
 */
class YahtzeeGameBoardActivity$LoadCallback$ParseTask implements Runnable {

	private final YahtzeeGameBoardActivity$LoadCallback callback;
	private final String response;
	
	YahtzeeGameBoardActivity$LoadCallback$ParseTask(YahtzeeGameBoardActivity$LoadCallback callback, String response) {
		this.callback = callback;
		this.response = response;
	}
	
	@Override
	public void run() {
	    if (callback.activity.isFinishing()) {
	        return;
	    }

	    if (AppConstants.DEBUG_LOGGING) {
	        Log.d(YahtzeeGameBoardActivity.getLogTag(), response);
	    }

	    // Any parse exception closes the board.
	    try {
	        YahtzeeGameBoardActivity.setGame(callback.activity, GameParser2.parseGame(response));
	    } catch (Exception e) {
	        if (AppConstants.DEBUG_LOGGING) {
	            e.printStackTrace();
	        }
	        callback.activity.finish();
	        return;
	    }
	     
	    // A missing engine after setGame is also treated as a failed load. callV1 runs only after
	    // both checks pass.
	    if (YahtzeeGameBoardActivity.getGameEngine(callback.activity) == null) {
	        callback.activity.finish();
	        return;
	    }

	    YahtzeeGameBoardActivity.callV1(callback.activity, callback.fromBundle);
	}
}
