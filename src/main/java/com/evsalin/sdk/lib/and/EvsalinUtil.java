/*
 * Static helpers for the SDK: device and app facts (IDs, network, installed packages, user agent),
 * hashing, HTTP response handling, JSON lookup with defaults, unit conversion, and a reversible
 * XOR-plus-Base64 encoding. Shared static fields hold state across calls. userAgent caches the
 * built string for both getUA overloads. lastLocation, lastLocationTime and locationRefreshAllowed
 * gate refreshCoordinates, which sets both gates once a provider is found, so later calls return
 * early. Many getters absorb failures and return "", "unknown", false or null instead of throwing.
 * logMessage prefixes each line with a class name and line number read from the current stack.
 */
package com.evsalin.sdk.lib.and;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.evsalin.sdk.lib.and.utils.Base64;

public class EvsalinUtil {
    /**
     * Cached user agent; both getUA overloads return it once it is non-empty, and getUA(Context)
     * fills it.
     */
    static String userAgent;

    /**
     * Time in ms when location updates were last registered; refreshCoordinates waits 900000 ms
     * (15 minutes) after it.
     */
    static long lastLocationTime = 0L;
    /**
     * Cleared once updates are registered, so later refreshCoordinates calls return at once.
     */
    private static boolean locationRefreshAllowed = true;
    static Location lastLocation = null;

