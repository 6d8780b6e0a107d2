/*
 * Keeps one static Handler, built by the first initUiHandler call on the calling thread's Looper,
 * so post can queue Runnables on that thread; post needs initUiHandler to have run first.
 */
package com.braneria.sdk.core;

import android.os.Handler;
import android.os.Looper;

public class UiThreadHandler {

    private static Handler handler;
    
    public static void initUiHandler() {
      
      Looper.getMainLooper();
      if ( handler == null ) {
        if ( Thread.currentThread().getId() != 1 ) {
          Logger2.errorForScript("Initializing UiThreadHandler from a non-UI Thread!");
        }
        UiThreadHandler.handler = new Handler();
      }
      
    }
    
    private UiThreadHandler(){}
    
    public static boolean post(Runnable r) {
      return handler.post(r);
    }
    
}
