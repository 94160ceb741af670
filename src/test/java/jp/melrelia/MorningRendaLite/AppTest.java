/*
 * Shared Robolectric base for the app's tests: each test gets the application context, a media
 * info provider that lets any track load, and helpers that drive the real screens and read the
 * alarm table directly. Tests start Main through the launcher intent, press its set button and
 * confirm the dialog, then rebuild Call from the intent saved in the scheduled alarm, so the path
 * follows a real alarm firing. The database helpers open a new connection on each call and close
 * it, so rows written here are seen by the activities, and rows the activities write are seen
 * here.
 */
package jp.melrelia.MorningRendaLite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** What the tests share: the app started as the launcher, the alarm and the alarm row. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Set before each test by setUpHost; subclasses reach services and strings through it.
	 */
	protected Context ctx;

	@Before
	public void setUpHost() {
		ctx = RuntimeEnvironment.getApplication();
		// Robolectric knows no media by itself: every track lasts ten minutes.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
	}

	/** Opens the activity that the manifest's launcher intent resolves to. */
	protected Main launchMain() throws Exception {
		// Asking the package manager instead of naming Main checks that the manifest makes Main
		// the launcher; the cast on the return fails if it does not.
		Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start and resume, so its views are ready to
		// click.
		return (Main) Robolectric.buildActivity(cls, launch).setup().get();
	}

	/** Sets the alarm through Main's dialog and returns the Call controller of the scheduled intent. */
	protected ActivityController<Call> ring(boolean vibration) throws Exception {
		Main main = launchMain();
		// The time picker is left at whatever the dialog shows, so callers only choose vibration.
		main.setBt.performClick();
		main.checkBox.setChecked(vibration);
		click(DialogInterface.BUTTON_POSITIVE);
		// The alarm's PendingIntent is unwrapped to the Intent Main scheduled, so Call starts with
		// the same intent it would get when the alarm fires.
		Intent fired = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
		return Robolectric.buildActivity(Call.class, fired).setup();
	}

	protected ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
	}

	protected static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static void click(int button) {
		dialog().getButton(button).performClick();
		// Idling the main looper runs anything the click posted, so asserts see its results at
		// once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** The source that Robolectric's MediaPlayer.create gives a raw track. */
	protected DataSource track(int raw) {
		return DataSource.toDataSource("android.resource://" + ctx.getPackageName() + "/" + raw);
	}

	protected void saveRow(ContentValues cv) {
		try (SQLiteDatabase db = new DataBaseHelperCreate(ctx).getWritableDatabase()) {
			db.insert("alarm", null, cv);
		}
	}

	protected void setOnOff(int flag) {
		ContentValues cv = new ContentValues();
		cv.put("onoff_flag", flag);
		try (SQLiteDatabase db = new DataBaseHelperCreate(ctx).getWritableDatabase()) {
			// There is no where clause, so every row gets the flag; the tests that call this hold
			// a single row.
			db.update("alarm", cv, null, null);
		}
	}

	/** The alarm rows as "hour minute vib_flag onoff_flag music", one line each. */
	protected String rows() {
		StringBuilder sb = new StringBuilder();
		try (SQLiteDatabase db = new DataBaseHelperCreate(ctx).getReadableDatabase();
				Cursor c = db.rawQuery("select hour, minute, vib_flag, onoff_flag, music from alarm", null)) {
			while (c.moveToNext()) {
				// Columns are joined by single spaces; a NULL column comes back from getString as
				// null and is appended as the word null, e.g. a row holding only music 3 reads
				// null null null null 3.
				for (int i = 0; i < 5; i++) sb.append(i == 0 ? "" : " ").append(c.getString(i));
				sb.append('\n');
			}
		}
		// trim drops the last newline, and an empty table gives the empty string.
		return sb.toString().trim();
	}

	protected void assertText(String expected, android.widget.TextView view) {
		assertEquals(expected, view.getText().toString());
	}
}
