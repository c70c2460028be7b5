/*
 * Records one user action as a playback report in the player core's store, sends it to the
 * service, and on success also sends every report still stored. The report carries the user's
 * e-mail, contentId as track id, contentName as track URL, contentDescription as track duration,
 * the formatted network time and the action type's ordinal. A report is deleted only after its
 * send succeeds, so failed ones stay stored for a later run. All of this happens under the
 * service's listenerLock and only when a user is present.
 */
package com.solrovia.playfi.sdk.juke;

import java.util.List;

/**
 * Stores a report for a piece of content, submits it, and on success also
 * submits the reports still pending.
 */
/* package */ class PendingSubmitTask implements Runnable
{
	final JukeSingleton2 service;
	final SubmitActionType actionType;
	final String contentId;
	final String contentName;
	final String contentDescription;

	PendingSubmitTask( JukeSingleton2 service, String contentId, String contentName, String contentDescription, SubmitActionType actionType )
	{
		this.service = service;
		this.contentId = contentId;
		this.contentName = contentName;
		this.contentDescription = contentDescription;
		this.actionType = actionType;
	}

	@Override
	public void run( )
	{
		// Holding the lock serializes runs of this task, so two runs cannot send the same stored
		// report at the same time.
		synchronized( service.listenerLock )
		{
			User user = service.user;
			if( user != null )
			{
				// Formatted once, so the stored report and the send carry the same time.
				String timeString = TimeFormatter.formatTimestamp( service.getNetworkTime( ) );
				PlaybackReport report = new PlaybackReport( );
				report.setUserId( user.getEMail( ) );
				report.setTrackId( contentId );
				report.setTrackUrl( contentName );
				report.setCurrentTime( timeString );
				report.setTrackDuration( contentDescription );
				// Stored as an ordinal, so reordering SubmitActionType constants changes what
				// stored and sent reports mean.
				report.setPlaybackTrackType( actionType.ordinal( ) );

				// Stored before sending so the report survives a failed send; if storing fails,
				// nothing is sent.
				if( service.playerCore != null && service.playerCore.insertPlaybackReport( report ) )
				{
					boolean bFirstUpdateSuccessful = false;
					try
					{
						service.savePlaybackSettings( contentId, contentName, actionType.ordinal( ), timeString, contentDescription );
						bFirstUpdateSuccessful = true;
					}
					catch( JukeException e )
					{
						e.printStackTrace( );
					}

					if( bFirstUpdateSuccessful )
					{
						// Deleted before the pending list is read, so this report is not sent a
						// second time.
						service.playerCore.deleteReport( report );
						List<PlaybackReport> reports = service.playerCore.getPlaybackReports( );
						if( reports != null && reports.size( ) > 0 )
						{
							for( PlaybackReport pendingReport : reports )
							{
								boolean bUpdateSuccessful = false;
								try
								{
									service.savePlaybackSettings( pendingReport.getTrackId( ), pendingReport.getTrackUrl( ), pendingReport.getPlaybackTrackType( ), pendingReport.getCurrentTime( ), pendingReport.getTrackDuration( ) );
									bUpdateSuccessful = true;
								}
								catch( JukeException e )
								{
									e.printStackTrace( );
								}

								// A report whose send failed stays stored and is retried on the
								// next successful run.
								if( bUpdateSuccessful )
								{
									service.playerCore.deleteReport( pendingReport );
								}
							}
						}
					}
				}
			}
		}
	}
}
