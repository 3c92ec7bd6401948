/*
 * Shows a password dialog that reports its result through DialogCancelInterface, along with the
 * two ints passed to setOnDialogDismissListener. That listener must be set before any input, close
 * tap or back press. When the entered text reaches the field's length, the text is passed on and
 * the dialog closes. The close icon, the back key and the inactivity timer pass "10000" instead. A
 * Timer started in onCreate checks once a second and is cancelled in dismiss.
 */
package com.ralrenex.www.mt45f.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralrenex.www.mt45f.R;

import java.util.Timer;
import java.util.TimerTask;

public class KeyboardDialog extends Dialog implements View.OnClickListener{

	private PwdEditText pwdEditText;
	private int pwd;
	private ImageView mImageView;
	private long mlastaction;
	private Timer mt;
	int dataInt,datapassword;
	String datastr;
	public KeyboardDialog(Context context) {
		super(context, R.style.dialog_keyboard);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_pwdeditview);

		mImageView = findViewById(R.id.iv_close_key);
		mImageView.setOnClickListener(this);

		pwdEditText = findViewById(R.id.p);
		pwdEditText.setOnTextChangeListener(new PwdEditText.OnTextChangeListener() {
			
			@Override
			public void onTextChange(String text) {
				// Each text change resets the inactivity clock that the timer compares against.
				mlastaction = System.currentTimeMillis();
				if (text.length()==pwdEditText.getTextLength()) {
					dialogListener.dismiss(text,dataInt,datapassword);
					dismiss();
				}
			}
		});
		pwdEditText.setOnClickListener(this);
		
		findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pwdEditText.clearText();
			}
		});

		pwdEditText.requestFocus();
		StartTimer();
	}
	
	public void setOnDialogDismissListener(DialogCancelInterface dialogListener, int dataInt1, int datapassword1, Activity activity)
	{
		this.dialogListener = dialogListener;
		this.dataInt = dataInt1;
		this.datapassword = datapassword1;
		this.mactivity = activity;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_close_key) {
			dialogListener.dismiss("10000",dataInt,datapassword);
			dismiss();
		}
	}
	@Override
	public void onBackPressed() {
		dialogListener.dismiss("10000",dataInt,datapassword);
		dismiss();
	}
	@Override
	public void dismiss() {
		super.dismiss();
		// Cancelling here stops the timer thread no matter which path closed the dialog.
		if (null != mt) {
			mt.cancel();
			mt = null;
		}
	}

	public void showInputMethod(Activity activity ,EditText tx)
	{
		InputMethodManager imm=(InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0,InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	public interface DialogCancelInterface {
        void dismiss(String string,int dataInt,int datapassword);
    }
	
	DialogCancelInterface dialogListener;
	
	Activity mactivity;
	// closes the dialog like the close button after 20 s without input
	private void StartTimer() {
		if (null != mt) {
		mt.cancel();
		mt = null;
	}

	mlastaction = System.currentTimeMillis();
	mt = new Timer();
	mt.schedule(new TimerTask() {

		@Override
		public void run() {
			// Runs every 1000 ms after a zero delay. With the last change at 0 s, the check at 20
			// s is the first one to pass.
			if (System.currentTimeMillis() - mlastaction >= 20*1000) {
				mt.cancel();
				// Goes through the close icon's click handler, so a timeout reports "10000" just
				// as a tap on the icon would.
				mImageView.callOnClick();
			}
		}
	}, 0, 1000);
}

}
