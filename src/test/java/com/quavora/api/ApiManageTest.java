/*
 * End-to-end checks of the /apigl management endpoints: sign-in, add, query, modify, remove,
 * download, upload and the version log under /apigl/version. Each test signs in, builds a small
 * tree of APIs through add from ApiTestBase and calls the endpoints over HTTP. It then reads
 * core_apigl rows directly through field, or the version entries through logs. Scripts are
 * answered and taken encrypted with the test key and iv, while the JIEKNR column holds the plain
 * text.
 */
package com.quavora.api;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quavora.api.service.CoreApiService;
import com.quavora.z1.core.util.AesUtils;

import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Managing APIs and their versions under /apigl.
 */
class ApiManageTest extends ApiTestBase {

	/**
	 * Injected so one test can switch the service's enable flag off directly.
	 */
	@Autowired
	CoreApiService coreApiService;

	/**
	 * Reads one column of one core_apigl row by RWID; queryForObject throws when no row matches,
	 * and a NULL column gives null, as the editing-off test relies on.
	 */
	String field(String rwid, String column) {
		return jdbc.queryForObject("SELECT " + column + " FROM core_apigl WHERE RWID = ?", String.class, rwid);
	}

	/**
	 * Version entries of the API with one BANBXW value, taken from the obj array of the answer.
	 */
	JSONArray logs(String apiId, int banbxw) throws Exception {
		return answer(json("POST", "/apigl/version/getlogs", Map.of("apiId", apiId, "banbxw", banbxw)))
				.getJSONArray("obj");
	}

	/**
	 * All version entries of the API, listed newest first, as the rollback test's order shows.
	 */
	JSONArray logs(String apiId) throws Exception {
		return answer(json("POST", "/apigl/version/getlogs", Map.of("apiId", apiId))).getJSONArray("obj");
	}

	@Test
	void signInIsNeededAndChecksThePassword() throws Exception {
		// Without a session the query is refused with 401.
		assertThat(form("/apigl/query", "").statusCode()).isEqualTo(401);
		// A wrong password sets up no session, so the next call is still refused with 401 and
		// state ERROR in its body.
		form("/login", "username=admin&password=wrong");
		HttpResponse<String> refused = form("/apigl/query", "");
		assertThat(refused.statusCode()).isEqualTo(401);
		assertThat(answer(refused).getString("state")).isEqualTo("ERROR");
		login();
		assertThat(answer(form("/apigl/query", "")).getString("state")).isEqualTo("OK");
	}

	@Test
	void addPlacesTheApiUnderItsParentAndRefusesAPathThatExists() throws Exception {
		login();
		// A root has no parent, so its SYS_PARENTS is just its own RWID; a child's is the parent's
		// chain, '_' and its own id.
		String root = add("m/root", null, null, "return 1");
		String child = add("m/child", root, null, "return 2");
		// RWID is 32 upper-case hex characters.
		assertThat(root).matches("[0-9A-F]{32}");
		assertThat(field(root, "SYS_PARENTS")).isEqualTo(root);
		assertThat(field(child, "SYS_PARENTS")).isEqualTo(root + "_" + child);
		JSONObject version = logs(child).getJSONObject(0);
		assertThat(version.getInteger("BANBXW")).isEqualTo(4);
		assertThat(version.getString("SYS_CREATOR")).isEqualTo("admin");
		assertThat(version.getString("IPDZ")).isEqualTo("127.0.0.1");

		// Only the path is sent, and the existing path alone is enough for a refusal.
		HttpResponse<String> again = json("PUT", "/apigl/add", Map.of("LUJ", "m/root"));
		assertThat(answer(again).getString("message")).isEqualTo("路径:m/root 已经存在.");
	}

	@Test
	void queryAnswersTheRecordsWithEncryptedScripts() throws Exception {
		login();
		String root = add("m/root", null, null, "return 1");
		add("m/child", root, null, "return 2");
		add("m/other", null, null, "return 3");
		// SYS_PARENTID filters to direct children, so m/other, another root, is left out.
		JSONArray children = answer(form("/apigl/query", "SYS_PARENTID=" + root)).getJSONArray("obj");
		assertThat(children).hasSize(1);
		JSONObject child = children.getJSONObject(0);
		assertThat(child.getString("LUJ")).isEqualTo("m/child");
		// The script comes back encrypted with the test key and iv; decrypting gives the stored
		// text.
		assertThat(child.getString("JIEKNR")).isNotEqualTo("return 2");
		assertThat(AesUtils.aesDecodeBase64(child.getString("JIEKNR"), AES_KEY, AES_IV)).isEqualTo("return 2");
		assertThat(answer(form("/apigl/query", "LUJ=m/other")).getJSONArray("obj")).hasSize(1);
	}

