package com.skt.slxx.show.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.skt.slxx.MyAppData;
import com.skt.slxx.R;
import com.skt.slxx.show.messagepay.Channel;
import com.skt.slxx.show.videoShow.OftenProblem;
import com.skt.slxx.show.videoShow.Recharge;
import com.skt.slxx.tools.ToastUtils;

/**
 * The user's account: bound number and 秀豆 balance, with the ways to pay. Also the Alipay
 * route of VipPay and Recharge (pay), which works whether or not this screen is open.
 */
@SuppressLint("NewApi")
public class Money extends FragmentActivity implements View.OnClickListener {

	private TextView goldTV;
	private TextView phoneTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.money);

		goldTV = (TextView) findViewById(R.id.money_gold);
		phoneTV = (TextView) findViewById(R.id.money_phone);
		findViewById(R.id.finish).setOnClickListener(this);
		findViewById(R.id.money_vip).setOnClickListener(this);
		findViewById(R.id.money_recharge).setOnClickListener(this);
		findViewById(R.id.money_problem).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shown again on every return, a payment may have changed the balance.
		if (MyAppData.getInst().user != null) {
			goldTV.setText(MyAppData.getInst().user.gold + " 秀豆");
			String num = MyAppData.getInst().user.phoneNum;
			phoneTV.setText(num == null || num.equals("null") || num.equals("") ? "未绑定手机号码" : num);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.finish:
			finish();
			break;
		case R.id.money_vip:
			startActivity(new Intent(this, VipPay.class));
			break;
		case R.id.money_recharge:
			startActivity(new Intent(this, Recharge.class));
			break;
		case R.id.money_problem:
			startActivity(new Intent(this, OftenProblem.class));
			break;
		}
	}

	/**
	 * Alipay: pays MyAppData.price yuan for subject (a recharge buys MyAppData.gold 秀豆).
	 * The SDK call blocks, so it runs on its own thread; the answer is handled on the main one.
	 */
	public static void pay(final Activity activity, String subject) {
		int price = MyAppData.getInst().price;
		if (price <= 0) {
			ToastUtils.showToast(activity, "支付金额有误");
			return;
		}
		String body = subject.contains("秀豆") ? MyAppData.getInst().gold + "秀豆" : subject;
		final String orderInfo = "out_trade_no=\"" + System.currentTimeMillis() + "\""
				+ "&subject=\"" + subject + "\"&body=\"" + body + "\""
				+ "&total_fee=\"" + price + ".00\""
				+ "&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = new PayTask(activity).pay(orderInfo, true);
				handler.post(new Runnable() {
					@Override
					public void run() {
						payFinished(activity, result);
					}
				});
			}
		}).start();
	}

	/** Reads resultStatus={..};memo={..} from the SDK's answer. */
	private static void payFinished(Activity activity, String result) {
		String status = field(result, "resultStatus");
		String memo = field(result, "memo");
		String code;
		if ("9000".equals(status)) {
			code = Channel.PAY_OK;
		} else {
			code = status == null ? "-1" : status;
			if (memo == null || memo.length() == 0) {
				if ("8000".equals(status)) {
					memo = "支付结果确认中";
				} else if ("6001".equals(status)) {
					memo = "用户取消支付";
				} else if ("6002".equals(status)) {
					memo = "网络连接出错";
				} else {
					memo = "支付失败";
				}
			}
		}
		new Channel.Result(activity).payResult(code, memo);
	}

	private static String field(String result, String key) {
		if (result == null) {
			return null;
		}
		int start = result.indexOf(key + "={");
		if (start < 0) {
			return null;
		}
		start += key.length() + 2;
		int end = result.indexOf("}", start);
		return end < 0 ? null : result.substring(start, end);
	}
}
