/*
 * Shows a subscription-validation error in the shared error layout, taking the text from the
 * "message" argument or a fixed fallback, and closes on OK. Setup mirrors ErrorDialog: a themed
 * dialog without title that also closes on an outside touch.
 */
package com.cylevel.smartwatch.guiengine;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylevel.R;
import com.cylevel.smartwatch.guiengine.utils.FontUtils;
import com.cylevel.utilities.SWLog;

public class SubscriptionErrorDialog extends DialogFragment implements View.OnClickListener {

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        this.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ThemeLightDialog);
        // Passing theme 0 keeps ThemeLightDialog from the line above while the style becomes
        // no-title.
        this.setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses ErrorDialog's layout, so the OK button and message view ids below are the same
        // ones.
        final View content = inflater.inflate(R.layout.error_dialog, container, false);
        try {
            final TextView button = (TextView) content.findViewById(R.id.erorr_dialog_ok);
            button.setOnClickListener(this);

            // getting message from arguments
            final TextView message = (TextView) content.findViewById(R.id.error_dialog_message);
            // A missing bundle and a bundle without "message" both give the fallback text.
            final Bundle arguments = this.getArguments();
            if (arguments != null) {
                if (arguments.containsKey("message")) {
                    message.setText(arguments.getString("message"));
                } else {
                    message.setText("Some problem while validating user subscription");
                }
            } else {
                message.setText("Some problem while validating user subscription");
            }
            FontUtils.setRobotoFont(getActivity(), content);
        } catch (Exception e) {
            SWLog.e("SubscriptionErrorDialog : onCreateView : Exception->" + e.getMessage());
        }
        return content;
    }

    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.erorr_dialog_ok:
                    try {
                        // Null when the fragment is not shown as a dialog; the click then does
                        // nothing.
                        if (getDialog() != null) {
                            getDialog().dismiss();
                        }
                    } catch (Exception e) {
                        SWLog.e("SubscriptionErrorDialog : onClick : Exception->" + e.getMessage());
                    }
                    break;
            }
        } catch (Exception e) {
            SWLog.e("SubscriptionErrorDialog : onClick : Exception->" + e.getMessage());
        }
    }
}
