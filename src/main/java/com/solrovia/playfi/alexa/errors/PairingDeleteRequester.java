/*
 * Picks a localized error message from a request type and a numeric status, then shows it as a
 * short toast on the application context. A status of -1 means the text depends on the request
 * type. Any other status is grouped into known code families, with a general fallback.
 */
package com.solrovia.playfi.alexa.errors;

import android.content.Context;
import android.widget.Toast;

import com.dish.playfi.R;

import java.util.concurrent.atomic.AtomicInteger;

public class PairingDeleteRequester {
	public void showError(Context context, String requestType, AtomicInteger status) {
		String message = null;
		// On this path the message depends only on requestType, so requestType must be non-null
		// here; a type other than CREATE, RENAME or DELETE leaves message unset.
		if (status.get() == -1) { // -1 indicates generic failure
			if (requestType.equals("CREATE")) {
				message = context.getString(R.string.Alexa_Name_Create_Failed);
			}
			else if (requestType.equals("RENAME")) {
				message = context.getString(R.string.Alexa_Name_Change_Failed);
			}
			else if (requestType.equals("DELETE")) {
				message = context.getString(R.string.Alexa_Name_Delete_Failed);
			}
		}
		else {
			// Several codes can share one message. For example, 463 and 471 both give the
			// version-mismatch text, 465 puts the number 465 into the configuration text, and an
			// unlisted code such as 500 puts 500 into the general text.
			switch (status.get()) {
				case 455:
					message = context.getString(R.string.Works_With_Alexa_Engineering_Error_Message_455);
					break;
				case 456:
					message = context.getString(R.string.Works_With_Alexa_Engineering_Error_Message_456);
					break;
				case 457:
					message = context.getString(R.string.Works_With_Alexa_Engineering_Error_Message_457);
					break;
				case 463:
				case 461:
				case 483:
				case 481:
				case 473:
				case 471:
					message = context.getString(R.string.Works_With_Alexa_Version_Mismatch_Error_Message);
					break;
				case 464:
					message = context.getString(R.string.Works_With_Alexa_Invalid_Character_Error_Title);
					break;
				case 462:
				case 466:
				case 465:
				case 472:
				case 482:
					message = context.getString(R.string.Works_With_Alexa_Configuration_Error_Message, status.get());
					break;
				default:
					message = context.getString(R.string.Works_With_Alexa_General_Error_Message, status.get());
					break;
			}
		}

		Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}
}
