/*
 * Gives every test the same running app. start builds the Activity, makes the view's renderer
 * calls and draws until the main menu shows; the helpers then press buttons, tiles and Back,
 * advance the clock frame by frame and read the state back. Texts are read by decoding the texture
 * coordinates of each triangle draw into characters. Native graphics mode gives the real Paint
 * measurements and bitmaps that the font's glyph widths depend on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Runs the app as its users do: the Activity under Robolectric, frames drawn on Robolectric's
 * clock through a GL10 that reads back the text the game draws, touches in design units, Back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1200dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameHarness {
	ActivityController<CarQuizActivity> controller;
	CarQuizActivity activity;
	CarQuizView view;
	GL10 gl;
	/** Each text drawn in the last frame: the text, then its x and y. */
	final List<Object[]> texts = new ArrayList<>();
	private FloatBuffer vertices;
	private FloatBuffer texCoords;

	@Before
	public void setUpHost() {
		// Any data source reports a one-hour track, so Robolectric's MediaPlayer can prepare the
		// music instead of failing.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		idle(60000); // a device has been up a while
	}

	SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Starts the app and draws frames until the main menu shows. */
	void start() {
		controller = Robolectric.buildActivity(CarQuizActivity.class).setup();
		activity = controller.get();
		view = activity.view;
		GL10 base = NoDrawGL.create();
		// Every call is forwarded to NoDrawGL. The proxy only keeps the latest vertex and texture
		// pointers and, on each triangle draw, decodes count / 6 characters from them.
		gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
				(proxy, method, args) -> {
					if (method.getName().equals("glVertexPointer"))
						vertices = (FloatBuffer) args[3];
					if (method.getName().equals("glTexCoordPointer"))
						texCoords = (FloatBuffer) args[3];
					if (method.getName().equals("glDrawArrays") && (Integer) args[0] == GL10.GL_TRIANGLES)
						texts.add(readText((Integer) args[2] / 6));
					return method.invoke(base, args);
				});
		// The renderer calls are made here directly on the test thread, with the view's own size.
		view.onSurfaceCreated(gl, null);
		view.onSurfaceChanged(gl, view.getWidth(), view.getHeight());
		frames(3500);
		assertEquals(1, state());
	}

	/** A glyph's cell in the font texture gives its character (16 cells a row from ' '). */
	private Object[] readText(int count) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < count; i++) {
			// Each character takes 12 floats: u and v of the first corner at 0 and 1, u + du at 2,
			// and v + dv at 5, matching FontRenderer's layout.
			float u = texCoords.get(i * 12), v = texCoords.get(i * 12 + 1);
			float du = texCoords.get(i * 12 + 2) - u, dv = texCoords.get(i * 12 + 5) - v;
			// Column u / du and row v / dv give the character: 'A' is cell 33, column 1 of row 2,
			// so 32 + 1 + 32 = 65.
			text.append((char) (' ' + Math.round(u / du) + 16 * Math.round(v / dv)));
		}
		// x and y of the first vertex are the text's top-left; an empty text reports 0, 0.
		return new Object[]{text.toString(), count > 0 ? vertices.get(0) : 0f, count > 0 ? vertices.get(1) : 0f};
	}

	/** The texts drawn at x in the last frame, top to bottom. */
	List<String> textsAt(float x) {
		List<String> found = new ArrayList<>();
		for (Object[] t : texts)
			if ((Float) t[1] == x)
				found.add((String) t[0]);
		return found;
	}

	boolean drawn(String text) {
		return texts.stream().anyMatch(t -> t[0].equals(text));
	}

	void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** About 30 frames a second of Robolectric's clock. */
	void frames(long ms) {
		// ms rounds up to whole 33 ms frames: frames(100) draws 4 frames and advances the clock
		// 132 ms.
		for (long t = 0; t < ms; t += 33) {
			texts.clear();
			view.onDrawFrame(gl);
			idle(33);
		}
	}

	int state() {
		try {
			Field field = CarQuizView.class.getDeclaredField("menuState");
			field.setAccessible(true);
			// menuState is static, so no instance is passed.
			return field.getInt(null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	void tap(float x, float y) {
		// Converts design units to view pixels, with the design space 720 wide and 1200 high.
		float px = x * view.getWidth() / 720f, py = y * view.getHeight() / 1200f;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, px, py, 0));
	}

	void button(int i) {
		int[] r = view.menuAssets.buttons.rects[i];
		// A rect holds x, y, width and height, and the tap lands in its middle.
		tap(r[0] + r[2] / 2f, r[1] + r[3] / 2f);
	}

	void quit() {
		int[] r = view.menuAssets.quitButtonRect;
		tap(r[0] + r[2] / 2f, r[1] + r[3] / 2f);
	}

	void cancel() {
		int[] r = view.menuAssets.cancelButtonRect;
		tap(r[0] + r[2] / 2f, r[1] + r[3] / 2f);
	}

	void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Taps the right or a wrong tile once the question has faded in. */
	void answer(boolean right) {
		frames(2100);
		// A wrong answer is the next tile round, mod 4.
		tile(right ? view.quizData.correctIndex : (view.quizData.correctIndex + 1) % 4);
	}

	/** Taps the middle of answer tile i. */
	void tile(int i) {
		int[] at = view.menuAssets.tileCoords[i];
		tap(at[0] + 317, at[1] + 65);
	}

	/** Answers, then draws until the next question (or the end screen) is up. */
	void play(boolean right) {
		answer(right);
		frames(12200);
	}

	ShadowSoundPool sounds() throws Exception {
		Field pool = SoundPlayer.class.getDeclaredField("pool");
		pool.setAccessible(true);
		// The pool is private and static, so it is read by reflection and its Robolectric shadow
		// is returned.
		return Shadow.extract((SoundPool) pool.get(null));
	}
}
