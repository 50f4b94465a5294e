package com.almero.ssa.notiservice;

import static com.almero.ssa.notiservice.SSANotiServiceTest.action;
import static com.almero.ssa.notiservice.SSANotiServiceTest.start;

import device.SsaFirmware;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The start: gives the service the codes of -Dstate and the threshold of -Dmem, as the agent
// app would, and prints what the firmware then holds.
@RunWith(RobolectricTestRunner.class)
public class NotiServiceExample {

	@Test
	public void run() {
		String[] state = System.getProperty("state", "1,2,3").split(",");
		byte[] codes = new byte[state.length];
		for (int i = 0; i < state.length; i++) {
			codes[i] = Byte.parseByte(state[i]);
		}
		start(action("SSA_NOTI_STATE").putExtra("state_param", codes));
		start(action("SSA_NOTI_MEMORY").putExtra("mem_param", Integer.parseInt(System.getProperty("mem", "80"))));
		System.out.println("firmware event codes: " + Arrays.toString(SsaFirmware.alarmEvent));
		System.out.println("firmware memory threshold: " + SsaFirmware.memThreshold);
	}
}
