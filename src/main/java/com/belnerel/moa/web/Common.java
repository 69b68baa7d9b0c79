package com.belnerel.moa.web;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import javax.microedition.midlet.MIDlet;

/**
 * Client-wide state and small stores. The "rms" items of the J2ME client are kept as Strings in
 * the SharedPreferences file named by the store, under the item's key.
 */
public class Common {

    private static Common instance;

    /** Areas offered at login as {label, code}; the code is appended to the login name. */
    public String[][] moa_area = {{"北京", "11"}, {"天津", "12"}, {"河北", "13"}, {"山西", "14"},
            {"内蒙古", "15"}, {"辽宁", "21"}, {"吉林", "22"}, {"黑龙江", "23"}, {"上海", "31"},
            {"江苏", "32"}, {"浙江", "33"}, {"安徽", "34"}, {"福建", "35"}, {"江西", "36"},
            {"山东", "37"}, {"河南", "41"}, {"湖北", "42"}, {"湖南", "43"}, {"广东", "44"},
            {"广西", "45"}, {"海南", "46"}, {"重庆", "50"}, {"四川", "51"}, {"贵州", "52"},
            {"云南", "53"}, {"西藏", "54"}, {"陕西", "61"}, {"甘肃", "62"}, {"青海", "63"},
            {"宁夏", "64"}, {"新疆", "65"}};

    /** Practices offered until the server sends the list of an area, as {label, code}. */
    public String[][] moa_practice = {{"默认", "0"}};

    public String UPDATEURL;

    public String UPDATEDESCRIBE;

    public boolean beFirstConnect = true;

    public static synchronized Common getInstance() {
        if (instance == null) {
            instance = new Common();
        }
        return instance;
    }

    /** The SIM operator code (MCC+MNC, e.g. "46003"), or null when there is none. */
    public static String getPhoneState(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        return operator == null || operator.length() == 0 ? null : operator;
    }

    /** The stored item, or null when it was never saved. */
    public String getRmsTextItem(String store, String key) {
        return MIDlet.getMIDlet().getSharedPreferences(store, Context.MODE_PRIVATE)
                .getString(key, null);
    }

    public void saveRmsTextItem(String store, String key, String value) {
        MIDlet.getMIDlet().getSharedPreferences(store, Context.MODE_PRIVATE).edit()
                .putString(key, value).commit();
    }

    /** The client version sent with every request: the versionName of the installed package. */
    public String getVerBuild() {
        Context context = MIDlet.getMIDlet();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

}
