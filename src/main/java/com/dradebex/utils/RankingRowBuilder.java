/*
 * Fills a rankings list one row at a time. The two public methods map a PlayerEntry or a ShopItem
 * onto the same name, e-mail and value fields. addRow inflates a row, fills it and appends it, so
 * rows appear in the order they are added.
 */
package com.dradebex.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradebex.PlayerEntry;
import com.dradebex.R;
import com.dradebex.ShopItem;

import java.util.Locale;

/**
 * Appends one row of a rankings list: position (index + 1), picture, nickname and the value.
 * The picture view is tagged with the player's e-mail, so BitmapCache.showImageByTag can fill it
 * in when the picture arrives later; until then it shows the "user" drawable.
 */
public class RankingRowBuilder {

	/** A score or ranking row: the entry's score and e-mail. */
	public static void addRankingRow(Activity activity, LinearLayout list, int index, PlayerEntry entry, Bitmap picture) {
		addRow(activity, list, index, entry.name, entry.email, String.valueOf(entry.score), picture);
	}

	/** A win-ratio row: price is the ratio in percent, code the e-mail. */
	public static void addRatioRow(Activity activity, LinearLayout list, int index, ShopItem item, Bitmap picture) {
		// Locale.US keeps a dot as the decimal separator in any device language, and %.1f rounds
		// to one place, so a price of 66.666 shows as "66.7%".
		addRow(activity, list, index, item.title, item.code, String.format(Locale.US, "%.1f%%", item.price), picture);
	}

	private static void addRow(Activity activity, LinearLayout list, int index, String name, String email, String value, Bitmap picture) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null root the row has no parent yet and is attached only by list.addView at the
		// end.
		View row = inflater.inflate(R.layout.rankingrowlayout, null);
		((TextView) row.findViewById(R.id.rankingPosition)).setText((index + 1) + ".");
		((TextView) row.findViewById(R.id.rankingName)).setText(name);
		((TextView) row.findViewById(R.id.rankingScore)).setText(value);
		ImageView image = row.findViewById(R.id.rankingImage);
		image.setTag(email);
		if (picture != null) {
			image.setImageBitmap(picture);
		} else {
			// A missing picture falls back to the shared "user" drawable; the tag set above still
			// lets a later picture replace it.
			image.setImageDrawable(DrawableCache.getInstance().loadDrawable(activity, "user"));
		}
		list.addView(row);
	}
}
