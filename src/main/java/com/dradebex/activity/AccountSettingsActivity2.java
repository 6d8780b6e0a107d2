/*
 * Builds an account settings screen whose rows (picture, spacer, nickname, password, email) are
 * rebuilt from stored preferences and caches on every resume. Tapping the picture row leads
 * through an agreement dialog and a choice dialog into camera capture, gallery picking or picture
 * removal. Camera and gallery results go through the system crop action, and the cropped bitmap is
 * cached under a key derived from the email, uploaded, and shown by rebuilding the rows. Removing
 * the picture or the account first calls the server with the email and password kept in default
 * shared preferences. Removing the account is allowed only when the server reports no active
 * games.
 */
package com.dradebex.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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
import com.dradebex.utils.BitmapCache;
import com.dradebex.utils.DateUtils;
import com.dradebex.utils.DrawableCache;
import com.dradebex.utils.ProfilePictureManager;
import com.dradebex.widget.BackButton;
import com.dradebex.widget.LogoutButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import com.dradebex.utils.ViewFactory;

public class AccountSettingsActivity2 extends Activity
{
	private static final String TAG = "g";

	/**
	 * Handler on the main looper; ProfileImageListener posts to it so that picture callbacks touch
	 * views only on the UI thread.
	 */
	private Handler mainHandler;
	private LinearLayout accountContainer;
	private Button removeAccountButton;
	private RelativeLayout rootLayout;
	private BackButton backButton;
	private LogoutButton logoutButton;
	private LayoutInflater inflater;
	private ImageView userImageView;
	/**
	 * Index picked in the single-choice picture dialog, or -1 when nothing is picked; the OK
	 * handlers switch on it and reset it afterwards.
	 */
	private int selectedOption;

	/**
	 * Request codes passed to startActivityForResult; onActivityResult acts on capture, pick and
	 * crop results only.
	 */
	private static final int REQUEST_CAPTURE_IMAGE = 1;
	private static final int REQUEST_GALLERY_LEGACY = 2;
	private static final int REQUEST_PICK_IMAGE = 3;
	private static final int REQUEST_SECONDARY = 4;
	private static final int REQUEST_CROP_IMAGE = 5;

	/**
	 * Codes passed to requestPermissions and matched in onRequestPermissionsResult to resume the
	 * camera or gallery flow after the user answers.
	 */
	private static final int PERMISSION_CAMERA = 100;
	private static final int PERMISSION_STORAGE = 200;

	private static final String IMAGE_MIME_TYPE = "image/*";

	/**
	 * Created with the instance so it already exists when onCreate hands it to the
	 * ProfilePictureManager.
	 */
	private final ProfileImageListener profileImageListener = new ProfileImageListener();
	private ProfilePictureManager imageLoader = null;
	String tmpPhotoPath = Environment.getExternalStorageDirectory() + File.separator + "tmpPhoto.jpg";
	private File tmpImageFile = null;
	private Bitmap cachedBitmap = null;

	String	pendingPath		= null;

	/**
	 * Called from onStart: finishes the activity when either the stored email or the stored
	 * password is missing or empty, so the screen never runs without credentials.
	 */
	private void ensureLoggedIn()
	{
		if (PreferenceManager.getDefaultSharedPreferences(this).getString("email", "").equals("") || PreferenceManager.getDefaultSharedPreferences(this).getString("password", "").equals(""))
		{
			finish();
		}
	}

	/**
	 * Decodes the image in two passes, opening the stream once per pass because the bounds-only
	 * pass consumes it. The loop halves both sides until one drops under 100. For example,
	 * 1600x1200 gives scale 2, 4, then 8; at 100x75 the height check breaks, so the bitmap decodes
	 * at about 200x150. A reported width under 200 leaves the scale at 1.
	 */
	private Bitmap decodeSampledBitmap(Uri selectedImage) throws FileNotFoundException
	{

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, options);

		// Calculate inSampleSize
		int scale = 1;
		int imageWidth = options.outWidth;
		int imageHeight = options.outHeight;
		while (true)
		{
			imageWidth = imageWidth / 2;
			if (imageWidth < 100)
			{
				break;
			}
			imageHeight = imageHeight / 2;
			if (imageHeight < 100)
			{
				break;
			}
			scale *= 2;
		}

