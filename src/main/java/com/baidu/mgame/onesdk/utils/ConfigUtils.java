/*
 * Applies optional overrides from onesdk_config.json in the app's external files directory. When
 * the file exists, its JSON sets the NConstants debug flag, the server host through refreshHost,
 * and the certification H5 page. A missing file only logs the expected path. Any read or parse
 * failure is caught and logged, and keys after the failing one are not applied.
 */
package com.baidu.mgame.onesdk.utils;

import android.content.Context;
import android.util.Log;

import com.baidu.mgame.onesdk.net.NConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.json.JSONObject;

public class ConfigUtils {

    public static void initConfigFromLocalFile(Context context) {
        File configFile = new File(context.getExternalFilesDir(null), "onesdk_config.json");
        if (configFile.exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(configFile));
                // Only the first line is read, so the whole JSON object must fit on one line.
                String s = br.readLine();
                br.close();
                Log.e("ConfigUtils", s);
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.has("is_debug")) {
                    NConstants.DEBUG = jsonObject.getBoolean("is_debug");
                }
                if (jsonObject.has("server_path")) {
                    NConstants.refreshHost(jsonObject.getString("server_path"));
                }
                if (jsonObject.has("h5")) {
                    NConstants.certificationWebH5Url = jsonObject.getString("h5");
                }
            } catch (Exception e) {
                Log.e("ConfigUtils", "读取失败");
                e.printStackTrace();
            }
        } else {
            Log.e("ConfigUtils", configFile.getAbsolutePath());
        }
    }

}
