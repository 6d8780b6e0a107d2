/*
 * Shows one in-app product, named by the intent extra under PURCHASE_ITEM_KEY, and lets the user
 * buy it or restore it. onCreate builds the views, shows a loading dialog and matches the key
 * against the product details held by PurchaseManager; a match reveals the hidden views and makes
 * both buttons clickable. Purchase and restore results come back through callbacks that are
 * reposted onto the main-thread handler. They then set local preference flags and send all four
 * entitlement flags to the server through ServerRequests.updatePurchases. onStart closes the
 * screen when no stored email or password exists.
 */
package com.dradebex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.dradebex.PurchaseManager;
import com.dradebex.R;
import com.dradebex.server.ResponseCallback;
import com.dradebex.server.ServerError;
import com.dradebex.server.ServerRequests;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.DrawableCache;
import com.dradebex.utils.ViewFactory;
import com.dradebex.widget.BackButton;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * activity for upgrading to premium and buying individual items
 * 
 *
 */

public class UpgradeActivity extends Activity {

	private static final String TAG = "UpgradeActivity";

	/**
	 * Intent extra key holding the product id to show; onCreate returns before loading anything
	 * when the intent has no extras at all.
	 */
	public static final String PURCHASE_ITEM_KEY = "purchaseitem";

	static final int REQUEST_CODE_PURCHASE = 10001;

	private Bundle extras = null;

	private Button upgradeButton;
	private Button restoreButton;
	private TextView premiumTitle;
	private TextView premiumPrice;
	private TextView premiumDescr;
	private TextView restoreInfo;

	private ProgressDialog progressDialog;
	private BackButton backButton;
	private LinearLayout upperLayout;
	private ImageView purchaseImage;
	private RelativeLayout relativeLayout;
	private Handler handler;

	/**
	 * Set false at each restore click and true when any owned product matches the requested id;
	 * restorePurchases reads it to choose between committing and showing the failure dialog. Both
	 * writes happen on the main thread, one in onClick and one via postRestore.
	 */
	private final AtomicBoolean restoreFound = new AtomicBoolean(false);

	/**
	 * Closes the screen unless both email and password are stored; a missing key reads as the
	 * empty default, so it counts the same as an empty value. Both are sent with every server
	 * update below.
	 */
	private void finishIfNoCredentials() {
		
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		
		if (pref.getString("email", "").equals("")	|| pref.getString("password", "").equals("")) 
			finish();
		
	}

	/**
	 * Inflates the layout and wires the listeners, keeping both buttons unclickable until
	 * showProductDetails finds a matching product.
	 */
	private void setupViews() {
		setContentView(R.layout.upgrade);

		relativeLayout = findViewById(R.id.relativeLayout);

		backButton = findViewById(R.id.backButton);
		upperLayout = findViewById(R.id.upperLayout);
		backButton.bindActivity(this);

		restoreButton = findViewById(R.id.restore_purchase);
		restoreButton.setClickable(false);
		restoreButton.setOnClickListener(new RestoreClickListener());

		upgradeButton = findViewById(R.id.upgrade_premium);
		upgradeButton.setOnClickListener(new PurchaseClickListener());
		upgradeButton.setClickable(false); // enabled once the product details are shown

		premiumPrice = findViewById(R.id.premiumPrice);
		premiumTitle = findViewById(R.id.premiumTitle);
		premiumDescr = findViewById(R.id.premiumDescr);
		purchaseImage = findViewById(R.id.purchaseImage);
		restoreInfo = findViewById(R.id.restore_info_tv);

		DisplayMetrics dm = ViewFactory.getDisplayMetrics(this);
		// Image scale factor is 1.4 on tablets, 1.3 on small screens and 1.2 otherwise; at density
		// 2 on a normal phone the image becomes 60 * 2 * 1.2 = 144 px square.
		double size = 1;

		if (AppUtils.isTablet(this)) {
			size = 1.4;
		} else if (AppUtils.isSmallScreen(getApplicationContext())) {
			size = 1.3;
		} else {
			size = 1.2;
		}
		
		// Text and layout take 90% of the screen width and buttons 91%; on a 1080 px wide screen
		// that is 972 and 982 px after truncation.
		ViewFactory.setLinearViewWidth(upperLayout, (int) (dm.widthPixels * 0.9));
		ViewFactory.setLinearImageSize(purchaseImage, (int) (60 * dm.density * size), (int) (60 * dm.density * size));
		ViewFactory.setLinearTextWidth(restoreInfo, (int) (dm.widthPixels * 0.9));
		ViewFactory.setLinearTextWidth(premiumDescr, (int) (dm.widthPixels * 0.9));
		ViewFactory.setButtonWidth(restoreButton,	(int) (dm.widthPixels * 0.91));
		ViewFactory.setButtonWidth(upgradeButton, (int) (dm.widthPixels * 0.91));

	}

