/*
 * Front end over ConnectByAp and the APN group and APN list providers. It tests whether a network
 * is connected, lists the AP group types, maps an AP title to an APN type, and stops a mobile
 * network feature. mapApType works through the QueryApList entries and then the order of the
 * QueryApGroup types.
 */
package oms.dataconnection.helper.v15;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class OMSConnectManager 
{
	public ConnectByAp mConnectHelper;
	Context context;
	
	public OMSConnectManager(Context context)
	{
		mConnectHelper = new ConnectByAp(context);
		this.context=context;
	}
	/**
     * 判断是否处于活动状态
     * 
     * @param context
     * @param key NetworkInfo.getTypeName() 与getExtraInfo()
     * @return
     */
    public boolean isActive(Context context, String key) {
        // Uses the context passed in, not the field. The key matches a CONNECTED network by either
        // its extra info or its type name.
        ConnectivityManager m = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (m != null) {
            NetworkInfo[] infos = m.getAllNetworkInfo();
            for (NetworkInfo ni : infos) {
                String type = ni.getTypeName();
                String extra = ni.getExtraInfo();
                if (ni.getState() == NetworkInfo.State.CONNECTED
                        && (TextUtils.equals(key, extra) 
                                || TextUtils.equals(key, type))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * ConnectivityManager.TYPE_*
     */
   
    public int getActiveType()
    {
    	 NetworkInfo info = mConnectHelper.mConnMgr.getActiveNetworkInfo();
         if(info != null)
         {
         	return info.getType();
         }
         return -1 ;
    }
    
    public Hashtable<String,String> getAPTypes()
    {
    	QueryApGroup queryApGroup= new QueryApGroup(context);
    	String[] type = queryApGroup.getApGroupType();
    	Hashtable<String,String> aps = null;
    	if(null != type && type.length > 0)
    	{
    		aps = new Hashtable<String,String>();
    		for(int i=0; i<type.length; i++)
    		{
    			aps.put(type[i], type[i]);
    		}
    	}
    	return aps;
    }
    
    /**
     * Collects the types of every QueryApList entry whose title equals ap1. If there is exactly
     * one distinct type, it is returned. If there are several, the first one in the AP group's
     * type order wins. For example, types {mms, wap} with group order [wap, mms] give wap.
     */
    public String mapApType(String ap1)
    {
    	if(ap1 == null)
    	{
    		return null;
    	}
    	QueryApGroup queryApGroup= new QueryApGroup(context);
    	String[] ap1Titles = queryApGroup.getApGroupTitle();
    	String[] ap1Types = queryApGroup.getApGroupType();
    	Set<String> ap2types = new HashSet<String>();
    	QueryApList queryApList = new QueryApList(context);
    	String[] ectitle = queryApList.getApTitle();
    	if(ectitle.length > 0)
    	{
    		for(int i=0; i<ectitle.length; i++)
    		{
    			if(ectitle[i] !=null && ectitle[i].equals(ap1))
    			{
    				ap2types.add(queryApList.getApType(i));
    			}
    		}
    	}
    	if(!ap2types.isEmpty())
    	{
    		if(ap2types.size() == 1)
    		{
    			return ap2types.iterator().next();
    		}else if(ap2types.size() > 1)
    		{
    			// LinkedHashSet keeps the provider's row order while dropping repeated types.
    			Set<String> todos = new LinkedHashSet<String>(Arrays.asList(ap1Types));
    			Iterator<String> interator = todos.iterator();
    			while(interator.hasNext())
    			{
    				String type = interator.next();
    				if(ap2types.contains(type))
    				{
    					return type;
    				}
    			}
    		}
    	}
    	if(ap1Titles != null && ap1Titles.length > 0)
    	{
    		for(int i=0; i<ap1Titles.length; i++)
    		{
    			if(ap1Titles[i].equals(ap1))
    			{
    				ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    				if(connMgr != null)
    				{
	    				connMgr.getAllNetworkInfo();
    				}
    			}
    		}
    	}
    	// If no mapping was found, the title is returned unchanged.
    	return ap1;
    }
    
    public void disConnect(String apType)
    {
    	// Always stops the feature on the mobile network type, whatever type is active.
    	mConnectHelper.mConnMgr.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, apType);
    }
    
    
}
