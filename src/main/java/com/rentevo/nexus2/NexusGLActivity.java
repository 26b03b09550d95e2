package com.rentevo.nexus2;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.rentevo.nexus2.v9.NexusUtilsV9;

/**
 * Base activity of the game. The library reaches the running game through myActivity.
 */
public class NexusGLActivity extends Activity {
	public static NexusGLActivity myActivity;

	/** Set once the push registration id has reached the server. */
	public boolean m_bC2dmUploaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myActivity = this;
	}

	/**
	 * The game cannot go on: the dialog ends the process.
	 */
	public void handleExceptionMessage(String msg) {
		System.out.println("[NexusGLActivity] handleExceptionMessage " + msg);
		NexusUtilsV9.getNonCancelalbeAlertDialog(this, "알림", msg).show();
	}

	/**
	 * The message is shown and the game goes on.
	 */
	public void handleExceptionPassMessage(String msg) {
		System.out.println("[NexusGLActivity] handleExceptionPassMessage " + msg);
		showMessage("알림", msg);
	}

	public void handleExceptionErrorMessage(String msg) {
		System.out.println("[NexusGLActivity] handleExceptionErrorMessage " + msg);
		showMessage("오류", msg);
	}

	public void reportC2dmRegistrationIdUploadComplet() {
		System.out.println("[NexusGLActivity] C2DM registration id upload complete");
		m_bC2dmUploaded = true;
	}

	private void showMessage(String title, String msg) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(msg).setPositiveButton("OK", null).show();
	}
}
