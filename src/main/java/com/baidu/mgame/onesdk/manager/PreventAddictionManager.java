/*
 * Runs the client side of the anti-addiction and real-name checks. It asks a server whether
 * verification is needed, looks up the player's identity and age, and then reports to the game's
 * GameAddictionListener, opens a verification web dialog, or starts play-time limiting.
 * preventAddictionData must run first: it registers for EventBus events and creates spInstance and
 * certSingleManager, which nearly every other method uses. setSPUid and setToken supply the uid
 * and token sent with requests and used in cache keys. Server answers flow through chained
 * callbacks, and an is_use value decides between starting a timer and showing a limit dialog.
 * Timing comes from EventBus MessageEvents and from a minute-tick receiver that acts once at
 * 22:00.
 */
package com.baidu.mgame.onesdk.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;

import com.baidu.mgame.onesdk.OneSDKAbstract;
import com.baidu.mgame.onesdk.callbacks.GameAddictionListener;
import com.baidu.mgame.onesdk.callbacks.OneSdkFunListener;
import com.baidu.mgame.onesdk.callbacks.OneSdkHttpListener;
import com.baidu.mgame.onesdk.certification.CertSingleManager;
import com.baidu.mgame.onesdk.certification.PromptCertDialog;
import com.baidu.mgame.onesdk.model.MessageEvent;
import com.baidu.mgame.onesdk.net.NConstants;
import com.baidu.mgame.onesdk.service.CountdownService;
import com.baidu.mgame.onesdk.utils.AddictionUtils;
import com.baidu.mgame.onesdk.utils.GameRunningUtils;
import com.baidu.mgame.onesdk.utils.LogUtils;
import com.baidu.mgame.onesdk.utils.SharedPreferencesHelperUtil;
import com.baidu.mgame.onesdk.utils.UtilTool;
import com.baidu.mgame.onesdk.utils.ViewUtils;
import com.baidu.mgame.onesdklib.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity, data map, channel and version getters, getVerifiedDataFromServer and onCallBack
 * used throughout come from OneSDKAbstract. Every network reply below is parsed as JSON and acted
 * on only when errno is 0. Parse failures are only printed.
 */
public class PreventAddictionManager extends OneSDKAbstract {
    private static final String TAG = PreventAddictionManager.class.getSimpleName();
    /**
     * Log tag for failed certification-info replies; it is TAG with a suffix added.
     */
    private static final String TAG_ADDI = TAG + "-ADDICTION";

    /**
     * 防沉迷支持的单机sdk渠道
     */
    private static String[] SINGLE_GAME_CHANNEL = new String[]{"oppo_single"};
    /**
     * Sent with every request and part of every shared-preferences key. It starts empty, so
     * setSPUid or certificationStateServers should fill it before anything is cached. Otherwise
     * keys end in a bare underscore and are shared across users.
     */
    private String uid = "";
    /**
     * Sent only by getCertificationInfo; setToken sets it.
     */
    private String mToken = "";
    /**
     * Identifier returned by the server. getIdentityInfoServers and getCertificationInfo set it,
     * and it is sent when querying or reporting online time.
     */
    public String mUnionid = "";
    /**
     * Both start at -1 and are kept in step with the cache by setSPAge and setSPHasAdult.
     * mHasAdult uses the 0 to 4 levels from transformAge or from the server.
     */
    public int mAge = -1;
    public int mHasAdult = -1;
    /**
     * Passed to the certification-info request only when non-empty; no code here sets it.
     */
    public String Special_json = "";
    /**
     * Copies of the server's force and identity flags, saved only when an unverified player is
     * reported to a listener. startH5AddictionDialog later sends them to the web dialog; -1 means
     * not yet received.
     */
    public int gameIsForce = -1;
    //防沉迷实名身份证的获取
    public int gameIdentity = -1;
    /**
     * Created in preventAddictionData; every getSP/setSP method needs it to be set first.
     */
    private SharedPreferencesHelperUtil spInstance;

    private PromptCertDialog promptDialog;
    /**
     * Key prefixes; each key is prefix_channel_uid, for example "age_c1_u9" for channel c1 and uid
     * u9.
     */
    private String spAge = "age";
    private String spHasAdult = "hasAdult";
    private String spUnionid = "unionid";
    /**
     * Sentinel birthday that makes getVerifiedIsOpen skip the server lookup and go straight to
     * single-game limiting.
     */
    public final String NO_VERIFIED = "NO_VERIFIED";
    //manager of Certification
    private CertSingleManager certSingleManager;
    //gamecallback  防沉迷实名返回回调
    private GameAddictionListener gListener;

