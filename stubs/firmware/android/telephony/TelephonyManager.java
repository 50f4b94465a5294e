// Compile-time stand-in for the device firmware's TelephonyManager, with only the two members
// SSANotiService calls. At run time the real class is used: the firmware's on a device and,
// under Robolectric, android-all's with the two methods that stubs/robolectric/device adds.
package android.telephony;

public class TelephonyManager {
    public void ssa_alarm_event(byte[] eventCode) {
    }

    public void ssa_set_mem(int threshold) {
    }
}
