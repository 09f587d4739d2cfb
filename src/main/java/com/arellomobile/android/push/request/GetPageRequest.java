package com.arellomobile.android.push.request;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the push server for a rich push page's description and template id.
 */
public class GetPageRequest
{
	private String mRichPageId;
	private String mPageDesc;
	private String mTemplateId;

	public GetPageRequest(String richPageId)
	{
		this.mRichPageId = richPageId;
	}

	public String getMethod()
	{
		return "getPage";
	}

	public Map<String, Object> getParams(Context context) throws JSONException
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("richPageId", mRichPageId);
		return params;
	}

	/** Takes the server's answer to this request. */
	public void parseResponse(JSONObject response) throws JSONException
	{
		// getString throws JSONException when a field is missing or null. If pageDesc is present
		// and templateId is not, mPageDesc is already set when the exception leaves.
		mPageDesc = response.getString("pageDesc");
		mTemplateId = response.getString("templateId");
	}

	public String getPageDesc()
	{
		return mPageDesc;
	}

	public String getTemplateId()
	{
		return mTemplateId;
	}
}
