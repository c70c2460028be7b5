/*
 * The licences screen: the notices of the open-source libraries that the app is built with, read
 * from res/raw/open_source_licenses.txt.
 */
package com.solrovia.playfi.settings.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.dish.playfi.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class LicensesFragment extends Fragment {

    /**
     * Inflates the layout without attaching it to the container, because the fragment manager
     * attaches it, then puts the whole notice file into the text view in one go.
     */
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.licenses_fragment, container, false);
        final TextView text = view.findViewById(R.id.licenses_text);
        text.setText(readLicenses());
        return view;
    }

    /**
     * Copies the raw resource into memory in 4096-byte chunks and decodes all the bytes as UTF-8
     * only at the end, so a multi-byte character split across two chunks still decodes correctly.
     * Any IOException, including one thrown while closing the stream, makes the screen show the
     * Licenses string instead.
     */
    private String readLicenses() {
        try (InputStream in = getResources().openRawResource(R.raw.open_source_licenses)) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            int read;
            // read returns -1 only at the end of the stream; a shorter read writes just the bytes
            // it got.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return getString(R.string.Licenses);
        }
    }
}
