/*
 * Shows a small frameless dialog whose status text reads as saving by default, or as saved when
 * the caller passes a true "saved" argument.
 */
package com.cylevel.smartwatch.guiengine.home;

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

/**
 * @brief This class displays the saving / saved status dialog
 */
public class SavingDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style has to be set before the base class builds the dialog, since the theme is read
        // there; tapping outside closes the dialog.
        setStyle(STYLE_NO_FRAME, R.style.ThemeLightDialog);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View root = inflater.inflate(R.layout.saving_dialog, container);
        try {
            TextView saving = (TextView) root.findViewById(R.id.saving);
            Bundle arguments = getArguments();
            // Missing arguments or a missing key keep the layout's default text.
            if (arguments != null && arguments.getBoolean("saved", false)) {
                saving.setText(R.string.saved);
            }
            FontUtils.setRobotoFont(getActivity(), root);
        } catch (Exception e) {
            SWLog.e("SavingDialog : onCreateView : Exception->" + e.getMessage());
        }
        return root;
    }
}
