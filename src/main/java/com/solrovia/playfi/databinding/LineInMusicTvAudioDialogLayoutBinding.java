/*
 * Wraps the line-in TV audio dialog layout, which this binding knows only through its OK button.
 * It sends that button's clicks to an illustration dialog handler, which acts as the button's
 * View.OnClickListener.
 */
package com.solrovia.playfi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.databinding.ViewDataBinding;

import com.dish.playfi.R;
import com.solrovia.playfi.linein.ui.dialog.IllustrationDialogHandler;

/**
 * Binding of line_in_music_tv_audio_dialog_layout: its OK button goes to the handler.
 */
public class LineInMusicTvAudioDialogLayoutBinding extends ViewDataBinding {

    public final Button okButton;

    private LineInMusicTvAudioDialogLayoutBinding(View root) {
        super(root);
        okButton = root.findViewById(R.id.line_in_dialog_ok);
    }

    public static LineInMusicTvAudioDialogLayoutBinding bind(View root) {
        return new LineInMusicTvAudioDialogLayoutBinding(root);
    }

    /**
     * The root is always inflated unattached, with its layout params taken from parent, and added
     * by hand only when asked. When attachToParent is true, parent must not be null.
     */
    public static LineInMusicTvAudioDialogLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.line_in_music_tv_audio_dialog_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public void setHandler(IllustrationDialogHandler handler) {
        okButton.setOnClickListener(handler);
    }
}
