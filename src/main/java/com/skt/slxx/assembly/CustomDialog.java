package com.skt.slxx.assembly;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.skt.slxx.R;

/**
 * Dialog with one text field and OK / cancel buttons. It only builds and exposes the views;
 * callers attach the click behaviour (and dismiss it themselves).
 */
public class CustomDialog extends Dialog {

	private EditText editText;
	private TextView positiveButton, negativeButton;

	public CustomDialog(Context context) {
		super(context, R.style.dialog);
		setCustomDialog();
	}

	private void setCustomDialog() {
		View mView = LayoutInflater.from(getContext()).inflate(R.layout.custom_dialog, null);
		editText = (EditText) mView.findViewById(R.id.custom_dialog_edit);
		positiveButton = (TextView) mView.findViewById(R.id.custom_dialog_ok);
		negativeButton = (TextView) mView.findViewById(R.id.custom_dialog_cancel);
		super.setContentView(mView);
	}

	public EditText getEditText() {
		return editText;
	}

	/**
	 * 确定按钮
	 */
	public void setOnPositiveListener(View.OnClickListener listener) {
		positiveButton.setOnClickListener(listener);
	}

	/**
	 * 取消按钮
	 */
	public void setOnNegativeListener(View.OnClickListener listener) {
		negativeButton.setOnClickListener(listener);
	}
}
