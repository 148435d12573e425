/*
 * Runs up to three startup popups in a fixed order: privacy, then notice, then the pre-game H5
 * page. All three are read from one JSON string whose "list" array holds them at indexes 0, 1 and
 * 2. Each parse helper swallows errors and returns a new object, so a missing or short list still
 * gives the checks something to test. Each check either shows a non-cancelable dialog and
 * continues from its close callback, or continues at once. As a result only one dialog is open at
 * a time, and the chain ends by calling the sub-channel's initPopupCallBack at most once.
 */
package com.baidu.mgame.onesdk.notice;

import android.app.Activity;
import android.text.TextUtils;

import com.baidu.mgame.onesdk.OneSDKPopupCallBack;
import com.baidu.mgame.onesdk.model.RequestResultGetNoticePopup;
import com.baidu.mgame.onesdk.model.RequestResultGetPrivacyMsg;
import com.baidu.mgame.onesdk.model.RequestResultH5BeforePopup;
import com.baidu.mgame.onesdk.utils.LogUtils;
import com.baidu.mgame.onesdk.utils.PopUpUtil;
import com.baidu.mgame.onesdk.utils.ViewUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopupUtil {

    /**
     * 弹窗公告逻辑
     * 1、查询隐私协议弹窗
     * 2、查询公告弹窗
     * 3、查询H5游戏前弹窗
     *
     * @param subClass     在H5游戏前弹窗确认后回调给子渠道
     * @param activity     上下文
     * @param noticeResult 弹窗公告数据
     */
    public static void showPopup(final OneSDKPopupCallBack subClass,
                                 final Activity activity,
                                 final String noticeResult) {
        // All three entries are parsed before any dialog opens, and each parse is separate. A list
        // with only two entries still yields privacy and notice data and leaves the H5 result
        // unfilled.
        final RequestResultGetPrivacyMsg privacyMsg = parsePrivacyPop(noticeResult);
        final RequestResultGetNoticePopup noticePopup = parseNoticePop(noticeResult);
        final RequestResultH5BeforePopup h5Before = parseH5BeforePop(noticeResult);

        // The nesting sets the order: the notice check runs only inside the privacy check's
        // continuation, and the H5 step only inside the notice check's continuation.
        checkPrivacyProtectionVersion(activity, privacyMsg, subClass, new CallBack() {
            @Override
            public void onCallBack() {
                checkNoticePopup(activity, noticePopup, new CallBack() {
                    @Override
                    public void onCallBack() {
                        //进入游戏确认弹窗
                        if (!TextUtils.isEmpty(h5Before.getUrl()) &&
                                PopUpUtil.checkShowPopup(activity,
                                        PopUpUtil.H5BEFOREPOPUP_TYPE,
                                        h5Before.getId(),
                                        h5Before.getFrequency())) {

                            // The showing is recorded before the dialog opens, so the record
                            // exists even if the dialog is never closed.
                            PopUpUtil.pushH5BeforePopup(
                                    activity,
                                    h5Before.getId(),
                                    System.currentTimeMillis(),
                                    h5Before.getFrequency());

                            // The sub-channel is notified only when the H5 dialog reports
                            // onCancelShow, not when it opens.
                            ViewUtils.showH5WebViewDialog(activity, h5Before.getUrl(), new H5ShowCallBack() {

                                @Override
                                public void onCancelShow() {
                                    if (null != subClass) {
                                        subClass.initPopupCallBack();
                                    }
                                }
                            });
                        } else {
                            // An empty URL, or a frequency check that says no, skips the H5 page
                            // and notifies the sub-channel immediately.
                            if (null != subClass) {
                                subClass.initPopupCallBack();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * H5游戏前弹窗，取 list 的第三项
     *
     * @param value 弹窗公告数据
     * @return 解析结果，解析失败时为空对象
     */
    public static RequestResultH5BeforePopup parseH5BeforePop(String value) {
        // The result is created before the try block, so callers always get a non-null object,
        // even for null or malformed input.
        RequestResultH5BeforePopup result = new RequestResultH5BeforePopup();
        try {
            JSONObject object = new JSONObject(value);
            // optJSONArray returns null when "list" is absent, and the getJSONObject call on that
            // null throws. The catch then returns the still-empty result.
            JSONArray array = object.optJSONArray("list");
            // getJSONObject throws when the list has fewer than three entries. Because every later
            // line uses opt methods that don't throw, the fields are either all filled or none.
            JSONObject item = array.getJSONObject(2);
            result.setId(item.optInt("id"));
            result.setFrequency(item.optInt("frequency"));
            // optString yields "" for a missing "url", which showPopup treats as empty, so the H5
            // step is skipped.
            result.setUrl(item.optString("url"));
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 公告弹窗，取 list 的第二项
     *
     * @param value 弹窗公告数据
     * @return 解析结果，解析失败时为空对象
     */
    public static RequestResultGetNoticePopup parseNoticePop(String value) {
        RequestResultGetNoticePopup result = new RequestResultGetNoticePopup();
        try {
            JSONObject object = new JSONObject(value);
            JSONArray array = object.optJSONArray("list");
            JSONObject item = array.getJSONObject(1);
            // A missing "id" becomes -1 here, while a missing "frequency" becomes 0 through
            // optInt's default.
            result.setId(item.optInt("id", -1));
            result.setTitle(item.optString("title"));
            result.setText(item.optString("text"));
            result.setUrl(item.optString("url"));
            result.setFrequency(item.optInt("frequency"));
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 隐私协议，取 list 的第一项
     *
     * @param value 弹窗公告数据
     * @return 解析结果，解析失败时为空对象
     */
    public static RequestResultGetPrivacyMsg parsePrivacyPop(String value) {
        RequestResultGetPrivacyMsg result = new RequestResultGetPrivacyMsg();
        try {
            JSONObject object = new JSONObject(value);
            JSONArray array = object.optJSONArray("list");
            JSONObject privacy = array.getJSONObject(0);
            // is_open stays a raw string, and PopUpUtil.checkShowPrivacyProtection decides from it
            // whether to show the dialog.
            result.setIs_open(privacy.optString("is_open"));
            result.setTitle(privacy.optString("title"));
            result.setContent(privacy.optString("content"));
            result.setUrl(privacy.optString("url"));
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 隐私协议弹窗
     *
     * @param activity 上下文
     * @param privacy  隐私协议数据
     * @param subClass 子渠道回调
     * @param nextChk  隐私弹窗若不弹或确认弹后进行下一步的检查
     */
    public static void checkPrivacyProtectionVersion(Activity activity, RequestResultGetPrivacyMsg privacy, final OneSDKPopupCallBack subClass, final CallBack nextChk) {
        // Either branch reaches nextChk exactly once: from the dialog's callback when the dialog
        // is shown, otherwise synchronously on the caller's thread.
        if (PopUpUtil.checkShowPrivacyProtection(activity, privacy.getIs_open())) {
            // True is stored through PopUpUtil before the dialog is built or shown.
            PopUpUtil.pushPrivacyProtectionContent(activity, true);
            final PopupCustomDialog popupDialog = new PopupCustomDialog(activity);
            // Back and outside touches cannot dismiss the dialog, so the chain continues only
            // through the DialogCallBack set below.
            popupDialog.setCancelable(false);
            // setRootView builds the view from title, content and URL, and the same view is passed
            // to setContentView.
            popupDialog.setContentView(
                    popupDialog.setRootView(100001,
                            privacy.getTitle(),
                            privacy.getContent(),
                            privacy.getUrl()));

            popupDialog.setDialogCallBack(new PopupCustomDialog.DialogCallBack() {
                @Override
                public void onCallBack() {
                    nextChk.onCallBack();
                    LogUtils.i("refuse private policy");
                }
            });
            popupDialog.show();
        } else {
            nextChk.onCallBack();
            LogUtils.i("agree private policy");
        }
    }

    /**
     * 公告弹窗
     *
     * @param activity  上下文
     * @param notice    公告弹窗数据
     * @param nextChk   公告弹窗若不弹或关闭后进行下一步的检查
     */
    public static void checkNoticePopup(Activity activity, final RequestResultGetNoticePopup notice, final CallBack nextChk) {

        // This mirrors the H5 step: a frequency check decides whether to show, then the showing is
        // recorded before the dialog opens.
        if (PopUpUtil.checkShowPopup(activity,
                PopUpUtil.NOTICEPOPUP_TYPE,
                notice.getId(),
                notice.getFrequency())) {

            PopUpUtil.pushNoticePopup(
                    activity,
                    notice.getId(),
                    System.currentTimeMillis(),
                    notice.getFrequency());

            final PopupCustomDialog popupDialog = new PopupCustomDialog(activity);
            popupDialog.setCancelable(false);
            // The dialog is built the same way as the privacy dialog, with the notice text as its
            // body.
            popupDialog.setContentView(
                    popupDialog.setRootView(100002,
                            notice.getTitle(),
                            notice.getText(),
                            notice.getUrl()));

            popupDialog.setDialogCallBack(new PopupCustomDialog.DialogCallBack() {
                @Override
                public void onCallBack() {
                    // Closing the notice dialog is the only way the chain moves on to the H5 step
                    // while this dialog is shown.
                    nextChk.onCallBack();
                }
            });
            popupDialog.show();
        } else {
            nextChk.onCallBack();
        }
    }

    /**
     * 弹窗检查链的内部回调接口
     */
    interface CallBack {
        /**
         * The continuation handed from one check to the next; each check calls it once, when it
         * finishes or skips.
         */
        void onCallBack();
    }

    /**
     * 游戏前的H5弹窗关闭后
     * 回调给子渠道
     * */
     public interface H5ShowCallBack {
        /**
         * PopupUtil's implementation of this forwards to the sub-channel's initPopupCallBack.
         */
        void onCancelShow();
    }

}
