/*
 * Runs WeChat login and sharing against a local HTTP server that answers the OAuth calls. Every
 * https URL is rerouted to it, and WeChat's package is installed. WeChat's replies are simulated
 * by creating WeChatSendActivity with WeChat's intent extras. Lua answers are polled, because the
 * token and user-info requests run on other threads.
 */
package com.valtavik.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.sun.net.httpserver.HttpServer;
import com.valtavik.AppTest;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WeChatTest extends AppTest {
	private static int port;
	private static boolean redirected;
	private HttpServer server;
	private final List<String> requests = new ArrayList<>();
	private String userInfo = "{\"unionid\":\"U1\",\"nickname\":\"Ann\",\"sex\":2,\"headimgurl\":\"http://img/a/0\"}";

	/** WeChat's OAuth server answered from loopback; the code's https requests are sent there. */
	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port, which is read back after start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/sns/", exchange -> {
			requests.add(exchange.getRequestURI().toString());
			// Paths ending in access_token get a fixed token. Every other path, the userinfo call,
			// gets the current userInfo field, which the test changes between logins.
			byte[] body = (exchange.getRequestURI().getPath().endsWith("access_token")
					? "{\"access_token\":\"AT\",\"openid\":\"OID\",\"expires_in\":7200}" : userInfo)
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		port = server.getAddress().getPort();
		// URL.setURLStreamHandlerFactory can be set only once per JVM and throws on a second call,
		// so a static flag guards it. The handler reads the static port, which each test updates.
		if (!redirected) {
			redirected = true;
			// Returning null for other protocols keeps the JVM's default handlers, which the
			// rerouted http connection needs.
			URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL url) throws IOException {
					return new URL("http://127.0.0.1:" + port + url.getFile()).openConnection();
				}
			});
		}
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** WeChat's reply, as WeChat starts the app's entry activity with it. */
	private static void reply(int command, int errCode, String code) {
		// The extras give the command type, error code, auth code and state. The tests below
		// expect errCode -2 to be answered as cancel.
		Robolectric.buildActivity(WeChatSendActivity.class, new Intent().putExtra("_wxapi_command_type", command)
				.putExtra("_wxapi_baseresp_errcode", errCode).putExtra("_wxapi_sendauth_resp_token", code)
				.putExtra("_wxapi_sendauth_resp_state", "ydcasino")).create();
	}

	/** Waits for the request threads to answer Lua with message. */
	private static boolean luaGets(String message) throws InterruptedException {
		for (int i = 0; i < 300 && !lua().contains(message); i++) {
			Thread.sleep(10);
		}
		return lua().contains(message);
	}

	private static boolean askedWeChat() {
		// Reading the next started activity consumes it, so each check sees only what was started
		// since the last one.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent != null && "com.tencent.mm".equals(intent.getPackage());
	}

	@Test
	public void loginGetsTokenAndUserInfoAndKeepsTheTokenUntilItFailsOrLogout() throws Exception {
		launch();
		WeChat.registerApp("wxid", "secret");
		assertTrue(WeChat.Inited && WeChat.isInstalled());
		WeChat.login(11);
		lua();
		assertTrue(askedWeChat());
		reply(1, 0, "CODE");
		// Expected mapping: sex 2 becomes 1, and a headimgurl ending in /0 now ends in /132.
		assertTrue(luaGets(
				"function 11: {\"uid\":\"U1\",\"name\":\"Ann\",\"sex\":1,\"avatar\":\"http:\\/\\/img\\/a\\/132\",\"result\":\"success\"}"));
		assertEquals(List.of("/sns/oauth2/access_token?appid=wxid&secret=secret&code=CODE&grant_type=authorization_code",
				"/sns/userinfo?access_token=AT&openid=OID"), requests);

		userInfo = "{\"unionid\":\"U1\",\"nickname\":\"Ann\",\"sex\":1,\"headimgurl\":\"\"}";
		WeChat.login(12);
		assertTrue(luaGets("function 12: {\"uid\":\"U1\",\"name\":\"Ann\",\"sex\":0,\"avatar\":\"\",\"result\":\"success\"}"));
		// Only the userinfo call is added and WeChat is not asked again, so the stored token was
		// reused.
		assertEquals(3, requests.size());
		assertFalse(askedWeChat());

		userInfo = "{\"errcode\":40001}";
		// After userinfo answers with an errcode, the login fails. The next login asks WeChat
		// without any request, so the token was dropped.
		WeChat.login(13);
		assertTrue(luaGets("function 13: {\"result\":\"fail\"}"));
		WeChat.login(14);
		lua();
		assertTrue(askedWeChat());
		assertEquals(4, requests.size());

		userInfo = "{\"unionid\":\"U2\",\"nickname\":\"Bo\",\"sex\":0,\"headimgurl\":\"x\"}";
		reply(1, 0, "CODE2");
		assertTrue(luaGets("function 14: {\"uid\":\"U2\",\"name\":\"Bo\",\"sex\":2,\"avatar\":\"x\",\"result\":\"success\"}"));
		WeChat.logout();
		// Logout drops the token too: the next login goes to WeChat, and the request count stays
		// at 6.
		WeChat.login(15);
		lua();
		assertTrue(askedWeChat());
		assertEquals(6, requests.size());
	}

	@Test
	public void cancelledLoginAndSharedMessage() throws Exception {
		launch();
		WeChat.registerApp("wxid", "secret");
		WeChat.login(21);
		reply(1, -2, null);
		assertTrue(lua().contains("function 21: {\"result\":\"cancel\"}"));
		assertTrue(askedWeChat());

		WeChat.shareToSession("Join my table", "http://example.invalid/table", 22);
		Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The share starts WeChatSendActivity; creating it with that intent sends the pending
		// message to WeChat.
		Robolectric.buildActivity(WeChatSendActivity.class, send).create();
		assertTrue(askedWeChat());
		reply(2, 0, null);
		List<String> lua = lua();
		assertTrue(lua.contains("global GameEvent: 9"));
		assertTrue(lua.contains("function 22: {\"result\":\"success\"}"));
	}
}
