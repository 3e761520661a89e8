// Stand-in for the IR code library (com.eltezo.ir.etclass): DVD key codes from JsonUtil's data set.
package com.eltezo.ir.etclass;

public class ParseDVD {

    /** Code bytes of key in code set index (cmdData), or null when either does not fit a DVD. */
    public static byte[] search(int index, String cmdData, int key) {
        return IrFrame.key(2, 0x6000, index, cmdData, key);
    }
}
