/*
 * Boots the game once outside the assertions of the suite. Logging goes to standard output, and it
 * uses the same one-hour media info as GameHarness.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start (not one of the tests): runs the Activity under Robolectric and plays the GL thread's
 * part with the NoDrawGL stand-in, about 30 frames a second of Robolectric's clock, until the main
 * menu shows, printing the app's log. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		ShadowLog.stream = System.out;
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		CarQuizView view = Robolectric.setupActivity(CarQuizActivity.class).view;
		GL10 gl = NoDrawGL.create();
		view.onSurfaceCreated(gl, null);
		view.onSurfaceChanged(gl, view.getWidth(), view.getHeight());
		// Runs at most 1800 frames, about 59 s of clock. It succeeds at the first Car Quiz log
		// starting with "Menu 1 update" and otherwise throws AssertionError.
		for (int frame = 0; frame < 30 * 60; frame++) {
			view.onDrawFrame(gl);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
			if (ShadowLog.getLogsForTag("Car Quiz").stream().anyMatch(l -> l.msg.startsWith("Menu 1 update")))
				return;
		}
		throw new AssertionError("the main menu did not show");
	}
}
