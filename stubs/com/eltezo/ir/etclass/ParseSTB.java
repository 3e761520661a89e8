// Stand-in for the IR code library (com.eltezo.ir.etclass): set-top-box key codes from JsonUtil's data set.
package com.eltezo.ir.etclass;

public class ParseSTB {

    /** Code bytes of key in code set index (cmdData), or null when either does not fit a set-top-box. */
    public static byte[] search(int index, String cmdData, int key) {
        return IrFrame.key(3, 0x4000, index, cmdData, key);
    }
}
