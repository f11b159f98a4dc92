/*
 * Holds the app user's session state: the HTTP cookie, the private cache path and, for a logged-in
 * user, the cached LoginUserInfo. updateUserInfo applies new info and persists it as JSON in
 * APP_USER_INFO_FILENAME. checkAuthentication restores the session from that file when no cookie
 * is set yet, and logoutAndClean wipes it all. After markUserInfoInvalid, checkAuthentication,
 * isLoggedIn and getLoginUserInfo report no user until the next update or logout.
 */
package com.qualeto.android.model.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.qualeto.android.model.helper.FileHelper;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.model.helper.PreferencesHelper;
import com.qualeto.android.util.Logger;
import com.qualeto.model.domain.mobile.MobileUser;
import com.qualeto.model.service.JacksonMapper;

import java.io.IOException;
import java.util.UUID;

@Singleton
public class BaseUserService {

	public static final String APP_USER_INFO_FILENAME = "app_user_info";

	/**
	 * Base session record holding a cookie and an identifier. The identifier names the private
	 * cache path when no logged-in user is attached.
	 */
	public static class AppUserInfo {
		AppUserInfo() {
		}

		public AppUserInfo(String cookie, String identifier) {
			this.cookie = cookie;
			this.identifier = identifier;
		}

		// can identify the AppUserInfo by this cookie
		private String cookie;

		// the application user info identifier
		private String identifier;

		String getCookie() {
			return cookie;
		}

		public void setCookie(String cookie) {
			this.cookie = cookie;
		}

		public String getIdentifier() {
			return identifier;
		}
	}

	public static final class LoginUserInfo extends AppUserInfo {
		LoginUserInfo() {
		}

		/**
		 * Each construction assigns a fresh random UUID as the identifier, so two logins for the
		 * same user get different identifiers.
		 */
		public LoginUserInfo(MobileUser user, String email, String cookie) {
			super(cookie, UUID.randomUUID().toString());
			this.user = user;
			this.email = email;
		}

		private MobileUser user;
		private String email;

		public MobileUser getUser() {
			return user;
		}

		public void setUser(MobileUser user) {
			this.user = user;
		}

		public String getEmail() {
			return email;
		}

		/**
		 * A user without an email counts as foreign.
		 */
		public boolean isForeignUser() {
			return email == null;
		}
	}

	private static final Logger logger = new Logger(BaseUserService.class);

	private boolean userInfoInvalid;

	private HttpHelper httpHelper;
	private FileHelper fileHelper;
	private PreferencesHelper prefHelper;
	private JacksonMapper jacksonMapper;
	private LoginUserInfo cachedLoginUserInfo;

	@Inject
	public BaseUserService(HttpHelper httpHelper, FileHelper fileHelper, PreferencesHelper prefHelper, JacksonMapper jacksonMapper) {
		this.httpHelper = httpHelper;
		this.fileHelper = fileHelper;
		this.prefHelper = prefHelper;
		this.jacksonMapper = jacksonMapper;
	}

	public void logoutAndClean() {
		// Memory state is cleared first, then preferences, cookie, cache path and the persisted
		// file.
		cachedLoginUserInfo = null;
		userInfoInvalid = false;
		prefHelper.removeAll();
		httpHelper.setCookie(null);
		fileHelper.setPrivateCachePath(null);
		fileHelper.delete(APP_USER_INFO_FILENAME, false);
	}

	public void markUserInfoInvalid() {
		userInfoInvalid = true;
	}

	public boolean isUserInfoInvalid() {
		return userInfoInvalid;
	}

	public void updateUserInfo(AppUserInfo appUserInfo) throws IOException {
		userInfoInvalid = false;
		httpHelper.setCookie(appUserInfo.getCookie());
		// A LoginUserInfo without a user is handled like a plain AppUserInfo: its identifier picks
		// the cache path and cachedLoginUserInfo is left as it was.
		if (appUserInfo instanceof LoginUserInfo && ((LoginUserInfo) appUserInfo).getUser() != null) {
			LoginUserInfo loginUserInfo = (LoginUserInfo) appUserInfo;
			fileHelper.setPrivateCachePath(loginUserInfo.getUser().getName());
			cachedLoginUserInfo = loginUserInfo;
		} else {
			fileHelper.setPrivateCachePath(appUserInfo.getIdentifier());
		}
		fileHelper.write(jacksonMapper.toJson(appUserInfo), APP_USER_INFO_FILENAME, false);
	}

	/**
	 * The invalid flag is checked first. Next, an existing cookie counts as authenticated without
	 * reading the file. Only then is the file read, as LoginUserInfo, so a stored plain record
	 * also loads, with a null user.
	 */
	public boolean checkAuthentication() {
		if (isUserInfoInvalid())
			return false;
		if (httpHelper.getCookie() != null)
			return true;
		LoginUserInfo appUserInfo;
		try {
			appUserInfo = fileHelper.read(APP_USER_INFO_FILENAME, LoginUserInfo.class);
		} catch (JacksonMapper.JacksonException e) {
			logger.d(e);
			throw new RuntimeException(e);
		}
		if (appUserInfo.getCookie() == null)
			return false;
		httpHelper.setCookie(appUserInfo.getCookie());
		MobileUser user = appUserInfo.getUser();
		if (user != null) {
			fileHelper.setPrivateCachePath(user.getName());
			cachedLoginUserInfo = appUserInfo;
		} else {
			fileHelper.setPrivateCachePath(appUserInfo.getIdentifier());
		}
		return true;
	}

	/**
	 * Precondition: a valid login must be cached, because getLoginUserInfo returns null when the
	 * flag is set or nobody has logged in.
	 */
	public void updateUser(MobileUser user) throws IOException {
		LoginUserInfo appUserInfo = getLoginUserInfo();
		appUserInfo.setUser(user);
		updateUserInfo(appUserInfo);
	}

	public boolean isLoggedIn() {
		return !isUserInfoInvalid() && cachedLoginUserInfo != null;
	}

	public LoginUserInfo getLoginUserInfo() {
		return isUserInfoInvalid() ? null : cachedLoginUserInfo;
	}

	public AppUserInfo getAppUserInfo() {
		AppUserInfo info;
		try {
			info = fileHelper.read(BaseUserService.APP_USER_INFO_FILENAME, AppUserInfo.class);
		} catch (JacksonMapper.JacksonException e) {
			logger.d(e);
			throw new RuntimeException(e);
		}
		// A stored record without a cookie is reported as no record.
		return info.getCookie() == null ? null : info;
	}
}
