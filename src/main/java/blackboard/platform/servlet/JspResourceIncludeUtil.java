package blackboard.platform.servlet;

import blackboard.data.course.Course;
import blackboard.platform.LicenseManagerFactory;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.impl.ContextImpl;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.JsResource;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.util.FileUtil;
import blackboard.util.IOUtil;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * Allows the javascript/css files for a page to be defined in one place.
 * <pre>
 * Example usage:
 * myMethod(...) {
 *   ...
 *   if (JspResourceIncludeUtil.getThreadInstance().isEnabled()) {
 *     JspResourceIncludeUtil.getThreadInstance().addCssFile("${ctx}/myStyle.css");
 *     JspResourceIncludeUtil.getThreadInstance().addJsFile("${ctx}/myScript.js");
 *     JspResourceIncludeUtil.getThreadInstance().addJsBundleMessage(bundle, "myLabel", "myJavascriptLabel");
 *     JspResourceIncludeUtil.getThreadInstance().addJsBlock("Blackboard.myObject = 'value';");
 *     JspResourceIncludeUtil.getThreadInstance().addCssBlock("#myId {display: none;}");
 *     JspResourceIncludeUtil.getThreadInstance().addHtmlSnippet("myIdentifier", htmlSnippet, true);
 *     JspResourceIncludeUtil.getThreadInstance().addOnLoadUniqueJsSnippet("myUniqueSnippetIdentifier", "doSomeInitialJstuff();");
 *   }
 * }
 * </pre>
 *
 */
public class JspResourceIncludeUtil
{
  /** the thread instances. */
  private static final ThreadLocal<JspResourceIncludeUtil> _threadInstance;

  /**
   * This is used so that the css/js files included have a version attached to them. When we
   * clear out the caches, this way we don't need to worry about a user pulling old files from
   * the browser cache.
   */
  private static String _staticResourceVersion;

  /**
   * Thrown by every add method except addOnLoadUniqueJsSnippet while the instance is disabled.
   */
  private static final String ERROR_MSG = "JspResourceIncludeUtil is disabled - Check: \n" + "a) that this JSP has a top-level page tag, \n"
                                                         + "b) that this JSP doesn't have more than one top-level page tag, \n"
                                                         + "c) that a tag which uses this util is not used outside of the page-level tag.";

  /** The group name for the JS files that are loaded on all pages. */
  public static final String GLOBAL_JS_GROUP = "global";

  /** JS Cache directory. */
  private static final String JS_CACHE_DIR = "branding/__js__";

  /** Is enabled. */
  private boolean _enabled;

  /** JS files. */
  private final Map<String, String> _jsFiles;

  /** JS file groups. */
  private final Map<String, Set<String>> _jsFileGroups;

  /** JS messages. */
  private final Map<String, String> _jsMessages;

  /** CSS files. */
  private final Map<String, String> _cssFiles;

  /** HTML snippets. */
  private final Map<String, HtmlSnippet> _htmlSnippets;

  /** List of JS snippets that are executed on page load. */
  private final List<String> _onLoadJsSnippets;

  /**
   * Keyed by widget id; this class only writes the key "onLoad".
   */
  private final Map<String, List<String>> _onRemoveObjectJsSnippets;

  /** List of JS snippets that are executed on page load. */
  private final Map<String, String> _onLoadUniqueJsSnippets;

  /**
   * Snippets added while an Ajax widget renders, keyed by that widget's id.
   */
  private final Map<String, List<String>> _ajaxRequestJsSnippets;

  /** List of JS snippets that are executed on page load but are not included in the DWR batch. */
  private final List<String> _onLoadJsSnippetsNotInDWRBatch;

  /** List of JS blocks that will be included in the page. */
  private final List<String> _jsBlocks;

  /** List of JS resource blocks that will be included in the page. */
  private final List<String> _jsResourceBlocks;

  /** List of CSS blocks that will be included in the page. */
  private final List<String> _cssBlocks;

  /** the version. */
  private final String _version;

  /** the hostname. */
  private final String _hostname;

  /**
   * Widget being rendered in Ajax mode; null when none is set.
   */
  private String _widgetIdInAjax;

  private boolean _inAjaxMode;

  static {
    // Runs once per class load, so grouped files built under an earlier version are removed. It
    // does nothing unless grouping is enabled.
    clearJsFileCache();
    _threadInstance = new ThreadLocal<JspResourceIncludeUtil>();
    _staticResourceVersion = null;
  }

  /**
   * Default constructor.
   */
  private JspResourceIncludeUtil()
  {
    // Stays disabled until the top-level page tag enables it; until then the add methods throw.
    _enabled = false;
    _jsFiles = new LinkedHashMap<String, String>();
    _jsFileGroups = new HashMap<String, Set<String>>();
    _cssFiles = new LinkedHashMap<String, String>();
    _jsMessages = new HashMap<String, String>();
    _onLoadJsSnippets = new ArrayList<String>();
    _onLoadUniqueJsSnippets = new LinkedHashMap<String, String>();
    _ajaxRequestJsSnippets = new HashMap<String, List<String>>();
    _onRemoveObjectJsSnippets = new HashMap<String, List<String>>();
    _onLoadJsSnippetsNotInDWRBatch = new ArrayList<String>();
    _htmlSnippets = new HashMap<String, HtmlSnippet>();
    _jsBlocks = new ArrayList<String>();
    _jsResourceBlocks = new ArrayList<String>();
    _cssBlocks = new ArrayList<String>();
    // The version is captured once per instance and appended to every file URL.
    _version = getStaticResourceVersion();
    _hostname = ConfigurationServiceFactory.getInstance().getBbProperty("bbconfig.webserver.fullhostname");
    _inAjaxMode = false;
    _widgetIdInAjax = null;
  }