    /**
     * 是否注册防沉迷实名时间广播
     */
    private boolean mReceiverTag = false;
    /**
     * 启动不同的防沉迷实名查询
     */
    private int mTimeState = 0;
    /**
     * 联网游戏使用联网防沉迷实名
     */
    private final int netGameState = 1;
    /**
     * 单机游戏状态
     */
    private final int singleGameState = 2;


    /**
     * 防沉迷更新
     */
    public void preventAddictionData() {
        // The guard keeps repeated calls from registering the same subscriber twice, which
        // EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // spInstance must exist before the cache methods run, and initGameCertificationInfo must
        // run before any path that touches certSingleManager.
        spInstance = SharedPreferencesHelperUtil.getInstance(activity);
        initGameCertificationInfo();
    }

    /**
     * Call before the game starts
     */
    private void initGameCertificationInfo() {

        // Builds a fresh CertSingleManager on each call, so calling preventAddictionData again
        // replaces the manager and its open tag.
        certSingleManager = new CertSingleManager(activity);
        certSingleManager.initData(getSdkChannel());
        Map<String, String> map = new HashMap<>();
        // The app key comes from the inherited data map; the same map values reappear in every web
        // dialog opened below.
        map.put("appId", (String) data.get("appKey"));
        map.put("channel", getSdkChannel());
        map.put("subchannel", getSubSdkChannel());
        map.put("sdkver", getSdkVersion());
        certSingleManager.setWebDialogParams(map);
        // Delay and cycle values are passed as they stand; their units are defined inside
        // CertSingleManager.
        certSingleManager.setDelayTime(1);
        certSingleManager.setCycleTime(180);
    }

    /**
     * 注册回调监听接口
     *
     * @param gListener 回调接口
     */
    public void setGameListener(GameAddictionListener gListener) {
        // A non-null listener switches the class into its network-game mode; see isGameAddiction.
        this.gListener = gListener;
    }

