/*
 * Builds login and audio/video settings, persists them in the private "perference"
 * SharedPreferences file, and passes them to the AnyChat SDK as integer options. LoadConfig
 * assembles a ConfigEntity from stored keys, fixed values and a server host chosen through Utils.
 * SaveConfig writes an entity back under matching keys. ApplyVideoConfig reloads from preferences
 * and hands each field to AnyChatCoreSDK.SetSDKOptionInt, so new values must be saved before it is
 * called to take effect. All access goes through one instance, created eagerly and returned by
 * getConfigHelper.
 */
package com.ixroto.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bairuitech.anychat.AnyChatCoreSDK;

public class ConfigHelper {

    /**
     * Created when the class loads; the private constructor keeps this the only instance.
     */
    private static ConfigHelper configHelper = new ConfigHelper();

    private ConfigHelper() {
    }

    /**
     * Returns a fresh entity on each call, and missing keys fall back to defaults: on first run
     * configMode is 1, enableP2P 1 and videoCapDriver 3.
     */
    public ConfigEntity LoadConfig(Context context) {

        ConfigEntity configEntity = new ConfigEntity();
        SharedPreferences sp = context.getSharedPreferences("perference", Context.MODE_PRIVATE);

        configEntity.name = sp.getString("name", "");
        configEntity.password = sp.getString("password", "");
        // The flag is stored as the string "1" or "0"; any other value, including the empty
        // default, gives false.
        configEntity.IsSaveNameAndPw = sp.getString("IsSaveNameAndPw", "").equals("1");

        // A non-null user-defined server wins; otherwise Utils.isForeignServer picks between two
        // built-in hosts.
        String iptemp = Utils.getUserDefineServer();
        if (iptemp != null) {
            configEntity.ip = iptemp;
        } else {
            if (Utils.isForeignServer()) {
                configEntity.ip = "en.doorbell-server.example";
            } else {
                configEntity.ip = "cn.doorbell-server.example";
            }
        }

        // Port, the 352x288 resolution, bitrate, fps, quality, preset and the colour-deviation fix
        // are set as constants here, whatever SaveConfig stored for them.
        configEntity.port = 8906;

        configEntity.configMode = sp.getInt("configMode", 1);
        configEntity.resolution_width = 352;
        configEntity.resolution_height = 288;

        configEntity.videoBitrate = 300000;
        configEntity.videoFps = 15;

        configEntity.videoQuality = 3;
        configEntity.videoPreset = 4;

        configEntity.videoOverlay = sp.getInt("videoOverlay", 1);

        configEntity.videorotatemode = sp.getInt("VideoRotateMode", 0);

        configEntity.videoCapDriver = sp.getInt("VideoCapDriver", 3);
        configEntity.fixcolordeviation = 1;

        configEntity.videoShowGPURender = sp.getInt("videoShowGPURender", 0);

        configEntity.videoAutoRotation = sp.getInt("videoAutoRotation", 1);

        configEntity.enableP2P = sp.getInt("enableP2P", 1);
        configEntity.useARMv6Lib = sp.getInt("useARMv6Lib", 0);
        configEntity.enableAEC = sp.getInt("enableAEC", 1);
        configEntity.useHWCodec = sp.getInt("useHWCodec", 0);

        configEntity.videoShowDriver = sp.getInt("videoShowDriver", 5);
        configEntity.audioPlayDriver = sp.getInt("audioPlayDriver", 3);
        configEntity.audioRecordDriver = sp.getInt("audioRecordDriver", 3);

        return configEntity;
    }

