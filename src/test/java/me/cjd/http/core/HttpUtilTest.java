/*
 * Starts one JDK HttpServer before any test and stops it after all of them. Each test builds
 * params, calls a static HttpUtil method, and checks the returned or called-back text. The echo
 * handler lays that text out as a method line, then header lines, then a blank line, then the
 * body. Tests share the server, url and request counter, and the cookie test shows that a cookie
 * from one call reappears on a later one. Two tests need cases the echo handler cannot produce, so
 * they use an unbound port or a hand-written socket peer instead.
 */
package me.cjd.http.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import me.cjd.http.call.EmptyCallback;
import me.cjd.http.inter.Callback;
import me.cjd.http.inter.IParam;
import me.cjd.http.params.FileParam;
import me.cjd.http.params.JsonParam;
import me.cjd.http.params.StrParam;

import org.apache.http.cookie.Cookie;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Runs HttpUtil against an echo server on 127.0.0.1 that answers with the method, headers and body it received.
 */
public class HttpUtilTest {

	/**
	 * Created once for the whole class and shared by every test; url ends in a slash so tests can
	 * append paths such as "cookie".
	 */
	private static HttpServer server ;
	private static String url ;
	/**
	 * Counts every request that reaches echo, so a test can prove a call never got to the server.
	 */
	private static final AtomicInteger REQUESTS = new AtomicInteger();

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 picks any free port, and the real port is read back into url.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", HttpUtilTest::echo);
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	private static void echo(HttpExchange exchange) throws IOException {
		REQUESTS.incrementAndGet();
		if (exchange.getRequestURI().getPath().equals("/cookie")) {
			// Only the /cookie path sets a cookie, so the cookie test can check that it is stored
			// and sent back on a later plain request.
			exchange.getResponseHeaders().add("Set-Cookie", "sid=abc; Path=/");
		}
		StringBuilder echo = new StringBuilder(exchange.getRequestMethod()).append('\n');
		// The JDK Headers class normalizes names to a capital first letter and lower case after
		// it, which is why tests expect "Content-type" and "Token"; repeated values are joined
		// with a comma.
		for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
			echo.append(header.getKey()).append(": ").append(String.join(", ", header.getValue())).append('\n');
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		for (int b; (b = in.read()) != -1;) {
			body.write(b);
		}
		// The empty line separates headers from body, so body checks use endsWith with a leading
		// newline to match only the body.
		echo.append('\n').append(body.toString("UTF-8"));
		byte[] bytes = echo.toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	@Test
	public void getSendsParamsAsHeaders() {
		// Params given to get are expected back as request headers, not as a query string.
		String body = HttpUtil.get(url, Arrays.asList(new StrParam("Token", "abc"), new StrParam("Lang", "zh")));
		assertTrue(body, body.startsWith("GET\n"));
		assertTrue(body, body.contains("Token: abc\n"));
		assertTrue(body, body.contains("Lang: zh\n"));
	}

	@Test
	public void postSendsUtf8Form() {
		String body = HttpUtil.post(url, Arrays.<IParam>asList(new StrParam("name", "张三"), new StrParam("age", "3")));
		assertTrue(body, body.startsWith("POST\n"));
		assertTrue(body, body.contains("Content-type: application/x-www-form-urlencoded; charset=UTF-8\n"));
		// The name value arrives percent-encoded from its UTF-8 bytes, and the pairs keep their
		// list order.
		assertTrue(body, body.endsWith("\nname=%E5%BC%A0%E4%B8%89&age=3"));
	}

	@Test
	public void jsonPostsBodyAndCallsBack() {
		// A one-element array lets the anonymous callback store a result; the assertion relies on
		// json calling back before it returns.
		final String[] seen = new String[1];
		HttpUtil.json(url, "{\"a\":1}", new Callback() {
			@Override
			public void onSuccess(String content, List<Cookie> cookies) {
				seen[0] = content;
			}
		});
		assertTrue(seen[0], seen[0].endsWith("\n{\"a\":1}"));
	}

	@Test
	public void multipartSendsTextAndFile() throws Exception {
		File file = File.createTempFile("upload", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), "file content".getBytes(StandardCharsets.UTF_8));
		// The JsonParam is not supported in multipart and is skipped.
		String body = HttpUtil.post(url, new IParam[] {new StrParam("note", "你好"), new FileParam("upload", file), new JsonParam("{}")}, new EmptyCallback(), true);
		assertTrue(body, body.contains("Content-type: multipart/form-data; boundary="));
		assertTrue(body, body.contains("name=\"note\""));
		// The CRLF blank lines around each value match only part contents, not headers or
		// boundaries.
		assertTrue(body, body.contains("\r\n\r\n你好\r\n"));
		assertTrue(body, body.contains("name=\"upload\"; filename=\"" + file.getName() + "\""));
		assertTrue(body, body.contains("\r\n\r\nfile content\r\n"));
		assertTrue(body, !body.contains("{}"));
	}

