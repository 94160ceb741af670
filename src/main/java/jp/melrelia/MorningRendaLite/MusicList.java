/*
 * Lets the user pick one of four alarm sounds and preview each one. onCreate reads the stored
 * choice from the music column of the alarm table and lights the matching select switch, then
 * creates four looping players. Select listeners write the chosen number (1 to 4) to the table:
 * they insert the first row, then update every row. Preview listeners start one player and stop
 * and prepare the other three, so at most one preview sounds at a time. onStop silences every
 * preview, and onDestroy releases the players and closes db, which must stay open until then.
 */
package jp.melrelia.MorningRendaLite;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.IOException;

/*
 * MusicListクラス
 * 	アラーム音楽の選択と試聴を行う。
 */
public class MusicList extends Activity{
	/**
	 * Used only inside onCreate to read the stored sound number, and closed there once it has been
	 * shown.
	 */
	public SQLiteCursor c;
	/**
	 * Kept open after onCreate because the selection listeners write through it, and closed in
	 * onDestroy.
	 */
	public SQLiteDatabase db;
	public Context context;

	/**
	 * Select switches, one per sound. After any select click, exactly one of them shows icon_on.
	 */
	Button m01Sbt,m02Sbt,m03Sbt,m04Sbt;
	/**
	 * Preview buttons. Button N toggles player mpN and shows icon_stop while that player is
	 * sounding.
	 */
	Button m01Pbt,m02Pbt,m03Pbt,m04Pbt;
	
	/**
	 * Looked up in onCreate to read and reapply the music stream volume.
	 */
	public AudioManager am;
	/**
	 * Captured in onCreate and set to 1 once a selection inserts the row, so later selections update it.
	 */
	public int num =0;//設定データの件数（0ならINSERT、それ以外はUPDATE）
	
