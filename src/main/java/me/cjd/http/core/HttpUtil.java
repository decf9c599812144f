package me.cjd.http.core;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import me.cjd.http.inter.Callback;
import me.cjd.http.inter.IParam;
import me.cjd.http.params.FileParam;
import me.cjd.http.params.JsonParam;
import me.cjd.http.params.StrParam;
import me.cjd.http.utils.StringUtil;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Http请求支持工具类
 */
public class HttpUtil {
	
	/**
	 * 默认字符集编码
	 */
	public static final String DEFAULT_CHATSET = "UTF-8";
	
	/**
	 * Cookies 缓存对象
	 */
	private static final BasicCookieStore COOKIE_STORE = new BasicCookieStore();
	
	/**
	 * 执行请求
	 * @param request 请求对象
	 * @throws IOException 
	 */
	private static final String request(HttpUriRequest request, Callback call) throws IOException {
		// A new client is created for every call and closed, with its response, when the call ends;
		// the cookie list comes from the class-wide static store, not from this client alone.
		// 创建Http 客户端对象
		// 返回响应消息
		try (CloseableHttpClient client = HttpClients.custom().setDefaultCookieStore(COOKIE_STORE).build();
				CloseableHttpResponse response = client.execute(request)) {
			// 响应主体
			HttpEntity entity = response.getEntity();
			// cookies
			List<Cookie> cookies = COOKIE_STORE.getCookies() ;
			// 获取请求结果：没有响应主体（如 204）时为 null，未声明编码时按 UTF-8 读取
			String result = (entity == null ? null : EntityUtils.toString(entity, DEFAULT_CHATSET));
			// 释放链接
			EntityUtils.consume(entity);
			// 回调
			if (call != null) {
				// The callback runs only after the body was read without an IOException; anything it
				// throws other than IOException reaches the caller of get or post.
				call.onSuccess(result, cookies);
			}
			return result;
		}
	}
	
	/**
	 * 发送GET请求
	 * @param url 链接
	 * @return Http响应内容
	 */
	public static final String get(String url) {
		// The cast picks the array overload, since a bare null would match both the List and the
		// array overloads.
		return get(url, (StrParam[]) null, null);
	}
	
	/**
	 * 发送GET请求
	 * @param url 链接
	 * @param call 回调接口
	 * @return Http响应内容
	 */
	public static final String get(String url, Callback call) {
		return get(url, (StrParam[]) null, call);
	}
	/**
	 * 发送GET请求
	 * @param url 链接
	 * @param params 参数列表
	 * @return Http响应内容
	 */
	public static final String get(String url, List<StrParam> params) {
		return get(url, params, null);
	}
	
	/**
	 * 发送GET请求
	 * @param url 链接
	 * @param params 参数列表
	 * @param callback 回调接口
	 * @return Http响应内容
	 */
	public static final String get(String url, List<StrParam> params, Callback callback) {
		// A null list stays null, so no headers are added.
		return get(url, (params == null ? null : params.toArray(new StrParam[params.size()])), callback);
	}

