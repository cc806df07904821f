/*
 * Carries one web API parameter as a key, a text value and a flag saying whether it is part of the
 * request signature. Parameters sort by key, and GetSign uses that order so the MD5 signature over
 * the flagged ones does not depend on the order they were added in.
 */
package com.quararen.base;

import android.annotation.SuppressLint;

import com.quararen.lib.MD5Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * WebAPI参数对象
 */
public class BaseWebServiceParam implements Comparable<BaseWebServiceParam> {

    public BaseWebServiceParam(String key, String value, boolean isSign) {
        this.Key = key;
        this.Value = value;
        this.IsSign = isSign;
    }

    public BaseWebServiceParam(String key, double value, boolean isSign) {
        this.Key = key;
        this.Value = String.valueOf(value);
        this.IsSign = isSign;
    }

    public BaseWebServiceParam(String key, int value, boolean isSign) {
        this.Key = key;
        this.Value = String.valueOf(value);
        this.IsSign = isSign;
    }

    public String Key;
    public String Value;
    public boolean IsSign;

    /**
     * Ordering is by key alone, so two parameters with the same key count as equal for sorting.
     */
    @Override
    public int compareTo(BaseWebServiceParam another) {
        return Key.compareTo(another.Key);
    }

    /************************************************************* 调用WebApi公共方法 **********************************************************/

    /**
     * 获取当前时间字符串
     */
    @SuppressLint("SimpleDateFormat")
    public static String GetSendTime() {
        // 获取时间
        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(); // 取时间
        return myFormatter.format(date);
    }

    /**
     * 精确获取符合API要求的签名算法
     */
    public static String GetSign(ArrayList<BaseWebServiceParam> paramList) {
        String token = "YOUR_API_SIGN_TOKEN";
        String sign = "";
        String signSource = token;
        if (paramList != null) {
            // Sorts the caller's list in place, so the list stays reordered after this call
            // returns.
            Collections.sort(paramList);
            for (int i = 0; i < paramList.size(); i++) {
                BaseWebServiceParam p = paramList.get(i);
                if (p != null) {
                    if (p.IsSign) {
                        signSource += p.Key + p.Value;
                    }
                }
            }
        }

        // The signed text is the token, then the key and value of every flagged parameter in key
        // order, then the token again, with spaces turned into %20; e.g. flagged b=2 and a=1 give
        // token + a1b2 + token.
        signSource += token;// 尾数加入密钥
        signSource = signSource.replace(" ", "%20");
        try {
            // The result is MD5Util's digest of that text in UTF-8, upper-cased, or an empty
            // string if hashing fails.
            sign = MD5Util.getMD5(signSource, "utf-8");
            sign = sign.toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sign;
    }
}
