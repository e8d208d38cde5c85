/*
 * Shows a title-less screen from the oftenproblem layout with two buttons: finish closes this
 * activity, and KTVIP starts the VipPay activity, leaving this one on the back stack beneath it.
 */
package com.skt.slxx.show.videoShow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.skt.slxx.R;
import com.skt.slxx.show.main.VipPay;

@SuppressLint("NewApi")
public class OftenProblem extends FragmentActivity {
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the platform throws once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.oftenproblem);
		context = this;
		findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.KTVIP).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OftenProblem.this, VipPay.class);
				startActivity(intent);
			}
		});
	}

}
