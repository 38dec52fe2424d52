package blackboard.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleRule;
import org.w3c.dom.css.CSSStyleSheet;

/**
 * The class has utilities to handle the css file's parsing and styling, 
 * including i) parse those styles in the CSS file and cache them in the formatting
 * that is closer to CSS itself or differently to speed up the process of
 *  comparison ii) convert a given color to hex String and iii) traverse and get properties from
 *  a given css string.
 *
 */
public class CssUtil 
{	
	/**
	 * Accepts 3 to 6 hex digits, so 4 or 5 digits also pass, and a leading "#" never matches.
	 */
	private static final Pattern hexPattern = Pattern.compile("[0-9a-fA-F]{3,6}");
	/**
	 * The property must open the string or follow ";" or "{". Group 2 is the value up to the next
	 * ";", "}" or the end. With "color", "background-color:blue" does not match, because "color" there
	 * follows "-".
	 */
	private static final String PROPERTY_PATTERN_TEMPLATE = "(^|;|\\{)\\s*%s\\s*:([^;}]*)(;|\\}|$)";


	/**
	 * Parse the css as key value map for 'Selector' and 'Selector Text'. 
	 * Only selectors containing an id ("#") are included; the key is the text after the "#".
	 *  
	 * @param filePath
	 * @return css style mapped with the key as the selector's name and value as the text
	 * @throws an exception of invalid css file is thrown
	 */
	public static Map<String,String> parseCSS(String filePath) throws Exception 
	{	
		File file = new File(filePath);
		if (!file.exists())
		{
			throw new Exception ("css file does not exist: " + filePath);
		}
		
		// The cache holds only while a soft-referenced map is still alive and the stored timestamp
		// equals the file's modification time.
		long lastModified = file.lastModified();
		
		Map<String,String> cssTextMap = safeGetMapCache(filePath);
		Long ts;
		synchronized (CssUtil.class)
		{
			ts = _cssTimeStamps.get(filePath);
		}
		
		if (cssTextMap != null && ts != null && ts.longValue() == lastModified)
		{
			return cssTextMap;
		}
		
		// The map is read again from the cache because parseAndCacheCSS returns nothing.
		CssUtil.parseAndCacheCSS(filePath);

		return safeGetMapCache(filePath);
	}
	
	/**
	 * Parse the css as key value map for 'Selector' and 'Selector CSSStyleDeclaration'.
	 * 
	 * @param filePath
	 * @return css style mapped with the key as the selector's name and value as the CSSStyleDeclaration
	 * @throws an exception of invalid css file is thrown
	 */
	public static Map<String, Map<String, String>> parseCSSStyleDeclarations (String filePath) throws Exception
	{
		File file = new File(filePath);
		if (!file.exists())
		{
			throw new Exception ("css file does not exist: " + filePath);
		}
		long lastModified = file.lastModified();
		
		Map<String, Map<String, String>> map = safeGetCSSStyleDeclarationMapCache(filePath);
		Long ts;
		synchronized (CssUtil.class)
		{
			ts = _cssTimeStamps.get(filePath);
		}

		
		if (map != null && ts != null && ts.longValue() == lastModified)
		{
			// cache is still valid
			return map;
		}
		
		CssUtil.parseAndCacheCSS(filePath);

		return safeGetCSSStyleDeclarationMapCache(filePath);
	}

	/** 
	 * when the css file is updated, it needs to be removed so the next time the file contents
	 * will be set.
	 * @param filePath - the css file path
	 * */
	protected synchronized static void removeFileFromCache(String filePath)
	{
		if (_cssTimeStamps.containsKey(filePath))
		{
			_cssTimeStamps.remove(filePath);
		}
		
		if (_cssTextMapCache.containsKey(filePath))
		{
			_cssTextMapCache.remove(filePath);
		}
		
		if (_cssStyleDeclarationMapCache.containsKey(filePath))
		{
			_cssStyleDeclarationMapCache.remove(filePath);
		}
	}
	
	// LOCAL CACHES
	private static final Map<String, SoftReference<Map<String,String>>>               _cssTextMapCache               = new HashMap<String,  SoftReference<Map<String,String>>>();
	/**
	 * Keys are the path strings as given, so two spellings of one file are cached separately.
	 */
	private static final Map<String, SoftReference<Map<String,Map<String, String>>>>  _cssStyleDeclarationMapCache  = new HashMap<String,  SoftReference<Map<String,Map<String, String>>>>();
	
	// because the cache is soft, we look at the file timestamp to see if we need to reparse the file.
	private static final Map<String, Long>                                            _cssTimeStamps                 = new HashMap<String,  Long>();
		
