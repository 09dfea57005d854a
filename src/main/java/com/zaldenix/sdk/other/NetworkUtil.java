/*
 * Answers two checks for the SDK: whether the device seems to be online, and whether the app holds
 * a given permission. Each check falls back to a fixed answer when it cannot ask the system.
 */
package com.zaldenix.sdk.other;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.PermissionChecker;

public class NetworkUtil {

    /**
     * 是否连接网络
     */
    
    public static boolean isConnected(Context context) {
        
        if(context==null){
            return false;
        }

        //check permission 
        int internetPermission = context.checkCallingOrSelfPermission("android.permission.INTERNET");
        // Without INTERNET, the device is treated as offline.
        if (internetPermission == PackageManager.PERMISSION_DENIED){
            return false;
        }
        
        //need not ACCESS_NETWORK_STATE permission
        int networkStatePermission = context
                .checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE");
        // Without ACCESS_NETWORK_STATE the network cannot be queried, so the device is assumed to
        // be online.
        if (networkStatePermission == PackageManager.PERMISSION_DENIED){
            return true;
        }
        
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info.isConnected();
        } catch (NullPointerException e) {
            return false;
        }
    }
    
	/**
	 * Below API 23 every permission counts as granted.
	 */
	public static boolean hasPermission(Context context, String permission) {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    		int targetSdkVersion;
    		try {
    			final PackageInfo info = context.getPackageManager().getPackageInfo(
    					context.getPackageName(), 0);
    			targetSdkVersion = info.applicationInfo.targetSdkVersion;
    		} catch (Exception e) {
    			// If the package lookup fails, the target of 0 falls through to the
    			// PermissionChecker path.
    			targetSdkVersion = 0;
    			e.printStackTrace();
    		}
    		if (targetSdkVersion >= Build.VERSION_CODES.M) {
    			return context.checkSelfPermission(permission)
    					== PackageManager.PERMISSION_GRANTED;
    		} else {
    			// For apps targeting below API 23, the support PermissionChecker also consults
    			// app-ops, which the plain check does not.
    			return PermissionChecker.checkSelfPermission(context, permission)
    					== PermissionChecker.PERMISSION_GRANTED;
    		}
    	}
    	return true;
    }
    

}
