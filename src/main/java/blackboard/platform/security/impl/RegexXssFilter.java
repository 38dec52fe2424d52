/*
 * Sanitizes HTML-bearing strings with regular expressions built from a Properties object. The
 * constructor compiles patterns from template strings and comma lists. sanitize runs them in a
 * fixed order: null-character and numeric-reference cleanup, disabled tags, disabled attributes,
 * URL and href attribute checks, then prohibited-string and "other." patterns. When extensions are
 * registered at the xssFilterInterceptor point, each match is offered to them and is kept if any
 * one accepts it, instead of being replaced outright. The base-URL pattern for URL attributes is
 * rebuilt lazily when the provider ids change, and reloadConfiguration rebuilds the custom pattern
 * list and the interceptor set.
 */
package blackboard.platform.security.impl;

import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.XssFilter;
import blackboard.platform.security.XssFilterInterceptor;
import blackboard.platform.security.XssFilterSafeBaseUrlProvider;
import blackboard.platform.security.XssFilterSafeBaseUrlProviderFactory;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implementation of the XssFilter interface that uses regular expressions 
 * to find and remove content that represents an XSS issue.
 */
public class RegexXssFilter implements XssFilter {
  
  /**
   * Keys starting with this prefix, compared in lower case, define the extra patterns read by
   * loadOtherPatterns.
   */
  private static final String OTHER_PREFIX = "other.";
  
  /**
   * Appended to an "other." key to find that pattern's replacement; keys ending with it are not
   * treated as patterns.
   */
  private static final String REPLACEMENT_SUFFIX = ".replacement";