	/**
	 * Player N plays R.raw.m0N. Players are created in onCreate and released in onDestroy.
	 */
	public MediaPlayer mp1 = null;//音楽再生クラス
	public MediaPlayer mp2 = null;//音楽再生クラス
	public MediaPlayer mp3 = null;//音楽再生クラス
	public MediaPlayer mp4 = null;//音楽再生クラス
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.musiclist);
		context = this;
		
		//ボタンのコンテンツ編集
		 m01Pbt = (Button) findViewById(R.id.m01Pbt);
		 m01Sbt = (Button) findViewById(R.id.m01Sbt);
		 m02Pbt = (Button) findViewById(R.id.m02Pbt);
		 m02Sbt = (Button) findViewById(R.id.m02Sbt);
		 m03Pbt = (Button) findViewById(R.id.m03Pbt);
		 m03Sbt = (Button) findViewById(R.id.m03Sbt);
		 m04Pbt = (Button) findViewById(R.id.m04Pbt);
		 m04Sbt = (Button) findViewById(R.id.m04Sbt);
		
		// Every switch starts off, so the branch below lights at most one of them. A stored value
		// outside 1 to 4 leaves all four off.
		m01Sbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_off)); 
		m02Sbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_off)); 
		m03Sbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_off)); 
		m04Sbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_off)); 
		
		// No player is running yet, so every preview button starts in the play state.
		m01Pbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_play)); 
		m02Pbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_play)); 
		m03Pbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_play)); 
		m04Pbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_play)); 
		
		//テーブルの構築とパラメータ取得
		DataBaseHelperCreate dbHelper = new DataBaseHelperCreate(this);
		// A writable handle is opened because the select listeners insert and update through it.
		db = dbHelper.getWritableDatabase();
		
		// Reads the music column of every row, but only the first row is consulted below.
		String sqlt = "select music from alarm";
		//カーソル取得
		c=(SQLiteCursor)db.rawQuery(sqlt, null);
		num = c.getCount();
		// With an empty table, switch 1 is only shown as the default. Nothing is written until a
		// switch is tapped.
		if(num==0){//まだ、データの存在がない場合
			m01Sbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_on)); 
		}else{		
			c.moveToFirst();
			// A NULL value is shown as choice 1. Examples: a stored 3 lights m03Sbt, and a stored
			// 7 lights nothing.
			if(c.getString(0)==null){//Nullの場合、1番を使う
				m01Sbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_on)); 
			}else if(c.getInt(0)==1){
				m01Sbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_on)); 
			}else if(c.getInt(0)==2){
				m02Sbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_on)); 
			}else if(c.getInt(0)==3){
				m03Sbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_on)); 
			}else if(c.getInt(0)==4){
				m04Sbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_on)); 
			}
		}
		// Closed at once, because the count is already saved in num and the choice is already on
		// screen.
		c.close();
		//再生デバイスの設定
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		//ボリューム管理クラスの取得
		am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		//現在のボリューム値の取得
		int ringVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		//現在のボリューム値を再設定
		am.setStreamVolume(AudioManager.STREAM_MUSIC,ringVol,0);
		
		// MediaPlayer.create returns a player that is already prepared, so the first preview can
		// call start() directly.
		mp1 = MediaPlayer.create(this, R.raw.m01);//音楽の設定
		mp2 = MediaPlayer.create(this, R.raw.m02);//音楽の設定
		mp3 = MediaPlayer.create(this, R.raw.m03);//音楽の設定
		mp4 = MediaPlayer.create(this, R.raw.m04);//音楽の設定

		// Looping keeps a preview sounding until its button, another preview or onStop stops it.
		mp1.setLooping(true); // ループ再生する
		mp2.setLooping(true); // ループ再生する
		mp3.setLooping(true); // ループ再生する
		mp4.setLooping(true); // ループ再生する

		/*
		 * 各スイッチの動作定義
		 */
		//スイッチリスナーの定義
		m01Sbt.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Example: with an empty table, tapping switch 1 inserts a row with music=1 and
                // sets num to 1; a later tap on switch 4 then updates that row to 4.
                ContentValues cv=new ContentValues();  
                cv.put("music",1);        
                if(num==0){//データがない場合INSERT
                	db.insert("alarm",null,cv);
                	num = 1;//行ができたので次からはUPDATE
                }else{//データがある場合UPDATE
                	// A null where clause updates every row in alarm, not only the first.
                	db.update("alarm", cv,null, null);
                }//if(num==0){//データがない場合
				// The switch icons change whatever the insert or update returned.
				m01Sbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_on)); 
				m02Sbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_off)); 
				m03Sbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_off)); 
				m04Sbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_off)); 
			}//onClick
		});//m01Sbt.setOnClickListener

		//スイッチリスナーの定義
		m02Sbt.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
                ContentValues cv=new ContentValues();  
                // Same insert-or-update path as switch 1, storing 2.
                cv.put("music",2);        
                if(num==0){//データがない場合INSERT
                	db.insert("alarm",null,cv);
                	num = 1;//行ができたので次からはUPDATE
                }else{//データがある場合UPDATE
                	db.update("alarm", cv,null, null);
                }//if(num==0){//データがない場合
				m01Sbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_off)); 
				m02Sbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_on)); 
				m03Sbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_off)); 
				m04Sbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_off)); 
			}//onClick
		});//m02Sbt.setOnClickListener

		//スイッチリスナーの定義
		m03Sbt.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
                ContentValues cv=new ContentValues();  
                // Same insert-or-update path as switch 1, storing 3.
                cv.put("music",3);        
                if(num==0){//データがない場合INSERT
                	db.insert("alarm",null,cv);
                	num = 1;//行ができたので次からはUPDATE
                }else{//データがある場合UPDATE
                	db.update("alarm", cv,null, null);
                }//if(num==0){//データがない場合
				m01Sbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_off)); 
				m02Sbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_off)); 
				m03Sbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_on)); 
				m04Sbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_off)); 
			}//onClick
		});//m03Sbt.setOnClickListener
		
		//スイッチリスナーの定義
		m04Sbt.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
                ContentValues cv=new ContentValues();  
                // Same insert-or-update path as switch 1, storing 4.
                cv.put("music",4);        
                if(num==0){//データがない場合INSERT
                	db.insert("alarm",null,cv);
                	num = 1;//行ができたので次からはUPDATE
                }else{//データがある場合UPDATE
                	db.update("alarm", cv,null, null);
                }//if(num==0){//データがない場合
				m01Sbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_off)); 
				m02Sbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_off)); 
				m03Sbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_off)); 
				m04Sbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_on)); 
			}//onClick
		});//m04Sbt.setOnClickListener

		//スイッチリスナーの定義
		m01Pbt.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A playing preview is stopped and prepared again at once, because a stopped
				// MediaPlayer must be prepared before start() can be called again.
				if(mp1.isPlaying()){//音楽が鳴っている場合、停止
					mp1.stop();
					try {
						mp1.prepare();
					} catch (IllegalStateException e) {
						// A failed prepare is only printed, and the button still returns to the
						// play icon.
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
			        m01Pbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_play)); 
				}else{
					//他のボタンを停止状態にする
			        m01Pbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_stop)); 
			        m02Pbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_play)); 
			        m03Pbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_play)); 
			        m04Pbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_play)); 
			        // This player starts first. The other three are then stopped and re-prepared
			        // so each can be started later by its own button.
			        mp1.start();
			        mp2.stop();
			        mp3.stop();
			        mp4.stop();
					// Each prepare has its own try block, so one failure does not skip preparing
					// the remaining players.
					try {
						mp2.prepare();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						mp3.prepare();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						mp4.prepare();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}//if(mp1.isPlaying()){//音楽が鳴っている場合、停止
			}//onClick
		});//m01Pbt.setOnClickListener

		//スイッチリスナーの定義
		m02Pbt.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same toggle as preview 1, applied to player 2.
				if(mp2.isPlaying()){//音楽が鳴っている場合、停止
					mp2.stop();
					try {
						mp2.prepare();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
			        m02Pbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_play)); 
				}else{
					//他のボタンを停止状態にする
			        m02Pbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_stop)); 
			        m01Pbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_play)); 
			        m03Pbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_play)); 
			        m04Pbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_play)); 
			        // Player 2 starts, and players 1, 3 and 4 are stopped and prepared again.
			        mp2.start();
			        mp1.stop();
			        mp3.stop();
			        mp4.stop();
					try {
						mp1.prepare();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						mp3.prepare();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						mp4.prepare();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}//if(mp2.isPlaying()){//音楽が鳴っている場合、停止
			}//onClick
		});//m02Pbt.setOnClickListener

		//スイッチリスナーの定義
		m03Pbt.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same toggle as preview 1, applied to player 3.
				if(mp3.isPlaying()){//音楽が鳴っている場合、停止
					mp3.stop();
					try {
						mp3.prepare();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
			        m03Pbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_play));				
				}else{
					//他のボタンを停止状態にする
			        m03Pbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_stop)); 
			        m02Pbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_play)); 
			        m01Pbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_play)); 
			        m04Pbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_play)); 			        
			        // Player 3 starts, and players 1, 2 and 4 are stopped and prepared again.
			        mp3.start();
			        mp2.stop();
			        mp1.stop();
			        mp4.stop();
					try {
						mp1.prepare();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						mp2.prepare();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						mp4.prepare();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}//if(mp3.isPlaying()){//音楽が鳴っている場合、停止
			}//onClick
		});//m03Pbt.setOnClickListener
		
		//スイッチリスナーの定義
		m04Pbt.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same toggle as preview 1, applied to player 4.
				if(mp4.isPlaying()){//音楽が鳴っている場合、停止
					mp4.stop();
					try {
						mp4.prepare();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
			        m04Pbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_play));				
				}else{
					//他のボタンを停止状態にする
			        m04Pbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_stop)); 
			        m02Pbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_play)); 
			        m01Pbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_play)); 
			        m03Pbt.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_play)); 			        
			        // Player 4 starts, and players 1, 2 and 3 are stopped and prepared again.
			        mp4.start();
			        mp2.stop();
			        mp1.stop();
			        mp3.stop();
					try {
						mp1.prepare();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						mp2.prepare();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						mp3.prepare();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}//if(mp4.isPlaying()){//音楽が鳴っている場合、停止
			}//onClick
		});//m04Pbt.setOnClickListener
		
	}

   @Override
   // onStop()をオーバーライド
   public void onStop() {
       // The preview buttons' icons are not reset here, so after returning a button can still show
       // stop while its player is silent.
       super.onStop();
       // Every preview is silenced when the screen leaves view. stop() applies to players that
       // were never started too. Each is prepared again, so a preview still starts when the
       // screen comes back without a new onCreate.
       mp1.stop();
       mp2.stop();
       mp3.stop();
       mp4.stop();
       try {
           mp1.prepare();
       } catch (IllegalStateException e) {
           e.printStackTrace();
       } catch (IOException e) {
           e.printStackTrace();
       }
       try {
           mp2.prepare();
       } catch (IllegalStateException e) {
           e.printStackTrace();
       } catch (IOException e) {
           e.printStackTrace();
       }
       try {
           mp3.prepare();
       } catch (IllegalStateException e) {
           e.printStackTrace();
       } catch (IOException e) {
           e.printStackTrace();
       }
       try {
           mp4.prepare();
       } catch (IllegalStateException e) {
           e.printStackTrace();
       } catch (IOException e) {
           e.printStackTrace();
       }
   }

   @Override
   public void onDestroy() {
       super.onDestroy();
       // After release(), a player cannot be used again, so no listener may run against it past
       // this point.
       mp1.release();
       mp2.release();
       mp3.release();
       mp4.release();
       // db is closed last. The select listeners write through it until this call.
       db.close();
   }
	
	
	
	/**
	 * Shows the given text as a long toast on this activity.
	 */
	public void ToastSet(String text){
		Toast.makeText(this,text, Toast.LENGTH_LONG).show();
	}

}
