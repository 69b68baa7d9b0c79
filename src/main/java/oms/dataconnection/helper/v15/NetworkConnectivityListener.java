package oms.dataconnection.helper.v15;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

/**
 * Listens for connectivity broadcasts, keeps the NetworkInfo of the last one and sends the
 * registered handler a message on each.
 */
public class NetworkConnectivityListener {

    private final Context mContext;
    private Handler mHandler;
    private int mWhat;
    private NetworkInfo mNetworkInfo;
    private boolean mListening;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (mHandler != null) {
                mHandler.sendEmptyMessage(mWhat);
            }
        }
    };

    public NetworkConnectivityListener(Context context) {
        mContext = context;
    }

    public void setServiceHandler(Handler handler, int what) {
        mHandler = handler;
        mWhat = what;
    }

    public void startListening() {
        if (!mListening) {
            mContext.registerReceiver(mReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            mListening = true;
        }
    }

    public void stopListening() {
        if (mListening) {
            mContext.unregisterReceiver(mReceiver);
            mListening = false;
        }
    }

    /**
     * The network info of the last broadcast, or null before the first one.
     */
    public NetworkInfo getNetworkInfo() {
        return mNetworkInfo;
    }
}
