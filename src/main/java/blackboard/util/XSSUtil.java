package blackboard.util;

import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.filesystem.MultipartRequest;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.security.XssFilter;
import blackboard.platform.security.XssFilterFactory;
import blackboard.platform.servlet.XssFilterRequestWrapper;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

public class XSSUtil {
	/**
	 * Class module provides methods for escaping / filtering text to protect against Cross Site Scripting 
	 * (XSS).
	 * 
	 * Escaping will redress the user supplied text from:
	 * >, <
	 * to:
	 * &lt; &gt;
	 * 
	 * Filtering will make sure all text conforms to certain whitelisted characters, and remove the text
	 * IF it's content is not whitelisted.
	 */

	public final static String XSS_ENTITLEMENT        = "content.trustedcontent.MODIFY";
	
	/**
	 * Returns the value of the request's parameter without any XSS filtering performed.
	 * 
	 * @param request
	 * @param name
	 */
	public final static String getUnfilteredParameter(HttpServletRequest request, String name) {
		return XssFilterRequestWrapper.getUnfilteredParameter(request, name);
	}

	/**
	 * Returns the value of the request's parameter without any XSS filtering performed.
	 * 
	 * @param request
	 * @param name
	 */
	public final static String [] getUnfilteredParameterValues(HttpServletRequest request, String name) {
		return XssFilterRequestWrapper.getUnfilteredParameterValues(request, name);
	}

	
	/**
	 * Returns the value of the request's parameter without any XSS filtering performed.
	 * 
	 * @param request
	 * @param name
	 */
	public final static String getUnfilteredParameter(MultipartRequest request, String name) {
		// A null from the underlying HTTP request falls back to the multipart request's own
		// parameter lookup.
		String result = getUnfilteredParameter(request.getHttpRequest(), name);
		if (result == null) {
			result = request.getParameter(name);
		}
		return result;
	}

	/**
	 * Returns the value of the request's parameter's values without any XSS filtering performed.
	 * 
	 * @param request
	 * @param name
	 */
	public final static String [] getUnfilteredParameterValues(MultipartRequest request, String name) {
		String [] results = getUnfilteredParameterValues(request.getHttpRequest(), name);
		if (results == null) {
			results = request.getParameterValues(name);
		}
		return results;
	}

	/**
	 * Parses the incoming input Url, and if the URL is malformed or otherwise invalid, returns the defaultOutput.
	 *  
	 * @param input
	 * 		URL to filter
	 * @param defaultOutput
	 * 		the output to return if the URL is invalid
	 * @return
	 */
	public final static String filterUrl(String input, String defaultOutput) {
		// A null or empty input is returned as is. A parseable URI comes back in its URI.toString
		// form, and anything else yields defaultOutput.
		if (StringUtil.isEmpty(input)) {
			return input;
		}
		try {
			return new URI(input).toString();
		} catch (URISyntaxException e) {
			return defaultOutput;
		}
	}
	
	/**
	 * Filter the input, removing anything that's not on the whitelist of characters.
	 * 
	 * @see #filter(String, boolean)
	 * @param input
	 * @return
	 */
	public final static String filter(String input) {
		return filter(input, false);
	}
	
	/**
	 * Filter the input, removing anything that's not on the whitelist of characters.  If allUsers is false
	 * then trusted users will see no filtering
	 * @param input
	 * @param allUsers
	 * 		if true, filter text for all users.  If false, users with the trusted content entitlement will 
	 * 		see no filtering
	 * @return
	 */
	public final static String filter(String input, boolean allUsers) {
		// When allUsers is false, a user holding XSS_ENTITLEMENT gets the input back untouched.
		// Filters run in the order getFilters returns them, each receiving the previous output.
		if (!allUsers && isTrusted()) {
			return input;
		}
		String output = input;
		for (XssFilter filter : XssFilterFactory.getFilters()) {
			output = filter.sanitize(output);
		}
		return output;
	}
	
	/**
	 * Escape the input.  This will only escape if the user doesn't have the trusted content entitlement.
	 * @param input
	 * 		the input to escape
	 * @return
	 * 		if the user is trusted, the input will be unchanged.  If the user is untrusted, the input will be
	 * 		escaped.
	 */
	public final static String escapeUntrusted(String input) {
		return escape(input, false);
	}
	
	/**
	 * Escape the input.  This will only escape if the user doesn't have the trusted content entitlement.  If allUsers
	 * is true then everyone will get the escaping regardless of trusted content.
	 * @param input
	 * 		the input to escape
	 * @param allUsers
	 * 		if false, users that don't have the trusted content entitlement will get escaped.  If true, all users
	 * 		will get the input escaped
	 * @return
	 * 		if the user is trusted, the input will be unchanged.  If the user is untrusted, the input will be
	 * 		escaped.
	 */
	public final static String escape(String input, boolean allUsers) {
		// Escaping is skipped for trusted users, empty input, and text with neither "<" nor ">".
		// Quotes and "&" in such text stay as they are. Otherwise, TextFormat.escape also turns
		// line breaks into "<br>".
		if ((!allUsers && isTrusted()) || 
				StringUtil.isEmpty(input) ||
				(!input.contains(">") && !input.contains("<"))) {
			return input;
		}
		return TextFormat.escape(input);
	}
	
