package com.solrovia.playfi;

/**
 * When this app cleans up its singletons if Android destroys the main screen without the app
 * closing itself.
 */
final class AppCloseBehavior
{
	enum Mode
	{
		/** Cleaned up when the main menu screen goes. */
		CLOSE_ON_MAIN_MENU,
		/** Cleaned up when any screen of the app goes. */
		CLOSE_ALL
	}

	static final Mode MODE = Mode.CLOSE_ON_MAIN_MENU;

	private AppCloseBehavior()
	{
	}
}
