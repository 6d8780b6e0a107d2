/*
 * Shows a help web page in a WebView with JavaScript enabled. A non-cancelable progress dialog
 * appears while the page loads, and a message dialog appears if loading fails. Each start closes
 * the screen when the stored email or password is empty. Destruction destroys the WebView and
 * resets the back button.
 */
package com.dradebex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradebex.R;
import com.dradebex.utils.AppUtils;
import com.dradebex.widget.BackButton;

public class HelpActivity extends Activity {

    private WebView webView;
    private BackButton backButton;

    /**
     * Both credentials are read from default shared preferences, with missing keys treated as
     * empty.
     */
    private void requireCredentials() {
        String userName = PreferenceManager.getDefaultSharedPreferences(this).getString("email", "");
        String password = PreferenceManager.getDefaultSharedPreferences(this).getString("password", "");
        if (userName.equals("") || password.equals("")) {
            finish();
        }
    }


    private void initViews() {
        setContentView(R.layout.help);
        backButton = findViewById(R.id.backButton);
        backButton.bindActivity(this);
        webView = findViewById(R.id.webView1);
        webView.loadUrl("http://www.gamesite.example/yw/help/help.html");
        final Activity activity = this;
        // Overview mode together with a wide viewport scales the page to fit the screen width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.getSettings().setJavaScriptEnabled(true);

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        // Because the dialog is not cancelable, it stays up until progress reaches 100 and
        // dismisses it.
        progressDialog.setCancelable(false);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressDialog.show();
                progressDialog.setProgress(0);
                // Scales page progress from 0–100 to the window's 0–10000 range; for example, 50
                // becomes 5000.
                activity.setProgress(progress * 1000);

                if(progress == 100 && progressDialog.isShowing()){
                    progressDialog.dismiss();

                }

            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Logs the error code, description and URL under the tag "Help" before telling the
                // user.
                Log.d("Help", errorCode + " " + description + " " + failingUrl);

                AppUtils.showMessageDialog(activity, getString(R.string.yatzy_world), "Trouble getting the web page, please try later.");
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Destroying the WebView releases its resources. The nulled fields also make the checks
        // here safe if onCreate failed early.
        super.onDestroy();
        if(webView != null) {
            webView.destroy();
        }
        webView = null;
        if(backButton != null) {
            backButton.reset();
        }
        backButton = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        isFinishing();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (!isFinishing()){
            requireCredentials();
        }
    }
}
