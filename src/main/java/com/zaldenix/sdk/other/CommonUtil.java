/*
 * Hashes text, hands out ids, tests bit flags, checks whether a package is installed and replaces
 * substrings, each as an independent static helper. The only state shared between calls is the
 * atomic counter behind nextId.
 */
package com.zaldenix.sdk.other;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicLong;

import timber.log.Timber;

/*
 * 常用工具方法
 */
public class CommonUtil {
    
    /**
     * Holds the id that nextId returns next. It starts at 1, so the first call returns 1.
     */
    private static final AtomicLong counter = new AtomicLong(1L);


    /**
    * sha1摘要
    * @param text 原文
    * @return 小写十六进制摘要，出错时为空串
    */
    public static String sha1Hex(String text) {
        StringBuilder sb = new StringBuilder();
        try{
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // text is not null-checked; a null text throws inside the try and also ends in the
            // empty-string result.
            byte[] result = digest.digest(text.getBytes("UTF-8"));

            for (byte b : result) {
                // %02X pads each byte to two hex digits and prints negative bytes unsigned, e.g.
                // 0x0A gives "0A" and -1 gives "FF". The 20-byte digest yields 40 characters.
                sb.append(String.format("%02X", b));
            }

            return sb.toString().toLowerCase();
        }catch (Exception e){
            return "";
        }
    }

    public static long nextId(){
        // Compare-and-set retry loop: if another thread moved the counter between get and
        // compareAndSet, it reads again, so concurrent callers do not get the same value before a
        // wrap.
        for (;;) {
            long current = counter.get();
            long next = current + 1L;
            // When current is Long.MAX_VALUE - 1, next would be Long.MAX_VALUE, so the counter
            // resets to 1 while current is still returned.
            if (next > Long.MAX_VALUE-1) {
                next = 1L;
            }
            if (counter.compareAndSet(current, next))
                return current;
        }

    }



    /**
     * 判断标记位
     * @param flags flags
     * @param flag flag
     * @return hasFlag
     */
    public static boolean hasFlag (final int flags, final int flag) {
        // True when any bit of flag is set in flags. For example, flags 0b0110 with flag 0b0100
        // gives true, and flag 0 always gives false.
        return (flags & flag) != 0;
    }

    public static boolean isPackageNameExist(String packageName, Context context) {
        try {
            // An uninstalled package raises NameNotFoundException, which is logged and reported as
            // false.
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            if (info == null) {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e);
            return false;
        }
        return true;
    }

    public static String replaceText(String text , String target ,String replacement) {
        // Null or empty text returns null, not the input.
        if(TextUtils.isEmpty(text)){
            return null;
        }
        return text.replace(target,replacement);
    }

}
