/*
 * Base for two-button warning dialogs: a subclass sets warningTitle and warningMessage to string
 * resource ids and implements onClick, as GPSWarningDialog and PebbleWarningDialog do in their
 * constructors. onCreateView wires both OK and cancel to that one listener and fills the title and
 * message from the ids.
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
import com.cylevel.utilities.SWLog;

public abstract class WarningDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Must hold valid string resource ids before the view is created; left at 0, getString throws
     * and the catch below leaves the layout's default text.
     */
    protected int warningTitle;
    protected int warningMessage;

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The frameless style with ThemeLightDialog is set before super builds the dialog so the
        // theme is used for it.
        this.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ThemeLightDialog);

        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View content = inflater.inflate(R.layout.warning_dialog, container, false);
        try {

            // Both buttons share this fragment as their listener, so subclasses tell them apart by
            // view id.
            content.findViewById(R.id.warning_dialog_ok).setOnClickListener(this);
            content.findViewById(R.id.warning_dialog_cancel).setOnClickListener(this);

            final TextView title = (TextView) content.findViewById(R.id.warning_dialog_title);
            title.setText(this.getResources().getString(warningTitle));
            final TextView message = (TextView) content.findViewById(R.id.warning_dialog_message);
            message.setText(this.getResources().getString(warningMessage));
        } catch (Exception e) {
            SWLog.e("WarningDialog : onCreateView : Exception->" + e.getMessage());
        }
        return content;
    }
}
