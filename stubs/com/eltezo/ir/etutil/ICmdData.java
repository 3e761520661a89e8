// Stand-in for the IR code library (com.eltezo.ir.etutil): receives a device type's code sets.
package com.eltezo.ir.etutil;

import java.util.List;

public interface ICmdData {
    /** cmdDataList.get(index) is the code set (hex string) of code set index. */
    void loadCmdData(List<String> cmdDataList);
}