	/**
	 * Parse the css file and cache the values
	 * After calling, you may use safeGetMapCache or safeGetCSSStyleDeclarationMapCache to get the parsing content
	 * @param filePath
	 * @throws Exception
	 */
	private synchronized static void parseAndCacheCSS(String filePath) throws Exception 
	{
		File file = new File(filePath);
		if (!file.exists())
		{
			throw new Exception ("css file does not exist: " + filePath);
		}
		long lastModified = file.lastModified();
		
		Map<String,String> cssTextMap = Collections.synchronizedMap(new HashMap<String, String>());
		Map<String, Map<String, String>> cssStyleDeclarationMap = new HashMap<String, Map<String, String>>();
		
		InputStream stream = null;
		try {
			stream = new FileInputStream(file);
			CSSStyleSheet css = new CSSParser().parse(stream);
			CSSRuleList rules = css.getCssRules();
			for(int i = 0; i < rules.getLength(); i++) 
			{
				CSSRule rule = rules.item(i);
				if (rule.getType() == CSSRule.STYLE_RULE) 
				{
					CSSStyleRule sr = (CSSStyleRule) rule;
					// A selector group is split on commas: "h1, #nav a" gives "h1" and "#nav a".
					StringTokenizer st = new StringTokenizer(sr.getSelectorText(),",");
					while (st.hasMoreTokens())
					{
						String sel = st.nextToken().trim();
						CSSStyleDeclaration style = sr.getStyle();
						
						// The same selector in several rules shares one map, and later
						// declarations of a property override earlier ones.
						Map<String,String> propMap = cssStyleDeclarationMap.get(sel);
						if (propMap == null)
						{
							propMap = new HashMap<String, String>();
							cssStyleDeclarationMap.put(sel, propMap);
						}
						
						for (int j =0; j<style.getLength(); j++)
						{
							String propertyName = style.item(j).trim();
							String propertyValue = style.getPropertyValue(propertyName).trim();
							propMap.put(propertyName, propertyValue);
						}
						
						// Store the selector text after the "#" together with the rule's css text
						int idx = 0;
						// The key is everything after the first "#": "div#nav a" gives "nav a". A
						// later rule with the same key replaces the earlier text rather than
						// merging with it.
						if ((idx = sel.indexOf("#")) != -1 )
						{
							cssTextMap.put(sel.substring(idx+1).trim(), sr.getStyle().getCssText().trim());
						}
						
					}
				}
			}
		}
		
		// Close the data stream.
        finally
        {
            if (null != stream)
                stream.close();
        }
		

		// All three entries are stored only after a full parse, so a failed parse leaves the
		// previous cache untouched.
		_cssStyleDeclarationMapCache.put(filePath, new SoftReference<Map<String,Map<String, String>>>(cssStyleDeclarationMap));
		_cssTextMapCache.put(filePath, new SoftReference<Map<String,String>>(cssTextMap));
		_cssTimeStamps.put(filePath, lastModified);
	}
	
	/**
	 * helper method to get the selector map safely
	 * @param filePath
	 * @return
	 */
	private synchronized static Map<String, String> safeGetMapCache(String filePath)
	{
		 SoftReference<Map<String,String>>  softRef = _cssTextMapCache.get(filePath);
		 Map<String,String> cssTextMap = softRef != null ? softRef.get() : null;
		 return cssTextMap;
	}
	
	/**
	 * helper method to get the selector map with styles safely
	 * @param filePath
	 * @return
	 */
	private synchronized static Map<String, Map<String, String>> safeGetCSSStyleDeclarationMapCache(String filePath)
	{
		 SoftReference<Map<String,Map<String, String>>> softRef = _cssStyleDeclarationMapCache.get(filePath);
		 return softRef != null ? softRef.get() : null;
	}
	
