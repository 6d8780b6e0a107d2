/*
 * Shows the user agreement, with buttons to open its text in a browser and to accept it. Accepting
 * stores the acceptance flags in default shared preferences, then restarts the app from its
 * launcher entry in a fresh task and ends this screen.
 */
package com.dradebex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradebex.R;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.ViewFactory;

/**
 * EULA acceptance
 * 
 *
 */

public class UserAgreementActivity extends Activity {

	private static final String TAG = "UserAgreementActivity";
	
	private Button viewEulaButton;
	private Button agreeButton;
	private TextView userAgreementInfo;
    private RelativeLayout relativeLayout;
    /**
     * Gates onBackPressed: while it is false the back key is swallowed.
     */
    private boolean agreed = false;
	
	private void initViews() {
		
		setContentView(R.layout.user_agreement);
        
        relativeLayout = findViewById(R.id.relativeLayout);
        
        userAgreementInfo = findViewById(R.id.user_agreement_info);
        
        viewEulaButton = findViewById(R.id.view_eula);
        
        viewEulaButton.setOnClickListener(new ViewEulaListener());
        
        agreeButton = findViewById(R.id.agree);
        
        agreeButton.setOnClickListener(new AgreeClickListener());
        
        DisplayMetrics dm = ViewFactory.getDisplayMetrics(this);
        
		ViewFactory.setRelativeTextWidth(userAgreementInfo, (int) (dm.widthPixels * 0.9));
		ViewFactory.setRelativeButtonWidth(viewEulaButton, (int) (dm.widthPixels * 0.9));
		ViewFactory.setRelativeButtonWidth(agreeButton, (int) (dm.widthPixels * 0.9));
		
	}
	
	@Override
	public void onBackPressed() {
		
		if (agreed)
		   super.onBackPressed();
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initViews();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		AppUtils.unbindDrawables(relativeLayout);
		
		relativeLayout = null;
		
	}
	
	private class ViewEulaListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
			// Opens the agreement page in whatever app handles ACTION_VIEW for that address.
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("http://www.dicegames.example/eula/EULA.html"));
			startActivity(i);
			
		}
	}
	
	private class AgreeClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
        	// Both buttons are disabled first, so a second tap cannot write the flags or restart
        	// the app again.
        	viewEulaButton.setEnabled(false);
			agreeButton.setEnabled(false);
			
			SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(getApplicationContext().getApplicationContext()).edit();
			ed.putBoolean("user_eula_accepted_stored", false);
			ed.putBoolean("user_eula_accepted", true);
			// commit writes synchronously, so the flags are stored before the relaunched app reads
			// them.
			ed.commit();
			
			Intent i = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage(getBaseContext().getPackageName());
			// CLEAR_TASK together with NEW_TASK empties the current task, so the launcher activity
			// starts fresh and back cannot return to this screen.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			finish();

		}
    }
	
}
