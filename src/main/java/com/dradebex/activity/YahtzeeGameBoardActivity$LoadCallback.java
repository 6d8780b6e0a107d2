package com.dradebex.activity;

import com.dradebex.AppConstants;
import com.dradebex.server.ResponseCallback;
import com.dradebex.server.ServerError;

/**
 * Handles the game-load reply. onError carries the response and queues parsing on the UI handler;
 * onSuccess carries a ServerError and closes the board.
 */
class YahtzeeGameBoardActivity$LoadCallback implements ResponseCallback {

	final YahtzeeGameBoardActivity activity;
	final boolean fromBundle;

	YahtzeeGameBoardActivity$LoadCallback(YahtzeeGameBoardActivity activity, boolean fromBundle) {
		this.activity = activity;
		this.fromBundle = fromBundle;
	}

	@Override
	public void onError(String response) {
		try {
			YahtzeeGameBoardActivity.getUiHandler(activity).post(new YahtzeeGameBoardActivity$LoadCallback$ParseTask(this, response));			
		} catch (OutOfMemoryError e1) {
			if (AppConstants.DEBUG_LOGGING) {
          		e1.printStackTrace();
           	}
			activity.finish();
		} catch (Exception e2) {
			if (AppConstants.DEBUG_LOGGING) {
            	e2.printStackTrace();
        	}
			activity.finish();
		}	
	}

	@Override
	public void onSuccess(ServerError error) {
		if (AppConstants.DEBUG_LOGGING) {
			error.printStackTrace();
		}
	    activity.finish();
	}
}
