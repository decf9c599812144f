package me.cjd.http.inter;

/**
 * 请求参数根接口
 */
public interface IParam {
	
	// 根接口，无实现内容
	
}