	/**
	 * Escape the input and then filter it.  Escaping will only occur if the user doesn't have the trusted
	 * content entitlement.  The escaped input will then be filtered using the same rules.
	 * @param input
	 * @return
	 */
	public final static String escapeThenFilterUntrusted(String input) {
		return escapeThenFilter(input, false);
	}

	/**
	 * Escape the input and then filter it.  Escaping will only occur if the user doesn't have the trusted
	 * content entitlement.  The escaped input will then be filtered using the same rules.
	 * @param input
	 * @return
	 */
	public final static String escapeThenFilter(String input, boolean allUsers) {
		// Escaping runs first, so the filters see entity text rather than raw angle brackets.
		return filter(escape(input, allUsers), allUsers);
	}
	
	/**
	 * Get the requestParameter from the request, and escape it before returning it.  This will only
	 * escape if the user is untrusted content.
	 * 
	 * @param request
	 * 		the request the parameter is contained within
	 * @param requestParameter
	 * 		the name of the parameter to retrieve
	 * @return
	 */
	public final static String escapeThenFilterUntrusted(HttpServletRequest request, String requestParameter) {
		return escapeThenFilter(request, requestParameter, false);
	}
	
	/**
	 * Get the requestParameter from the request, and escape it before returning it.  This will only
	 * escape if the user is untrusted content.  Will escape if allUsers is true.
	 * 
	 * @param request
	 * 		the request the parameter is contained within
	 * @param requestParameter
	 * 		the name of the parameter to retrieve
	 * @param allUsers
	 * 		if false, users that don't have the trusted content entitlement will get escaped.  If true, all users
	 * 		will get the input escaped
	 * @return
	 */
	public final static String escapeThenFilter(HttpServletRequest request, String requestParameter, boolean allUsers) {
		// Reads the raw value, so this method does its own escaping and filtering starting from
		// unfiltered input.
		String unfilteredInput = getUnfilteredParameter(request, requestParameter);
		return filter(escape(unfilteredInput, allUsers), allUsers);
	}
	
	/**
	 * Return the incoming string if the feature is configured to do so, or filter the input.  For example, if the
	 * URL string equals an entry of the configured allow list, the string is returned
	 * @param input
	 * @return
	 */
	public static String filterURL(String input) {
		
		ConfigurationService confService = ConfigurationServiceFactory.getInstance();
		// Mode "all" filters for every user, "relative" keeps only root-relative URLs, and "list"
		// keeps exact allow-list entries and otherwise treats the input as relative. Any other
		// value returns the input unchanged.
		String urlFilterMode = confService.getBbProperty("bbconfig.url.filter.mode", "relative");
		String output = "";
		
		if ("all".equals(urlFilterMode)) {
			output = filter(input,true);
		}
		else if ("relative".equals(urlFilterMode)) {
			output = filterRelativeURLs(input);
		}
		else if("list".equals(urlFilterMode)) {
			String allowList = confService.getBbProperty("bbconfig.url.filter.allow", "");
			if(StringUtil.isEmpty(allowList)) {
				output = filterRelativeURLs(input);
			}
			else {
				String tmp = null;
				// The allow list is split on "|". An entry must equal the whole input, ignoring
				// case; prefixes do not count.
				StringTokenizer st = new StringTokenizer(allowList,"|");
				while(st.hasMoreTokens()) {
					tmp = st.nextToken();
					//output the url if it equals an allow list entry
					if(tmp.equalsIgnoreCase(input)) {
						output = input;
						break;
					}
				}
				// Still empty means no entry matched, or the input itself was empty.
				if(StringUtil.isEmpty(output))
					output = filterRelativeURLs(input);
			}
		}
		else {
			output = input;
		}
		
		return output;
		
	}
	
	private final static boolean isTrusted() {
		return SecurityUtil.userHasEntitlement(XSS_ENTITLEMENT);
	}
	

	private final static String filterRelativeURLs(String input) {
		String output = "";
		
		//Drop leading slashes until no double slash remains at the start
		while(input.startsWith("//") || input.toLowerCase().startsWith("%2f%2f"))
			input = input.substring(1);
		
		// The filter runs for all users. Its result is kept only when the input starts with "/" or
		// "%2f" (any case). The check looks at the input, not the filtered output.
		output = XSSUtil.filter(input,true);
		//if the first character is a forward slash then OK otherwise "".
		if(!(input.startsWith("/") || input.toLowerCase().startsWith("%2f")))
			output = "";
		
		return output;
	}
	
}
