/*
 * Delegates to HttpCore TextUtils.isEmpty, so a string made only of spaces is not empty.
 */
package me.cjd.http.utils;

import org.apache.http.util.TextUtils;

/**
 * 字符串工具类
 */
public class StringUtil {

	/**
	 * 判断字符串是否为空
	 * @param str 字符串
	 * @return 为 null 或长度为 0 时返回 true
	 */
	public static boolean isEmpty(String str) {
		return TextUtils.isEmpty(str);
	}
}
