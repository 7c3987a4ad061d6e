/*
 * Hosts one CarQuizView as the whole full-screen content with no title bar, and forwards pause,
 * resume and destroy to it. It loads the shared sound effects before creating the view. The view
 * reports back through the handler, which runs on the main looper whichever thread posts to it.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

// CarQuizActivity - hosts the game view full screen and acts on its messages
public final class CarQuizActivity extends Activity
{
	CarQuizView view;

	/**
	 * The view's messages: 3 keeps the screen on, 1 and 0 show and hide the ad banner, 5 asks for
	 * an interstitial ad. Ads are not part of this build: their requests are only logged.
	 */
	final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Any other what value is ignored, and nothing here ever clears the keep-screen-on
			// flag once it is added.
			switch(msg.what) {
			case 3:
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				break;
			case 1:
				Log.i("Ads", "stand-in: show banner");
				break;
			case 0:
				Log.i("Ads", "stand-in: hide banner");
				break;
			case 5:
				Log.i("Ads", "stand-in: show interstitial");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// This must come before setContentView, or Android throws because content already exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// SoundPlayer.play needs the pool this creates, so it runs before the view is made.
		SoundPlayer.load(this);
		view = new CarQuizView(this, handler);
		setContentView(view);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		view.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		view.onResume();
	}

	@Override
	protected void onDestroy()
	{
		view.releaseMusic();
		super.onDestroy();
	}
}
