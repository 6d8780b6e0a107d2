/*
 * Shows the signed-in account's settings as rows that are rebuilt on every resume: a profile
 * picture row, a spacer, and rows for nickname, password and email, each of which opens another
 * screen or dialog on click. The picture row leads through an agreement dialog and a source
 * chooser to runtime permission checks, then to the camera or gallery. Results return in
 * onActivityResult, may pass through a crop activity, and end in handleCropResult, which scales
 * the bitmap, caches it under the email's cache key and uploads it. Credentials are read from
 * default shared preferences on each use, and onStart closes the screen when either is empty.
 */
package com.dradebex.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.dradebex.AppConstants;
import com.dradebex.R;
import com.dradebex.server.ResponseCallback;
import com.dradebex.server.ServerError;
import com.dradebex.server.ServerRequests;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.AppUtils.ConfirmCallback;
import com.dradebex.utils.BitmapCache;
import com.dradebex.utils.DateUtils;
import com.dradebex.utils.DrawableCache;
import com.dradebex.utils.ProfilePictureManager;
import com.dradebex.utils.ViewFactory;
import com.dradebex.widget.BackButton;
import com.dradebex.widget.LogoutButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountSettingsActivity extends Activity {
   private static final Logger LOG = LoggerFactory.getLogger(AccountSettingsActivity.class);
   private static final String TAG = "AccountSettingsActivity";
   /**
    * Activity result codes. A camera result is either forwarded to a crop activity under
    * REQUEST_PICK_IMAGE or handled directly, so both paths end in handleCropResult.
    */
   private static final int REQUEST_IMAGE_CAPTURE = 1;
   private static final int REQUEST_PICK_IMAGE = 5;

   /**
    * Permission request codes matched in onRequestPermissionsResult. A grant for the camera code
    * opens the camera, and a grant for the storage code opens the gallery.
    */
   private static final int REQUEST_CAMERA_PERMISSION = 100;

   private static final int REQUEST_STORAGE_PERMISSION = 200;
   /**
    * Main-looper handler created in onCreate before the ProfilePictureManager, so callbacks from
    * that manager can post view work onto it.
    */
   private Handler mainHandler;
   private LayoutInflater inflater;
   private RelativeLayout relativeLayout;
   private BackButton backButton;
   private LinearLayout accountSettingsLayout;
   private LogoutButton logoutButton;
   private Button removeAccountButton;

   /**
    * Single listener instance handed to the ProfilePictureManager in onCreate.
    */
   private final ProfileImageCallback profileImageCallback = new ProfileImageCallback();
   /**
    * Created in onCreate. addPictureRow asks it for the picture when the bitmap cache holds none
    * for the email.
    */
   private ProfilePictureManager imageLoader = null;
   /**
    * Reassigned by each addPictureRow to the image view of the newly inflated row, so callbacks
    * and the remove-picture reply update the row built by the latest onResume.
    */
   private ImageView userImage;

   /**
    * Index picked in the source chooser, or -1 when nothing is picked. Its meaning depends on
    * camera presence: with a camera, 0 is camera, 1 gallery and 2 remove; without one, 0 is
    * gallery and 1 remove.
    */
   private int selectedSource;

   /**
    * Temp uri the crop activity writes to after a camera capture, or null when the pick result
    * comes from the gallery.
    */
   private Uri cropOutputUri;

   //-------------------------------------
   // Private Classes
   //-------------------------------------
   private class ProfileImageCallback implements ProfilePictureManager.ProfilePictureListener {
      /**
       * Called when a picture for pEmail is ready, possibly off the main thread, so view work is
       * posted to mainHandler. isFinishing is checked before posting and again inside the
       * runnable, because the activity may start finishing between the two.
       */
      @Override public void onPictureReady(final String pEmail) {
         if ( AccountSettingsActivity.this.isFinishing() ) return;

         mainHandler.post(new Runnable() {
            @Override public void run() {
               if ( AccountSettingsActivity.this.isFinishing() ) return;

               DisplayMetrics metrics = ViewFactory.getDisplayMetrics(AccountSettingsActivity.this);
               if ( userImage != null ) {
                  RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) userImage.getLayoutParams();
                  // Sizes the image to a 60 dp square, for example 120 by 120 pixels at density
                  // 2.0. This drops the screen-size factor that addPictureRow applies.
                  lp.height = (int) (60f * metrics.density);
                  lp.width = (int) (60f * metrics.density);
                  userImage.setLayoutParams(lp);

                  // Reads the bitmap from the cache by the email's key. When the cache holds
                  // nothing, the generic user drawable is shown instead.
                  Bitmap bitmap = BitmapCache.getInstance().get(AppUtils.toCacheKey(pEmail));
                  if ( bitmap != null ) {
                     userImage.setImageBitmap(bitmap);
                  } else {
                     userImage.setImageDrawable(DrawableCache.getInstance().loadDrawable(AccountSettingsActivity.this, "user"));
                  }

                  userImage.requestFocus();
               }
            }
         });
      }
      /**
       * Picture updates are ignored; only onPictureReady redraws the view.
       */
      @Override public void onPictureUpdated(String pEmail) { }
   }
   //-------------------------------------
   // Private Methods
   //-------------------------------------
   private void finishIfNotLoggedIn() {
      // Treats a missing or empty stored email or password as logged out and finishes the
      // activity. Called from onStart.
      if ( PreferenceManager.getDefaultSharedPreferences(this).getString("email", "").equals("") ||
                                                PreferenceManager.getDefaultSharedPreferences(this).getString("password", "").equals("") ) {
         finish();
      }
   }
   /**
    * Returns true only when the permission is already held, letting the caller proceed at once.
    * Otherwise it starts the system request and returns false, and the flow continues in
    * onRequestPermissionsResult under requestCode.
    */
   private boolean requestPermission(String permission, int requestCode) {
      int permissionCheck = ContextCompat.checkSelfPermission(getBaseContext(), permission);

      if ( permissionCheck == PackageManager.PERMISSION_GRANTED ) {
         return true;
      }
      LOG.debug("Not granted " + permission);
      ActivityCompat.requestPermissions(this, new String[] { permission }, requestCode);
      return false;
   }

   /**
    * Asks for a 1:1 crop scaled to 100 by 100 pixels in JPEG. With returnData true, the crop
    * result carries the bitmap in its extras under data. With false, the caller supplies an
    * EXTRA_OUTPUT uri for the crop to write to.
    */
   @SuppressWarnings("deprecation") private Intent addCropExtras(Intent intent, boolean returnData) {
      intent.putExtra("crop", "true");
      intent.putExtra("aspectX", 1);
      intent.putExtra("aspectY", 1);
      intent.putExtra("outputX", 100);
      intent.putExtra("outputY", 100);
      intent.putExtra("scale", true);
      intent.putExtra("return-data", returnData);
      intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
      return intent;
   }

   /**
    * Builds a FileProvider uri for a file named prefix plus a fixed suffix, under an images
    * directory in the app's files dir, and creates that directory when absent. With recreate true,
    * an existing file is deleted first so leftover content from an earlier crop is gone. Read and
    * write grants are added on the uri before it is returned.
    */
   private Uri createTempImageUri(String prefix, boolean recreate) {
      File dir = new File(getApplicationContext().getFilesDir(), "images");
      if ( !dir.exists() ) {
         dir.mkdirs();
      }
      File file = new File(dir, prefix+"tmp_yw_image.jpg");
      if ( recreate ) {
         if ( file.exists() ) {
            file.delete();
            file = new File(dir, prefix+"tmp_yw_image.jpg");
         }
      }

      // The authority must match a FileProvider declared for the app, or getUriForFile throws
      // IllegalArgumentException, which onActivityResult's catch turns into the failure message.
      Uri uriForFile = FileProvider.getUriForFile(getApplicationContext(), "com.dradebex.provider", file);

      grantUriPermission("com.dradebex.provider", uriForFile, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

      return uriForFile;
   }

   /**
    * Binds the fixed widgets only. The settings rows are added later in onResume, so this runs
    * before the first resume.
    */
   private void initViews() {
      this.setContentView(R.layout.accountsettings);

      this.relativeLayout = this.findViewById(R.id.relativeLayout);
      this.backButton = this.findViewById(R.id.backButton);
      this.backButton.bindActivity(this);
      this.accountSettingsLayout = this.findViewById(R.id.accountSettings);
      this.logoutButton = this.findViewById(R.id.logout);
      this.logoutButton.attach(this);
      removeAccountButton = this.findViewById(R.id.remove_account);
      removeAccountButton.setOnClickListener(new RemoveAccountClick());
   }

   /**
    * Starts a capture with no EXTRA_OUTPUT, so the image arrives in the result intent under
    * REQUEST_IMAGE_CAPTURE. A missing camera app and ActivityNotFoundException lead to the same
    * message.
    */
   private void openCamera() {
      try {
         Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
         // Ensure that there's a camera activity to handle the intent
         if ( (takePictureIntent).resolveActivity(getPackageManager()) != null ) {
            this.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
         } else {
            AppUtils.showMessageDialog(this, getString(R.string.yatzy_world), "This device do not have a camera.");
         }
      } catch (ActivityNotFoundException e) {
         // display an error or inform the user that no camera app is available
         AppUtils.showMessageDialog(this, getString(R.string.yatzy_world), "This device do not have a camera.");
      }
   }

   private void openGallery() {
      try {
         Intent photoSelectionIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
         if ( photoSelectionIntent.resolveActivity(getPackageManager()) != null ) {
            // Cleared so the REQUEST_PICK_IMAGE result is read from the returned intent and not
            // from a file left by an earlier camera crop.
            cropOutputUri = null;
            // returnData true: the picker is asked to crop and return the bitmap in the result
            // extras.
            photoSelectionIntent = addCropExtras(photoSelectionIntent, true);
            this.startActivityForResult(photoSelectionIntent, REQUEST_PICK_IMAGE);
         } else {
            AppUtils.showMessageDialog(this, getString(R.string.yatzy_world), "Failed to set profile picture. Try again choosing another image source or use camera.");
         }
      } catch (ActivityNotFoundException e) {
         AppUtils.showMessageDialog(this, getString(R.string.yatzy_world), "Failed to set profile picture. Try again choosing another image source or use camera.");
      }
   }

   /**
    * Gets a bitmap from the data extra when the intent has extras, or else by decoding the stream
    * at the intent's uri, applying the EXIF orientation on Android 10 and later. A bitmap wider or
    * taller than 100 pixels is scaled to 100 by 100. It is then cached under the email's key and
    * uploaded, and the rows are rebuilt through onResume.
    */
   private void handleCropResult(Intent data) {
      LOG.debug("resultCropImage data " + data);
      LOG.debug("resultCropImage datagetExtras " + data.getExtras());
      Bitmap bitmapResult = null;
      Bundle extra = data.getExtras();

      // A non-null extras bundle is taken as the source. If it lacks a data entry, the result
      // stays null and the failure message is shown.
      if ( extra != null ) {
         bitmapResult = extra.getParcelable("data");
      } else {
         InputStream stream = null;
         try {
            stream = getContentResolver().openInputStream(data.getData());
            bitmapResult = BitmapFactory.decodeStream(stream);

            // Any failure while reading the file or parsing the orientation, such as a missing tag
            // making parseInt throw, is logged and the unrotated bitmap is kept.
            if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q ) {
               try {
                  File ff = new File(data.getData().getEncodedPath());
                  ExifInterface exifInterface = new ExifInterface(ff);
                  String rotationStr = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
                  int rotation = Integer.parseInt(rotationStr);
                  bitmapResult = rotateBitmap(bitmapResult, rotation);
               } catch (Exception ex) {
                  LOG.debug("N\u00e5tt gick fel!, gick inte att rotera?" + ex.getLocalizedMessage());
               }
            }
         } catch (Exception e) {
         } finally {
            if ( stream != null ) {
               try {
                  stream.close();
               } catch (IOException e) {
               }
            }

         }
      }
      // A null bitmap comes from a missing data extra or a failed open or decode. Every one of
      // these shows the same failure message.
      if ( bitmapResult != null ) {

         // Scaling ignores aspect ratio: a 200 by 150 result becomes 100 by 100, while an 80 by
         // 100 result is kept as it is.
         if ( bitmapResult.getHeight() > 100 || bitmapResult.getWidth() > 100 ) {
            bitmapResult = Bitmap.createScaledBitmap(bitmapResult, 100, 100, true);
         }
         String email = PreferenceManager.getDefaultSharedPreferences(this).getString("email", "");
         BitmapCache.getInstance().saveBitmap(getApplicationContext(), AppUtils.toCacheKey(email), bitmapResult);
         this.saveProfilePicture(bitmapResult);
         // Calling onResume directly rebuilds the rows, so the picture row reads the bitmap just
         // put in the cache.
         this.onResume();
      } else {
         AppUtils.showMessageDialog(this, getString(R.string.yatzy_world), "Failed to set profile picture. Try again choosing another image source or use camera.");
      }
   }

   /**
    * Maps an EXIF orientation value to a matrix and returns a new transformed bitmap, recycling
    * the input. ORIENTATION_NORMAL and unknown values return the input unchanged, and an
    * OutOfMemoryError returns the untransformed input.
    */
   private static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {

      LOG.debug("rotateBitmap: " + orientation);
      Matrix matrix = new Matrix();
      switch (orientation) {
         case ExifInterface.ORIENTATION_NORMAL:
            LOG.debug("ORIENTATION_NORMAL: " + orientation);
            return bitmap;
         case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
            LOG.debug("ORIENTATION_FLIP_HORIZONTAL: " + orientation);
            matrix.setScale(-1, 1);
            break;
         case ExifInterface.ORIENTATION_ROTATE_180:
            LOG.debug("ORIENTATION_ROTATE_180: " + orientation);
            matrix.setRotate(180);
         break;
         case ExifInterface.ORIENTATION_FLIP_VERTICAL:
            LOG.debug("ORIENTATION_FLIP_VERTICAL: " + orientation);

            // A 180 degree turn followed by a horizontal mirror: (x, y) becomes (-x, -y), then (x,
            // -y), which is a top-to-bottom flip.
            matrix.setRotate(180);
            matrix.postScale(-1, 1);
            break;
         case ExifInterface.ORIENTATION_TRANSPOSE:
            LOG.debug("ORIENTATION_TRANSPOSE: " + orientation);
            // Transpose and transverse combine a quarter turn with a horizontal mirror. They
            // differ only in the sign of the turn.
            matrix.setRotate(90);
            matrix.postScale(-1, 1);
            break;
         case ExifInterface.ORIENTATION_ROTATE_90:
            LOG.debug("ORIENTATION_ROTATE_90: " + orientation);
            matrix.setRotate(90);
            break;
         case ExifInterface.ORIENTATION_TRANSVERSE:
            LOG.debug("ORIENTATION_TRANSVERSE: " + orientation);
            matrix.setRotate(-90);
            matrix.postScale(-1, 1);
            break;
         case ExifInterface.ORIENTATION_ROTATE_270:
            LOG.debug("ORIENTATION_ROTATE_270: " + orientation);
            matrix.setRotate(-90);
            break;
         default:
            return bitmap;
      }
      try {
         Bitmap bmRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
         // The source is recycled only after createBitmap succeeds, so the catch can still return
         // it intact.
         bitmap.recycle();
         return bmRotated;
      }
      catch (OutOfMemoryError e) {
         return bitmap;
      }
   }

   /**
    * Adds the bottom-rounded email row, which shows the address from AppUtils.getAccountEmail and
    * opens the email change screen on click.
    */
   private void addEmailRow() {

      View view = inflater.inflate(R.layout.account_change_textbox, null);
      RelativeLayout background = view.findViewById(R.id.background);
      background.setBackgroundResource(R.drawable.bottom_rounded);

      TextView desc = view.findViewById(R.id.header);
      desc.setText(this.getString(R.string.email));
      RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) desc.getLayoutParams();
      // Fixes the header at 45 dp, for example 90 pixels at density 2.0. The nickname and password
      // rows use the same height.
      lp.height = (int) (45 * ViewFactory.getDisplayMetrics(this).density);
      desc.setLayoutParams(lp);
      desc.requestLayout();
      TextView title = view.findViewById(R.id.accountText);
      String email = AppUtils.getAccountEmail(this.getApplicationContext());
      title.setText(email);
      view.setOnClickListener(new ChangeEmailClick());
      accountSettingsLayout.addView(view);

   }

   /**
    * Adds the top-rounded nickname row, showing the stored nickname or an empty string when none
    * is stored.
    */
   private void addNicknameRow() {
      View view = inflater.inflate(R.layout.account_change_textbox, null);
      RelativeLayout background = view.findViewById(R.id.background);
      background.setBackgroundResource(R.drawable.top_rounded);

      TextView desc = view.findViewById(R.id.header);
      desc.setText(this.getString(R.string.nickname));
      RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) desc.getLayoutParams();
      lp.height = (int) (45 * ViewFactory.getDisplayMetrics(this).density);
      desc.setLayoutParams(lp);
      desc.requestLayout();
      TextView title = view.findViewById(R.id.accountText);

      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
      String nick = preferences.getString("nickname", "");
      title.setText(nick);
      view.setOnClickListener(new ChangeNicknameClick());
      accountSettingsLayout.addView(view);

   }

   /**
    * The password row shows a fixed mask and not the stored value, and opens the password change
    * screen on click.
    */
   private void addPasswordRow() {

      View view = inflater.inflate(R.layout.account_change_textbox, null);

      RelativeLayout background = view.findViewById(R.id.background);
      background.setBackgroundResource(R.drawable.backgound_gradient_color);

      TextView desc = view.findViewById(R.id.header);
      desc.setText(this.getString(R.string.password));
      RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) desc.getLayoutParams();
      lp.height = (int) (45 * ViewFactory.getDisplayMetrics(this).density);
      desc.setLayoutParams(lp);
      desc.requestLayout();
      TextView title = view.findViewById(R.id.accountText);
      title.setText("***");
      view.setOnClickListener(new ChangePasswordClick());
      accountSettingsLayout.addView(view);

   }

   /**
    * Adds the picture row and points userImage at its view. The picture comes from the bitmap
    * cache first, then from ProfilePictureManager.getProfilePicture, and falls back to the generic
    * user drawable. A later onPictureReady redraws it.
    */
   private void addPictureRow() {

      View view = inflater.inflate(R.layout.change_picture, null);

      RelativeLayout background = view.findViewById(R.id.background);
      background.setBackgroundResource(R.drawable.bottom_rounded);

      userImage = view.findViewById(R.id.userImage);

      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
      String email = preferences.getString("email", "");
      Bitmap picture = BitmapCache.getInstance().get(AppUtils.toCacheKey(email));
      if ( picture != null ) {
         userImage.setImageBitmap(picture);
      } else {

         picture = this.imageLoader.getProfilePicture(email);
         if ( picture != null ) {
            userImage.setImageBitmap(picture);
         } else {
            userImage.setImageDrawable(DrawableCache.getInstance().loadDrawable(this, "user"));
         }

      }
      ViewGroup.LayoutParams lp = userImage.getLayoutParams();

      // The 60 dp base is scaled by 1.4 on extra-large screens, 1.3 on large ones and 1.2
      // otherwise. At density 2.0 on a large screen that gives (int)(60 * 2.0 * 1.3) = 156 pixels.
      double s = 1.2;
      if ( AppUtils.isExtraLargeScreen(this.getApplicationContext()) ) {
         s = 1.4;
      } else if ( AppUtils.isLargeScreen(this.getApplicationContext()) ) {
         s = 1.3;
      }

      lp.height = (int) (60 * ViewFactory.getDisplayMetrics(this).density * s);
      lp.width = (int) (60 * ViewFactory.getDisplayMetrics(this).density * s);
      userImage.setLayoutParams(lp);
      userImage.requestLayout();

      TextView title = view.findViewById(R.id.title);
      title.setText(this.getString(R.string.change_picture));
      view.setOnClickListener(new ChangePictureClick());
      view.setTag(PreferenceManager.getDefaultSharedPreferences(this).getString("email", ""));
      accountSettingsLayout.addView(view);

   }

   /**
    * An empty TextView acts as vertical space between the picture row and the nickname row.
    */
   private void addSpacerRow() {
      TextView view = new TextView(this);
      view.setText("");
      accountSettingsLayout.addView(view);
   }

   /**
    * Compresses the bitmap as JPEG at quality 100 and sends the bytes with the stored credentials.
    * It passes null where the other server calls in this activity pass a ResponseCallback.
    */
   private void saveProfilePicture(Bitmap resizedBitmap) {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
      byte[] byteArray = baos.toByteArray();
      ServerRequests.setAccountPicture(this, PreferenceManager.getDefaultSharedPreferences(this).getString("email", ""), PreferenceManager.getDefaultSharedPreferences(this).getString("password", ""), byteArray, null);
   }

   /**
    * Only RESULT_OK results are handled, so a cancelled capture or pick is ignored without a
    * message. Any exception, including one from a null data intent, is logged and shown as the
    * failure message, and super runs in every case.
    */
   @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      try {
         LOG.debug("onActivityResult: resultCode:" + (resultCode == RESULT_OK) + ", requestCode:" + requestCode);

         if ( resultCode == RESULT_OK ) {
            if ( requestCode == REQUEST_IMAGE_CAPTURE ) {
               LOG.debug("onActivityResult data " + data);
               LOG.debug("onActivityResult datagetExtras " + data.getExtras());
               // A camera capture with an image uri is passed on to a crop activity when one
               // resolves. Its result comes back as REQUEST_PICK_IMAGE. Otherwise, the capture
               // result is handled directly.
               Intent intent = new Intent("com.android.camera.action.CROP");
               if ( data.getData() != null && (intent).resolveActivity(getPackageManager()) != null ) {
                  // The crop file is recreated and remembered, so the later REQUEST_PICK_IMAGE
                  // result is read from this file and not from the intent the crop activity
                  // returns.
                  Uri uri = createTempImageUri("crop_", true);
                  cropOutputUri = uri;
                  intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                  intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                  intent.setDataAndType(data.getData(), "image/*");
                  intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                  // returnData false: the crop writes to the EXTRA_OUTPUT uri instead of returning
                  // a bitmap extra.
                  this.startActivityForResult(addCropExtras(intent, false), REQUEST_PICK_IMAGE);
               } else {
                  handleCropResult(data);
               }
            } else if ( requestCode == REQUEST_PICK_IMAGE ) {
               // Wrapping cropOutputUri in an intent without extras sends handleCropResult down
               // the stream branch, which decodes the crop file. After a gallery pick, openGallery
               // has cleared the uri, so the returned data is used.
               handleCropResult(cropOutputUri != null ? new Intent().setData(cropOutputUri) : data);
            }
         }
      } catch (Exception e) {
         LOG.debug("onActivityResult", e);
         AppUtils.showMessageDialog(this, getString(R.string.yatzy_world), "Failed to set profile picture. Try again choosing another image source or use camera.");
      }

      super.onActivityResult(requestCode, resultCode, data);
   }
   //-------------------------------------
   // Lifecycle Methods
   //-------------------------------------
   @Override public void onCreate(Bundle savedInstanceState) {
      // The inflater must exist before onResume builds the rows, and the handler is created before
      // the picture manager whose listener posts to it.
      super.onCreate(savedInstanceState);
      this.inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      this.initViews();

      this.mainHandler = new Handler(Looper.getMainLooper());
      this.imageLoader = new ProfilePictureManager(this, this.profileImageCallback);
   }
   /**
    * Resets the back button, clears the shared drawable cache, unbinds drawables under the root
    * layout, removes the rows, and then nulls the view fields.
    */
   @Override protected void onDestroy() {
      super.onDestroy();
      if ( this.backButton != null ) {
         this.backButton.reset();
      }

      DrawableCache.getInstance().clear();

      AppUtils.unbindDrawables(relativeLayout);
      // destroy all views
      if ( this.accountSettingsLayout != null ) {
         accountSettingsLayout.removeAllViews();
      }
      this.accountSettingsLayout = null;
      this.backButton = null;
      this.logoutButton = null;
      this.relativeLayout = null;
   }
   /**
    * Continues the action started by requestPermission. An empty result array, as with a cancelled
    * request, or a denial shows the failure message. Unknown codes are only logged.
    */
   @Override public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
      LOG.debug("onRequestPermissionsResult, requestCode:" + requestCode + ", permissions:" + Arrays.toString(permissions) + ", grantResults" + Arrays.toString(grantResults));
      switch (requestCode) {
         case REQUEST_CAMERA_PERMISSION:
            // If request is cancelled, the result arrays are empty.
            if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
               openCamera();
            } else {
               AppUtils.showMessageDialog(this, getString(R.string.yatzy_world), "Failed to set profile picture. Try again choosing another image source or use camera.");
            }
            break;
         case REQUEST_STORAGE_PERMISSION:
            // If request is cancelled, the result arrays are empty.
            if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
               openGallery();
            } else {
              AppUtils.showMessageDialog(this, getString(R.string.yatzy_world), "Failed to set profile picture. Try again choosing another image source or use camera.");
            }
            break;
         default:
            LOG.debug("default grantResults:  " + Arrays.toString(grantResults));
      }
   }
   /**
    * Rebuilds every row from the current preferences and caches, so values changed on the screens
    * these rows open show up on return. Views are removed first so rows are not added twice. The
    * call order is the display order, with the top-rounded nickname row first and the
    * bottom-rounded email row last.
    */
   @Override public void onResume() {
      super.onResume();
      if ( this.accountSettingsLayout != null ) {
         this.accountSettingsLayout.removeAllViews();
      }
      this.addPictureRow();
      this.addSpacerRow();
      this.addNicknameRow();
      this.addPasswordRow();
      this.addEmailRow();

   }

   @Override public void onStart() {
      super.onStart();
      // The login check is skipped when the activity is already finishing.
      if ( !this.isFinishing() )
         this.finishIfNotLoggedIn();
   }

   //-------------------------------------
   // Click Listeners
   //-------------------------------------
   private class ChangeEmailClick implements View.OnClickListener {
      @Override public void onClick(View v) {
         // Implicit actions: each must resolve to a registered activity, or startActivity throws
         // ActivityNotFoundException.
         Intent intent = new Intent("com.dradebex.activity.CHANGE_EMAIL");
         startActivity(intent);
      }
   }
   private class ChangePasswordClick implements View.OnClickListener {
      @Override public void onClick(View v) {
         Intent intent = new Intent("com.dradebex.activity.CHANGE_PASSWORD");
         startActivity(intent);
      }
   }
   private class ChangeNicknameClick implements View.OnClickListener {
      @Override public void onClick(View v) {
         // Defaults are 1 day and 0 when nothing is stored. An interval of 3 days, for example, is
         // checked as 3 * 24 * 60 = 4320 minutes since the stored last-change value.
         int changeIntervalDays = PreferenceManager.getDefaultSharedPreferences(AccountSettingsActivity.this).getInt("nick_change_days", 1);
         long lastNickChangeDate = PreferenceManager.getDefaultSharedPreferences(AccountSettingsActivity.this).getLong("last_nick_change_days", 0);

         // the interval is stored in days, the check works in minutes
         if (!DateUtils.hasMinutesPassedInt(lastNickChangeDate, (changeIntervalDays * 24 * 60)))
         {
            // The message reports the stored interval in days, and the nickname screen is not
            // opened.
            AppUtils.showMessageDialog(AccountSettingsActivity.this, "Change Nick", "Sorry, but you may only change your nickname once every " + changeIntervalDays + " day period.");
         }
         else
         {

            Intent intent = new Intent("com.dradebex.activity.CHANGE_NICKNAME");
            startActivity(intent);
         }
      }
   }
   /**
    * Shows an agreement dialog first; the source chooser appears only after the user agrees. The
    * items depend on whether a back or front camera feature exists, and OK maps selectedSource by
    * position, so the item order and the switch cases must change together.
    */
   private class ChangePictureClick implements View.OnClickListener {
      @Override public void onClick(View v) {
         final AccountSettingsActivity activity = AccountSettingsActivity.this;
         final CharSequence[] items;
         final boolean cameraAvailable;
         // -1 means no choice, so pressing OK without picking an item matches no case and does
         // nothing.
         selectedSource = -1;

         PackageManager pm = getPackageManager();

         if ( !pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) && !pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) ) { // no camera, offer gallery only
            CharSequence[] localItems = new CharSequence[] { activity.getString(R.string.select_from_gallery), "Remove Account Picture" };
            items = localItems;
            cameraAvailable = false;
         } else {
            CharSequence[] localItems = new CharSequence[] { activity.getString(R.string.use_camera), activity.getString(R.string.select_from_gallery), "Remove Account Picture" };
            items = localItems;
            cameraAvailable = true;
         }

         new android.app.AlertDialog.Builder(activity).setTitle(activity.getString(R.string.yatzy_world)).setIcon(R.mipmap.ic_launcher).setMessage(R.string.image_agreement).setPositiveButton(R.string.i_agree, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               new android.app.AlertDialog.Builder(activity).setTitle(R.string.profile_image).setIcon(R.mipmap.ic_launcher).setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int item) {
                     selectedSource = item;
                  }
               }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                     if ( cameraAvailable ) {
                        switch (selectedSource) {
                           case 0:
                              // Proceeds at once only when the permission is already held.
                              // Otherwise onRequestPermissionsResult calls openCamera after a
                              // grant.
                              if ( requestPermissionFor(activity, Manifest.permission.CAMERA, REQUEST_CAMERA_PERMISSION) ) {
                                 triggerCamera(activity);
                              }
                           break;
                           case 1:
                              // Below Android 13 the gallery needs READ_EXTERNAL_STORAGE, and from
                              // Android 13 it needs READ_MEDIA_IMAGES. Both use
                              // REQUEST_STORAGE_PERMISSION, so a later grant continues with
                              // openGallery.
                              if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ) {
                                 LOG.debug("Gammal version");
                                 if ( requestPermissionFor(activity, Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_STORAGE_PERMISSION) ) {
                                    triggerGallery(activity);
                                 }
                              } else {
                                 LOG.debug("Nyare version");
                                 if ( requestPermissionFor(activity, Manifest.permission.READ_MEDIA_IMAGES, REQUEST_STORAGE_PERMISSION) ) {
                                    triggerGallery(activity);
                                 }
                              }
                           break;
                           case 2:
                              triggerRemovePicture(activity);
                           break;
                        }
                     } else {
                        // Without a camera the indices shift down by one: 0 is gallery and 1 is
                        // remove.
                        switch (selectedSource) {
                           case 0:
                              if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ) {
                                 if ( requestPermissionFor(activity, Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_STORAGE_PERMISSION) ) {
                                    triggerGallery(activity);
                                 }
                              } else {
                                 if ( requestPermissionFor(activity, Manifest.permission.READ_MEDIA_IMAGES, REQUEST_STORAGE_PERMISSION) ) {
                                    triggerGallery(activity);
                                 }
                              }
                           break;
                           case 1:
                              triggerRemovePicture(activity);
                           break;
                        }
                     }
                     // Cleared after handling so a later chooser starts with no choice.
                     selectedSource = -1;
                  }
               }).setNegativeButton(R.string.cancel, null).show();
            }
         }).setNegativeButton(R.string.cancel, null).show();
      }
   }

   private class RemoveAccountClick implements View.OnClickListener {
      @Override public void onClick(View v) {
         // After confirmation, the server is asked for active game counts. The answer is handled
         // in onReply, and onFailure does nothing.
         AppUtils.showConfirmDialog(AccountSettingsActivity.this, "Are you sure you want to remove your account?", "Remove", "Cancel", new ConfirmCallback() {
            @Override public void onComplete() {
               ServerRequests.fetchActiveGamesCount(AccountSettingsActivity.this, PreferenceManager.getDefaultSharedPreferences(AccountSettingsActivity.this.getApplicationContext()).getString("email", ""),
                                                    PreferenceManager.getDefaultSharedPreferences(AccountSettingsActivity.this.getApplicationContext()).getString("password", ""), new ResponseCallback() {
                  @Override public void onFailure(ServerError serverError) {
                  }
                  // The reply is a semicolon-separated list of name|count entries. For example,
                  // yw|2;rw|0 marks one app with active games, which is listed and blocks removal.
                  // A non-numeric count makes parseInt throw inside this callback.
                  @Override public void onReply(String message) {
                     boolean hasActiveGames = false;
                     String[] games = message.split("\\;");
                     String msg = "You currently have active games in the following World Board Games apps:\n\n";
                     StringBuilder sb = new StringBuilder();
                     sb.append(msg);
                     for (String g : games) {
                        String[] bit = g.split("\\|");

                        // An entry without a bar, such as the single empty piece from an empty
                        // reply, is read with count 0 and skipped.
                        if ( bit.length == 1 )
                        {
                           bit = new String[] { bit[0], "0" };
                        }

                        if ( bit.length == 2 ) {
                           String gameName = bit[0];
                           int count = Integer.parseInt(bit[1]);

                           if ( AppConstants.DEBUG_LOGGING ) {
                              Log.d(TAG, "gameName   : " + gameName);
                              Log.d(TAG, "gameCount : " + count);
                           }

                           // A name with no case below still counts as active and blocks removal,
                           // but no line is added for it.
                           if ( count > 0 ) {
                              if ( gameName.equalsIgnoreCase("yw") ) {
                                 sb.append("\tYatzy World");
                              } else if ( gameName.equalsIgnoreCase("rw") ) {
                                 sb.append("\tReversi World");
                              } else if ( gameName.equalsIgnoreCase("bw") ) {
                                 sb.append("\tSea Battle World");
                              } else if ( gameName.equalsIgnoreCase("ww") ) {
                                 sb.append("\tTrain Word (iOS)");
                              }
                              hasActiveGames = true;
                           }
                        }
                     }

                     sb.append("\n\nYour account cannot be removed until you finish or resign from all active games.");

                     // With no active games, the removal screen is opened, and the removal itself
                     // happens there.
                     if (hasActiveGames)
                        AppUtils.showMessageDialog(AccountSettingsActivity.this, "Active Games Present", sb.toString());
                     else
                     {
                        Intent intent = new Intent("com.dradebex.activity.REMOVE_ACCOUNT");
                        startActivity(intent);
                     }
                  }
               });
            }
            @Override public void onCancel() { }
         });
      }
   }

   //-------------------------------------
   // Package Methods
   //-------------------------------------
   static boolean requestPermissionFor(AccountSettingsActivity activity, String permission, int requestCode) {
      // requestPermissionFor and the trigger methods are static package-level routes to private
      // members. The dialog listeners in ChangePictureClick call them.
      return activity.requestPermission(permission, requestCode);
   }
   static void triggerCamera(AccountSettingsActivity activity) {
      activity.openCamera();
   }
   static void triggerGallery(AccountSettingsActivity activity) {
      activity.openGallery();
   }
   static void triggerRemovePicture(AccountSettingsActivity activity) {
      activity.showRemovePictureDialog();
   }
   /**
    * Accessors for the handler, the chooser selection, the picture view and the logger. Only
    * setSelectedSource changes any state.
    */
   static Handler getHandler(AccountSettingsActivity activity) {
      return activity.mainHandler;
   }
   static int getSelectedSource(AccountSettingsActivity activity) {
      return activity.selectedSource;
   }
   static void setSelectedSource(AccountSettingsActivity activity, int selectedSource) {
      activity.selectedSource = selectedSource;
   }
   static ImageView getUserImage(AccountSettingsActivity activity) {
      return activity.userImage;
   }
   static Logger getLogger() {
      return LOG;
   }

   /**
    * After confirmation, the server removal request is sent. The local cleanup and message run in
    * onReply, and onFailure does nothing.
    */
   private void showRemovePictureDialog() {
      // The confirm dialog is labelled for the picture, and the server request runs only from
      // onComplete.
      AppUtils.showConfirmDialog(this, "Are you sure you want to remove your account picture?", "Remove Account Picture", "Cancel", new ConfirmCallback() {
         @Override public void onComplete() {
            ServerRequests.removeAccountPicture(AccountSettingsActivity.this, PreferenceManager.getDefaultSharedPreferences(AccountSettingsActivity.this.getApplicationContext()).getString("email", ""), PreferenceManager.getDefaultSharedPreferences(AccountSettingsActivity.this.getApplicationContext()).getString("password", ""), new ResponseCallback() {
               @Override public void onFailure(ServerError serverError) {
               }
               @Override public void onReply(String message) {
                  String email = PreferenceManager.getDefaultSharedPreferences(AccountSettingsActivity.this.getApplicationContext()).getString("email", "");
                  // The cache entry and the stored file are both keyed by the email's cache key.
                  // The file lives in the app's file directory with a .jpg suffix.
                  String hashedEmail = AppUtils.toCacheKey(email);
                  // userImage is the view from the row built by the latest onResume.
                  userImage.setImageDrawable(DrawableCache.getInstance().loadDrawable(AccountSettingsActivity.this, "user"));
                  BitmapCache.getInstance().remove(hashedEmail);
                  File f = AccountSettingsActivity.this.getFileStreamPath(hashedEmail + ".jpg");
                  if (f!=null && f.exists()) {
                     f.delete();
                  }
                  AppUtils.showMessageDialog(AccountSettingsActivity.this, "Account Picture Removed", "Your account picture has been removed. Please note that it takes up to 12 hours before the image is deleted from all image caches.");
               }
            });
         }
         @Override public void onCancel() { }
      });
   }

   @Override public void onBackPressed() {
      // Defers to the default back handling, which finishes the activity.
      super.onBackPressed();
   }
}