  /**
   * Gets the thread instance for this class.  If there is not a thread instance, one
   * will be created.
   *
   * @return the thread instance.
   */
  public static JspResourceIncludeUtil getThreadInstance()
  {
    // One instance per thread, created on first use. releaseThreadInstance must be called when the
    // request ends, or the next request on a pooled thread inherits this one's files and snippets.
    JspResourceIncludeUtil instance = _threadInstance.get();
    if (instance == null) {
      instance = new JspResourceIncludeUtil();
      _threadInstance.set(instance);
    }
    return instance;
  }

  /**
   * Releases the thread instance of this class.
   */
  public static void releaseThreadInstance()
  {
    // Must run at request end so the pooled thread starts clean.
    _threadInstance.remove();
  }

  /**
   * This method will return the version that will be used for all static resources.
   * The server needs to be restarted in order for this version to change.  In general,
   * this will be one of the following formats (there will be no '-' at the end):
   *   <li>8.1.2809.9
   *   <li>8.1.2809.9-1000
   *
   * @return the static resource version
   */
  public static String getStaticResourceVersion()
  {
    // Computed lazily and without a lock, so threads arriving at the same moment may each compute
    // it.
    if (_staticResourceVersion == null) {
      // Privileged so the properties file can be read whatever the permissions of the calling
      // code.
      _staticResourceVersion = AccessController.doPrivileged( new PrivilegedAction<String>()
      {
        public String run()
        {
          String result = LicenseManagerFactory.getInstance().getBuildNumber();
          String additionalVersion = null;
          try {
            Properties staticResourceProperties = new Properties();
            FileInputStream fis = null;
            try
            {
              fis = new FileInputStream(new File(ConfigurationServiceFactory.getInstance().getBlackboardDir(),
                "config/internal/bb-static-resource.properties"));
              staticResourceProperties.load(fis);
              additionalVersion = staticResourceProperties.getProperty("version");
            }
            finally
            {
              IOUtil.silentClose(fis);
            }
          }
          catch (Exception e)
          {
            // A missing or unreadable file is only logged, and the build number alone is used.
            LogServiceFactory.getInstance().logError
                ( "Could not load bb-static-resource.properties", e );
          }

          // An empty suffix or "0" adds nothing. For example, build "8.1.2809.9" with version
          // "1000" gives "8.1.2809.9-1000".
          if (StringUtil.notEmpty(additionalVersion) && !"0".equals(additionalVersion))
          {
            result = String.format("%s-%s", result, additionalVersion);
          }

          return result;
        }
      });
    }

    return _staticResourceVersion;
  }

  /**
   * Generates a JS snippet, which takes into account whether or not ';' has
   * been specified.
   *
   * @param templatedSnippet
   *          the template snippet (eg, init({0}, {1})
   * @param args
   *          the arguments to pass. Null arguments are replaced by an empty string.
   * @return the generated snippet
   */
  public static String generateJsSnippet(String templatedSnippet, String... args)
  {
    String resultSnippet = templatedSnippet;
    for (int i = 0; i < args.length; i++) {
      String arg = args[i];
      if (arg == null) {
        arg = "";
      }
      // Placeholder {i} is matched as a regex, and quoteReplacement keeps "$" and "\" in args
      // literal. For example, "init({0}, {1})" with "a" and null gives "init(a, );". Placeholders
      // without an argument stay unchanged.
      resultSnippet = resultSnippet.replaceAll("\\{" + i + "\\}", Matcher.quoteReplacement(arg));
    }
    // Check for valid functional snippet, and if it's not, make it so
    if (!resultSnippet.trim().endsWith(";")) {
      resultSnippet += ";";
    }
    return resultSnippet;
  }

  /**
   * Clear out the JavaScript caches.
   */
  public static void clearJsFileCache()
  {
    AccessController.doPrivileged(new PrivilegedAction<Object>() {
      public Object run()
      {
        try {
          boolean isGrouped = shouldGroupJavascriptFiles();
          if (isGrouped) {
            File jsCacheDir = new File(FileSystemServiceFactory.getInstance().getVIDataDirectory(), JS_CACHE_DIR);
            // A failed delete is logged through the catch below and does not stop class loading.
            if (jsCacheDir.exists() && !FileUtil.delete(jsCacheDir)) {
              throw new IOException("Error deleting JS dir");
            }
          }
        } catch (Exception e) {
          LogServiceFactory.getInstance().logError("Couldn't clear out JavaScript cache", e);
        }

        return null;
      }
    });
  }

  /**
   * Get the config setting to see if javascript files should be grouped.
   *
   * @return grouped
   */
  private static boolean shouldGroupJavascriptFiles()
  {
    ConfigurationService configSvc = ConfigurationServiceFactory.getInstance();
    // An unset property counts as false, and any value other than "true" (in any case) also counts
    // as false.
    return Boolean.parseBoolean(configSvc.getBbProperty("bbconfig.group.javascript.files", "false"));
  }

