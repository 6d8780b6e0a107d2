/*
 * Builds tappable list rows for menu, shop, ranking and more-games screens, and resizes views that
 * already exist. Each row builder inflates its own layout, picks the row background from a
 * RowPosition and sets one click listener on the whole row. Builders that show images load them
 * from DrawableCache and scale them by a ratio of 1.0, 1.1 or 1.2, chosen by the AppUtils
 * screen-size checks. The size helpers cast a view's layout params to LinearLayout or
 * RelativeLayout params, so each one must match the view's real parent. All methods are static and
 * keep no state.
 */
package com.dradebex.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradebex.R;

public class ViewFactory {

	/**
	 * All builders map TOP, BOTTOM, MIDDLE and SINGLE to the same four backgrounds. A null value
	 * matches no branch and leaves the background from the layout XML.
	 */
	public static enum RowPosition {TOP, BOTTOM, MIDDLE, SINGLE };
	
	
	/**
	 * Fills a new DisplayMetrics from the activity's default display on each call, so the caller
	 * owns the returned object.
	 */
	public static DisplayMetrics getDisplayMetrics(Activity activity) {
	    DisplayMetrics metrics = new DisplayMetrics();
	    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    
	    return metrics;
	  }
	
	  /**
	   * Shop row. The icon is density * 60 times the screen ratio: 2 on a large screen
	   * gives (int)(2 * 1.1 * 60) = 132 px. The check box and arrow use the same factor without
	   * the ratio, so 2 gives 80 px and 40 px.
	   */
	  public static View createPurchaseView(Context context, RowPosition rowPos, LayoutInflater inflater, String image, int sizePixel, int density, String title,String description ,String price, boolean isChecked, OnClickListener listener){
		  // Icons are scaled up on larger screens
		  double ratio = 1.0;
		  // Extra-large is tested first, so a screen for which both checks hold gets 1.2, not 1.1.
		  if(AppUtils.isExtraLargeScreen(context)){
				 ratio = 1.2;
			  } else if(AppUtils.isLargeScreen(context)){
				 ratio = 1.1;
		  }
		  // With a null root the row is not attached, and the XML root's layout_ attributes are
		  // not applied until the caller adds it to a container.
		  View layout = inflater.inflate(R.layout.inapplayout, null);
		  RelativeLayout bg = layout.findViewById(R.id.background);
		  if(rowPos == RowPosition.TOP){
			  bg.setBackgroundResource(R.drawable.top_rounded);
		  } else if(rowPos == RowPosition.BOTTOM ){
			  bg.setBackgroundResource(R.drawable.bottom_rounded);
		  } else if(rowPos == RowPosition.MIDDLE  ){
			  bg.setBackgroundResource(R.drawable.backgound_gradient_color);
		  } else if(rowPos == RowPosition.SINGLE){
			  bg.setBackgroundResource(R.drawable.hole_gradient_rounded);
		  }
			ImageView icon = layout.findViewById(R.id.image);
			icon.setImageDrawable(DrawableCache.getInstance().loadDrawable(context,image));
			icon.getLayoutParams();
			// Density 3 on a normal screen gives (int)(3 * 60.0) = 180 px square.
			int newpixelIconSize = (int)(density * (ratio * 60.0));
			// setRelativeImageSize casts to RelativeLayout.LayoutParams, so the icon must sit
			// directly in a RelativeLayout in inapplayout or this throws ClassCastException.
			ViewFactory.setRelativeImageSize( icon, newpixelIconSize, newpixelIconSize);
			
		  TextView titleText = layout.findViewById(R.id.purchaseTitle);
		  TextView textDesc = layout.findViewById(R.id.purchaseDesc);
		  TextView priceText = layout.findViewById(R.id.purchasePrize);
		  
		  ImageView indicatorLink = layout.findViewById(R.id.purchaseLink);
		  ImageView checkedImage = layout.findViewById(R.id.purchaseChecked);
		  if(isChecked){
			  checkedImage.setImageDrawable(DrawableCache.getInstance().loadDrawable(context,"check"));
		  } else {
			  checkedImage.setImageDrawable(DrawableCache.getInstance().loadDrawable(context,"check_square"));
		  }
		  int pixelSize = (int)(density * 40);
		  // The check image instead needs a LinearLayout parent, since setLinearImageSize casts to
		  // LinearLayout.LayoutParams.
		  ViewFactory.setLinearImageSize(checkedImage, pixelSize,pixelSize);
		  
		  indicatorLink.setImageDrawable(DrawableCache.getInstance().loadDrawable(context,"table_more_arrow"));
		  int ipixelSize= (int)(density * 20);
		  ViewFactory.setRelativeImageSize(indicatorLink, ipixelSize,ipixelSize);
		  
		  // The listener is on the whole row, so a tap on any part of it reaches the listener
		  // unless a child view handles clicks itself.
		  layout.setOnClickListener(listener);
		  titleText.setText(title);
		  // The description is parsed as HTML, so tags render and a literal '<' or '&' must be
		  // escaped. Title and price are shown as plain text.
		  textDesc.setText(Html.fromHtml(description));
		  priceText.setText(price);
		  return layout;
	  }
		  
