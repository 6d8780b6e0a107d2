/*
 * Shows a delay screen with a random tip and a dice countdown before letting the user leave. A
 * six-second timer ticking each second steps the dice image from 5 down to 1, then onFinish hides
 * the dice and reveals the close and upgrade buttons, which start hidden and disabled. Until then
 * Back and key exits are ignored, since each checks whether the close button is enabled. Upgrade
 * opens the store activity and finishes this one.
 */
package com.dradebex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradebex.R;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.DrawableCache;
import com.dradebex.utils.ViewFactory;

import org.apache.commons.lang3.RandomUtils;

public class AdSplashActivity extends Activity {
    private static final int TICK_INTERVAL_MS = 1000;

    private RelativeLayout rootLayout;
    private ImageView countdownImage;
    private TextView tipText;
    private Button closeButton, upgradeButton;
    /**
     * Total of six ticks of 1000 ms, i.e. 6000 ms; the dice frames are shown on the first five
     * ticks.
     */
    private DiceCountdown countdownTimer = new DiceCountdown(TICK_INTERVAL_MS*6, TICK_INTERVAL_MS);

    public class DiceCountdown extends CountDownTimer {
        /**
         * Next dice face to show, counted down once per tick; at 0 no case matches, so later ticks
         * leave the image unchanged.
         */
        int diceFrame = 5;

        public DiceCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void onFinish() {
            // Timer callbacks can arrive after the activity finishes or after onDestroy nulled the
            // views, so both are checked first.
            if (isFinishing()) {
                return;
            }
            if (countdownImage == null) {
                return;
            }
            // Swaps the dice for the two buttons; their enabled state is what onBackPressed and
            // onKeyUp test.
            countdownImage.setVisibility(View.INVISIBLE);
            upgradeButton.setEnabled(true);
            upgradeButton.setVisibility(View.VISIBLE);
            closeButton.setEnabled(true);
            closeButton.setVisibility(View.VISIBLE);
        }

        public void onTick(long millisUntilFinished) {
            if (isFinishing()) {
                return;
            }
            if (countdownImage == null) {
                return;
            }

            switch (diceFrame) {
                // Dice 5 -> 1
                case 5:
                    Drawable five = DrawableCache.getInstance().loadDrawable(AdSplashActivity.this.getApplicationContext(), "dice_5");
                    countdownImage.setBackgroundDrawable(five);
                    diceFrame--;
                    break;
                case 4:
                    Drawable four = DrawableCache.getInstance().loadDrawable(AdSplashActivity.this.getApplicationContext(), "dice_4");
                    countdownImage.setBackgroundDrawable(four);
                    diceFrame--;
                    break;
                case 3:
                    Drawable three = DrawableCache.getInstance().loadDrawable(AdSplashActivity.this.getApplicationContext(), "dice_3");
                    countdownImage.setBackgroundDrawable(three);
                    diceFrame--;
                    break;
                case 2:
                    Drawable two = DrawableCache.getInstance().loadDrawable(AdSplashActivity.this.getApplicationContext(), "dice_2");
                    countdownImage.setBackgroundDrawable(two);
                    diceFrame--;
                    break;
                case 1:
                    Drawable one = DrawableCache.getInstance().loadDrawable(AdSplashActivity.this.getApplicationContext(), "dice_1");
                    countdownImage.setBackgroundDrawable(one);
                    diceFrame--;
                    break;
            }
        }
    }

    private void initViews() {
        setContentView(R.layout.adsplash);
        rootLayout = findViewById(R.id.relativeLayout);
        countdownImage = findViewById(R.id.dice_countdowni);
        tipText = findViewById(R.id.upgrade_info);
        upgradeButton = findViewById(R.id.upgrade_premium);
        upgradeButton.setEnabled(false);
        upgradeButton.setVisibility(View.INVISIBLE);
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Starts the store activity by action string, naming this screen as the source,
                // and finishes so Back from the store does not return here.
                Intent myIntent = new Intent("com.dradebex.activity.MAINSTORE");
                myIntent.putExtra("FROM_ACTIVITY", "AdSplashActivity");
                startActivity(myIntent);
                finish();
            }
        });
        closeButton = findViewById(R.id.close);
        closeButton.setEnabled(false);
        closeButton.setVisibility(View.INVISIBLE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // Relative changes
        DisplayMetrics metrics = ViewFactory.getDisplayMetrics(this);
        // Widths are fractions of screen width, e.g. 1080 pixels gives 972 for the tip and 982 for
        // each button.
        ViewFactory.setRelativeTextWidth(tipText, (int)(metrics.widthPixels * 0.9));
        ViewFactory.setRelativeButtonWidth(upgradeButton, (int)(metrics.widthPixels * 0.91));
        ViewFactory.setRelativeButtonWidth(closeButton, (int)(metrics.widthPixels * 0.91));
    }

    /**
     * Tips come from the delay_tip_list preference separated by "|"; an unset preference splits
     * into one empty tip, so tips.length is never 0 here. nextInt picks an index from 0 up to, but
     * excluding, tips.length, and any exception falls back to a fixed message.
     */
    private void showRandomTip() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String adTipList = prefs.getString("delay_tip_list", "");
        String[] tips = adTipList.split("\\|");
        if (tips.length > 0) {
            try {
                int rand = RandomUtils.nextInt(0, tips.length);
                tipText.setText(tips[rand]);
            } catch (Exception ex) {
                tipText.setText("Visit the Store to purchase an upgrade that removes this delay. In the store you also have the ability to unlock more features of the game.");
            }
        }
    }

    public void onAttachedToWindow() {
        if (!closeButton.isEnabled()) {
        } else {
        }
        super.onAttachedToWindow();
    }

    /**
     * Back is ignored while the countdown runs.
     */
    public void onBackPressed() {
        // Only allow exit if close button is ok
        if (closeButton.isEnabled()) {
            super.onBackPressed();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        showRandomTip();
        startCountdown();
    }

    protected void onDestroy() {
        super.onDestroy();
        DrawableCache.getInstance().clear();
        AppUtils.unbindDrawables(rootLayout);
        countdownImage = null;
        rootLayout = null;
        upgradeButton = null;
        closeButton = null;
        countdownTimer = null;
    }

    /**
     * After the countdown, Home is consumed and Back finishes the activity; before it, or for
     * other keys, the event is left unhandled.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (closeButton.isEnabled()) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_HOME:
                    return true;
                case KeyEvent.KEYCODE_BACK:
                    finish();
                    break;
                default:
                    return false;
            }
        }
        return false;
    }

    private void startCountdown() {
        // Starts the one timer instance created with the field; onCreate calls this once.
        countdownTimer.start();
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
    }

    public void onStart() {
        super.onStart();
    }
}