  /**
   * Returns whether or not this util is enabled.
   *
   * @return true if enabled, else false.
   */
  public boolean isEnabled()
  {
    return _enabled;
  }

  /**
   * Gets the JS groups.
   *
   * @return the js groups
   */
  public Map<String, Set<String>> getJsFileGroups()
  {
    // The live map is returned, so changes by callers alter this page's state.
    return _jsFileGroups;
  }

  /**
   * Gets the JS files paths to be added to the page.
   * <pre>
   * Example:
   *   JS Files added:
   *     "/foo/myJs1.js"
   *     "/bar/myJs2.js"
   *
   * Result:
   *   Map:
   *     key: "/foo/mJs1.js", value: "/foo/myJs1.js?v=8.1.0.1"
   *     key: "/bar/myJs2.js", value: "/bar/myJs2.js?v=8.1.0.1"
   * </pre>
   *
   * @return the map with the key being the original js file path
   *         and the value being the formatted js file path.
   */
  public Map<String, String> getJsFiles()
  {
    // Generate the JS files and construct the scripts for fetching i18n messages
    generateJsResourceBlocks();

    // Generate the grouped JS files
    generateJsGroups();

    return _jsFiles;
  }

  /**
   * Generate any necessary scripts and comments for JS resources.
   */
  private void generateJsResourceBlocks()
  {
    for (String scriptKey : _jsFiles.keySet()) {
      String resourceScriptBlock = JsResource.getResourcesScriptBlock(_jsFiles.get(scriptKey));
      if (StringUtil.notEmpty(resourceScriptBlock)) {
        _jsResourceBlocks.add(resourceScriptBlock);
      }
    }
  }

  /**
   * Generate grouped JS files.
   */
  private void generateJsGroups()
  {
    boolean shouldGroup = shouldGroupJavascriptFiles();

    if (shouldGroup && !_jsFileGroups.isEmpty()) {
      for (Map.Entry<String, Set<String>> jsGroup : _jsFileGroups.entrySet()) {
        // Keep my original backup
        Map<String, String> originalJsFiles = new LinkedHashMap<String, String>();
        originalJsFiles.putAll(_jsFiles);

        boolean success = generateSingleJsGroup(jsGroup);

        // On failure, restore the map as it was before this group. The group placeholder key is
        // dropped, so the member files come back as separate scripts at their original positions.
        if (!success) {
          originalJsFiles.remove(jsGroup.getKey());
          _jsFiles.clear();
          _jsFiles.putAll(originalJsFiles);
        }
      }
    }
  }

