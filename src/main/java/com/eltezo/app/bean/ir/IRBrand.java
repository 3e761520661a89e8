/*
 * Holds a brand name and its list of index strings; both are set at construction and exposed
 * through getters, and toString prints both.
 */
package com.eltezo.app.bean.ir;

import java.util.List;

public class IRBrand {
    private String brandName;
    private List<String> indexList;

    public IRBrand(String name, List<String> mIndexList) {
        brandName = name;
        // Keeps the caller's list object itself, so later changes to that list show through
        // getIndexList.
        indexList = mIndexList;
    }

    public String getBrandName() {
        return brandName;
    }

    public List<String> getIndexList() {
        return indexList;
    }

    @Override
    public String toString() {
        return "IRBrand{" +
                "brandName='" + brandName + '\'' +
                ", indexList=" + indexList +
                '}';
    }
}