    public static String getAndroidID(Context context) {
        // Returns "" instead of null when the setting is absent, so callers can concatenate the
        // result.
        String android_id = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), "android_id");
        return android_id == null ? "" : android_id;
    }
    public static String getMacAddress(Context context) {
	String macAddress = null;
    // Without the Wi-Fi state permission the manager is never queried and "" is returned.
    if (checkPermissionGranted("android.permission.ACCESS_WIFI_STATE", context)) {
	    WifiManager mgr = (WifiManager)context.getSystemService("wifi");
	    WifiInfo info = mgr.getConnectionInfo();
	    macAddress = info.getMacAddress();
    }
		
    return macAddress == null ? "" : macAddress;
    }
    public static String getApplicationName(Context context) {
	    PackageManager pacMan = context.getPackageManager();
	    String result = "";
	    try {
	    	// A NameNotFoundException leaves the result as "".
	    	result = pacMan.getApplicationLabel(pacMan.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)).toString();
	    } catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
	    return result;
	}
    public static String getApplicationVersion(Context context) {
        PackageManager pacMan = context.getPackageManager();
        String result = "";
        try {
			result = pacMan.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
        return result;
    }
    public static String getApplicationPackage(Context ctx) {
        try {
			return ctx.getPackageName();
		} catch (Exception e) {
			e.printStackTrace();
		}
        return "";
    }

    /**
     * Returns the first non-loopback IPv4 address across all interfaces, in enumeration order;
     * IPv6 addresses are skipped. If a callback is set, it is told about a SocketException or
     * about finding no address, and "" is returned in both cases.
     */
    public static String getLocalIpAddress(EvsalinViewCallback callback, EvsalinView adView) {
        try {
            Enumeration en = NetworkInterface.getNetworkInterfaces();
            while(en.hasMoreElements()) {
                NetworkInterface intf = (NetworkInterface)en.nextElement();
                for(Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = (InetAddress)enumIpAddr.nextElement();
                    if ((!inetAddress.isLoopbackAddress()) && ((inetAddress instanceof Inet4Address))) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            if (callback != null) {
				callback.onAdmException(adView, ex);
			}
            ex.printStackTrace();
            return "";
        }
        if (callback != null) {
			callback.onAdmException(adView, new IllegalArgumentException("Couldn't obtain the local ip address"));
		}
        return "";
    }
    /**
     * Hashes the platform-default bytes of pWord with the algorithm named by
     * hashAlgorithm.toString() and returns lowercase hex, two digits per byte. An unknown
     * algorithm gives "".
     */
    public synchronized static String getHash(String pWord, HashAlgorithm hashAlgorithm) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance(hashAlgorithm.toString());
        } catch (NoSuchAlgorithmException e) {
        	e.printStackTrace();
            logMessage(null, Log.DEBUG,"Could not create hash value");
            return "";
        }
        messageDigest.update(pWord.getBytes());
        byte algorithmInBytes[] = messageDigest.digest();
        StringBuffer hexHashString = new StringBuffer();
        for (int i = 0; i < algorithmInBytes.length; i++) {
            // Masking with 0xFF turns byte -1 into 255, giving "ff" instead of a sign-extended
            // "ffffffff". A byte such as 10 gives "a", which is padded to "0a" below.
            String hex = Integer.toHexString(0xFF & algorithmInBytes[i]);
            if (hex.length() < 2) {
                hex = "0" + hex;
            }
            hexHashString.append(hex);
        }
        return hexHashString.toString();
    }
    /**
     * Joins headers as "<< name : value >>" pieces with no separator; an empty array gives "".
     */
    public static String getAllHeadersAsString(Header[] headers) {
        String allHeaders = "";
        for (int i = 0; i < headers.length; i++) {
            allHeaders = allHeaders + "<< " + headers[i].getName() + " : " + headers[i].getValue() + " >>";
        }
        return allHeaders;
    }
    /**
     * Reads the whole stream with the platform charset and ends every line with "\n", even if the
     * source had no final newline. The stream is closed in every case. An IOException mid-read
     * returns what was read so far.
     */
    public static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
        	e.printStackTrace();
        } finally {
            try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        return sb.toString();
    }
    /**
     * Wraps the entity stream in a GZIP decoder when the Content-Encoding value contains "gzip". A
     * null stream, header or value returns the stream unchanged. Checked exceptions leave through
     * rethrowUnchecked, so no throws clause is needed.
     */
    public static InputStream getUngzippedContent(HttpEntity entity) {
        try {
            InputStream inputStream = entity.getContent();
            if (inputStream == null)
                return inputStream;
            Header header = entity.getContentEncoding();
            if (header == null)
                return inputStream;
            String contentEncoding = header.getValue();
            if (contentEncoding == null)
                return inputStream;
            if (contentEncoding.contains("gzip")) {
                inputStream = new GZIPInputStream(inputStream);
            }
            return inputStream;
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }
    /**
     * Null until refreshCoordinates has stored a last-known location.
     */
    public static Location getLocation() {
        return lastLocation;
    }
    public static void refreshCoordinates(Context context)
    {
        logMessage(null, Log.DEBUG,"Trying to refresh location");
        if (context == null)
        {
            logMessage(null, Log.DEBUG,"Context not set - quit location refresh");
            return;
        }
        if (!locationRefreshAllowed) {
			return;
		}
        // This first check runs without the lock to skip contention while the 15-minute window is
        // open. It is repeated inside the lock because another thread may have registered in
        // between.
        if (lastLocationTime + 900000L > System.currentTimeMillis())
        {
            logMessage(null, Log.DEBUG,"It's not time yet for refreshing the location");
            return;
        }
        synchronized (EvsalinUtil.class) {
            if (lastLocationTime + 900000L > System.currentTimeMillis()) {
                logMessage(null, Log.DEBUG,"Another thread updated the loation already");
                return;
            }

            boolean coarsePermission = checkPermissionGranted("android.permission.ACCESS_COARSE_LOCATION", context);
            boolean finePermission = checkPermissionGranted("android.permission.ACCESS_FINE_LOCATION", context);
            if ((!coarsePermission) && (!finePermission))
            {
                logMessage(null, Log.DEBUG,"No permissions for requesting the location");
                return;
            }
            LocationManager lm = (LocationManager)context.getSystemService("location");
            if (lm == null){
                logMessage(null, Log.DEBUG,"Unable to fetch a location manger");
                return;
            }

            String providerInfo = null;
            Criteria criteria = new Criteria();
            criteria.setCostAllowed(false);
            // Coarse accuracy is tried first when permitted, and fine accuracy only if no enabled
            // coarse provider exists. setCostAllowed(false) excludes providers that may incur
            // charges.
            if (coarsePermission)
            {
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                providerInfo = lm.getBestProvider(criteria, true);
            }
            if ((providerInfo == null) && (finePermission))
            {
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                providerInfo = lm.getBestProvider(criteria, true);
            }

            logMessage(null, Log.DEBUG,"Got location provider:" + providerInfo);

            if (providerInfo == null) {
                logMessage(null, Log.DEBUG,"Unable to fetch a location provider");
                return;
            }
            // Both gates are set before the calls below, so a failure in getLastKnownLocation or
            // requestLocationUpdates still blocks further attempts.
            lastLocationTime = System.currentTimeMillis();
            locationRefreshAllowed = false;
            try {
                if (lastLocation == null) {
                    lastLocation = lm.getLastKnownLocation(providerInfo);
                }
            } catch (Exception e) {
				e.printStackTrace();
            }
            // Requests updates every 120000 ms (2 minutes) with no minimum distance. They are
            // delivered on the main looper to a LocationUpdateListener that holds this manager.
            lm.requestLocationUpdates(providerInfo, 120000L, 0.0F, new LocationUpdateListener(lm), context.getMainLooper());
        }
    }
    public static String printRequestParameters(List nameValuePairs) {
        StringBuilder sb = new StringBuilder();
        NameValuePair pair;
        // The loop's update clause appends each pair as "name=value\n" after the body has read it.
        for (Iterator iterator = nameValuePairs.iterator(); iterator.hasNext(); sb.append(pair.getName() + "=" + pair.getValue() + "\n")) pair = (NameValuePair)iterator.next();
        return sb.toString();
    }
    /**
     * The user agent loader runs on the UI thread; any exception from scheduling it is ignored.
     */
    public static void setUA(Activity activity) {
        try {
            activity.runOnUiThread(new UserAgentLoader(activity));
        } catch (Exception e)
        {
        }
    }

    /**
     * Falls back to the http.agent system property when no user agent is cached.
     */
    public static String getUA()
    {
        if (userAgent != null && userAgent.length() > 0) {
			return userAgent;
		}
        return System.getProperty("http.agent");
    }
    /**
     * Builds a user agent from a fixed browser-style template, putting platformDetails in place of
     * %s, then caches it. For release 4.4, locale en_US, model X and build ID Y, the inserted text
     * is "4.4; en-us; X Build/Y".
     */
    public static String getUA(Context context)
    {
        String sAltUserAgent = "Mozilla/5.0 (Linux; U; Android %s) AppleWebKit/525.10+ (KHTML, like Gecko) Version/3.0.4 Mobile Safari/523.12.2";
        if (userAgent != null && userAgent.length() > 0) {
			return userAgent;
		}
        StringBuffer platformDetails = new StringBuffer();
        String version = Build.VERSION.RELEASE;
        if (version.length() > 0) platformDetails.append(version); else {
			platformDetails.append("1.0");
		}
        platformDetails.append("; ");
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if (language != null) {
            platformDetails.append(language.toLowerCase(Locale.US));
            String country = locale.getCountry();
            // getCountry returns "" rather than null for a language-only locale, so the result
            // there ends in a bare hyphen, e.g. "en-".
            if (country != null) {
                platformDetails.append("-");
                platformDetails.append(country.toLowerCase(Locale.US));
            }
        }
        else {
            platformDetails.append("de");
        }

        String model = Build.MODEL;
        if (model.length() > 0) {
            platformDetails.append("; ");
            platformDetails.append(model);
        }
        String id = Build.ID;
        if (id.length() > 0) {
            platformDetails.append(" Build/");
            platformDetails.append(id);
        }
        userAgent = String.format(
            sAltUserAgent,
            platformDetails);
        return userAgent;
    }
    public static void logMessage(String tag, int logType, String logMsg) {
        String appTag = tag;
        if (appTag == null) {
			appTag = "EVSALIN_LOG";
		}
        if (logMsg == null) {
			logMsg = "";
		}
		// Frame 3 is reported as the source, and only the simple class name after the last dot is
		// kept. Which method that frame names depends on how many frames the runtime places above
		// this one, and calling through the two-argument overload adds one more frame.
		String className=Thread.currentThread().getStackTrace()[3].getClassName();
		className=className.substring(className.lastIndexOf(".")+1);
		int lineNo=Thread.currentThread().getStackTrace()[3].getLineNumber();
		Log.println(logType, appTag, "("+className+":"+lineNo+")"+" : "+logMsg);
    }
    public static void logMessage(String tag, String logMsg) {
        logMessage(tag, Log.DEBUG, logMsg);
    }
    public static boolean checkPermissionGranted(String permission, Context context)
    {
        // Succeeds if either the calling process or this app holds the permission.
        int perm = context.checkCallingOrSelfPermission(permission);
        return perm == PackageManager.PERMISSION_GRANTED;
    }
    /**
     * Returns "" for a missing key. A null object or empty key throws JSONException through
     * checkJsonKey, as in the sibling getters.
     */
    public static String getJSONValue(JSONObject json, String key) throws JSONException
    {
        checkJsonKey(json, key);

        if (json.has(key)) {
			return json.getString(key);
		}
        return "";
    }
    /**
     * A missing key gives an empty array, whereas getJSONObject gives null and getJSONBoolean
     * gives false.
     */
    public static JSONArray getJSONArray(JSONObject json, String key) throws JSONException
    {
        checkJsonKey(json, key);
        if (json.has(key)) {
			return json.getJSONArray(key);
		}
        return new JSONArray();
    }
    public static JSONObject getJSONObject(JSONObject json, String key) throws JSONException
    {
        checkJsonKey(json, key);

        if (json.has(key)) {
			return json.getJSONObject(key);
		}
        return null;
    }
    public static boolean getJSONBoolean(JSONObject json, String key) throws JSONException
    {
        checkJsonKey(json, key);

        if (json.has(key)) {
			return json.getBoolean(key);
		}
        return false;
    }

    private static void checkJsonKey(JSONObject json, String key) throws JSONException {
        // A null key throws NullPointerException here rather than JSONException.
        if ((json == null) || (key.equals(""))) {
			throw new JSONException("Empty JSON or key");
		}
    }
    /**
     * Maps the active network to "offline" (no network or SUSPENDED), "unknown", "cell" or "wifi".
     * States other than SUSPENDED and UNKNOWN, including DISCONNECTED, go on to the type check.
     * Other types, and any exception, give "unknown".
     */
    public static String getNetwork(Context context) {
        String networkConnected;
        try {
            ConnectivityManager connManager = (ConnectivityManager)context.getSystemService("connectivity");
            NetworkInfo info = connManager.getActiveNetworkInfo();
            if (info == null) {
				networkConnected = "offline";
			} else {
				switch(info.getState()) {
					case SUSPENDED: {
						networkConnected = "offline";
						break;
					}
					case UNKNOWN: {
						networkConnected = "unknown";
						break;
					}
					default: {
						int conntype = info.getType();
						if (conntype == ConnectivityManager.TYPE_MOBILE) {
							networkConnected = "cell";
						}else {
							networkConnected = "unknown";
							if (conntype == ConnectivityManager.TYPE_WIFI) {
								networkConnected = "wifi";
							}
						}
					}
				}
			}
        } catch(Exception ex) {
            networkConnected = "unknown";
        }
        return networkConnected;
    }
    /**
     * Collects the installed packages that have a versionName, then calls load() on each AppInfo
     * before returning the list.
     */
    public static ArrayList getPackages(Context context) {
        ArrayList result = collectPackages(false,context);
        int cnt = result.size();
        for (int i = 0; i < cnt; i++)
        {
            AppInfo app = (AppInfo)result.get(i);
            app.load();
        }

        return result;
    }
    
	private static ArrayList collectPackages(boolean includeUnversioned, Context context)
	{
		ArrayList packages = new ArrayList();
		List installed = context.getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < installed.size(); i++)
		{
			PackageInfo packageInfo = (PackageInfo)installed.get(i);
			// With includeUnversioned false, as getPackages passes, packages without a versionName
			// are dropped.
			if ((includeUnversioned) || (packageInfo.versionName != null))
			{
				AppInfo appInfo = new AppInfo();
				appInfo.label = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
				appInfo.packageName = packageInfo.packageName;
				appInfo.versionName = packageInfo.versionName;
				appInfo.versionCode = packageInfo.versionCode;
				appInfo.icon = packageInfo.applicationInfo.loadIcon(context.getPackageManager());
				packages.add(appInfo);
			}
		}

		return packages;
	}

    /**
     * Runs a ConnectionChecker task and blocks the calling thread on get() until it finishes. Any
     * exception, including interruption, yields false.
     */
    public static boolean isConnectionAvailable()
    {
        try
        {
            ConnectionChecker connCheck = new ConnectionChecker();
            connCheck.execute();
            return connCheck.get().booleanValue();
        }
        catch (Exception e) {
        }
        return false;
    }

    /**
     * Rejects blank input and input starting with "evsalin". Otherwise it decodes the input,
     * strips a leading "evsalin" from the result and, if the rest starts with "http", sets
     * URL_LIVE to it. URL_GCM becomes the same URL with ".php" replaced by "GCM.php", so
     * ".../a.php" gives ".../aGCM.php". Any failure returns false and leaves both URLs as they
     * were.
     */
    public static boolean bSetPartnerID(String p)
	{
		p = p.trim();
		if (p.length() == 0) return false;
		if (p.startsWith("evsalin")) return false;

		try
		{
			String dedp = decrypt(p);
			if (dedp.startsWith("evsalin")) dedp = dedp.substring(7);
			if (dedp.startsWith("http"))
			{
				EvsalinConstants.URL_LIVE = dedp;

				EvsalinConstants.URL_GCM = dedp.replace(".php", "GCM.php");								
				return true;
			}
		}
		catch(Exception e)
		{
			
		}
		return false;
	}

    /**
     * XORs with KEYCODE, then Base64-encodes. decrypt reverses this because XOR with the same key
     * stream undoes itself. encrypt uses the platform charset and decrypt reads UTF-8, so a round
     * trip holds only where the two agree.
     */
    public static String encrypt( String string )
	{
	   return Base64.encode( xorCipher(string.getBytes()));
	}

	public static String decrypt( String string )
	{
	   try 
	   {
		  return new String(xorCipher(Base64.decode(string)), "UTF-8");
	   } catch (UnsupportedEncodingException e) 
	   {
		  return "";
	   }
	}

	private static byte[] xorCipher( final byte[] str )
	{
		   byte[] byteResult = new byte[str.length];
		   byte[] key = KEYCODE.getBytes();
		   
		   int keyIndex = 0;
		   // The key repeats: with an n-byte key, input byte n is XORed with key byte 0 again. The
		   // output has the same length as the input.
		   for ( int i = 0; i < str.length; i++ ) {
		      byteResult[i] = (byte) (str[i]^key[keyIndex++]);
		   
		      if ( keyIndex >= key.length ) keyIndex = 0;
		   }
		   
		   return byteResult;
	}
	
	private static final String KEYCODE = "wahyufnjyd54u8AAt62llxd097jipKhudZf32a7";
    
    /**
     * The unchecked cast to T lets the compiler accept throwing a checked Throwable without
     * declaring it. The RuntimeException return type only lets callers write "throw".
     */
    private static <T extends java.lang.Throwable> RuntimeException rethrowUnchecked(java.lang.Throwable throwable)
            throws T {
        throw (T)throwable;
    }

	public static int pxToDp(float px)
	{
		// Uses the system display metrics, not those of a particular context.
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		return pxToDp(px, metrics);
	}
	public static int pxToDp(float px, DisplayMetrics metrics)
	{
		// The cast truncates toward zero: 5 px at density 2.0 gives 2 dp.
		return (int) (px / metrics.density);
	}


	/**
	 * Converts dp to px
	 *
	 * @param dp {@code int} - dp value
	 * @return {@code int} - px value
	 */
	public static int dpToPx(int dp) {
		// Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 is 4.5 + 0.5 = 5 px.
		float px = dp * Resources.getSystem().getDisplayMetrics().density + 0.5f;
		return (int)px;
	}


	/**
	 * Calls Display.getSize through reflection. If the lookup or the call fails, it falls back to
	 * getWidth and getHeight.
	 */
	public static void overrideGetSize(Display display, Point out) {
		try {
			Class<?> pointClass = Class.forName("android.graphics.Point");
			Method method = Display.class.getMethod("getSize", pointClass);
			method.invoke(display, out);
		} catch (Exception e) {
			out.x = display.getWidth();
			out.y = display.getHeight();
		}
	}

	public static void sendGcm(final Context context, final String partnerId, final String zoneId, final String androidId, final String regId)
	{		
		// Sends on a new thread, so the caller does not wait. The constructor takes the arguments
		// in a different order from this method.
		new Thread(new GcmRegistrationSender(zoneId,  context,  androidId,  partnerId,  regId)).start();
	}


	public static String sha1(String input)   {

		try
		{
			MessageDigest mDigest = MessageDigest.getInstance("SHA-1");
			mDigest.update(input.getBytes());
			byte[] result = mDigest.digest();
			StringBuffer sb = new StringBuffer();
			// OR-ing with 0x100 forces three hex digits, and substring(1) drops the leading one,
			// so 10 becomes "10a" and then "0a". A null input throws inside the try and gives "".
			for (int i = 0; i < result.length; i++) sb.append(Integer.toHexString((0xFF & result[i]) | 0x100).substring(1));
			return sb.toString();

		}
		catch(NoSuchAlgorithmException e)
		{
		}
		catch(NullPointerException e)
		{
		}

		return "";
	}

	/**
	 * True when at least one activity can resolve the intent.
	 */
	public static boolean deviceCanHandleIntent(Context context, Intent intent) {
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
		if (activities.size() > 0) return true;
		else return false;
	}

}