  /**
   * Generate single grouped JS files.
   *
   * @param jsGroup
   */
  private boolean generateSingleJsGroup(Map.Entry<String, Set<String>> jsGroup)
  {
    StringBuilder fileNames = new StringBuilder();
    final List<String> jsPaths = new ArrayList<String>();

    // Members are removed from _jsFiles here, so the caller must restore them if grouping fails.
    for (String jsFile : jsGroup.getValue()) {
      String jsFileUrl = _jsFiles.get(jsFile);
      fileNames.append(jsFileUrl);
      jsPaths.add(jsFileUrl);
      _jsFiles.remove(jsFile);
    }

    final File cacheDir;

    try {
      cacheDir = new File(FileSystemServiceFactory.getInstance().getVIDataDirectory(), JS_CACHE_DIR);
    }
    catch (Exception e) {
      // This is okay because it just falls back to the uncompressed handling
      LogServiceFactory.getInstance().logDebug("Couldn't cache JavaScript", e);
      return false;
    }

    // The name is the hash of the members' versioned URLs joined in order. The same files in the
    // same order at the same version reuse one file, and any change in version, order or members
    // gives a new name.
    String cachedFileName = SecurityUtil.getHashValue(fileNames.toString()) + ".js";
    final File cacheFile = new File(cacheDir, cachedFileName);

    try {
      AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
        public Object run() throws Exception
        {
          createGroupedJsFile(jsPaths, cacheFile);

          return null;
        }
      });
    }
    catch (Exception e) {
      // This is okay because it just falls back to the uncompressed handling
      final LogService l = LogServiceFactory.getInstance();
      l.logDebug("Couldn't cache JavaScript", e);

      AccessController.doPrivileged(new PrivilegedAction<Object>() {
        public Object run()
        {
          // Delete the partial cache file, because createGroupedJsFile reuses any file that
          // already exists and would otherwise keep serving this truncated content on later
          // requests.
          if (!cacheFile.delete()) {
            l.logError("Couldn't delete corrupt cached JavaScript file");
          }

          return null;
        }
      });

      return false;
    }

    // The group key already holds its placeholder, so this put keeps the group's slot in the page
    // order. For example, the value becomes "/branding/__js__/<hash>.js?v=8.1.2809.9".
    _jsFiles.put(jsGroup.getKey(), String.format("/%s/%s?v=%s", JS_CACHE_DIR, cachedFileName, _version));

    return true;
  }

  /**
   * Create grouped JS file in cache.
   *
   * @param jsPaths
   * @param cacheFile
   * @throws IOException
   */
  private void createGroupedJsFile(List<String> jsPaths, File cacheFile) throws IOException
  {
    // An existing file is trusted by name alone; its content is not rechecked.
    if (cacheFile.exists()) {
      //  We good.
      return;
    }

    // No file, so go get the multiple JavaScript files
    File cacheDir = cacheFile.getParentFile();

    if (!cacheDir.exists() && !cacheDir.mkdirs()) {
      throw new IOException("Couldn't create cache directory");
    }

    PrintWriter out = null;
    try {
      out = new PrintWriter(new FileWriter(cacheFile));

      HttpClient c = new HttpClient();
      for (String url : jsPaths) {
        // Each member is fetched over HTTP from this server's configured host, using SSL when the
        // system forces it. A non-200 response fails the whole group, so no file is kept without
        // that script.
        GetMethod g = new GetMethod(UrlUtil.calculateFullUrl(_hostname, UrlUtil.isForcedSystemSSL(), url, false));
        try {
          c.executeMethod(g);

          if (g.getStatusCode() == HttpServletResponse.SC_OK) {
            // println puts a newline after each file, so a file without a trailing newline cannot
            // run into the next file's first line.
            out.println(g.getResponseBodyAsString());
          } else {
            throw new IOException("Problem loading JavaScript file at: " + url);
          }
        } finally {
          // Always get rid of the connection
          g.releaseConnection();
        }
      }
      if (out.checkError()) {
        throw new IOException("Error writing cached JavaScript file");
      }
    } finally {
      if (out != null) {
        out.close();
      }
    }

    // A failure here is only logged; the file is still used.
    if (!cacheFile.setLastModified(0)) {
      LogServiceFactory.getInstance().logWarning("Could not set the last modified date of the cached JS file. This may have an adverse HTTP performance impact.");
    }
  }

  /**
   * Gets the CSS files paths to be added to the page.
   * <pre>
   * Example:
   *   CSS files added:
   *     "/foo/myCss1.css"
   *     "/bar/myCss2.css"
   *
   * Result:
   *   Map:
   *     key: "/foo/mCss1.css", value: "/foo/myCss1.css?v=8.1.0.1"
   *     key: "/bar/myCss2.css", value: "/bar/myCss2.css?v=8.1.0.1"
   * </pre>
   *
   * @return the map with the key being the original css file path
   *         and the value being the formatted css file path.
   */
  public Map<String, String> getCssFiles()
  {
    return _cssFiles;
  }
  /**
   * This will append the correct ?v= to the main print.css and returns it as a string(path)
   * @return the versioned print.css path
   */
  public String getPrintCssFile()
  {
    // For example, "/ui/styles/print.css?v=8.1.2809.9".
    StringBuffer printCssFile = new StringBuffer("/ui/styles/print.css");
    printCssFile.append("?v=").append(_version);
    return printCssFile.toString();
  }

  /**
   * Gets the properties/messages for the page.
   * <pre>
   * Example:
   *   JS Message added whereBundleKey == uniqueKey:
   *     key: "myMessage", value: "apples & bananas"
   *
   * Result:
   *   Map:
   *     key: "myMessage", value: "apples &amp; bananas"
   * </pre>
   * @return the map of properties
   */
  public Map<String, String> getJsMessages()
  {
    return _jsMessages;
  }

  /**
   * Gets the HTML snippets.
   *
   * @return HTML snippets map
   */
  public Map<String, HtmlSnippet> getHtmlSnippets()
  {
    return _htmlSnippets;
  }

  /**
   * Gets the JS snippets that are to be executed on page load.
   * <pre>
   * Example:
   *   JS snippets to execute are:
   *     "var myclass = new MyClass();"
   *     "myclass.doSomething();"
   *
   * Result:
   *   List:
   *     "var myclass = new MyClass();"
   *     "myclass.doSomething();"
   * </pre>
   *
   * @return the list of js blocks
   */
  public List<String> getOnLoadUniqueJsSnippets()
  {
    // A new list in the order each key was first added.
    return new ArrayList<String>(_onLoadUniqueJsSnippets.values());
  }

  /**
   * Gets the JS snippets that are to be executed on page load.
   * <pre>
   * Example:
   *   JS snippets to execute are:
   *     "var myclass = new MyClass();"
   *     "myclass.doSomething();"
   *
   * Result:
   *   List:
   *     "var myclass = new MyClass();"
   *     "myclass.doSomething();"
   * </pre>
   *
   * @return the list of js blocks
   */
  public List<String> getOnLoadJsSnippets()
  {
    return _onLoadJsSnippets;
  }

  /**
   * Gets the JS snippets that were added for the given widget while rendering in Ajax mode.
   * <pre>
   * Example:
   *   JS snippets to execute are:
   *     "var myclass = new MyClass();"
   *     "myclass.doSomething();"
   *
   * Result:
   *   List:
   *     "var myclass = new MyClass();"
   *     "myclass.doSomething();"
   * </pre>
   *
   * @return the list of js blocks, or null if none were added for the widget
   */
  public List<String> getAjaxRequestJsSnippets(String widgetId)
  {
    return _ajaxRequestJsSnippets.get(widgetId);
  }

  public List<String> getOnRemoveObjectJsSnippets(String widgetId)
  {
    return _onRemoveObjectJsSnippets.get(widgetId);
  }

  /**
   * Gets the JS snippets that are to be executed on page load but aren't in the DWR batch.
   * <pre>
   * Example:
   *   JS snippets to execute are:
   *     "var myclass = new MyClass();"
   *     "myclass.doSomething();"
   *
   * Result:
   *   List:
   *     "var myclass = new MyClass();"
   *     "myclass.doSomething();"
   * </pre>
   *
   * @return the list of js blocks
   */
  public List<String> getOnLoadJsSnippetsNotInDWRBatch()
  {
    return _onLoadJsSnippetsNotInDWRBatch;
  }

  /**
   * Gets the JS blocks to be added to the page.
   * <pre>
   * Example:
   *   JS blocks added:
   *     "$('#intID').removeClass('iScrollDisabled');"
   *     "$('#myfile).addClass('clickable');"
   *
   * Result:
   *   List:
   *     "$('#intID').removeClass('iScrollDisabled');"
   *     "$('#myfile).addClass('clickable');"
   * </pre>
   *
   * @return the list of js blocks
   */
  public List<String> getJsBlocks()
  {
    return _jsBlocks;
  }

  /**
   * Gets the JS resource blocks to be added to the page.
   *
   * @return the list of JS resource blocks
   */
  public List<String> getJsResourceBlocks()
  {
    return _jsResourceBlocks;
  }

  /**
   * Gets the CSS blocks to be added to the page.
   * <pre>
   * Example:
   *   CSS blocks added:
   *     ".spriteImage1 {"
   *     "   background-position : -267px -3099px;"
   *     "}"
   *     ".spriteImage2 {"
   *     "   background-position : -267px -3100px;"
   *     "}"
   *
   * Result:
   *   List:
   *     ".spriteImage1 {"
   *     "   background-position : -267px -3099px;"
   *     "}"
   *     ".spriteImage2 {"
   *     "   background-position : -267px -3100px;"
   *     "}"
   * </pre>
   *
   * @return the list of css blocks
   */
  public List<String> getCssBlocks()
  {
    return _cssBlocks;
  }
  /**
   * Sets whether or not this util is enabled. This should be enabled at the
   * top-level page tag. All other tags should check whether or not this is
   * enabled before calling methods on this class.
   * @param enabled true if enabled, else false.
   */
  public void setEnabled(boolean enabled)
  {
    _enabled = enabled;
  }

  public boolean isInAjaxMode()
  {
    return _inAjaxMode;
  }
  /**
   * Sets whether the page request is in Ajax Mode
   * @param inAjaxMode
   */
  public void setInAjaxMode(boolean inAjaxMode)
  {
    _inAjaxMode = inAjaxMode;
  }

  public void setWidgetIdInAjax(String widgetRenderedInAjax)
  {
    // Only the first widget id is kept; later calls do nothing until unSetWidgetRenderedInAjax
    // clears it.
    if(_widgetIdInAjax == null)
      this._widgetIdInAjax = widgetRenderedInAjax;
  }

  public void unSetWidgetRenderedInAjax()
  {
    if(_widgetIdInAjax != null)
      _widgetIdInAjax = null;
  }

  /**
   * Outside Ajax mode, everything renders; in Ajax mode, only while a widget id is set.
   */
  public boolean renderWidget()
  {
    if(!_inAjaxMode)
      return true;
    else if(_inAjaxMode && _widgetIdInAjax!=null)
      return true;
    else
      return false;
  }

  public boolean widgetIdInAjaxSet()
  {
    return _widgetIdInAjax != null;
  }

  /**
   * <pre>
   * Adds a CSS file to be included on the page.  You may add the file with
   * a ? indicating that there are more params; the version is then appended with &amp;.
   *
   * Example:
   *   Inputs:
   *     "/ctx/foo/myCss1.css"
   *     "/ctx/bar/myCss2.css?foo=bar"
   *
   * Result:
   *   Map:
   *     key: "/ctx/foo/myCss1.css", value: "/ctx/foo/myCss1.css?v=8.1.0.1"
   *     key: "/ctx/bar/myCss2.css?foo=bar", value: "/ctx/bar/myCss2.css?foo=bar&v=8.1.0.1"
   * </pre>
   * @param path the file to add.
   */
  public void addCssFile(String path)
  {
    if (_enabled) {
      StringBuilder actualPath = new StringBuilder(path);
      if (path.indexOf("?") >= 0) {
        actualPath.append("&v=").append(_version);
      } else {
        actualPath.append("?v=").append(_version);
      }
      // Keyed by the path as given, so adding it again replaces the URL and keeps its first
      // position.
      _cssFiles.put(path, actualPath.toString());
    } else {
      throw new IllegalStateException(ERROR_MSG);
    }
  }

  /**
   * <pre>
   * Adds a JS file to be included on the page.  You may add the file with
   * a ? indicating that there are more params; the version is then appended with &amp;.
   *
   * Example:
   *   Inputs:
   *     "/ctx/foo/myJs1.js"
   *     "/ctx/bar/myJs2.js?foo=bar"
   *
   * Result:
   *   Map:
   *     key: "/ctx/foo/myJs1.js", value: "/ctx/foo/myJs1.js?v=8.1.0.1"
   *     key: "/ctx/bar/myJs2.js?foo=bar", value: "/ctx/bar/myJs2.js?foo=bar&v=8.1.0.1"
   * </pre>
   *
   * @param path the file to add.
   */
  public void addJsFile(String path)
  {
    addJsFile(path, null);
  }

  /**
   * <pre>
   * Adds a JS file to be included on the page.  You may add the file with
   * a ? indicating that there are more params; the version is then appended with &amp;.
   * Relative paths are prefixed with the request's context path.
   *
   * Example:
   *   Inputs:
   *     "/ctx/foo/myJs1.js"
   *     "/ctx/bar/myJs2.js?foo=bar"
   *
   * Result:
   *   Map:
   *     key: "/ctx/foo/myJs1.js", value: "/ctx/foo/myJs1.js?v=8.1.0.1"
   *     key: "/ctx/bar/myJs2.js?foo=bar", value: "/ctx/bar/myJs2.js?foo=bar&v=8.1.0.1"
   * </pre>
   *
   * @param path the file to add.
   * @param group the group the file is combined into when grouping is enabled, may be null.
   */
  public void addJsFile(String path, String group)
  {
    if (_enabled) {
      StringBuilder actualPath = new StringBuilder();
      // Relative paths get the request's context path and a "/" prefix, and the map key stays the
      // path as given. For example, "js/a.js" with context "/app" becomes
      // "/app/js/a.js?v=8.1.2809.9". With no request, only "/" is prepended.
      if (!path.startsWith("/")) {
        //TODO Replace with better way of doing this
        HttpServletRequest request = ((ContextImpl) ContextManagerFactory.getInstance().getContext()).getRequest();

        if (request != null) {
          String ctxPath = request.getContextPath();
          actualPath.append(ctxPath);
        }
        actualPath.append("/");
      }
      actualPath.append(path);
      if (path.indexOf("?") >= 0) {
        actualPath.append("&v=").append(_version);
      } else {
        actualPath.append("?v=").append(_version);
      }

      // The pinned scriptaculous file is replaced by its individual scriptaculous files,
      // which are added to the scriptaculous group instead.
      if (path.contains("version_pinned_scriptaculous.js")) {
        addJsFile("/javascript/scriptaculous/builder.js", "scriptaculous");
        addJsFile("/javascript/scriptaculous/effects.js", "scriptaculous");
        addJsFile("/javascript/scriptaculous/dragdrop.js", "scriptaculous");
        addJsFile("/javascript/scriptaculous/controls.js", "scriptaculous");
        addJsFile("/javascript/scriptaculous/slider.js", "scriptaculous");
        return;
      }

      // Scriptaculous scripts always go into the scriptaculous group
      if (path.contains("scriptaculous")) {
        group = "scriptaculous";
      }

      if (StringUtil.notEmpty(group)) {
        // Registering before the put means that, for a new group, the placeholder is inserted
        // ahead of its first member, so the grouped script takes that member's position.
        registerJsInGroup(path, group);
      }
      // A repeated path replaces its URL and keeps its first position.
      _jsFiles.put(path, actualPath.toString());
    } else {
      throw new IllegalStateException(ERROR_MSG);
    }
  }

  /**
   * Register the JS file in a group.
   *
   * @param path
   * @param group
   */
  private void registerJsInGroup(String path, String group)
  {
    // When grouping is off, the group is ignored and the file stays in _jsFiles as a single entry.
    boolean shouldGroup = shouldGroupJavascriptFiles();

    if (shouldGroup) {
      Set<String> jsGroup = _jsFileGroups.get(group);

      if (jsGroup == null) {
        jsGroup = new LinkedHashSet<String>();
        _jsFileGroups.put(group, jsGroup);

        // Put the group name in the _jsFiles map so that it's included like every other script
        _jsFiles.put(group, group);
      }

      jsGroup.add(path);
    }
  }

  /**
   * Adds a JS snippet to be added to the page. The snippet should take in
   * account whether or not a ';' was specified.
   * <pre>
   * Example:
   *   JS snippets added:
   *     "var myclass = new MyClass();"
   *     "myclass.doSomething()"
   *
   * Result:
   *   List:
   *     "var myclass = new MyClass();"
   *     "myclass.doSomething();"
   * </pre>
   *
   * @param snippet the JS snippet.
   */
  public void addOnLoadJsSnippetNotInDWRBatch(String snippet)
  {
    addOnLoadJsSnippet(snippet, true, false);
  }

  public void addOnRemoveObjectJsSnippet(String snippet)
  {
    addOnLoadJsSnippet(snippet, false, true);
  }

  /**
   * Adds a unique JS snippet to be added to the page. This is different than addOnLoadJsSnippet
   * in that only the latest snippet added for a key is kept, and the snippet is stored as given.
   * <pre>
   * Example:
   *   JS snippets added:
   *     key: "init", snippet: "var myclass = new MyClass();"
   *     key: "init", snippet: "myclass.doSomething();"
   *
   * Result:
   *   List:
   *     "myclass.doSomething();"
   * </pre>
   *
   * @param key the snippet identifier.
   * @param snippet the JS snippet.
   */
  public void addOnLoadUniqueJsSnippet(String key, String snippet)
  {
    // Unlike the other adders, this works even when disabled and does not append ";". A repeated
    // key replaces the snippet but keeps the key's first position.
    _onLoadUniqueJsSnippets.put(key, snippet);
  }
  /**
   * Adds a JS snippet to be added to the page. The snippet should take in
   * account whether or not a ';' was specified.
   * <pre>
   * Example:
   *   JS snippets added:
   *     "var myclass = new MyClass();"
   *     "myclass.doSomething()"
   *
   * Result:
   *   List:
   *     "var myclass = new MyClass();"
   *     "myclass.doSomething();"
   * </pre>
   * @param snippet the JS snippet.
   */
  public void addOnLoadJsSnippet(String snippet)
  {
    addOnLoadJsSnippet(snippet, false, false);
  }

  /**
   * Add a JS snippet, terminated with ';', to the on-remove-object snippets, the
   * snippets of the widget rendered in Ajax mode, or the on-load snippets
   * (inside or outside the DWR batch).
   *
   * @param snippet
   * @param withinDWRBatch
   * @param onRemoveJS
   */
  private void addOnLoadJsSnippet(String snippet, boolean withinDWRBatch, boolean onRemoveJS)
  {
    if (_enabled) {
      String toAdd = snippet;
      if (!snippet.trim().endsWith(";")) {
        // Check for valid functional snippet, and if it's not, make it so
        toAdd += ";";
      }

      // All on-remove snippets are stored under the key "onLoad", whatever widget is being
      // rendered, so only that key finds them.
      if (onRemoveJS) {
        List<String> removeSnippets = _onRemoveObjectJsSnippets.get("onLoad");
        if (removeSnippets == null) {
          removeSnippets = new ArrayList<String>();
          _onRemoveObjectJsSnippets.put("onLoad", removeSnippets);
        }
        removeSnippets.add(toAdd);
      } else {
        // While an Ajax widget is being rendered, snippets go to that widget's list instead of the
        // page lists. The DWR flag is then ignored.
        if (isInAjaxMode() && widgetIdInAjaxSet()) {
          String key = _widgetIdInAjax != null ? _widgetIdInAjax : "default";
          List<String> ajaxSnippets = _ajaxRequestJsSnippets.get(key);
          if (ajaxSnippets == null) {
            ajaxSnippets = new ArrayList<String>();
            _ajaxRequestJsSnippets.put(key, ajaxSnippets);
          }
          ajaxSnippets.add(toAdd);
        } else {
          // true selects the list kept out of the DWR batch; addOnLoadJsSnippetNotInDWRBatch
          // passes true.
          Collection<String> snippets = withinDWRBatch ? _onLoadJsSnippetsNotInDWRBatch : _onLoadJsSnippets;
          snippets.add(toAdd);
        }
      }
    } else {
      throw new IllegalStateException(ERROR_MSG);
    }
  }

  /**
   * Adds a JS snippet to be added to the page. The snippet should take in
   * account whether or not a ';' was specified.
   * <pre>
   * Example (not using MessageFormat):
   *   JS snippets added:
   *     "var myclass = new MyClass({0}, {1});"
   *     args:
   *       "1", "2"
   *
   * Result:
   *   List:
   *     "var myclass = new MyClass(1, 2);"
   * </pre>
   *
   * @param templatedSnippet the JS snippet.
   * @param args the arguments to pass to the JS snippet.
   */
  public void addOnLoadJsSnippet(String templatedSnippet, String... args)
  {
    if (_enabled) {
      // This templated variant always goes to _onLoadJsSnippets, even in Ajax mode.
      _onLoadJsSnippets.add(generateJsSnippet(templatedSnippet, args));
    } else {
      throw new IllegalStateException(ERROR_MSG);
    }
  }

  /**
   * Adds a HTML snippet to be added to the page.
   * <pre>
   * Example (not using MessageFormat):
   *   identifier: "email.html"
   *   snippet:
   *     &lt;b&gt;toSearch&lt;/b&gt; was located in the email."
   *   top: true
   *
   * Result:
   *   Map:
   *     key: "email.html", value: (this html snippet will appear at the
   *                                top of the rendered content/page)
   * </pre>
   * @param identifier the identifier.
   * @param htmlSnippet the html snippet.
   * @param top whether or not the snippet should be rendered at the top of the page.
   */
  public void addHtmlSnippet(String identifier, String htmlSnippet, boolean top)
  {
    if (_enabled) {
      _htmlSnippets.put(identifier, new HtmlSnippet(htmlSnippet, top));
    } else {
      throw new IllegalStateException(ERROR_MSG);
    }
  }

  /**
   * Adds JS blocks to be included on the page - the blocks will be wrapped in
   * script tags.
   * * <pre>
   * Example:
   *   Inputs:
   *     "var myClass = new MyClass();"
   *
   * Result:
   *   List:
   *     "var myClass = new MyClass();"
   * </pre>
   *
   * @param blocks the list of JS blocks to add.
   */
  public void addJsBlock(String blocks)
  {
    if (_enabled) {
      _jsBlocks.add(blocks);
    } else {
      throw new IllegalStateException(ERROR_MSG);
    }
  }

  /**
   * Adds CSS blocks to be included on the page - the blocks will be wrapped in
   * style tags.
   * <pre>
   * Example:
   *   Inputs:
   *     ".spriteImage {"
   *     "   background-position : -267px -3099px;"
   *     "}"
   *
   * Result:
   *   List:
   *     ".spriteImage {"
   *     "   background-position : -267px -3099px;"
   *     "}"
   * </pre>
   *
   * @param blocks the list of CSS blocks to add.
   */
  public void addCssBlock(String blocks)
  {
    if (_enabled) {
      _cssBlocks.add(blocks);
    } else {
      throw new IllegalStateException(ERROR_MSG);
    }
  }

  /**
   * Adds a JS bundle message to the page.
   * * <pre>
   * Example:
   *   Inputs:
   *     JS Message added whereBundleKey == uniqueKey:
   *       key: "myMessage", value: "apples &amp; plums"
   *
   * Result:
   *   Map:
   *     key: "myMessage", value: "apples &amp; plums"
   * </pre>
   *
   * @param bundle the bundle which contains the message
   * @param bundleKey the key in the resource bundle
   * @param unqiueKey the JS message key
   */
  public void addJsBundleMessage(BbResourceBundle bundle, String bundleKey, String unqiueKey)
  {
    if (_enabled) {
      // Throws if the bundle lookup fails; only the encoded text is stored. A repeated key
      // replaces the earlier message.
      _jsMessages.put(unqiueKey, JsResource.encode(bundle.getString(bundleKey)));
    } else {
      throw new IllegalStateException(ERROR_MSG);
    }
  }

  /**
   * Adds a JS bundle message to the page. The message key will be used for the
   * JS message entry.
   * * <pre>
   * Example:
   *   Inputs:
   *     JS Message added whereBundleKey == uniqueKey:
   *       key: "myMessage", value: "apples &amp; bananas"
   *
   * Result:
   *   Map:
   *     key: "myMessage", value: "apples &amp; bananas"
   * </pre>
   *
   * @param bundle the bundle which contains the message
   * @param bundleKey the key in the resource bundle
   */
  public void addJsBundleMessage(BbResourceBundle bundle, String bundleKey)
  {
    if (_enabled) {
      addJsBundleMessage(bundle, bundleKey, bundleKey);
    } else {
      throw new IllegalStateException(ERROR_MSG);
    }
  }

  /**
   * Adds a JS message to the page. The key and values are driectly used for the
   * JS message entry.
   * * <pre>
   * Example:
   *   Inputs:
   *     JS Message added whereBundleKey == uniqueKey:
   *       key: "myMessage", value: "apples &amp; bananas"
   *
   * Result:
   *   Map:
   *     key: "myMessage", value: "apples &amp; bananas"
   * </pre>
   *
   * @param uniqueKey the JS message key
   * @param value the value of JS message
   */
  public void addJsBundleMessage(String uniqueKey, String value)
  {
    if (_enabled) {
      _jsMessages.put(uniqueKey, JsResource.encode(value));
    } else {
      throw new IllegalStateException(ERROR_MSG);
    }
  }

  /**
   * Adds a JS message to the page. The key and values are driectly used for the
   * JS message entry.
   *
   * @param jsMsgs the JS message map
   */
  public void addJsBundleMessages(Map<String, String> jsMsgs)
  {
    if (_enabled) {
      // These values are stored as given, without the JsResource.encode applied by the
      // single-message variants.
      _jsMessages.putAll(jsMsgs);
    } else {
      throw new IllegalStateException(ERROR_MSG);
    }
  }

  public String getCourseOrgString() {
    Course course = ContextManagerFactory.getInstance().getContext().getCourse();

    BundleManager bMgr = BundleManagerFactory.getInstance();

    // Starts with the organization label, which is kept only for community courses. With no
    // course, the result is empty.
    String courseOrgStr = bMgr.getBundle("common").getString("common.service_level_label.organization");

    if (course == null) {
      courseOrgStr = "";
    } else if (course.getServiceLevelType() != Course.ServiceLevel.COMMUNITY) {
      courseOrgStr = bMgr.getBundle("common").getString("common.service_level_label.course");
    }
    return courseOrgStr;
  }

  public static class AjaxUtil
  {
    public static final String AJAX_MODE = "ajaxMode";
    public static final String LIST_AJAX_MODE_SUFFIX_MARQUEE_TEXT = "TEXT-->";
    public static final String LIST_AJAX_MODE_START_MARQUEE_TEXT = "<!--START";
    public static final String LIST_AJAX_MODE_END_MARQUEE_TEXT = "<!--END";

    /**
     * check if list is in ajax mode
     * @param request
     * @return
     */
    public static boolean isPageRequestInAjaxMode(HttpServletRequest request)
    {
      // Any non-empty ajaxMode value counts, and the value also serves as the widget id.
      return !StringUtil.isEmpty(UrlUtil.getRequestParameter(request, AJAX_MODE));
    }

    /**
     * Obtain the widgetId for partial list rendering
     * @param request
     * @return
     */
    public static String getWidgetIdInAjaxMode(HttpServletRequest request)
    {
      String paramValue = UrlUtil.getRequestParameter(request, AJAX_MODE);
      // An empty value maps to null, matching the null test in setWidgetIdInAjax.
      return StringUtil.isEmpty(paramValue) ? null : paramValue;
    }
  }
}
