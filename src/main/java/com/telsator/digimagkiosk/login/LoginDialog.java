/*
 * Builds and shows the login window. show() inflates the layout, fills the fields from the
 * settings' credentials store and attaches listeners for close, submit and the three info links.
 * Those listeners, LoginHandler, LoginCallback and the config thread all reach back into this
 * object's package-private fields, most of which show() fills, so they work only after show() has
 * run.
 */
package com.telsator.digimagkiosk.login;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.telsator.account.LoginCredentials;
import com.telsator.digimagsolution.R;
import com.telsator.mainframe.MainFrame;

import java.util.Observable;

public final class LoginDialog extends Observable
{
	  Activity         activity;
	  MainFrame        mainFrame;
	  EditText         usernameField;
	  EditText         passwordField;
	  /**
	   * Set only in show(), so it is null until the window has been shown once.
	   */
	  Dialog           dialog;
	  /**
	   * Taken from the main frame's user settings in the constructor; submit, close and error
	   * handling all write credentials through it.
	   */
	  LoginCredentials accountStore;
	  CheckBox         rememberBox;
	  /**
	   * Created with the object, so it is bound to the looper of the thread that constructs
	   * LoginDialog; its messages close progressDialog.
	   */
	  Handler          handler = new LoginHandler(this);
	  /**
	   * Set by the info link listeners just before they start ConfigLoadThread; may be null if no
	   * link was used.
	   */
	  ProgressDialog   progressDialog;

	  public LoginDialog(Activity activity, MainFrame mainFrame)
	  {
	    this.activity = activity;
	    this.mainFrame = mainFrame;
	    accountStore = mainFrame.getUserSettings();
	  }

	  public final void show()
	  {
	    View contentView = View.inflate(activity, R.layout.login_screen, null);
	    
	    // Stored credentials are loaded only while the username is still null, so later shows
	    // reuse what is already in memory.
	    if(accountStore.getUsername() == null)
	    	accountStore.load(activity);
	    
	    usernameField = (EditText) contentView.findViewById(R.id.username);
	    usernameField.setSingleLine();
	    usernameField.setText(accountStore.getUsername());

	    passwordField = (EditText) contentView.findViewById(R.id.password);
	    passwordField.setSingleLine();
	    passwordField.setTransformationMethod(new PasswordTransformationMethod());
	    passwordField.setText(accountStore.getPassword());

	    Button closeButton = (Button) contentView.findViewById(R.id.closebtn);
	    closeButton.setOnClickListener(new CloseClickListener(this));

	    Button submitButton = (Button) contentView.findViewById(R.id.submit);

	    rememberBox = (CheckBox) contentView.findViewById(R.id.remember);
	    // The box is only ever set to checked here; otherwise it keeps the state from the layout.
	    if(accountStore.isRemembered(activity))
	    	rememberBox.setChecked(true);

	    submitButton.setOnClickListener(new SubmitClickListener(this, contentView));

	    View forgotpass = contentView.findViewById(R.id.forgotpassword);
	    forgotpass.setOnClickListener(new ForgotPasswordClickListener(this));
	    View privacy = contentView.findViewById(R.id.privacy);
	    privacy.setOnClickListener(new PrivacyClickListener(this));
	    View licenseText = contentView.findViewById(R.id.license);
	    licenseText.setOnClickListener(new LicenseClickListener(this));

	    dialog = new Dialog(activity, R.style.Theme2_CustomDialog);
	    dialog.setContentView(contentView);
	    dialog.show();
	  }
}
