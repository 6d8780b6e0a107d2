/*
 * An Android screen where a signed-in user takes a camera photo, sees it, and drags a square frame
 * over it; helper methods turn a chosen image file into a thumbnail, cache it and upload it.
 * onCreate records the screen size and builds the views. onStart closes the screen when no stored
 * email or password is found, and onResume builds the views again. The capture button starts the
 * camera, and onActivityResult passes the returned bitmap to loadCapturedImage, which shows it
 * through a main-thread handler. Touches on the frame are also posted to that handler, which moves
 * the frame by changing its layout margins.
 */
package com.dradebex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dradebex.R;
import com.dradebex.server.ServerRequests;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.BitmapCache;
import com.dradebex.widget.BackButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import com.dradebex.utils.ViewFactory;

public class UserProfileImageActivity extends Activity {

	private BackButton backButton;
	private ImageButton saveButton;
	private String savedLabel;
	private ImageButton confirmButton;
	private ImageButton selectImageButton;
	private ImageButton clipButton;
	private ImageView clipImageView;
    private int screenWidth, screenHeight, pendingSize;
	private ImageView userImageView;
	Bitmap selectedBitmap;
    /**
     * Distance from the touch point to the frame's top-left margin, taken on ACTION_DOWN so that
     * ACTION_MOVE keeps the grabbed point under the finger.
     */
    protected int touchOffsetX;
    protected int touchOffsetY;
	/**
	 * Request code that onActivityResult checks before treating a result as a camera photo.
	 */
	private static final int REQUEST_IMAGE_CAPTURE = 1;
	Matrix imageMatrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	
	// We name an temporary image holder image
	String tmpPhotoPath = Environment.getExternalStorageDirectory()
			+ File.separator + "tmpPhoto.jpg";
	
