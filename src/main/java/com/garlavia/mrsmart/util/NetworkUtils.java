/*
 * Reports whether any of Wi-Fi, mobile or WiMAX is connected, and shows a long toast with the
 * no_network string. Each private check fetches the ConnectivityManager from the context and reads
 * the NetworkInfo for one network type.
 */
package com.garlavia.mrsmart.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.garlavia.mrsmart.R;

public class NetworkUtils {
	public static void toastNotAvailable(Context context) {
		Toast.makeText(context, context.getResources().getString(R.string.no_network), Toast.LENGTH_LONG).show();
	}
	
	public static boolean isNetworkAvailable(Context context) {
		
		// Checks run in the order Wi-Fi, mobile, WiMAX and stop at the first connected one.
		if(IsWifiAvailable(context) || Is3GAvailable(context) || IsWibroAvailable(context)) {
			return true;
		}
		return false;
	}
	
    /** Wifi 통신 가능 여부 체크 */
    private static boolean IsWifiAvailable(Context context){
        boolean bConnect = false;
         
        ConnectivityManager m_NetConnectMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a ConnectivityManager the network counts as unavailable.
        if(m_NetConnectMgr != null)
        {
            try
            {
                NetworkInfo info = m_NetConnectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Needs both available and connected; any exception, including a call on a null
                // NetworkInfo, is swallowed and leaves false.
                bConnect =  (info.isAvailable() && info.isConnected());
            }
            catch(Exception e){                
            }
        }
         
        return bConnect;
    }
    
    /** 3G 통신 가능 여부 체크 */
    private static boolean Is3GAvailable(Context context){
        boolean bConnect = false;
         
        ConnectivityManager m_NetConnectMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
         
        if(m_NetConnectMgr != null)
        {
            try
            {
                NetworkInfo info = m_NetConnectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                // Same rule as the Wi-Fi check, for the mobile data network.
                bConnect =  (info.isAvailable() && info.isConnected());
            }
            catch(Exception e){                
            }
        }
         
        return bConnect;
    }

    /** Wibro 통신 가능 여부 체크 */
    private static boolean IsWibroAvailable(Context context){
        boolean bConnect = false;
         
        ConnectivityManager m_NetConnectMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
         
        if(m_NetConnectMgr != null)
        {
            try
            {
                NetworkInfo info = m_NetConnectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
                // Same available-and-connected rule; failures leave false.
                bConnect =  (info.isAvailable() && info.isConnected());
            }
            catch(Exception e){                
            }
        }
         
        return bConnect;
        }	
}
