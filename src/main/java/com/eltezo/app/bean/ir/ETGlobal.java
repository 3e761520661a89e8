/*
 * Collects constants for the infrared module: device type codes, drawable lists, light key codes
 * and learning packet sizes. It also holds mutable static fields for the current page, group,
 * device and option. These fields are process-wide state, shared by any code that reads or assigns
 * them.
 */
package com.eltezo.app.bean.ir;

import com.ixroto.activity.R;

public final class ETGlobal {
    public static final int StudyShowTimeOut = 20000;

    public static final int StudyIntervalTime = 1000;

    /**
     * The top byte separates the code families: 0x01 for groups and 0x02 for device types, while
     * ETDevice states use 0x03.
     */
    public static final int ETGROUP_TYPE = 0x01000000;

    public static final int ETDEVICE_TYPE = 0x02000000;

    public static final int ETDEVICE_TYPE_CUSTOM = 0x0200FF00;

    public static final int ETDEVICE_TYPE_AIR = 0x02000001;

    public static final int ETDEVICE_TYPE_DVD = 0x02000002;

    public static final int ETDEVICE_TYPE_FAN = 0x02000003;

    public static final int ETDEVICE_TYPE_WSTB = 0x02000004;

    public static final int ETDEVICE_TYPE_PJT = 0x02000005;

    public static final int ETDEVICE_TYPE_STB = 0x02000006;

    public static final int ETDEVICE_TYPE_TV = 0x02000007;

    public static final int ETDEVICE_TYPE_LIGHT = 0x02000008;

    /**
     * Nine entries, ending with the custom type; the array is mutable and static, so a write to it
     * affects every reader.
     */
    public static int[] mDeviceTypes = { ETDEVICE_TYPE_AIR,
            ETDEVICE_TYPE_DVD, ETDEVICE_TYPE_FAN, ETDEVICE_TYPE_WSTB,
            ETDEVICE_TYPE_PJT, ETDEVICE_TYPE_STB, ETDEVICE_TYPE_TV, ETDEVICE_TYPE_LIGHT, ETGlobal.ETDEVICE_TYPE_CUSTOM };

    /**
     * Holds seven drawables, fewer than mDeviceTypes has entries, so only positions 0 to 6 can
     * index it; ic_stb appears twice.
     */
    public static int[] mDeviceImages = { R.drawable.ic_air,
            R.drawable.ic_dvd, R.drawable.ic_fans, R.drawable.ic_stb,
            R.drawable.ic_pjt, R.drawable.ic_stb, R.drawable.ic_tv };

    public static String mMatchCompanyName;

    public static final int OPTION_AIR = 1;

    public static final int OPTION_DVD = 2;

    public static final int OPTION_FAN = 3;

    public static final int OPTION_NETBOX = 4;

    public static final int OPTION_PEOJECTOR = 5;

    public static final int OPTION_TOPBOX = 6;

    public static final int OPTION_TV = 7;

    public static int mCurrentOption;

    /**
     * These statics keep whatever was last assigned until they are reset; mPage, mCurrentGroup and
     * mCurrentDevice start as null.
     */
    public static int mCurrentGroupIndex = 0;

    public static ETPage mPage = null;

    public static ETGroup mCurrentGroup = null;

    public static ETDevice mCurrentDevice = null;

    // 以下内容是红外灯配置使用
    public static final int LIGHTValue = 0x0000E000;
    /**
     * Light key codes run one after another from LIGHTValue + 1 up to 0xE017, so 0xE017 - 0xE000
     * gives the 23 held in LIGHT_KEY_COUNT.
     */
    public static final int KEY_LIGHT_POWERALLON = 0xE001;
    public static final int KEY_LIGHT_POWERALLOFF = 0xE002;
    public static final int KEY_LIGHT_POWERON = 0xE003;
    public static final int KEY_LIGHT_POWEROFF = 0xE004;
    public static final int KEY_LIGHT_LIGHT = 0xE005;
    public static final int KEY_LIGHT_DARK = 0xE006;
    public static final int KEY_LIGHT_LOST = 0xE007;
    public static final int KEY_LIGHT_KEY1 = 0xE008;
    public static final int KEY_LIGHT_KEY2 = 0xE009;
    public static final int KEY_LIGHT_KEY3 = 0xE00A;
    public static final int KEY_LIGHT_KEY4 = 0xE00B;
    public static final int KEY_LIGHT_KEY5 = 0xE00C;
    public static final int KEY_LIGHT_KEY6 = 0xE00D;
    public static final int KEY_LIGHT_KEYA = 0xE00E;
    public static final int KEY_LIGHT_KEYB = 0xE00F;
    public static final int KEY_LIGHT_KEYC = 0xE010;
    public static final int KEY_LIGHT_KEYD = 0xE011;
    public static final int KEY_LIGHT_SETTING = 0xE012;
    public static final int KEY_LIGHT_STUDY = 0xE013;
    public static final int KEY_LIGHT_TIMER1 = 0xE014;
    public static final int KEY_LIGHT_TIMER2 = 0xE015;
    public static final int KEY_LIGHT_TIMER3 = 0xE016;
    public static final int KEY_LIGHT_TIMER4 = 0xE017;
    public static final int LIGHT_KEY_COUNT = 23;

    // 红外学习数据包长度
    public static final int KET_STUDY_DATA_PACKAGE_LENGTH_SECOND = 48;
    public static final int KET_STUDY_DATA_PACKAGE_LENGTH_FIRST = 64;
    /**
     * Equals the two packet lengths added together: 64 + 48 = 112.
     */
    public static final int KET_STUDY_DATA_LENGTH = 112;
}
