/*
 * Checks MusicList, opened with the intent that Main's music button starts: which of the four
 * tracks is marked as chosen, how a choice is written to the music column of the alarm row, and
 * how the preview buttons play one looping track at a time and stop when the screen is left.
 */
package jp.melrelia.MorningRendaLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

public class MusicListTest extends AppTest {

	/** Opens the list the way Main's music button does. */
	private ActivityController<MusicList> openList() throws Exception {
		Main main = launchMain();
		main.musicBt.performClick();
		return Robolectric.buildActivity(MusicList.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	private void assertChosen(MusicList list, int track) {
		// Only the chosen track's select button may carry icon_on; track numbers 1 to 4 map to
		// array indexes 0 to 3.
		Button[] buttons = {list.m01Sbt, list.m02Sbt, list.m03Sbt, list.m04Sbt};
		for (int i = 0; i < 4; i++) {
			assertEquals(i + 1 == track ? R.drawable.icon_on : R.drawable.icon_off, background(buttons[i]));
		}
	}

	@Test
	public void choosingATrackStoresItAndMarksItOnReopen() throws Exception {
		MusicList list = openList().get();
		// With an empty table track 1 is marked. Choosing inserts a row that holds only music,
		// with the other columns NULL, and a later choice updates that same row instead of adding
		// one.
		assertChosen(list, 1);
		list.m03Sbt.performClick();
		assertChosen(list, 3);
		assertEquals("null null null null 3", rows());
		list.m02Sbt.performClick();
		assertChosen(list, 2);
		assertEquals("null null null null 2", rows());

		list = openList().get();
		assertChosen(list, 2);
		list.m04Sbt.performClick();
		assertEquals("null null null null 4", rows());
	}

	@Test
	public void previewPlaysOneTrackAtATime() throws Exception {
		ActivityController<MusicList> controller = openList();
		MusicList list = controller.get();
		list.m02Pbt.performClick();
		assertTrue(list.mp2.isPlaying());
		assertTrue(list.mp2.isLooping());
		assertEquals(track(R.raw.m02), shadowOf(list.mp2).getDataSource());
		assertEquals(R.drawable.icon_stop, background(list.m02Pbt));

		// Starting another preview stops the one playing and resets its button to the play icon;
		// tapping the playing one again stops it.
		list.m04Pbt.performClick();
		assertTrue(list.mp4.isPlaying());
		assertFalse(list.mp2.isPlaying());
		assertEquals(R.drawable.icon_play, background(list.m02Pbt));

		list.m04Pbt.performClick();
		assertFalse(list.mp4.isPlaying());
		assertEquals(R.drawable.icon_play, background(list.m04Pbt));

		list.m01Pbt.performClick();
		// Stopping the activity stops the preview; after coming back, a preview must start again
		// from a prepared player.
		controller.pause().stop();
		assertFalse(list.mp1.isPlaying());
		controller.restart().start().resume();
		// A real player refuses start() unless it is prepared.
		shadowOf(list.mp3).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		// With ASSERT, starting a player in a wrong state fails the test instead of being ignored.
		list.m03Pbt.performClick();
		assertTrue(list.mp3.isPlaying());
	}
}