	/**
	 * Runs on the main thread via postPurchase. Only a PURCHASED purchase with exactly one product
	 * id grants anything; pending or multi-product purchases are ignored. The four stored flags
	 * are read first so that the server update carries the full entitlement set, not just the new
	 * item.
	 */
	private void handlePurchase(Purchase purchase) {

		if (isFinishing()) return;
		
		if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
				&& purchase.getProducts().size() == 1) // check for exactly one completed purchase item
		{

			Log.d(TAG,"purchaseCompleted " + purchase.getProducts());

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			SharedPreferences.Editor ed = prefs.edit();

			boolean hundredgames = prefs.getBoolean("hundredgames",false);
			boolean removedelay = prefs.getBoolean("removedelay",false);
			boolean premiumApp = prefs.getBoolean("premiumApp",false);
			boolean pairStats = prefs.getBoolean("pair_statistics",false);

			// Each known product id sets both a short key and an android_-prefixed key; an unknown
			// id changes nothing here but still leads to a server update with the stored values.
			if (purchase.getProducts().get(0).equalsIgnoreCase("com.dradebex.android.hundredgames")) {
				ed.putBoolean("hundredgames", true);
				ed.putBoolean("android_hundredgames", true);
				hundredgames = true;
			} else if (purchase.getProducts().get(0).equalsIgnoreCase("com.dradebex.android.pairstats")) {
				ed.putBoolean("pair_statistics", true);
				ed.putBoolean("android_pairstats", true);
				pairStats = true;
			} else if (purchase.getProducts().get(0).equalsIgnoreCase("com.dradebex.android.removedelay")) {
				ed.putBoolean("removedelay", true);
				ed.putBoolean("android_removedelay", true);
				removedelay = true;
			} else if (purchase.getProducts().get(0).equalsIgnoreCase("com.dradebex.android.premiumupgrade")) {
				ed.putBoolean("premiumApp", true);
				ed.putBoolean("android_premium", true);
				premiumApp = true;
			}

			// commit writes synchronously, so the log lines below read back the values just
			// stored.
			ed.commit();
			
			Log.d(TAG,(hundredgames?1:0) + " " + prefs.getBoolean("hundredgames",false));
			Log.d(TAG,(removedelay?1:0) + " " + prefs.getBoolean("removedelay",false));
			Log.d(TAG,(pairStats?1:0) + " " + prefs.getBoolean("pair_statistics",false));
			Log.d(TAG,(premiumApp?1:0) + " " + prefs.getBoolean("premiumApp",false));

			// Flags go out as 0 or 1 in the order removedelay, pairStats, hundredgames,
			// premiumApp; buying the pair statistics item while removedelay is already stored
			// sends 1, 1, 0, 0.
			ServerRequests.updatePurchases(this,
					PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("email", ""),
					PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("password", ""),
					removedelay?1:0,
							pairStats?1:0,
									hundredgames?1:0,
											premiumApp?1:0,
													new PurchaseUpdateCallback());

		}

	}
 
	/**
	 * The id from the extras drives both the display text taken from PurchaseManager.ProductInfo
	 * and the choice of billing ProductDetails, which supplies only the formatted price of its
	 * one-time offer.
	 */
	private void showProductDetails() {

		PurchaseManager.ProductInfo pInfo = PurchaseManager.getInstance().getProductInfo(extras.getString(PURCHASE_ITEM_KEY));
		
		// Find the matching ProductDetails among those fetched in PurchaseManager
		ProductDetails product = PurchaseManager.getInstance().getProductDetails().stream()
		    .filter(this::isRequestedProduct)
		    .findAny()
		    .orElse(null);

		// Without a match the views stay hidden, the buttons stay unclickable and only a message
		// dialog is shown.
		if (product != null) {

			premiumTitle.setVisibility(View.VISIBLE);
			premiumPrice.setVisibility(View.VISIBLE);
			premiumDescr.setVisibility(View.VISIBLE);
			purchaseImage.setVisibility(View.VISIBLE);
			upgradeButton.setVisibility(View.VISIBLE);
			upgradeButton.setClickable(true);
			restoreButton.setClickable(true);
			restoreButton.setVisibility(View.VISIBLE);
			restoreInfo.setVisibility(View.VISIBLE);

			// Use the ProductDetails object to get formatted price
			premiumPrice.setText(product.getOneTimePurchaseOfferDetails().getFormattedPrice());
			purchaseImage.setImageDrawable(DrawableCache.getInstance().loadDrawable(getBaseContext(), pInfo.icon));
			premiumDescr.setText(pInfo.description);
			premiumTitle.setText(pInfo.title);

			DisplayMetrics dm = ViewFactory.getDisplayMetrics(this);
			ViewGroup.LayoutParams params = purchaseImage.getLayoutParams();
			// Here the factor is 1.2 on tablets, 1.1 on small screens and 1 otherwise, replacing
			// the size set in setupViews: at density 2 a normal phone goes from 144 px to 120 px.
			double size = 1;
			
			if (AppUtils.isTablet(getBaseContext())) {
				size = 1.2;
			} else if (AppUtils.isSmallScreen(getApplicationContext())) {
				size = 1.1;
			}
			
			params.height = (int) (60 * dm.density * size);
			params.width = (int) (60 * dm.density * size);
			purchaseImage.setLayoutParams(params);

			progressDialog.dismiss();

		} else {
			AppUtils.showMessageDialog(this, getString(R.string.yatzy_world),
					"Unable to locate any items to purchase!");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupViews();

		// When there are no extras, the method stops before the dialog and handler are created, so
		// the buttons remain unclickable.
		extras = getIntent().getExtras();
		if (extras == null) return;

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(this.getString(R.string.loading));
		progressDialog.show();

		// postPurchase and postRestore use this main-looper handler to bring billing callbacks
		// back to the UI thread.
		handler = new Handler(Looper.getMainLooper());

		showProductDetails();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		progressDialog = null;

		if (backButton != null) backButton.reset();

		AppUtils.unbindDrawables(relativeLayout);

		backButton = null;
		restoreInfo = null;
		upgradeButton = null;
		restoreButton = null;
		premiumPrice = null;
		premiumDescr = null;
		premiumTitle = null;
		relativeLayout = null;

	}

	@Override
	public void onStart() {
		super.onStart();

		// Checked on every start, so a screen returned to after the credentials were cleared also
		// closes.
		if (!isFinishing()) finishIfNoCredentials();

	}

	final class PurchaseClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Disabled before the lookup so repeated taps cannot launch a second purchase flow; if
			// no product matches, nothing else happens.
			upgradeButton.setEnabled(false);
			
			// Find the matching ProductDetails among those fetched in PurchaseManager
			Optional<ProductDetails> optional = PurchaseManager.getInstance().getProductDetails().stream()
			    .filter(this::matchesRequestedProduct)
			    .findAny();

			if (optional.isPresent()) {
			    ProductDetails product = optional.get();
			    launchPurchaseFlow(product);
			}

		}
		
		private boolean matchesRequestedProduct(ProductDetails details) {
			return details.getProductId().equals(extras.getString(PURCHASE_ITEM_KEY));
		}

		private void launchPurchaseFlow(ProductDetails product) {
		    PurchaseManager.getInstance().launchPurchaseFlow(UpgradeActivity.this, product,
		    		new PurchaseFlowCallback());
		}

		/**
		 * Billing result handler: success passes the purchase to postPurchase, and an error shows
		 * a dialog without touching preferences.
		 */
		final class PurchaseFlowCallback implements PurchaseManager.PurchaseCallback {
 
			@Override
			public void onSuccess(Purchase purchase) {
				postPurchase(purchase);
			}

			@Override
			public void onError(String errorMessage) {
				AppUtils.showMessageDialog(UpgradeActivity.this, getString(R.string.yatzy_world),
						"Unable to purchase product!");
			}

		}
	}

	/**
	 * Reply to the server update after a purchase; the response body is not inspected, so any
	 * reply counts as success.
	 */
	final class PurchaseUpdateCallback implements ResponseCallback {
 
		@Override
		public void onFailure(ServerError error) {
			AppUtils.showMessageDialog(UpgradeActivity.this, getString(R.string.yatzy_world),
					"Unable to purchase product!");
		}

		@Override
		public void onReply(String response) {
			AppUtils.showMessageDialog(UpgradeActivity.this, getString(R.string.yatzy_world),
    				"Your purchase is now complete!");
		}
	}

	final class RestoreClickListener implements View.OnClickListener {

		/**
		 * Only owned ids equal, ignoring case, to the requested id are restored, and other owned
		 * products are skipped. If none match, the editor is dropped without commit and a failure
		 * dialog appears. Owning removedelay and premiumupgrade while the screen asks for
		 * removedelay sets only the removedelay keys, but premiumApp is still sent as stored.
		 */
		private void restorePurchases(List<String> purchasedProducts) {

			if (isFinishing()) return;

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			SharedPreferences.Editor ed = prefs.edit();

			boolean hundredgames = prefs.getBoolean("hundredgames",false);
			boolean removedelay = prefs.getBoolean("removedelay",false);
			boolean pairStats = prefs.getBoolean("pair_statistics",false);
			boolean premiumApp = prefs.getBoolean("premiumApp",false);

			for (String itemToRestore : purchasedProducts) {

				if (itemToRestore.equalsIgnoreCase(extras
						.getString(PURCHASE_ITEM_KEY))) {

					restoreFound.set(true);

					Log.d(TAG,"item to restore " + itemToRestore + " == " + extras.getString(PURCHASE_ITEM_KEY));

					if (itemToRestore.equalsIgnoreCase("com.dradebex.android.hundredgames")) {
						ed.putBoolean("hundredgames", true);
						ed.putBoolean("android_hundredgames", true);
						hundredgames = true;
					} else if (itemToRestore.equalsIgnoreCase("com.dradebex.android.pairstats")) {
						ed.putBoolean("pair_statistics", true);
						ed.putBoolean("android_pairstats", true);
						pairStats = true;
					} else if (itemToRestore.equalsIgnoreCase("com.dradebex.android.removedelay")) {
						ed.putBoolean("removedelay", true);
						ed.putBoolean("android_removedelay", true);
						removedelay = true;
					} else if (itemToRestore.equalsIgnoreCase("com.dradebex.android.premiumupgrade")) {
						ed.putBoolean("premiumApp", true);
						ed.putBoolean("android_premium", true);
						premiumApp = true;
					}

				}

			}

			if (restoreFound.get()){

				ed.commit();

				Log.d(TAG,(hundredgames?1:0) + " " + prefs.getBoolean("hundredgames",false));
				Log.d(TAG,(removedelay?1:0) + " " + prefs.getBoolean("removedelay",false));
				Log.d(TAG,(pairStats?1:0) + " " + prefs.getBoolean("pair_statistics",false));
				Log.d(TAG,(premiumApp?1:0) + " " + prefs.getBoolean("premiumApp",false));

				ServerRequests.updatePurchases
				(UpgradeActivity.this,
						PreferenceManager.getDefaultSharedPreferences(UpgradeActivity.this).getString("email", ""),
						PreferenceManager.getDefaultSharedPreferences(UpgradeActivity.this).getString("password", ""),
						removedelay?1:0,
								pairStats?1:0,
										hundredgames?1:0,
												premiumApp?1:0,
														new RestoreCallback());

			} else {

				AppUtils.showMessageDialog(UpgradeActivity.this, getString(R.string.yatzy_world),
						"Unable to restore purchases!");

			}

		}

		@Override
		public void onClick(View v) {

			restoreButton.setEnabled(false);

			// Cleared per attempt so a match from an earlier tap cannot make a later attempt
			// commit.
			restoreFound.set(false);

			// queryOwnedProducts answers with a list of owned product ids, and postRestore moves
			// the handling of that list onto the main thread.
			PurchaseManager.getInstance().queryOwnedProducts(purchasedProducts -> postRestore(purchasedProducts));
		}
		
		private void postRestore(List<String> purchasedProducts) {
	        handler.post(() -> restorePurchases(purchasedProducts)); 
	    }

		final class RestoreCallback implements ResponseCallback {

			@Override
			public void onFailure(ServerError error) {
				AppUtils.showMessageDialog(UpgradeActivity.this, getString(R.string.yatzy_world),
						"Unable to restore purchases!");
			}

			@Override
			public void onReply(String response) {
				AppUtils.showMessageDialog(UpgradeActivity.this, getString(R.string.yatzy_world),
	    				getString(R.string.restored));
			}
		}

	}

	/**
	 * Exact, case-sensitive comparison, unlike the case-insensitive matching in restorePurchases.
	 */
	private boolean isRequestedProduct(ProductDetails product) {
		return product.getProductId().equals(extras.getString(PURCHASE_ITEM_KEY));
	}
	
	// Handle the purchase on the main thread
    private void postPurchase(Purchase purchase) {
        handler.post(() -> handlePurchase(purchase)); 
    }

	@Override
	public void onBackPressed() {

		super.onBackPressed();

	}

}
