// Stand-in for the ZigBee gateway library (com.eltezo.zllctl): the gateway's own description.
package com.eltezo.zllctl;

import java.io.Serializable;

public class GatewayInfo implements Serializable {
    private String ip;
    private String snid;
    private String version;

    public GatewayInfo(String ip, String snid, String version) {
        this.ip = ip;
        this.snid = snid;
        this.version = version;
    }

    public String getIp() { return ip; }
    public String getSnid() { return snid; }
    public String getVersion() { return version; }
}