	  /**
	   * Menu row with a square icon of ratio * sizePixel. The (int) cast truncates, so sizePixel
	   * 45 on a large screen gives 49 px, not 50.
	   */
	  public static View createMenuView(Context context, RowPosition rowPos, LayoutInflater inflater, String image, int sizePixel, String title,float delta, OnClickListener listener){
		  double ratio = 1.0;
		  if(AppUtils.isExtraLargeScreen(context)){
				 ratio = 1.2;
		  } else if(AppUtils.isLargeScreen(context)){
				 ratio = 1.1;
		  }
		  
		  View layout = inflater.inflate(R.layout.menulayout, null);
		  RelativeLayout bg = layout.findViewById(R.id.background);
		  if(rowPos == RowPosition.TOP){
			  bg.setBackgroundResource(R.drawable.top_rounded);
		  } else if(rowPos == RowPosition.BOTTOM ){
			  bg.setBackgroundResource(R.drawable.bottom_rounded);
		  } else if(rowPos == RowPosition.MIDDLE  ){
			  bg.setBackgroundResource(R.drawable.backgound_gradient_color);
		  } else if(rowPos == RowPosition.SINGLE){
			  bg.setBackgroundResource(R.drawable.hole_gradient_rounded);
		  }
			ImageView icon = layout.findViewById(R.id.image);
			icon.setImageDrawable(DrawableCache.getInstance().loadDrawable(context,image));
			// The generic ViewGroup.LayoutParams needs no cast, so this works whatever layout
			// holds the icon.
			ViewGroup.LayoutParams params = icon.getLayoutParams();
			int ipixelSize= (int)(ratio * sizePixel);
			params.height = ipixelSize;
			params.width = ipixelSize;
			// The edited params are set back on the view so the new size applies on the next
			// layout pass.
			icon.setLayoutParams(params);
			icon.requestLayout();
			
		  TextView titleText = layout.findViewById(R.id.title);
		  layout.setOnClickListener(listener);
		  titleText.setText(title);
		  return layout;
	  }
	  /**
	   * Same menulayout row as createMenuView, with the same background, icon sizing and listener,
	   * but without the delta argument; given equal arguments both return identical rows.
	   */
	  public static View createSimpleMenuView(Context context, RowPosition rowPos, LayoutInflater inflater, String image, int sizePixel, String title, OnClickListener listener){
		  double ratio = 1.0;
		  if(AppUtils.isExtraLargeScreen(context)){
				 ratio = 1.2;
		  } else if(AppUtils.isLargeScreen(context)){
				 ratio = 1.1;
		  }
		  View layout = inflater.inflate(R.layout.menulayout, null);
		  RelativeLayout bg = layout.findViewById(R.id.background);
		  if(rowPos == RowPosition.TOP){
			  bg.setBackgroundResource(R.drawable.top_rounded);
		  } else if(rowPos == RowPosition.BOTTOM ){
			  bg.setBackgroundResource(R.drawable.bottom_rounded);
		  } else if(rowPos == RowPosition.MIDDLE  ){
			  bg.setBackgroundResource(R.drawable.backgound_gradient_color);
		  } else if(rowPos == RowPosition.SINGLE){
			  bg.setBackgroundResource(R.drawable.hole_gradient_rounded);
		  }
		  ImageView icon = layout.findViewById(R.id.image);
		  icon.setImageDrawable(DrawableCache.getInstance().loadDrawable(context,image));
		  ViewGroup.LayoutParams params = icon.getLayoutParams();
		  int ipixelSize= (int)(ratio * sizePixel);
		  params.height = ipixelSize;
		  params.width = ipixelSize;
		  icon.setLayoutParams(params);
		  icon.requestLayout();
			
		  TextView titleText = layout.findViewById(R.id.title);
		  layout.setOnClickListener(listener);
		  titleText.setText(title);
		  return layout;
	  }
	  
