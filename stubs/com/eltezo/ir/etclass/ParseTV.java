// Stand-in for the IR code library (com.eltezo.ir.etclass): TV key codes from JsonUtil's data set.
package com.eltezo.ir.etclass;

public class ParseTV {

    /** Code bytes of key in code set index (cmdData), or null when either does not fit a TV. */
    public static byte[] search(int index, String cmdData, int key) {
        return IrFrame.key(4, 0x2000, index, cmdData, key);
    }
}
