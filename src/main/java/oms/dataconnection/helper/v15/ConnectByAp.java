/*
 * Requests a mobile network feature for an APN type through ConnectivityManager and binds the
 * process to the network of the resulting interface. connect(String,long) starts the request and,
 * while it is still in progress, blocks on a semaphore. ServiceHandler releases that semaphore
 * after each state-change message from NetworkConnectivityListener, after onNetworkChanged has
 * updated mNetInterface. mNetInterface is shared: null means no result, "" means the default
 * "internet" network, and any other value is an interface name. The handler uses the creating
 * thread's looper, so a connect that waits must run on another thread, or the messages can never
 * be handled.
 */
package oms.dataconnection.helper.v15;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.Hashtable;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class ConnectByAp 
{

    private static final String TAG = ConnectByAp.class.getSimpleName();

    /**
     * Starts with no permits; each handled state-change message adds one.
     */
    private Semaphore semaphore = new Semaphore(0);
    private Context mContext;
    private ServiceHandler mServiceHandler;
    public String mNetInterface;

    public ConnectivityManager mConnMgr;

    public ConnectByAp(Context context) {
        mContext = context;
        mConnMgr = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        mServiceHandler = new ServiceHandler(Looper.myLooper(), context);
    }

    public boolean connect(int netType, String ap, long timeout) {
        switch (netType) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_WIFI:
                break;

            default:
                return false;
        }
        if (ap == null || mServiceHandler == null) {
            return false;
        }
         // Starts the feature and returns false whatever the outcome, without waiting.
         mConnMgr.startUsingNetworkFeature(netType, ap);
         return false;
    }

    public boolean connect(String apType, long timeout) {
        if (apType == null || mServiceHandler == null) {
            return false;
        }
        // only the answer to this request counts: no earlier interface name or state change
        mNetInterface = null;
        semaphore.drainPermits();

        int ret = mConnMgr
                .startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, apType);
        // As handled here, startUsingNetworkFeature returns 1 while the request is still starting
        // and 0 when the feature is already active; any other value leaves mNetInterface null, so
        // connect returns false.
        switch (ret) {
            // request started, wait for the state change
            case 1:
                waitNotification(timeout);
                break;

                // already active
                case 0:
                    // The "internet" type means the default network, shown by an empty name.
                    if (TextUtils.equals("internet", apType)) {
                        mNetInterface = "";
                        break;
                    }
                    NetworkInfo[] list = mConnMgr.getAllNetworkInfo();
                    for (NetworkInfo info : list) {
                        if (TextUtils.equals(apType, info.getTypeName())
                                && info.isConnected()) {
                            mNetInterface = getInterfaceName(info);
                            break;
                        }
                    }

                    break;

            default:
                break;
        }
        // A non-empty name binds the process to that interface's network; an empty name passes
        // null, which clears the binding.
        if (mNetInterface != null) {
            if (mNetInterface.length() > 0) {
                setInterface(mNetInterface);
            } else {
                setInterface(null);
            }
        } else {
            Log.e(TAG, "connect failed, no interface name return");
        }

        return mNetInterface != null;
    }

    /**
     * 获取当前活动连接类型和接入点,为null表示未连接
     */
    
    public int getActiveType()
    {
    	 NetworkInfo info = mConnMgr.getActiveNetworkInfo();
         if(info != null)
         {
         	return info.getType();
         }
         return -1 ;
    }
    
    public String getActiveApType() {
       
        NetworkInfo info = mConnMgr.getActiveNetworkInfo();
        if ((null != info) )
        {
            return info.getTypeName();
        }
        return null;
    }
    
    /**
     * Keys and values are both the type name, so repeated types collapse to one entry; returns
     * null when there is no network info.
     */
    public Hashtable getAPTypes()
    {
    	NetworkInfo[] info = mConnMgr.getAllNetworkInfo();
    	Hashtable<String,String> aps = null;
    	if(null != info && info.length > 0)
    	{
    		aps = new Hashtable<String,String>();
    		for(int i=0; i<info.length; i++)
    		{
    			NetworkInfo ai = info[i];
    			Log.e("apType","name: "+ai.getExtraInfo()+"  type:"+ai.getTypeName()+"  preference: "+mConnMgr.getNetworkPreference());
    			aps.put(ai.getTypeName(), ai.getTypeName());
    		}
    	}
    	return aps;
    }
    
    /**
     * Reads the type column of the APN row with this _id and passes it on; with no matching row
     * the type is null and connect returns false.
     */
    public boolean connect(int netId, long timeout) {
        if (netId == -1) {
            return false;
        }
        Cursor apn = mContext.getContentResolver().query(QueryApList.Carriers.CONTENT_URI,
                new String[] {
                    "type"
                },
                String.format("%s=\"%s\"", "_id", netId), null, null);
        if (apn == null) {
            return false;
        }

        String apType = null;
        if (apn.moveToNext()) {
            apType = apn.getString(0);
        }
        apn.close();
        return connect(apType, timeout);
    }

    /**
     * Stock NetworkInfo has no interface name: it is read from the link properties of the
     * network with the same type and extra info.
     */
    private String getInterfaceName(NetworkInfo info) {
        // Returns the interface of the first network whose type and extra info both match.
        for (Network n : mConnMgr.getAllNetworks()) {
            NetworkInfo ni = mConnMgr.getNetworkInfo(n);
            LinkProperties lp = mConnMgr.getLinkProperties(n);
            if (ni != null && lp != null && ni.getType() == info.getType()
                    && TextUtils.equals(ni.getExtraInfo(), info.getExtraInfo())) {
                return lp.getInterfaceName();
            }
        }
        return null;
    }

    /**
     * Stock Socket has no setInterface: the process is bound to the network of that interface,
     * or to the default network for null.
     */
    private void setInterface(String ifname) {
        Network network = null;
        // The last matching network wins; with no match, or a null name, network stays null and
        // the process falls back to the default network.
        for (Network n : mConnMgr.getAllNetworks()) {
            LinkProperties lp = mConnMgr.getLinkProperties(n);
            if (ifname != null && lp != null && ifname.equals(lp.getInterfaceName())) {
                network = n;
            }
        }
        mConnMgr.bindProcessToNetwork(network);
    }

    public void disconnect() {
        mServiceHandler.disconnect();
        mServiceHandler = null;
    }


    /**
     * Splits the timeout into about 100 slices. For example, 5000 ms gives 50 ms slices and at
     * most 99 tries, about 4950 ms. Any timeout of 100 or less uses 1 ms slices. A timeout of 0 or
     * less polls every 300 ms without counting, so it waits until a permit arrives. The first
     * state change of any kind ends the wait, even if mNetInterface is still null.
     */
    private void waitNotification(long timeout) {
        long sleep = 0;
        if (timeout <= 0) {
            sleep = 300;
        } else if (timeout <= 100) {
            sleep = 1;
        } else {
            sleep = timeout / 100;
        }

        // without a timeout, wait until the state changes
        int i = 1;
        while (i < 100 && !waitState(sleep)) {
            if (timeout > 0) {
                i++;
            }
        }
    }

    /**
     * A wait of zero or less blocks until a permit is released; an interrupt returns false.
     */
    public boolean waitState(long millisec) {
        try {
            if (millisec > 0) {
                return semaphore.tryAcquire(millisec, TimeUnit.MILLISECONDS);
            }
            semaphore.acquire();

            return true;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void notifyState() {
        semaphore.release();
    }


    public class ServiceHandler extends Handler {
        private static final int EVENT_DATA_STATE_CHANGED = 1;
        private NetworkConnectivityListener mConnectivityListener;

        public ServiceHandler(Looper looper, Context context) {
            super(looper);
            mConnectivityListener = new NetworkConnectivityListener(context);
            mConnectivityListener.setServiceHandler(this, EVENT_DATA_STATE_CHANGED);
            mConnectivityListener.startListening();
        }

        @Override
        public void handleMessage(Message msg) {
            // A state change updates mNetInterface and then releases a permit; any other message
            // code also releases one. Only a missing listener returns without releasing.
            switch (msg.what) {
                case EVENT_DATA_STATE_CHANGED:
                    if (mConnectivityListener != null) {
                        onNetworkChanged(mConnectivityListener.getNetworkInfo());
                        break;
                    }
                    return;
            }
            notifyState();
        }

        /**
         * Stops listening. After ConnectByAp.disconnect, mServiceHandler is null, so both connect
         * methods that check it return false.
         */
        public void disconnect() {
            mConnectivityListener.stopListening();
        }
    }




     void onNetworkChanged(NetworkInfo info)
    {
        if ((null == info) )
        {
            return;
        }
        String apType = info.getTypeName();
        NetworkInfo.State state = info.getState();
        // Only a CONNECTED state sets mNetInterface, from whatever network reported the change. In
        // the other branches the value is left as it is.
        if (state == NetworkInfo.State.CONNECTED)
        {
            if (TextUtils.equals("internet", apType))
            {
                mNetInterface = "";
            }
            else
            {
                mNetInterface = getInterfaceName(info);
            }
        }
        else if (state == NetworkInfo.State.DISCONNECTED)
        {
            NetworkInfo.DetailedState detailedState = info.getDetailedState();
            String reason = info.getReason();
            if (detailedState != NetworkInfo.DetailedState.FAILED)
            {
                if (TextUtils.equals(reason,"deactivedByNetwork"))
                {
                }
                else if (TextUtils.equals(reason,"roamingOn"))
                    return ;
            }
        }
      }
}
