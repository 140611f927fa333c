/*
 * Shows a themed form with an address view and editable subject and body fields. The send button
 * is handed to a SendEmailClickListener that receives this activity. The three view fields are
 * package-private, so that listener and other classes in this package can reach the entered text.
 * A static foreground flag is set in onResume, cleared in onPause, shared by all instances and
 * read through isInForeground.
 */
package com.ixrivia.libredrive.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrivia.libredrive.R;
import com.ixrivia.libredrive.utils.Utils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SendEmailActivity extends AppCompatActivity {

    TextView addressText;
    EditText subjectText;
    EditText messageText;

    /**
     * Static, so it reflects whichever instance was last resumed or paused, not one particular
     * activity.
     */
    private static boolean inForeground = false;

    static boolean isInForeground() {
        return inForeground;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate and setContentView so the layout inflates with the chosen
        // theme.
        setTheme(Utils.getThemeStyle(this));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_email);

        Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(tb);
        if (tb != null) {
            tb.setTitleTextColor(getResources().getColor(Utils.getToolbarTitleColor(this)));
        }
        Button sendButton = (Button) findViewById(R.id.send_mail_btn_send);
        addressText = (TextView) findViewById(R.id.send_mail_et_ixrivia);
        subjectText = (EditText) findViewById(R.id.send_mail_et_subject);
        messageText = (EditText) findViewById(R.id.send_mail_et_message);

        // findViewById returns null when the layout lacks the button; then no listener is attached
        // and nothing can be sent.
        if (sendButton != null) {
            sendButton.setOnClickListener(new SendEmailClickListener(this));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        inForeground = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        inForeground = true;
    }
}