		// Decode bitmap with inSampleSize set
		options.inSampleSize = scale;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, options);
	}

	/**
	 * Every call points at the same fixed file under the app's internal images directory, so the
	 * camera writes to it and the crop step later reads it back from it. The directory is created
	 * if missing, but the file itself is not.
	 */
	private Uri createTempImageUri()
	{
		File localDirFile = new File(getApplicationContext().getFilesDir(), "images");
		if (!localDirFile.exists())
		{
			localDirFile.mkdirs();
		}
		File tmpImageFile = new File(localDirFile, "tmp_yw_image.jpg");

		// The authority must match a FileProvider declared for the app's package name plus
		// ".provider"; otherwise getUriForFile throws.
		Uri u = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", tmpImageFile);
		grantUriPermission(getApplicationContext().getPackageName() + ".provider", u, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		return u;
	}

	private void initViews()
	{
		setContentView(R.layout.accountsettings);

		rootLayout = findViewById(R.id.relativeLayout);
		backButton = findViewById(R.id.backButton);
		backButton.bindActivity(this);
		accountContainer = findViewById(R.id.accountSettings);

		logoutButton = findViewById(R.id.logout);
		logoutButton.attach(this);

		removeAccountButton = findViewById(R.id.remove_account);
		removeAccountButton.setOnClickListener(new RemoveAccountClickListener());
	}

	/**
	 * Starts the system crop action for a square 100x100 result with the bitmap returned in the
	 * "data" extra. Its result arrives in onActivityResult as REQUEST_CROP_IMAGE, and a device
	 * without a crop handler gets a message dialog.
	 */
	private void cropImage(Uri picUri)
	{
		try
		{
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			cropIntent.setDataAndType(picUri, "image/*");
			cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			cropIntent.putExtra("crop", "true");
			cropIntent.putExtra("aspectX", 1);
			cropIntent.putExtra("aspectY", 1);
			cropIntent.putExtra("outputX", 100);
			cropIntent.putExtra("outputY", 100);
			cropIntent.putExtra("scale", true);
			cropIntent.putExtra("return-data", true);
			startActivityForResult(cropIntent, REQUEST_CROP_IMAGE);
		}
		catch (ActivityNotFoundException anfe)
		{
			AppUtils.showMessageDialog(this, getString(R.string.yatzy_world),
					"This device doesn't support the crop action!");
		}
	}

	/**
	 * Maps an EXIF orientation constant to a matrix and returns a new transformed bitmap. On
	 * success the source bitmap is recycled, so callers must use only the returned one. NORMAL,
	 * unknown values and out-of-memory all return the source unchanged.
	 */
	public static Bitmap rotateBitmap(Bitmap source, int orientation)
	{
		Log.d(TAG, "rotateBitmap: " + orientation);
		Matrix matrix = new Matrix();
		switch (orientation)
		{
			case ExifInterface.ORIENTATION_NORMAL:
				Log.d(TAG, "ORIENTATION_NORMAL: " + orientation);
				return source;
			case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
				Log.d(TAG, "ORIENTATION_FLIP_HORIZONTAL: " + orientation);
				matrix.setScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				Log.d(TAG, "ORIENTATION_ROTATE_180: " + orientation);
				matrix.setRotate(180);
				break;
			case ExifInterface.ORIENTATION_FLIP_VERTICAL:
				Log.d(TAG, "ORIENTATION_FLIP_VERTICAL: " + orientation);
				matrix.setRotate(180);
				matrix.postScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_TRANSPOSE:
				Log.d(TAG, "ORIENTATION_TRANSPOSE: " + orientation);
				matrix.setRotate(90);
				matrix.postScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				Log.d(TAG, "ORIENTATION_ROTATE_90: " + orientation);
				matrix.setRotate(90);
				break;
			case ExifInterface.ORIENTATION_TRANSVERSE:
				Log.d(TAG, "ORIENTATION_TRANSVERSE: " + orientation);
				matrix.setRotate(-90);
				matrix.postScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				Log.d(TAG, "ORIENTATION_ROTATE_270: " + orientation);
				matrix.setRotate(-90);
				break;
			default:
				return source;
		}

		try
		{
			// Passing true requests filtering when the matrix is applied; the output size follows
			// the rotation, so ROTATE_90 on 200x150 yields 150x200.
			Bitmap bmRotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
					matrix, true);
			source.recycle();
			return bmRotated;
		}
		catch (OutOfMemoryError e)
		{
			e.printStackTrace();
			return source;
		}
	}

	/**
	 * The email, nickname and password rows share one layout and differ only in background, header
	 * text, shown value and the activity their click starts.
	 */
	private void addEmailRow()
	{
		View rowView = inflater.inflate(R.layout.account_change_textbox, null);

		RelativeLayout bg = rowView.findViewById(R.id.background);
		bg.setBackgroundResource(R.color.bottomcornertable);

		TextView header = rowView.findViewById(R.id.header);
		header.setText(getString(R.string.email));

		RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) header.getLayoutParams();
		// The header height is 45 dp converted to pixels, for example 135 px at density 3.0.
		layout.height = (int) (ViewFactory.getDisplayMetrics(this).density * 45f);
		header.setLayoutParams(layout);
		header.requestLayout();

		TextView text = rowView.findViewById(R.id.accountText);
		text.setText(AppUtils.getAccountEmail(getApplicationContext()));

		rowView.setOnClickListener(new EmailClickListener());
		accountContainer.addView(rowView);
	}

	private void addNicknameRow()
	{
		View rowView = inflater.inflate(R.layout.account_change_textbox, null);

		RelativeLayout bg = rowView.findViewById(R.id.background);
		bg.setBackgroundResource(R.drawable.top_rounded);

		TextView header = rowView.findViewById(R.id.header);
		header.setText(getString(R.string.nickname));

		RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) header.getLayoutParams();
		layout.height = (int) (ViewFactory.getDisplayMetrics(this).density * 45f);
		header.setLayoutParams(layout);
		header.requestLayout();

		TextView text = rowView.findViewById(R.id.accountText);
		text.setText(PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
				.getString("nickname", ""));

		rowView.setOnClickListener(new NicknameClickListener());

		accountContainer.addView(rowView);
	}

	private void addPasswordRow()
	{
		View rowView = inflater.inflate(R.layout.account_change_textbox, null);

		RelativeLayout bg = rowView.findViewById(R.id.background);
		bg.setBackgroundResource(R.drawable.backgound_gradient_color);

		TextView header = rowView.findViewById(R.id.header);
		header.setText(getString(R.string.password));

		RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) header.getLayoutParams();
		layout.height = (int) (ViewFactory.getDisplayMetrics(this).density * 45f);
		header.setLayoutParams(layout);
		header.requestLayout();

		TextView text = rowView.findViewById(R.id.accountText);
		// The password is never read here; the row shows a fixed mask.
		text.setText("***");

		rowView.setOnClickListener(new PasswordClickListener());
		accountContainer.addView(rowView);
	}

	/**
	 * Looks up the picture first in BitmapCache under the email-derived key, then through
	 * imageLoader, and finally falls back to the default "user" drawable. imageLoader must already
	 * exist, which onCreate guarantees before onResume runs.
	 */
	private void addPictureRow()
	{
		View rowView = inflater.inflate(R.layout.change_picture, null);

		((RelativeLayout) rowView.findViewById(R.id.background)).setBackgroundResource(R.drawable.bottom_rounded);

		userImageView = rowView.findViewById(R.id.userImage);
		Bitmap imageBitmap = BitmapCache.getInstance()
				.get(AppUtils.toCacheKey(PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
						.getString("email", "")));
		if (imageBitmap != null)
		{
			userImageView.setImageBitmap(imageBitmap);
		}
		else
		{
			imageBitmap = imageLoader.getProfilePicture(PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
					.getString("email", ""));
			if (imageBitmap != null)
				userImageView.setImageBitmap(imageBitmap);
			else
				userImageView.setImageDrawable(DrawableCache.getInstance().loadDrawable(this, "user"));
		}

		ViewGroup.LayoutParams layout = userImageView.getLayoutParams();
		double scalefactor = 1.2;
		// The extra-large test comes first so it wins over the large test. At density 2.0 on a
		// large screen the side is 2.0 * 60 * 1.3 = 156 px.
		if (AppUtils.isExtraLargeScreen(getApplicationContext()))
		{
			scalefactor = 1.4;
		}
		else if (AppUtils.isLargeScreen(getApplicationContext()))
		{
			scalefactor = 1.3;
		}
		final float scale = ViewFactory.getDisplayMetrics(this).density;
		int scaledPixelsForPicturesHeight = (int) (scale * 60f * scalefactor);
		int scaledPixelsForPicturesWidth = (int) (scale * 60f * scalefactor);
		layout.height = scaledPixelsForPicturesHeight;
		layout.width = scaledPixelsForPicturesWidth;
		userImageView.setLayoutParams(layout);
		userImageView.requestLayout();

		TextView title = rowView.findViewById(R.id.title);
		title.setText(getString(R.string.change_picture));

		rowView.setOnClickListener(new PictureClickListener());
		// The row carries the account email as its tag, read at the time the row is built.
		rowView.setTag(PreferenceManager.getDefaultSharedPreferences(this).getString("email", ""));
		accountContainer.addView(rowView);
	}

	private void addSpacerRow()
	{
		TextView spacer = new TextView(this);
		spacer.setText("");
		accountContainer.addView(spacer);
	}

	/**
	 * Encodes the bitmap as JPEG at quality 100 and sends the bytes with the stored credentials.
	 * Only a successful reply produces a dialog, and the failure callback has an empty body.
	 */
	private void uploadPicture(Bitmap image)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] b = baos.toByteArray();

		ServerRequests.setAccountPicture(this, PreferenceManager.getDefaultSharedPreferences(this)
				.getString("email", ""), PreferenceManager.getDefaultSharedPreferences(this)
				.getString("password", ""), b, new ResponseCallback()
		{
			
			@Override
			public void onReply(String message)
			{
				AppUtils.showMessageDialog(AccountSettingsActivity2.this, "Successful",
						"Your new profile picture was saved successfully. Please note that it takes up to 12 hours for the image to be visible for other players.");
			}

			@Override
			public void onFailure(ServerError data)
			{
			}
		});
	}

	/**
	 * Inserts the bitmap as a new MediaStore image titled "Title" and returns the content URI of
	 * that entry so the crop activity can read it.
	 */
	public Uri saveBitmapToGallery(Context context, Bitmap image)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);

		String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), image, "Title", null);
		return Uri.parse(path);
	}

	/**
	 * True only when the brand/product/device string exactly equals one of six fixed triples
	 * listed here.
	 */
	public boolean isEmulatorDevice()
	{
		ArrayList<String> result = new ArrayList<String>();
		result.add("android-devphone1/dream_devphone/dream");
		result.add("generic/sdk/generic");
		result.add("vodafone/vfpioneer/sapphire");
		result.add("tmobile/kila/dream");
		result.add("verizon/voles/sholes");
		result.add("google_ion/google_ion/sapphire");

		return result.contains(Build.BRAND + "/" + Build.PRODUCT + "/" + Build.DEVICE);
	}

	/**
	 * Drives the picture flow after each external activity; results other than RESULT_OK are
	 * ignored. Any exception thrown inside the try, including one from a null cursor or a bad
	 * orientation value, lands in the shared failure dialog.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK)
		{
			try
			{

				if (requestCode == REQUEST_CAPTURE_IMAGE)
				{
					// Crops the same fixed temporary file that the camera was told to write, since
					// both URIs come from createTempImageUri.
					cropImage(createTempImageUri());
				}
				else if (requestCode == REQUEST_PICK_IMAGE)
				{
					AppUtils.deleteTempImageFile();
					Uri selectedImage = data.getData();
					// When the sampled decode yields null, the full-size decode below is tried
					// once more before continuing.
					Bitmap ticon = decodeSampledBitmap(selectedImage);

					if (ticon == null)
					{
						Log.d(TAG, "tempBmp null get a new one");
						ticon = BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage));

					}

					String[] filePathColumn	= {MediaStore.Images.Media.DATA};

					// The file path is needed only for reading EXIF. A missing DATA column gives a
					// null path, and the rotation step is then skipped.
					Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
					cursor.moveToFirst();

					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picturePath = columnIndex >= 0 ? cursor.getString(columnIndex) : null;
					cursor.close();
					Log.d(TAG, "path" + picturePath);

					// Apply the EXIF orientation of the picked image when its file path is known
					if (picturePath != null) try
					{
						File f = new File(picturePath);
						ExifInterface exif = new ExifInterface(f.getAbsolutePath());
						String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
						int orientation = orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;
						Log.d(TAG, "verkliga orientation : " + orientation);
						ticon = rotateBitmap(ticon, orientation);
					}
					catch (IOException e)
					{

					}

					// The rotated bitmap is written to the gallery because the crop action needs a
					// URI, not an in-memory bitmap.
					Uri tempUri = saveBitmapToGallery(getBaseContext(), ticon);
					cropImage(tempUri);
				}
				else if (requestCode == REQUEST_CROP_IMAGE)
				{
					// The temp image file is tried first and the "data" extra only when that
					// yields nothing. Without either, the failure dialog is shown.
					Bitmap bitmap = BitmapCache.decodeSampledBitmap(AppUtils.getTempImageFile());
					if (bitmap == null && data != null)
					{
						Bundle extras = data.getExtras();
						if (extras != null)
							bitmap = (Bitmap) extras.getParcelable("data");
					}
					if (bitmap != null)
					{
						// Any side over 100 forces an exact 100x100 rescale, so a 150x120 result
						// is squashed rather than cropped.
						if (bitmap.getHeight() > 100 || bitmap.getWidth() > 100)
						{
							bitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
						}
						String email = PreferenceManager.getDefaultSharedPreferences(this).getString("email", "");
						// The bitmap is cached before the upload so the rebuilt picture row finds
						// it at once, whatever the server answers.
						BitmapCache.getInstance().saveBitmap(getApplicationContext(), AppUtils.toCacheKey(email), bitmap);
						uploadPicture(bitmap);
						// Calling onResume directly rebuilds all rows, which makes addPictureRow
						// read the bitmap just cached.
						onResume();
					}
					else
					{
						AppUtils.showMessageDialog(this, getString(R.string.yatzy_world), "Failed to set profile picture. Try again choosing another image source or use camera.");
					}
				}
			}
			catch (Exception e)
			{
				AppUtils.showMessageDialog(this, getString(R.string.yatzy_world), "Failed to set profile picture. Try again choosing another image source or use camera.");
			}
		}
	}

	/**
	 * The inflater must be set before onResume builds rows. mainHandler is created before the
	 * ProfilePictureManager so any callback it triggers finds a handler to post to.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		initViews();
		mainHandler = new Handler(Looper.getMainLooper());
		imageLoader = new ProfilePictureManager(this, profileImageListener);
	}

	/**
	 * Resets the back button, clears the shared DrawableCache and unbinds drawables from the root
	 * layout before dropping view references. The later null checks in onResume depend on
	 * accountContainer possibly being null.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if (backButton != null)
		{
			backButton.reset();
		}

		DrawableCache.getInstance().clear();
		AppUtils.unbindDrawables(rootLayout);

		if (accountContainer != null)
			accountContainer.removeAllViews();

		backButton = null;
		logoutButton = null;
		rootLayout = null;
		removeAccountButton = null;
		accountContainer = null;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			case PERMISSION_CAMERA:
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					try
					{
						Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// This is the same temporary URI the camera path in the dialog uses, so
						// the later crop reads what the camera wrote.
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, createTempImageUri());
						startActivityForResult(cameraIntent, REQUEST_CAPTURE_IMAGE);
					}
					catch (ActivityNotFoundException anfe)
					{
						AppUtils.showMessageDialog(this, getString(R.string.yatzy_world),
								"This device doesn't support the crop action!");
					}
				}
				else
				{
					AppUtils.showMessageDialog(this, getString(R.string.yatzy_world), "Failed to set profile picture. Try again choosing another image source or use camera.");
				}
			}
			return;
			case PERMISSION_STORAGE:
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					try
					{
						Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						// Unlike the no-camera dialog path, this route wraps the pick intent in a
						// chooser; both report as REQUEST_PICK_IMAGE.
						startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_PICK_IMAGE);
					}
					catch (ActivityNotFoundException anfe)
					{
						AppUtils.showMessageDialog(this, getString(R.string.yatzy_world),
								"This device doesn't support the crop action!");
					}
				}
				else
				{
					AppUtils.showMessageDialog(this, getString(R.string.yatzy_world), "Failed to set profile picture. Try again choosing another image source or use camera.");
				}
			}
			return;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Existing rows are removed first, because this also runs after every crop and would
		// otherwise stack duplicate rows. The add order below sets the top-to-bottom order.
		if (accountContainer != null)
			accountContainer.removeAllViews();
		addPictureRow();
		addSpacerRow();
		addNicknameRow();
		addPasswordRow();
		addEmailRow();
	}

	@Override
	public void onStart()
	{
		super.onStart();

		if (!isFinishing())
		{
			ensureLoggedIn();
		}
	}

	private class EmailClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			Intent eIntent = new Intent("com.dradebex.activity.CHANGE_EMAIL");
			startActivity(eIntent);
		}
	}

	private class PasswordClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			Intent pIntent = new Intent("com.dradebex.activity.CHANGE_PASSWORD");
			startActivity(pIntent);
		}
	}

	private class NicknameClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			// The allowed interval is stored in days and turned into minutes, so the default of 1
			// day means 1440 minutes. Whether that many minutes have passed since the stored
			// last-change time is decided by DateUtils.
			int nick_change_days = PreferenceManager.getDefaultSharedPreferences(AccountSettingsActivity2.this).getInt("nick_change_days", 1);
			Log.d(TAG, "nick_change_days: " + nick_change_days * 24 * 60);
			if (DateUtils.hasMinutesPassedInt(PreferenceManager.getDefaultSharedPreferences(AccountSettingsActivity2.this).getLong("last_nick_change_days", 0), nick_change_days * 24 * 60))
			{
				Intent pIntent = new Intent("com.dradebex.activity.CHANGE_NICKNAME");
				startActivity(pIntent);
			}
			else
			{
				AppUtils.showMessageDialog(AccountSettingsActivity2.this, "Change Nick", "Sorry, but you may only change your nickname once every " + nick_change_days + " day period.");
			}
		}
	}

	/**
	 * Receives load notifications from ProfilePictureManager. onPictureReady redraws the picture
	 * from BitmapCache, while onPictureUpdated does nothing.
	 */
	private class ProfileImageListener implements ProfilePictureManager.ProfilePictureListener
	{
		@Override
		public void onPictureReady(final String email)
		{
			// The check happens once here and again inside run, because the activity can start
			// finishing between posting and running.
			if (isFinishing())
			{
				return;
			}

			// Views are only touched on the main thread.
			mainHandler.post(new Runnable()
			{

				@Override
				public void run()
				{
					if (isFinishing())
					{
						return;
					}

					DisplayMetrics metrics = ViewFactory.getDisplayMetrics(AccountSettingsActivity2.this);
					if (userImageView != null)
					{
						// The cast assumes the image's parent in the picture layout is a
						// RelativeLayout. The size resets to 60 dp without the screen-size factor
						// used in addPictureRow.
						RelativeLayout.LayoutParams imageLayout = (RelativeLayout.LayoutParams) userImageView.getLayoutParams();
						imageLayout.height = (int) (60 * metrics.density);
						imageLayout.width = (int) (60 * metrics.density);
						userImageView.setLayoutParams(imageLayout);

						Bitmap imageBitmap = BitmapCache.getInstance().get(AppUtils.toCacheKey(email));
						if (imageBitmap != null)
						{
							userImageView.setImageBitmap(imageBitmap);
						}
						else
						{
							userImageView.setImageDrawable(DrawableCache.getInstance().loadDrawable(AccountSettingsActivity2.this, "user"));
						}
						userImageView.requestFocus();
					}
				}
			});
		}

		@Override
		public void onPictureUpdated(String email)
		{

		}
	}

	// Picture OnClick Listener
	private class PictureClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// selectedOption is reset each time the dialog opens; pressing OK with nothing picked
			// matches no case and does nothing.
			selectedOption = -1;
			final PackageManager pm = getPackageManager();

			// The two-option menu appears only when the device reports neither a back nor a front
			// camera, so the index of each choice depends on that branch.
			if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) && !pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT))
			{
				// no camera on this device
				final CharSequence[] choiceList = {getString(R.string.select_from_gallery), "Remove Account Picture"};
				// The choice dialog opens only after the user presses the agree button on the
				// image agreement dialog; cancelling there ends the flow.
				new AlertDialog.Builder(AccountSettingsActivity2.this)
						.setTitle(getString(R.string.yatzy_world)).setIcon(R.mipmap.ic_launcher).setMessage(R.string.image_agreement)
						.setPositiveButton(R.string.i_agree, new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								new AlertDialog.Builder(AccountSettingsActivity2.this)
										.setTitle(R.string.profile_image).setIcon(R.mipmap.ic_launcher)
										.setSingleChoiceItems(choiceList, -1, new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int which)
											{
												selectedOption = which;
											}
										}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int which)
											{
												switch (selectedOption)
												{
													case 0:
														// With storage permission the picker starts at once.
														// Otherwise the request goes out and
														// onRequestPermissionsResult starts the picker when
														// it is granted.
														int permissionStatus = ContextCompat.checkSelfPermission(getBaseContext(),
																"android.permission.WRITE_EXTERNAL_STORAGE");
														if (permissionStatus == PackageManager.PERMISSION_GRANTED)
														{
															try
															{
																Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
																startActivityForResult(intent, REQUEST_PICK_IMAGE);
															}
															catch (ActivityNotFoundException anfe)
															{
																AppUtils.showMessageDialog(AccountSettingsActivity2.this, getString(R.string.yatzy_world),
																		"This device doesn't support the crop action!");
															}
														}
														else
														{
															ActivityCompat.requestPermissions(AccountSettingsActivity2.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_STORAGE);
														}
														break;

													// In this two-option menu, index 1 removes the
													// picture, whereas the camera menu uses index 2.
													case 1:
														removePicture(AccountSettingsActivity2.this);
														break;
												}
												selectedOption = -1;
											}
										}).setNegativeButton(R.string.cancel, null).show();
							}
						}).setNegativeButton(R.string.cancel, null).show();
			}
			else
			{
				// device has camera
				final CharSequence[] choiceList = {getString(R.string.use_camera),
						getString(R.string.select_from_gallery), "Remove Account Picture"};

				new AlertDialog.Builder(AccountSettingsActivity2.this)
						.setTitle(getString(R.string.yatzy_world)).setIcon(R.mipmap.ic_launcher).setMessage(R.string.image_agreement)
						.setPositiveButton(R.string.i_agree, new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								new AlertDialog.Builder(AccountSettingsActivity2.this)
										.setTitle(R.string.profile_image).setIcon(R.mipmap.ic_launcher)
										.setSingleChoiceItems(choiceList, -1, new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int which)
											{
												selectedOption = which;
											}
										}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int which)
											{
												switch (selectedOption)
												{
													// In the camera menu, index 0 is the camera, 1 the
													// gallery and 2 removal.
													case 0:
														int result = ContextCompat.checkSelfPermission(AccountSettingsActivity2.this.getBaseContext(), Manifest.permission.CAMERA);
														if (result == PackageManager.PERMISSION_GRANTED)
														{
															try
															{
																Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
																// EXTRA_OUTPUT makes the camera write to the fixed
																// temporary file, which the capture result then
																// crops.
																cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, getTempImageUri(AccountSettingsActivity2.this));
																startActivityForResult(cameraIntent, REQUEST_CAPTURE_IMAGE);
															}
															catch (ActivityNotFoundException anfe)
															{
																AppUtils.showMessageDialog(AccountSettingsActivity2.this, getString(R.string.yatzy_world), "This device doesn't support the crop action!");
															}
														}
														else
														{
															// The result is handled in onRequestPermissionsResult
															ActivityCompat.requestPermissions(AccountSettingsActivity2.this, new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);
														}

														break;

													case 1:
														int permissionStatus = ContextCompat.checkSelfPermission(getBaseContext(),
																Manifest.permission.WRITE_EXTERNAL_STORAGE);
														if (permissionStatus == PackageManager.PERMISSION_GRANTED)
														{
															try
															{
																Intent intent = new Intent(Intent.ACTION_PICK,
																		MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
																startActivityForResult(Intent.createChooser(intent, "Select Picture"),
																		REQUEST_PICK_IMAGE);
															}
															catch (ActivityNotFoundException anfe)
															{
																AppUtils.showMessageDialog(AccountSettingsActivity2.this, getString(R.string.yatzy_world),
																		"This device doesn't support the crop action!");
															}
														}
														else
														{
															ActivityCompat.requestPermissions(AccountSettingsActivity2.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
																	PERMISSION_STORAGE);
														}
														break;

													case 2:
														removePicture(AccountSettingsActivity2.this);
														break;

												}
												selectedOption = -1;
											}
										}).setNegativeButton(R.string.cancel, null).show();
							}
						}).setNegativeButton(R.string.cancel, null).show();
			}
		}
	}

	/**
	 * Static accessors through which code outside the instance reads or changes this activity's
	 * handler, selected option, image view and temp URI, or starts picture removal.
	 */
	static Handler getHandler(AccountSettingsActivity2 parent)
	{
		return parent.mainHandler;
	}

	static int getSelectedOption(AccountSettingsActivity2 parent)
	{
		return parent.selectedOption;
	}

	static ImageView getUserImage(AccountSettingsActivity2 parent)
	{
		return parent.userImageView;
	}

	static void setSelectedOption(AccountSettingsActivity2 parent, int value)
	{
		parent.selectedOption = value;
	}

	static Uri getTempImageUri(AccountSettingsActivity2 parent)
	{
		return parent.createTempImageUri();
	}

	static void removePicture(AccountSettingsActivity2 parent)
	{
		parent.confirmRemovePicture();
	}

	static String getTag()
	{
		return TAG;
	}

	/**
	 * Asks for confirmation before calling the server. Only a successful reply resets the image to
	 * the default drawable, evicts the cached bitmap and deletes the "<key>.jpg" file in the app's
	 * files directory, so local state stays as it was if the server call fails.
	 */
	private void confirmRemovePicture()
	{
		AppUtils.showConfirmDialog(AccountSettingsActivity2.this, "Are you sure you want to remove your account picture?",
				"Remove Account Picture", "Cancel",
				new AppUtils.ConfirmCallback()
				{

					@Override
					public void onComplete()
					{
						ServerRequests.removeAccountPicture(AccountSettingsActivity2.this,
								PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
										.getString("email", ""),
								PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
										.getString("password", ""),
								new ResponseCallback()
								{

									@Override
									public void onFailure(ServerError data)
									{
									}

									@Override
									public void onReply(String response)
									{
										String key = AppUtils.toCacheKey(PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
												.getString("email", ""));
										getUserImage(AccountSettingsActivity2.this)
												.setImageDrawable(DrawableCache.getInstance().loadDrawable(AccountSettingsActivity2.this, "user"));
										BitmapCache.getInstance().remove(key);

										File file = AccountSettingsActivity2.this.getFileStreamPath(key + ".jpg");
										if (file != null && file.exists())
										{
											file.delete();
										}
										AppUtils.showMessageDialog(AccountSettingsActivity2.this, "Account Picture Removed",
												"Your account picture has been removed. Please note that it takes up to 12 hours before the image is deleted from all image caches.");
									}
								});
					}

					@Override
					public void onCancel()
					{

					}
				});
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Confirms the intent, then asks the server for active game counts. The account removal screen
	 * opens only when the reply lists no game with a positive count.
	 */
	private class RemoveAccountClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			AppUtils.showConfirmDialog(AccountSettingsActivity2.this, "Are you sure you want to remove your account?", "Remove", "Cancel", new AppUtils.ConfirmCallback()
			{

				@Override
				public void onComplete()
				{
					ServerRequests.fetchActiveGamesCount(AccountSettingsActivity2.this,
							PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
									.getString("email", ""),
							PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
									.getString("password", ""),
							new ResponseCallback()
							{

								@Override
								public void onFailure(ServerError data)
								{
								}

								@Override
								public void onReply(String error)
								{
									boolean	showInfo	= false;

									// The reply is parsed as "code|count" entries separated by
									// semicolons. For "yw|2;rw", the first entry has count 2, so a
									// label is appended and showInfo becomes true; the second
									// becomes {"rw", "0"} and is skipped.
									String[] arrOfStr = error.split("\\;");
									StringBuilder	message	= new StringBuilder( "You currently have active games in the following World Board Games apps:\n\n" );
									for (String a : arrOfStr)
									{
										String[] arrOfStr2 = a.split("\\|");
										if ( arrOfStr2.length == 1)
										{
											arrOfStr2	= new String[]{arrOfStr2[0], "0"};
										}
										// An entry containing more than one '|' splits into more
										// than two parts and is ignored.
										if (arrOfStr2.length == 2)
										{
											String	gameName	= arrOfStr2[0];
											int	count	= Integer.parseInt( arrOfStr2[1] );
											if ( AppConstants.DEBUG_LOGGING )
											{
												Log.d( TAG, "gameName   : " + gameName );
												Log.d( TAG, "gameCount : " + count );
											}

											// Any positive count blocks removal. A code outside
											// the four known ones still sets showInfo but adds no
											// label to the message.
											if ( count > 0 )
											{
												if ( gameName.equalsIgnoreCase( "yw" ))
												{
													message.append("\tYatzy World" );
												}
												else if ( gameName.equalsIgnoreCase( "rw" ))
												{
													message.append("\tReversi World" );
												}
												else if ( gameName.equalsIgnoreCase( "bw" ))
												{
													message.append("\tSea Battle World" );
												}
												else if ( gameName.equalsIgnoreCase( "ww" ))
												{
													message.append("\tTrain Word (iOS)" );
												}

												showInfo	= true;
											}
										}
									}
									message.append("\n\nYour account cannot be removed until you finish or resign from all active games.");

									if (showInfo)
									{
										AppUtils.showMessageDialog(AccountSettingsActivity2.this, "Active Games Present", message.toString());
									}
									else
									{
										Intent removeAccountIntent = new Intent("com.dradebex.activity.REMOVE_ACCOUNT");
										startActivity(removeAccountIntent);
									}
								}
							});
				}

				@Override
				public void onCancel()
				{

				}
			});
		}
	}
}
