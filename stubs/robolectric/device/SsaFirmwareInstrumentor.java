// Stand-in for the firmware's two TelephonyManager methods under Robolectric: while android-all
// is instrumented, it adds ssa_alarm_event and ssa_set_mem to android.telephony.TelephonyManager,
// each handing its argument to SsaFirmware.
package device;

import static org.objectweb.asm.Opcodes.*;

import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;
import org.robolectric.internal.bytecode.ClassInstrumentor;
import org.robolectric.internal.bytecode.MutableClass;
import org.robolectric.internal.bytecode.ShadowDecorator;

public class SsaFirmwareInstrumentor extends ClassInstrumentor {

    public SsaFirmwareInstrumentor() {
        super(SsaFirmwareInstrumentor::decorate);
    }

    private static void decorate(MutableClass mutableClass) {
        new ShadowDecorator().decorate(mutableClass);
        if (mutableClass.getName().equals("android.telephony.TelephonyManager")) {
            mutableClass.addMethod(forward("ssa_alarm_event", "([B)V", ALOAD, "alarmEvent"));
            mutableClass.addMethod(forward("ssa_set_mem", "(I)V", ILOAD, "setMem"));
        }
    }

    private static MethodNode forward(String name, String descriptor, int load, String target) {
        MethodNode method = new MethodNode(ACC_PUBLIC, name, descriptor, null, null);
        method.instructions.add(new VarInsnNode(load, 1));
        method.instructions.add(new MethodInsnNode(INVOKESTATIC, "device/SsaFirmware", target, descriptor));
        method.instructions.add(new InsnNode(RETURN));
        return method;
    }
}
