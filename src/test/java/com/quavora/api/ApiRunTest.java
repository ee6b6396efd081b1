/*
 * End-to-end checks of running stored Groovy scripts through /apigl/run/<path>. They cover the
 * login and right rules in an API's options and how parameters reach the script from query
 * strings, forms, JSON and multipart bodies. They also cover declared parameter checks, the db
 * helper's tables, statements, paging and named sources, and that a modified script runs at once.
 * Most tests store a script with add or addOpen from ApiTestBase, then call it with run or send.
 */
package com.quavora.api;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Running APIs under /apigl/run/.
 */
class ApiRunTest extends ApiTestBase {

	/** Answers the parameters that reach the script, as text. */
	static final String ECHO = "def seen = [:]; for (k in ['n', 'd', 'list', 'code', 'body', 'USERID']) { if (binding.hasVariable(k)) seen[k] = binding.getVariable(k)?.toString() };"
			+ " if (binding.hasVariable('f')) seen.f = f[0].originalFilename + ':' + f[0].bytes.encodeHex(); return seen";

	/**
	 * Declares n as Integer, d with default dv, list as Array, code checked by a regex and s by a
	 * script expression; ECHO reports what each became.
	 */
	static final String ECHO_OPTIONS = "{\"isLogin\":false,\"param\":[{\"name\":\"n\",\"type\":\"Integer\"},{\"name\":\"d\",\"defalut\":\"dv\"},"
			+ "{\"name\":\"list\",\"type\":\"Array\"},{\"name\":\"code\",\"isCheck\":\"regex\",\"regex\":\"[a-z]+\"},"
			+ "{\"name\":\"s\",\"isCheck\":\"script\",\"regex\":\"s.length() < 3\"}]}";

	/**
	 * Calls the API's path by GET and parses the JSON answer.
	 */
	JSONObject run(String pathAndQuery) throws Exception {
		return answer(send("GET", "/apigl/run/" + pathAndQuery, null, null));
	}

	@Test
	void loginRuleOfTheApi() throws Exception {
		login();
		addOpen("r/open", "return 'open'");
		add("r/closed", null, "{\"isLogin\":true}", "return USERID");
		add("r/bare", null, null, "return 1");
		assertThat(run("r/closed").getString("obj")).isEqualTo("admin");
		// A new client has no cookie store, so the session is gone and later calls are anonymous.
		client = java.net.http.HttpClient.newHttpClient();

		assertThat(run("r/open").getString("obj")).isEqualTo("open");
		HttpResponse<String> closed = send("GET", "/apigl/run/r/closed", null, null);
		assertThat(closed.statusCode()).isEqualTo(401);
		assertThat(answer(closed).getString("state")).isEqualTo("ERROR");
		// Options without isLogin still need a session, so r/bare answers 401 as well.
		assertThat(send("GET", "/apigl/run/r/bare", null, null).statusCode()).isEqualTo(401);
		// An unknown path is not a 401 but an ERROR whose msg wraps the not-found message.
		JSONObject unknown = run("r/unknown");
		assertThat(unknown.getString("state")).isEqualTo("ERROR");
		assertThat(unknown.getString("msg")).startsWith("api调用出错误:").contains("API:r/unknown 不存在");
	}

	@Test
	void parametersReachTheScriptFromEveryKindOfRequest() throws Exception {
		login();
		add("r/echo", null, ECHO_OPTIONS, ECHO);
		addOpen("r/plain", ECHO);
		// From the query string n arrives as 5, d takes its default, 'a,b' becomes a two-item list
		// and USERID is the signed-in user.
		assertThat(run("r/echo?n=5&list=a,b&code=abc").getJSONObject("obj"))
				.isEqualTo(Map.of("n", "5", "d", "dv", "list", "[a, b]", "code", "abc", "USERID", "admin"));
		// A form body wins over the same name in the query, so n is 7, not 1, and d is
		// URL-decoded.
		assertThat(answer(form("/apigl/run/r/echo?n=1", "n=7&d=x%20y")).getJSONObject("obj")).containsEntry("n", "7").containsEntry("d", "x y");
		// A JSON object's fields become parameters; an array value keeps its JSON text.
		assertThat(answer(send("POST", "/apigl/run/r/echo", "application/json", "{\"n\":8,\"list\":[\"p\",\"q\"]}")).getJSONObject("obj"))
				.containsEntry("n", "8").containsEntry("list", "[\"p\",\"q\"]");
		// A JSON body that is not an object reaches the script whole, as body.
		assertThat(answer(send("POST", "/apigl/run/r/echo", "application/json", "[1,2]")).getJSONObject("obj")).containsEntry("body", "[1,2]");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write("--xx\r\nContent-Disposition: form-data; name=\"f\"; filename=\"a.bin\"\r\n\r\n".getBytes(StandardCharsets.UTF_8));
		// These bytes are not valid UTF-8, so sendBytes is used and the script sees them raw, as
		// hex ff0080.
		body.write(new byte[] { (byte) 0xff, 0, (byte) 0x80 });
		body.write("\r\n--xx--\r\n".getBytes(StandardCharsets.UTF_8));
		assertThat(answer(sendBytes("POST", "/apigl/run/r/plain", "multipart/form-data; boundary=xx", body.toByteArray())).getJSONObject("obj"))
				.containsEntry("f", "a.bin:ff0080");
	}