	/**
	 * 发送GET请求
	 * @param url 链接地址
	 * @param params 请求参数，作为请求头发送
	 * @return 返回响应实体对应的 <code> String </code> 字符串
	 */
	public static final String get(String url, StrParam[] params, Callback callback) {
		// Null is returned here without any request, the same value as for a network failure.
		if (StringUtil.isEmpty(url)) {
			return null;
		}
		RequestBuilder builder = RequestBuilder.get().setUri(url);
		// 参数作为请求头添加
		if (params != null && params.length > 0) {
			for (StrParam param : params) {
				builder.addHeader(param.getKey(), param.getValue());
			}
		}
		HttpUriRequest request = builder.build() ;
		// IOException is printed and turned into a null return.
		try {
			return request(request, callback) ;
		} catch (IOException e) {
			System.err.println("HttpUtil get方法请求链接发生错误，链接 = " + url);
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 发送POST请求
	 * @param url 链接
	 * @param param 参数
	 * @return Http响应内容
	 */
	public static final String post(String url, IParam param) {
		// The single parameter is wrapped in a one-element array and sent as a url-encoded form.
		return post(url, new IParam[] {param});
	}
	
	/**
	 * 发送POST请求
	 * @param url 链接
	 * @param params 参数列表
	 * @return Http响应内容
	 */
	public static final String post(String url, List<IParam> params) {
		return post(url, params, null);
	}
	
	/**
	 * 发送POST请求
	 * @param url 链接
	 * @param params 参数列表
	 * @param callback 回调接口
	 * @return Http响应内容
	 */
	public static final String post(String url, List<IParam> params, Callback callback) {
		// List overloads default to a url-encoded form, not multipart.
		return post(url, params, callback, false);
	}
	
	/**
	 * 发送POST请求
	 * @param url 链接
	 * @param params 参数列表
	 * @param callback 回调接口
	 * @param isMultipart 是否是 POST 的 multipart/form-data 数据
	 * @return Http响应内容
	 */
	public static final String post(String url, List<IParam> params, Callback callback, boolean isMultipart) {
		return post(url, (params == null ? null : params.toArray(new IParam[params.size()])), callback, isMultipart);
	}
	
	/**
	 * 发送POST请求
	 * @param url 链接
	 * @param params 参数列表
	 * @return Http响应内容
	 */
	public static final String post(String url, IParam[] params) {
		return post(url, params, null);
	}
	
	/**
	 * 发送POST请求
	 * @param url 链接
	 * @param params 参数列表
	 * @param callback 回调接口
	 * @return Http响应内容
	 */
	public static final String post(String url, IParam[] params, Callback callback) {
		return post(url, params, callback, false);
	}
	
	/**
	 * 发送POST请求
	 * @param url 链接
	 * @param params 参数列表
	 * @param callback 回调接口
	 * @param isMultipart 是否是 POST 的 multipart/form-data 数据
	 * @return Http响应内容
	 */
	public static final String post(String url, IParam[] params, Callback callback, boolean isMultipart) {
		// 消息实体
		HttpEntity entity = null;
		// Params must be non-null here and below; iterating a null array throws
		// NullPointerException.
		if (isMultipart) {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			for (IParam param : params) {
				if (param instanceof StrParam) {
					StrParam p = ((StrParam) param);
					builder.addTextBody(p.getKey(), p.getValue(), ContentType.TEXT_PLAIN.withCharset(DEFAULT_CHATSET));
				} else if (param instanceof FileParam) {
					FileParam p = ((FileParam) param);
					builder.addBinaryBody(p.getKey(), p.getValue());
				} else {
					// Unknown parameter types are reported and skipped; the request is still sent.
					System.err.println("HttpUtil post方法不支持的参数类型 [" + param.getClass().getName() + "]");
				}
			}
			entity = builder.build();
		} else {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>() ;
			try {
				// A JsonParam replaces the form body, so StrParams collected alongside it are
				// dropped; with several JsonParams the last one wins.
				boolean isJsonBody = false ;
				for (IParam param : params) {
					if (param instanceof StrParam) {
						StrParam p = (StrParam) param ;
						nvps.add(new BasicNameValuePair(p.getKey(), p.getValue())) ;
					} else if (param instanceof JsonParam) {
						isJsonBody = true ;
						JsonParam p = (JsonParam) param ;
						entity = new StringEntity(p.getBody(), Charset.forName(DEFAULT_CHATSET)) ;
					} else if (param instanceof FileParam) {
						System.err.println("HttpUtil post方法，请将isMultipart设为true") ;
					} else {
						System.err.println("HttpUtil post方法不支持的参数类型 [" + param.getClass().getName() + "]");
					}
				}
				if (!isJsonBody) {
					// With no JsonParam and no StrParam this builds an empty form body.
					entity = new UrlEncodedFormEntity(nvps , DEFAULT_CHATSET);
				}
			} catch (UnsupportedEncodingException e) {
				// The request is still sent with whatever entity was set before the failure.
				System.err.println("HttpUtil post方法编码类型不正确");
				e.printStackTrace();
			}
		}
		// 创建 POST 请求
		HttpPost request = new HttpPost(url) ;
		// 设置请求实体对象
		request.setEntity(entity);
		try {
			return request(request, callback) ;
		} catch (IOException e) {
			System.err.println("HttpUtil post方法请求链接发生错误，链接 = " + url);
			e.printStackTrace();
		}
		return null ;
	}
	
	/**
	 * 发送POST请求
	 * @param url 链接地址
	 * @param content json形式的内容
	 * @param callback 回调接口
	 */
	public static final void json(String url, String content, Callback callback) {
		// The response string is discarded; only the callback sees the body.
		post(url, new IParam[]{new JsonParam(content)}, callback) ;
	}
}
