/*
 * A Callback whose onSuccess ignores the response content and cookies.
 */
package me.cjd.http.call;

import java.util.List;

import me.cjd.http.inter.Callback;

import org.apache.http.cookie.Cookie;

/**
 * 空的回调接口实现
 */
public class EmptyCallback implements Callback {

	@Override
	public void onSuccess(String content, List<Cookie> cookies) {
	}
}
