/*
 * Builds and shows one alert dialog. Its positive button opens the studio's developer page on
 * Google Play through an ACTION_VIEW intent, and Close only dismisses it. When the dialog is shown
 * on the way out, it also gets a neutral button that stores a flag in the apprater preferences.
 * Nothing here reads that flag, so the caller has to check it before calling.
 */
package com.tubigames.car.quiz.hd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.WindowManager;

// AppRater - the dialog that offers more games from the same studio
public final class AppRater
{
	/**
	 * fromButton is true when the player asked for it, false when shown on the way out, where it
	 * also offers not to be shown again. width and height are the screen's size in pixels.
	 */
	public static void showDialog(final Context context, boolean fromButton, int width, int height)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle("More games")
				.setMessage("Like this quiz? Find more games from our studio.")
				.setPositiveButton("Show me", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")));
					}
				})
				.setNegativeButton("Close", null);
		if(!fromButton)
			builder.setNeutralButton("Don't show again", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					context.getSharedPreferences("apprater", 0).edit()
							.putBoolean("dontshowagain_moregames", true).commit();
				}
			});
		// The size is set after show() because AlertDialog lays out its window when shown. A 720 x
		// 1200 px screen gives min 720, times 9, over 10 = 648 px wide.
		AlertDialog dialog = builder.show();
		dialog.getWindow().setLayout(Math.min(width, height) * 9 / 10,
				WindowManager.LayoutParams.WRAP_CONTENT);
	}
}
