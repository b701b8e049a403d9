/*
 * Accumulates a per-day ad revenue total in SharedPreferences and logs one event per revenue tier
 * the first time the day's total passes that tier's threshold. recorderIaaValue is the entry
 * point: it stores the context, then uses isSameDay to either add to the stored total or restart
 * it and reset the tier flags. It saves the result and hands it to logLtvValue. The tier flags
 * live in an IaaValueLtv serialized to JSON, so each tier is reported at most once until the total
 * is restarted. All storage goes through the private helpers at the bottom, which share one
 * preferences file.
 */
package com.adsdk.android.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.adsdk.android.adconfig.AdEvent;
import com.adsdk.android.adconfig.IaaValueLtv;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AdValueUtils {
    /**
     * Divisor that turns the stored long revenue into the double reported in events, and the
     * multiplier for thresholds; a stored 250000 is reported as 0.25.
     */
    public static final double AD_UNIT_VALUE = 1000000;
    /**
     * Milliseconds in one day, 86,400,000.
     */
    public static final int ONE_DAY = 24 * 60 * 60 * 1000;
    /**
     * Name of the private SharedPreferences file that every helper below reads and writes.
     */
    private static final String FILE_NAME = "MavlADSDK_sp";
    private static final String TAG = "Utils";
    public static final String PREF_IAA_DAY_COUNT = "pref_iaa_day_count";
    public static final String PREF_IAA_LAST_TIME = "pref_iaa_last_time";
    public static final String PREF_INSTALL_TIME_FOR_AD = "pref_install_time_for_ad";
    public static final String PREF_IAA_LTV_VALUE = "pref_iaa_ltv_value";
    // current day iaa value
    public static final String PREF_IAA_VALUE = "pref_iaa_value";
    public static final String S_USER_REVENUE = "Ad_User_Revenue";
    public static final String S_TOP10 = "AdLTV_OneDay_Top10Percent";
    public static final String S_TOP20 = "AdLTV_OneDay_Top20Percent";
    public static final String S_TOP30 = "AdLTV_OneDay_Top30Percent";
    public static final String S_TOP40 = "AdLTV_OneDay_Top40Percent";
    public static final String Config_TOP10 = "s_ad_top10percent";
    public static final String Config_TOP20 = "s_ad_top20percent";
    public static final String Config_TOP30 = "s_ad_top30percent";
    public static final String Config_TOP40 = "s_ad_top40percent";
    /**
     * Set only by recorderIaaValue and read by isSameDay, recordInstallTime and the LTV helpers,
     * so those depend on that call having run first.
     */
    private static Context mContext;
    /**
     * Optional threshold overrides, read in the order top10, top20, top30, top40; when non-null
     * and non-empty, indices 0 to 3 are all read.
     */
    public static Double[] firebaseConfigValues;

    /**
     * Compares the day's total against four thresholds scaled by AD_UNIT_VALUE and logs each
     * crossed tier whose flag is still set. With the defaults, a total of 250000 exceeds 100000
     * and 200000, so the top40 and top30 events fire with revenue 0.25, while 300000 and 400000
     * are not reached. A zero threshold disables its tier, and the same bundle is reused for every
     * event fired in the call.
     */
    private static void logLtvValue(AdEvent adEvent, long iaaValue) {
        double top10Threshold = 0.4;
        double top20Threshold = 0.3;
        double top30Threshold = 0.2;
        double top40Threshold = 0.1;

        if (firebaseConfigValues != null && firebaseConfigValues.length > 0) {
            top10Threshold = firebaseConfigValues[0];
            top20Threshold = firebaseConfigValues[1];
            top30Threshold = firebaseConfigValues[2];
            top40Threshold = firebaseConfigValues[3];
        }

        // Zero or negative totals log nothing and leave the flags untouched.
        if (iaaValue > 0) {
            IaaValueLtv ltv = getIaaValueLtv();
            Bundle bundle = new Bundle();
            bundle.putDouble(S_USER_REVENUE, iaaValue / AD_UNIT_VALUE);
            // top 40
            if (top40Threshold != 0 && iaaValue > (top40Threshold * AD_UNIT_VALUE) && ltv.isTop40()) {
                adEvent.logEvent(S_TOP40, bundle);
                // Clearing and saving the flag right after logging keeps this tier from firing
                // again on later calls before the total restarts.
                ltv.setTop40(false);
                saveIaaValueLtv(ltv);
            }

            // top 30
            if (top30Threshold != 0 && iaaValue > (top30Threshold * AD_UNIT_VALUE) && ltv.isTop30()) {
                adEvent.logEvent(S_TOP30, bundle);
                ltv.setTop30(false);
                saveIaaValueLtv(ltv);
            }

            // top 20
            if (top20Threshold != 0 && iaaValue > (top20Threshold * AD_UNIT_VALUE) && ltv.isTop20()) {
                adEvent.logEvent(S_TOP20, bundle);
                ltv.setTop20(false);
                saveIaaValueLtv(ltv);
            }

            // top 10
            if (top10Threshold != 0 && iaaValue > (top10Threshold * AD_UNIT_VALUE) && ltv.isTop10()) {
                adEvent.logEvent(S_TOP10, bundle);
                ltv.setTop10(false);
                saveIaaValueLtv(ltv);
            }
        }
    }

    /**
     * Prefers the package manager's first install time; when the lookup fails or yields 0, it
     * falls back to the stored install time, or to one millisecond before now if none is stored.
     */
    private static long getInstallTime(Context context) {
        long firstInstallTime = 0;
        try {
            firstInstallTime =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (firstInstallTime == 0) {
            // 如果包管理返回值为0，则说明 不支持 && 之前没存本地时间
            firstInstallTime = getLong(context, PREF_INSTALL_TIME_FOR_AD, System.currentTimeMillis() - 1);
        }

        return firstInstallTime;
    }

    /**
     * Stores the current time as the install time only when none is stored yet, so repeated calls
     * keep the first value.
     */
    public static void recordInstallTime() {
        long date = getLong(mContext, PREF_INSTALL_TIME_FOR_AD, 0);
        if (date == 0) {
            saveLong(mContext, PREF_INSTALL_TIME_FOR_AD, System.currentTimeMillis());
        }
    }

    /**
     * Assigning mContext first is required because isSameDay, getIaaValueLtv and saveIaaValueLtv
     * all read it.
     */
    public static void recorderIaaValue(Context context, long iaaValue,AdEvent adEvent) {
        mContext = context;
        // current day iaa value
        long currentDayIaaValue = getLong(mContext, PREF_IAA_VALUE, 0);
        long targetIaaValue = 0;

        // A new day or a failed date check restarts the total from this value and removes the
        // stored tier flags, so every tier can fire again.
        if (isSameDay()) {
            // Subtracting first keeps the check itself from overflowing; with a stored total of
            // Long.MAX_VALUE - 5 and a new value of 10, the headroom 5 is less than 10, so the
            // total is clamped.
            if ((Long.MAX_VALUE - currentDayIaaValue) < iaaValue) {
                // long's max value, cause roll back? its said that when value reach 9223372036854775807, the value will become "-9223372036854775808"

                targetIaaValue = Long.MAX_VALUE;
            } else {
                // add
                targetIaaValue = iaaValue + currentDayIaaValue;
            }
        } else {
            // clear iaa value ltv
            saveIaaValueLtv(null);
            // add
            targetIaaValue = iaaValue;
        }

        // save data
        saveLong(context, PREF_IAA_VALUE, targetIaaValue);

        // log ltv events
        logLtvValue(adEvent,targetIaaValue);
    }

    /**
     * 判断 是否在同一天
     */
    private static boolean isSameDay() {
        // PREF_IAA_LAST_TIME is rewritten only on the first call and when the day changes, so it
        // holds a time from the day the current total started.
        long currentTimeMillis = System.currentTimeMillis();

        long date = getLong(mContext, PREF_IAA_LAST_TIME, -1);
        // With no stored time this is the first record, so the time is saved and true is returned,
        // and the value adds to the default total of 0.
        if (date == -1) {
            // first record iaa value
            saveLong(mContext, PREF_IAA_LAST_TIME, currentTimeMillis);
            return true;
        }

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // Formatting to yyyy-MM-dd and parsing back truncates each time to midnight in the
            // default time zone; 23:50 yesterday and 00:10 today then differ in DAY_OF_MONTH, so
            // the call counts as a new day.
            Date lastDay = sdf.parse(sdf.format(new Date(date)));
            Calendar lastTimeCal = Calendar.getInstance();
            lastTimeCal.setTime(lastDay);

            Date currentDay = sdf.parse(sdf.format(new Date()));
            Calendar currentDayCal = Calendar.getInstance();
            currentDayCal.setTime(currentDay);

            if (currentDayCal.get(Calendar.YEAR) == lastTimeCal.get(Calendar.YEAR) &&
                    currentDayCal.get(Calendar.MONTH) == lastTimeCal.get(Calendar.MONTH) &&
                    currentDayCal.get(Calendar.DAY_OF_MONTH) == lastTimeCal.get(Calendar.DAY_OF_MONTH)) {
                return true;
            } else {
                // save time
                saveLong(mContext, PREF_IAA_LAST_TIME, currentTimeMillis);
                return false;
            }
        } catch (Exception e) {
            // Any failure falls through to false, which makes recorderIaaValue restart the total
            // without updating the stored time.
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns the stored tier flags, or a fresh all-enabled object when nothing is stored, the
     * JSON parses to null, or parsing throws.
     */
    private static IaaValueLtv getIaaValueLtv() {
        try {
            String iaaValueLtvString  = getString(mContext, PREF_IAA_LTV_VALUE, "");
            IaaValueLtv ltv = new Gson().fromJson(iaaValueLtvString, IaaValueLtv.class);
            if (ltv == null) {
                ltv = new IaaValueLtv();
            }

            return ltv;
        } catch (Exception e) {
            return new IaaValueLtv();
        }
    }

    /**
     * Passing null removes the key, so the next getIaaValueLtv returns all tiers enabled.
     */
    private static void saveIaaValueLtv(IaaValueLtv ltv) {
        if (ltv != null) {
            saveString(mContext, PREF_IAA_LTV_VALUE, new Gson().toJson(ltv));
        } else {
            // 清空数据
            remove(mContext, PREF_IAA_LTV_VALUE);
        }
    }

    public static Map<String,Object> adjustTokenmap = new HashMap<>();
    //--------------------------------shared utils------------------------------------

    private static String getString(Context context, String key, String defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, defaultValue);
    }

    private static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(key, defaultValue);
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so an
     * immediate read sees the new value.
     */
    private static void saveLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.apply();
    }
    private static void saveString(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    private static void remove(Context context, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.apply();
    }
}
