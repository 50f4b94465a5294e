// Stand-in for the device's firmware under Robolectric: it keeps what the firmware was
// last given through TelephonyManager.ssa_alarm_event and ssa_set_mem.
package device;

public class SsaFirmware {
    public static byte[] alarmEvent;
    public static int memThreshold = -1;

    public static void alarmEvent(byte[] eventCode) {
        alarmEvent = eventCode;
    }

    public static void setMem(int threshold) {
        memThreshold = threshold;
    }
}
