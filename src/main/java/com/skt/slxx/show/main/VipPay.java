/*
 * Lets the user pick a membership level and a payment method, then starts a payment. Two
 * radio-group listeners keep the chosen amount in price and the method in pay_style. The pay
 * button copies price into MyAppData, then branches on pay_style: 1 goes to WXPayUtils, 2 to
 * Money.pay, and anything else to the operator channel from ChannelFactory.
 */
package com.skt.slxx.show.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.skt.slxx.MyAppData;
import com.skt.slxx.R;
import com.skt.slxx.show.messagepay.Channel;
import com.skt.slxx.show.messagepay.ChannelFactory;
import com.skt.slxx.show.messagepay.PhoneUtils;
import com.skt.slxx.show.wx.WXPayUtils;
import com.skt.slxx.tools.ToastUtils;

@SuppressLint("NewApi")
public class VipPay extends FragmentActivity implements View.OnClickListener {

	/**
	 * Assigned in onCreate and never cleared; the pay branches use it as the Context for the
	 * install check, the toast and the channel.
	 */
	public static Context context;
	/**
	 * If no payment button is ever checked, the default of 1 takes the WXPayUtils branch.
	 */
	private int pay_style = 1;
	
	/**
	 * If no level button is checked, the default of 10 is used; the level listener sets 10, 20 or
	 * 30.
	 */
	public int price = 10;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.vippay);	
		context = this;

		
		initView();
		
	}
	
	@SuppressLint("NewApi")
	private void initView() {
		
		RadioButton vip_6 = (RadioButton) findViewById(R.id.vip6);
		SpannableString sp_6 = new SpannableString("普通会员  10元");
		// Indexes 4 to 8 colour the two spaces and the digits "10" but leave the last character
		// plain. The same indexes fit all three labels, since each has four leading characters and
		// a two-digit price.
		sp_6.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my_light_red)), 4, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		vip_6.setText(sp_6);
		
		RadioButton vip_3 = (RadioButton) findViewById(R.id.vip3);
		SpannableString sp_3 = new SpannableString("自拍会员  20元");
		sp_3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my_light_red)), 4, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		vip_3.setText(sp_3);
		
		RadioButton vip1 = (RadioButton) findViewById(R.id.vip1);
		SpannableString sp_1 = new SpannableString("彩秀会员  30元");
		sp_1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my_light_red)), 4, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		vip1.setText(sp_1);
		
		RadioGroup radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.weixin) {
					pay_style = 1;
				}else if(checkedId == R.id.zhifubao) {
					pay_style = 2;
				}else {
					// Any button other than weixin and zhifubao selects 3, the operator-channel
					// branch.
					pay_style = 3;
				}
				
			}
		});
		
		RadioGroup radiogroup_vip = (RadioGroup) findViewById(R.id.radiogroup_vip);
		radiogroup_vip.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// An id outside these three leaves price unchanged.
						if(checkedId == R.id.vip6) {
							price = 10;	
						}else if(checkedId == R.id.vip3) {
							price = 20;
						}else if(checkedId == R.id.vip1) {
							price = 30;
						}
						
					}
				});
		
		findViewById(R.id.pay).setOnClickListener(this);
		findViewById(R.id.finish).setOnClickListener(this);
		
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.finish:
			this.finish();
			break;
		case R.id.pay:
			// Set before branching, so the stored amount is the same whichever payment method
			// runs.
			MyAppData.getInst().price = price;
			if(pay_style == 1) {
				if(MyAppData.getInst().isWeixinAvilible(context)){
					WXPayUtils wx_pay = new WXPayUtils(this, "http://m.taobao.com");
					wx_pay.pay("彩视秀-会员开通", String.valueOf(price), "");
				}else{
					ToastUtils.showToast(context, "您未安装微信，暂无法使用微信支付");
				}
			}else if(pay_style == 2) {
				Money.pay(this, "彩视秀—会员开通");
			}else {
				// The channel is chosen from the current operator, and price is passed to it as
				// the amount.
				PhoneUtils.OperatorName curOperator = PhoneUtils.getOperatorName(this);
				Channel channel = ChannelFactory.getChannel(curOperator, this);
				channel.pay(price,context);
			}
			break;
		}
	}
}
