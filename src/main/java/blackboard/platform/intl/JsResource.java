package blackboard.platform.intl;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Localization support for JavaScript code within the Blackboard server.  This class
 * provides the capability to include localized JavaScript resources inline in the
 * page, so that no separate request to the server is needed to load them.
 *
 * This class can be used in two ways: including registered resource JavaScript
 * variables in JSPs, and separately by servlets where they have explicit knowledge
 * of the target JavaScript file.
 *
 * JavaScript resource variables are named according to the Blackboard resource
 * bundle from which they are initialized.  The following table lists the
 * registered JavaScript resource bundles with an explicit variable name:
 *
 * <table border="2" cellpadding="3">
 *   <tbody>
 *     <tr><th>js_resources</th><td>JS_RESOURCES</td></tr>
 *     <tr><th>js_graph</th><td>GRAPH_RESOURCES</td></tr>
 *     <tr><th>js_wysiwyg</th><td>WYSIWYG_RESOURCES</td></tr>
 *     <tr><th>js_webeq</th><td>WEBEQ_RESOURCES</td></tr>
 *     <tr><th>js_assessment</th><td>ASSESSMENT_RESOURCES</td></tr>
 *     <tr><th>js_calendar</th><td>CALENDAR_RESOURCES</td></tr>
 *     <tr><th>LocaleSettings</th><td>LOCALE_SETTINGS</td></tr>
 *   </tbody>
 * </table>
 *
 * Other bundles are named by the upper-cased bundle name followed by
 * "_JS_RESOURCES".
 *
 * JavaScript resource variables initialized by calls to
 * JsResource.getResourcesScriptBlock(...) will include a
 * getFormattedString(...) function that can be used as follows:
 * <pre>
 *   var fmt = JS_RESOURCES.getFormattedString("{1}, {2}, {3}", "a", "b", "c");
 * </pre>
 */
public class JsResource
{

  /**
   * This is a utility class which should not be instantiated.
   */
  private JsResource()
  {
  }

  /**
   * Includes a JavaScript file, adding the appropriate script block to load
   * localized resource variables.
   *
   * This method delegates to JsResource.include(file, null).
   *
   * @param file The path of a JavaScript file to include which must start with
   * a forward slash.
   * @throws java.lang.IllegalArgumentException If the file parameter is null,
   * empty or does not begin with a slash.
   *
   * @see #include(java.lang.String, java.lang.String)
   */
  public static final String include(String file)
  {
    return include(file, null);
  }

  /**
   * Includes a JavaScript file, adding the appropriate script block to load
   * localized resource variables.  The resulting string has the format:
   * <pre>
   *
   *
   * &lt;script type='text/javascript' language='javascript' src='/javascript/i18n.js'&gt;&lt;/script&gt;
   *
   * &lt;script language='javascript' type='text/javascript'&gt;
   *
   * var MY_BUNDLE_RESOURCES = new Object();
   *
   * function _init_bundle_MY_BUNDLE_RESOURCES() {
   *
   *     MY_BUNDLE_RESOURCES['foo'] = 'bar';
   *
   *     MY_BUNDLE_RESOURCES.getString = i18n_get_string;
   *     MY_BUNDLE_RESOURCES.getFormattedString = i18n_get_formatted_string;
   *
   * }
   *
   * _init_bundle_MY_BUNDLE_RESOURCES();
   *
   * &lt;/script&gt;
   *
   * &lt;script language='javascript' type='text/javascript' src='/path/to/js/resource.js'&gt;&lt;/script&gt;
   * </pre>
   * The resource blocks are only written for files that have registered
   * JavaScript resource bundles.
   *
   * @param file The path of a JavaScript file to include which must start with
   * a forward slash.
   * @param locale The locale to load the resources for, null for the current locale.
   * @throws java.lang.IllegalArgumentException If the file parameter is null,
   * empty or does not begin with a slash.
   */
  public static final String include(String file, String locale)
  {
    // The length and slash checks run on the trimmed value, so " /a.js" is accepted and used
    // without its surrounding blanks.
    if( file == null || (file = file.trim()).length() == 0 || file.startsWith("/") == false )
    {
      throw new IllegalArgumentException(file);
    }

    // query parameters may occur -- remove them when looking locale js
    // resources
    String fileName = file;
    // Only the part before '?' is used for the registry lookup, while the full file string, query
    // included, is still written into the src attribute.
    int indexOfQuery = file.indexOf("?");
    if( indexOfQuery >= 0 )
    {
      fileName = file.substring(0, indexOfQuery);
    }

    StringBuilder buf = new StringBuilder(2048);
    buf.append("\n\n");

    // check if there are any resources present for the file being
    // included
    String[] jsResources = JS_RESOURCE_USAGE.get(fileName);
    // i18n.js is written before the resource blocks because those blocks assign i18n_get_string
    // and i18n_get_formatted_string from it.
    if( jsResources != null && jsResources.length > 0 )
    {

      // include the i18n.js to provide some helper methods which
      // simplify accessing these resources
      buf.append("<script type='text/javascript' language='javascript' src='/javascript/i18n.js'></script>\n\n");

      // The untrimmed-query path is passed on; getResourcesScriptBlock strips the query again
      // itself.
      buf.append(JsResource.getResourcesScriptBlock(file, locale));
    }

    buf.append("\n<script language='javascript' type='text/javascript' src='" + file + "'></script>\n\n");

    return buf.toString();
  }

