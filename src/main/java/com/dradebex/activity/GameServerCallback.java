/*
 * Handles the game board's server reply. A reply is passed to a GameStateUpdater posted on the
 * activity's main handler. A failure, or any error thrown while posting, finishes the activity.
 */
package com.dradebex.activity;

import com.dradebex.AppConstants;
import com.dradebex.server.ResponseCallback;
import com.dradebex.server.ServerError;

class GameServerCallback implements ResponseCallback {
  final ClassicYatzyGameBoardActivity activity;
  /**
   * Stored only to be passed on to callUpdateTurnState.
   */
  final boolean flag;

  @Override
  public void onReply(String result) {
    try {
      ClassicYatzyGameBoardActivity.getMainHandler(activity).post(new GameStateUpdater(this, result));
    } catch (OutOfMemoryError error) {
      if (AppConstants.DEBUG_LOGGING) {
        error.printStackTrace();
      }

      activity.finish();
    } catch (Exception e) {
      if (AppConstants.DEBUG_LOGGING) {
        e.printStackTrace();
      }

      activity.finish();
    }
  }

  @Override
  public void onFailure(ServerError error) {
    if (AppConstants.DEBUG_LOGGING) {
      error.printStackTrace();
    }

    activity.finish();
  }

  GameServerCallback(ClassicYatzyGameBoardActivity boardActivity, boolean value) {
    activity = boardActivity;
    flag = value;
  }
}
