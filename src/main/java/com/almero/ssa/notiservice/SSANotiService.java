/*
 * Relays state and memory settings to the telephony manager and turns incoming alerts into
 * broadcasts, choosing the branch by the start intent's action. Any unknown action, such as the
 * restart path, reapplies both values. While state bytes or a threshold are held, onDestroy arms a
 * repeating alarm that restarts the service with them, and onCreate cancels that alarm.
 */
package com.almero.ssa.notiservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;

public class SSANotiService extends Service {

	private static final String ACTION_NOTI_SERVICE = "com.almero.ssa.ACTION.SSA_NOTI_SERVICE";
	private static final String ACTION_NOTI_MEMORY = "com.almero.ssa.ACTION.SSA_NOTI_MEMORY";
	private static final String ACTION_NOTI_STATE = "com.almero.ssa.ACTION.SSA_NOTI_STATE";
	private static final String TAG = "SSANotiService";

	/**
	 * -1 means no threshold is set; together with a null mEventCode it means nothing is held,
	 * which stops the service and skips the restart alarm.
	 */
	private int mThreshold = -1;
	private byte mEventCode[] = new byte[512];
	/**
	 * Holds the first byte of the last description that was broadcast, so repeats of the same
	 * value are suppressed.
	 */
	private byte mLastStatus;

	private static final int STATUS_CHANGED = 0;
	private static final int MEM_THRESHOLD_REACHED = 1;

	private TelephonyManager tm;

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STATUS_CHANGED:

				sendBroadcast((Intent) msg.obj);
				break;

			case MEM_THRESHOLD_REACHED:

				sendBroadcast((Intent) msg.obj);
				break;
			}
		}
	};

	public SSANotiService() {
	}

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public void onCreate() {

		// Cancels any restart alarm left by an earlier instance so it does not keep firing while
		// this instance runs.
		unregisterRestartAlarm();

		// Because this starts at -1, a first description whose first byte is -1 counts as a repeat
		// and is not sent.
		mLastStatus = -1;

		tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent.getAction().equals(ACTION_NOTI_STATE)) 
		{
			mEventCode = intent.getByteArrayExtra("state_param");

			tm.ssa_alarm_event(mEventCode);
		}
		else if (intent.getAction().equals(ACTION_NOTI_MEMORY)) 
		{
			mThreshold = intent.getIntExtra("mem_param", -1);

			tm.ssa_set_mem(mThreshold);
			
			Log.d("SSANotiService", "send noti memory to app");
			Log.d("SSANotiService", "intent.getAction().equals(ACTION_NOTI_MEMORY) mThreshold = " + mThreshold);
			
		}
		else if(intent.getAction().equals(ACTION_NOTI_SERVICE))
		{
			String notiState = intent.getStringExtra("noti_state");
			
			Log.d("SSANotiService ===== ", "get intent notiState = " + notiState);
			
			if(notiState.equals("state_changed"))
			{
				Log.d("SSANotiService", "send noti alarm event");
				
				int eventCode = intent.getIntExtra("ALARM_CODE", -1);
				byte[] desc = intent.getByteArrayExtra("CODE_DESCRIPTION");
				
				// Only a change in the first description byte is broadcast; for example, first
				// bytes 2, 2, 3 send two broadcasts.
				if(mLastStatus != desc[0])
				{
					// notification send	
					Intent i = makeStatusChangedIntent(eventCode, desc);
					mHandler.sendMessage(mHandler.obtainMessage(STATUS_CHANGED, i));
					
					mLastStatus = desc[0];
				}
			}
			else if(notiState.equals("mem_threshold_reached"))
			{
				Log.d("SSANotiService", "send noti memory mem_threshold_reached");
				
				Intent memFullIntent = new Intent("com.skt.smartagent.receive.MEM_FULL");
				memFullIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				sendBroadcast(memFullIntent);
			}

		}
		else 
		{
			mEventCode = intent.getByteArrayExtra("state_param");

			mThreshold = intent.getIntExtra("mem_param", -1);

			tm.ssa_alarm_event(mEventCode);

			tm.ssa_set_mem(mThreshold);
			
			Log.d("SSANotiService", "else , mThreshold" + mThreshold);
		}

		// Nothing is held, so stopping here means onDestroy arms no restart alarm.
		if( (mEventCode == null) && (mThreshold == -1) ) {

			stopSelf();
		}

		// With START_NOT_STICKY the system does not recreate the service on its own; the restart
		// alarm does that instead.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {

		if( (mEventCode != null) || (mThreshold != -1)   ) {

			registerRestartAlarm();
		}

		super.onDestroy();

	}

	void registerRestartAlarm() {

		Intent intent = new Intent(this, RestartNotiService.class);
		intent.setAction(RestartNotiService.ACTION_RESTART_NOTI_SERVICE);
		intent.putExtra("state_param",mEventCode);
		intent.putExtra("mem_param", mThreshold);

		// Request code 0 and the same action and component as unregisterRestartAlarm let its
		// cancel find this PendingIntent; FLAG_UPDATE_CURRENT swaps in the latest extras.
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// The first restart fires 5000 ms after destruction, then every 10000 ms of elapsed
		// realtime, waking the device.
		long firstTime = SystemClock.elapsedRealtime() + (10*1000)/2; 
		AlarmManager am = (AlarmManager) getSystemService( Context.ALARM_SERVICE );

		am.setRepeating( AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 10000, sender);
	}

	void unregisterRestartAlarm() {

		Intent intent = new Intent(this, RestartNotiService.class);
		intent.setAction(RestartNotiService.ACTION_RESTART_NOTI_SERVICE);
		// Extras play no part in PendingIntent matching, so this intent without them still matches
		// the registered one.
		PendingIntent sender = PendingIntent.getBroadcast( this, 0, intent, 0 );


		AlarmManager am = (AlarmManager)getSystemService( Context.ALARM_SERVICE); 
		am.cancel(sender);
	}

	private Intent makeStatusChangedIntent(int code, byte[] desc) {

		Intent intent = new Intent("com.skt.smartagent.receive.Event_Alarm");
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

		intent.putExtra("ALARM_CODE", code);
		intent.putExtra("CODE_DESCRIPTION", desc);
		
    	for (int i = 0; i < desc.length; i++) {
    		
    		Log.d(TAG, "CODE_DESCRIPTION length = " + desc.length);
    		Log.d(TAG, "CODE_DESCRIPTION  j =" + i + " desc = " + desc[i]);
		}

		Log.d(TAG, "make Intent com.skt.smartagent.receive.Event_Alarm");

		return intent;
	}

	private Intent makeMemThresholdReachedIntent() {

		Intent intent = new Intent("com.skt.smartagent.receive.MEM_FULL");
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		Log.d(TAG, "make com.skt.smartagent.receive.MEM_FULL");

		return intent;
	}

}
