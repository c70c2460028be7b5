package com.solrovia.playfi.sdk.juke;

/**
 * Hands a key and a value to the service's player core.
 */
/* package */ class SearchHistoryTask implements Runnable
{
	final JukeSingleton2 service;
	final String key;
	final String value;

	SearchHistoryTask( JukeSingleton2 service, String key, String value )
	{
		this.service = service;
		this.key = key;
		this.value = value;
	}

	@Override
	public void run( )
	{
		// playerCore is read when the task runs, not when it is created; if it is null then, run
		// throws NullPointerException on the executing thread.
		service.playerCore.addSearchTerm( value, key );
	}
}
