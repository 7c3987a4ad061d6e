/*
 * Drives the whole app through GameHarness, pressing menu buttons by index and answer tiles by
 * position. It checks saved settings, drawn texts, played sounds, the log and the leaderboard
 * scores. The tests treat menu states as numbers: 1 is the main menu, 2 a question, 102 follows
 * button 1, 101 and 201 follow Back, and 202 is the end screen. The last tests build a QuizGame by
 * hand to check picking and answer placement.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.WindowManager;

import com.google.android.gms.games.Games;
import com.tubigames.car.quiz.hd.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class CarQuizTest extends GameHarness {

	/**
	 * The score travels as the long extra "score" on the leaderboard's intent; -1 means none was
	 * set.
	 */
	private long board(String leaderboard) {
		return Games.Leaderboards.getLeaderboardIntent(view.gameHelper.getApiClient(), leaderboard)
				.getLongExtra("score", -1);
	}

	private String nextLeaderboard() {
		// Takes the next activity started for a result off Robolectric's queue, so each call sees
		// a newer one.
		return shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("leaderboard");
	}

	private int settings(String key) {
		return prefs("Settings").getInt(key, -1);
	}

	@Test
	public void startLoadsAllCarsAndReachesTheMenu() {
		start();
		Set<String> names = new HashSet<>();
		for (QuizGame.CarEntry car : view.quizData.choices) {
			assertFalse(car.name.isEmpty());
			assertNotEquals(0, car.pictureId);
			assertFalse(car.description.isEmpty());
			names.add(car.name);
		}
		assertEquals(100, names.size());
		assertEquals(99, view.quizData.choices[99].index);
	}

	@Test
	public void hostMessagesKeepTheScreenOnAndAskForAds() {
		start();
		int flags = activity.getWindow().getAttributes().flags;
		// The flag is off by default, while the banner and interstitial requests are logged during
		// start.
		assertEquals(0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertTrue(ShadowLog.getLogsForTag("Ads").stream().anyMatch(l -> l.msg.contains("show banner")));
		assertTrue(ShadowLog.getLogsForTag("Ads").stream().anyMatch(l -> l.msg.contains("interstitial")));

		prefs("Settings").edit().putBoolean("Keepscreen", true).commit();
		// A second start builds a new Activity, which reads Keepscreen, so the view's message 3
		// has run.
		start();
		flags = activity.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void campaignPlaysTheLastCarThenResetsAndSubmits() {
		// Index 99 makes the next question the 100th and last car of the campaign.
		prefs("Settings").edit().putInt("Campaign_Index", 99).putInt("Campaign_Score", 500)
				.putInt("Campaign_Streak", 2).commit();
		start();
		button(10); // signs in
		button(0);
		frames(100);
		assertEquals(2, state());
		assertEquals(view.quizData.choices[99].name, view.quizData.options[view.quizData.correctIndex]);
		answer(true);
		frames(2200);
		assertEquals(100, settings("Campaign_Index"));
		assertEquals(3, settings("Campaign_Streak"));
		// 500 saved, plus 130 for this right answer at a streak of 2.
		assertEquals(500 + 130, settings("Campaign_Score"));
		frames(10000);
		// Once the end screen is up, the index and streak go back to 0 and the 630 total reaches
		// the campaign board.
		assertEquals(202, state());
		assertEquals(0, settings("Campaign_Index"));
		assertEquals(0, settings("Campaign_Streak"));
		assertEquals(630, board("CAMPAIGN_LEADERBOARD_ID"));
	}

	@Test
	public void campaignSavesEachAnswerAndResumesAfterQuitting() {
		prefs("Settings").edit().putInt("Campaign_Index", 5).commit();
		start();
		button(0);
		frames(2100);
		assertEquals(view.quizData.choices[5].name, view.quizData.options[view.quizData.correctIndex]);
		// The counter shows the 1-based position, so index 5 reads 6/100.
		assertTrue(drawn("6/100"));
		play(false);
		// Each answer is saved at once: a wrong one still moves the index on and clears the
		// streak.
		assertEquals(6, settings("Campaign_Index"));
		assertEquals(0, settings("Campaign_Streak"));
		ShadowLog.clear();
		back();
		assertEquals(201, state());
		quit();
		assertEquals(1, state());
		frames(100);
		assertTrue(ShadowLog.getLogsForTag("Ads").stream().anyMatch(l -> l.msg.contains("interstitial")));
		button(0);
		frames(2100);
		// Starting the campaign again resumes at the saved index 6.
		assertEquals(6, view.quizData.position);
		assertTrue(drawn("7/100"));
	}

	@Test
	public void challengePlaysTenDistinctCarsAndSubmitsTheTime() {
		start();
		button(1);
		assertEquals(102, state());
		button(9); // signs in, then shows the time-attack board
		assertEquals("TIME_ATTACK_LEADERBOARD_ID", nextLeaderboard());
		button(2);
		frames(100);
		List<Integer> picked = view.quizData.picked;
		// Ten different cars, asked in the order they appear in picked.
		assertEquals(10, new HashSet<>(picked).size());
		for (int i = 0; i < 10; i++) {
			assertEquals(view.quizData.choices[picked.get(i)].name, view.quizData.options[view.quizData.correctIndex]);
			play(true);
		}
		assertEquals(202, state());
		// 100 a right answer, plus 10, 20, ... for the streak before it
		assertEquals(2650, view.score);
		assertEquals(2650, board("TIME_ATTACK_LEADERBOARD_ID"));

		// A tap on the end screen returns to the menu, from which button 3 starts a 25-car round.
		tap(360, 600);
		frames(100);
		button(1);
		button(3);
		frames(2100);
		assertEquals(25, new HashSet<>(view.quizData.picked).size());
		assertTrue(drawn("1/25"));
	}

	@Test
	public void endlessScoresStreaksAndPenaltiesThenQuitsToTheEndScreen() {
		start();
		button(10); // signs in
		button(1);
		button(4);
		frames(100);
		assertEquals(100, new HashSet<>(view.quizData.picked).size());
		// The streak is set by hand so that one right answer shows the streak bonus, 160.
		view.streak = 3;
		play(true);
		assertEquals(160, view.score);
		view.score = 250;
		// A wrong answer costs 100: 250 falls to 150, then to 50, then to 0, since the score stops
		// at zero rather than reaching -50.
		play(false);
		assertEquals(150, view.score);
		assertEquals(0, view.streak);
		play(false);
		assertEquals(50, view.score);
		play(false);
		assertEquals(0, view.score);

		view.quizData.position = 99; // the last of the 100 cars
		play(true);
		// After the last car the position wraps to 0 and play goes on, still over 100 distinct
		// cars.
		assertEquals(0, view.quizData.position);
		assertEquals(100, new HashSet<>(view.quizData.picked).size());

		back();
		quit();
		assertEquals(202, state());
		// Quitting endless mode ends the game and sends the 100 earned since the score hit 0 to
		// the time-attack board.
		assertEquals(100, board("TIME_ATTACK_LEADERBOARD_ID"));
		back();
		assertEquals(1, state());
	}

	@Test
	public void answeringLocksScoresAndDescribesTheCar() {
		start();
		button(0);
		frames(2100);
		assertTrue(drawn("Score: 0"));
		assertTrue(drawn("1/100"));
		// The four answer labels are the texts drawn at this x, and they must match options in
		// order from top to bottom.
		List<String> answers = textsAt(39 + 45 + 74);
		assertArrayEquals(view.quizData.options, answers.toArray());

		int right = view.quizData.correctIndex;
		answer(true);
		// Once an answer is in, a tap on another tile leaves the selection unchanged.
		tile((right + 1) % 4);
		assertEquals(right, view.selectedAnswer);
		frames(7200);
		assertEquals(100, view.score);

		List<String> lines = textsAt(60);
		assertTrue(lines.size() > 1);
		// The description is wrapped into lines drawn at x 60, each ending in a space, so joining
		// them gives it back with one trailing space.
		assertEquals(view.quizData.choices[0].description + " ", String.join("", lines));
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i);
			// The search starts before the trailing space, so "red car " yields the lastWord "car
			// ".
			String lastWord = line.substring(line.lastIndexOf(' ', line.length() - 2) + 1);
			// Without its last word every line is under 500 design units, and every line but the
			// last reaches 500 with it, so a line ends on the word that first carries it to 500.
			float width = view.fontRenderer.getTextWidth(line.substring(0, line.length() - lastWord.length()));
			assertTrue(line, width < 500);
			if (i < lines.size() - 1)
				assertTrue(line, view.fontRenderer.getTextWidth(line) >= 500);
		}
		frames(5000);
		assertTrue(drawn("Score: 100"));
		assertTrue(drawn("2/100"));

		// a tap on the tile picked last time, while the next question still fades in
		int picked = view.quizData.correctIndex;
		play(true);
		tile(picked);
		// Taps are ignored while the next question fades in, and -1 means no tile is selected.
		assertEquals(-1, view.selectedAnswer);
	}

	@Test
	public void soundButtonsToggleSoundAndMusic() throws Exception {
		start();
		button(5);
		// The button's own click is heard, but the next button makes no click.
		assertTrue(sounds().wasResourcePlayed(R.raw.sound_click));
		SharedPreferences settings = prefs("Settings");
		assertFalse(settings.getBoolean("Sound", true));
		assertFalse(settings.getBoolean("Music", true));
		assertFalse(view.musicPlayer.isPlaying());
		sounds().clearPlayed();
		button(1);
		assertFalse(sounds().wasResourcePlayed(R.raw.sound_click));
		back();
		button(6);
		assertTrue(settings.getBoolean("Sound", false));
		assertTrue(settings.getBoolean("Music", false));
		assertTrue(view.musicPlayer.isPlaying());
	}

	@Test
	public void oneShortGamePlaysItsSounds() throws Exception {
		prefs("Settings").edit().putInt("Campaign_Index", 99).commit();
		start();
		assertTrue(sounds().wasResourcePlayed(R.raw.sound_intro));
		button(0);
		assertTrue(sounds().wasResourcePlayed(R.raw.sound_click));
		answer(false);
		assertTrue(sounds().wasResourcePlayed(R.raw.sound_pick));
		// The pick sound plays at once, while the right or wrong sound waits about two seconds.
		assertFalse(sounds().wasResourcePlayed(R.raw.sound_wrong));
		frames(2100);
		assertTrue(sounds().wasResourcePlayed(R.raw.sound_wrong));
		assertFalse(sounds().wasResourcePlayed(R.raw.sound_right));
		frames(12000);
		assertEquals(1, sounds().getResourcePlaybacks(R.raw.sound_end).size());
	}

	@Test
	public void endScreenShowsTheStatsOnceThenReturnsToTheMenu() throws Exception {
		prefs("Settings").edit().putInt("Campaign_Index", 99).putInt("Campaign_Correct", 41)
				.putInt("Campaign_Score", 900).putInt("Campaign_Longest_Streak", 7).commit();
		start();
		button(0);
		play(true);
		frames(1000);
		assertEquals(202, state());
		// 41 + 1 = 42 and 900 + 100 = 1000, while the new streak of 1 leaves the longest streak at
		// 7.
		assertEquals(List.of("Congratulation!", "Correct Answers: 42", "Total Questions: 100",
				"Longest Streak: 7", "Total Score: 1000"), textsAt(60));
		assertEquals(1, sounds().getResourcePlaybacks(R.raw.sound_end).size());
		assertEquals(100, view.quizData.position); // the end screen moves on to no further question
		tap(360, 600);
		assertEquals(1, state());
	}

	@Test
	public void fanPageOpensItsAddress() {
		start();
		button(7);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.facebook.com/ExampleStudio", intent.getDataString());
	}

	@Test
	public void moreGamesDialogOpensTheStoreAndCanStayAway() {
		start();
		button(8);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Opened from the button, the dialog has no neutral button.
		assertFalse(dialog.getButton(DialogInterface.BUTTON_NEUTRAL).isShown());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// AlertDialog delivers button clicks through a message on the main looper, so the looper
		// is run before the intent is checked.
		idle(0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue(intent.getDataString().contains("developer?id="));
		dialog.dismiss();

		back();
		assertEquals(101, state());
		// Back from the menu shows the dialog again, this time with a neutral button that saves
		// the flag.
		AlertDialog onTheWayOut = ShadowAlertDialog.getLatestAlertDialog();
		assertNotEquals(dialog, onTheWayOut);
		onTheWayOut.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle(0);
		assertTrue(prefs("apprater").getBoolean("dontshowagain_moregames", false));
		back();
		back();
		assertEquals(101, state());
		// With the flag saved, reaching 101 again opens no new dialog.
		assertEquals(onTheWayOut, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void signInComesFirstThenTheAskedLeaderboardShows() {
		start();
		button(10);
		// Button 10 signs in first and then opens the campaign board; button 11 on the next screen
		// opens the time-attack board.
		assertTrue(view.signedIn);
		assertEquals("CAMPAIGN_LEADERBOARD_ID", nextLeaderboard());
		button(1);
		button(11);
		assertEquals("TIME_ATTACK_LEADERBOARD_ID", nextLeaderboard());
	}

	@Test
	public void backAndQuitDialogsMoveBetweenScreens() {
		prefs("apprater").edit().putBoolean("dontshowagain_moregames", true).commit();
		start();
		back();
		assertEquals(101, state());
		cancel();
		assertEquals(1, state());
		back();
		back();
		assertEquals(1, state());
		button(1);
		back();
		assertEquals(1, state());

		button(1);
		button(2);
		frames(100);
		back();
		// Back during a question pauses to 201 and another Back resumes play; Cancel on the quit
		// prompt also returns to play.
		assertEquals(201, state());
		back();
		assertEquals(2, state());
		back();
		cancel();
		assertEquals(2, state());
		back();
		quit();
		assertEquals(102, state());
		back();
		back();
		assertFalse(activity.isFinishing());
		quit();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pauseStopsTheClockAndMusicAndResumeGoesOn() {
		start();
		frames(100);
		assertTrue(view.musicPlayer.isPlaying());
		controller.pause();
		long stoppedAt = view.frameTime;
		frames(1000);
		// While the Activity is paused, drawn frames do not advance frameTime.
		assertEquals(stoppedAt, view.frameTime);
		assertFalse(view.musicPlayer.isPlaying());
		controller.resume();
		frames(100);
		// After resume, frameTime catches up with the clock, including the time spent paused.
		assertTrue(view.frameTime > stoppedAt + 1000);
		assertTrue(view.musicPlayer.isPlaying());
	}

	private QuizGame filledGame() {
		QuizGame game = new QuizGame();
		for (int i = 0; i < 100; i++) {
			// CarEntry is an inner class, so each entry needs a QuizGame to belong to.
			game.choices[i] = game.new CarEntry();
			game.choices[i].index = i;
			game.choices[i].name = "car " + i;
		}
		return game;
	}

	@Test
	public void pickRandomIdsDrawsDistinctCarsUntilThePoolRunsOut() {
		QuizGame game = filledGame();
		game.pickRandomIds(25);
		assertEquals(25, new HashSet<>(game.picked).size());
		game.pickRandomIds(150);
		assertEquals(100, game.picked.size());
		assertEquals(100, new HashSet<>(game.picked).size());
	}

	@Test
	public void buildOptionsPutsTheRightNameAtCorrectIndexAmongThreeOthers() {
		QuizGame game = filledGame();
		for (int round = 0; round < 50; round++) {
			game.buildOptions(round);
			assertEquals("car " + round, game.options[game.correctIndex]);
			assertEquals(4, new HashSet<>(List.of(game.options)).size());
		}
	}
}
