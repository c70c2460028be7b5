package com.solrovia.playfi.speaker;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.DrawableCompat;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.player.IHeartRadioSkipAction;
import com.solrovia.playfi.sdk.player.PlaybackAction;

/**
 * ThemeUtils provides helper methods for tinting the views of the modular UI.
 */
public class ThemeUtils {

    /**
     * Background rendering override modes for text and icons to be displayed on.
     */
    public enum BackgroundMode {
        /**
         * Dynamically choose the mode based off the detected background color.
         */
        AUTOMATIC,

        /**
         * Always render text/icons for a light background.
         */
        LIGHT_BACKGROUND,

        /**
         * Always render text/icons for a dark background.
         */
        DARK_BACKGROUND,
    }


    /**
     * Here isLight true picks the dark tint. DARK_BACKGROUND forces it, LIGHT_BACKGROUND forces
     * the light tint, and a null mode also gives the light tint.
     */
    static Drawable applyIconTint(
            Context context,
            int primaryColor,
            Drawable iconDrawable,
            BackgroundMode mode) {

        boolean isLight = false;
        if (mode == BackgroundMode.LIGHT_BACKGROUND) {
            isLight = false;
        } else if (mode == BackgroundMode.DARK_BACKGROUND) {
            isLight = true;
        } else if (mode == BackgroundMode.AUTOMATIC) {
            isLight = ZoneModuleStore.getInstance().isLightColor(primaryColor);
        }

        // choose the icon tint color
        final int iconTintColor = isLight ? context.getResources()
                .getColor(R.color.modular_header_icon_dark_color) : context.getResources().getColor
                (R.color.modular_header_icon_light_color);

        // mutate() comes before wrapping, so the tint does not change other drawables that share
        // this one's state. Callers must use the returned drawable.
        iconDrawable = DrawableCompat.wrap(iconDrawable.mutate());
        DrawableCompat.setTint(iconDrawable, iconTintColor);

        return iconDrawable;
    }

    static void applyTextColor(
            Context context,
            int primaryColor,
            TextView textView,
            BackgroundMode mode) {

        // Same mode mapping as applyIconTint: isLight true selects the dark text color.
        boolean isLight = false;
        if (mode == BackgroundMode.LIGHT_BACKGROUND) {
            isLight = false;
        } else if (mode == BackgroundMode.DARK_BACKGROUND) {
            isLight = true;
        } else if (mode == BackgroundMode.AUTOMATIC) {
            isLight = ZoneModuleStore.getInstance().isLightColor(primaryColor);
        }

        // choose the text color
        final int textColor = isLight ? context.getResources()
                .getColor(R.color.modular_header_textview_dark_color) : context.getResources().getColor
                (R.color.modular_header_textview_light_color);

        textView.setTextColor(textColor);
    }

