package com.telsator.sharedlibrary;

import android.app.AlertDialog;
import android.content.Context;

import com.telsator.digimagsolution.R;

/**
 * Tells the user about an error in a dialog, by the error code of the content server
 * (or 1007 for the app's own failures), or by a message.
 */
public class ErrorDialog {

	private final Context context;

	public ErrorDialog(Context context) {
		this.context = context;
	}

	/**
	 * Shows the message that belongs to the error code.
	 */
	public void showError(int code) {
		// The message is read from the resources, so it follows the device's language.
		showMessage(context.getString(messageFor(code)));
	}

	public void showMessage(String message) {
		// The OK button has no listener of its own; pressing it only dismisses the dialog.
		new AlertDialog.Builder(context)
				.setTitle(R.string.error)
				.setMessage(message)
				.setPositiveButton(R.string.ok, null)
				.show();
	}

	/**
	 * Returns the string resource with the text of an error code.
	 */
	static int messageFor(int code) {
		// Each listed code maps to its own text. Any other code, including a server code added
		// later, shows unknown_error.
		switch (code) {
		case 1007:
			return R.string.error_not_get_data;
		case 4001:
			return R.string.error_invalid_device_object;
		case 4002:
			return R.string.error_invalid_transaction_object;
		case 4003:
			return R.string.error_invalid_transaction_receipt;
		case 4004:
			return R.string.error_invalid_payment_object;
		case 4010:
			return R.string.error_auth_error;
		case 4011:
			return R.string.error_credentials_not_correct;
		case 4012:
			return R.string.error_invalid_token;
		case 4013:
			return R.string.error_permission_denied;
		case 4014:
			return R.string.error_subsc_url_wrong;
		case 5000:
			return R.string.error_server_error;
		default:
			return R.string.unknown_error;
		}
	}
}
