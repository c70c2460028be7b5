/*
 * Shows a file or server error to the user each time a message arrives. It reads the owner
 * BrowseFragment's errorType and picks a matching string, with any type not listed falling to the
 * server-unavailable text. It then sends message 0 to the owner's handler and shows a long toast
 * near the top of the screen.
 */
package com.solrovia.playfi.dropbox.ui;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.dish.playfi.R;

class ErrorMessageHandler extends Handler {

	final BrowseFragment owner;

	ErrorMessageHandler(BrowseFragment owner) {
		// The no-argument Handler constructor binds to the calling thread's Looper, so this must
		// be built on a thread that has one.
		super();
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		int resourceId;
		switch (owner.errorType) {
			case FILE_SIZE_TOO_SMALL:
			case AUDIO_DURATION_TOO_SHORT: {
				resourceId = R.string.File_Format_Error_Too_Short;
				break;
			}
			case SAMPLE_RATE_NOT_SUPPORTED: {
				resourceId = R.string.File_Format_Error_Sample_Rate;
				break;
			}
			case BIT_DEPTH_NOT_SUPPORTED: {
				resourceId = R.string.File_Format_Error_Bit_Depth;
				break;
			}
			case NUMBER_OF_CHANNELS_NOT_SUPPORTED: {
				resourceId = R.string.File_Format_Error_Channels;
				break;
			}
			case UNKNOWN_FILE_FORMAT: {
				resourceId = R.string.File_Format_Error_Unknown;
				break;
			}
			case UNSUPPORTED_FILE_FORMAT: {
				resourceId = R.string.File_Format_Error_Unsupported;
				break;
			}
			default: {
				resourceId = R.string.Server_Temporarily_Unavailable;
				break;
			}
		}
		owner.handler.sendEmptyMessage(0);
		Toast toast = Toast.makeText(owner.getActivity(), resourceId, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 120);
		toast.show();
	}
}