    /**
     * 判断防沉迷服务器接口是否打开
     */
    public void getVerifiedIsOpen(final String birthday) {
        // Sends an empty parameter map; the server decides from the endpoint alone.
        Map<String, String> params = new HashMap<String, String>();
        getVerifiedDataFromServer(params, NConstants.GET_VERIFIEDISOPEN, new OneSdkHttpListener() {
            @Override
            public void onResponse(int resultCode, String response) {
                LogUtils.i(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("errno") == 0) {
                        // Acts only when verification is required; with any other value nothing is
                        // started.
                        if (jsonObject.optInt("is_need_verify") == 1) {

                            // Marks limiting as open, so later checks of getOpenTag in onJSEvent
                            // and getIdentityInfoServers take the limiting branch.
                            certSingleManager.setOpenTag(true);
                            // Calls equals on birthday, so birthday must not be null.
                            if (birthday.equals(NO_VERIFIED)) {
                                registerTimeBc(singleGameState);

                                // Starts the single-game timer using the cached level, or -1 when
                                // nothing has been cached for this channel and uid.
                                certSingleManager.startCertSingle(-1, getSPHasAdult());
                            } else {
                                getCertificationInfo(birthday);
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int resultCode, String errorMessage) {
                LogUtils.e("getVerifiedIsOpen code is " + resultCode + " errorMessage=" + errorMessage);
                // Only error code 1001 is handled, and only when the device really has no network;
                // other errors are just logged.
                if (resultCode == 1001) {
                    //判断是否为没有网络
                    if (!UtilTool.isNetworkAvailable(activity)) {
                        //没有网络的时候登录就执行单机游戏防沉迷实名

                        registerTimeBc(singleGameState);

                        certSingleManager.startCertSingle(-1, getSPHasAdult());
                    }
                }
            }
        });
    }


    /**
     * 获取防沉迷实名信息
     */
    public void getCertificationInfo(final String birthday) {
        // Sends token and uid always, and birthday and Special_json only when non-empty.
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", mToken);
        params.put("uid", uid);
        if (!TextUtils.isEmpty(birthday)) {
            params.put("birthday", birthday);
        }
        if (!TextUtils.isEmpty(Special_json)) {
            params.put("Special_json", Special_json);
        }
        getVerifiedDataFromServer(params, NConstants.GET_CERTIFICATIONINFO, new OneSdkHttpListener() {
            @Override
            public void onResponse(int resultCode, String response) {
                LogUtils.i(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int errorNo = jsonObject.optInt("errno");
                    // getString throws when errmsg is missing, so a reply without it is dropped by
                    // the catch even when errno is 0.
                    String errMsg = jsonObject.getString("errmsg");
                    if (errorNo == 0) {
                        //返回防沉迷实名等级分类
                        mHasAdult = jsonObject.optInt("hasAdult");
                        //返回整除年龄
                        mAge = jsonObject.optInt("age");
                        //当前用户的唯一标识符
                        mUnionid = jsonObject.getString("unionid");

                        // Caches the reply so that offline paths can reuse the level through
                        // getSPHasAdult.
                        setSPAge(mAge);
                        setSPHasAdult(mHasAdult);
                        setSPUnionid(mUnionid);
                        // Level -1 starts single-game limiting with no time, level 1 stops
                        // limiting, and levels 2 to 4 ask the server for the remaining play time.
                        // Any other level, such as 0, does nothing.
                        switch (mHasAdult) {
                            case -1:
                                //新增一个单机防沉迷实名调用
                                registerTimeBc(singleGameState);
                                certSingleManager.startCertSingle(-1, mHasAdult);
                                break;
                            case 1:
                                AddictionUtils.getInstance(activity).stopAntiAddiction();
                                break;
                            case 2:
                            case 3:
                            case 4:
                                getGameUserPlayTime();
                                break;
                        }
                    } else {
                        LogUtils.e(TAG_ADDI, "errorNo=" + errorNo + " errmsg=" + errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int resultCode, String errorMessage) {
                LogUtils.e("getCertificationInfo code is " + resultCode + " errorMessage=" + errorMessage);
            }
        });
    }


    /**
     * 获取玩家游戏已在线时长
     */
    public void getGameUserPlayTime() {
        // Queries the same online-time endpoint as getGameUnnamedTime but acts on is_use instead
        // of reporting the time.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("unionid", mUnionid);
        hashMap.put("uid", uid);
        getVerifiedDataFromServer(hashMap, NConstants.GET_ONLINE_TIME, new OneSdkHttpListener() {
            @Override
            public void onResponse(int responseCode, String response) {
                LogUtils.i(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("errno") == 0) {
                        int gameState = jsonObject.optInt("is_use");
                        int lastTime = jsonObject.optInt("total_duration");
                        // For example, is_use 1 with total_duration 3600 passes 3600 to
                        // openChannelPrevent. Values 0 and 2 show the rest-period or play-time
                        // limit dialog and stop the network timer.
                        switch (gameState) {
                            case 0:
                                showWebDialogPeriodLimit();
                                AddictionUtils.getInstance(activity).stopAntiAddiction();
                                break;
                            case 1:
                                openChannelPrevent(lastTime);
                                break;
                            case 2:
                                showWebDialogTimeLimit();
                                AddictionUtils.getInstance(activity).stopAntiAddiction();
                                break;
                            default:
                                break;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int resultCode, String errorMessage) {
                LogUtils.e("getGameUserPlayTime code is " + resultCode + " errorMessage=" + errorMessage);
            }
        });
    }

    /**
     * 定时发送防沉迷实名的时间服务器
     */
    public void updateOnlineTime(final String updateState) {
        // Reports to the online-time endpoint; updateState tells the response handler which caller
        // this was.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("unionid", mUnionid);
        hashMap.put("uid", uid);
        getVerifiedDataFromServer(hashMap, NConstants.ONLINE_TIME, new OneSdkHttpListener() {
            @Override
            public void onResponse(int responseCode, String response) {
                LogUtils.i(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("errno") == 0) {
                        int gameState = jsonObject.optInt("is_use");
                        // The answer is applied only on errno 0; failed requests leave every timer
                        // running.
                        updateOnlineTimeResponse(updateState, gameState);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int resultCode, String errorMessage) {
                LogUtils.e("updateOnlineTime code is " + resultCode + " errorMessage=" + errorMessage);
            }
        });
    }

    /**
     * Mode "1" comes from the polling event or the 22:00 tick and shows a limit dialog. Any other
     * mode comes from the game_running event and only stops the game update service. In both
     * modes, an is_use of 1 means keep playing and changes nothing.
     */
    private void updateOnlineTimeResponse(String updateState, int gameState) {
        // Calls equals on updateState, so it must be non-null; both callers pass a literal.
        if (updateState.equals("1")) {
            if (gameState == 0) {
                //休闲时间
                showWebDialogPeriodLimit();
                //停止防沉迷实名的服务器时间
                AddictionUtils.getInstance(activity).stopAntiAddiction();
            } else if (gameState == 2) {
                //游戏时间
                showWebDialogTimeLimit();
                //停止防沉迷实名的服务器时间
                AddictionUtils.getInstance(activity).stopAntiAddiction();
            }
        } else {
            //Game playing time  limited
            if (gameState == 0 || gameState == 2) {
                //停止保存时间到数据库
                GameRunningUtils.getInstance(activity).stopGameUpdateService();
            }
        }
    }

    /**
     * 开始游戏的传输时间活动
     */
    public void startUpdateGameTime() {
        // Starts the service that drives the game_running events handled in onPostTimeEvent.
        GameRunningUtils.getInstance(activity).startGameUpdateService();
    }


    /**
     * Entry point of the network-game flow. apiKey is sent as uapi_key, and if the need flag is 1
     * the same key is passed on to getIdentityInfoServers.
     */
    public void certificationStateServers(final String apiKey) {
        Map<String, String> params = new HashMap<String, String>();
        // Falls back to the device id when no uid was set, so the requests and cache keys below
        // always carry some id.
        if (TextUtils.isEmpty(uid)) {
            uid = UtilTool.getDeviceId(activity);
        }
        params.put("uapi_key", apiKey);
        getVerifiedDataFromServer(params, NConstants.getCertificationState_Url, new OneSdkHttpListener() {
            @Override
            public void onResponse(int responseCode, String response) {
                LogUtils.i(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("errno") == 0) {
                        int isNeedVerify = jsonObject.optInt("is_need_verify");
                        int isForceVerify = jsonObject.optInt("is_force_verify");
                        int isAdultVerify = jsonObject.optInt("is_adult_verify");
                        //身份证
                        int is_identity_verify = jsonObject.optInt("is_identity_verify");

                        //条件都满足才算接入防沉迷实名
                        certSingleManager.setOpenTag(isAdultVerify == 1 && isForceVerify == 1);
                        // If verification is needed, the player's identity is looked up next. If
                        // not, a registered listener is told to show no countdown and force
                        // nothing, and without a listener nothing happens.
                        if (isNeedVerify == 1) {
                            getIdentityInfoServers(isForceVerify, apiKey, is_identity_verify);
                        } else {

                            //gamecallback  防沉迷实名返回回调
                            if (isGameAddiction()) {
                                onAddictionInfoCallback(false, false);
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int resultCode, String errorMessage) {
                LogUtils.e("certificationStateServers code: " + resultCode + " errorMessage: " + errorMessage);
                // With no network, single-game limiting starts only when no game listener is
                // registered. Games with a listener are left to handle this themselves.
                if (resultCode == 1001) {
                    //判断是否为没有网络
                    if (!UtilTool.isNetworkAvailable(activity)) {
                        //当前为网游时，不采用单机模式
                        if (!isGameAddiction()) {

                            //没有网络的时候登录就执行单机游戏防沉迷实名
                            registerTimeBc(singleGameState);
                            certSingleManager.startCertSingle(-1, getSPHasAdult());
                        }
                    }
                }
            }
        });
    }


    /**
     * Decides how to verify one player. An unnamed player is either reported to the listener or
     * shown the web form. A named player has age and level cached and is then limited or released.
     */
    private void getIdentityInfoServers(final int isForceVerify, final String app_key, final int is_identity_verify) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("uapi_key", app_key);
        params.put("uid", uid);
        getVerifiedDataFromServer(params, NConstants.getIdentityInfo_Url, new OneSdkHttpListener() {
            @Override
            public void onResponse(int responseCode, String response) {
                LogUtils.i(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("errno") == 0) {
                        //获取是否实名验证 0:否；1:是；
                        String is_realname = jsonObject.optString("is_realname");
                        //获取用户是否成人验证 0:否；1:是；
                        String is_adult = jsonObject.optString("is_adult");
                        //获取用户年龄
                        int age = jsonObject.optInt("age");
                        //获取用户id
                        String unionid = jsonObject.optString("unionid");
                        //设置当前unionid
                        mUnionid = unionid;
                        // Caches unionid but not age here; age is cached only for players who are
                        // already real-name verified.
                        setSPUnionid(unionid);
                        // Never set to true, so the force flag sent to the listener is exactly
                        // gameIsForce == 1.
                        boolean isForceConfirmVerify = false;

                        if ("0".equals(is_realname)) {
                            if (isGameAddiction()) {
                                //保存是否强制登录实名，isForceConfirmVerify
                                gameIsForce = isForceVerify;

                                gameIdentity = is_identity_verify;
                                //开启gamecallback 防沉迷实名回调
                                onAddictionInfoCallback(true, gameIsForce == 1 || isForceConfirmVerify);
                            } else {
                                //当游戏未注册回调时，采用webview方式登录
                                ViewUtils.showVerWebViewDialog(activity, NConstants.certificationWebH5Url, "" + isForceVerify, "" + data.get("appKey"),
                                        uid, getSdkChannel(), getSubSdkChannel(), getSdkVersion(), "authenticate", "", "", "" + is_identity_verify);
                            }
                        } else {

                            if (isGameAddiction()) {
                                //开启gamecallback 防沉迷实名回调
                                onAddictionInfoCallback(false, false);
                            }
                            // Age 15 is cached as age 15 and level 2, via transformAge.
                            setSPAge(age);
                            setSPHasAdult(transformAge(age));
                            //if Switch off filter users
                            if (certSingleManager.getOpenTag() && !"1".equals(is_adult)) {
                                if ("banshu".equals(getSdkChannel())) {
                                    //获取游戏的已在线时长
                                    getGameUserPlayTime();
                                } else {
                                    //新增一个单机防沉迷实名调用
                                    getGameState();
                                }
                            } else {
                                certSingleManager.stopAntiAddiction();
                            }
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int resultCode, String errorMessage) {
                LogUtils.e("getIdentityInfoServers code: " + resultCode + " errorMessage: " + errorMessage);
            }
        });
    }

    /**
     * 开启gamecallback 防沉迷实名回调
     *
     * @param isShowCountdown 是否展示倒计时
     * @param isForce         是否链接强制防沉迷实名接口
     *                        true :开启接口
     *                        false:关闭接口
     */
    private void onAddictionInfoCallback(boolean isShowCountdown, boolean isForce) {
        // Packs the two flags under fixed keys and sends them with code 111. gListener must be
        // non-null, so callers check isGameAddiction first.
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("isShowCountdown", isShowCountdown);
        hashMap.put("isForce", isForce);
        gListener.onAddictionCallBack(111, hashMap);
    }


    /**
     * 获取未完成防沉迷实名的玩家剩余游戏在线时长
     */
    public void getGameUnnamedTime() {
        // Sends unionid and uid, so mUnionid should already have been filled by an identity or
        // certification reply.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("unionid", mUnionid);
        hashMap.put("uid", uid);
        getVerifiedDataFromServer(hashMap, NConstants.GET_ONLINE_TIME, new OneSdkHttpListener() {
            @Override
            public void onResponse(int responseCode, String response) {
                LogUtils.i(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("errno") == 0) {
                        //剩余时间
                        int lastTime = jsonObject.optInt("total_duration");
                        // The countdown service starts only for a positive remaining time, but
                        // code 112 is sent to the listener even when the time is 0.
                        if (lastTime > 0) {
                            CountdownService.setGameLastTime(lastTime);
                            CountdownService.startService(activity);
                        }

                        HashMap<String, Object> hashMap = new HashMap<String, Object>();
                        hashMap.put("lastTime", lastTime);
                        //开启gamecallback 防沉迷实名回调获取防沉迷实名剩余时间
                        gListener.onAddictionCallBack(112, hashMap);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int resultCode, String errorMessage) {
                LogUtils.e("getGameUserPlayTime code is " + resultCode + " errorMessage=" + errorMessage);

            }
        });
    }

    /**
     * 获取未实名登陆玩家游戏剩余时间
     */
    public void getLastTime() {
        // Uses the cached countdown value when it is non-zero and skips the network. A value of 0
        // always triggers a fresh server query.
        if (CountdownService.getGameLastTime() != 0) {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            //剩余时间
            hashMap.put("lastTime", CountdownService.getGameLastTime());
            //开启gamecallback 防沉迷实名回调获取防沉迷实名剩余时间
            gListener.onAddictionCallBack(112, hashMap);

        } else {
            getGameUnnamedTime();
        }
    }


    /**
     * Reopens the verification form with the force and identity flags saved by
     * getIdentityInfoServers; both are -1 if no unnamed player was seen.
     */
    public void startH5AddictionDialog() {
        ViewUtils.showVerWebViewDialog(activity, NConstants.certificationWebH5Url, "" + gameIsForce, "" + data.get("appKey"),
                uid, getSdkChannel(), getSubSdkChannel(), getSdkVersion(), "authenticate", "", "", "" + gameIdentity);
    }


    /**
     * Single-game version of getGameUserPlayTime. It sends only uid and drives certSingleManager
     * instead of AddictionUtils.
     */
    public void getGameState() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("uid", uid);
        getVerifiedDataFromServer(hashMap, NConstants.getGameState_Url, new OneSdkHttpListener() {
            @Override
            public void onResponse(int responseCode, String response) {
                LogUtils.i(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("errno") == 0) {
                        int gameState = jsonObject.optInt("is_use");
                        int lastTime = jsonObject.optInt("total_duration");
                        // 0：休闲时间
                        // 1：正常游戏
                        // 2：游戏时间已经完成

                        if (gameState == 1) {
                            //新增一个单机防沉迷实名调用
                            registerTimeBc(singleGameState);
                            // Starts the single-game timer with the server's remaining time and
                            // the cached level; the receiver is registered in single-game mode
                            // first.
                            certSingleManager.startCertSingle(lastTime, getSPHasAdult());
                        } else if (gameState == 0) {
                            showWebDialogPeriodLimit();
                            certSingleManager.stopAntiAddiction();
                        } else if (gameState == 2) {
                            showWebDialogTimeLimit();
                            certSingleManager.stopAntiAddiction();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int resultCode, String errorMessage) {
                LogUtils.e("getGameState code: " + resultCode + " errorMessage: " + errorMessage);
            }
        });
    }


    /**
     * 弹出休闲时间时间界面，模拟表堆的一个H5界面
     */
    public void showWebDialogPeriodLimit() {
        // The empty fourth argument of showWebTimeDialog means play time; "interval" means rest
        // period.
        showWebTimeDialog("timelimit", "interval");
    }

    /**
     * 弹出游戏时间时间界面，模拟表堆的一个H5界面
     */
    public void showWebDialogTimeLimit() {

        showWebTimeDialog("timelimit", "");
    }

    /**
     * 弹出游戏支付实名弹窗界面，模拟表堆的一个H5界面
     */
    public void showWebDialogPayLimit(int hasAdult, String action) {

        // Thin wrapper; action goes through as the period argument of showWebPayDialog.
        showWebPayDialog(hasAdult, action);
    }

    /**
     * 弹出游戏支付实名弹窗界面，本地弹窗
     */
    public void showLocalDialogPayLimit() {
        // Keeps the returned dialog in promptDialog; the confirm button dismisses through that
        // field, not through the dialog passed to onBind.
        promptDialog = PromptCertDialog.show(activity, R.layout.pay_limit_dialog, new PromptCertDialog.BindView() {
            @Override
            public void onBind(final PromptCertDialog dialog, View rootView) {
                View tv_confirm = rootView.findViewById(R.id.tv_confirm);
                tv_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        promptDialog.doDismiss();
                    }
                });
            }
        });
    }

    /**
     * @param actionType 时间限制类型： timelimit 时间限制
     * @param actionValue 限制类型
     *                   空 >>游戏时间
     *                   interval >>休闲时间
     */
    private void showWebTimeDialog(String actionType, String actionValue) {
        // Sends an empty force flag and empty identity flag, so time dialogs never carry
        // verification settings.
        ViewUtils.showVerWebViewDialog(activity, NConstants.certificationWebH5Url, "", "" + data.get("appKey"),
                uid, getSdkChannel(), getSubSdkChannel(), getSdkVersion(), actionType, "", actionValue, "");
    }

    private void showWebPayDialog(int hasAdult, String period) {
        // Sends "paylimit" as the action with the level as a string, for example "2" and "month"
        // for a monthly limit.
        ViewUtils.showVerWebViewDialog(activity, NConstants.certificationWebH5Url, "", "" + data.get("appKey"),
                uid, getSdkChannel(), getSubSdkChannel(), getSdkVersion(), "paylimit", "" + hasAdult, period, "");
    }

    /**
     * Turn on anti-addiction counting
     *
     * @param lastTime
     */
    private void openChannelPrevent(int lastTime) {
        // Channels listed in SINGLE_GAME_CHANNEL use the local single-game timer. All others
        // register the tick receiver in network mode and start the network timer.
        if (isSingleGame()) {
            registerTimeBc(singleGameState);
            certSingleManager.startCertSingle(lastTime, getSPHasAdult());
        } else {
            //联网游戏
            registerTimeBc(netGameState);
            AddictionUtils.getInstance(activity).startAntiAddiction();
        }
    }

    /**
     * 支付过程中遇到的SDK服务器错误
     *
     * @param responseCode
     * @param errorMessage
     */
    public void syncOrderOnError(int responseCode, String errorMessage) {
        //order State
        LogUtils.e("code=" + responseCode + ",errorMessage=" + errorMessage);
        // Holds the cached adult level, or -1 when none is stored, and is passed on as the first
        // argument of the pay dialog.
        int hasAdult = getSPHasAdult();

        switch (responseCode) {
            // Like the other 1001 checks, this acts only when the network is truly down, and only
            // shows the local notice when no game listener is registered.
            case 1001:
                //判断是否为没有网络
                if (!UtilTool.isNetworkAvailable(activity)) {
                    //当前为网游时不进行alert的显示
                    if (!isGameAddiction()) {
                        showLocalDialogPayLimit();
                    }
                }
                break;
            case 1056:
                //单月充值限额
                showWebDialogPayLimit(hasAdult, "month");
                break;
            case 1057:
                //单笔充值限额
                showWebDialogPayLimit(hasAdult, "single");
                break;
            case 1058:
                showWebDialogPayLimit(hasAdult, "");
                break;
            case 1059:
                showLocalDialogPayLimit();
                break;
            // Code 1055 returns early, so the closing dialog alone reports back through
            // LoginListener. Every other code, including unknown ones, reaches the final callback
            // with code 33.
            case 1055:
                showOneSDKPayCloseDialog(responseCode, errorMessage);
                return;
            default:
                break;
        }
        // The message joins code and text with an ampersand, for example "1056&limit".
        onCallBack(33, responseCode + "&" + errorMessage);
    }

    public void setSPAge(int age) {
        // Updates the field as well as the cache; setSPUnionid, in contrast, leaves mUnionid
        // unchanged.
        this.mAge = age;
        spInstance.putIntValue(spAge + "_" + getSdkChannel() + "_" + uid, age);
    }

    public int getSPAge() {
        // Returns -1 when nothing has been stored for this channel and uid.
        return spInstance.getIntValue(spAge + "_" + getSdkChannel() + "_" + uid, -1);
    }

    public void setSPHasAdult(int hasAdult) {
        this.mHasAdult = hasAdult;
        spInstance.putIntValue(spHasAdult + "_" + getSdkChannel() + "_" + uid, hasAdult);
    }

    public int getSPHasAdult() {
        // Returns -1 when nothing is cached, which callers pass straight to startCertSingle.
        return spInstance.getIntValue(spHasAdult + "_" + getSdkChannel() + "_" + uid, -1);
    }

    public void setSPUnionid(String unionid) {
        spInstance.putStringValue(spUnionid + "_" + getSdkChannel() + "_" + uid, unionid);
    }

    public String getSPUnionid() {
        // Returns an empty string when no unionid is cached for this channel and uid.
        return spInstance.getStringValue(spUnionid + "_" + getSdkChannel() + "_" + uid, "");
    }

    public void setSPTime(int time) {
        // Needs certSingleManager, so preventAddictionData must have run.
        certSingleManager.saveSPTime(time);
    }

    /**
     * Maps an age to a level: 18 or more gives 1, 16 to 17 gives 2, 8 to 15 gives 3, and 0 to 7
     * gives 4. Negative ages give 0, so 17 maps to 2 and -1 maps to 0.
     */
    private int transformAge(int age) {
        if (age >= 18) {
            return 1;
        } else if (age >= 16) {
            return 2;
        } else if (age >= 8) {
            return 3;
        } else if (age >= 0) {
            return 4;
        }
        return 0;
    }


    public void setSPUid(String uid) {
        // Changing uid changes every cache key, so values stored under a previous uid are no
        // longer read.
        this.uid = uid;
    }

    public void setToken(String newToken) {
        this.mToken = newToken;
    }


    /**
     * 设置支付关闭的弹窗
     *
     * @param responseCode
     * @param errorMessage
     */
    public void showOneSDKPayCloseDialog(int responseCode, String errorMessage) {
        String titleName;
        String buttonText;
        String dialogText;
        try {
            // Expects errorMessage to be JSON with titleText, buttonText and dialogText. If it is
            // not JSON, or any key is missing, all three texts fall back to the defaults together.
            JSONObject jsonObject = new JSONObject(errorMessage);
            titleName = jsonObject.getString("titleText");
            buttonText = jsonObject.getString("buttonText");
            dialogText = jsonObject.getString("dialogText");
        } catch (JSONException e) {
            e.printStackTrace();
            titleName = "支付限制";
            buttonText = "关闭";
            dialogText = "因当前渠道违规操作，暂停该渠道用户在游戏内的付费操作，给您带来的不便深表歉意。";
        }
        // The raw errorMessage and code are handed to the dialog as well; its result comes back
        // through LoginListener.
        ViewUtils.showDialog(activity, titleName, buttonText, dialogText, responseCode, errorMessage, new LoginListener());
    }

    /**
     * Adapts the dialog's failure callback to the inherited onCallBack, passing code and message
     * through unchanged.
     */
    class LoginListener implements OneSdkFunListener {
        @Override
        public void onLoginFail(int errCode, String errMsg) {
            onCallBack(errCode, errMsg);
        }
    }

    /**
     * Receive interaction events
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostTimeEvent(MessageEvent event) {

        // A polling event with message "2" drives the single-game heartbeat, and one with message
        // "3" reports online time in mode "1". A game_running event reports in mode "2", which can
        // only stop the update service.
        if (event.type.equals(MessageEvent.START_POLLING) && event.customMsg.equals("2")) {

            certSingleManager.onSingleGameHeart();
        } else if (event.type.equals(MessageEvent.START_POLLING) && event.customMsg.equals("3")) {
            //联网游戏状态更新

            updateOnlineTime("1");

        } else if (event.type.equals(MessageEvent.GAME_RUNNING)) {

            updateOnlineTime("2");
        }


    }

    /**
     * 接受JS传递的年龄信息
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJSEvent(MessageEvent event) {
        // customMsg is read as an integer age; a non-numeric message makes parseInt throw.
        if (event.type.equals(MessageEvent.JS_TRANSFER)) {
            int hasAdultAge = Integer.parseInt(event.customMsg);
            //gamecallback  防沉迷实名返回回调
            if (isGameAddiction()) {
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put("status", true);
                // A registered listener is told that verification finished (code 113) before the
                // age is applied.
                gListener.onAddictionCallBack(113, hashMap);

            }
            // Minors are cached with their age and level; for example, 16 becomes level 2, and a
            // server time check then runs if the open tag is set. Adults get level 1 and no check.
            if (hasAdultAge < 18) {
                //保存一份用户的年龄
                setSPAge(hasAdultAge);
                setSPHasAdult(transformAge(hasAdultAge));
                if (certSingleManager.getOpenTag()) {
                    if ("banshu".equals(getSdkChannel())) {
                        //获取游戏的已在线时长
                        getGameUserPlayTime();
                    } else {
                        //新增一个单机防沉迷实名调用
                        getGameState();
                    }

                }
            } else {
                setSPAge(hasAdultAge);
                setSPHasAdult(1);
            }
        }

    }

    /**
     * 网游，单机的状态
     *
     * @return
     */
    private boolean isGameAddiction() {
        // Registering any GameAddictionListener is what selects the listener-based network-game
        // paths over web dialogs and offline single-game limiting.
        return gListener != null;
    }

    /**
     * 单机
     *
     * @return
     */
    private boolean isSingleGame() {
        boolean flag = false;
        // Exact match of the current channel against the list; with the list as it stands only one
        // channel counts as single-game.
        for (String channelId : SINGLE_GAME_CHANNEL) {
            if (channelId.equals(getSdkChannel())) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    @Override
    public void onDestroy() {

        // Reverses the EventBus registration made in preventAddictionData and the tick receiver
        // registered on the activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        unRegisterTimeBc();
    }

    /**
     * 动态注册一个时间广播
     */
    public void registerTimeBc(int gameState) {
        // Only the first call while unregistered sets mTimeState. Later calls with another state
        // are ignored until unRegisterTimeBc runs, so the first mode wins.
        if (!mReceiverTag) {
            mTimeState = gameState;
            LogUtils.d("registerTime");
            IntentFilter mTimeFilter = new IntentFilter();
            // ACTION_TIME_TICK is sent once a minute and can only be received by a dynamically
            // registered receiver.
            mTimeFilter.addAction(Intent.ACTION_TIME_TICK);
            // The flag is set before registering so unRegisterTimeBc knows the receiver is live
            // and does not unregister it twice.
            mReceiverTag = true;
            activity.registerReceiver(mTimeReceiver, mTimeFilter);
        }
    }

    /**
     * 取消一个时间广播
     */
    public void unRegisterTimeBc() {
        // The flag keeps unregisterReceiver from being called on a receiver that is not
        // registered, which would throw.
        if (mReceiverTag) {
            LogUtils.d("unRegisterTime");
            mReceiverTag = false;
            activity.unregisterReceiver(mTimeReceiver);
        }
    }

    /**
     * 监听时间广播，在22点整执行对应的时长更新并取消广播
     */
    private BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Calendar calendar = Calendar.getInstance();
            // Reads the device's local time on every minute tick.
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            // Acts only on the tick for 22:00 exactly. The network mode reports online time in
            // mode "1", and the single mode fires the heartbeat. The receiver is then removed, so
            // this runs at most once per registration.
            if (hour == 22 && minute == 0) {
                if (mTimeState == netGameState) {
                    //联网采用传统的方法操作
                    updateOnlineTime("1");
                } else if (mTimeState == singleGameState) {
                    certSingleManager.onSingleGameHeart();
                }
                unRegisterTimeBc();
            }
        }
    };
}
