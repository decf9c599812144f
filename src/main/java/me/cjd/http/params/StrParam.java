/*
 * Pairs a key, passed to the Param superclass, with a String value; both are stored as given, null
 * included.
 */
package me.cjd.http.params;

import me.cjd.http.inter.IParam;

/**
 * 请求参数实体对象，key-value值，value值为 String 对象
 */
public class StrParam extends Param<String> implements IParam {

	private String value ;

	public StrParam(String key, String value) {
		super(key);
		this.value = value ;
	}

	/**
	 * 获取值 属性
	 * @return 返回值
	 */
	@Override
	public String getValue() {
		return value;
	}
}
