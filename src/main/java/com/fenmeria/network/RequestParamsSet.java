/*
 * Builds xUtils request descriptors for the user endpoints. Each one starts from a helper that
 * binds the URL and adds the company-code header, then appends query-string parameters.
 */
package com.fenmeria.network;

import org.xutils.http.RequestParams;

public final class RequestParamsSet {
	private static RequestParamsSet instance;

	/**
	 * Lazily creates the shared instance on first call; the builders are static, so none of them
	 * need it.
	 */
	public static RequestParamsSet getInstance() {
		if (instance == null)
			instance = new RequestParamsSet();

		return instance;
	}

	private static RequestParams getRequestParams(String url) {
		RequestParams params = new RequestParams(url);
		params.setHeader("companyCode", String.valueOf(RequestConstants.COMPANY));

		return params;
	}

	public static class User {

		public static RequestParams Login(String account, String password) {
			RequestParams params = getRequestParams(RequestConstants.URL_LOGIN);
			params.addQueryStringParameter(RequestConstants.CLIENT_ID, "YOUR_CLIENT_ID");
			params.addQueryStringParameter(RequestConstants.CLIENT_SECRET, "YOUR_CLIENT_SECRET");
			// The grant type value is the word stored in PASSWORD, so the token request carries
			// grant_type=password alongside the password itself.
			params.addQueryStringParameter(RequestConstants.GRANT_TYPE, RequestConstants.PASSWORD);
			params.addQueryStringParameter(RequestConstants.USER_NAME, account);
			params.addQueryStringParameter(RequestConstants.PASSWORD, password);

			return params;
		}

		public static RequestParams register(String mobile, String password, String auth) {
			RequestParams params = getRequestParams(RequestConstants.URL_REGISTER);
			params.addQueryStringParameter("mobile", mobile);
			params.addQueryStringParameter("password", password);
			params.addQueryStringParameter("auth", auth);

			return params;
		}
	}
}
