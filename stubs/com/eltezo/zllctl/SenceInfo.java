// Stand-in for the ZigBee gateway library (com.eltezo.zllctl): one scene on the gateway.
package com.eltezo.zllctl;

import java.io.Serializable;

public class SenceInfo implements Serializable {
    private short senceId;
    private String senceName;
    private byte[] data;

    /** senceId is given as a decimal string ("-1", "-2" are the app's built-in entries). */
    public SenceInfo(String senceId, String senceName, byte[] data) {
        this.senceId = Short.parseShort(senceId);
        this.senceName = senceName;
        this.data = data;
    }

    public short getSenceId() { return senceId; }
    public String getSenceName() { return senceName; }
    public void setSenceName(String senceName) { this.senceName = senceName; }
    public byte[] getData() { return data; }
}
