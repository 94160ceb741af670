/*
 * Shows whether an alarm is set and lets the user set, change or cancel it. onCreate reads the
 * first row of the alarm table into InputHour, InputMin and vibFlag and shows either the default
 * text or the set time. TimerSetDLog seeds its picker from those fields, and confirming it
 * schedules Call through AlarmManager for today or tomorrow, then writes the time, the vibration
 * choice and onoff_flag 1 back. The row is inserted only when the table was empty. The cancel
 * button cancels the same PendingIntent and clears onoff_flag, and sound choice is handed to
 * MusicList.
 */
package jp.melrelia.MorningRendaLite;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;

public class Main extends Activity{
	public CheckBox checkBox;
	public Button musicBt;
	public Button setBt;
	public Button cancelBt;
	public TextView InfoText;
	public Context context; 	//コンテキスト
	public AlarmManager manager;//AlarmManager
	public PendingIntent pendingIntent;//PendingIntentを設定
	public SQLiteCursor c;
	public SQLiteDatabase db;
	public Calendar cal;
	public int InputHour = 0 ,InputMin = 0;
	public int NowHour = 0   ,NowMin = 0;
	public int TomorrowChk = 0;
	public TimePicker timePicker;
	public long currentTime  = 0;
	public int vibFlag = 0;
	public int num = 0;

   
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		//画面を作成
		setContentView(R.layout.main);
		
		DataBaseHelperCreate dbHelper = new DataBaseHelperCreate(this);
		db = dbHelper.getWritableDatabase();
		
		/* 時間を取得 */
		cal = Calendar.getInstance();
    	// TimerSetDLog reads the time again at the tap, before it decides between today and
    	// tomorrow.
    	NowHour = cal.get(Calendar.HOUR_OF_DAY);
    	NowMin  = cal.get(Calendar.MINUTE); 
    	cal.clear();
		
		//コンテキストをメンバ変数に保持
		context = this;
		
		//Viewを取得
		musicBt  = (Button) findViewById(R.id.musicBt);
		setBt	  = (Button) findViewById(R.id.setBt);
		cancelBt = (Button) findViewById(R.id.cancelBt);
		InfoText = (TextView)findViewById(R.id.InfoText);
		
		//AlarmManagerのインスタンスを取得
		manager = (AlarmManager)getSystemService(ALARM_SERVICE);

		// データを取得するSelect文の作成
		String sqlt = "select * " + "from alarm";
		
		// 指定されたSQLを実行しCursor Objectを取得
		c = (SQLiteCursor) db.rawQuery(sqlt, null);
		
		// データ確認
    	if(c.getCount() == 0){
    		InfoText.setText(getResources().getString(R.string.InfoText));
    	}else{
    		c.moveToFirst();
        	// Column 5 is vib_flag and column 4 is onoff_flag; hour and minute are loaded even
        	// when the alarm is off, so the picker opens at the last time used.
        	vibFlag = c.getInt(5);
        	if(c.getInt(4) == 0){
        		InputHour = c.getInt(1);
        		InputMin  = c.getInt(2);
        		InfoText.setText(getResources().getString(R.string.InfoText));
        	}else{
        		InputHour = c.getInt(1);
        		InputMin  = c.getInt(2);
        		// %1$02d pads to two digits, so hour 7 and minute 5 show as 07:05.
        		InfoText.setText(String.format("%1$02d", InputHour) + ":" + String.format("%1$02d", InputMin) + getResources().getString(R.string.InfoTextSet));
        	}
    	}
		// カーソルを閉じる
		c.close();
		
		//ボタン処理
		musicBt.setOnClickListener(new View.OnClickListener(){
	 		public void onClick(View v){
				Intent intent = new Intent(Main.this , MusicList.class);
				intent.setAction(Intent.ACTION_VIEW);
				//startActivityはIntentを発行する Activityのオーバーライドメソッドが引数にIntentを受け取る
		        startActivity(intent);
	 		}
		});
		
