package com.ixrivia.libredrive.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ixrivia.libredrive.R;
import com.ixrivia.libredrive.utils.Utils;

/**
 * Hands the contact form to an email app: to the shown address, with the subject and message.
 * An empty subject or message is refused with a toast.
 */
final class SendEmailClickListener implements View.OnClickListener {

    private SendEmailActivity activity;

    SendEmailClickListener(SendEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String subject = activity.subjectText.getText().toString();
        String message = activity.messageText.getText().toString();
        if (subject.isEmpty() || message.isEmpty()) {
            Utils.showToast(activity, R.string.to_fill_subject_and_message);
            return;
        }

        String address = activity.addressText.getText().toString();
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        // The chooser also copes with a device that has no email app.
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
