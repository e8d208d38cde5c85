/*
 * Runs a feedback form in which one EditText and one action label serve two modes. Tapping the
 * contact row shows the type spinner and labels the action "保存". Tapping the feedback row hides
 * the spinner and labels it "发送". The label text is the only record of the current mode, and the
 * action handler branches on it. Each accepted save appends "type:value" to a running string shown
 * in contactInformation.
 */
package com.skt.slxx.show.userCenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.skt.slxx.R;

public class FeedbackFragment extends Fragment {
	/**
	 * These label texts double as mode markers: the action click compares the label against them,
	 * so changing either string changes which branch runs.
	 */
	protected static final String SAVE_BTN_TEXT = "保存";
	protected static final String SEND_BTN_TEXT = "发送";
	
	private View contactInformationRL;
	private View feedbackInfoRL;
	private TextView contactInformation;
	private TextView actionTV;
	private EditText editText;
	private Spinner spinner1;
	
	/**
	 * Starts empty and grows with each accepted save; nothing in this class clears it.
	 */
	private String contactInformationStr = "";
	/**
	 * The order here fixes the spinner positions that onItemSelected switches on: 0 is email, 1 is
	 * QQ, 2 is phone and 3 is other.
	 */
	final String[] contactInformationArr = { "邮箱", "QQ", "手机", "其他" };
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_feedback, container, false);

		initView(view);
		addListener();
		
		return view;
	}

	private void initView(View view) {
		contactInformationRL = view.findViewById(R.id.contactInformationRL);
		feedbackInfoRL = view.findViewById(R.id.feedbackInfoRL);
		
		actionTV = (TextView)view.findViewById(R.id.actionTV);
		contactInformation = (TextView)view.findViewById(R.id.contactInformation);
		editText = (EditText)view.findViewById(R.id.editText1);
		spinner1 = (Spinner)view.findViewById(R.id.spinner1);

		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, contactInformationArr);
		spinner1.setAdapter(arrayAdapter);
	}	
	
	private void addListener() {
		contactInformationRL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				spinner1.setVisibility(View.VISIBLE);
				editText.getText().clear();
				// The ems width differs by mode: 10 for a contact entry and 13 for feedback text.
				editText.setEms(10);
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				actionTV.setText(SAVE_BTN_TEXT);
			}
		});
		
		feedbackInfoRL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				spinner1.setVisibility(View.GONE);
				editText.getText().clear();
				editText.setEms(13);
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				editText.setSingleLine(false);
				actionTV.setText(SEND_BTN_TEXT);
			}
		});
		
		actionTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(actionTV.getText().equals(SAVE_BTN_TEXT)){
					// Worked example: the current string is "", the spinner shows "QQ" and the
					// text is "12345". That gives "QQ:12345  ", which has 10 chars, so it is
					// accepted. A later save appends to that result.
					String contactInformationTemp = contactInformationStr
							+ spinner1.getSelectedItem().toString() + ":"
							+ editText.getText().toString() + "  ";
					// String.length counts UTF-16 units, so the 38 limit covers the whole
					// accumulated string, separators included. Returning here skips the clear
					// below, so rejected text stays for the user to shorten.
					if (contactInformationTemp.length() > 38) {
						Toast.makeText(getActivity(), "输入字符过长！请控制在38个汉字内",
								Toast.LENGTH_LONG).show();
						return;
					}
					contactInformationStr = contactInformationTemp;
					contactInformation.setText(contactInformationStr);
				}else if(actionTV.getText().equals(SEND_BTN_TEXT)){
					
				}
				// Reached after an accepted save or in send mode, so the field is emptied for the
				// next entry.
				editText.getText().clear();
			}
		});
		
		spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The field is cleared before the input type changes, so text typed for one
				// contact kind is not kept under another.
				editText.getText().clear();
				switch (position) {
				case 0:
					editText
							.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
					break;
				case 1:
					editText
							.setInputType(InputType.TYPE_CLASS_NUMBER);
					break;
				case 2:
					editText
							.setInputType(InputType.TYPE_CLASS_PHONE);
					break;
				case 3:
					editText
							.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
					editText.setSingleLine(false);
					break;
				default:
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
}
