package com.solrovia.playfi.mediabrowser.ui;

import android.content.Context;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.player.PlayerError;

/**
 * Maps a PlayerError to a toast message. Switching on a null error throws NullPointerException.
 */
class FileFormatErrorToast {

    /**
     * Display an error to the user that indicates there is a problem with a song.
     * @param context   the context in which to display the toast
     * @param error     the error to display, must not be {@code null}
     */
    static void showFileFormatError(Context context, PlayerError error) {
        // Any error not listed in the switch keeps this generic message.
        int errorId = R.string.File_Format_Error_Generic;

        switch (error) {
            case UNSUPPORTED_FILE_FORMAT:
                errorId = R.string.File_Format_Error_Unsupported;
                break;
            case UNKNOWN_FILE_FORMAT:
                errorId = R.string.File_Format_Error_Unknown;
                break;
            case NUMBER_OF_CHANNELS_NOT_SUPPORTED:
                errorId = R.string.File_Format_Error_Channels;
                break;
            case SAMPLE_RATE_NOT_SUPPORTED:
                errorId = R.string.File_Format_Error_Sample_Rate;
                break;
            case BIT_DEPTH_NOT_SUPPORTED:
                errorId = R.string.File_Format_Error_Bit_Depth;
                break;
            // A too-short duration and a too-small file both show the same message.
            case AUDIO_DURATION_TOO_SHORT:
            case FILE_SIZE_TOO_SMALL:
                errorId = R.string.File_Format_Error_Too_Short;
                break;
            // A busy player gets a wait message instead of a format message.
            case PLAYER_IS_BUSY:
                errorId = R.string.Please_Wait;
                break;
        }
        Toast.makeText(context, errorId, Toast.LENGTH_LONG).show();
    }

}
