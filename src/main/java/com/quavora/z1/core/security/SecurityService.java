package com.quavora.z1.core.security;

import com.quavora.z1.core.security.entity.UserVo;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;

public class SecurityService {

	/**
	 * The signed-in user, or null when nobody is signed in.
	 */
	public UserVo getCurrentUser() {
		Subject subject = SecurityUtils.getSubject();
		// The principal is the user name from sign-in. A remembered subject that is not
		// authenticated counts as nobody.
		return subject.isAuthenticated() ? new UserVo(subject.getPrincipal().toString()) : null;
	}
}
