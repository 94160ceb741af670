/*
 * Plays the alarm when the scheduled PendingIntent opens this screen, and keeps it going until the
 * user taps the big button enough times. onCreate picks the sound from the music column of the
 * alarm table, starts looping playback, starts vibration when vib_flag is 1, and sets onoff_flag
 * to 0 on every row so the alarm reads as off once it has rung. The tap counter RendaCount is
 * shared with the click handler, which stops sound and vibration once it reaches zero. Leaving the
 * screen through onStop also stops sound and vibration and finishes the activity, while the four
 * time buttons only open the purchase prompt.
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
import android.content.res.Resources;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.Calendar;

public class Call extends Activity{ 
	public MediaPlayer mp = null;   // MediaPlayer用
	public SQLiteDatabase db;
	public Context context;
	public AlarmManager manager;
	public PendingIntent pendingIntent;
	public SQLiteCursor c;
	public Calendar cal;
	
    Button Min5Bt,Min10Bt,Min15Bt,resetBt;
    ImageButton rendaBt;
    TextView snoozeText;
    TextView rendaText;
    ImageView renda_arrow,bt_back2;
    /**
     * Taps left before the sound can be stopped; it starts at 50 and is clamped at 0 by the click
     * handler.
     */
    int RendaCount =50;
    int num = 0;
    /**
     * Static, so both drawables are loaded lazily on the first touch and then reused by later
     * instances of this screen.
     */
    private static Drawable pushBack;
    private static Drawable normalBack;
    
    public int InputHour = 0 , InputMin = 0;
    public int NowHour = 0   , NowMin = 0;
    public int TomorrowChk = 0;
    public long currentTime = 0;
    private Resources res;
    /**
     * Obtained in onResume and released in onPause, so the two calls stay paired with the time the
     * screen is in the foreground.
     */
    private ScreenLockManager slm = null;


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// レイアウトを設定
		setContentView(R.layout.cal);
		DataBaseHelperCreate dbHelper = new DataBaseHelperCreate(this);
		db = dbHelper.getWritableDatabase();
        // Resourcesのインスタンス
        res = getResources();
        
        slm = new ScreenLockManager(this);
        
        // コンテキストをメンバ変数に保持
        this.context = this;        
        // AlarmManagerのインスタンスを取得
        this.manager = (AlarmManager)getSystemService(ALARM_SERVICE);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
		AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// Sets the music stream, which playback uses, to index 50; flag 0 shows no volume panel.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 50, 0);

		// music
		String sqlt = "select music " + "from alarm";
		c = (SQLiteCursor) db.rawQuery(sqlt, null);
		num = c.getCount();
		// With no row, or with a null music value, the default sound m01 is used; values 1 to 4
		// pick m01 to m04.
		if (num == 0) {
			mp = MediaPlayer.create(this, R.raw.m01);
		} else {
			c.moveToFirst();
			if (c.getString(0) == null) {
				mp = MediaPlayer.create(this, R.raw.m01);
			} else {
				if (c.getInt(0) == 1) {
					mp = MediaPlayer.create(this, R.raw.m01);
				} else if (c.getInt(0) == 2) {
					mp = MediaPlayer.create(this, R.raw.m02);
				} else if (c.getInt(0) == 3) {
					mp = MediaPlayer.create(this, R.raw.m03);
				} else if (c.getInt(0) == 4) {
					mp = MediaPlayer.create(this, R.raw.m04);
				}
			}
		}
		c.close();

		rendaBt = (ImageButton) findViewById(R.id.renda);
		rendaText = (TextView) findViewById(R.id.rendaText);
		snoozeText = (TextView) findViewById(R.id.snoozeText);
		Min5Bt = (Button) findViewById(R.id.Min5Bt);
		Min10Bt = (Button) findViewById(R.id.Min10Bt);
		Min15Bt = (Button) findViewById(R.id.Min15Bt);
		resetBt = (Button) findViewById(R.id.resetBt);
		renda_arrow = (ImageView) findViewById(R.id.renda_arrow);
		bt_back2 = (ImageView) findViewById(R.id.bt_back2);
		// Moves the arrow 5 pixels down and back; CycleInterpolator(100) over 30000 ms gives 100
		// cycles of 300 ms each.
		TranslateAnimation translate = new TranslateAnimation(0, 0, 0, 5);
		translate.setDuration(30000);
		translate.setInterpolator(new CycleInterpolator(100));
		renda_arrow.startAnimation(translate);
		snoozeText.setText("");
		// 再生
		mp.start();
		// Looping keeps the sound going until the tap handler or onStop stops it.
		mp.setLooping(true);
		
		//rendaBt押下時の画像処理変更
		rendaBt.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				//指定のID名からbtボタンを見つけ出す
			    ImageButton rendaBt = (ImageButton) findViewById(R.id.renda);
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					//タッチして処理・正常２
					//背景画像を設定
					if(pushBack == null){
				        pushBack = res.getDrawable(R.drawable.renda_bt_on);
			    	}
			        rendaBt.setBackgroundDrawable(pushBack);					
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					//タッチを離したとき正常３
					if(normalBack == null){
				        normalBack = res.getDrawable(R.drawable.renda_bt_off);
			    	}
			        rendaBt.setBackgroundDrawable(normalBack);				
				}
				// Returning false leaves the event unconsumed, so the click listener below still
				// runs for each tap.
				return false;
			}
		});

		sqlt = "select * " + "from alarm";
		// データを取得するSelect文の作成
		c = (SQLiteCursor) db.rawQuery(sqlt, null);
    	if(c.getCount() != 0){
			c.moveToFirst();
			
			// Column 5 of select * is vib_flag, following the column order in
			// DataBaseHelperCreate.
			if(c.getInt(5) == 1){
				Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		    	long[] pattern = {1000, 500};
		    	// The pattern waits 1000 ms and vibrates 500 ms; repeat index 0 loops it until
		    	// cancel() in the tap handler or onStop.
		    	vibrator.vibrate(pattern, 0);
			}
    	}
    	c.close();
		
		//データベース更新
		ContentValues cv = new ContentValues();
		cv.put("onoff_flag", 0);//オンオフフラグ(1...オン、0...オフ)
		// With no where clause every row is switched off, so Main shows the alarm as not set after
		// it has rung.
		db.update("alarm", cv, null, null);

		rendaText.setText(RendaCount + "");
		rendaBt.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
		        if (mp.isPlaying() == true) {
		            // The check comes before the decrement, so from 50 the 50th tap brings the
		            // count to 0 and the 51st tap stops sound and vibration.
		            if(RendaCount == 0){
		                mp.stop();
		    	        Vibrator stop = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		    	        stop.cancel();
		            	try {
				            // Puts the stopped player back in the prepared state; failures are
				            // only logged.
				            mp.prepare();
		            	} catch (IllegalStateException e) {
		            		e.printStackTrace();
		            	} catch (IOException e) {
		            		e.printStackTrace();
		            	}
		            }
		        }
		        RendaCount--;
		        if(RendaCount <= 0){
		        	RendaCount = 0;
		        }
				// The first display shows only the number; from the first tap on, the count string
				// resource is appended.
				rendaText.setText(RendaCount  + getResources().getString(R.string.count) );
			}
		});
		
		// All four buttons behave the same: each opens the purchase prompt and clears snoozeText,
		// and none of them schedules an alarm.
		Min5Bt.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				payDialog();
		        snoozeText.setText("");
		      }
		});
		 
		Min10Bt.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				payDialog();
		        snoozeText.setText("");
		      }
		});
		 
		Min15Bt.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				payDialog();
		        snoozeText.setText("");
		      }
		});
		 
		resetBt.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				payDialog();
		        snoozeText.setText("");
		      }
		});
		
		
	}

    @Override
    protected void onResume() {
        super.onResume();

       // WakeLockを取得
        slm.getUnlock();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        slm.releaseUnlock();
    }
  
	/**
	 * Runs whenever the screen stops being visible, so switching away also ends the alarm: the
	 * rows are switched off, sound and vibration stop and the activity finishes.
	 */
	public void onStop(){
		super.onStop();
		//データベース更新
		ContentValues cv = new ContentValues();
		cv.put("onoff_flag", 0);//オンオフフラグ(1...オン、0...オフ)
		db.update("alarm", cv, null, null);
	    mp.stop();
	    Vibrator stop = (Vibrator)getSystemService(VIBRATOR_SERVICE);
	    stop.cancel();
	    finish();	    
	}
	
	//バックボタンの処理
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back is answered with a confirmation dialog instead of the default handling; any other
		// key goes to super.
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:	// Back
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setIcon(R.drawable.icon);										// setIcon()でアイコン設定
			dlg.setMessage(getResources().getString(R.string.apri_end));						// setMessage()でダイアログ内容を設定します
			
			// setPositiveButton()を使って【はい】ボタンをつけます
			dlg.setPositiveButton(  getResources().getString(R.string.apri_yes) , new  DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog , int whichButton )
				{
					// Yes moves the task to the back, switches every alarm row off and finishes
					// this screen; No only closes the dialog.
					moveTaskToBack(true);
					ContentValues cv = new ContentValues();
					cv.put("onoff_flag", 0);//オンオフフラグ(1...オン、0...オフ)
					db.update("alarm", cv, null, null);
					finish();
				}
			});
			
			// setNegativeButton()を使って【いいえ】ボタンをつけます
			dlg.setNegativeButton( getResources().getString(R.string.apri_no) , new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog , int whichButton )
				{
					// 何もしない
				}
			});				
			
			// ダイアログを表示します
			dlg.show();
			break;
		default:
			// それ以外はデフォルトの処理
			return super.onKeyDown(keyCode, event);
		}
		
		return false;
	}

    /**
     * Shows str as a long toast.
     */
    public void ToastSet(String str){
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
    }

	@Override
	public void onDestroy(){
		super.onDestroy();
		// The player is released only here, after onStop has already stopped it.
		mp.release();
		db.close();
	}
    
    /* 支払フォーム */
    public void payDialog(){
		// Yes opens the store page for this package through a market URI; No only closes the
		// dialog.
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setIcon(R.drawable.icon);										// setIcon()でアイコン設定
		dlg.setMessage(getResources().getString(R.string.payText));						// setMessage()でダイアログ内容を設定します
		
		// setPositiveButton()を使って【はい】ボタンをつけます
		dlg.setPositiveButton(  getResources().getString(R.string.apri_yes) , new  DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog , int whichButton )
			{
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jp.melrelia.MorningRendaLite"));
				startActivity(i);
			}
		});
		
		// setNegativeButton()を使って【いいえ】ボタンをつけます
		dlg.setNegativeButton( getResources().getString(R.string.apri_no) , new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog , int whichButton )
			{
				// 何もしない
			}
		});				
		
		// ダイアログを表示します
		dlg.show();
    }
    
}
