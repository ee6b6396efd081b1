/*
 * Shared base of the HTTP tests: Spring Boot starts the application on a random port against the
 * test databases, and each test drives it through a cookie-keeping HttpClient. Before every test,
 * emptyTables wipes the API and version tables and apiCache, so no records or cached entries carry
 * over. The request helpers build up from sendBytes through send to json and form. add creates an
 * API through the real /apigl/add endpoint and reads its generated RWID back from the database.
 */
package com.quavora.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quavora.z1.core.util.AesUtils;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.cache.CacheManager;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Runs the service against the test databases and calls it over HTTP as a client would.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
		"spring.datasource.url=jdbc:mariadb://localhost:3306/quavora_api_test?createDatabaseIfNotExist=true",
		"api.dbs.second.url=jdbc:mariadb://localhost:3306/quavora_api_test2?createDatabaseIfNotExist=true",
		"api.dbs.second.username=root" })
public abstract class ApiTestBase {

	/** The shipped AES key and iv of JIEKNR. */
	static final String AES_KEY = "CHANGE_ME_AESKEY", AES_IV = "CHANGE_ME_AES_IV";

	// The port the server bound, used by sendBytes for every URL.
	@LocalServerPort
	int port;

	@Autowired
	JdbcTemplate jdbc;

	@Autowired
	CacheManager cacheManager;

	/** Each test starts without a session. */
	HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	@BeforeEach
	void emptyTables() {
		jdbc.update("DELETE FROM core_apigl");
		jdbc.update("DELETE FROM core_apibbgl");
		// The cache is cleared along with the tables so nothing cached by an earlier test survives
		// into the next.
		cacheManager.getCache("apiCache").clear();
	}

	HttpResponse<String> send(String method, String path, String contentType, String body) throws Exception {
		return sendBytes(method, path, contentType, body == null ? null : body.getBytes(StandardCharsets.UTF_8));
	}

	HttpResponse<String> sendBytes(String method, String path, String contentType, byte[] body) throws Exception {
		// A null body sends no body at all, which the GET and DELETE calls without content rely
		// on.
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
				.method(method, body == null ? BodyPublishers.noBody() : BodyPublishers.ofByteArray(body));
		if (contentType != null) {
			request.header("Content-Type", contentType);
		}
		// The answer is always read as text, even for downloads, and callers parse it as JSON.
		return client.send(request.build(), BodyHandlers.ofString());
	}

	HttpResponse<String> json(String method, String path, Object body) throws Exception {
		return send(method, path, "application/json", JSON.toJSONString(body));
	}

	HttpResponse<String> form(String path, String body) throws Exception {
		return send("POST", path, "application/x-www-form-urlencoded", body);
	}

	void login() throws Exception {
		// The answer is ignored: the client's CookieManager keeps the session cookie, and a failed
		// login just leaves later calls anonymous.
		form("/login", "username=admin&password=admin");
	}

	static String encrypted(String script) throws Exception {
		return AesUtils.aesEncodeBase64(script, AES_KEY, AES_IV);
	}

	static JSONObject answer(HttpResponse<String> response) {
		return JSON.parseObject(response.body());
	}

	/** Adds an API through /apigl/add and gives its RWID. */
	String add(String luj, String parentId, String options, String script) throws Exception {
		// fastjson drops null map values by default, so a root API is sent without SYS_PARENTID
		// and an API without options without QINGQXX.
		Map<String, Object> api = new HashMap<>();
		api.put("LUJ", luj);
		// MINGC follows the path, e.g. m/root gives m_root.
		api.put("MINGC", luj.replace('/', '_'));
		api.put("SYS_PARENTID", parentId);
		api.put("QINGQXX", options);
		api.put("JIEKNR", script);
		HttpResponse<String> response = json("PUT", "/apigl/add", api);
		// Fails the test with the server's answer, so callers can rely on the returned id.
		if (!"OK".equals(answer(response).getString("state"))) {
			throw new AssertionError(response.body());
		}
		// Reading back by path works because add refuses a second record with the same LUJ.
		return jdbc.queryForObject("SELECT RWID FROM core_apigl WHERE LUJ = ?", String.class, luj);
	}

	/** Adds an API that anybody may call. */
	String addOpen(String luj, String script) throws Exception {
		return add(luj, null, "{\"isLogin\":false}", script);
	}
}
