/*
 * Shows a one-button error message whose text is picked from the request code the caller attached
 * with setTargetFragment. onCreateDialog builds a themed dialog without a title that also closes
 * on an outside touch. onCreateView inflates the shared error layout, maps the code to a string
 * resource and applies the Roboto font, and onClick dismisses on the OK button. Codes are plain
 * ints, so the caller must pass one of the constants below for a specific message to appear.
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

public class ErrorDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Login and setup codes sit in the 2099 to 2106 range and none collide with the home tab codes
     * below, so the switch on the code stays unambiguous.
     */
    public static final int FIVE_DIGIT_VALID_CODE_REQUEST = 2100;
    public static final int MAC_ADDRESS_VALID_CODE_REQUEST = 2099;
    public static final int NO_DATA_CONNECTION_REQUEST = 2101;
    public static final int AUTHENTICATION_FAILED_REQUEST = 2103;
    public static final int DEVICE_NOT_ACTIVE_ON_ADMIN_PORTAL_REQUEST = 2104;
    public static final int INVALID_TOKEN = 2105;
    public static final int GET_TOKEN_FROM_SERVER_BEFORE_LOGIN_REQUEST = 2106;

    // Home Tab
    public static final int HOME_BATTERY_STATUS_WATCH_DISCONNECTED_REQUEST = 2011;
    public static final int HOME_TEST_CONNECTION_WATCH_DISCONNECTED_REQUEST = 2012;
    public static final int HOME_FORCE_USER_TO_VALIDATE_PATIENT_ID_REQUEST = 2013;
    public static final int HOME_ADMIN_ID_NOT_FOUND_REQUEST = 2014;
    public static final int HOME_PATIENT_DETAILS_UPDATION_REQUEST = 2015;
    public static final int HOME_GET_TOKEN_FROM_SERVER_BEFORE_SCANNING_WATCH_REQUEST = 2016;

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The second setStyle passes theme 0, which leaves the theme from the first call in place
        // and only swaps the window style to no-title.
        this.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ThemeLightDialog);
        this.setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touching outside the dialog closes it as well as the OK button.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated before the try so a view is returned even if the wiring below fails; a caught
        // exception leaves whatever text the layout defines.
        final View content = inflater.inflate(R.layout.error_dialog, container, false);
        try {
            final TextView button = (TextView) content.findViewById(R.id.erorr_dialog_ok);
            button.setOnClickListener(this);

            // Read from the target the caller set; with no target set this is 0, which matches no
            // case.
            final int code = getTargetRequestCode();
            final TextView message = (TextView) content.findViewById(R.id.error_dialog_message);
            // Codes outside the listed cases fall through silently and keep the layout's default
            // message. For example 2103 shows the authentication-failed string, while 2016 and
            // 2106 both show the same get-token string.
            switch (code) {
                case HOME_BATTERY_STATUS_WATCH_DISCONNECTED_REQUEST:
                    message.setText(getString(R.string.error_battery_status_watch_disconnected));
                    break;
                case HOME_TEST_CONNECTION_WATCH_DISCONNECTED_REQUEST:
                    message.setText(getString(R.string.error_test_connection_watch_disconnected));
                    break;
                case HOME_FORCE_USER_TO_VALIDATE_PATIENT_ID_REQUEST:
                    message.setText(getString(R.string.error_force_user_to_validate_patient_id));
                    break;
                case HOME_ADMIN_ID_NOT_FOUND_REQUEST:
                    message.setText(getString(R.string.error_admin_id_not_found));
                    break;
                case HOME_PATIENT_DETAILS_UPDATION_REQUEST:
                    message.setText(getString(R.string.update_patient_details_error));
                    break;
                case HOME_GET_TOKEN_FROM_SERVER_BEFORE_SCANNING_WATCH_REQUEST:
                    message.setText(getString(R.string.error_get_token_from_server));
                    break;
                case MAC_ADDRESS_VALID_CODE_REQUEST:
                    message.setText(getString(R.string.error_mac_address_invalid));
                    break;
                case FIVE_DIGIT_VALID_CODE_REQUEST:
                    message.setText(getString(R.string.error_five_digit_invalid_code));
                    break;
                case NO_DATA_CONNECTION_REQUEST:
                    message.setText(getString(R.string.error_no_data_connection));
                    break;
                case AUTHENTICATION_FAILED_REQUEST:
                    message.setText(getString(R.string.error_authentication_failed));
                    break;
                case DEVICE_NOT_ACTIVE_ON_ADMIN_PORTAL_REQUEST:
                    message.setText(getString(R.string.error_device_not_active_on_admin_portal));
                    break;
                case INVALID_TOKEN:
                    message.setText(getString(R.string.error_invalid_token));
                    break;
                case GET_TOKEN_FROM_SERVER_BEFORE_LOGIN_REQUEST:
                    message.setText(getString(R.string.error_get_token_from_server));
                    break;
            }
            // Applied after the text is set so the chosen message is also rendered in the app
            // font.
            FontUtils.setRobotoFont(getActivity(), content);
        } catch (Exception e) {
            SWLog.e("ErrorDialog : onCreateView : Exception->" + e.getMessage());
        }
        return content;
    }

    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.erorr_dialog_ok:
                    try {
                        // getDialog() is null when the fragment is embedded rather than shown as a
                        // dialog, and then there is nothing to dismiss.
                        if (getDialog() != null) {
                            getDialog().dismiss();
                        }
                    } catch (Exception e) {
                        SWLog.e("ErrorDialog : erorr_dialog_ok : onClick : Exception->" + e.getMessage());
                    }
                    break;
            }
        } catch (Exception e) {
            SWLog.e("ErrorDialog : onClick : Exception->" + e.getMessage());
        }
    }
}
