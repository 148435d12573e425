/*
 * Application startup that copies the Config values for the MTA key, custom version and install
 * channel into the base application, then points NConstants at Config.hostUrl and registers this
 * application with SDKCore.
 */
package com.baidu.mgame.onesdk.application;

import cn.uc.paysdk.SDKCore;

import com.baidu.mgame.onesdk.Config;
import com.baidu.mgame.onesdk.net.NConstants;

public class OneApplication extends BaseApplication {

    @Override
    public void onCreate() {
        // These three setters run ahead of super.onCreate(), so their values are already in place
        // when the base class's own startup runs.
        setMTAKey(Config.mtaAppKey);
        setCustomVersion(Config.customVersion);
        setInstallChannel(Config.channelName);
        super.onCreate();
        NConstants.refreshHost(Config.hostUrl);
        SDKCore.registerEnvironment(this);
    }

}