    /**
     * @return how the card's buttons are tinted for the service: no service sets its own mode, so
     * the card's colour decides (AUTOMATIC)
     */
    public static BackgroundMode getBackgroundMode(com.solrovia.playfi.speaker.model.SpeakerInfo speakerInfo) {
        return BackgroundMode.AUTOMATIC;
    }

    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        // The drawable must be non-null. The result is a wrapper, so callers must use the returned
        // drawable.
        drawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(drawable, colors);
        return drawable;
    }

    /** Same as {@link #tintDrawableWithColor(Drawable, int)}. */
    public static Drawable tintDrawable(Drawable drawable, int colorInt) {
        return tintDrawableWithColor(drawable, colorInt);
    }

    public static Drawable tintDrawableWithColor(Drawable drawable, int colorInt) {
        drawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(drawable, colorInt);
        return drawable;
    }

    /**
     * Same mode mapping; isLight true selects the dark normal color.
     */
    static void applySeekBarColors(Context context, int primaryColor, SeekBar seekBar, int progressColorInt, BackgroundMode mode) {
        boolean isLight = false;
        if (mode == BackgroundMode.LIGHT_BACKGROUND) {
            isLight = false;
        } else if (mode == BackgroundMode.DARK_BACKGROUND) {
            isLight = true;
        } else if (mode == BackgroundMode.AUTOMATIC) {
            isLight = ZoneModuleStore.getInstance().isLightColor(primaryColor);
        }

        int colorInt;
        if (isLight) {
            colorInt = context.getResources().getColor(R.color.generic_material_master_volume_seekbar_colorControlNormal_dark);
        } else {
            colorInt = context.getResources().getColor(R.color.generic_material_master_volume_seekbar_colorControlNormal_light);
        }

        // -666 means the progress uses the normal color
        if (progressColorInt == -666) {
            progressColorInt = colorInt;
        }

        applySeekBarTints(seekBar, colorInt, progressColorInt);
    }

    /**
     * The thumb and track use colorInt, and the progress uses progressColorInt.
     */
    private static void applySeekBarTints(final SeekBar seekBar, int colorInt, int progressColorInt) {
        ColorStateList colorStateListNormal = ColorStateList.valueOf(colorInt);
        ColorStateList colorStateListMuted = ColorStateList.valueOf(progressColorInt);

        if (Build.VERSION.SDK_INT >= 21) {
            seekBar.setProgressTintList(colorStateListMuted);
            seekBar.setProgressBackgroundTintList(colorStateListNormal);
            seekBar.setThumbTintList(colorStateListNormal);
            seekBar.setBackgroundTintList(colorStateListNormal);

            // An existing RippleDrawable background is recolored and reused. Any other background
            // is replaced by a new ripple in the normal color.
            Drawable background = seekBar.getBackground();
            RippleDrawable rippleBackground;
            if (background != null && background instanceof RippleDrawable) {
                rippleBackground = (RippleDrawable) background;
                rippleBackground.setColor(colorStateListNormal);
            } else {
                rippleBackground = new RippleDrawable(colorStateListNormal,
                        null, null);
            }
            seekBar.setBackground(rippleBackground);
        } else {
            // The wrapper is set back on the seek bar before tinting, so the drawable being drawn
            // is the one that carries the tint.
            Drawable materialProgressBar = DrawableCompat.wrap(seekBar.getProgressDrawable());
            seekBar.setProgressDrawable(materialProgressBar);
            DrawableCompat.setTintList(materialProgressBar, colorStateListMuted);

            // tint the thumb too
            if (Build.VERSION.SDK_INT >= 16) {
                // SeekBar.getThumb exists only from API 16, so older versions keep an untinted
                // thumb.
                Drawable thumb = seekBar.getThumb();
                thumb = DrawableCompat.wrap(thumb);
                DrawableCompat.setTintList(thumb, colorStateListNormal);
                seekBar.setThumb(thumb);
            }
        }
    }


    /**
     * Tint the progress, background and thumb of a {@link SeekBar} with one color.
     *
     * @param masterVolumeSeekBar The {@link SeekBar} whose backgrounds/seekbar will be tinted.
     * @param colorInt            Tint color.
     */
    public static void setSeekBarTint(final SeekBar masterVolumeSeekBar, int colorInt) {
        //update seekBar color
        applySeekBarTints(masterVolumeSeekBar, colorInt, colorInt);
    }

    /**
     * Shows a toast telling the user that the skip limit was reached, for an {@link IHeartRadioSkipAction}.
     *
     * @param context        {@link Context} of {@link android.app.Activity}.
     * @param playbackAction The skip action that could not be done.
     */
    public static void showSkipLimitToast(final Context context, final PlaybackAction playbackAction) {
        int resId = 0;

        // Only IHeartRadioSkipAction shows a toast; every other action does nothing.
        if (playbackAction instanceof IHeartRadioSkipAction) {
            resId = R.string.IHeartRadio_Skip_Limit_Reached;
        }

        if (resId != 0) {
            Toast toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    static int getConnectivityIconRes(int connectivityLevel) {
        int resource;
        // levels 5 and 6 share the top icon; any other level shows the empty icon
        switch (connectivityLevel) {
            case 6:
            case 5:
                resource = R.drawable.speaker_connectivity_icon_5;
                break;
            case 4:
                resource = R.drawable.speaker_connectivity_icon_4;
                break;
            case 3:
                resource = R.drawable.speaker_connectivity_icon_3;
                break;
            case 2:
                resource = R.drawable.speaker_connectivity_icon_2;
                break;
            case 1:
                resource = R.drawable.speaker_connectivity_icon_1;
                break;
            case 0:
            default:
                resource = R.drawable.speaker_connectivity_icon_0;
        }

        return resource;
    }
}
