/*
 * Runs on the main handler and parses the server reply with GameParser3, storing the result as the
 * activity's game session. It does nothing if the activity is already finishing. A parse exception
 * or a null session finishes the activity; otherwise callUpdateTurnState receives the callback's
 * flag.
 */
package com.dradebex.activity;

import android.util.Log;

import com.dradebex.AppConstants;
import com.dradebex.game.GameParser3;

class GameStateUpdater implements Runnable {
  final GameServerCallback callback;
  final String response;

  @Override
  public void run() {
    if (callback.activity.isFinishing()) {
      return;
    }

    if (AppConstants.DEBUG_LOGGING) {
      Log.d(ClassicYatzyGameBoardActivity.getLogTag(), response);
    }

    try {
      ClassicYatzyGameBoardActivity.setGameSession(callback.activity, GameParser3.parse(response));
    } catch (Exception e) {
      if (AppConstants.DEBUG_LOGGING) {
        e.printStackTrace();
      }

      callback.activity.finish();
      return;
    }

    if (ClassicYatzyGameBoardActivity.getGameSession(callback.activity) == null) {
      callback.activity.finish();
    } else {
      ClassicYatzyGameBoardActivity.callUpdateTurnState(callback.activity, callback.flag);
    }
  }

  GameStateUpdater(GameServerCallback serverCallback, String serverResponse) {
    callback = serverCallback;
    response = serverResponse;
  }
}
