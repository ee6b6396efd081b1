/*
 * Stand-in for the workflow service, which this module does not have: the user's id in the
 * workflow service is taken to be the signed-in user's id.
 */
package com.quavora.z1.core.workflow.util;

import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.security.entity.UserVo;

public class WorkFlowUtil {

	public static String getUserAssign() {
		UserVo user = Context.getInstance().securityService.getCurrentUser();
		// Null when nobody is signed in, so callers must allow for having no assignee.
		return user == null ? null : user.getId();
	}
}
