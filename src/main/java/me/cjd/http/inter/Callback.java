package me.cjd.http.inter;

import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * 用于回调的接口
 */
public interface Callback {

	/**
	 * 成功结果的回调
	 * @param content 响应消息主体字符串
	 * @param cookies 来自请求响应 Cookie
	 */
	public void onSuccess(String content, List<Cookie> cookies);
}