	@Test
	void declaredParametersAreChecked() throws Exception {
		login();
		// Swaps the closing ']}' for more entries: r required, plus day, b, l and x with types.
		add("r/checked", null, ECHO_OPTIONS.replace("]}", ",{\"name\":\"r\",\"require\":1},{\"name\":\"day\",\"type\":\"Date\"},"
				+ "{\"name\":\"b\",\"type\":\"Boolean\"},{\"name\":\"l\",\"type\":\"Long\"},{\"name\":\"x\",\"type\":\"Double\"}]}"), ECHO);
		// Checks fail on the first bad parameter, so each call below gives r=1 to pass the
		// required check and breaks one other rule.
		assertThat(answer(send("GET", "/apigl/run/r/checked", null, null)).getString("message")).isEqualTo("参数[r]不允许为空");
		assertThat(answer(send("GET", "/apigl/run/r/checked?r=1&n=x", null, null)).getString("message")).isEqualTo("参数[n] 数据格式有误");
		assertThat(answer(send("GET", "/apigl/run/r/checked?r=1&code=ABC", null, null)).getString("message")).isEqualTo("参数[code] 数据格式有误");
		// abcd has 4 characters and fails s.length() < 3; ab passes further down.
		assertThat(answer(send("GET", "/apigl/run/r/checked?r=1&s=abcd", null, null)).getString("message")).isEqualTo("参数[s] 数据格式有误");
		// Month 13 is refused; the accepted form below is date plus hours and minutes, the space
		// sent as %20.
		assertThat(answer(send("GET", "/apigl/run/r/checked?r=1&day=2026-13-01", null, null)).getString("message")).isEqualTo("参数[day] 数据格式有误");
		assertThat(run("r/checked?r=1&s=ab&n=3&day=2026-12-01%2008:30").getString("state")).isEqualTo("OK");
		// JSON values matching the declared Boolean, Long and Double types pass.
		HttpResponse<String> typed = send("POST", "/apigl/run/r/checked", "application/json", "{\"r\":1,\"b\":true,\"l\":5,\"x\":1.5}");
		assertThat(answer(typed).getString("state")).as(typed.body()).isEqualTo("OK");
	}

	@Test
	void rightListNeedsAListedResId() throws Exception {
		login();
		add("r/guarded", null, "{\"isLogin\":false,\"right\":[\"R1\"]}", "return 1");
		// With a right list, a call without resId is refused, an unlisted resId gives ERROR and
		// only R1 runs.
		assertThat(run("r/guarded").getString("msg")).isEqualTo("无权限调用");
		assertThat(run("r/guarded?resId=R2").getString("state")).isEqualTo("ERROR");
		assertThat(run("r/guarded?resId=R1").getInteger("obj")).isEqualTo(1);
	}

	@Test
	void tableStatementsAndPaging() throws Exception {
		login();
		// The script creates its table if needed and empties it first, so each run starts from the
		// same three rows.
		addOpen("r/table", "db.execNoResult('CREATE TABLE IF NOT EXISTS run_table (id int PRIMARY KEY, name varchar(20))');"
				+ " def t = db.table('run_table'); t.delete();"
				+ " t.insert([[id: 1, name: 'a'], [id: 2, name: 'b'], [id: 3, name: 'c']]);"
				+ " db.table('run_table').key('id', 2).update([name: 'bb']);"
				+ " db.table('run_table').where('id = #{gone}').delete();"
				+ " return [count: db.table('run_table').count(),"
				+ " named: db.table('run_table').where([name: 'bb']).columns(['id', 'name']).list(),"
				+ " ordered: db.table('run_table').orderBy([id: 'desc']).list().collect { it.id },"
				+ " one: db.selectOne('SELECT name FROM run_table WHERE id = :id', [id: 1])]");
		// gone=3 fills #{gone}, deleting id 3; with id 2 renamed bb, count is 2, desc order gives
		// 2,1 and the :id query answers a.
		JSONObject obj = run("r/table?gone=3").getJSONObject("obj");
		assertThat(obj.getInteger("count")).isEqualTo(2);
		assertThat(obj.getJSONArray("named").getJSONObject(0)).isEqualTo(Map.of("id", 2, "name", "bb"));
		assertThat(obj.getJSONArray("ordered")).containsExactly(2, 1);
		assertThat(obj.getString("one")).isEqualTo("a");

		addOpen("r/paged", "db.select('SELECT * FROM core_apigl ORDER BY LUJ')");
		// Two APIs exist and LUJ order puts r/paged before r/table, so page 2 of size 1 is r/table
		// with total 2.
		JSONObject page = run("r/paged?page=2&limit=1");
		assertThat(page.getLong("total")).isEqualTo(2);
		assertThat(page.getJSONArray("obj").getJSONObject(0).getString("LUJ")).isEqualTo("r/table");
	}

	@Test
	void useChoosesANamedDatabase() throws Exception {
		login();
		add("r/use", null, null, "db.use(name); db.selectOne('SELECT DATABASE()')");
		// second is the source configured in ApiTestBase, so the database reports
		// quavora_api_test2; an unconfigured name is refused.
		assertThat(run("r/use?name=second").getString("obj")).isEqualTo("quavora_api_test2");
		assertThat(answer(send("GET", "/apigl/run/r/use?name=third", null, null)).getString("message")).isEqualTo("不存在的数据源[third]");
	}

	@Test
	void aModifiedScriptRunsAtOnce() throws Exception {
		login();
		// Running once before the modify and once after shows the new script is used on the very
		// next call.
		String id = addOpen("r/cached", "return 1");
		assertThat(run("r/cached").getInteger("obj")).isEqualTo(1);
		json("POST", "/apigl/modify", Map.of("RWID", id, "JIEKNR", encrypted("return 2")));
		assertThat(run("r/cached").getInteger("obj")).isEqualTo(2);
	}
}