	@Test
	public void formSkipsFileAndUnknownParams() {
		// The file "x" need not exist because form encoding skips FileParam, and the anonymous
		// IParam is dropped too, leaving only a=1.
		String body = HttpUtil.post(url, new IParam[] {new StrParam("a", "1"), new FileParam("upload", new File("x")), new IParam() {}});
		assertTrue(body, body.contains("Content-type: application/x-www-form-urlencoded"));
		assertTrue(body, body.endsWith("\na=1"));
	}

	@Test
	public void callbackGetsCookiesThatAreSentBack() {
		final List<Cookie> seen = new ArrayList<Cookie>();
		HttpUtil.get(url + "cookie", new Callback() {
			@Override
			public void onSuccess(String content, List<Cookie> cookies) {
				seen.addAll(cookies);
			}
		});
		// Exactly one cookie, parsed from the Set-Cookie header, reaches onSuccess.
		assertEquals(1, seen.size());
		assertEquals("sid", seen.get(0).getName());
		assertEquals("abc", seen.get(0).getValue());
		// This later request has no cookie params, yet it carries sid, so cookies persist between
		// HttpUtil calls in this class.
		String body = HttpUtil.get(url);
		assertTrue(body, body.contains("Cookie: sid=abc\n"));
	}

	@Test
	public void errorsReturnNull() throws Exception {
		int before = REQUESTS.get();
		assertNull(HttpUtil.get(""));
		// An empty URL yields null without any request reaching echo.
		assertEquals(before, REQUESTS.get());
		int closed;
		// Binding and then closing gives a port with nothing listening, so the POST fails to
		// connect and must return null.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		assertNull(HttpUtil.post("http://127.0.0.1:" + closed + "/", new StrParam("a", "1")));
	}

	@Test
	public void noContentReturnsNullAndClosesTheConnection() throws Exception {
		try (final ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			// An array lets the lambda set the result, and peer.join makes that write visible to
			// this thread.
			final int[] afterResponse = {0};
			Thread peer = new Thread(() -> {
				try (Socket s = socket.accept()) {
					s.setSoTimeout(3000);
					InputStream in = s.getInputStream();
					// Reads the request head up to its blank line, answers 204, then waits for the client to close.
					for (int b, n = 0; n < 4 && (b = in.read()) != -1;) {
						// n counts consecutive CR or LF bytes, so four in a row means the request
						// head ended with "\r\n\r\n".
						n = (b == '\r' || b == '\n') ? n + 1 : 0;
					}
					s.getOutputStream().write("HTTP/1.1 204 No Content\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
					// -1 means the client closed its side; -2 marks any IOException, including the
					// 3 s read timeout.
					afterResponse[0] = in.read();
				} catch (IOException e) {
					afterResponse[0] = -2;
				}
			});
			peer.start();
			// A 204 response has no content, so get must return null.
			assertNull(HttpUtil.get("http://127.0.0.1:" + socket.getLocalPort() + "/"));
			peer.join();
			// Only end-of-stream passes, so HttpUtil must close the connection after the empty
			// response.
			assertEquals(-1, afterResponse[0]);
		}
	}
}
