/*
 * Connects the OneSDK base class to the UC game SDK. init checks permissions, then
 * permissionAfterInit registers eventReceiver and calls initSdk. Results arrive later as annotated
 * methods on that receiver. pay first syncs an order with the OneSDK server and then starts the
 * channel payment, keeping the order fields on the singleton so the later success event can report
 * them. Every outcome is forwarded as an onCallBack code and an onLifeCallBack event, and
 * onDestroy unregisters the receiver, and the anti-addiction manager's subscription and tick
 * receiver.
 */
package com.baidu.mgame.onesdk;

import android.content.Intent;
import android.os.Bundle;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.baidu.mgame.onesdk.callbacks.OneSdkHttpListener;
import com.baidu.mgame.onesdk.net.NConstants;
import com.baidu.mgame.onesdk.permissions.PermissionUtils;
import com.baidu.mgame.onesdk.utils.LogUtils;
import com.baidu.mgame.onesdk.utils.UtilTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneSDK extends OneSDKAbstract {
    private static final String TAG = OneSDK.class.getSimpleName();
    private static final String TAG_PAY = TAG + "-PAY";

    private final String mAppName = "示例应用";
    /**
     * These fields describe the payment in flight and are shared with onPaySucc; a new pay
     * overwrites them, so only the latest order's values can be reported.
     */
    private String cporder;
    private String extend;
    private String moneyYuan;
    private String oneorder;

    private static OneSDK mInstance;

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls cannot build two
     * instances.
     */
    public static synchronized OneSDK getInstance() {
        if (mInstance == null) {
            mInstance = new OneSDK();
        }
        return mInstance;
    }

    private OneSDK() {
        super();
    }

    @Override
    public void init() {
        // The returned instance is unused; the call hands the current activity to PermissionUtils
        // before the static checks below, so activity must already be set.
        PermissionUtils.getInstance(this.activity);
        String[] mustList = PermissionNameList.getMustList();
        String[] normalList = PermissionNameList.getNormalList();
        // If all permissions are granted, init continues at once; otherwise it resumes from
        // onRequestPermissionsResult.
        if (PermissionUtils.checkPermission(mustList, normalList)) {
            permissionAfterInit();
        } else {
            PermissionUtils.requestPermission();
        }
    }

    /**
     * 申请完危险权限后，再初始化渠道SDK
     *
     */
    public void permissionAfterInit() {

        //注册事件监听
        UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);
        //初始化参数的实例
        ParamInfo gameParams = new ParamInfo();
        // parseInt throws NumberFormatException for a non-numeric game id, and nothing here
        // catches it.
        gameParams.setGameId(Integer.parseInt(Config.gameId));
        //设置横竖屏
        if (Config.orientation.equals("0")) {
            //横屏
            gameParams.setOrientation(UCOrientation.LANDSCAPE);
        } else {
            //竖屏
            gameParams.setOrientation(UCOrientation.PORTRAIT);
        }

        //SDK参数实例
        SDKParams sdkParams = new SDKParams();

        //将参数信息放在SdkParams中
        sdkParams.put("gameParams", gameParams);

        //初始化结果在onInitSucc或onInitFail中回调
        try {
            // initSdk does not return the result; it arrives as event 1 or 2 on eventReceiver,
            // which must already be registered above.
            UCGameSdk.defaultSdk().initSdk(this.activity, sdkParams);
        } catch (AliLackActivityException e) {
            // On this exception no onCallBack is sent, so the caller hears nothing about the
            // failed init.
            e.printStackTrace();//初始化接口activity异常
        }
    }

    /**
     * 渠道SDK的事件监听
     *
     */
    private SDKEventReceiver eventReceiver = new SDKEventReceiver() {

        /**
         * 初始化成功的回调
         *
         */
        @Subscribe(event = 1)
        private void onInitSucc() {
            //1：初始化成功
            onCallBack(1, "初始化成功");
            //初始化成功，记录历史
            saveHistory("login", "null", "null", "null");
            //执行onInitSuccess的生命周期回调
            onLifeCallBack(5, null);
            // Runs only after the init callback and lifecycle event have been delivered.
            initPopConfig();
            LogUtils.d(TAG, "初始化成功 onInitSucc");
        }

        /**
         * 初始化失败回调
         *
         */
        @Subscribe(event = 2)
        private void onInitFail() {
            onCallBack(2, "初始化失败");
            LogUtils.d(TAG, "初始化失败 onInitFail");
        }

        /**
         * 登录成功回调
         *
         */
        @Subscribe(event = 4)
        private void onLoginOK() {
            //11：登录成功
            onCallBack(11, "登录成功");
            LogUtils.d(TAG, "登录成功 onLoginOK");
        }

        /**
         * 登录失败回调
         *
         */
        @Subscribe(event = 5)
        private void onLoginFail() {
            onCallBack(12, "登录失败");
            LogUtils.d(TAG, "登录失败 onLoginFail");
        }

        /**
         * 支付成功回调
         *
         */
        @Subscribe(event = 7)
        private void onPaySucc(Bundle data) {
            // The response value is only logged; the bundle is not parsed for order data.
            LogUtils.i("pay_succ" + " 此处为支付成功回调:( callback data = " + data.getString("response"));
            // The added result entry only shows up in the log line below; the bundle goes nowhere
            // else.
            data.putString("result", "00");
            LogUtils.d(TAG_PAY, "uc_pay called success. data: " + data);
            // Reports the order stored by pay's sync callback, with an empty channel trade number.
            notifyPaymentSuccess(cporder, extend, oneorder, "", moneyYuan);
        }

        /**
         * 用户退出支付的回调方法
         *
         */
        @Subscribe(event = 8)
        private void onPayUserExit() {
            // A user cancel is reported twice: as callback 42 and as lifecycle event 12.
            onCallBack(42, "取消支付");
            onLifeCallBack(12, null);
        }

        /**
         * 支付失败的回调方法
         *
         */
        @Subscribe(event = 8)
        private void onPayFailed(String msg) {
            LogUtils.d(TAG_PAY, "uc_pay called fail. msg: " + msg);
            onCallBack(33, "支付失败: msg = " + msg);
            // The channel message becomes both the callback text and the lifecycle map's error
            // field.
            onLifeCallBack(13, OneSDKManager.buildPayChannelMap("Pay_channel_fail", "", "-1", msg));
        }

        /**
         * 退出成功回调
         *
         */
        @Subscribe(event = 15)
        private void onExitSucc() {
            onCallBack(91, "退出接口调用");
            LogUtils.d(TAG, "退出接口 onExitSucc");
        }

        /**
         * 退出取消回调
         *
         */
        @Subscribe(event = 16)
        private void onExitCanceled() {
            onCallBack(108, "退出接口调用");
            LogUtils.d(TAG, "退出接口 onExitCanceled");
        }
    };


    /**
     * 退出游戏
     *
     */
    public void exitSDK() {
        try {
            // The exit outcome arrives later as event 15 or 16 on eventReceiver.
            UCGameSdk.defaultSdk().exit(this.activity, null);//退出结果会在eventReceiver中回调
            LogUtils.d(TAG, "渠道退出 exitSDK");
        } catch (AliLackActivityException | AliNotInitException e) {
            e.printStackTrace();//退出接口activity异常、退出接口没有被初始化
        }
    }

    /**
     * 支付
     *
     * @param data 支付参数
     */
    public void pay(Map<String, Object> data) {
//        执行onLifePayRequest的生命周期回调
        onLifeCallBack(11, null);
        // Concatenating with an empty string turns a missing key into the text "null" instead of
        // throwing. The amount arrives in fen and is converted once into the shared yuan field.
        String amountFen = data.get("money") + "";
        moneyYuan = UtilTool.fromFenToYuan(amountFen);
        String productName = data.get("productName") + "";
        String productId = data.get("productId") + "";
        String extendInfo = data.get("extendInfo") + "";
        final String cpOrderNo = data.get("orderNo") + "";

        // userId and userToken are sent empty; payfee stays in fen, while the channel receives
        // yuan later.
        HashMap payParams = new HashMap<>();
        payParams.put("orderNo", cpOrderNo);
        payParams.put("gameKey", Config.gameId);
        payParams.put("userId", "");
        payParams.put("payfee", amountFen);
        payParams.put("userToken", "");
        payParams.put("serverId", data.get("serverId") + "");
        payParams.put("ext", extendInfo);
        payParams.put("productcode", productId);
        LogUtils.d(TAG_PAY, "pay called. data: " + payParams);

        // The channel payment starts only after the OneSDK server returns its own order number.
        syncOrderNoNetWork(payParams, new OneSdkHttpListener() {
            @Override
            public void onResponse(int code, String oneOrderNo) {
                LogUtils.d(TAG_PAY, "pay called success. code: " + code + " msg: " + oneOrderNo);
                // The shopping_sync lifecycle event fires before the channel pay is attempted.
                onLifeCallBack(2, OneSDKManager.buildPayChannelMap("shopping_sync", "", oneOrderNo, moneyYuan, Config.gameId));

                //SDK参数实例 将参数信息放在SDKParams中
                SDKParams sdkParams = new SDKParams();
                sdkParams.put("app_name", mAppName);                //app名称
                sdkParams.put("product_name", productName);         //商品名称
                sdkParams.put("order_amount", moneyYuan);            //订单金额
                // The notify URL is the server host plus the channel path, for example
                // ".../proxy/payProxy/uc_single" with the shown config.
                String notifyUrl = NConstants.SERVER_HOST.concat("proxy/payProxy/" + Config.sdkChannel);
                sdkParams.put("notify_url", notifyUrl);             //通知url
                sdkParams.put("attach_info", oneOrderNo);           //OneSDK订单号
                sdkParams.put("cp_order_id", cpOrderNo);            //游戏订单号

                // These fields are stored only after a successful sync; moneyYuan was already
                // replaced at the start of pay.
                cporder = cpOrderNo;
                oneorder = oneOrderNo;
                extend = extendInfo;

                try {
                    LogUtils.d(TAG_PAY, "uc_pay called. params: " + sdkParams);
                    // Any exception from the channel pay goes to channelPayFailed with code "-1"
                    // and is treated as a channel failure.
                    UCGameSdk.defaultSdk().pay(activity, sdkParams);
                } catch (Exception e) {
                    channelPayFailed("uc_pay", "-1", e.getMessage(), true);
                }
            }

            @Override
            public void onError(int code, String msg) {
                // The int code is boxed into channelPayFailed's Object parameter; false selects
                // the OneSDK-side failure event.
                channelPayFailed("syncOrderNoNetWork", code, msg, false);
            }
        });
    }

    /**
     * Reports a failed pay step. The callback text joins the code and message with "&", for
     * example code 500 and "timeout" give "500&timeout". isChannelMethod chooses lifecycle 13
     * (Pay_channel_fail) or 9 (Pay_onesdk_fail).
     */
    private void channelPayFailed(String tag, Object code, String errorMessage, boolean isChannelMethod) {
        LogUtils.d(TAG_PAY, tag + " called fail. code: " + code + " errorMessage: " + errorMessage);
        onCallBack(33, code + "&" + errorMessage);
        if (isChannelMethod) {
            onLifeCallBack(13, OneSDKManager.buildPayChannelMap("Pay_channel_fail", "", code + "", errorMessage));
        } else {
            onLifeCallBack(9, OneSDKManager.buildPayChannelMap("Pay_onesdk_fail", "", String.valueOf(code), errorMessage));
        }
    }

    /**
     * Builds the success JSON from the stored order values, sends it as callback 31, records the
     * pay in history, and sends the shopping lifecycle event with the yuan amount.
     */
    private void notifyPaymentSuccess(String cporder, String extend, String oneorder, String forder, String moneyYuan) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("gameTradeNo", cporder);
            obj.put("channelTradeNo", forder);
            obj.put("oneSDKTradeNo", oneorder);
            obj.put("extendInfo", extend);
        } catch (JSONException e) {
            // On a JSONException the partly filled object is still sent below.
            e.printStackTrace();
        }
//        31:支付成功
        onCallBack(31, obj.toString());
        saveHistory("pay", cporder, moneyYuan, "null");
        onLifeCallBack(3, OneSDKManager.buildPayChannelMap("shopping", "", oneorder, moneyYuan));
    }

    @Override
    public void onDestroy() {
        // This undoes the registration in permissionAfterInit; without it the SDK would keep
        // calling this receiver.
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
        if (getAddictionManager() != null) {
            getAddictionManager().onDestroy();
        }
    }

    @Override
    public String getSdkVersion() {
        return Config.sdkVersion;
    }

    @Override
    public String getSdkChannel() {
        return Config.sdkChannel;
    }

    @Override
    public String getSubSdkChannel() {
        // Returns the sub-channel name, which is separate from sdkChannel even when the values
        // match.
        return Config.channelName;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the success notification continues init by calling permissionAfterInit again.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionUtils.OnRequestResultNotifyListener() {
            @Override
            public void notifySuccess() {
                permissionAfterInit();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result to PermissionUtils unchanged; nothing here acts on it.
        PermissionUtils.onActivityResult(requestCode, resultCode, data);
    }
}
