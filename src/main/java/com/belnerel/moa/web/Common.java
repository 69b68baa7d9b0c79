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
    public String[][] moa_area = {{"北京", "11"}, {"上海", "31"}, {"广东", "44"}};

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
