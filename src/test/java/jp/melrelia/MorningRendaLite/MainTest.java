/*
 * Checks Main: the saved alarm shown when it opens, the set dialog that schedules Call with
 * AlarmManager and writes the alarm row, the negative and cancel paths that leave nothing
 * scheduled, and the music button. Tests that depend on the time move the local clock by changing
 * the default time zone, not the system time, so the trigger can be put before or after now. The
 * zone saved in the field is put back after every test because the default is shared by the whole
 * JVM.
 */
package jp.melrelia.MorningRendaLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

public class MainTest extends AppTest {
	private final TimeZone zone = TimeZone.getDefault();

	/** Moves the local clock near hour:minute by choosing the default time zone. */
	private void clockAt(int hour, int minute) {
		// Minutes since UTC midnight; seconds are kept, which is why the clock only lands near the
		// target.
		long utc = System.currentTimeMillis() / 60000 % (24 * 60);
		// The offset is kept within -720..719 minutes so the zone stays a valid GMT offset.
		// Example: at 22:00 UTC utc is 1320 and 6:59 is 419; 419 - 1320 + 720 = -181, floorMod
		// gives 1259, minus 720 is 539, so GMT+08:59 and local time is 06:59.
		long offset = Math.floorMod(hour * 60 + minute - utc + 12 * 60, 24 * 60) - 12 * 60;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	private long todayAt(int days, int hour, int minute) {
		// Uses the default zone, so it has to run after clockAt to agree with the clock Main saw;
		// seconds and millis are zeroed to match an exact trigger time.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, days);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	@Test
	public void opensShowingTheSavedAlarm() throws Exception {
		assertText(ctx.getString(R.string.InfoText), launchMain().InfoText);

		ContentValues cv = new ContentValues();
		cv.put("hour", 7);
		cv.put("minute", 5);
		cv.put("onoff_flag", 1);
		saveRow(cv);
		// A row with onoff_flag 1 shows its time zero-padded as HH:mm before the InfoTextSet
		// string.
		assertText("07:05" + ctx.getString(R.string.InfoTextSet), launchMain().InfoText);
	}

	@Test
	public void setSchedulesCallTodayAndInsertsTheRow() throws Exception {
		// At 06:59 an alarm for 07:05 is still ahead, so it must trigger today.
		clockAt(6, 59);
		Main main = launchMain();
		main.setBt.performClick();
		assertTrue(main.timePicker.is24HourView());
		main.timePicker.setCurrentHour(7);
		main.timePicker.setCurrentMinute(5);
		main.checkBox.setChecked(true);
		click(DialogInterface.BUTTON_POSITIVE);

		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(todayAt(0, 7, 5), alarm.triggerAtTime);
		assertEquals(Call.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		Calendar day = Calendar.getInstance();
		String set = "07:05" + ctx.getString(R.string.InfoTextSet);
		// The toast date is year/month/day without zero padding, with 1 added to Calendar's
		// 0-based month.
		assertEquals(day.get(Calendar.YEAR) + "/" + (day.get(Calendar.MONTH) + 1) + "/" + day.get(Calendar.DAY_OF_MONTH) + " " + set,
				ShadowToast.getTextOfLatestToast());
		assertText(set, main.InfoText);
		// One row: hour 7, minute 5, vib_flag 1 from the checkbox, onoff_flag 1, and music 1
		// although no track was chosen.
		assertEquals("7 5 1 1 1", rows());
	}

	@Test
	public void passedTimeGoesToTomorrowAndUpdatesTheRow() throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("hour", 6);
		cv.put("minute", 30);
		cv.put("onoff_flag", 0);
		cv.put("vib_flag", 1);
		cv.put("music", 3);
		saveRow(cv);
		clockAt(6, 29);
		Main main = launchMain();
		// With onoff_flag 0 the saved time is not shown, even though the row exists.
		assertText(ctx.getString(R.string.InfoText), main.InfoText);
		// The screen stays open while the clock passes the saved time.
		clockAt(6, 31);
		main.setBt.performClick();
		// The dialog is filled from the row, vib_flag 1 included.
		assertEquals(6, (int) main.timePicker.getCurrentHour());
		assertEquals(30, (int) main.timePicker.getCurrentMinute());
		assertTrue(main.checkBox.isChecked());
		main.checkBox.setChecked(false);
		click(DialogInterface.BUTTON_POSITIVE);

		// 06:30 has passed by 06:31, so the alarm moves to tomorrow, and the single row is updated
		// in place, keeping music 3 and taking the cleared vibration.
		assertEquals(todayAt(1, 6, 30), alarms().getNextScheduledAlarm().triggerAtTime);
		assertEquals("6 30 0 1 3", rows());
	}

	@Test
	public void dialogCancelChangesNothing() throws Exception {
		Main main = launchMain();
		main.setBt.performClick();
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertEquals("", rows());
		assertText(ctx.getString(R.string.InfoText), main.InfoText);
	}

	@Test
	public void cancelRemovesTheAlarm() throws Exception {
		Main main = launchMain();
		main.setBt.performClick();
		click(DialogInterface.BUTTON_POSITIVE);
		main.cancelBt.performClick();
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		// Cancel keeps the row but sets onoff_flag to 0; music stays 1.
		assertTrue(rows().endsWith(" 0 1"));
		assertText(ctx.getString(R.string.InfoText), main.InfoText);
	}

	@Test
	public void musicButtonStartsMusicList() throws Exception {
		Main main = launchMain();
		main.musicBt.performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(MusicList.class.getName(), started.getComponent().getClassName());
	}
}
