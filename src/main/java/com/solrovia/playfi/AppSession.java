package com.solrovia.playfi;

/**
 * The session of the running app: the one instance of {@link ApplicationSingleton}, under the
 * name that the application and part of the screens use.
 */
public class AppSession extends ApplicationSingleton {

	private static AppSession instance;

	protected AppSession() {
	}

	public static synchronized AppSession getInstance() {
		if (instance == null) {
			instance = new AppSession();
		}
		return instance;
	}
}