	@Test
	void modifyDecryptsTheScriptKeepsItsOwnPathAndMovesTheChildren() throws Exception {
		login();
		String root = add("m/root", null, null, "return 1");
		String other = add("m/other", null, null, "return 1");
		String child = add("m/child", root, null, "return 1");
		String grandchild = add("m/grandchild", child, null, "return 1");
		String greatgrandchild = add("m/greatgrandchild", grandchild, null, "return 1");

		// The script goes in encrypted and the parent moves from root to other while the path
		// stays m/child; keeping its own path must not count as a clash.
		HttpResponse<String> modified = json("POST", "/apigl/modify",
				Map.of("RWID", child, "LUJ", "m/child", "SYS_PARENTID", other, "JIEKNR", encrypted("return 5")));
		assertThat(answer(modified).getString("state")).as(modified.body()).isEqualTo("OK");
		assertThat(field(child, "JIEKNR")).isEqualTo("return 5");
		// Moving a node rewrites SYS_PARENTS for its whole subtree: every descendant's chain now
		// starts at other, e.g. other_child_grandchild_greatgrandchild for the deepest.
		assertThat(field(child, "SYS_PARENTS")).isEqualTo(other + "_" + child);
		assertThat(field(grandchild, "SYS_PARENTS")).isEqualTo(other + "_" + child + "_" + grandchild);
		assertThat(field(greatgrandchild, "SYS_PARENTS")).isEqualTo(other + "_" + child + "_" + grandchild + "_" + greatgrandchild);
		// The modification adds exactly one BANBXW 1 entry.
		assertThat(logs(child, 1)).hasSize(1);

		// Changing the path to one another record holds is refused.
		HttpResponse<String> clash = json("POST", "/apigl/modify", Map.of("RWID", child, "LUJ", "m/root"));
		assertThat(answer(clash).getString("message")).isEqualTo("路径:m/root 已经存在.");
	}

	@Test
	void removeRefusesAParentWithChildren() throws Exception {
		login();
		String root = add("m/root", null, null, "return 1");
		String child = add("m/child", root, null, "return 1");
		// Removing a node that still has children is refused; removing the leaf first works.
		HttpResponse<String> refused = json("DELETE", "/apigl/remove", List.of(root));
		assertThat(answer(refused).getString("message")).contains("子节点");
		assertThat(answer(json("DELETE", "/apigl/remove", List.of(child))).getString("state")).isEqualTo("OK");
		assertThat(jdbc.queryForList("SELECT RWID FROM core_apigl", String.class)).containsExactly(root);
		// The removal itself is logged as a BANBXW 3 entry for the removed id.
		assertThat(logs(child, 3)).hasSize(1);
	}

	@Test
	void designShowsTheApiId() throws Exception {
		login();
		// The apiId query parameter is written into the design page inside the apiId span.
		HttpResponse<String> page = form("/apigl/design?apiId=A1B2", "");
		assertThat(page.statusCode()).isEqualTo(200);
		assertThat(page.body()).contains("<span id=\"apiId\">A1B2</span>");
	}

	@Test
	void downloadAndUploadAnApiFile() throws Exception {
		login();
		String id = add("m/file", null, null, "return 1");
		// The _downloadid value comes back as a cookie named _downloadid plus that value, e.g. 9
		// gives _downloadid9=9.
		HttpResponse<String> file = send("GET", "/apigl/download?_downloadid=9&id=" + id, null, null);
		// The attachment name comes from the path m/file, with '/' turned into '_', plus .api.
		assertThat(file.headers().firstValue("Content-Disposition")).hasValue("attachment; filename=m_file.api");
		assertThat(file.headers().allValues("Set-Cookie")).anyMatch(cookie -> cookie.startsWith("_downloadid9=9"));
		JSONObject content = JSON.parseObject(file.body());
		assertThat(content.getString("RWID")).isEqualTo(id);

		// Script, options and path of the downloaded record are edited; after upload the script
		// and options are stored, but LUJ keeps m/file.
		content.put("JIEKNR", "return 2");
		content.put("QINGQXX", "{\"isLogin\":false}");
		content.put("LUJ", "m/elsewhere");
		String boundary = "b0undary";
		// Multipart body built by hand: an id field naming the record to overwrite and a file part
		// holding the edited JSON, parts split by --boundary and closed by --boundary--.
		String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"id\"\r\n\r\n" + id + "\r\n--" + boundary
				+ "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"m_file.api\"\r\nContent-Type: application/octet-stream\r\n\r\n"
				+ content.toJSONString() + "\r\n--" + boundary + "--\r\n";
		HttpResponse<String> uploaded = send("POST", "/apigl/upload", "multipart/form-data; boundary=" + boundary, body);
		assertThat(answer(uploaded).getString("state")).as(uploaded.body()).isEqualTo("OK");
		assertThat(field(id, "JIEKNR")).isEqualTo("return 2");
		assertThat(field(id, "QINGQXX")).isEqualTo("{\"isLogin\":false}");
		assertThat(field(id, "LUJ")).isEqualTo("m/file");
	}

