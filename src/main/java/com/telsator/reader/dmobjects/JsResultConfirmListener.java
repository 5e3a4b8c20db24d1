/*
 * Confirms a pending JavaScript dialog result when its dialog button is clicked, so the waiting
 * script can continue.
 */
package com.telsator.reader.dmobjects;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsResultConfirmListener implements DialogInterface.OnClickListener {

	private JsResult result;

	JsResultConfirmListener(JsResult result) {
		this.result = result;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		result.confirm();
	}
}
