/*
 * Checks Call from the outside: the track and vibration it starts, how it unlocks and wakes the
 * device, the tap countdown that silences it, the snooze and reset buttons that only offer the
 * full version, and how leaving the screen or pressing back ends the alarm. Most tests reach Call
 * through ring, so its intent is the one Main scheduled and the alarm row already exists. Row
 * checks read the last columns of rows(): vib_flag, onoff_flag and music.
 */
package jp.melrelia.MorningRendaLite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowVibrator;

public class CallTest extends AppTest {

	private ShadowVibrator vibrator() {
		return shadowOf((Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE));
	}

	private boolean keyguardEnabled() {
		KeyguardManager km = (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);
		// A new lock is made only to read the enabled state; the asserts expect it to follow what
		// Call does with its own lock.
		return shadowOf(km.newKeyguardLock("test")).isEnabled();
	}

	@Test
	public void ringsWithTheChosenTrackAndVibration() throws Exception {
		// Restricted input mode makes the device look locked, the case in which Call is expected
		// to turn off the keyguard and take a wake lock.
		shadowOf((KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		ContentValues cv = new ContentValues();
		cv.put("music", 3);
		// The stored row chooses track 3; ring then turns vibration on, and once Call is running
		// the row must read vib_flag 1, onoff_flag 0, music 3.
		saveRow(cv);
		ActivityController<Call> controller = ring(true);
		Call call = controller.get();

		assertTrue(call.mp.isPlaying());
		assertTrue(call.mp.isLooping());
		assertEquals(track(R.raw.m03), shadowOf(call.mp).getDataSource());
		assertTrue(vibrator().isVibrating());
		// Pattern 1000, 500 with repeat index 0 loops from the start of the pattern until
		// cancelled.
		assertArrayEquals(new long[] {1000, 500}, vibrator().getPattern());
		assertEquals(0, vibrator().getRepeat());
		assertTrue(rows().endsWith(" 1 0 3"));
		assertText("50", call.rendaText);
		assertFalse(keyguardEnabled());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		// Pausing must undo both: the keyguard comes back and the wake lock is released.
		controller.pause();
		assertTrue(keyguardEnabled());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void ringsTrackOneWithoutVibrationWhenNothingIsStored() throws Exception {
		// A plain intent with an empty table: Call falls back to track m01 without vibration, and
		// because restricted input mode is off the keyguard stays enabled.
		Call call = Robolectric.buildActivity(Call.class, new Intent(ctx, Call.class)).setup().get();
		assertEquals(track(R.raw.m01), shadowOf(call.mp).getDataSource());
		assertTrue(call.mp.isPlaying());
		assertFalse(vibrator().isVibrating());
		assertTrue(keyguardEnabled());
	}

	@Test
	public void tappingEnoughTimesStopsTheAlarm() throws Exception {
		Call call = ring(true).get();
		String left = ctx.getString(R.string.count);
		// Fifty taps bring the counter from 50 down to 0, yet the alarm keeps sounding; only the
		// next tap stops sound and vibration, and later taps leave the counter at 0.
		for (int i = 0; i < 50; i++) call.rendaBt.performClick();
		assertText("0" + left, call.rendaText);
		assertTrue(call.mp.isPlaying());
		assertTrue(vibrator().isVibrating());

		call.rendaBt.performClick();
		assertFalse(call.mp.isPlaying());
		assertTrue(vibrator().isCancelled());
		call.rendaBt.performClick();
		assertText("0" + left, call.rendaText);

		long now = SystemClock.uptimeMillis();
		// Pressing and releasing swaps the button's background between the on and off drawables.
		call.rendaBt.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(R.drawable.renda_bt_on, background(call.rendaBt));
		call.rendaBt.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(R.drawable.renda_bt_off, background(call.rendaBt));
	}

	@Test
	public void snoozeButtonsOfferTheFullVersion() throws Exception {
		Call call = ring(false).get();
		// Each of the four buttons shows the same payText dialog, and dismissing it with the
		// negative button must start no activity.
		for (Button b : new Button[] {call.Min5Bt, call.Min10Bt, call.Min15Bt, call.resetBt}) {
			b.performClick();
			assertEquals(ctx.getString(R.string.payText), shadowOf(dialog()).getMessage().toString());
			click(DialogInterface.BUTTON_NEGATIVE);
			assertNull(shadowOf(call).getNextStartedActivity());
		}
		call.Min5Bt.performClick();
		click(DialogInterface.BUTTON_POSITIVE);
		// Only the positive button opens the store page for this app's package.
		Intent market = shadowOf(call).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=jp.melrelia.MorningRendaLite", market.getDataString());
	}

	@Test
	public void backAsksBeforeEndingTheAlarm() throws Exception {
		Call call = ring(false).get();
		call.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ctx.getString(R.string.apri_end), shadowOf(dialog()).getMessage().toString());
		click(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(call.isFinishing());

		// The row is switched on first, so the check below shows that the confirmed back press set
		// onoff_flag back to 0.
		setOnOff(1);
		call.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(call.isFinishing());
		assertTrue(rows().endsWith(" 0 1"));
	}

	@Test
	public void leavingTheScreenEndsTheAlarm() throws Exception {
		ActivityController<Call> controller = ring(true);
		Call call = controller.get();
		setOnOff(1);
		// Pause then stop, as when the user leaves the screen, must silence everything, finish
		// Call and clear onoff_flag.
		controller.pause().stop();
		assertFalse(call.mp.isPlaying());
		assertTrue(vibrator().isCancelled());
		assertTrue(call.isFinishing());
		assertTrue(rows().endsWith(" 0 1"));
	}
}