  /**
   * Gets the resource JavaScript variable script block for the specified
   * JavaScript file for the current locale.  For
   * performance reasons, it is preferred that include(file) is invoked
   * rather than this method.
   *
   * @param file The path of a JavaScript file to include which must start with
   * a forward slash.
   * @return The resource JavaScript variable script block suitable
   *         for inclusion in an HTML page, or an empty string if the file
   *         parameter is null, empty or does not begin with a slash.
   * @see #getResourcesScriptBlock(java.lang.String, java.lang.String)
   */
  public static final String getResourcesScriptBlock(String file)
  {
    return JsResource.getResourcesScriptBlock(file, null);
  }

  /**
   * Gets the resource JavaScript variable script block for the specified
   * JavaScript file.  For performance reasons, it is preferred that
   * include(file) is invoked rather than this method.
   *
   * @param file The path of a JavaScript file to include which must start with
   * a forward slash.
   * @param locale The locale to load the resources for, null for the current locale.
   * @return The resource JavaScript variable script block suitable
   * for inclusion in an HTML page, or an empty string if the file
   * parameter is null, empty or does not begin with a slash.
   */
  public static final String getResourcesScriptBlock(String file, String locale)
  {
    // Unlike include, invalid input gives an empty string instead of IllegalArgumentException.
    if( file == null || (file = file.trim()).length() == 0 || file.startsWith("/") == false )
    {
      // fail quietly by returning an empty string instead of throwing
      return "";
    }

    // query parameters may occur -- remove them when looking locale js
    // resources
    int indexOfQuery = file.indexOf("?");
    if( indexOfQuery >= 0 )
    {
      file = file.substring(0, indexOfQuery);
    }

    // now check if there are any resources present for the file being
    // included
    StringBuilder buf = new StringBuilder(2048);
    String[] jsResources = JS_RESOURCE_USAGE.get(file);

    if( jsResources != null && jsResources.length > 0 )
    {
      // Each registered bundle becomes its own script block with a global variable and an init
      // function named after it, so two files that share a bundle redefine the same variable.
      BundleManager bundleManager = BundleManagerFactory.getInstance();
      for( int i = 0, iMax = jsResources.length; i < iMax; ++i )
      {
        String bundleName = jsResources[i];
        String jsName = JS_RESOURCE_NAME.get(bundleName);
        if( jsName == null )
        {
          // Unregistered bundles get a derived name, for example "js_foo" becomes
          // "JS_FOO_JS_RESOURCES".
          jsName = bundleName.toUpperCase() + "_JS_RESOURCES";
        }

        buf.append("<script language='javascript' type='text/javascript'>\n\nvar ");
        buf.append(jsName);
        buf.append(" = new Object();\n\nfunction _init_bundle_");
        buf.append(jsName);
        buf.append("() {\n\n");

        // A missing bundle throws MissingResourceException out of this method; nothing here
        // catches it.
        BbResourceBundle bundle = bundleManager.getBundle(bundleName, locale);
        Iterator<String> iter = bundle.getKeys().iterator();
        while( iter.hasNext() )
        {
          String key = iter.next();
          String value = bundle.getString(key);

          buf.append("    ");
          buf.append(jsName);
          buf.append("['");
          // Keys are written unescaped, so a key containing a quote would break the generated
          // script.
          buf.append(key);
          buf.append("'] = '");

          // encode the value and write it
          if( value != null )
          {
            // escape bare single quotes and all new lines so that the
            // value stays a valid single-quoted JavaScript string
            value = BARE_SINGLE_QUOTE.matcher(value).replaceAll(ESCAPED_MATCHING_CHAR);
            // Only single quotes not already preceded by a backslash are escaped, so values
            // already escaped in the bundle are not double-escaped. CRLF and LF both become the
            // two characters \n.
            value = NEWLINE.matcher(value).replaceAll(ESCAPED_NEWLINE);

            buf.append(value);
          }

          buf.append("';\n");
        }

        buf.append("\n    ");
        buf.append(jsName);
        buf.append(".getString = i18n_get_string;\n    ");
        buf.append(jsName);
        buf.append(".getFormattedString = i18n_get_formatted_string;\n\n}\n\n_init_bundle_");
        buf.append(jsName);
        buf.append("();\n\n</script>\n");
      }
    }

    return buf.toString();
  }