	/**
	 * Ranking row whose icon goes in the trophyImage view at ratio * sizePixel, so 64 on an
	 * extra-large screen becomes (int)76.8 = 76 px. The description is set as plain text, so any
	 * markup shows literally, unlike the shop and more-games rows.
	 */
	public static View createRankingMenuView(Context context, RowPosition rowPos, LayoutInflater inflater, String image, int sizePixel, String title,String description, OnClickListener listener){
		double ratio = 1.0;
		if(AppUtils.isExtraLargeScreen(context)){
			ratio = 1.2;
		} else if(AppUtils.isLargeScreen(context)){
			ratio = 1.1;
		}
		View layout = inflater.inflate(R.layout.rankingmenulayout, null);
		RelativeLayout bg = layout.findViewById(R.id.background);
		if(rowPos == RowPosition.TOP){
			bg.setBackgroundResource(R.drawable.top_rounded);
		} else if(rowPos == RowPosition.BOTTOM ){
			bg.setBackgroundResource(R.drawable.bottom_rounded);
		} else if(rowPos == RowPosition.MIDDLE  ){
			bg.setBackgroundResource(R.drawable.backgound_gradient_color);
		} else if(rowPos == RowPosition.SINGLE){
			bg.setBackgroundResource(R.drawable.hole_gradient_rounded);
		}
		ImageView icon = layout.findViewById(R.id.trophyImage);
		icon.setImageDrawable(DrawableCache.getInstance().loadDrawable(context,image));
		ViewGroup.LayoutParams params = icon.getLayoutParams();
		int ipixelSize= (int)(ratio * sizePixel);
		params.height = ipixelSize;
		params.width = ipixelSize;
		icon.setLayoutParams(params);
		icon.requestLayout();
			
		TextView titleText = layout.findViewById(R.id.rankingTitle);
		TextView description_View = layout.findViewById(R.id.rankingDesc);
		layout.setOnClickListener(listener);
		
		titleText.setText(title);
		description_View.setText(description);
	  return layout;
  }
	  
	  
	  
	  
	  /**
	   * Text-only ranking row: only the background, the two texts and the listener are set, so no
	   * drawable is loaded and no size is changed.
	   */
	  public static View createRankingNoImageView(Context context, RowPosition rowPos, LayoutInflater inflater, String title,String description, OnClickListener listener){
		  double ratio = 1.0;
		  if(AppUtils.isExtraLargeScreen(context)){
				 ratio = 1.2;
		  } else if(AppUtils.isLargeScreen(context)){
				 ratio = 1.1;
		  }
		  View layout = inflater.inflate(R.layout.rankingmenu_noimagelayout, null);
		  RelativeLayout bg = layout.findViewById(R.id.background);
		  if(rowPos == RowPosition.TOP){
			  bg.setBackgroundResource(R.drawable.top_rounded);
		  } else if(rowPos == RowPosition.BOTTOM ){
			  bg.setBackgroundResource(R.drawable.bottom_rounded);
		  } else if(rowPos == RowPosition.MIDDLE  ){
			  bg.setBackgroundResource(R.drawable.backgound_gradient_color);
		  } else if(rowPos == RowPosition.SINGLE){
			  bg.setBackgroundResource(R.drawable.hole_gradient_rounded);
		  }
			
		  TextView titleText = layout.findViewById(R.id.rankingTitle);
		  TextView description_View = layout.findViewById(R.id.rankingDesc);
		  layout.setOnClickListener(listener);
			  
		  titleText.setText(title);
		  description_View.setText(description);
		  return layout;
	  }
	  
	  
	  /**
	   * Changes only the width and keeps the current height. The button's parent must be a
	   * LinearLayout or the cast throws ClassCastException. wid is in pixels, or a LayoutParams
	   * constant such as MATCH_PARENT.
	   */
	  public static void setButtonWidth(Button btn, int wid){
		  LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) btn.getLayoutParams();
		  params2.width = wid;
		  btn.setLayoutParams(params2);
		  btn.requestLayout();
	  }
	  
	  public static void setImageButtonWidth(ImageButton btn, int wid){
		  LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) btn.getLayoutParams();
		  params2.width = wid;
		  btn.setLayoutParams(params2);
		  btn.requestLayout();
	  }
	  
	  /**
	   * Sets width and height on one params object, so there is a single layout request for both.
	   */
	  public static void setImageButtonSize(ImageButton btn, int wid, int height){
		  LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) btn.getLayoutParams();
		  params2.width = wid;
		  params2.height = height;
		  btn.setLayoutParams(params2);
		  btn.requestLayout();
	  }
	  
	  /**
	   * RelativeLayout counterpart of setButtonWidth; the button's parent must be a
	   * RelativeLayout.
	   */
	  public static void setRelativeButtonWidth(Button btn, int wid){
		  RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) btn.getLayoutParams();
		  params2.width = wid;
		  btn.setLayoutParams(params2);
		  btn.requestLayout();
	  }
	/**
	 * Same pattern for an EditText, which needs a RelativeLayout parent.
	 */
	public static void setEditTextWidth(EditText editText, int wid){
		  RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) editText.getLayoutParams();
		  params2.width = wid;
		  editText.setLayoutParams(params2);
		  editText.requestLayout();
	}
	  public static void setRelativeImageButtonWidth(ImageButton btn, int wid){
		  RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) btn.getLayoutParams();
		  params2.width = wid;
		  btn.setLayoutParams(params2);
		  btn.requestLayout();
	  }
	  
	  public static void setRelativeImageButtonSize(ImageButton btn, int wid, int height){
		  RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) btn.getLayoutParams();
		  params2.width = wid;
		  params2.height = height;
		  btn.setLayoutParams(params2);
		  btn.requestLayout();
	  }
	  
	  /**
	   * Used for the shop row's check image; needs a LinearLayout parent.
	   */
	  public static void setLinearImageSize(ImageView img, int wid, int height){
		  LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) img.getLayoutParams();
		  params2.width = wid;
		  params2.height = height;
		  img.setLayoutParams(params2);
		  img.requestLayout();
	  }
	  
	  /**
	   * Used for the shop row's icon and arrow and the more-games arrow; each needs a
	   * RelativeLayout parent.
	   */
	  public static void setRelativeImageSize(ImageView img, int wid, int height){
		  RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) img.getLayoutParams();
		  params2.width = wid;
		  params2.height = height;
		  img.setLayoutParams(params2);
		  img.requestLayout();
	  }
	  
	  public static void setLinearTextWidth(TextView txtView, int wid){
		  LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) txtView.getLayoutParams();
		  params2.width = wid;
		  txtView.setLayoutParams(params2);
		  txtView.requestLayout();
	  }
	  
	  public static void setRelativeTextWidth(TextView txtView, int wid){
		  RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) txtView.getLayoutParams();
		  params2.width = wid;
		  txtView.setLayoutParams(params2);
		  txtView.requestLayout();
	  }
	  
	  /**
	   * Accepts any View, so for a LinearLayout parent it covers what the typed width helpers
	   * above do.
	   */
	  public static void setLinearViewWidth(View view, int wid){
		  LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) view.getLayoutParams();
		  params2.width = wid;
		  view.setLayoutParams(params2);
		  view.requestLayout();
	  }
	  
	  /**
	   * RelativeLayout form of setLinearViewWidth.
	   */
	  public static void setRelativeViewWidth(View view, int wid){
		  RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) view.getLayoutParams();
		  params2.width = wid;
		  view.setLayoutParams(params2);
		  view.requestLayout();
	  }
	  
	/**
	 * More-games row. A null image falls back to the "world" drawable. The star and arrow scale
	 * with density: density 2 on an extra-large screen gives (int)(1.2 * 40 * 2) = 96 px for the
	 * star and 48 px for the arrow. The game icon itself is ratio * sizePixel.
	 */
	public static View createMoreGamesView(Context context, RowPosition rowPos, LayoutInflater inflater, Bitmap image, int sizePixel, int density, String title,String description, String appUrl,int newStar, OnClickListener listener){
		  double ratio = 1.0;
		  if(AppUtils.isExtraLargeScreen(context)){
			  ratio = 1.2;
		  } else if(AppUtils.isLargeScreen(context)){
			  ratio = 1.1;
		  }
		  
		  View layout = inflater.inflate(R.layout.moregameslayout, null);
		  RelativeLayout bg = layout.findViewById(R.id.background);
		  if(rowPos == RowPosition.TOP){
			  bg.setBackgroundResource(R.drawable.top_rounded);
		  } else if(rowPos == RowPosition.BOTTOM ){
			  bg.setBackgroundResource(R.drawable.bottom_rounded);
		  } else if(rowPos == RowPosition.MIDDLE  ){
			  bg.setBackgroundResource(R.drawable.backgound_gradient_color);
		  } else if(rowPos == RowPosition.SINGLE){
			  bg.setBackgroundResource(R.drawable.hole_gradient_rounded);
		  }
		  ImageView icon = layout.findViewById(R.id.image);
		  // A non-null bitmap is shown as given, without going through DrawableCache.
		  if(image!= null){
			  icon.setImageBitmap(image);
		  } else {
			  icon.setImageDrawable(DrawableCache.getInstance().loadDrawable(context,"world"));  
		  }
		  
		  // Only the value 1 shows the star. Any other value leaves the star view with the
		  // visibility and size from the layout.
		  if(newStar == 1){
			  ImageView icon_newStar = layout.findViewById(R.id.newstar);
			  icon_newStar.setVisibility(View.VISIBLE);
			  icon_newStar.setImageDrawable(DrawableCache.getInstance().loadDrawable(context,"newstar"));
			  ViewGroup.LayoutParams params = icon_newStar.getLayoutParams();
			  // A normal screen with density 3 gives (int)(1.0 * 40 * 3) = 120 px.
			  int ipixelSize= (int)(ratio * 40 * density);
			  params.height = ipixelSize;
			  params.width = ipixelSize;
			  icon_newStar.setLayoutParams(params);
			  icon_newStar.requestLayout();
		  }
		  
		  // These params belong to the main icon; the star's params above are scoped to the if
		  // block.
		  ViewGroup.LayoutParams params = icon.getLayoutParams();
		  int ipixelSize= (int)(ratio * sizePixel);
		  params.height = ipixelSize;
		  params.width = ipixelSize;
		  icon.setLayoutParams(params);
		  icon.requestLayout();
			
		  TextView titleText = layout.findViewById(R.id.gameTitle);
		  TextView textDesc = layout.findViewById(R.id.gameDesc);
		  ImageView indicatorLink = layout.findViewById(R.id.gameLink);
		  indicatorLink.setImageDrawable(DrawableCache.getInstance().loadDrawable(context,"table_more_arrow"));
		  // Unlike in the shop row, the arrow here includes the screen ratio: density 3 on a large
		  // screen gives (int)(1.1 * 20 * 3) = 66 px.
		  int pixelSize2 = (int)(ratio * 20 * density);
		  ViewFactory.setRelativeImageSize(indicatorLink, pixelSize2,pixelSize2);
		  layout.setOnClickListener(listener);
		  titleText.setText(title);
		  // As in the shop row, the description is HTML while the title stays plain text.
		  textDesc.setText(Html.fromHtml(description));
		  return layout;
	  }
}
