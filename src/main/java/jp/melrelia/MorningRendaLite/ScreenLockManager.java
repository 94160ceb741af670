/*
 * Turns the screen on and lifts the keyguard if it is showing, then undoes both. getUnlock
 * acquires a wake lock that wakes the screen and, only in keyguard-restricted input mode, disables
 * the keyguard and records that in isScreenLock. releaseUnlock releases the wake lock and
 * re-enables the keyguard only if this instance disabled it. getUnlock must run before
 * releaseUnlock, which uses the wake lock created there.
 */
package jp.melrelia.MorningRendaLite;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

/**
 * デバイスのスクリーンロック状態を解除する、及び再度有効にするためのクラス
 */
class ScreenLockManager
{
	private Context mContext = null;
	private KeyguardManager.KeyguardLock mKeyguardLock = null;
	/**
	 * True only between a getUnlock that disabled the keyguard and the next releaseUnlock.
	 */
	private boolean isScreenLock = false;
	private PowerManager.WakeLock mWakeLock = null;

	/**
	 * コンストラクタ.<br>
	 * @param context コンテキスト
	 */
	public ScreenLockManager(Context context)
	{
		super();
		mContext = context;
	}

	/**
	 * スクリーンロックの解除.<br>
	 * 画面を点灯させ、ロックされている場合のみスクリーンロックを強制的に解除する。
	 */
	public void getUnlock()
	{
		_log("getUnlock:called");

		/* スクリーンロックされるときの情報を取得 */
		KeyguardManager km = (KeyguardManager)mContext.getSystemService(Context.KEYGUARD_SERVICE);
		mKeyguardLock = km.newKeyguardLock("ScreenLockManager");

		/* 画面を点灯させるWakeLockを取得 */
		PowerManager pm = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
		// The flags keep the screen fully bright, turn it on when acquired, and keep it on briefly
		// after release.
		mWakeLock =  pm.newWakeLock(
				PowerManager.FULL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP|PowerManager.ON_AFTER_RELEASE,
				"SimpleTimer");
		// Acquired with no timeout, so it stays held until releaseUnlock.
		mWakeLock.acquire();

		/*-------------------------------*/
		/* スクリーンロックの解除・再設定 */
		/*-------------------------------*/
		/* 既にロックされている場合のみ処理 */
		if(km.inKeyguardRestrictedInputMode()){
			/* スクリーンロック解除 */
			mKeyguardLock.disableKeyguard();
			isScreenLock = true;
			_log("getUnlock: disableKeyguard");
		} else {
			isScreenLock = false;
		}
	}


	/**
	 * スクリーンロック解除を再度有効にする.<br>
	 * getUnlockで取得したWakeLockは常に解放する。<br>
	 * スクリーンロックはこのクラスを用いて強制的に解除した場合のみ再度有効にする。
	 */
	public void releaseUnlock()
	{
		_log("releaseUnlock:called");
		mWakeLock.release();
		/* もとからロックされていた時のみ有効にする */
		if(isScreenLock){
			mKeyguardLock.reenableKeyguard();
			// Reset, so a second releaseUnlock does not re-enable the keyguard again.
			isScreenLock = false;
			_log("releaseUnlock: reenableKeyguard");
		}
	}


	//-------------------------------------------------//
	// 以下ログ出力関数
	//-------------------------------------------------//
	/**
	 * 汎用ログ出力<br>
	 * 現在は何も出力しない。<br>
	 * @param str ログ用文字列
	 */
	private void _log(String str)
	{
	}

}
