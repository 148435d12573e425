/*
 * Base class for channel implementations. onCreate puts the activity, the parameter map and the
 * game's listener into static fields that every subclass instance shares, then loads the local
 * config. Every server call (order sync, history save, popup config, real-name checks) goes
 * through request, which posts a URL-encoded form on a worker thread and hands the result back on
 * the main thread. initPopConfig fetches the startup popups. When they finish, or when the fetch
 * fails, initPopupCallBack creates the anti-addiction manager and starts its checks. The
 * reflection helpers let callers test for and call subclass methods by name.
 */
package com.baidu.mgame.onesdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mgame.onesdk.callbacks.OneSDKListener;
import com.baidu.mgame.onesdk.callbacks.OneSdkHttpListener;
import com.baidu.mgame.onesdk.manager.PreventAddictionManager;
import com.baidu.mgame.onesdk.net.NConstants;
import com.baidu.mgame.onesdk.notice.PopupUtil;
import com.baidu.mgame.onesdk.utils.ConfigUtils;
import com.baidu.mgame.onesdk.utils.LogUtils;
import com.baidu.mgame.onesdk.utils.UtilTool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OneSDK的渠道基类：保存游戏传入的activity、参数和回调（静态，所有子类共用），
 * 请求OneSDK服务器，运行启动弹窗，弹窗结束后开始防沉迷实名检查。
 */
public abstract class OneSDKAbstract implements OneSDKPopupCallBack {
    private static final String TAG = "OneSDK";

    /**
     * Static, so the latest onCreate overwrites these for all instances. data must hold appKey
     * before saveHistory, initPopConfig or initPopupCallBack run.
     */
    public static Activity activity;
    public static Map<String, Object> data;
    private static OneSDKListener listener;
    /**
     * Null until the first initPopupCallBack. Until then getAddictionManager returns null and
     * order-sync errors go straight to the caller's listener.
     */
    private static PreventAddictionManager addictionManager;

    /**
     * 游戏启动时传入activity、参数（含 appKey）和回调，并读取本地配置文件
     */
    public void onCreate(Activity activity, Map<String, Object> data, OneSDKListener listener) {
        OneSDKAbstract.activity = activity;
        OneSDKAbstract.data = data;
        OneSDKAbstract.listener = listener;
        ConfigUtils.initConfigFromLocalFile(activity);
    }

    public void init() {
    }

    public void onDestroy() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public String getSdkVersion() {
        return Config.sdkVersion;
    }

    public String getSdkChannel() {
        return Config.sdkChannel;
    }

    public String getSubSdkChannel() {
        return Config.channelName;
    }

    public String getDeviceId() {
        return UtilTool.getDeviceId(activity);
    }

    /**
     * 防沉迷实名管理，启动弹窗结束后创建
     */
    public static PreventAddictionManager getAddictionManager() {
        return addictionManager;
    }

