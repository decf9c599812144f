package me.cjd.http.params;

/**
 * 请求参数 的基类，使用了泛型参数，可以实现多种类型value
 */
public abstract class Param<T> {

	// key
	private String key ;
	
	/**
	 * The key is fixed at construction; subclasses supply the value through getValue.
	 */
	public Param(String key) {
		this.key = key ;
	}

	/**
	 * 获取key 属性
	 * @return 返回属性
	 */
	public String getKey() {
		return key;
	}

	/**
	 * 获取值 属性
	 * @return 返回值
	 */
	public abstract T getValue() ;
}
