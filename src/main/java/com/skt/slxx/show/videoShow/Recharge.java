/*
 * Shows five recharge tiers and sends the chosen amount to one of three payment paths. Each tier
 * button sets price and MyAppData's gold and highlights itself through changeTextView, while the
 * radio group sets pay_style. The pay button copies price into MyAppData; then pay_style 1 starts
 * a WXPayUtils payment if its app is installed, 2 calls Money.pay, and any other value asks
 * ChannelFactory for a channel matching the phone operator. The static context holds the latest
 * activity for the channel payment.
 */
package com.skt.slxx.show.videoShow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.skt.slxx.MyAppData;
import com.skt.slxx.R;
import com.skt.slxx.show.main.Money;
import com.skt.slxx.show.messagepay.Channel;
import com.skt.slxx.show.messagepay.ChannelFactory;
import com.skt.slxx.show.messagepay.PhoneUtils;
import com.skt.slxx.show.wx.WXPayUtils;
import com.skt.slxx.tools.ToastUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;

@SuppressLint("NewApi")
public class Recharge extends FragmentActivity implements View.OnClickListener {
	public static Context context;
	public static int curPayRmb ;				//点击的 充值档次
	IWXAPI api;
	private TextView[] butArr;
	// 1 微信, 2 支付宝, 3 话费
	private int pay_style = 3;
	public static boolean isFristChangeChannel = true;
	/**
	 * Amount in yuan sent to every payment path; gold is always set to price times 100, e.g. 15
	 * gives 1500.
	 */
	public int price = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recharge);
		// Static, so it outlives this instance and points at the most recently created Recharge.
		context = this;
		
		initView();
		
	}

	@SuppressLint("NewApi")
	private void initView() {

		//充值 4
		TextView text_3 = (TextView) findViewById(R.id.price_4);
		// For "4元\n400.00秀豆 ", span 0–2 covers "4元" and 2–3 the newline, both at 15dp; the rest is
		// 12dp. Two-digit prices shift each offset by one, as for 10 and 15.
		SpannableString sp3 = new SpannableString("4元\n400.00秀豆 ");
		sp3.setSpan(new AbsoluteSizeSpan(15, true), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp3.setSpan(new AbsoluteSizeSpan(15, true), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp3.setSpan(new AbsoluteSizeSpan(12, true), 3, sp3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text_3.setText(sp3);
		text_3.setOnClickListener(this);
		//充值 6
		TextView text_4 = (TextView) findViewById(R.id.price_5);
		SpannableString sp4 = new SpannableString("6元\n600.00秀豆 ");
		sp4.setSpan(new AbsoluteSizeSpan(15, true), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp4.setSpan(new AbsoluteSizeSpan(15, true), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp4.setSpan(new AbsoluteSizeSpan(12, true), 3, sp4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text_4.setText(sp4);
		text_4.setOnClickListener(this);
		//充值 8
		TextView text_5 = (TextView) findViewById(R.id.price_6);
		SpannableString sp5 = new SpannableString("8元\n800.00秀豆 ");
		sp5.setSpan(new AbsoluteSizeSpan(15, true), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp5.setSpan(new AbsoluteSizeSpan(15, true), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp5.setSpan(new AbsoluteSizeSpan(12, true), 3, sp5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text_5.setText(sp5);
		text_5.setOnClickListener(this);
		//充值 10
		TextView text_6 = (TextView) findViewById(R.id.price_8);
		SpannableString sp6 = new SpannableString("10元\n1000.00秀豆 ");
		sp6.setSpan(new AbsoluteSizeSpan(15, true), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp6.setSpan(new AbsoluteSizeSpan(15, true), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp6.setSpan(new AbsoluteSizeSpan(12, true), 4, sp6.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text_6.setText(sp6);
		text_6.setOnClickListener(this);
		//充值 15
		TextView text_7 = (TextView) findViewById(R.id.price_10);
		SpannableString sp7 = new SpannableString("15元\n1500.00秀豆 ");
		sp7.setSpan(new AbsoluteSizeSpan(15, true), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp7.setSpan(new AbsoluteSizeSpan(15, true), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp7.setSpan(new AbsoluteSizeSpan(12, true), 4, sp7.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text_7.setText(sp7);
		text_7.setOnClickListener(this);
		// The order here is the index changeTextView takes: price_4 is 0 through price_10 at 4.
		butArr = new TextView[]{text_3,text_4,text_5,text_6,text_7};
		
		// Selects the 4 tier in state only; the buttons keep their layout look until one is
		// clicked.
		price = 4;
		MyAppData.getInst().gold = 400;
		findViewById(R.id.pay).setOnClickListener(this);
		findViewById(R.id.finish).setOnClickListener(this);
		
		RadioGroup radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		// Any checked id other than the two named buttons, including -1 when the group is cleared,
		// falls back to 3.
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.weixin) {
					pay_style = 1;
				} else if (checkedId == R.id.zhifubao) {
					pay_style = 2;
				} else {
					pay_style = 3;
				}
			}
		});
		
	}
	/**
	 * Gives button y the selected background and red text and resets every other button; a y
	 * outside 0 to 4 resets all five.
	 */
	private void changeTextView(int y){
		for (int i = 0; i < butArr.length; i++) {
			if (i == y) {
				butArr[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.recharge));
				butArr[i].setTextColor(getResources().getColor(R.color.my_light_red));
			} else {
				butArr[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.rechange_default));
				butArr[i].setTextColor(getResources().getColor(R.color.black));
			}
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Closes without paying; the tier chosen stays only in MyAppData.gold.
		case R.id.finish:
			finish();
			break;	
		case R.id.price_4:
			changeTextView(0);
			price = 4;
			MyAppData.getInst().gold = 400;
			break;
		case R.id.price_5:
			changeTextView(1);
			price = 6;
			MyAppData.getInst().gold = 600;
			break;			
		case R.id.price_6:
			changeTextView(2);
			price = 8;
			MyAppData.getInst().gold = 800;
			break;
		case R.id.price_8:
			changeTextView(3);
			price = 10;
			MyAppData.getInst().gold = 1000;
			break;
		case R.id.price_10:
			changeTextView(4);
			price = 15;
			MyAppData.getInst().gold = 1500;
			break;

		case R.id.pay:
			// Stored before any branch runs; Money.pay is given only a title, not the amount.
			MyAppData.getInst().price = price;
			if (pay_style == 1) {
				// Checks that the app is installed first; otherwise only a toast is shown and no
				// payment starts.
				if (MyAppData.getInst().isWeixinAvilible(context)) {
					WXPayUtils wx_pay = new WXPayUtils(this, "http://m.taobao.com");
					// The amount goes as a string of whole yuan, e.g. "15".
					wx_pay.pay("彩视秀-秀豆充值", String.valueOf(price), "");
				} else {
					ToastUtils.showToast(context, "您未安装微信，暂无法使用微信支付");
				}
			} else if (pay_style == 2) {
				Money.pay(this, "彩视秀-秀豆充值");
			} else {
		
				// The channel is chosen on each tap from the current operator, so a SIM change
				// between taps is picked up.
				PhoneUtils.OperatorName curOperator = PhoneUtils.getOperatorName(Recharge.this);
				Channel channel = ChannelFactory.getChannel(curOperator,Recharge.this);	
				// Uses the static context set in onCreate, which is this activity.
				channel.pay(price,Recharge.context);
				
			}
	
			break;
		default:
			break;
		}
	}

}
