/*
 * Binds the user's phone number through an SMS code check in a dialog. The phone field is
 * prefilled from the device, the code button is enabled only for numbers matching the mobile
 * pattern, and submit only for a four-character code. Requesting a code starts a 60-second
 * countdown on the button and posts the number to the code service. Submitting verifies the number
 * and code pair and, on a reply starting with 200, sends a bindPhone update and closes the dialog.
 * Network calls run on new threads, and the setters let callers replace both click handlers.
 */
package com.skt.slxx.show.commonShow;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.skt.slxx.MyAppData;
import com.skt.slxx.R;
import com.skt.slxx.http.NetworkManager;
import com.skt.slxx.show.messagepay.HttpRequest;
import com.skt.slxx.show.messagepay.PhoneUtils;
import com.skt.slxx.tools.ToastUtils;

public class NewRegisterDialog extends Dialog {

	private EditText editText_phone;
	private EditText editText_message;

	private TextView getMessage;
	private TextView submit;

	private Context context;
	private TimeCount time;

	public static final int FP_SetCard = 1;

	public NewRegisterDialog(Context context) {
		super(context, R.style.dialog);
		this.context = context;
		this.setCustomDialog();

		// Constructing the dialog resets the shared fromPlace value to 0, so callers wanting
		// another value call setFromPlace afterwards.
		setFromPlace(0);
	}

	private void setCustomDialog() {
		View mView = LayoutInflater.from(getContext()).inflate(R.layout.register_dialog, null);

		editText_phone = (EditText) mView.findViewById(R.id.videoNameET);
		String num = PhoneUtils.getPhoneNumber(getContext());

		editText_phone.setText(num);
		editText_message = (EditText) mView.findViewById(R.id.videoNameET2);
		getMessage = (TextView) mView.findViewById(R.id.getmessage);
		submit = (TextView) mView.findViewById(R.id.submit);
		submit.setText("绑定手机号");
		// Sixty seconds in one-second ticks, which drive the button label through TimeCount.
		time = new TimeCount(60000, 1000);

		initOnClick(getContext());

		super.setContentView(mView);

	}

	private void initOnClick(final Context context) {

		editText_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Eleven digits: a 1, then 3, 5, 7 or 8, then nine more, so 13812345678 enables
				// the button and 12812345678 does not.
				if (editText_phone.getText().toString().matches("[1][3578]\\d{9}")) {
					getMessage.setEnabled(true);
				} else {
					getMessage.setEnabled(false);
				}

			}

		});
		editText_message.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Exactly four characters turns submit white and enables it; any other length
				// greys it out and disables it.
				if (editText_message.getText().toString().length() == 4) {
					submit.setTextColor(context.getResources().getColor(R.color.white));
					submit.setEnabled(true);
				} else {
					submit.setTextColor(context.getResources().getColor(R.color.light_gray));
					submit.setEnabled(false);
				}

			}

		});

		getMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// An empty field gets its own message before the pattern check runs.
				if (editText_phone.getText().toString().equals("")) {
					ToastUtils.showToast(context, "未输入手机号");
				} else {
					if (editText_phone.getText().toString().matches("[1][3578]\\d{9}")) {
						new Thread() {
							public void run() {
								if (editText_phone.getText().toString() != null) {
									time.start();
									requestCode(editText_phone.getText().toString());
								}
							}
						}.start();
					} else {
						ToastUtils.showToast(context, "请输入有效手机号");
					}
				}

			}
		});
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new Thread() {
					public void run() {
						submitCode(editText_phone.getText().toString(), editText_message.getText().toString());
					}
				}.start();
			}
		});
	}

	/**
	 * Locks the code button while counting and shows the whole seconds left; on finish it makes
	 * the button clickable again with a retry label.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			getMessage.setText("重新验证");
			getMessage.setClickable(true);
			getMessage.setTextColor(context.getResources().getColor(R.color.black));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getMessage.setClickable(false);
			getMessage.setGravity(Gravity.CENTER);
			// Integer division drops the remainder, so 59400 ms left shows as 59.
			getMessage.setText(millisUntilFinished / 1000 + "秒");
			getMessage.setTextColor(context.getResources().getColor(R.color.light_gray));
		}
	}

	protected void requestCode(String mobileNum) {
		String result = HttpRequest.sendPost("http://203.0.113.10/dong/sms/getCode.php", "mobileNum=" + mobileNum);
		boolean isSucces = result.split(",")[0].equals("200");
	}

	public void submitCode(String pNum, String code) {
		boolean isSucces = false;

		String ret = HttpRequest
				.sendPost("http://203.0.113.10/dong/sms/identifyingCode.php", "mobileNum=" + pNum + "&code=" + code);
		// The reply is comma-separated and only its first field is checked: 200,ok succeeds, while
		// 500,error or any other leading text fails.
		isSucces = ret.split(",")[0].equals("200");

		if (isSucces) {
			String params = "updateType=bindPhone&myPhoneNum=" + editText_phone.getText().toString() + "&userId="
					+ MyAppData.getInst().user.id;

			// Request type 1 stores the bound number against the current user, after which the
			// dialog is dismissed.
			NetworkManager
					.getData(1, "http://203.0.113.10/dong/updateUserInfo.php", params);
			dismiss();
		} else {
			// This method runs on a worker thread, so the failure toast is posted to the submit
			// view to show it on the UI thread.
			submit.post(new Runnable() {
				public void run() {
					ToastUtils.showToast(context, "验证失败");
				}
			});
		}
	}

	public EditText getEditText_phone() {
		return editText_phone;
	}

	public EditText getEditText_message() {
		return editText_message;
	}

	public TextView getSubmitTextView() {
		return submit;
	}

	public void clearEditText_phone() {
		editText_phone.setText("");
	}

	public TextView getgMessageButton() {
		return getMessage;
	}

	/**
	 * Replaces the built-in code-request handler, including its countdown start;
	 * setOnSubmitListener likewise replaces the built-in submit flow.
	 */
	public void setOnGetTessageListener(View.OnClickListener listener) {
		getMessage.setOnClickListener(listener);
	}

	public void setOnSubmitListener(View.OnClickListener listener) {
		submit.setOnClickListener(listener);
	}

	/**
	 * Stored globally in MyAppData rather than in the dialog, so the last value set wins across
	 * dialogs.
	 */
	public void setFromPlace(int fromPlace) {
		MyAppData.getInst().bindPhoneNumByFromPlace = fromPlace;
	}

}
