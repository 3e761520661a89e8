// Stand-in for the IR code library (com.eltezo.ir.etutil): receives a device type's model list.
package com.eltezo.ir.etutil;

import java.util.List;
import java.util.Map;

public interface IModel {
    /**
     * brandName.get(i) is a brand; the map holds under "allTypeList" each brand's model names and
     * under "allIndexList" the matching code set indexes (decimal strings), both in the same order.
     */
    void loadModel(List<String> brandName, Map<String, List<List<String>>> allModleIndexList);
}
