/*
 * Loads a rich push page off the main thread. doInBackground builds a GetPageRequest for the page
 * id and sends it synchronously through RequestManager. It then keeps the request's page
 * description and downloads the layout bytes from a template XML URL built from the request's
 * template id. onPostExecute passes those bytes and the description to the listener, or reports a
 * failure when the result is null. mPageDesc is written on the background thread and read only
 * after it finishes. A JSON error or any exception yields null, so the listener sees a failure.
 */
package com.arellomobile.android.push.utils.rich;

import android.content.Context;
import android.os.AsyncTask;

import com.arellomobile.android.push.request.GetPageRequest;
import com.arellomobile.android.push.request.RequestManager;

import java.util.Map;

import org.json.JSONException;

public class GetPageTask extends AsyncTask<Void, Void, byte[]>
{
	private OnPageLoadListener mListener;
	private String mPageDesc;
	private String richPageId;
	private Context mContext;

	public GetPageTask(Context context, OnPageLoadListener listener, String richPageId)
	{
		this.mListener = listener;
		this.richPageId = richPageId;
		this.mContext = context;
	}

	@Override
	protected byte[] doInBackground(Void... v)
	{
		try
		{
			GetPageRequest getPageRequest = new GetPageRequest(richPageId);

			// With no listener attached, no request is sent at all, and null is returned.
			if( mListener == null )
				return null;

			Map<String, Object> params;

			try
			{
				params = getPageRequest.getParams(mContext);
			}
			catch (JSONException e)
			{
				return null;
			}

			RequestManager.sendRequestSync(mContext, params, getPageRequest);

			mPageDesc = getPageRequest.getPageDesc();
			String url = RequestManager.host("https://static.pushwoosh.com") + "/RichPush/Android/" + getPageRequest.getTemplateId() + ".xml";
			WebLayout webLayout = new WebLayout(url);

			if( mListener != null )
				return webLayout.getLayout(mContext);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}


	@Override
	protected void onPostExecute(byte[] result)
	{
		if( mListener == null )
			return;

		if( result != null )
			mListener.onPageLoadSuccess(result, mPageDesc);
		else
			mListener.onPageLoadFailed();
	}


	public void setOnPageLoadListener(OnPageLoadListener listener)
	{
		mListener = listener;
	}


	public interface OnPageLoadListener
	{
		public void onPageLoadSuccess(byte[] data, String title);

		public void onPageLoadFailed();
	}
}
