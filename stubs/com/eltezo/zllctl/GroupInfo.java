// Stand-in for the ZigBee gateway library (com.eltezo.zllctl): one group (area) on the gateway.
package com.eltezo.zllctl;

import java.io.Serializable;

public class GroupInfo implements Serializable {
    private short groupId;
    private String groupName;

    public GroupInfo(short groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public short getGroupId() { return groupId; }
    public String getGroupName() { return groupName; }
    public void setGroupName(String groupName) { this.groupName = groupName; }
}