  /**
   * Escapes a string for inclusion in a JavaScript string which
   * is embedded in single quotes.
   *
   * Escapes \, ', " and \n.
   *
   * @param string The string to escape.
   * @return The escaped string.  Null is returned if a null string was
   * passed in.
   */
  public static final String encode(String string)
  {
    if( string == null )
    {
      return null;
    }
    // Backslashes and quotes are escaped before newlines; the replacement text "\\\\$0" puts one
    // backslash in front of the matched character.
    string = BACKSLASH_AND_QUOTE.matcher(string).replaceAll(ESCAPED_MATCHING_CHAR);
    string = NEWLINE.matcher(string).replaceAll(ESCAPED_NEWLINE);
    return string;
  }

  /**
   * Escapes a string for inclusion in an HTML script block which
   * will subsequently be interpreted as JavaScript.
   *
   * Escapes \, ', " and \n, then replaces the quotes with HTML entities.
   *
   * @param string The string to escape.
   * @return The escaped string.  Null is returned if a null string was
   * passed in.
   */
  public static final String encodeHTML(String string)
  {
    if( string == null )
    {
      return null;
    }
    string = encode(string);
    // Applied after encode, so an escaped quote \' becomes \&#39; and the JavaScript escape
    // survives inside an HTML attribute once the entity is decoded.
    string = SINGLE_QUOTE.matcher(string).replaceAll(SINGLE_QUOTE_ENTITY);
    string = DOUBLE_QUOTE.matcher(string).replaceAll(DOUBLE_QUOTE_ENTITY);
    return string;
  }

