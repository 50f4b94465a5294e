/*
 * Turns the alarm's restart broadcast into a fresh start of SSANotiService, carrying over its
 * saved state bytes and memory threshold.
 */
package com.almero.ssa.notiservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RestartNotiService extends BroadcastReceiver {

	public static final String ACTION_RESTART_NOTI_SERVICE = "com.almero.ssa.ACTION.RESTART.SSA_NOTI_SERVICE";

	@Override
	public void onReceive(Context context, Intent intent) {

		if( intent.getAction().equals( ACTION_RESTART_NOTI_SERVICE ) ) {				
			Intent i = new Intent(context, SSANotiService.class);
			// Matches none of the service's named actions, so its final branch reapplies both
			// values.
			i.setAction("com.almero.ssa.ACTION.SSA_NOTI_RESTART");
			
			i.putExtra("state_param",intent.getByteArrayExtra("state_param"));
			i.putExtra("mem_param", intent.getIntExtra("mem_param", -1));
			
			 context.startService(i);		}
	}

}
