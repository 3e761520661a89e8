// Stand-in for the IR code library (com.eltezo.ir.etclass): builds the code bytes of one key from a
// code set of JsonUtil's data set. Frame: 0x30, device type, code set index, IR address, payload...,
// checksum (sum of all earlier bytes, low 8 bits).
package com.eltezo.ir.etclass;

class IrFrame {

    /** Returns the frame, or null when cmdData is not a code set of the given device type. */
    static byte[] build(int type, int index, String cmdData, byte[] payload) {
        if (cmdData == null || cmdData.length() != 8) {
            return null;
        }
        int cmdType = Integer.parseInt(cmdData.substring(0, 2), 16);
        if (cmdType != type) {
            return null;
        }
        int address = Integer.parseInt(cmdData.substring(6, 8), 16);
        byte[] out = new byte[5 + payload.length];
        out[0] = 0x30;
        out[1] = (byte) type;
        out[2] = (byte) index;
        out[3] = (byte) address;
        System.arraycopy(payload, 0, out, 4, payload.length);
        int sum = 0;
        for (int i = 0; i < out.length - 1; i++) {
            sum += out[i] & 0xFF;
        }
        out[out.length - 1] = (byte) sum;
        return out;
    }

    /** Key codes of a remote share their top three bits: 0x2000 TV, 0x4000 set-top box, 0x6000 DVD. */
    static byte[] key(int type, int keyBase, int index, String cmdData, int key) {
        if ((key & 0xE000) != keyBase) {
            return null;
        }
        return build(type, index, cmdData, new byte[]{(byte) (key >> 8), (byte) key});
    }
}
