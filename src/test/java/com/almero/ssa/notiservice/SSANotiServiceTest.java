/*
 * Robolectric tests for SSANotiService: each test builds the service, hands it an intent through
 * startCommand and idles the main looper before asserting. They check three kinds of result:
 * broadcasts the service sends on, values that reach SsaFirmware's static fields, and the restart
 * alarm left behind when the service is destroyed. SsaFirmware's fields are shared by every test
 * in the JVM, so they are reset before each test.
 */
package com.almero.ssa.notiservice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import device.SsaFirmware;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class SSANotiServiceTest {

	static final byte[] CODES = {1, 2, 3};
	private final Application application = RuntimeEnvironment.getApplication();
	/**
	 * Shadow of the app's AlarmManager, used to inspect the restart alarm the service schedules or
	 * leaves out.
	 */
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));

	@Before
	public void resetFirmware() {
		// null and -1 mark that nothing has reached the firmware, so a test sees only what its own
		// service sets.
		SsaFirmware.alarmEvent = null;
		SsaFirmware.memThreshold = -1;
	}

	static Intent action(String name) {
		return new Intent("com.almero.ssa.ACTION." + name);
	}

	static ServiceController<SSANotiService> start(Intent intent) {
		return send(Robolectric.buildService(SSANotiService.class).create(), intent);
	}

	static ServiceController<SSANotiService> send(ServiceController<SSANotiService> service, Intent intent) {
		// Flags 0 and start id 1 are used for every delivery, including repeated sends to the same
		// service.
		service.withIntent(intent).startCommand(0, 1);
		// Runs any work the service posted to the main looper, so the asserts below see its
		// result.
		shadowOf(Looper.getMainLooper()).idle();
		return service;
	}

	/**
	 * Builds a state_changed intent whose description begins with first; for example, first 4
	 * gives {4, 9}.
	 */
	private static Intent statusChanged(int first) {
		return action("SSA_NOTI_SERVICE").putExtra("noti_state", "state_changed")
				.putExtra("ALARM_CODE", 7).putExtra("CODE_DESCRIPTION", new byte[] {(byte) first, 9});
	}

	@Test
	public void statusChangeIsRelayedOncePerFirstByte() {
		var service = start(statusChanged(4));
		var sent = shadowOf(application).getBroadcastIntents();
		assertEquals(1, sent.size());
		assertEquals("com.skt.smartagent.receive.Event_Alarm", sent.get(0).getAction());
		assertEquals(7, sent.get(0).getIntExtra("ALARM_CODE", -1));
		assertArrayEquals(new byte[] {4, 9}, sent.get(0).getByteArrayExtra("CODE_DESCRIPTION"));
		assertEquals(Intent.FLAG_INCLUDE_STOPPED_PACKAGES, sent.get(0).getFlags());

		// A second intent with the same first byte 4 adds no broadcast, while first byte 5 adds
		// one.
		send(service, statusChanged(4));
		assertEquals(1, sent.size());
		send(service, statusChanged(5));
		assertEquals(2, sent.size());
	}

	@Test
	public void memoryFullIsRelayed() {
		start(action("SSA_NOTI_SERVICE").putExtra("noti_state", "mem_threshold_reached"));
		assertEquals("com.skt.smartagent.receive.MEM_FULL", shadowOf(application).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void eventCodesReachTheDevice() {
		start(action("SSA_NOTI_STATE").putExtra("state_param", CODES));
		assertArrayEquals(CODES, SsaFirmware.alarmEvent);
	}

	@Test
	public void thresholdReachesTheDevice() {
		start(action("SSA_NOTI_MEMORY").putExtra("mem_param", 80));
		assertEquals(80, SsaFirmware.memThreshold);
	}

	@Test
	public void withNothingToKeepTheServiceStopsAndIsNotRestarted() {
		// Without state_param there are no codes to keep.
		var service = start(action("SSA_NOTI_STATE"));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void killedServiceComesBackWithItsCodesAndThreshold() throws Exception {
		var service = start(action("SSA_NOTI_STATE").putExtra("state_param", CODES));
		send(service, action("SSA_NOTI_MEMORY").putExtra("mem_param", 80)).destroy();
		// Clearing the firmware here means the asserts after the restart pass only if the
		// restarted service supplies the codes and threshold again.
		resetFirmware();
		var alarm = alarms.peekNextScheduledAlarm();
		// The alarm fires 5000 ms from now and then repeats every 10000 ms.
		assertEquals(SystemClock.elapsedRealtime() + 5000, alarm.triggerAtTime);
		assertEquals(10000, alarm.interval);

		// Firing the alarm's PendingIntent only queues a service start; the queued intent is then
		// delivered to a newly built service.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		start(shadowOf(application).getNextStartedService());
		assertArrayEquals(CODES, SsaFirmware.alarmEvent);
		assertEquals(80, SsaFirmware.memThreshold);
		// Once the restarted service has its values back, no restart alarm is left pending.
		assertNull(alarms.peekNextScheduledAlarm());
	}
}