	/**
	 * Given a rgb string and returns a hex color string e.g., "#FF5e99"
	 * The values inside the parentheses are separated by commas and may be
	 * decimal numbers or percentages.
	 *  
	 * @param rgb:  string with format "RGB( ... )", where ...  could be descimal or percent, e.g,  111, 222, 100% 
	 * @return hex Val in #5e32ff styling or the input unchanged if it has no parentheses
	 */
	public static String parseRGB2Hex(String rgb) 
	{	
		// The input must be non-null; the order of the parentheses is not checked.
		int start = rgb.indexOf('(');
		int end = rgb.indexOf(')');
		
		// just to make sure the rgb string has right format 
		if(start != -1 && end != -1)
		{
			//cut the pre and post
			rgb = rgb.substring(start+1 , end).trim();
			
			// if the number contains "%", set flag and replace with " " ---- ready for spliting by ","
			boolean hasPercentage = false;
			if(rgb.indexOf('%') != -1){
				// If any channel has "%", all three are read as percentages.
				rgb = rgb.replace('%', ' ');
				hasPercentage = true;
			}
			
			
			String[] vals=rgb.split(",");
			StringBuffer hexVal=new StringBuffer("#");
			
			for(int i =0; i < 3 ; i++)
			{
				int intValue = 0;
				String number = vals[i].trim();
				
				if(hasPercentage){
					float value = Float.parseFloat(number);
					if(value > 100) {
						value = 100;
					}
					// Values are rounded half up: 50% gives 50*255/100+0.5 = 128.0, so 128. Values
					// above 100% are clamped.
					intValue = (int)((value * 255) / 100 + 0.5F);
				}
				else{
					intValue =Integer.parseInt(number);
					if(intValue > 255) {
						intValue = 255;
					}
				}
				// Pads to two lower-case digits: 5 gives "05", 255 gives "ff". "rgb(255, 94, 153)"
				// gives "#ff5e99". Fewer than three parts, or a non-number, throws.
				String strValue ="0" + Integer.toHexString(intValue);
				strValue = strValue.substring(strValue.length()-2);
				hexVal.append(strValue);
			}	
			return hexVal.toString();
		}
		else
		{
			return rgb;
		}
	}

	/**
	 * 
	 * Given a hex color String with 3 to 6 digits but not with "#",
	 * prepend it with "#"
	 * 
	 * If it already starts with "#" (or does not have 3 to 6 digits),
	 * then return unmodified
	 * 
	 * @param hexString
	 * @return normalized hex string
	 */
	public static String normalizeHexColor(String hexString) {
		String result = hexString;
		if (result != null)
		{
			result = result.trim();
			// Input is trimmed even when it is returned without a "#" added.
			if (hexPattern.matcher(result).matches())
			{
				if (!result.startsWith("#"))
				{
					result = "#" + result;
				}
			}
		}
		return result;
	}
	
	/**
	 * 
	 * Return the compiled pattern for the given CSS attribute/property (ie background-color/color,etc..), this pattern could be
	 * used to traverse a string that contains css definitions like           xxxx{color:red; border:5px; background:"none"}
	 * 
	 * Notes: assuming no syntax errors will include in the input string
	 * 
	 * @param prop
	 * @return
	 */
	public static Pattern getCssPropertyPattern(String prop)
	{
		return Pattern.compile(String.format(PROPERTY_PATTERN_TEMPLATE, prop),
					   Pattern.CASE_INSENSITIVE);
	}
	
	/**
	 * Traverse style string and return the property value of the given property name (prop)
	 * Given CSS pattern "name1:value1;name2:value2" ...,  it will return then value of the given property, ie color
	 * @param style
	 * @param prop
	 * @return
	 */
	public static String getCssPropertyValueFromString(String style, String prop)
	{
		return getCssPropertyValueFromString(style, getCssPropertyPattern(prop));		
	}
	
	public static String getCssPropertyValueFromString(String style, Pattern regex)
	{
		String val = "";
        Matcher m = regex.matcher(style);
        // The last match wins. Without a match, or with a pattern of fewer than three groups, the
        // result is "".
        while (m.find()) {
            if (m.groupCount()>2) {
                val = m.group(2);
            }
        }
        return val.trim();
	}
	
	public static boolean cacheCssPropertyValue(String filePath, String cacheName, String propertyValue)
	{
		boolean ret = false;
		// Writes into the cached text map, so the value is lost when that map is collected or the
		// file is reparsed. Returns false when nothing is cached.
		Map<String,String> cssTextMap = safeGetMapCache(filePath);
        if (cssTextMap != null) {
        	cssTextMap.put(cacheName,propertyValue);
        	ret = true;
        }
        return ret;
	}
	
	public static boolean cacheCssPropertyValue(String filePath, String selectorName, String propertyName, String propertyValue)
	{
		return cacheCssPropertyValue(filePath, getCssMapPropertyCacheName(selectorName,propertyName),propertyValue);	
	}
	
	/**
	 * The key has the form "selector{property", e.g. "nav{color".
	 */
	public static String getCssMapPropertyCacheName(String selectorName, String propertyName)
	{
		   StringBuilder sb = new StringBuilder(selectorName);
		   sb.append("{");
		   sb.append(propertyName);
		   return sb.toString();	
	}
}