	@Test
	void downloadAnswersErrorsForAnUnknownIdAndAnEmptyApi() throws Exception {
		login();
		// A null script counts as an empty API; download refuses it with a different message than
		// an unknown id.
		String empty = add("m/empty", null, null, null);
		assertThat(answer(send("GET", "/apigl/download?id=nothing", null, null)).getString("msg")).isEqualTo("导出失败：无法获取报表信息");
		assertThat(answer(send("GET", "/apigl/download?id=" + empty, null, null)).getString("msg")).isEqualTo("页面无数据,无法导出");
	}

	@Test
	void versionsListRollBackAndRecreateARemovedApi() throws Exception {
		login();
		String id = add("m/versioned", null, "{\"isLogin\":false}", "return 1");
		// One modify makes the script return 2, and the run endpoint answers it at once.
		json("POST", "/apigl/modify", Map.of("RWID", id, "JIEKNR", encrypted("return 2")));
		assertThat(answer(send("GET", "/apigl/run/m/versioned", null, null)).getInteger("obj")).isEqualTo(2);
		// The BANBXW 4 entry is the version written by add, holding 'return 1'.
		String first = logs(id, 4).getJSONObject(0).getString("RWID");

		// Rolling back to it restores the first script, so running the path answers 1 again.
		HttpResponse<String> rolledBack = send("GET", "/apigl/version/rolback?apiId=" + id + "&revisionId=" + first, null, null);
		assertThat(answer(rolledBack).getString("state")).as(rolledBack.body()).isEqualTo("OK");
		assertThat(answer(send("GET", "/apigl/run/m/versioned", null, null)).getInteger("obj")).isEqualTo(1);

		// Rolling back after remove brings the record back under the same RWID with the old
		// script.
		json("DELETE", "/apigl/remove", List.of(id));
		send("GET", "/apigl/version/rolback?apiId=" + id + "&revisionId=" + first, null, null);
		assertThat(field(id, "JIEKNR")).isEqualTo("return 1");
		// Newest first: the recreating rollback 4, remove 3, rollback 2, modify 1, add 4.
		assertThat(logs(id).stream().map(log -> ((JSONObject) log).getInteger("BANBXW"))).containsExactly(4, 3, 2, 1, 4);
	}

	@Test
	void pageAndLimitAnswerThatPageOfVersionsAndOfApisWithTheTotal() throws Exception {
		login();
		String id = add("m/paged", null, null, "return 1");
		add("m/second", null, null, "return 1");
		for (String version : List.of("v2", "v3", "v4")) {
			json("POST", "/apigl/modify", Map.of("RWID", id, "MIAOS", version, "JIEKNR", encrypted("return '" + version + "'")));
		}
		// Four entries exist, the add and three modifies; newest first, page 2 of size 2 holds v2,
		// taken from MIAOS, and the add entry.
		JSONObject page = answer(json("POST", "/apigl/version/getlogs", Map.of("apiId", id, "page", 2, "limit", 2)));
		assertThat(page.getLong("total")).isEqualTo(4);
		assertThat(page.getJSONArray("obj").stream().map(log -> ((JSONObject) log).getString("BANBMS"))).containsExactly("v2", "新增API");
		// Page 2 of size 1 holds m/second, while total still counts both APIs.
		JSONObject apis = answer(form("/apigl/query", "page=2&limit=1"));
		assertThat(apis.getLong("total")).isEqualTo(2);
		assertThat(apis.getJSONArray("obj").getJSONObject(0).getString("LUJ")).isEqualTo("m/second");
	}

	@Test
	void editingOffRefusesEveryChangeAndScriptWrites() throws Exception {
		login();
		// If the script ever ran it would set MIAOS on every row; the null check at the end shows
		// it did not.
		String id = add("m/writer", null, "{\"isLogin\":false}", "db.update(\"UPDATE core_apigl SET MIAOS = 'x'\")");
		String version = logs(id).getJSONObject(0).getString("RWID");
		// The bean may be a Spring proxy, so the flag is set on the unwrapped target object.
		Object service = AopTestUtils.getUltimateTargetObject(coreApiService);
		ReflectionTestUtils.setField(service, "enable", false);
		// Restored in finally so a failing assertion can't leave editing off for later tests that
		// share the cached Spring context.
		try {
			// Add, modify, remove, rollback and running a script are all refused with the same
			// message while the flag is off.
			List<HttpResponse<String>> changes = List.of(json("PUT", "/apigl/add", Map.of("LUJ", "m/new")),
					json("POST", "/apigl/modify", Map.of("RWID", id)),
					json("DELETE", "/apigl/remove", List.of(id)),
					send("GET", "/apigl/version/rolback?apiId=" + id + "&revisionId=" + version, null, null),
					send("GET", "/apigl/run/m/writer", null, null));
			for (HttpResponse<String> change : changes) {
				assertThat(answer(change).getString("message")).isEqualTo("api修改功能已经关闭");
			}
		} finally {
			ReflectionTestUtils.setField(service, "enable", true);
		}
		assertThat(field(id, "MIAOS")).isNull();
	}
}