		setBt.setOnClickListener(new View.OnClickListener(){
	 		public void onClick(View v){
		    	TimerSetDLog();
	    	}
		});
    	
		
		cancelBt.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
		    	cal = Calendar.getInstance();
				Intent snoozeIntent = new Intent(context, Call.class);
		    	//PendingIntentを設定
		    	snoozeIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
		    	// Same context, request code 0 and an equal Intent as in TimerSetDLog, so this
		    	// PendingIntent matches the scheduled one and cancel() removes that alarm together
		    	// with the 10-second one set just before.
		    	pendingIntent =  PendingIntent.getActivity(context, 0, snoozeIntent, 0);
		    	//10秒後に発動するアラームのインスタンス作成 AlarmManagerが管理する
		    	manager.set(AlarmManager.RTC_WAKEUP , cal.getTimeInMillis() + 10 * 1000, pendingIntent);
		    	manager.cancel(pendingIntent);
		    	ContentValues cv = new ContentValues();
				cv.put("onoff_flag", 0);//オンオフフラグ(1...オン、0...オフ)
				db.update("alarm", cv, null, null);
				InfoText.setText(getResources().getString(R.string.InfoText));
		      }
		});
	}
	
	/* 時間指定ダイヤログ */
	public void TimerSetDLog(){
		View inputView = LayoutInflater.from(this).inflate(R.layout.input_timer, null);
		timePicker = (TimePicker)inputView.findViewById(R.id.timePicker);
		checkBox  = (CheckBox)inputView.findViewById(R.id.checkBox);
		
		timePicker.setIs24HourView(true);
		// Seeds the picker from the stored or last confirmed time, or 0:00 when nothing has been
		// read.
		timePicker.setCurrentHour(InputHour);					// 時間を設定
		timePicker.setCurrentMinute(InputMin);				// 時間(分)を設定
		
    	String sqlt = "select * " + "from alarm";
    	
    	c = (SQLiteCursor) db.rawQuery(sqlt, null);
    	// num decides later whether confirming inserts a new row or updates the existing ones.
    	num = c.getCount();
    	if(c.getCount() != 0){
    		c.moveToFirst();
        	vibFlag = c.getInt(5);
    	}
    	// カーソルを閉じる
    	c.close();

    	// vibFlag 1 pre-checks the box; any other value leaves the box as the layout defines it.
    	if(vibFlag == 1){
    		checkBox.setChecked(true);
    	}
    	
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.alarmsettext))
				.setView(inputView)
				.setPositiveButton(getResources().getString(R.string.alarmset) , new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton){
						
						InputHour = timePicker.getCurrentHour();		// 時間を取得
						InputMin  = timePicker.getCurrentMinute();// 分(min)を取得
						InfoText.setText(String.format("%1$02d", InputHour) + ":" + String.format("%1$02d", InputMin) + getResources().getString(R.string.InfoTextSet));
						// TomorrowChk is reset on each confirm, and the alarm moves to tomorrow
						// only when the chosen time is strictly earlier than now: at 07:30, 07:15
						// gives tomorrow, while 07:30 itself stays today.
						TomorrowChk = 0;
				    	/* 時間を取得 */
				    	cal = Calendar.getInstance();
				    	NowHour = cal.get(Calendar.HOUR_OF_DAY);
				    	NowMin  = cal.get(Calendar.MINUTE);
				    	//現在時刻と入力時刻を比較
				    	if(InputHour < NowHour){
				    		//時間が過ぎていた場合は明日に設定
				    		TomorrowChk = 1;
				    	}else if(InputHour == NowHour){
				    		if(InputMin < NowMin){
				    			//時間が過ぎていた場合は明日に設定
				    			TomorrowChk = 1;
				    		}
				    	}
				    	
				    	// Adding to DAY_OF_MONTH rolls over month and year, so 31 December becomes
				    	// 1 January of the next year.
				    	if(TomorrowChk == 1){
				    		/* 次の日にアラーム設定 */
				    		cal.add(Calendar.DAY_OF_MONTH, 1);
				    	}
				    	cal.set(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
				    	// cal still holds the current moment; hour, minute, second and millisecond
				    	// are overwritten so the trigger lands exactly on the chosen minute.
				    	cal.set(Calendar.HOUR_OF_DAY, InputHour);								// 時間の設定
				    	cal.set(Calendar.MINUTE, InputMin);									// 分
				    	cal.set(Calendar.SECOND, 0);									// 秒
				    	cal.set(Calendar.MILLISECOND, 0);								// ミリ秒

				    	// Calendar months start at 0, so 1 is added for display.
				    	int month = cal.get(Calendar.MONTH) + 1;
				    	ToastSet(cal.get(Calendar.YEAR) + "/" + month + "/" + cal.get(Calendar.DAY_OF_MONTH) + " " + String.format("%1$02d", InputHour) + ":" + String.format("%1$02d", InputMin) + getResources().getString(R.string.InfoTextSet));
				    	
				    	// Call is started by the alarm rather than from this screen, so the Intent
				    	// carries FLAG_ACTIVITY_NEW_TASK.
				    	Intent snoozeIntent = new Intent(context, Call.class);
				    	//PendingIntentを設定
				    	snoozeIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
				    	// Request code 0 with flags 0 yields an equal PendingIntent on each
				    	// confirm, and set() with an equal PendingIntent replaces the earlier
				    	// alarm, so confirming again moves the alarm rather than adding one.
				    	pendingIntent =  PendingIntent.getActivity(context, 0, snoozeIntent, 0);
				    	//アラームをセット
				    	//AlarmManager.RTC_WAKEUP 絶対時刻 設定した時間に設定できる、スリープ中の場合、Wakeupで起動 * アラーム設定機能(AlarmManager : 警報マネージャ)
				    	manager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);// [午前０時（UTC）からの経過時間（ミリ秒）
				    	
						//データベース更新
						ContentValues cv = new ContentValues();
						if(checkBox.isChecked()){
							cv.put("vib_flag", 1);//vib_flag(1...オン、0...オフ)
						}else{
							cv.put("vib_flag", 0);//vib_flag(1...オン、0...オフ)
						}
						cv.put("hour", InputHour);//時間
						cv.put("minute", InputMin);//分
						cv.put("onoff_flag", 1);//オンオフフラグ(1...オン、0...オフ)
						
						// An empty table gets its first row with music 1; otherwise every row is
						// updated, because the update has no where clause, and the stored music
						// choice is kept.
						if(num == 0){
							cv.put("music", 1);//曲
							db.insert("alarm", null, cv);
						}else{
							db.update("alarm", cv, null, null);
						}
					}
				})
				.setNegativeButton(getResources().getString(R.string.alarmsetcancel) , new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton){
						//何もしない
					}
		        })
		        .create().show();
	}

	
    /**
     * Shows str as a long toast; the confirm handler uses it to show the scheduled date and time.
     */
    public void ToastSet(String str){
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
    }

	@Override
	public void onDestroy(){
		super.onDestroy();
		// The database opened in onCreate is closed here and nowhere else in this screen.
		db.close();
	}
    
}
