/*
 * Decides whether startup popups should show, using SharedPreferences. The privacy popup keeps an
 * int flag. Notice and pre-game page popups keep a last-shown time per type and id under keys such
 * as "notice_5", which checkShowPopup compares against the frequency rule. The push methods record
 * state after a popup is shown or answered.
 */
package com.baidu.mgame.onesdk.utils;

import android.content.Context;

import java.util.Calendar;

/**
 * 启动弹窗的展示记录：隐私协议是否已同意，公告和H5页面上次展示的时间
 */
public class PopUpUtil {
    public static final String NOTICEPOPUP_TYPE = "notice";
    public static final String H5BEFOREPOPUP_TYPE = "h5before";

    private static final String PRIVACY_KEY = "privacy_agreed";

    public static boolean checkShowPrivacyProtection(Context context, String is_open) {
        // Shows only when the flag is "1" and no agreement is stored. Storing false resets the
        // stored value to 0, so the popup shows again next time.
        return "1".equals(is_open) && SharedPreferencesHelperUtil.getInstance(context).getIntValue(PRIVACY_KEY, 0) == 0;
    }

    public static void pushPrivacyProtectionContent(Context context, boolean agreed) {
        SharedPreferencesHelperUtil.getInstance(context).putIntValue(PRIVACY_KEY, agreed ? 1 : 0);
    }

    /**
     * @param frequency 1：每次启动，2：每天一次，3：只展示一次，其他值或没有id：不展示
     */
    public static boolean checkShowPopup(Context context, String type, int id, int frequency) {
        if (id <= 0) {
            return false;
        }
        // A stored 0 means the popup was never shown.
        long last = SharedPreferencesHelperUtil.getInstance(context).getLongValue(type + "_" + id, 0);
        switch (frequency) {
            case 1:
                return true;
            case 2:
                // Compares calendar days in local time, not 24-hour spans. Example: shown at 23:50
                // and checked at 00:10, the two day keys differ, so it shows again.
                return dayOf(last) != dayOf(System.currentTimeMillis());
            case 3:
                // Once any time is pushed for this id, the popup is blocked for good.
                return last == 0;
            default:
                return false;
        }
    }

    private static long dayOf(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // year*1000 + day of year gives each date its own number, since days run at most to 366.
        // Example: day 45 of year Y gives Y*1000+45. A stored 0 maps to a day in 1970, so a
        // never-shown popup always differs from today.
        return calendar.get(Calendar.YEAR) * 1000L + calendar.get(Calendar.DAY_OF_YEAR);
    }

    public static void pushNoticePopup(Context context, int id, long time, int frequency) {
        // Overwrites the previous time for this id. The time should be in epoch milliseconds, as
        // dayOf reads it.
        SharedPreferencesHelperUtil.getInstance(context).putLongValue(NOTICEPOPUP_TYPE + "_" + id, time);
    }

    public static void pushH5BeforePopup(Context context, int id, long time, int frequency) {
        SharedPreferencesHelperUtil.getInstance(context).putLongValue(H5BEFOREPOPUP_TYPE + "_" + id, time);
    }
}
