// Stand-in for the IR code library (com.eltezo.ir.etutil): receives a device type's brand list.
package com.eltezo.ir.etutil;

import java.util.List;

public interface IBrand {
    /** brandNameList.get(i) is a brand; allBrandIndexList.get(i) its code set indexes (decimal strings). */
    void loadBrand(List<String> brandNameList, List<List<String>> allBrandIndexList);
}