    /**
     * Key names must match those LoadConfig reads, including the capitalised "VideoRotateMode" and
     * "VideoCapDriver"; commit writes synchronously before returning.
     */
    public void SaveConfig(Context context, ConfigEntity configEntity) {
        SharedPreferences sp = context.getSharedPreferences("perference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("name", configEntity.name);
        editor.putString("password", configEntity.password);
        editor.putString("IsSaveNameAndPw", configEntity.IsSaveNameAndPw ? "1" : "0");
        editor.putString("ip", configEntity.ip);
        editor.putInt("port", configEntity.port);
        editor.putInt("configMode", configEntity.configMode);

        editor.putInt("resolution_width", configEntity.resolution_width);
        editor.putInt("resolution_height", configEntity.resolution_height);

        editor.putInt("videoBitrate", configEntity.videoBitrate);
        editor.putInt("videoFps", configEntity.videoFps);
        editor.putInt("videoQuality", configEntity.videoQuality);
        editor.putInt("videoPreset", configEntity.videoPreset);
        editor.putInt("videoOverlay", configEntity.videoOverlay);

        editor.putInt("VideoRotateMode", configEntity.videorotatemode);

        editor.putInt("VideoCapDriver", configEntity.videoCapDriver);
        editor.putInt("FixColorDeviation", configEntity.fixcolordeviation);

        editor.putInt("videoShowGPURender", configEntity.videoShowGPURender);

        editor.putInt("videoAutoRotation", configEntity.videoAutoRotation);

        editor.putInt("enableP2P", configEntity.enableP2P);
        editor.putInt("useARMv6Lib", configEntity.useARMv6Lib);
        editor.putInt("enableAEC", configEntity.enableAEC);
        editor.putInt("useHWCodec", configEntity.useHWCodec);

        editor.putInt("videoShowDriver", configEntity.videoShowDriver);
        editor.putInt("audioPlayDriver", configEntity.audioPlayDriver);
        editor.putInt("audioRecordDriver", configEntity.audioRecordDriver);

        editor.commit();
    }

    public static ConfigHelper getConfigHelper() {
        return configHelper;
    }

    /**
     * Reads the current saved settings instead of taking an entity, so unsaved changes to a
     * ConfigEntity are not applied.
     */
    public void ApplyVideoConfig(Context context) {
        ConfigEntity configEntity = getConfigHelper().LoadConfig(context);
        // Bitrate, quality, frame rate, key-frame interval, resolution and preset are sent only
        // when configMode is 1; in any other mode those options are not set here.
        if (configEntity.configMode == 1) {
            //视频码率
            AnyChatCoreSDK.SetSDKOptionInt(30, configEntity.videoBitrate);
            // LoadConfig always sets bitrate to 300000, so this branch is skipped and the quality
            // option is not sent.
            if (configEntity.videoBitrate == 0)        //码率为0时使用质量控制
                AnyChatCoreSDK.SetSDKOptionInt(31, configEntity.videoQuality);

            //帧率
            AnyChatCoreSDK.SetSDKOptionInt(33, configEntity.videoFps);
            //关键帧间隔，帧率的4倍
            AnyChatCoreSDK.SetSDKOptionInt(32, configEntity.videoFps * 4);

            //分辨率
            AnyChatCoreSDK.SetSDKOptionInt(38, configEntity.resolution_width);
            AnyChatCoreSDK.SetSDKOptionInt(39, configEntity.resolution_height);

            //预设参数
            AnyChatCoreSDK.SetSDKOptionInt(34, configEntity.videoPreset);
        }
        //配置模式
        AnyChatCoreSDK.SetSDKOptionInt(35, configEntity.configMode);
        AnyChatCoreSDK.SetSDKOptionInt(40, configEntity.enableP2P);      //启用P2P
        AnyChatCoreSDK.SetSDKOptionInt(92, configEntity.videoOverlay);  //开启本地视频显示

        AnyChatCoreSDK.SetSDKOptionInt(3, configEntity.enableAEC);//开启音频回音消除
        //硬件编解码
        AnyChatCoreSDK.SetSDKOptionInt(18, configEntity.useHWCodec);

        //高级框架层配置参数
        //摄像头数据旋转角度，默认为0：不旋转
        AnyChatCoreSDK.SetSDKOptionInt(94, configEntity.videorotatemode);
        //摄像头预览方式，默认为3：通过SurfaceView进行显示
        AnyChatCoreSDK.SetSDKOptionInt(95, configEntity.videoCapDriver);
        //是否修正视频设备颜色偏差(暗绿色问题)，0：不修正，1：修正
        AnyChatCoreSDK.SetSDKOptionInt(96, configEntity.fixcolordeviation);
        //Video显示渲染方式
        AnyChatCoreSDK.SetSDKOptionInt(83, configEntity.videoShowDriver);
        //Audio播放模式
        AnyChatCoreSDK.SetSDKOptionInt(70, configEntity.audioPlayDriver);
        //Audio采集模式
        AnyChatCoreSDK.SetSDKOptionInt(74, configEntity.audioRecordDriver);
        //是否启用显卡硬件抗锯齿，0：不启用，1：启用，默认不启用
        AnyChatCoreSDK.SetSDKOptionInt(84, configEntity.videoShowGPURender);
        //是否启用SDK自动横竖屏转动功能，默认启用；如果客户应用程序不需要SDK自动转动，请禁用此功能
        AnyChatCoreSDK.SetSDKOptionInt(98, configEntity.videoAutoRotation);
    }

}
