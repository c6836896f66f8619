/*
 * Holds the text and URL fields of a native ad parsed from a JSON string, taken either from an
 * EvsalinView's ad instance in the constructor or from the string passed to convertToNative. Both
 * paths read the same nine keys through EvsalinUtil.getJSONValue and keep the raw string in
 * mNative_raw_data.
 */
package com.evsalin.sdk.lib.and;

import org.json.JSONObject;

public class EvsalinNativeAd {
	/**
	 * Fields start as empty strings and keep them until a parse assigns them.
	 */
	public String mNative_icon = "";
	public String mNative_image = "";//url
	public String mNative_shortDesc = "";
	public String mNative_fullDesc = "";
	/**
	 * Filled from the campaign_availString key.
	 */
	public String mNative_rating = "";
	public String mNative_buttonTitle = "";
	public String mNative_click_Url = "";
	public String mNative_render_Url = "";
	public String mNative_Title = "";
	public String mNative_raw_data = "";
	
	/**
	 * Leaves every field empty; convertToNative can fill them later.
	 */
	public EvsalinNativeAd() {
	}
	
	/**
	 * Reads the native data of evsalinView's ad instance. A missing view or instance, or unparsable
	 * data, is reported through onAdmException, but only when a listener is given. Fields assigned
	 * before an error keep their values.
	 */
	public EvsalinNativeAd(EvsalinView evsalinView, EvsalinViewCallback listener) {
		try 
		{
			if (evsalinView!=null&&evsalinView.getAdInstance()!=null)
			{
				mNative_raw_data = evsalinView.getAdInstance().getNativeData();	
				JSONObject jsonObject = new JSONObject(mNative_raw_data);
				mNative_icon = EvsalinUtil.getJSONValue(jsonObject, "campaign_icon");
				mNative_image = EvsalinUtil.getJSONValue(jsonObject, "campaign_image");
				mNative_shortDesc = EvsalinUtil.getJSONValue(jsonObject, "campaign_shortDesc");
				mNative_fullDesc = EvsalinUtil.getJSONValue(jsonObject, "campaign_fullDesc");
				mNative_rating = EvsalinUtil.getJSONValue(jsonObject, "campaign_availString");
				mNative_buttonTitle = EvsalinUtil.getJSONValue(jsonObject, "campaign_buttonTitle");
				mNative_render_Url = EvsalinUtil.getJSONValue(jsonObject, "render_notify");
				mNative_click_Url	= EvsalinUtil.getJSONValue(jsonObject, "clicktrack");
				mNative_Title = EvsalinUtil.getJSONValue(jsonObject, "Title");
								
			}else 
			{
				if (listener!=null)
				{
					listener.onAdmException(evsalinView, new Exception());
				}
			}
		} catch (Exception e) 
		{
			if (listener!=null)
			{
				listener.onAdmException(evsalinView, e);
			}
			e.printStackTrace();
		}
		
	}
	
	public boolean convertToNative(String response) 
	{
		boolean bStatus = false;
		try 
		{
			// Null or empty input returns false without touching any field.
			if (response==null||response.equals(""))
			{
				return bStatus;
			}
			// The raw string is stored before parsing, so if the JSONObject cannot be built,
			// mNative_raw_data still changes while the other fields keep their previous values and
			// false is returned.
			mNative_raw_data = response;	
			JSONObject jsonObject = new JSONObject(mNative_raw_data);
			mNative_icon = EvsalinUtil.getJSONValue(jsonObject, "campaign_icon");
			mNative_image = EvsalinUtil.getJSONValue(jsonObject, "campaign_image");
			mNative_shortDesc = EvsalinUtil.getJSONValue(jsonObject, "campaign_shortDesc");
			mNative_fullDesc = EvsalinUtil.getJSONValue(jsonObject, "campaign_fullDesc");
			mNative_rating = EvsalinUtil.getJSONValue(jsonObject, "campaign_availString");
			mNative_buttonTitle = EvsalinUtil.getJSONValue(jsonObject, "campaign_buttonTitle");
			mNative_render_Url = EvsalinUtil.getJSONValue(jsonObject, "render_notify");
			mNative_click_Url	= EvsalinUtil.getJSONValue(jsonObject, "clicktrack");
			mNative_Title = EvsalinUtil.getJSONValue(jsonObject, "Title");
			// Reached only when all nine keys were read without an exception.
			bStatus = true;
			
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return bStatus;
	}
	
	
}
