/*
 * Static helpers that read device and package details, check connectivity, load raw resources as
 * text, fetch a web page as a string and pick an image URL out of fetched HTML.
 * getImageUrlFromPage drives the network path: it calls downloadContent, which takes its charset
 * from the Content-Type header through getContentEncoding and reads the body line by line, then
 * parses the result with Jsoup and tries a fixed list of selectors in order. Calls share no state
 * beyond the two constant user-agent strings.
 */
package com.dorlatia.theblaze;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class Utils {

	/**
	 * Sent as the User-Agent header on each request made by downloadContent.
	 */
	public final static String USER_AGENT_DESKTOP = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_2) AppleWebKit/537.17 (KHTML, like Gecko) Chrome/24.0.1309.0 Safari/537.17";
	public final static String USER_AGENT_MOBILE = "Mozilla/5.0 (Linux; Android 4.0.4; Galaxy Nexus Build/IMM76B) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.133 Mobile Safari/535.19";

	public static String getDeviceUniqueID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * Gets application name.
	 * 
	 * @param context
	 *            the context
	 * @return the application name
	 */
	public static String getApplicationName(Context context) {
		// labelRes is the string resource id of the application label; it is 0 when the label is
		// not given as a resource, and this lookup expects a real resource id.
		int stringId = context.getApplicationInfo().labelRes;
		return context.getString(stringId);
	}

	/**
	 * Gets application package name.
	 * 
	 * @param context
	 *            the context
	 * @return the application package name
	 */
	public static String getApplicationPackageName(Context context) {
		// A null context yields the empty string rather than an exception.
		String packageName = "";
		if (context != null) {
			packageName = context.getApplicationContext().getPackageName();
		}
		return packageName;
	}

	/**
	 * Gets application version name.
	 * 
	 * @param context
	 *            the context
	 * @return application version name
	 */
	public static String getApplicationVersion(Context context) {
		String versionName = "";
		try {
			if (context != null) {
				// Flag 0 asks for basic package info only; any failure, including a missing
				// package, leaves the empty string.
				versionName = context
						.getApplicationContext()
						.getPackageManager()
						.getPackageInfo(
								context.getApplicationContext()
										.getPackageName(), 0).versionName;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Detects if we're online or not.
	 * 
	 * @param context
	 * @return true if online, false otherwise
	 */
	public static boolean isDeviceOnline(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null) {
			// No active network counts as offline; otherwise the active network must be connected,
			// not only connecting.
			return false;
		} else {
			return networkInfo.isConnected();
		}
	}

	
	/**
	 * Load text from a application resource file.
	 * @param context the context 
	 * @param ResId the resource id
	 * @return the String
	 */
	public static String loadRawFile(Context context, int ResId) {
		// Reads one byte at a time until read returns -1, then decodes with the platform default
		// charset; if reading throws, the bytes read so far are still returned.
		InputStream inputStream = context.getResources().openRawResource(ResId);
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		int i;
		try {
			i = inputStream.read();
			while (i != -1) {
				byteArrayOutputStream.write(i);
				i = inputStream.read();
			}
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return byteArrayOutputStream.toString();
	}

	/**
	 * Fetches the body of url as one string, or returns null if opening, reading or decoding
	 * fails.
	 */
	public static String downloadContent(String url) {
		Debug.v(url);
		String content = null;
		try {
			URL link = new URL(url);
			URLConnection urlConnection = link.openConnection();
			urlConnection.setRequestProperty("Connection", "close");
			urlConnection
					.addRequestProperty(
							"User-Agent", USER_AGENT_DESKTOP);

			InputStream in = new BufferedInputStream(
					urlConnection.getInputStream());
			// Decodes with the charset named in the Content-Type header, or UTF-8 when none is
			// given; 1024 is the reader buffer size in chars.
			BufferedReader r = new BufferedReader(new InputStreamReader(in,
					Utils.getContentEncoding(urlConnection.getContentType())),
					1024);// 1K

			StringBuilder total = new StringBuilder();
			String line;
			// readLine strips line terminators, so the lines are joined with nothing between them.
			while ((line = r.readLine()) != null) {
				total.append(line);
			}
			content = total.toString();

			in.close();
		} catch (Exception e) {
			Debug.v("EXCEPTION: " + e);
			e.printStackTrace();
		}
		return content;

	}

	/**
	 * Get charset from Response.
	 * 
	 * @param contentType
	 */
	private static String getContentEncoding(String contentType) {
		// Example: "text/html; charset=ISO-8859-1" splits into "text/html" and "
		// charset=ISO-8859-1"; the trimmed second part matches the prefix case-insensitively and
		// gives "ISO-8859-1". The value keeps its case, and the last charset part wins.
		String defaultCharset = "UTF-8";
		if (contentType != null) {
			String ret[] = contentType.split(";");
			for (String str : ret) {
				str = str.trim();
				if (str.toLowerCase(Locale.US).startsWith("charset=")) {
					defaultCharset = str.substring("charset=".length());
				}
			}
		}

		return defaultCharset;
	}
	
	public static String encodeUrl(String url_string){
		Debug.v("Original url: " + url_string);
		
		String[] segment = url_string.split("/");
		int size = segment.length;
		int i;
		String afterEncode = "";
		try {
			for (i = 0; i < size; i++) {
				if (i == 0) {
					afterEncode = afterEncode + segment[i];
				} else if (i < 3) {
					afterEncode = afterEncode + "/" + segment[i];
				} else {
					// Decoding first keeps an already encoded piece such as "a%20b" from becoming
					// "a%2520b".
					String tempSegment = URLDecoder.decode(segment[i], "UTF-8");
					// encode
					tempSegment = URLEncoder.encode(tempSegment, "UTF-8");
					afterEncode = afterEncode + "/" + tempSegment;
				}
			}
			// URLEncoder writes spaces as '+', form style, while paths need %20.
			afterEncode = afterEncode.replaceAll("\\+", "%20");
			url_string = afterEncode;
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		Debug.v("Encoded url: " + url_string);
		return url_string;
	}

	/**
	 * Returns the sentinel "default_image_res" when the page cannot be fetched or is empty.
	 * Otherwise the first selector whose value mentions jpg, jpeg or png decides the result; when
	 * none qualifies, image_url keeps the last selector's value and becomes the sentinel only if
	 * that is empty.
	 */
	public static String getImageUrlFromPage(String url_for_image) {

		Debug.v(url_for_image);
		String emptyImg = "default_image_res";
		String content_html = downloadContent(url_for_image);
		if (!TextUtils.isEmpty(content_html)) {
			Document doc = Jsoup.parse(content_html);

			String select_for_image = "";
			String image_url = "";

			// Each map pairs a CSS selector with the attribute to read; list order is priority,
			// since the loop stops at the first acceptable value.
			ArrayList<TreeMap<String, String>> ListValues = new ArrayList<TreeMap<String, String>>();
			// image on news page
			TreeMap<String, String> Values = new TreeMap<String, String>();
			Values.put("select", "meta[name=image_src]");
			Values.put("attr", "content");
			ListValues.add(Values);
			
			Values = new TreeMap<String, String>();
			Values.put("select", "meta[property=twitter:image]");
			Values.put("attr", "content");
			ListValues.add(Values);
			
			Values = new TreeMap<String, String>();
			Values.put("select", "link[rel=image_src]");
			Values.put("attr", "href");
			ListValues.add(Values);

			Values = new TreeMap<String, String>();
			Values.put("select", "meta[property=og:image]");
			Values.put("attr", "content");
			ListValues.add(Values);

			Values = new TreeMap<String, String>();
			Values.put("select", "meta[name=og:image]");
			Values.put("attr", "content");
			ListValues.add(Values);

			Values = new TreeMap<String, String>();
			Values.put("select", "meta[name=xlarge]");
			Values.put("attr", "content");
			ListValues.add(Values);

			Values = new TreeMap<String, String>();
			Values.put("select", "meta[name=thumbnail]");
			Values.put("attr", "content");
			ListValues.add(Values);
			
			Values = new TreeMap<String, String>();
			Values.put("select", "link[rel=image_src]");
			Values.put("attr", "href");
			ListValues.add(Values);
			
			Values = new TreeMap<String, String>();
			Values.put("select", "property[og:image]");
			Values.put("attr", "content");
			ListValues.add(Values);
			
			Values = new TreeMap<String, String>();
			Values.put("select", "img[itemprop=image]");
			Values.put("attr", "src");
			ListValues.add(Values);
			
			for (int i = 0; i < ListValues.size(); i++) {
				select_for_image = ListValues.get(i).get("select");
				Elements ImageElement = doc.select(select_for_image);
				// Elements.attr gives the value from the first matched element that has the
				// attribute, or an empty string when none does.
				image_url = ImageElement.attr(ListValues.get(i).get("attr"));
				String checkUrl = image_url.toLowerCase(Locale.US);
				// A plain substring test on the lowercased value, so "photo.PNG?w=200" passes.
				if (checkUrl.contains("jpg") || checkUrl.contains("png")
						|| checkUrl.contains("jpeg")) {
					
					if(image_url.startsWith("/")){
						Uri uri = Uri.parse(url_for_image);
						image_url = uri.getScheme() + "://" + uri.getHost() + image_url;
					}
					
					// keep only the last "http..." part of the url
					String[] url_parts = image_url.split("http");
					if (url_parts.length > 1) {
						image_url = "http" + url_parts[url_parts.length - 1];
					}
					break;
				}
			}

			if (TextUtils.isEmpty(image_url))
				image_url = "default_image_res";
			Debug.v("Got: " + image_url);
			return image_url;
		} else
			return emptyImg;

	}
}
