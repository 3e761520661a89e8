// Stand-in for the IR code library (com.eltezo.ir.etclass): an air conditioner's remote. Air remotes
// send the whole state, so each key first changes the state (power, mode, temperature, wind) and the
// code is built from the new state and the code set of JsonUtil's data set.
package com.eltezo.ir.etclass;

public class AIR {

    public static final int KEY_POWER = 49153, KEY_MODE = 49154, KEY_WIND_RATE = 49155,
            KEY_WIND_DIR = 49156, KEY_AUTO_WIND_DIR = 49157, KEY_TEMP_ADD = 49158, KEY_TEMP_SUB = 49159;
    private static final byte TEMP_MIN = 16, TEMP_MAX = 30;

    private byte power = 0;        // 0 off, 1 on
    private byte mode = 1;         // 1 auto, 2 cold, 3 drying, 4 wind, 5 warm
    private byte temp = 25;
    private byte windRate = 1;     // 1 auto, 2 low, 3 mid, 4 high
    private byte windDir = 1;      // 1..3
    private byte autoWindDir = 0;  // 0 off, 1 on
    private byte state = 0;

    /** Applies key to the state and returns the code; null for a key that is not an air key. */
    public byte[] search(int index, String cmdData, int key) {
        switch (key) {
            case KEY_POWER:
                power = (byte) (1 - power);
                break;
            case KEY_MODE:
                mode = (byte) (mode % 5 + 1);
                break;
            case KEY_WIND_RATE:
                windRate = (byte) (windRate % 4 + 1);
                break;
            case KEY_WIND_DIR:
                autoWindDir = 0;
                windDir = (byte) (windDir % 3 + 1);
                break;
            case KEY_AUTO_WIND_DIR:
                autoWindDir = (byte) (1 - autoWindDir);
                break;
            case KEY_TEMP_ADD:
                if (temp < TEMP_MAX) temp++;
                break;
            case KEY_TEMP_SUB:
                if (temp > TEMP_MIN) temp--;
                break;
            default:
                return null;
        }
        return IrFrame.build(1, index, cmdData,
                new byte[]{(byte) (key - KEY_POWER + 1), power, mode, temp, windRate, windDir, autoWindDir});
    }

    public byte getPower() { return power; }
    public byte getMode() { return mode; }
    public byte getTemp() { return temp; }
    public byte getWindRate() { return windRate; }
    public byte getWindDir() { return windDir; }
    public byte getAutoWindDir() { return autoWindDir; }
    public byte getState() { return state; }
    public void setState(int state) { this.state = (byte) state; }
}
