/*
 * Guesses a shortcut name and an icon URL for a website. The name is the cleaned second-to-last
 * label of the URL's host, and IP hosts get none. For the icon, the page text is fetched and its
 * raw HTML is scanned with tag patterns in a fixed priority order: Apple touch icons, schema.org
 * image, Open Graph image, Microsoft tile, then icon and shortcut-icon links. The scan stops at
 * the first group that yields a candidate, which is then resolved against the page's base URL.
 */
package com.solberia.websiteshortcut.resolver;

import android.util.Log;
import android.util.Patterns;

import com.solberia.websiteshortcut.resolver.url.URLContent;
import com.solberia.websiteshortcut.resolver.url.URLFileResolver;
import com.solberia.websiteshortcut.utility.CleanNameUtility;
import com.solberia.websiteshortcut.utility.FormatUtility;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FavResolver {
	
	private static final String LOG_TAG = "Fav Resolution";
	
	/**
	 * Each tag pattern matches a whole opening tag containing the exact quoted attribute value, so
	 * unquoted values or extra rel tokens such as rel="icon shortcut" do not match that pattern.
	 */
	private static final Pattern TAG_PATTERN_LINK_ICON = Pattern.compile("<link[^>]*(rel=(\"icon\"|'icon'))+[^>]*>");
	
		private static final Pattern TAG_PATTERN_META_ITEMPROP_IMAGE = Pattern.compile("<meta[^>]*(itemprop=(\"image\"|'image'))+[^>]*>"); // schema.org
		private static final Pattern TAG_PATTERN_META_PROPERTY_OGIMAGE = Pattern.compile("<meta[^>]*(property=(\"og:image\"|'og:image'))+[^>]*>"); // open-graph protocol
		
		
		private static final Pattern TAG_PATTERN_META_MS_TI = Pattern.compile("<meta[^>]*(name=(\"msapplication-TileImage\"|'msapplication-TileImage'))+[^>]*>"); // microsoft
		
		private static final Pattern TAG_PATTERN_LINK_APPLE_TI_PREC = Pattern.compile("<link[^>]*(rel=(\"apple-touch-icon-precomposed\"|'apple-touch-icon-precomposed'))+[^>]*>"); // apple
		private static final Pattern TAG_PATTERN_LINK_APPLE_TI = Pattern.compile("<link[^>]*(rel=(\"apple-touch-icon\"|'apple-touch-icon'))+[^>]*>"); // apple
		
		private static final Pattern TAG_PATTERN_LINK_SHORTCUT_ICON = Pattern.compile("<link[^>]*(rel=(\"shortcut icon\"|'shortcut icon'))+[^>]*>");
	
	
	/**
	 * Group 1 captures the attribute value together with its surrounding quotes, which
	 * extractBestMatch strips.
	 */
	private static final Pattern ATTR_PATTERN_CONTENT = Pattern.compile("content=(\"([^(\"|>)]*)\"|'([^('|>)]*)')");
	private static final Pattern ATTR_PATTERN_SIZES = Pattern.compile("sizes=(\"([^(\"|>)]*)\"|'([^('|>)]*)')");
	private static final Pattern ATTR_PATTERN_HREF = Pattern.compile("href=(\"([^(\"|>)]*)\"|'([^('|>)]*)')");
	
	
	private FavResolver() {}

	
	/**
	 * For each tag matched by globalPattern, takes the first localPattern attribute, strips its
	 * quotes and skips values with an extension FormatUtility rejects. The first accepted value is
	 * kept as a fallback, and a tag whose decoded sizes value is positive and larger than the best
	 * so far replaces it. For example, if the hrefs are a.png (no sizes), then b.png decoding to
	 * 57, c.png to 180 and d.png to 120, the result is c.png.
	 */
	private static String extractBestMatch(String content, Pattern globalPattern, Pattern localPattern) {
		int bestSize = -2;
		String best = null;
		Matcher mglobal = globalPattern.matcher(content);
		while(mglobal.find()) {
			Matcher mlocal = localPattern.matcher(mglobal.group(0));
			if(mlocal.find()) {
				String found = mlocal.group(1);
				// A length above 2 guarantees at least one character remains after removing the
				// two quote characters.
				if(found != null && found.length() > 2) {
					found = found.substring(1, found.length() - 1);
					if(!FormatUtility.hasIllegalExtension(found)) {
						// bestSize still being -2 with best null means no candidate has been
						// accepted yet in this scan.
						if(bestSize == -2 && best == null) {
							best = found;
						}
						Matcher msizes = ATTR_PATTERN_SIZES.matcher(mglobal.group(0));
						if(msizes.find()) {
							String foundSizes = msizes.group(1);
							if(foundSizes != null && foundSizes.length() > 2) {
								foundSizes = foundSizes.substring(1, foundSizes.length() - 1);
								int size = FormatUtility.decodeSizes(foundSizes);
								if(size > 0) {
									if(size > bestSize) {
										best = found;
										bestSize = size;
									}
								}
							}
						}
					}
				}
			}
		}
		return best;
	}
	
	
	public static String resolveFavName(String urlPath) {
		String result = null;
		try {
			String host = new URL(urlPath).getHost();
			if(!Patterns.IP_ADDRESS.matcher(host).matches()) {
				String[] spl = host.split("\\.");
				if(spl.length > 1 && spl[spl.length - 2].length() != 0) {
					result = CleanNameUtility.clean(spl[spl.length - 2]);
				}
			}
		}
		catch (MalformedURLException mue) {
			Log.i(LOG_TAG, "MalformedURLException occurred during clean name extraction.", mue);
		}
		return result;
	}
	
	/**
	 * Returns null when the page text cannot be fetched or when no pattern group yields a
	 * candidate.
	 */
	public static String resolveFavIcon(String urlPath) {
		String result = null;
		URLContent uc = URLFileResolver.resolveText(urlPath);
		String content = uc == null ? null : uc.getContent();
		if(content != null) {
			if(result == null) result = extractBestMatch(content, TAG_PATTERN_LINK_APPLE_TI_PREC, ATTR_PATTERN_HREF);
			if(result == null) result = extractBestMatch(content, TAG_PATTERN_LINK_APPLE_TI, ATTR_PATTERN_HREF);
			
			if(result == null) result = extractBestMatch(content, TAG_PATTERN_META_ITEMPROP_IMAGE, ATTR_PATTERN_CONTENT);
			if(result == null) result = extractBestMatch(content, TAG_PATTERN_META_PROPERTY_OGIMAGE, ATTR_PATTERN_CONTENT);
			
			if(result == null) result = extractBestMatch(content, TAG_PATTERN_META_MS_TI, ATTR_PATTERN_CONTENT);
			
			if(result == null) {
				result = extractBestMatch(content, TAG_PATTERN_LINK_ICON, ATTR_PATTERN_HREF);
			}
			
			if(result == null) result = extractBestMatch(content, TAG_PATTERN_LINK_SHORTCUT_ICON, ATTR_PATTERN_HREF);
			
			if(result != null) {
				try {
					// A relative value such as "/icon.png" becomes absolute against the page's
					// base URL; if that fails, the unresolved value is returned as is.
					result = new URL(uc.getBaseURL(), result).toExternalForm();
				}
				catch (MalformedURLException mue) {
					Log.i(LOG_TAG, "MalformedURLException occurred during relativization of URL.", mue);
				}
			}
		}
		return result;
	}
	
}
