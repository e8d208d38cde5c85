/*
 * Builds a dialog from the register_dialog layout that holds a phone field, a message field and
 * two clickable text views. It only hands these views out, so callers read the input and attach
 * click handlers themselves.
 */
package com.skt.slxx.assembly;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.skt.slxx.R;

public class RegisterDialog extends Dialog{
	
	private EditText editText_phone,editText_message;
	private TextView getMessage,submit;
	
    public RegisterDialog(Context context)
    {
        super(context,R.style.dialog);
        setCustomDialog();
    }
    
 	/**
 	 * Views are looked up before setContentView, so every getter and listener setter works right
 	 * after construction. Inflating with a null parent means the layout params on the XML root are
 	 * not applied.
 	 */
 	private void setCustomDialog()
    {
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.register_dialog, null);
        editText_phone = (EditText)mView.findViewById(R.id.videoNameET);
        editText_message = (EditText)mView.findViewById(R.id.videoNameET2);
        getMessage = (TextView)mView.findViewById(R.id.getmessage);
        submit = (TextView)mView.findViewById(R.id.submit);
        super.setContentView(mView);
    }
 	
	public EditText getEditText_phone()
	{
		return editText_phone;
	}
	public EditText getEditText_message()
	{
		return editText_message;
	}
	public TextView getSubmitTextView()
	{
		return submit;
	}
	public void clearEditText_phone()
	{
		editText_phone.setText("");
	}
	
	public TextView getgMessageButton()
	{
		return getMessage;
	}
	public void setOnGetTessageListener(View.OnClickListener onClickListener)
	{
		getMessage.setOnClickListener(onClickListener);
	}
	public void setOnSubmitListener(View.OnClickListener onClickListener)
	{
		submit.setOnClickListener(onClickListener);
	}
}
