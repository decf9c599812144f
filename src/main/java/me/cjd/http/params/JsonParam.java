/*
 * Carries one JSON string, stored as given, for use as a request body; it has no key.
 */
package me.cjd.http.params;

import me.cjd.http.inter.IParam;

/**
 * 请求参数实体对象，JSON 字符串作为 POST 请求主体
 */
public class JsonParam implements IParam {

	// JSON 字符串
	private String body ;

	public JsonParam(String body) {
		this.body = body ;
	}

	/**
	 * 获取请求主体 属性
	 * @return 返回 JSON 字符串
	 */
	public String getBody() {
		return body;
	}
}
