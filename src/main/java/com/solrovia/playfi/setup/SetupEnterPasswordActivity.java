/*
 * Asks for the password of the secured network that the speakers are to join. Enter in the field,
 * or the Next button, goes through EnterPasswordKeyListener: the password is kept when it fits the
 * network's security and the connecting screen opens. A 4001 from the screens after it is passed
 * further up.
 */
package com.solrovia.playfi.setup;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;

public class SetupEnterPasswordActivity extends PlayFiAppCompatActivityWithOptions {

    ApplicationSingleton app;

    EditText passwordEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_enter_password);
        initToolbar();
        app = ApplicationSingleton.getInstance();

        TextView info = (TextView) findViewById(R.id.info_textview);
        String ssid = app.getUsingHiddenAccessPoint() ? app.getHiddenAccessPointInfo().get(0)
                : app.getSelectedAccessPoint() != null ? app.getSelectedAccessPoint().getSsid() : "";
        info.setText(getString(R.string.WiFi_Password) + ": " + ssid);

        passwordEditText = (EditText) findViewById(R.id.password_edittext);
        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        final EnterPasswordKeyListener submit = new EnterPasswordKeyListener(this);
        passwordEditText.setOnKeyListener(submit);
        findViewById(R.id.next_button).setOnClickListener(v ->
                submit.onKey(passwordEditText, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
    }

    /** Tells the user that a secured network needs its password. */
    final void handleEmptyPassword() {
        Toast.makeText(this, R.string.Please_Enter_A_Password, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.debug("com.solrovia.playfi", "SetupEnterPasswordActivity - onActivityResult called " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 4001) {
            setResult(4001);
            finish();
        }
    }
}
