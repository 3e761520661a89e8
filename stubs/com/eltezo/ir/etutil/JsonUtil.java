// Stand-in for the IR code library (com.eltezo.ir.etutil): the brand / model / code set tables of
// each device type, from a tiny data set of its own (three brands of two models per type, two brands
// for fans and projectors). Code set index = brand position * 2 + model position. A code set is the
// hex string TT BB MM AA: device type (01 air, 02 DVD, 03 set-top box, 04 TV, 05 fan, 06 projector),
// brand number, model number and the model's IR address byte. The lists are handed to the listener
// at once, on the calling thread.
package com.eltezo.ir.etutil;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each getter builds fresh lists from table(type) and calls the listener once, synchronously, and
 * the Context argument is never read. cmds walks brands and then models in the same order that
 * brands and models number them, so a code set index is also that code set's position in the
 * command list. For example, Midea's second air model gets index 3, and entry 3 is "01020252",
 * because its address is (1 * 0x31 + 1 * 0x17 + 2 * 0x05) & 0xFF = 0x52. Fans and projectors have
 * brand and command lists but no model-list getter.
 */
public class JsonUtil {

    static final int TYPE_AIR = 1, TYPE_DVD = 2, TYPE_STB = 3, TYPE_TV = 4, TYPE_FAN = 5, TYPE_PROJECTOR = 6;

    /** Per type: brand name, then its model names. */
    private static String[][] table(int type) {
        switch (type) {
            case TYPE_AIR:
                return new String[][]{{"Gree", "KFR-26GW", "KFR-35GW"}, {"Midea", "KFR-32GW", "KFR-51LW"}, {"Haier", "KFR-23GW", "KFR-72LW"}};
            case TYPE_DVD:
                return new String[][]{{"Philips", "DVP3850", "DVP5990"}, {"Pioneer", "DV-310", "DV-610"}, {"Sony", "DVP-SR370", "DVP-NS700"}};
            case TYPE_STB:
                return new String[][]{{"Huawei", "EC6108", "EC6110"}, {"ZTE", "B860A", "B860AV2"}, {"Xiaomi", "MiBox3", "MiBox4"}};
            case TYPE_TV:
                return new String[][]{{"Sony", "KDL-40", "KD-55X"}, {"Samsung", "UA40", "UA55"}, {"TCL", "L32F", "L55C"}};
            case TYPE_FAN:
                return new String[][]{{"Midea", "FS40", "FS45"}, {"Gree", "FD-35", "FD-40"}};
            default:
                return new String[][]{{"Epson", "CB-X05", "CB-U05"}, {"BenQ", "MS504", "MW612"}};
        }
    }

    private static void brands(int type, IBrand listener) {
        String[][] t = table(type);
        List<String> names = new ArrayList<>();
        List<List<String>> indexes = new ArrayList<>();
        for (int b = 0; b < t.length; b++) {
            names.add(t[b][0]);
            List<String> idx = new ArrayList<>();
            for (int m = 1; m < t[b].length; m++) {
                idx.add(String.valueOf(b * 2 + m - 1));
            }
            indexes.add(idx);
        }
        listener.loadBrand(names, indexes);
    }

    private static void models(int type, IModel listener) {
        String[][] t = table(type);
        List<String> names = new ArrayList<>();
        List<List<String>> types = new ArrayList<>();
        List<List<String>> indexes = new ArrayList<>();
        for (int b = 0; b < t.length; b++) {
            names.add(t[b][0]);
            List<String> models = new ArrayList<>();
            List<String> idx = new ArrayList<>();
            for (int m = 1; m < t[b].length; m++) {
                models.add(t[b][m]);
                idx.add(String.valueOf(b * 2 + m - 1));
            }
            types.add(models);
            indexes.add(idx);
        }
        Map<String, List<List<String>>> map = new HashMap<>();
        map.put("allTypeList", types);
        map.put("allIndexList", indexes);
        listener.loadModel(names, map);
    }

    private static void cmds(int type, ICmdData listener) {
        String[][] t = table(type);
        List<String> list = new ArrayList<>();
        for (int b = 0; b < t.length; b++) {
            for (int m = 1; m < t[b].length; m++) {
                int address = (type * 0x31 + b * 0x17 + m * 0x05) & 0xFF;
                list.add(String.format("%02X%02X%02X%02X", type, b + 1, m, address));
            }
        }
        listener.loadCmdData(list);
    }

    public static void getBrandListAir(Context context, IBrand listener) { brands(TYPE_AIR, listener); }
    public static void getBrandListDvd(Context context, IBrand listener) { brands(TYPE_DVD, listener); }
    public static void getBrandListNetSetTopBox(Context context, IBrand listener) { brands(TYPE_STB, listener); }
    public static void getBrandListTV(Context context, IBrand listener) { brands(TYPE_TV, listener); }
    public static void getBrandListFan(Context context, IBrand listener) { brands(TYPE_FAN, listener); }
    public static void getBrandListPeojector(Context context, IBrand listener) { brands(TYPE_PROJECTOR, listener); }

    public static void getModelListAir(Context context, IModel listener) { models(TYPE_AIR, listener); }
    public static void getModelListDvd(Context context, IModel listener) { models(TYPE_DVD, listener); }
    public static void getModelListNetSetTopBox(Context context, IModel listener) { models(TYPE_STB, listener); }
    public static void getModelListTV(Context context, IModel listener) { models(TYPE_TV, listener); }

    public static void getCmdListAir(Context context, ICmdData listener) { cmds(TYPE_AIR, listener); }
    public static void getCmdListDvd(Context context, ICmdData listener) { cmds(TYPE_DVD, listener); }
    public static void getCmdListNetSetTopBox(Context context, ICmdData listener) { cmds(TYPE_STB, listener); }
    public static void getCmdListTV(Context context, ICmdData listener) { cmds(TYPE_TV, listener); }
    public static void getCmdListFan(Context context, ICmdData listener) { cmds(TYPE_FAN, listener); }
    public static void getCmdListPeojector(Context context, ICmdData listener) { cmds(TYPE_PROJECTOR, listener); }
}