	// 3 possible touch states
	static final int MODE_NONE = 0;
	static final int MODE_DRAG = 1;
	static final int MODE_ZOOM = 2;
	// We assign MODE_NONE as the current state
	int touchMode = MODE_NONE;
	// Touch start point and the position of the clip frame
	PointF startPoint = new PointF();
	PointF clipCenter = new PointF();
	float zoomScale = 1f;
    private Handler uiHandler = null;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Only successful results that carry data are used, so a cancelled capture leaves the
	    // current image unchanged.
	    if(resultCode==RESULT_OK) {
		    if (requestCode == REQUEST_IMAGE_CAPTURE && data!=null) {
		    	loadCapturedImage(data);
		    }
	    }
	}

	private void ensureLoggedIn() {
        // The preferences return "" for a missing key, so an absent email or password ends the
        // screen just as an empty one does.
        if ((PreferenceManager.getDefaultSharedPreferences(this).getString("email", "").equals("")== true)
                || (PreferenceManager.getDefaultSharedPreferences(this).getString("password", "").equals("")== true)) {
            UserProfileImageActivity.this.finish();
        }    					
	}

	private void loadCapturedImage(Intent data) {
    	// A camera intent without an output location returns a small bitmap in the "data" extra.
    	selectedBitmap = (Bitmap) data.getExtras().get("data");
    	uiHandler.post(new Runnable() {
			public void run() {
		    	getUserImageView(UserProfileImageActivity.this).setImageBitmap(selectedBitmap);	
			}
		});
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler must exist before initViews and loadCapturedImage post work to it.
        uiHandler = new Handler(Looper.getMainLooper());
        DisplayMetrics displaymetrics = ViewFactory.getDisplayMetrics(this);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
 		initViews();
    }
    
    
	private class CaptureImageClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
		    // Capture image from camera
			Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(cameraIntent, REQUEST_IMAGE_CAPTURE);
		}
	}

    private void initViews() {
        setContentView(R.layout.userprofileimage);
        backButton = findViewById(R.id.backButton);
        backButton.bindActivity(this);
    	userImageView = findViewById(R.id.userImage);
    	
    	clipImageView = findViewById(R.id.clipImage);
    	// Top-left corner of the frame, 100 px left of and above the screen centre; on a 1080x1920
    	// screen this is (440, 860).
    	clipCenter.x = screenWidth / 2 - 100;
    	clipCenter.y = screenHeight / 2 - 100;
    	// Scales by 100 around the frame corner. initViews runs from both onCreate and onResume,
    	// and setScale replaces whatever this matrix already holds.
    	imageMatrix.setScale(100, 100, clipCenter.x, clipCenter.y);
    	clipImageView.setImageMatrix(imageMatrix);
    	
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) clipImageView.getLayoutParams();
		// The same offsets become the frame's starting margins, so the frame begins at clipCenter.
		params.setMargins(screenWidth / 2 - 100, screenHeight / 2 - 100, 100, 100);
		clipImageView.setLayoutParams(params);
    	clipImageView.requestLayout();
    	clipImageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View view, final MotionEvent event) {
		    	final View selectedView = view;
		        // Raw screen coordinates are used because the view itself moves as its margins
		        // change, which would shift view-relative values.
		        final int X = (int) event.getRawX();
		        final int Y = (int) event.getRawY();
		        final int action = event.getAction();
				// Coordinates and action are copied into final locals before posting, because the
				// MotionEvent may be recycled once onTouch returns.
				UserProfileImageActivity.this.getHandler().post(new Runnable(){
					public void run() {
				        switch (action & MotionEvent.ACTION_MASK) {
				            case MotionEvent.ACTION_DOWN:
				                RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) selectedView.getLayoutParams();
				                // Example: a touch at (500, 900) on a frame with margins (440,
				                // 860) gives offsets (60, 40); a move to (520, 950) then sets the
				                // margins to (460, 910).
				                touchOffsetX = X - lParams.leftMargin;
				                touchOffsetY = Y - lParams.topMargin;
				                break;
				            case MotionEvent.ACTION_UP:
				                break;
				            case MotionEvent.ACTION_POINTER_DOWN:
				                break;
				            case MotionEvent.ACTION_POINTER_UP:
				                break;
				            case MotionEvent.ACTION_MOVE:
				                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams ) selectedView.getLayoutParams();
				                layoutParams.leftMargin = X - touchOffsetX;
				                layoutParams.topMargin = Y - touchOffsetY;
				                // Each move also fixes the frame at 100 by 100 pixels.
				                layoutParams.width = 100;
				                layoutParams.height = 100;
				                selectedView.setLayoutParams(layoutParams);
				                break;
				        }
					}
				});
				// Returning true consumes the gesture, so later MOVE and UP events keep reaching
				// this listener.
				return true;
			}
		});
    	
    	selectImageButton = findViewById(R.id.selectImage);
    	selectImageButton.setOnClickListener(new CaptureImageClickListener());
    	
    	clipButton = findViewById(R.id.clip);
    	
    	// The clip button is given no click handler.
    	clipButton.setOnClickListener(null);
	}
    
    private void midPoint(PointF point, MotionEvent event) {
        // Averages pointers 0 and 1, so at least two pointers must be down.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    private double spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        // Euclidean distance between the first two pointers; pointers at (0, 0) and (3, 4) give 5.
        return Math.sqrt(x * x + y * y);
    }
    
	private void saveProfileImage(String selectedFileName) {
        String email = PreferenceManager.getDefaultSharedPreferences(this).getString("email", "");

		// A thumbnail is built from the file, cached under a key derived from the stored email,
		// and then the same bitmap is uploaded.
		Bitmap tmp = BitmapCache.getInstance().createThumbnail(selectedFileName);
		BitmapCache.getInstance().saveBitmap(getApplicationContext(), AppUtils.toCacheKey(email), tmp);
		uploadProfileImage(tmp);
	}

	private void uploadProfileImage(Bitmap bitmap) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Encodes the bitmap as JPEG at maximum quality, and the byte array is sent with the
		// stored credentials.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		byte[] byteArray=bos.toByteArray();
		ServerRequests.setAccountPicture(this, PreferenceManager.getDefaultSharedPreferences(this).getString("email", ""), PreferenceManager.getDefaultSharedPreferences(this).getString("password", ""), byteArray, null);			
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The back button is reset before the view references are dropped.
        if(null!=backButton) {
        	backButton.reset();
        }
        backButton = null;
        userImageView = null;
        clipImageView = null;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Because the views are rebuilt on every resume, the frame's position and matrix go back
        // to their starting values.
        initViews();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // The login check is skipped when the activity is already finishing.
        if(this.isFinishing() == false) {
        	ensureLoggedIn();
        }
    }

	Handler getHandler() {
		return uiHandler;
	}
	
	/**
	 * Static accessor that the posted Runnable in loadCapturedImage uses to reach the image view.
	 */
	static ImageView getUserImageView(UserProfileImageActivity parent) {
		return parent.userImageView;
	}

}
