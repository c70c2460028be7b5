/*
 * Walks an array of albums or artists and appends each one's tracks to the service's queue,
 * skipping null entries and the album or artist of the current track. Albums are fetched with
 * getTracksPage and artists with getTracksSorted by popularity, both with arguments 0 and 20. Each
 * returned track is tagged with a content type, container name and container id before loadQueue
 * gets the list. The service's stopped flag is shared: it is cleared on start and checked after
 * each item, so a stop takes effect between items, and any exception ends the run silently.
 */
package com.solrovia.playfi.sdk.juke;

import com.solrovia.playfi.sdk.player.ContentType;
import java.util.Arrays;

/**
 * Fetches the tracks of the given albums or artists, skipping the album or
 * artist of the current track, until the service asks it to stop.
 */
/* package */ class AlbumArtistTrackDownloader implements Runnable
{
	final JukeSingleton2 service;
	final Object[] items;

	AlbumArtistTrackDownloader( JukeSingleton2 service, Object[] items )
	{
		this.service = service;
		this.items = items;
	}

	@Override
	public void run( )
	{
		try
		{
			// Cleared first so a stop left over from an earlier run does not cancel this one.
			service.stopped = false;
			if( service.getCurrentTrack( ) != null )
			{
				// The branch follows the runtime array type, so an Object[] that merely holds
				// albums or artists matches neither branch and nothing is fetched.
				if( items instanceof Album[] )
				{
					for( Album album : ( Album[] ) items )
					{
						if( album != null && !service.getCurrentTrack( ).getAlbumId( ).equals( album.getId( ) ) )
						{
							TrackDataSet dataSet = service.getTracksPage( album.getId( ), 0, 20 );
							if( dataSet != null && dataSet.getTracks( ) != null && dataSet.getTracks( ).length > 0 )
							{
								for( Track track : dataSet.getTracks( ) )
								{
									// Tagging each track with its source lets the queued entries
									// record which album they came from.
									track.setServiceContentTypeEnumDescription( ContentType.ALBUM.getDescription( ) );
									track.setContainerName( album.getTitle( ) );
									track.setContainerId( album.getId( ) );
								}
								service.loadQueue( Arrays.asList( dataSet.getTracks( ) ), false );
							}
						}

						// Checked even after a skipped or empty item; a fetch already in progress
						// is not interrupted.
						if( service.stopped )
						{
							JukeLog.log( "sdk.juke", "Cancelling the download for albums...." );
							break;
						}
					}
				}
				else if( items instanceof Artist[] )
				{
					for( Artist artist : ( Artist[] ) items )
					{
						if( artist != null && !service.getCurrentTrack( ).getArtistId( ).equals( artist.getId( ) ) )
						{
							TrackDataSet dataSet = service.getTracksSorted( artist.getId( ), 0, 20, TrackSortOrder.POPULARITY );
							if( dataSet != null && dataSet.getTracks( ) != null && dataSet.getTracks( ).length > 0 )
							{
								for( Track track : dataSet.getTracks( ) )
								{
									track.setServiceContentTypeEnumDescription( ContentType.ARTIST.getDescription( ) );
									track.setContainerName( artist.getName( ) );
									track.setContainerId( artist.getId( ) );
								}
								service.loadQueue( Arrays.asList( dataSet.getTracks( ) ), false );
							}
						}

						if( service.stopped )
						{
							JukeLog.log( "sdk.juke", "Cancelling the download for artist...." );
							break;
						}
					}
				}
			}
		}
		catch( Exception e )
		{
			// Intentionally blank
		}
	}
}
