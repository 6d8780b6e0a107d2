/*
 * Turns a server reply into the game on the board: the reply text is parsed on the activity's UI
 * handler into a game engine stored on the activity, and then the hold state is set from the
 * reload flag. A parse exception, a null engine, a failure while posting or a server failure all
 * finish the activity, so the board never stays open without a game.
 */
package com.dradebex.activity;

import android.util.Log;

import com.dradebex.AppConstants;
import com.dradebex.game.GameParser;
import com.dradebex.server.ResponseCallback;
import com.dradebex.server.ServerError;

class GameLoadCallback implements ResponseCallback {
    final boolean reload;
    final MaxiYatzyGameBoardActivity activity;

    GameLoadCallback(MaxiYatzyGameBoardActivity activity,boolean reload) {
        this.activity=activity;
        this.reload = reload;
    }

    @Override
    public void onReply(final String string) {
        try {
            // Parsing and engine changes run inside the posted Runnable, on the activity's UI
            // handler, not on the thread that delivered the reply.
            MaxiYatzyGameBoardActivity.getUiHandler(activity).post(new Runnable() {
                public void run() {
                    // The reply can arrive after the user has left; returning here keeps an engine
                    // from being installed into a closing activity.
                    if (activity.isFinishing()) {
                        return;
                    }
                    if (AppConstants.DEBUG_LOGGING) {
                        Log.d(MaxiYatzyGameBoardActivity.getTagName(), string);
                    }
                    try {
                        MaxiYatzyGameBoardActivity.setGameEngine(activity, GameParser.parse(string));
                    } catch (Exception e) {
                        if (AppConstants.DEBUG_LOGGING) {
                            e.printStackTrace();
                        }
                        activity.finish();
                        return;
                    }
                    // A parse that returns null without throwing is handled the same way as a
                    // parse error.
                    if (MaxiYatzyGameBoardActivity.getGameEngine(activity) == null) {
                        activity.finish();
                        return;
                    }
                    MaxiYatzyGameBoardActivity.setHoldState(activity, reload);
                }
            });
        } catch (final OutOfMemoryError e) {
            if (AppConstants.DEBUG_LOGGING) {
                e.printStackTrace();
            }
            activity.finish();
        } catch (final Exception e) {
            if (AppConstants.DEBUG_LOGGING) {
                e.printStackTrace();
            }
            activity.finish();
        }
    }

    @Override
    public void onFailure(final ServerError error) {
        if (AppConstants.DEBUG_LOGGING) {
            error.printStackTrace();
        }
        activity.finish();
    }
}