  /**
   * The stored usage patterns for the the JavaScript resource bundles based
   * on their import path.
   */
  private static final Map<String, String[]> JS_RESOURCE_USAGE;
  /**
   * The JavaScript variable names for the registered resource bundles.
   */
  private static final Map<String, String> JS_RESOURCE_NAME;
  /**
   * Registry of script paths, without query strings, mapped to the bundles their resources come
   * from, in the order they are emitted. Both maps are unmodifiable after this static block.
   */
  static
  {
    Map<String, String[]> resourceMap = new HashMap<String, String[]>();
    resourceMap.put("/javascript/validateForm.js", new String[] { "js_resources", "LocaleSettings" });
    resourceMap.put("/webapps/wysiwyg/ch1/rb_wysiwyg.js", new String[] { "js_wysiwyg" });
    resourceMap.put("/webapps/webeq-plugin/js-lib/popup.js", new String[] { "js_webeq" });
    resourceMap.put("/webapps/wysiwyg/htmlarea/popups/vtbe_popup.js", new String[] { "js_wysiwyg" });
    resourceMap.put("/webapps/webeq-plugin/js-lib/editor.js", new String[] { "js_webeq" });
    resourceMap.put("/webapps/webeq-plugin/js-lib/w_editor.js", new String[] { "js_webeq" });
    resourceMap.put("/lib/cat_func.js", new String[] { "js_assessment" });
    resourceMap.put("/webapps/wysiwyg/htmlarea/bb_htmlarea.js", new String[] { "js_wysiwyg" });
    resourceMap.put("/lib/counter.js", new String[] { "js_assessment" });
    resourceMap.put("/webapps/assessment/counter.js", new String[] { "js_assessment" });
    resourceMap.put("/webapps/assessment/assessment.js", new String[] { "js_assessment" });
    resourceMap.put("/webapps/assessment/assessment-manager.js", new String[] { "js_assessment" });
    resourceMap.put("/webapps/assessment/category-manager.js", new String[] { "js_assessment" });
    resourceMap.put("/javascript/picker.js", new String[] { "js_calendar", "LocaleSettings" });
    resourceMap.put("/javascript/ngui/calendar-time-legacy.js", new String[] { "js_calendar", "LocaleSettings" });
    JS_RESOURCE_USAGE = Collections.unmodifiableMap(resourceMap);

    Map<String, String> variableMap = new HashMap<String, String>();
    variableMap.put("js_resources", "JS_RESOURCES");
    variableMap.put("js_graph", "GRAPH_RESOURCES");
    variableMap.put("js_wysiwyg", "WYSIWYG_RESOURCES");
    variableMap.put("js_webeq", "WEBEQ_RESOURCES");
    variableMap.put("js_assessment", "ASSESSMENT_RESOURCES");
    variableMap.put("js_calendar", "CALENDAR_RESOURCES");
    variableMap.put("LocaleSettings", "LOCALE_SETTINGS");
    JS_RESOURCE_NAME = Collections.unmodifiableMap(variableMap);
  }

  /**
   * The regular expression pattern used to evaluate backslashes and single
   * and double quotes.
   */
  private static final Pattern BACKSLASH_AND_QUOTE = Pattern.compile("[\\\\'\"]");
  /**
   * The regular expression pattern used to evaluate bare single quotes
   * which are not contained in an escape sequence.
   */
  private static final Pattern BARE_SINGLE_QUOTE = Pattern.compile("(?<!\\\\)'");
  /**
   * The regular expression pattern used to evaluate newlines.
   */
  private static final Pattern NEWLINE = Pattern.compile("\r?\n");
  /**
   * The regular expression pattern used to evaluate bare single quotes.
   */
  private static final Pattern SINGLE_QUOTE = Pattern.compile("'");
  /**
   * The regular expression pattern used to evaluate bare double quotes.
   */
  private static final Pattern DOUBLE_QUOTE = Pattern.compile("\"");

  /**
   * Indicates how to rewrite the matching character when it is put into
   * a string literal expression.
   */
  private static final String ESCAPED_MATCHING_CHAR = "\\\\$0";

  /**
   * Indicates how to rewrite a newline sequence so that it can be
   * included in a string literal expression.
   */
  private static final String ESCAPED_NEWLINE = "\\\\n";

  /**
   * The HTML entity used to represent single quotes in an HTML
   * attribute.
   */
  private static final String SINGLE_QUOTE_ENTITY = "&#39;";

  /**
   * The HTML entity used to represent double quotes in an HTML
   * attribute.
   */
  private static final String DOUBLE_QUOTE_ENTITY = "&quot;";
}
