/*
 * Shows a short-duration toast from either a string resource id or a literal string. Each call
 * creates and shows a new Toast, so repeated calls produce separate toasts one after another.
 */
package com.veltanix.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	/**
	 * 显示内容
	 * @param context
	 * @param resId
	 */
    public static void show(Context context,int resId) {
    	Toast toast = Toast.makeText(context, resId ,
				Toast.LENGTH_SHORT);		
    	toast.show();
    } 
    
    /**
     * 显示内容
     * @param context
     * @param string
     */
    public static void show(Context context,String string) {
    	Toast toast = Toast.makeText(context, string ,
    			Toast.LENGTH_SHORT);		
    	toast.show();
    } 
}