    public void onCallBack(int code, String msg) {
        // Off the main thread, the call is handed to OneSDKCallbackRunnable on the UI thread with
        // the OneSDK singleton, and this method returns without touching the listener itself.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            activity.runOnUiThread(new OneSDKCallbackRunnable(OneSDK.getInstance(), code, msg));
            return;
        }
        LogUtils.d(TAG, "onCallBack code:" + code + " msg:" + msg);
        // Before onCreate the listener is null, so the message is only logged.
        if (listener != null) {
            listener.onCallBack(code, msg);
        }
    }

    /**
     * Unlike onCallBack, this runs on whatever thread calls it, with no switch to the main thread.
     */
    public void onLifeCallBack(int code, Map<String, String> map) {
        LogUtils.d(TAG, "onLifeCallBack code:" + code + " data:" + map);
        if (listener != null) {
            listener.onLifeCallBack(code, map);
        }
    }

    /**
     * 同步订单，成功时回调OneSDK订单号
     */
    public void syncOrderNoNetWork(HashMap params, final OneSdkHttpListener httpListener) {
        // A 200 response carries JSON. errno 0 passes oneSDKOrderNo on with code 0. Any other
        // errno, or a missing one (read as -1), goes through this listener's own onError so the
        // anti-addiction routing below applies.
        request(NConstants.SYNC_ORDER_URL, params, new OneSdkHttpListener() {
            @Override
            public void onResponse(int code, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int errno = object.optInt("errno", -1);
                    if (errno == 0) {
                        httpListener.onResponse(0, object.getString("oneSDKOrderNo"));
                    } else {
                        onError(errno, object.optString("errmsg"));
                    }
                } catch (JSONException e) {
                    // Malformed JSON, or a success body without oneSDKOrderNo, reports -1 with the
                    // parser message and skips the anti-addiction routing.
                    httpListener.onError(-1, e.getMessage());
                }
            }

            /** 防沉迷处理的支付错误（无网络、支付关闭和充值限额）交给防沉迷管理，它自己回调游戏 */
            @Override
            public void onError(int code, String errorMessage) {
                // && binds tighter than ||, so the range test is one operand. Example: with a
                // manager present, 1057 goes to syncOrderOnError and the caller hears nothing,
                // while 1054 or 1060 reach the caller.
                if (addictionManager != null && (code == 1001 || code >= 1055 && code <= 1059)) {
                    addictionManager.syncOrderOnError(code, errorMessage);
                } else {
                    httpListener.onError(code, errorMessage);
                }
            }
        });
    }

    /**
     * 请求防沉迷实名接口，返回原始结果；没有网络或读写失败时 onError(1001)
     */
    public void getVerifiedDataFromServer(Map<String, String> params, String url, OneSdkHttpListener httpListener) {
        request(url, params, httpListener);
    }

    public void saveHistory(String type, String order, String money, String extra) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("order", order);
        params.put("money", money);
        params.put("extra", extra);
        // "" + turns a missing appKey into the text "null" instead of throwing; data itself must
        // already be set by onCreate.
        params.put("appKey", "" + data.get("appKey"));
        params.put("channel", getSdkChannel());
        params.put("deviceId", getDeviceId());
        // The result is only logged, and nothing is returned to the caller.
        request(NConstants.SAVE_HISTORY_URL, params, new OneSdkHttpListener() {
            @Override
            public void onResponse(int code, String response) {
                LogUtils.d(TAG, "saveHistory " + response);
            }

            @Override
            public void onError(int code, String errorMessage) {
                LogUtils.e(TAG, "saveHistory code:" + code + " " + errorMessage);
            }
        });
    }

    /**
     * 获取弹窗公告配置并依次弹出；获取失败时直接结束弹窗流程
     */
    public void initPopConfig() {
        Map<String, String> params = new HashMap<>();
        params.put("appKey", "" + data.get("appKey"));
        params.put("channel", getSdkChannel());
        request(NConstants.POPUP_CONFIG_URL, params, new OneSdkHttpListener() {
            @Override
            public void onResponse(int code, String response) {
                // This object is passed as the OneSDKPopupCallBack for the popup sequence that
                // follows.
                PopupUtil.showPopup(OneSDKAbstract.this, activity, response);
            }

            @Override
            public void onError(int code, String errorMessage) {
                LogUtils.e(TAG, "initPopConfig code:" + code + " " + errorMessage);
                // A failed fetch still moves on to the anti-addiction step, so startup does not
                // stall on the popup server.
                initPopupCallBack();
            }
        });
    }

    /**
     * 启动弹窗结束，开始防沉迷实名检查
     */
    @Override
    public void initPopupCallBack() {
        // The manager is reused across calls; a repeat call runs both steps again on the same
        // instance.
        if (addictionManager == null) {
            addictionManager = new PreventAddictionManager();
        }
        addictionManager.preventAddictionData();
        // appKey must be stored as a String here, whereas the other methods convert it with "" +.
        addictionManager.certificationStateServers((String) data.get("appKey"));
    }

    public boolean isSupportFunction(String name) {
        // getMethods covers only public methods, inherited ones included, and parameter counts are
        // ignored, so names from Object such as toString also return true.
        for (Method method : getClass().getMethods()) {
            if (method.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public String callStringFunction(String name) {
        return invoke(name);
    }

    public String callStringFunction(String name, Map<String, String> params) {
        return invoke(name, params);
    }

    /**
     * Takes the first public method with the given name and argument count. A null return becomes
     * "null" through String.valueOf. A failed invoke, such as a Map argument sent to a method with
     * a different parameter type, is logged and the search goes on. No match yields "".
     */
    private String invoke(String name, Object... args) {
        for (Method method : getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                try {
                    return String.valueOf(method.invoke(this, args));
                } catch (Exception e) {
                    LogUtils.e(TAG, "callStringFunction " + name + " " + e);
                }
            }
        }
        return "";
    }

    /**
     * 在子线程POST表单，结果回到主线程：HTTP 200 为 onResponse，其他状态码为 onError
     */
    private void request(final String url, final Map<?, ?> params, final OneSdkHttpListener httpListener) {
        // Bound to the main looper, so every listener call below lands on the UI thread, the
        // offline case included.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Offline, it fails with 1001 without starting a thread. The failure is posted rather than
        // called directly, so the callback is asynchronous either way.
        if (!UtilTool.isNetworkAvailable(activity)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    httpListener.onError(1001, "网络不可用");
                }
            });
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                String body;
                try {
                    StringBuilder form = new StringBuilder();
                    // Values are URL-encoded as UTF-8, but keys are appended raw. Example:
                    // {type=pay, money=6 yuan} gives type=pay&money=6+yuan, in the map's iteration
                    // order.
                    for (Map.Entry<?, ?> entry : params.entrySet()) {
                        form.append(form.length() == 0 ? "" : "&").append(entry.getKey()).append('=')
                                .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                    }
                    LogUtils.d(TAG, "request " + url + " " + form);
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    OutputStream out = conn.getOutputStream();
                    out.write(form.toString().getBytes("UTF-8"));
                    out.close();
                    code = conn.getResponseCode();
                    // Statuses of 400 and above read the error stream, which may be null. The loop
                    // guards against that, so the body stays empty.
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] bytes = new byte[4096];
                    for (int n; in != null && (n = in.read(bytes)) != -1; ) {
                        buffer.write(bytes, 0, n);
                    }
                    body = buffer.toString("UTF-8");
                } catch (IOException e) {
                    code = 1001;
                    body = String.valueOf(e);
                }
                final int resultCode = code;
                final String result = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only exactly 200 counts as success; other 2xx and 3xx codes go to
                        // onError with their body.
                        if (resultCode == HttpURLConnection.HTTP_OK) {
                            httpListener.onResponse(resultCode, result);
                        } else {
                            httpListener.onError(resultCode, result);
                        }
                    }
                });
            }
        }).start();
    }
}