  /**
   * Return a copy of the input string in which no markup remains: angle brackets, ampersands and
   * quotes are written as entities.
   */
  @Override
  public String toPlainText(String input) {
    if (input == null || input.length() == 0) {
      return input;
    }
    StringBuilder sb = new StringBuilder(input.length());
    // Each character is escaped once with no look-ahead, so existing entities are escaped again:
    // "&lt;" becomes "&amp;lt;".
    for (char c : input.toCharArray()) {
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&#34;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Return a copy of the input string from which any XSS-prone content
   * has been removed.
   */
  @Override
  public String sanitize(String input) {
    if (input == null || input.length() == 0) {
      return input;
    }

    // Cleanup runs first so numeric references that decode to letters are plain characters before
    // the tag and attribute patterns search the text.
    String output = cleanup(input);

    if(null != _disabledTags){
      // With no interceptors every match is replaced; otherwise processAllowedUnsafeHtml replaces
      // only the matches that no interceptor accepts.
      if(!_availableXssFilterInterceptors) {
        // The replacement follows Matcher replacement syntax, so a "$" or "\" in a configured
        // replacement is read as a group reference or escape.
        output = _disabledTags.matcher(output).replaceAll(_disabledTagReplacement);
      } else {
        output = processAllowedUnsafeHtml(output, _disabledTags,
            _disabledTagReplacement);
      }
    }

    if (null != _disabledAttributes) {
      if(!_availableXssFilterInterceptors) {
        output = _disabledAttributes.matcher(output).replaceAll(_disabledAttributeReplacement);
      } else {
        output = processAllowedUnsafeHtml(output, _disabledAttributes,
            _disabledAttributeReplacement);
      }
    }

    // URL attributes need both invalid patterns because filterUrl switches to the base-URL variant
    // when the host matches a provider URL; the href pass passes null and always uses one pattern.
    if ((null != _urlAttributes) && (null != _invalidUrl) && (null != _invalidSafeBaseUrl)) {
      output = filterUrl(output, _urlAttributes, _invalidSafeBaseUrl, _invalidUrl);
    }
    
    if ((null != _hrefAttributes) && (null != _invalidHref)) {
      output = filterUrl(output, _hrefAttributes, null, _invalidHref);
    }
    
    // Custom patterns run in list order, each on the result of the previous one: prohibited
    // strings first, then the "other." patterns sorted by key.
    if(null != _customPatterns){
      for(CustomPattern p: _customPatterns) {
        if(!_availableXssFilterInterceptors) {
          output = p._pattern.matcher(output).replaceAll(p._replacement);
        } else {
          output = processAllowedUnsafeHtml(output, p._pattern, p._replacement);
        }
      }
    }
    
    return output;
  }

  /**
   * Replaces each match with tagReplacement unless an interceptor accepts the surrounding HTML.
   * That HTML is the text from one character before the match to the end of the input, or, for a
   * closing tag, the text from the start of the input through the end of the match. Returns the
   * same input object when nothing matches.
   */
  private String processAllowedUnsafeHtml(String input, Pattern pattern, String tagReplacement) {
    Matcher m = pattern.matcher(input);

    if(m.find()) {
      // reset rewinds the matcher after the probing find, so the loop sees the first match again.
      m.reset();
      boolean allowed = false;
      StringBuffer sb = new StringBuffer();
      while(m.find()) {
        // Step back one character so the character preceding the match is included.
        int startIndex = m.start();
        if(startIndex>0) startIndex--;
        String t = input.substring(startIndex);
        // A preceding '/' marks a closing tag: check the text up to the end of the match instead.
        if(t.startsWith("/")) {
          // For a match starting at the b of "</b>", startIndex points at the slash, so the
          // interceptor gets everything from the start of the input through the match rather than
          // the tail.
          allowed = isUnsafeHtmlAllowed(input.substring(0, m.end()));
        } else {
          allowed = isUnsafeHtmlAllowed(t);
        }
 
        // Accepted matches are not replaced; the next appendReplacement or the final appendTail
        // copies their text unchanged.
        if(!allowed)  {
          m.appendReplacement(sb, tagReplacement);
        }
      }
      m.appendTail(sb);
      return sb.toString();
    }

    return input;
  }

  private boolean isUnsafeHtmlAllowed(String html) {
    // One accepting interceptor is enough; their order only decides which one is asked first.
    for (XssFilterInterceptor xssFilterInterceptor : _interceptorExts) {
      if (xssFilterInterceptor.isUnsafeHtmlAllowed(html))
        return true;
    }
    return false;
  }

  @Override
  public void reloadConfiguration() {
    // Only the "other." patterns and the interceptors are re-read, from the Properties object
    // stored by the constructor; the prohibited-string patterns and all other fields keep their
    // constructed values.
    initCustomPatterns();
  }

  protected RegexXssFilter(Properties properties) {

    // Must be set before any load call, since every loader reads it.
    _properties = properties;

    _nullChar = loadPattern(
        "null_char");
    
    // Kept as a raw string so loadProhibitedStringsPatterns can splice it into patterns. It must
    // be loaded before that call and must be set whenever prohibited strings are configured,
    // because Matcher.quoteReplacement is applied to it.
    _commentsPattern = loadString(
        "comments");
    
    _numericCharacterReference = loadPattern(
        "numeric_character_reference");
    
    _urlTrim = loadPattern(
        "url_trim");

    // Each of these is one alternation made by putting every listed name into the template. It
    // stays null, which skips that step in sanitize, when either its template or its list is
    // missing.
    _disabledAttributes = loadPattern(
        "disabled_attributes",
        "disabled_attributes.template", 
        ATTRIBUTE_TEMPLATE);
    
    _disabledAttributeReplacement = loadString(
        "disabled_attributes.replacement", "");
    
    _disabledTags = loadPattern(
        "disabled_tags",
        "disabled_tags.template", 
        TAG_TEMPLATE);
    
    _disabledTagReplacement = loadString(
        "disabled_tags.replacement", "");
    
    // href and URL attributes share one template but read separate name lists.
    _hrefAttributes = loadPattern(
        "href_attributes", 
        "attribute_value.template", 
        ATTRIBUTE_TEMPLATE);
    
    _urlAttributes = loadPattern(
        "url_attributes", 
        "attribute_value.template", 
        ATTRIBUTE_TEMPLATE);
    
    _invalidUrl = loadPattern(
        "invalid_url");
    
    _invalidSafeBaseUrl = loadPattern(
        "invalid_safe_base_url");

    _invalidHref = loadPattern(
        "invalid_href");

    _urlReplacement = loadString(
        "url.replacement", "");
    
    // The pattern starts null with an empty id list, so hasSafeBaseUrl builds it the first time
    // the provider ids differ from empty.
    _safeBaseUrlPattern = null;
    _safeBaseUrlProviderIds = new ArrayList<String>();
    
    _prohibitedPatterns = loadProhibitedStringsPatterns();
    
    _customPatterns = new ArrayList<CustomPattern>();
    // _customPatterns must exist before this call, which fills it and also looks up the
    // interceptors.
    initCustomPatterns();

  }

  /**
   * Rebuilds _customPatterns in place from the prohibited-string patterns built once in the
   * constructor and freshly loaded "other." patterns, then refreshes the interceptor list and its
   * flag.
   */
  private void initCustomPatterns() {
    List<CustomPattern> otherPatterns = loadOtherPatterns();
	_customPatterns.clear();
	// Prohibited strings take precedence over other patterns.
	if(null != _prohibitedPatterns) {
	  _customPatterns.addAll(_prohibitedPatterns);
    }
    if(null != otherPatterns) {
      _customPatterns.addAll(otherPatterns);
    }
    _availableXssFilterInterceptors = setupXssInterceptors();
  }

  /**
   * Removes matches of null_char, then rewrites numeric references found by
   * numeric_character_reference. Group 2 holds the number, and group 1 selects hex when it equals
   * x in either case.
   */
  private String cleanup(String input) {
    String output = input;

    if (null != _nullChar) {
      output = _nullChar.matcher(output).replaceAll("");
    }

    if(null != _numericCharacterReference) {
      Matcher matcher = _numericCharacterReference.matcher(output);
      StringBuffer buf = new StringBuffer();

      while(matcher.find())
      {
        String number = matcher.group(2);

        if(StringUtil.isEmpty(number))
        {
          // A match without digits is removed entirely.
          matcher.appendReplacement(buf, "");
        }
        else
        {
          // References with four or more digits, and values outside the cases below, get no
          // replacement and are copied through as written.
          if(number.length() < 4)
          {
            String isHex = matcher.group(1);
            // Group 2 must parse in the chosen radix, otherwise NumberFormatException propagates
            // out of sanitize.
            int digit = Integer.parseInt(matcher.group(2),
                (isHex != null && "x".equalsIgnoreCase(isHex)) ? 16 : 10);

            if(digit < 32 || digit == 127) {
              // Control codes below 32 and code 127 are dropped.
              matcher.appendReplacement(buf, "");
            }
            else if((digit >= 'A' && digit < '[') || (digit >= 'a' && digit < '{')
                || digit == '(' || digit == ')'
                || digit == '-' || digit == ':') {
              // Letters, parentheses, hyphen and colon are decoded. With group 1 "x" and group 2
              // "41", digit is 65, so the reference becomes "A".
              matcher.appendReplacement(buf, String.valueOf((char)digit));
            }
          }
        }
      }
      matcher.appendTail(buf);
      output = buf.toString();
    }

    return output;
  }

  private String filterUrl(String input, Pattern pattern, Pattern safeBaseInvalidPattern, Pattern invalidPattern) {
    Matcher matcher = pattern.matcher(input);
    StringBuffer sb = new StringBuffer();
    
    while (matcher.find())
    {
      String url = matcher.group();
      if (null == url)
        continue;
      
      // Keep only the URL value (group 2 of the trim pattern).
      url = _urlTrim.matcher(url).replaceAll("$2");
      
      if (url.length() == 0)
        continue;
      
      // check for encoded URLs
      Pattern hexCharactersPattern = Pattern.compile("%[0-9a-fA-F]{2}");
      // Decoding repeats while any %XX escape remains, so layered encoding is peeled off step by
      // step: "%2541" becomes "%41", then "A".
      while (hexCharactersPattern.matcher(url).find())
      {
        try
        {
          url = UrlUtil.decodeUrl(url);
        }
        catch(IllegalArgumentException iae)
        {            
          // The URL cannot be decoded any further, so stop decoding.
          break;
        }
      }
      // An interceptor may accept the decoded URL, in which case the attribute keeps its original
      // text.
      if (isUnsafeHtmlAllowed(url)) {
        continue;
      }
      
      Pattern invalid = invalidPattern;
      // URLs whose host matches a provider base URL are checked with the base-URL pattern instead.
      if(safeBaseInvalidPattern != null && hasSafeBaseUrl(url))
      {
        invalid = safeBaseInvalidPattern;
      }
        
      if (invalid.matcher(url).find())
      {
        url = invalid.matcher(url).replaceAll("");
        // Replace the whole attribute value with the configured replacement.
        String replacement = new StringBuilder("=\"").append(URL_TEMPLATE.matcher(_urlReplacement).
            replaceAll(Matcher.quoteReplacement(Matcher.quoteReplacement(url)))).append("\"").toString();
        // The URL was quoted twice, once for the replaceAll into _urlReplacement and once for this
        // appendReplacement, so any "$" or "\" in it arrives literally.
        matcher.appendReplacement(sb, replacement);
      }
    }
    
    matcher.appendTail(sb);
    
    return sb.toString();
  }
  
  
  /**
   * Returns whether the URL's host part ends with one of the base URLs from all registered
   * XssFilterSafeBaseUrlProviders. The case-insensitive pattern is cached and rebuilt only when
   * the provider id list differs from the last one seen, so this mutates shared state during
   * sanitize.
   */
  private boolean hasSafeBaseUrl(String url)   
  {
    Collection<String> baseUrlProviderIds = XssFilterSafeBaseUrlProviderFactory.getProviderIds();
    
    // If the registered providers have changed, update the pattern
    // The Pattern is lazy loaded, so we don't build the pattern until the filter is actually invoked
    if(!_safeBaseUrlProviderIds.equals(baseUrlProviderIds)) {
      _safeBaseUrlProviderIds.clear();
      _safeBaseUrlProviderIds.addAll(baseUrlProviderIds);
      _safeBaseUrlPattern = null;
      
      if(baseUrlProviderIds != null && !baseUrlProviderIds.isEmpty())
      {
        StringBuilder urlPatternPart = new StringBuilder();
        Collection<XssFilterSafeBaseUrlProvider> urlProviders = XssFilterSafeBaseUrlProviderFactory.getUrlProviders();
        
        // The set drops base URLs reported by several providers; its iteration order only affects
        // the order of the alternatives.
        Set<String> baseUrls = new HashSet<String>();
        
        // Aggregate the URLs provided by the xssFilterSafeBaseUrlProviders
        for(XssFilterSafeBaseUrlProvider provider : urlProviders)
        {
          baseUrls.addAll(provider.getSafeBaseUrls());
        }
        
        boolean first = true;
        for(String baseUrl : baseUrls)
        {
          if(!first) urlPatternPart.append("|");
          // Pattern.quote makes each base URL match literally, so its dots are not wildcards.
          urlPatternPart.append(Pattern.quote(baseUrl));
          first = false;
        }
        
        if(StringUtil.notEmpty(urlPatternPart.toString()))
        {
          // This pattern matches the host component of a URL following "://".
          // The host component may be preceded by other characters, but not '/', and must end
          // the URL or be followed by '/'.
          // i.e. matches http://a.safe.example or http://a.safe.example/
          // it does NOT match http://other.example/a.safe.example or http://a.safe.example.malicious.example
          StringBuilder pattern = new StringBuilder("://([^/]*?").append(urlPatternPart).append(")($|/)");
          _safeBaseUrlPattern = Pattern.compile(pattern.toString(), Pattern.CASE_INSENSITIVE);
        }
      }
    }
    
    // With no providers or no base URLs the pattern stays null and no URL counts as matching.
    return _safeBaseUrlPattern == null ? false : _safeBaseUrlPattern.matcher(url).find();
  }
  
  private List<CustomPattern> loadProhibitedStringsPatterns() {
    List<CustomPattern> otherPatterns = new ArrayList<CustomPattern>();

    String template = loadString("prohibited_strings.template");
    List<String> list = loadList("prohibited_strings");

    if (null != template && null != list) {

      Map<Character, String> rc = new HashMap<Character, String>();
      String rcTemplate = loadString("reserved_char.template");
      if (null != rcTemplate) {
        List<String> rcList = loadList("reserved_chars");
        if (null != rcList) {
          for (String s : rcList) {
            // Each reserved_chars entry must be a single character; a longer entry throws and so
            // fails construction.
            if (s.length() > 1)
              throw new RuntimeException("Invalid string " + s + " found in property reserved_chars.");
            Character c = s.charAt(0);
            String output = rcTemplate;
            output = CHAR_TEMPLATE.matcher(output).replaceAll(
              Matcher.quoteReplacement(Pattern.quote(String.valueOf(c))));
            // The hex and decimal forms get a comment marker after each digit. For '<', code 60,
            // the hex part becomes "3@X@comment@X@c@X@comment@X@", and every marker is later
            // replaced by the comments pattern.
            output = CHAR_HEX_TEMPLATE.matcher(output).replaceAll(
              Matcher.quoteReplacement(addEmbeddedComment(Integer.toHexString((int)c))));
            output = CHAR_DECIMAL_TEMPLATE.matcher(output).replaceAll(
              Matcher.quoteReplacement(addEmbeddedComment(String.valueOf((int)c))));
            rc.put(c, output);
          }
        }
      }

      List<String> replacements = loadList("prohibited_strings.replacement");
      // On a count mismatch the error is logged and every prohibited string gets an empty
      // replacement.
      if (null != replacements && replacements.size() != list.size()) {
        LogService ls = LogServiceFactory.getInstance();
        ls.logError("", new IllegalArgumentException(
          "The property 'prohibited_strings.replacement' if present must contain the same"
          + " number of comma-delimited elements as the property 'prohibited_strings'."
          + " The replacement will default to the empty string."));
        replacements = null;
      }

      // Characters not listed as reserved go through char.template; the default template yields
      // just the quoted character.
      String cTemplate = loadString("char.template", "@X@char@X@");
      Matcher m = CHAR_TEMPLATE.matcher(cTemplate);
      for (String s : list) {
        StringBuilder buf = new StringBuilder();
        for (char c : s.toCharArray()) {
          if (rc.containsKey(c)) {
            buf.append(rc.get(c));
          }
          else {
            buf.append(m.replaceAll(Matcher.quoteReplacement(
              Pattern.quote(String.valueOf(c)))));
          } 
        }
        String key = "prohibited_strings." + s;
        // remove(0) hands out replacements in list order, pairing the i-th replacement with the
        // i-th prohibited string.
        String replacement = null != replacements ? replacements.remove(0) : "";
        String pattern = STRING_TEMPLATE.matcher(template).replaceAll(
            Matcher.quoteReplacement(buf.toString()));
        // This also replaces the markers added by addEmbeddedComment, which now sit inside the
        // pattern.
        pattern = COMMENT_TEMPLATE.matcher(pattern).replaceAll(
            Matcher.quoteReplacement(_commentsPattern));
        otherPatterns.add(new CustomPattern(
            key, 
            Pattern.compile(pattern, Pattern.CASE_INSENSITIVE), 
            replacement));
      }
    }

    // Returning null instead of an empty list lets initCustomPatterns skip it.
    return otherPatterns.isEmpty() ? null : otherPatterns;
  }

  /**
   * Puts the comment marker after every character, so "60" becomes "6@X@comment@X@0@X@comment@X@".
   */
  private String addEmbeddedComment(String input) {
    StringBuilder sb = new StringBuilder();
    for (char c : input.toCharArray()) {
      sb.append(c);
      sb.append("@X@comment@X@");
    }
    return sb.toString();
  }

  private List<CustomPattern> loadOtherPatterns() {
    String appletArchiveReplacement = getAppletArchiveReplacement();
    List<CustomPattern> otherPatterns = new ArrayList<CustomPattern>();
    for(Object o : _properties.keySet()) {
      String key = (String)o;
      String lcKey = key.toLowerCase();
      if (lcKey.startsWith(OTHER_PREFIX) && !lcKey.endsWith(REPLACEMENT_SUFFIX)) {
        String value = loadString(key);
        value = APPLET_ARCHIVE_TEMPLATE.matcher(value).replaceAll(appletArchiveReplacement);
        otherPatterns.add(new CustomPattern(
            key,
            Pattern.compile(value, Pattern.CASE_INSENSITIVE),
            loadString(key + REPLACEMENT_SUFFIX, "")));
      }
    }    
    Collections.sort(otherPatterns);
    return otherPatterns.isEmpty() ? null : otherPatterns;
  }

  private String getAppletArchiveReplacement() {
    Collection<XssFilterInterceptor> appletExts = ExtensionRegistryFactory.getInstance().getExtensions("blackboard.platform.xssFilterInterceptor");
    List<String> patterns = new ArrayList<String>();
    for (XssFilterInterceptor appletExt : appletExts) {
      try {
        // Backslashes are doubled because the result serves as a replaceAll replacement, which
        // would consume them. "a\.jar" becomes "a\\.jar" and is inserted as "a\.jar".
        String archiveUrlPattern = StringUtil.replace(appletExt.getArchiveUrlPattern(), "\\", "\\\\"); 
        patterns.add("(" + archiveUrlPattern +  ")");
      } catch (Exception e) {
        // An extension whose pattern lookup throws is logged and left out of the alternation.
        LogServiceFactory.getInstance().logError("Failed to get pattern from extension " + appletExt.getClass().getCanonicalName() + " - ignoring");
      }
    }
    return StringUtil.join(patterns, "|");
  }

  /**
   * Stores the extensions that isUnsafeHtmlAllowed iterates and reports whether any exist;
   * sanitize uses that flag to choose between plain replaceAll and per-match checks.
   */
  private boolean setupXssInterceptors() {
    _interceptorExts = ExtensionRegistryFactory.getInstance().getExtensions("blackboard.platform.xssFilterInterceptor");
    if(_interceptorExts.size() > 0)
      return true;
    else
      return false;
  }

  private Pattern loadPattern(
      String listKey,
      String templateKey,
      Pattern templatePattern) {

    Pattern rc = null;

    String template = loadString(templateKey);
    if (null != template) {

      List<String> list = loadList(listKey);
      if (null != list) {      
        
        StringBuilder sb = new StringBuilder();
        Matcher m = templatePattern.matcher(template);
        for (String s : list) {
          // quoteReplacement keeps the item literal during substitution, but it is still regex
          // syntax in the final pattern.
          sb.append(m.replaceAll(Matcher.quoteReplacement(s))).append("|");
        }
        // Drops the trailing "|"; the list is never empty here, because loadList returns null
        // instead.
        sb.deleteCharAt(sb.length()-1);

        rc = Pattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE);
      }
    }
    return rc; 
  }

  private Pattern loadPattern(String key) {

    Pattern rc = null;

    String value = loadString(key);

    if (null != value) {
      rc = Pattern.compile(value, Pattern.CASE_INSENSITIVE);
    }
    return rc;
  }

  private String loadString(String key) {
    // Values are trimmed, and blank values count as missing.
    String rc = _properties.getProperty(key);
    if(null != rc && (rc = rc.trim()).length() == 0) {
      rc = null;
    }
    return rc;
  }

  private String loadString(String key, String defaultValue) {
    String rc = loadString(key);
    if(null == rc) {
      rc = defaultValue;
    }
    // defaultValue must be non-null since it is trimmed; every caller here passes one.
    return rc.trim();
  }

  private List<String> loadList(String key) {

    List<String> rc = null;

    String value = loadString(key);

    if (null != value) {
      String[] input = value.trim().split(",");

      if(null != input) {

        List<String> output = new ArrayList<String>();
        for (int i = 0; i < input.length; i++) {
          if (null != input[i] && (input[i] = input[i].trim()).length() > 0) {
            output.add(COMMA_TEMPLATE.matcher(input[i]).replaceAll(","));
          }
        }
        if (false == output.isEmpty()) {
          rc = output;
        }
      }
    }
    return rc;
  }
  
  /**
   * The placeholders are matched literally and case-insensitively inside property templates.
   */
  private static final Pattern COMMENT_TEMPLATE = Pattern.compile(Pattern.quote("@X@comment@X@"), Pattern.CASE_INSENSITIVE);
  private static final Pattern COMMA_TEMPLATE = Pattern.compile(Pattern.quote("@X@comma@X@"), Pattern.CASE_INSENSITIVE);
  private static final Pattern TAG_TEMPLATE = Pattern.compile(Pattern.quote("@X@tag@X@"), Pattern.CASE_INSENSITIVE);
  private static final Pattern ATTRIBUTE_TEMPLATE = Pattern.compile(Pattern.quote("@X@attribute@X@"), Pattern.CASE_INSENSITIVE);
  private static final Pattern STRING_TEMPLATE = Pattern.compile(Pattern.quote("@X@string@X@"), Pattern.CASE_INSENSITIVE);
  private static final Pattern CHAR_TEMPLATE = Pattern.compile(Pattern.quote("@X@char@X@"), Pattern.CASE_INSENSITIVE);
  private static final Pattern CHAR_HEX_TEMPLATE = Pattern.compile(Pattern.quote("@X@char.hex@X@"), Pattern.CASE_INSENSITIVE);
  private static final Pattern CHAR_DECIMAL_TEMPLATE = Pattern.compile(Pattern.quote("@X@char.decimal@X@"), Pattern.CASE_INSENSITIVE);
  private static final Pattern URL_TEMPLATE = Pattern.compile(Pattern.quote("@X@url@X@"), Pattern.CASE_INSENSITIVE);
  private static final Pattern APPLET_ARCHIVE_TEMPLATE = Pattern.compile(Pattern.quote("@X@applet.archives@X@"), Pattern.CASE_INSENSITIVE);

  private final Properties _properties;
  private final Pattern _nullChar;
  private final Pattern _numericCharacterReference;
  private final Pattern _urlTrim;

  private final Pattern _disabledAttributes;
  private final String _disabledAttributeReplacement;
  private final Pattern _disabledTags;
  private final String _disabledTagReplacement;
  private final Pattern _invalidHref;
  private final Pattern _invalidUrl;
  private final Pattern _invalidSafeBaseUrl;
  private final Pattern _urlAttributes;
  private final Pattern _hrefAttributes;
  
  private final String _commentsPattern;
  private final String _urlReplacement;

  private final List<CustomPattern> _prohibitedPatterns;
  private final List<CustomPattern> _customPatterns;
  /**
   * Cached base-URL pattern, valid for the provider ids held in _safeBaseUrlProviderIds.
   */
  private Pattern _safeBaseUrlPattern;  
  private final Collection<String> _safeBaseUrlProviderIds;
  private boolean _availableXssFilterInterceptors;
  /**
   * Replaced by setupXssInterceptors on construction and on every reload.
   */
  Collection<XssFilterInterceptor> _interceptorExts;

  /**
   * Pairs a compiled pattern with the replacement for its matches. Ordering, equality and hashing
   * use only the name, so two patterns with the same key are equal.
   */
  private final static class CustomPattern implements Comparable<CustomPattern> { 
    private final String _name;
    private final Pattern _pattern;
    private final String _replacement;
    
    private CustomPattern(String name, Pattern pattern, String replacement) {
      // None of the three may be null; the loaders default a missing replacement to "".
      if (null == name || null == pattern || null == replacement) {
        throw new IllegalArgumentException();
      }
      _name = name;
      _pattern = pattern;
      _replacement = replacement;
    }

    @Override
    public int compareTo(CustomPattern o) {
      // Natural String order is case-sensitive, so "other.B" sorts before "other.a".
      return _name.compareTo(o._name);
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((_name == null) ? 0 : _name.hashCode());
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (obj == null)
        return false;
      if (getClass() != obj.getClass())
        return false;
      CustomPattern other = (CustomPattern) obj;
      if (_name == null) {
        if (other._name != null)
          return false;
      } else if (!_name.equals(other._name))
        return false;
      return true;
    }
  }
}
