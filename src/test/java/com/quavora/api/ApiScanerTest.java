/*
 * Checks that scanning a page model's JSON finds the /apigl/run paths it calls and turns each API
 * into a version resource of the core_apigl table. The scan also takes the ancestors of each API,
 * gives each record once and fails for a path that has no record.
 */
package com.quavora.api;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.quavora.api.exception.ApiException;
import com.quavora.manager.entity.CoreModelDesign;
import com.quavora.manager.service.version.VerionResourceBase;
import com.quavora.manager.service.version.scanner.PageModelScaner;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The versions of page models take the APIs that the page calls.
 */
class ApiScanerTest extends ApiTestBase {

	/**
	 * Wraps the JSON in a page model named page1, the name that scan errors quote.
	 */
	List<VerionResourceBase> scan(String json) throws Exception {
		CoreModelDesign page = new CoreModelDesign();
		page.setOBJNAME("page1");
		page.setJSON(json);
		return new PageModelScaner(page).scan();
	}

	@Test
	void scanGivesTheCalledApisAndTheirAncestors() throws Exception {
		login();
		String parent = addOpen("a", "return 1");
		String ab = add("a/b", parent, null, "return 2");
		String c = addOpen("c", "return 3");
		addOpen("unused", "return 4");

		// a/b appears twice with different queries and c inside quotes; a/b's parent a is added,
		// unused is not, and a/b comes back only once.
		List<VerionResourceBase> resources = scan("{\"url\":\"/apigl/run/a/b?x=1\",\"other\":\"'/apigl/run/c'\",\"again\":\"/apigl/run/a/b?y=2\"}");
		assertThat(resources).allMatch(resource -> resource.getTableId().equals(Global.CORE_APIGL_TABLE_ID));
		assertThat(resources.stream().map(resource -> resource.getValues().get("RWID")).collect(Collectors.toList()))
				.containsExactlyInAnyOrder(parent, ab, c);
		// A resource's values carry the record's columns, with the script in plain text.
		assertThat(resources.stream().filter(resource -> resource.getValues().get("RWID").equals(c)).findFirst().get().getValues())
				.containsEntry("LUJ", "c").containsEntry("JIEKNR", "return 3");
	}

	@Test
	void scanFailsForAPathWithoutRecord() {
		assertThatThrownBy(() -> scan("{\"url\":\"/apigl/run/none?x=1\"}")).isInstanceOf(ApiException.class)
				.hasMessage("表单模型:page1 API:none 不存在");
	}
}
