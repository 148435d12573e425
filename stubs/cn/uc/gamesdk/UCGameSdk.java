/*
 * Stand-in for the UC game SDK (sign-in and billing are not rebuilt). init answers event 1, or 2
 * for a missing or non-positive game id; pay always answers unpaid (event 8 with a message); exit
 * asks with a two-button dialog (15 confirm, 16 cancel). Events reach the registered receivers'
 * @Subscribe(event = N) methods whose parameter count matches, on the main looper.
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UCGameSdk {
    private static final String TAG = "UCGameSdk";
    private static final UCGameSdk sdk = new UCGameSdk();

    private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<>();
    private boolean initialized;

    public static UCGameSdk defaultSdk() {
        return sdk;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        Object gameParams = params.get("gameParams");
        initialized = gameParams instanceof ParamInfo && ((ParamInfo) gameParams).getGameId() > 0;
        Log.i(TAG, "initSdk " + params + " -> " + initialized);
        dispatch(initialized ? 1 : 2);
    }

    public void pay(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        Log.i(TAG, "pay " + params);
        dispatch(8, "未支付：订单 " + params.get("cp_order_id") + " 金额 " + params.get("order_amount") + " 元");
    }

    public void exit(Activity activity, Object params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        new AlertDialog.Builder(activity).setTitle("退出游戏").setMessage("确定要退出游戏吗？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dispatch(15);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dispatch(16);
                    }
                }).show();
    }

    private void check(Activity activity) throws AliLackActivityException, AliNotInitException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        if (!initialized) {
            throw new AliNotInitException();
        }
    }

    /**
     * Posts an event to every registered receiver's handlers for it on the main looper.
     */
    public void dispatch(final int event, final Object... args) {
        Handler handler = new Handler(Looper.getMainLooper());
        for (final SDKEventReceiver receiver : receivers) {
            for (final Method method : receiver.getClass().getDeclaredMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                if (subscribe == null || subscribe.event() != event || method.getParameterTypes().length != args.length) {
                    continue;
                }
                method.setAccessible(true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            method.invoke(receiver, args);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        }
    }
}
