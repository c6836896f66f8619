package com.evsalin.sdk.lib.and;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad, as the ad server's JSON reply describes it.
 */
public class EvsalinAd {

	/** Render types that the SDK draws itself; any other names a network adapter. */
	private static final List<String> OWN_RENDER_TYPES = Arrays.asList("image", "text", "markup",
			"richmedia", "video", "vastvideo", "native", "linkad", "na");

	final EvsalinView view;

	private String renderType = "na";
	private int adType = 0;
	private String bannerUrl = "";
	private String clickUrl = "";
	private String markup = "";
	private String adText = "";
	private int width = 0;
	private int height = 0;
	private int refreshRate = 0;
	private boolean stopFetching = false;
	private int walletType = 0;
	private String nativeData = "";
	private int videoSkipTime = 0;
	private boolean videoAutoclose = false;
	private final ArrayList<String> adapterKeys = new ArrayList<String>();
	private final ArrayList<String> trackingUrls = new ArrayList<String>();
	private JSONObject eventTrackers = new JSONObject();

	public ArrayList<String> impressionTrackers = new ArrayList<String>();
	public ArrayList<String> clickTrackers = new ArrayList<String>();
	public boolean cacheVideo = false;
	public boolean preloadVideo = false;
	public EvsalinLifecycleListener adRenderer = null;
	public boolean failed = false;

	/**
	 * Reads the reply; a reply that is no JSON object throws.
	 */
	public EvsalinAd(EvsalinView view, String reply) throws JSONException {
		this.view = view;
		JSONObject json = new JSONObject(reply);
		renderType = EvsalinUtil.getJSONValue(json, "rendertype");
		if (renderType.length() == 0) {
			renderType = "na";
		}
		adType = json.optInt("adtype", 0);
		bannerUrl = EvsalinUtil.getJSONValue(json, "bannerurl");
		clickUrl = EvsalinUtil.getJSONValue(json, "clickurl");
		markup = EvsalinUtil.getJSONValue(json, "markup");
		adText = EvsalinUtil.getJSONValue(json, "adtext");
		width = json.optInt("width", 0);
		height = json.optInt("height", 0);
		refreshRate = json.optInt("refreshrate", 0);
		stopFetching = EvsalinUtil.getJSONBoolean(json, "stop");
		walletType = json.optInt("wallettype", 0);
		nativeData = EvsalinUtil.getJSONValue(json, "nativedata");
		cacheVideo = EvsalinUtil.getJSONBoolean(json, "cachevideo");
		preloadVideo = EvsalinUtil.getJSONBoolean(json, "preloadvideo");
		videoSkipTime = json.optInt("skiptime", 0);
		videoAutoclose = EvsalinUtil.getJSONBoolean(json, "autoclose");
		readList(EvsalinUtil.getJSONArray(json, "adapterkeys"), adapterKeys);
		readList(EvsalinUtil.getJSONArray(json, "trackingurls"), trackingUrls);
		readList(EvsalinUtil.getJSONArray(json, "impressiontrackers"), impressionTrackers);
		readList(EvsalinUtil.getJSONArray(json, "clicktrackers"), clickTrackers);
		if (json.has("eventtrackers")) {
			eventTrackers = EvsalinUtil.getJSONObject(json, "eventtrackers");
		}
	}

	private static void readList(JSONArray array, ArrayList<String> list) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getString(i));
		}
	}

	public String getRenderType() {
		return renderType;
	}

	public int getAdType() {
		return adType;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	/**
	 * Points a video ad at its downloaded copy.
	 */
	public void setVideoBannerUrl(String url) {
		bannerUrl = url;
	}

	public String getMarkup() {
		return markup;
	}

	public String getAdText() {
		return adText;
	}

	/** Width in dp, as the server gives it. */
	public int getUnscaledWidth() {
		return width;
	}

	/** Height in dp, as the server gives it. */
	public int getUnscaledHeight() {
		return height;
	}

	/** Width in pixels of this screen. */
	public int getWidth() {
		return EvsalinUtil.dpToPx(width);
	}

	/** Height in pixels of this screen. */
	public int getHeight() {
		return EvsalinUtil.dpToPx(height);
	}

	/** The n-th adapter key (network unit id), "" when the reply has none. */
	public String getAdapterKey(int n) {
		return n < adapterKeys.size() ? adapterKeys.get(n) : "";
	}

	public ArrayList<String> getTrackingUrls() {
		return trackingUrls;
	}

	/** The trackers of one video event (start, complete, pause...). */
	public ArrayList<String> getEventTrackers(String event) {
		ArrayList<String> list = new ArrayList<String>();
		JSONArray urls = eventTrackers.optJSONArray(event);
		for (int i = 0; urls != null && i < urls.length(); i++) {
			list.add(urls.optString(i));
		}
		return list;
	}

	public int getBannerRefreshRate() {
		return refreshRate;
	}

	public boolean shouldStopFetching() {
		return stopFetching;
	}

	public int getWalletType() {
		return walletType;
	}

	public String getNativeData() {
		return nativeData;
	}

	public int getVideoSkipTime() {
		return videoSkipTime;
	}

	public boolean isVideoAutoclose() {
		return videoAutoclose;
	}

	public boolean isRichMedia() {
		return renderType.equalsIgnoreCase("richmedia");
	}

	public boolean isLoadableViaMarkup() {
		return markup.length() > 0;
	}

	public boolean isVideoAd() {
		return renderType.equalsIgnoreCase("video") || renderType.equalsIgnoreCase("vastvideo");
	}

	public boolean isNativeAd() {
		return renderType.equalsIgnoreCase("native");
	}

	/** An ad that a network adapter renders. */
	public boolean isExternalAd() {
		return !OWN_RENDER_TYPES.contains(renderType.toLowerCase());
	}

	/**
	 * Tells the callback of the click and opens the ad's click url.
	 */
	public void handleClick() {
		if (view.getViewCallback() != null) {
			view.getViewCallback().onAdmAdClicked(view);
		}
		openUrl(clickUrl);
	}

	/**
	 * Opens a web page in the in-app browser, any other url in the app that handles it.
	 */
	public void openUrl(String url) {
		if (url == null || url.length() == 0) {
			return;
		}
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		if ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) {
			intent.setClass(view.context, EvsalinActivity.class);
			EvsalinActivity.setAdView(view);
		} else if (!EvsalinUtil.deviceCanHandleIntent(view.context, intent)) {
			EvsalinUtil.logMessage(null, Log.DEBUG, "No app handles " + url);
			return;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		view.context.startActivity(intent);
	}

	/**
	 * Closes the view that shows this ad.
	 */
	public void close() {
		view.vCloseView();
	}
}
