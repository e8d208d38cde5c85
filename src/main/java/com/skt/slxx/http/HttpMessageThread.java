/*
 * Posts params to url on a background thread and routes the reply on the main thread by
 * messageType. Type 0 goes to user info parsing; types 1, 3, 10, 11 and 12 go to
 * dataUpdateComplete. Type 2 goes to the video activity's removal handler, and type 9 increments
 * the current video's play count; other types are ignored.
 */
package com.skt.slxx.http;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.skt.slxx.MyAppData;
import com.skt.slxx.show.commonShow.CommonVideoActivity;
import com.skt.slxx.show.main.MainActivity;
import com.skt.slxx.tools.Tool;

class HttpMessageThread extends AsyncTask<Void, Void, Void>
{
	public CommonVideoActivity context;
	public int messageType;
	public String url;
	public String params;
	public String reciveStr;
	
	/**
	 * A non-null context must be a CommonVideoActivity or the cast throws; type 2 needs it.
	 */
	HttpMessageThread(Context context,int messageType,String url,String params)
	{
		if(context!=null)
		this.context = (CommonVideoActivity) context;
		this.messageType = messageType;
		this.url = url;
		this.params = params;
	}
	@Override
	protected Void doInBackground(Void... params)
	{
		send();
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);

		// A null reply is treated as a network failure.
		if(reciveStr==null)
		{
			Toast.makeText(MainActivity.context, "网络异常！", Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Tabs are stripped before any handler sees the reply.
			reciveStr = reciveStr.replaceAll("\t", "");
			switch(messageType)
			{
				case 0:
					MyAppData.getInst().responseGetUserInfo(reciveStr);
					break;
				case 1:
				case 3:
				case 10:
				case 11:
				case 12:
					MyAppData.getInst().dataUpdateComplete(messageType,reciveStr);
					break;
				case 2:
					context.removeVideoComplete(reciveStr);
					break;
				case 9:
					if(MyAppData.getInst().curVideoInfo!=null)
					MyAppData.getInst().curVideoInfo.playCount = MyAppData.getInst().curVideoInfo.playCount+1;
					break;
			}
		}
	}
	
	private void send()
	{
		reciveStr = Tool.postHttpJsonByurlconnection(url, params);
	}
}
