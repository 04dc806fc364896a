/*
 * Turns stage events, body events, whole stages, body arrays, stage states and single ints into
 * byte arrays. Every makePacket overload resets one shared buffer and writes through the stream
 * that wraps it. It then returns a copy of just the bytes written, and turns any IOException into
 * a RuntimeException. The buffer is shared state with no locking, so calls on one instance must
 * run one at a time.
 */
package zenmelio.common.util;

import zenmelio.common.BStage;
import zenmelio.common.BStageState;
import zenmelio.common.Body;
import zenmelio.common.DataManager;
import zenmelio.common.event.BodyEvent;
import zenmelio.common.event.StageEvent;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PacketManager {

    /**
     * Starts at 1,048,576 bytes so most packets fit without regrowth; a larger write still grows
     * the buffer.
     */
    ByteArrayOutputStream bout = new ByteArrayOutputStream(1024 * 1024);

    DataOutputStream out = new DataOutputStream(bout);

    public byte[] makePacket(StageEvent se) {
        try {

            // Without the reset, each packet would begin with the bytes of every earlier packet.
            bout.reset();
            DataManager.outputData(out, se);

            // The copy returned is independent, so the next reset does not alter arrays already
            // handed out.
            return bout.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public byte[] makePacket(BodyEvent be) {
        try {

            bout.reset();
            DataManager.outputData(out, be);

            return bout.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public byte[] makePacket(BStage bstage) {
        try {

            bout.reset();
            DataManager.outputData(out, bstage);

            return bout.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }

    public byte[] makePacket(Body[] bs) {
        try {

            bout.reset();
            DataManager.outputData(out, bs);

            return bout.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public byte[] makePacket(int i) {
        try {
            bout.reset();
            // Four bytes, big-endian: 258 becomes 00 00 01 02.
            out.writeInt(i);
            return bout.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public byte[] makePacket(BStageState bss) {
        try {

            bout.reset();
            DataManager.outputData(out, bss);

            return bout.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
