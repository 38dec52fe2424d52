package blackboard.platform.security.authentication;

import blackboard.base.InitializationException;
import blackboard.platform.LicenseManager;
import blackboard.platform.LicenseManagerFactory;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Provides application authentication configuration management and services.
 * This class does not take into account authentication configuration storage.
 * It assumes that authentication configurations will be stored in
 * the authentication configuration properties file.
 * 
 */

public class HttpAuthConfig {

  /**
   * Bundled type that getModule still serves when the system lacks the "integration.apis" license,
   * but only while it is mapped to DEFAULT_AUTH_TYPE_IMPL_CLASS.
   */
  private static final String DEFAULT_AUTH_TYPE = BaseAuthenticationModule.getDefaultAuthType();

  private static final Class<?> DEFAULT_AUTH_TYPE_IMPL_CLASS = BaseAuthenticationModule.class;
  
  // Configuration file name related constants.
  private static final String CONFIG_DIR = "config";
  private static final String DEFAULT_CONFIG_FILE_NAME = "authentication.properties";

  // Constants related to the structure and formatting of the authentication
  // configuration properties.
  private static final String PROP_KEY_PREFIX = "auth.type.";

  /**
   * Configuration number of the top-level configuration. Its keys carry no numeric suffix, while
   * sub-configurations are numbered from 1 and their keys end in ".<n>".
   */
  private static final int ROOT_CONFIG_NUM = 0;
  public static final int NUM_SUPPORTED_AUTH_TYPES = 4;
  private static final String DEFAULT_LOAD_ERR_MSG = "This property is not set correctly in the configuration file, so the system could not load this property.";

  // local constants related to UI display strings and conversion
  private static final String BB_DISPLAY = "Blackboard Challenge-Response";
  private static final String LDAP_DISPLAY = "LDAP";
  private static final String WEBSERVER_DISPLAY = "Web-Server Delegation";
  private static final String DEREF_UI_LABEL = "Dereference";
  private static final String IMPL_UI_LABEL = "Implementation Class";
  private static final String NUM_UI_LABEL = "Number of";
  private static final String PRIV_UI_LABEL = "Privileged";
  private static final String PWD_UI_LABEL = "Password";
  public static final String LOGIN_PROMPT_SUPPRESS = "suppress";
  /**
   * Keys looked up for every type without being required, so a missing one records no load error.
   */
  private static final String[] OPTIONAL_AUTH_PARAMS = { LOGIN_PROMPT_SUPPRESS };

  // display value for passwords on details page for HTTP authentication
  private static final String PASSWORD_UI_LABEL = "******";

  // Local members to provide logging and properties file support.
  private static LogService _logger;
  /**
   * Raw text properties. getPropertiesObjects converts them into typed objects stored in
   * _allPropObjs, and init must fill this before that conversion runs.
   */
  private static Properties _configProperties;
  /**
   * Every property from the file, keyed by its full name (for example auth.type.ldap.impl) and
   * holding a Boolean, Integer, URL, Class or String value. Empty values are left out.
   */
  private static Map<String, Object> _allPropObjs;

  // Local members for managing list of supported authentication configurations.
  /** Cache configurations for access by authentication type key.
   * <key, value> pairs are <String,HttpAuthConfig>. */
  private static Map<String, HttpAuthConfig> _authConfigs;
  /** Classname registry for available authentication type implementation classes.
   * <key, value> pairs are <String,Class<?>>. */
  private static Map<String, Class<?>> _authTypeImplMap;
  /** ArrayList of supported authentication types. */
  private static ArrayList<String> _authTypes;
  /** List of available, supported authentication types for this runtime environment. */ 
  private static ArrayList<String> _availableAuthTypes;

  // Members for managing the current configuration.
  private int _configNum = -1;
  private String _authType;
  private String[] _propKeys;
  private Map<String, Object> _authPropObjs;
  private ArrayList<HttpAuthConfig> _subConfigs = new ArrayList<HttpAuthConfig>();
  private String[] _subConfPropKeys;
  private Map<String, String> _propObjLoadErrs;
  private Map<String, String> _propKeyUiLabels;
  private ArrayList<String> _uiFormattedPropKeys = new ArrayList<String>();
  private Map<String, String> _uiFormattedAuthProps;
  private ArrayList<Map<String, String>> _uiFormattedSubConfigs;
  
  /**
   * Modules that finished setConfig and init, keyed by type. getModule fails for any type that is
   * missing here, even when its class is registered in _authTypeImplMap.
   */
  private static Map<String, HttpAuthModule> _authTypeModuleMap;
  /**
   * Starts out true, so without a LicenseManager every type is allowed. getModule overwrites it on
   * each call that finds a manager.
   */
  private static boolean _isThisSystemLicensedForAuthConfig = true;
  
  /**
   * Initialize the authTypeConfig table with the properties loaded from the
   * properties file.
   * 
   * Assumes the authentication configuration file exists in the config folder
   * of the Blackboard directory.
   * 
   * @throws InitializationException
   */
  private static void initAuthConfigs()
    throws InitializationException
  {
    // Each call rebuilds all registries from scratch, so types found by an earlier call that are
    // gone from the file disappear.
    _authTypes = new ArrayList<String>();
    _authConfigs = new Hashtable<String, HttpAuthConfig>();
    _authTypeImplMap = new Hashtable<String, Class<?>>();
    _authTypeModuleMap = new Hashtable<String, HttpAuthModule>();
    /* Search the authentication properties object map for authentication type implementation keys.
     * These keys are identifiable by being formatted as such:
     *   auth.type.<auth type>.impl 
     * For reference, the properties file contains a list of properties that are formatted as follows:
     *   auth.type.<auth type>.<property>[.<sub config num>]
     */
    for (Iterator<String> keysIterator = _allPropObjs.keySet().iterator(); keysIterator.hasNext();) {
      String key = keysIterator.next();
      // Evaluate only implementation class keys.
      if (key.endsWith(".impl")) {
        // Each period separates metadata in the key.
        int firstDot = key.indexOf(".");
        // Finds the second and third dots. For "auth.type.ldap.impl" they are at 9 and 14, so the
        // type is "ldap". A key with fewer than three dots is skipped.
        int nextDot = key.indexOf(".", firstDot + 1);
        int lastDot = key.indexOf(".", nextDot + 1);
        // if there is a second period followed by a third,
        // get the string between the two last periods.
        //  first dot: auth.[D]type.ANAME.impl
        // second dot: auth.type[D].ANAME.impl
        //  last dot: auth.type.ANAME[D].impl
        if (nextDot > -1 && lastDot > -1) {
          // get the substring between the second and third periods.
          String authType = key.substring(nextDot + 1, lastDot);
          // ensure that the string extracted has a value.
          if (!StringUtil.isEmpty(authType)) {
            // The type is listed even when its value failed to convert to a Class and no module
            // gets configured for it.
            _authTypes.add(authType);
            // if key exists in our properties map...
            if (_allPropObjs.keySet().contains(key)) {
                // get the object for the key
                Object impl = _allPropObjs.get(key);
                // validate the object...
                if (impl instanceof Class<?>) {
                    // Only values that getPropertiesObject resolved through Class.forName reach
                    // here. A class name that is not on the classpath stays a String and is
                    // skipped silently.
                    initConfigForAuthType(authType, (Class<?>)impl);
                }
            }
          }
        }
      }
    }
  }

  /**
   * Instantiates a module and checks that it reports the same type as its key. It then builds and
   * caches the root configuration and initializes the module. An instantiation failure or a type
   * mismatch aborts initialization, while failures after that point are only logged.
   */
  private static void initConfigForAuthType(String type, Class<?> impl)
    throws InitializationException
  {
    HttpAuthModule module = null;
    try {
      // Needs a public no-argument constructor, and the class must implement HttpAuthModule, or
      // the cast fails and a RuntimeException is thrown.
      module = (HttpAuthModule)impl.newInstance();
    }
    catch (Exception e) {
      throw new RuntimeException(BundleManagerFactory.getInstance().getBundle("security")
          .getString("auth.mgr.instantiation"));
    }
    String moduleAuthType = module.getAuthType();
    // The type taken from the key must match the module's own type exactly. Otherwise the
    // configuration would be cached under a name the module never asks for.
    if (!type.equals(moduleAuthType)) {
      throw new InitializationException(BundleManagerFactory.getInstance().getBundle("security")
          .getString("auth.mgr.config.error"));
    }
    String[] modulePropKeys = module.getPropKeys();
    try {
      HttpAuthConfig config = HttpAuthConfig.getInstance(moduleAuthType, modulePropKeys);     
      // The class is registered before config setup can fail, so getImplClassForAuthType can still
      // return it when the module never reaches _authTypeModuleMap.
      _authTypeImplMap.put(type, impl);
      if (config != null) {
        _authConfigs.put(type, config);
        module.setConfig(config);
        ConfigurationService cfgSvc = ConfigurationServiceFactory.getInstance();
        module.init(cfgSvc);
        // Registered only after init returns normally. A module whose init throws is logged in the
        // catch below and left out.
        _authTypeModuleMap.put(moduleAuthType, module);
      }
    } catch (Exception e) {
      // This logger must already be set, which is why init assigns _logger before calling
      // initAuthConfigs.
      _logger.logError("Error setting up authentication framework.", e);
    }
    
  }
  
  /**
   * Manages authentication configuration initialization.
   * 
   * Assumptions:
   * 1. The authentication configuration file exists in the default location.
   * 2. ConfigurationService initialization is performed prior to this call.
   * 
   * @param configSvc
   */
  public static void init(ConfigurationService configSvc)
    throws InitializationException
  {
    // The order matters: properties are read, then converted to objects, then scanned for ".impl"
    // keys. Each step reads the static field that the previous one filled.
    _logger = LogServiceFactory.getInstance();
    _configProperties = getConfigProperties(getDefaultConfigFile());
    _allPropObjs = getPropertiesObjects();
    initAuthConfigs();
  }
  
  ////////////////////////////////////////////////////////////////////
  ////////////////// Instance management methods /////////////////////
  ////////////////////////////////////////////////////////////////////

  /**
   * Allows an HttpAuthModule instance to gain configuration control of itself.
   * @param module
   * @throws InitializationException 
   */
  public static void configure(HttpAuthModule module)
    throws InitializationException
  {
    // Reuses the cached configuration for the type if one exists. Otherwise it builds one from the
    // module's keys.
    module.setConfig(HttpAuthConfig.getInstance(module.getAuthType(), module.getPropKeys()));
  }
  
  /**
   * Returns the initialized HttpAuthModule instance registered for the
   * supplied type, checking licensing first.
   * 
   * @param authType -- the specific authentication type involved
   * 
   * @return an initialized instance of a specific HttpAuthModule sub-type
   * as specified.
   */
  public static HttpAuthModule getModule(String authType)
  {
      HttpAuthModule module = null;
      Class<?> moduleClass = null;
      try {
          moduleClass = getImplClassForAuthType(authType);
      }
      catch (InitializationException ie) {
          throw new RuntimeException(ie.getMessage());
      }
      // Both the type name and the registered class must match the defaults. A custom class
      // registered under the default type name still needs the license.
      boolean isDefaultAuthSetup = (DEFAULT_AUTH_TYPE.equals(authType))
          && (DEFAULT_AUTH_TYPE_IMPL_CLASS == moduleClass);
      LicenseManager licenseMgr = LicenseManagerFactory.getInstance();
      if (licenseMgr != null) {
          _isThisSystemLicensedForAuthConfig = licenseMgr.isLicensed("integration.apis");
      }
      // The license is checked before the module lookup, so an unlicensed request for a
      // non-default type fails even if that type is configured.
      if (!_isThisSystemLicensedForAuthConfig && !isDefaultAuthSetup) {
          throw new RuntimeException(BundleManagerFactory.getInstance().getBundle("security")
              .getString("auth.mgr.config.license.violation"));
      }
      // Covers a call that arrives before init. initAuthConfigs then reads _allPropObjs, which
      // init has to have loaded first.
      if (_authTypeModuleMap == null) {
          try {
              initAuthConfigs();
          }
          catch (InitializationException ie) {
              String errorDesc = BundleManagerFactory.getInstance().getBundle("security")
                  .getString("auth.mgr.config.error"); 
              _logger.logError(errorDesc, ie);
              throw new RuntimeException(errorDesc);
          }
      }
      try {
          module = _authTypeModuleMap.get(authType);
      } catch (Exception e) { 
          _logger.logError("Unable to retrieve specified HttpAuthModule instance because of error: ", e);
          // will fail below
      }
      // Unknown types, and types whose setup failed in initConfigForAuthType, both end up here.
      if (module == null) {
          throw new RuntimeException("Failed to retrieve specified HttpAuthModule instance.");
      }
    return module;
  }
  
  public boolean getUseChallenge()
  {
      if (_authPropObjs == null) {
          return false;
      }
      Object prop = getProperty("use_challenge");
      if (prop == null) {
          return false;
      }
      // Assumes "use_challenge" was written as true or false in the file. Any other value converts
      // to a different type and cannot be cast to Boolean.
      return ((Boolean)prop).booleanValue();
  }

  /**
   * Retrieves the {@link HttpAuthModule} implementation class for the specified type.
   * The class is returned as a standard <tt>Class</tt> handle.
   * 
   * @param authType the type to use for the lookup
   * @return The HttpAuthModule implementing class for the supplied type, or null if no implementation is registered
   * @throws InitializationException 
   */
  public static Class<?> getImplClassForAuthType(String authType)
    throws InitializationException
  {
    if (StringUtil.isEmpty(authType)) {
      throw new InitializationException(
          BundleManagerFactory.getInstance().getBundle("security").getString("auth.impl.no.type"));
    }
    // Returns null for a type with no registered class.
    return _authTypeImplMap.get(authType);
  }
  
  /**
   * Returns the installed authentication configuration.
   * 
   * @return HttpAuthConfig
   * @throws InitializationException
   */
  public static HttpAuthConfig getInstalledInstance()
    throws InitializationException
  {
    return getInstance();
  }
  
  /**
   * Returns the installed authentication configuration instance.
   * 
   * @return authentication configuration instance
   * 
   * @throws InitializationException authentication solution validation errors
   */
  public static HttpAuthConfig getInstance()
    throws InitializationException
  {
    // Get the installed authentication type.
    String installedAuthType = getInstalledAuthType();
    // Returns null, rather than throwing, when the Blackboard property is unset or the
    // configuration service is absent.
    if (StringUtil.isEmpty(installedAuthType)) {
        return null;
    }
    return getInstance(installedAuthType);
  }

  /**
   * Returns the installed authentication type.
   * 
   * @return authentication type value, or null if the configuration service is unavailable
   */
  public static String getInstalledAuthType() {
    ConfigurationService cfgSvc = ConfigurationServiceFactory.getInstance();
    if (cfgSvc == null) {
        return null;
    }
    String authType = cfgSvc.getBbProperty("bbconfig.auth.type");
    return authType;
  }

  /**
   * Returns the authentication configuration instance
   * identified by the supplied authentication type.
   * 
   * @param authType 
   * @return authentication configuration instance
   * @throws InitializationException 
   */
  public static HttpAuthConfig getInstance(String authType)
    throws InitializationException
  {
    // With no keys supplied, only an already cached configuration can be returned. Otherwise the
    // result is null.
    return getInstance(null, authType, null);
  }
  
  /**
   * Returns the authentication configuration instance
   * identified by the supplied authentication type,
   * creating it from the supplied property keys if it is not cached.
   * 
   * @param authType the type of config to retrieve; if null this method returns null 
   * @param additionalPropKeys the property keys to load for a new configuration
   * @return authentication configuration instance or null
   * @throws InitializationException 
   */
  public static HttpAuthConfig getInstance(String authType, String[] additionalPropKeys)
    throws InitializationException
  {
    return getInstance(null, authType, additionalPropKeys);
  }
  
  /**
   * Returns the authentication configuration instance for the
   * type identified by the supplied authentication type,
   * creating it from the supplied property keys if it is not cached.
   * If a type is not specified, this method returns null.
   * 
   * @param vi a VirtualInstallation object representing a 
   *    virtual installation 
   * @param authType the type of config to retrieve; if null this method returns null 
   * @param additionalPropKeys the property keys to load for a new configuration
   * @return authentication configuration instance or null
   * @throws InitializationException 
   */
  public static HttpAuthConfig getInstance(VirtualInstallation vi, String authType, String[] additionalPropKeys)
    throws InitializationException
  {
    // Thrown until initAuthConfigs has run.
    if (_authConfigs == null) {
      throw new InitializationException(BundleManagerFactory.getInstance().getBundle("security")
          .getString("auth.mgr.no.config"));
    }
    // Check cache for existing instance.
    HttpAuthConfig cachedConfig = (authType != null) ? _authConfigs.get(authType) : null;
    // The first configuration built for a type is cached under that type. Later calls get it back
    // and ignore any keys they pass.
    if (cachedConfig != null) {
      return cachedConfig;
    } else {
      // create a new authentication configuration instance
      // for the default (root) configuration for supplied authentication type.
      if ((authType == null) || (additionalPropKeys == null)) {
        // A configuration is never built without both a type and a key list.
        return null;
      }
      HttpAuthConfig freshConfig = new HttpAuthConfig(authType, additionalPropKeys);
      // Stored before return, so every later lookup of this type shares this one instance.
      _authConfigs.put(authType, freshConfig);
      return freshConfig;
    }
  }
  
  /**
   * Provides an empty configuration instance.
   */
  private HttpAuthConfig() {
    _propKeyUiLabels = new Hashtable<String, String>();
    _uiFormattedAuthProps = new Hashtable<String, String>();
  }
  
  /**
   * Builds a configuration instance using the specified configuration number.  If a sub-configuration is created, the
   * lookup of its sub-configuration will be skipped.  The specified configuration number must be 0 or greater.
   * 
   * @param authType valid authentication type for which to create the object
   * @param additionalPropKeys the property keys to load for this configuration
   * @param configNum the configuration number assigned to this configuration (0 for top-level)
   * @throws InitializationException
   */
  private HttpAuthConfig(String authType, String[] additionalPropKeys, int configNum)
    throws InitializationException
  {
    // Creates the label and formatted-value maps before setUiLabels writes into them.
    this();
    _authType = authType;
    // if the passed authType and keys are valid, allow construction to proceed.
    if ((authType != null) && (additionalPropKeys != null)) {
      _propKeys = additionalPropKeys;
      if (configNum >= 0) {
        _configNum = configNum;
        // initialize objects with data for the specified configuration.
        setAuthPropObjs();
        // initialize UI Labels and formatted values.
        setUiLabels();
        // Only the root loads sub-configurations, so sub-configurations never nest.
        if (configNum == ROOT_CONFIG_NUM) {
          // Retrieve the number of servers, if applicable.
          // If there are servers, then initialize the sub-configs.
          Integer numSubConfigs = (Integer)getAuthPropObj("num_servers");
          if (null != numSubConfigs) {
            // initialize the sub configuration props
            setSubConfPropKeys();
            // initialize the sub-config object list
            setSubConfigs(numSubConfigs);
            // initialize the UI-formatted list of sub-config object values.
            _uiFormattedSubConfigs = new ArrayList<Map<String, String>>();
            // Must follow setSubConfigs, because it copies each sub-configuration's display map in
            // list order.
            setUiFormattedSubConfigs();
          }
        }
      } else {
        // Thrown for negative numbers, including the -1 field default.
        throw new RuntimeException(BundleManagerFactory.getInstance().getBundle("security").getString("auth.impl.invalid.config.num"));
      }
    } else {
      throw new InitializationException(BundleManagerFactory.getInstance().getBundle("security")
          .getString("auth.mgr.no.config"));
    }
  }
  
  /**
   * Builds the root (main) configuration instance.
   * @param authType
   * @param propKeys
   * @throws InitializationException
   */
  private HttpAuthConfig(String authType, String[] propKeys)
    throws InitializationException
  {
    this(authType, propKeys, ROOT_CONFIG_NUM);
  }
  
  ////////////////////////////////////////////////////////////////////
  ///////////////// Configuration access methods /////////////////////
  ////////////////////////////////////////////////////////////////////

  public static ArrayList<String> getAvailableAuthTypes() {
    return _availableAuthTypes;
  }
  
  public static ArrayList<String> getConfigKeys() {
    return _authTypes;
  }
  
  public ArrayList<String> getUiFormattedPropKeys() {
    return _uiFormattedPropKeys;
  }
  
  public Object getProperty(String key) { 
      if (_authPropObjs == null) {
          return null;
      }
      return _authPropObjs.get(key);
  }
  
  public Map<String, String> getPropObjLoadErrs() {
    return _propObjLoadErrs;
  }

  public Map<String, String> getUiFormattedAuthProps() {
    return _uiFormattedAuthProps;
  }

  public ArrayList<Map<String, String>> getUiFormattedSubConfigs() {
    return _uiFormattedSubConfigs;
  }
  
  private Object getAuthPropObj(String propKey) {
    if (_authPropObjs == null) {
      return null;
    } else {
      return _authPropObjs.get(propKey);
    }
  }
  
  public ArrayList<HttpAuthConfig> getSubConfigs()
  {
    return _subConfigs;
  }
  
  /**
   * Builds a map of authentication datum objects.
   * For each property key in the appropriate properties array,
   * retrieve the corresponding real object from the generalized
   * authentication configuration meta-data.
   * As long as no errors occur, the returned map should
   * contain a set of key-value pairs corresponding to the
   * current authentication configuration type.
   */
  private void setAuthPropObjs() {
    _authPropObjs = new Hashtable<String, Object>();
    _propObjLoadErrs = new Hashtable<String, String>();
    // The required keys are loaded first, so an optional key with the same name would overwrite a
    // required key's value.
    authPropObjsIteration(_propKeys, true);
    authPropObjsIteration(OPTIONAL_AUTH_PARAMS, false);
  }
  
  /**
   * Loads the objects for the given property keys; missing keys are
   * recorded as load errors when bFailIfNotFound is set.
   */
  private void authPropObjsIteration(String[] propKeys, boolean bFailIfNotFound) {
    if ((propKeys == null) || (propKeys.length == 0)) {
      return;
    }
    for (String propKey : propKeys) {
      // The key is built as prefix, type, then key name. For example, "host" of ldap in
      // sub-configuration 2 becomes "auth.type.ldap.host.2", and the root form has no suffix.
      String key = PROP_KEY_PREFIX + _authType + "." + propKey;
      if (_configNum > 0) {
        key += "." + _configNum;
      }
      Object propObj = _allPropObjs.get(key);
      if (propObj != null) {
        _authPropObjs.put(propKey, propObj);
      } else if (bFailIfNotFound) {
        // Load errors are keyed by the full property name, not the short key used in
        // _authPropObjs.
        _propObjLoadErrs.put(key, DEFAULT_LOAD_ERR_MSG);
      }
    }
  }

  /**
   * Creates the numbered sub-configurations, starting at 1.
   * @throws InitializationException 
   */
  private void setSubConfigs(int numSubConfigs)
    throws InitializationException
  {
    String[] subConfPropKeys = getSubConfPropKeys();
    // Only LDAP sets sub-configuration keys, so for other types num_servers creates nothing.
    if (null == subConfPropKeys) {
      return;
    }
    // The numbering is 1-based, which matches the ".<n>" suffix each sub-configuration looks up.
    // If num_servers is 0 or negative, nothing is created.
    for (int i = 1; i <= numSubConfigs; i++) {
      HttpAuthConfig authConfig = new HttpAuthConfig(_authType, subConfPropKeys, i);
      _subConfigs.add(authConfig);
    }
  }
  
  /**
   * Builds the UI labels and display values for the property keys.
   */
  private void setUiLabels() {
    int numKeys = _propKeys.length;
    String key = null;
    String formattedKey = null;
    String formattedValue = null;
    Object value = null;
    for (int i = 0; i < numKeys; i++) {
      key = _propKeys[i];
      formattedKey = formatPropertyKey(_propKeys[i]);
      // Masking is decided by the display label, so "pwd" (shown as "Password") is never read for
      // display, and the mask appears even when the value is missing.
      if (formattedKey.indexOf("Password") != -1) {
        formattedValue = PASSWORD_UI_LABEL;
      } else {
         value = getAuthPropObj(key);
         formattedValue = formatPropertyValue(value);
      }
      // Keys without a value get no label or display entry, so getFormattedPropertyKey returns
      // null for them.
      if (formattedValue != null) {
        _uiFormattedPropKeys.add(formattedKey);
        _propKeyUiLabels.put(key, formattedKey);
        _uiFormattedAuthProps.put(formattedKey, formattedValue);
      }
    }
  }
  
  private void setUiFormattedSubConfigs() {
    if ((_subConfigs == null) || (_uiFormattedSubConfigs == null)) {
      return;
    }
    Iterator<HttpAuthConfig> iterator = _subConfigs.iterator();
    while (iterator.hasNext()) {
      HttpAuthConfig authConfig = iterator.next();
      // Adds each sub-configuration's live map, not a copy.
      _uiFormattedSubConfigs.add(authConfig.getUiFormattedAuthProps());
    }
  }
  
  /**
   * @see java.lang.Object#toString()
   */
  public String toString() {
    return super.toString() + " for authentication type: " + _authType;
  }
  
  /**
   * Converts the supplied property value into the correct
   * format for display in the details view. 
   * @param value
   * @return the formatted value
   */
  public String formatPropertyValue(Object value) {
    return formatPropertyValueForAuthType(value);
  }
  
  /**
   * @param key
   * @return the UI label for the key, or null if none is known
   */
  public String getFormattedPropertyKey(String key) {
    String formattedKey = null;
    if (_propKeyUiLabels != null) {
      formattedKey = (String)_propKeyUiLabels.get(key);
    }
    return formattedKey;
  }
  
  /**
   * Transforms an authentication properties key to
   * a user-friendly string for display in the details view.
   * @param key
   * @return the formatted string
   */
  private String formatPropertyKey(String key) {
    return formatPropertyKeyForAuthType(key);
  }
  
  /**
   * Returns a string representing the property key, 
   * transformed into a form suitable for presentation in a UI.
   * @param key -- the property key to translate
   * @return the UI label string corresponding to the specified key
   */
  private static String formatPropertyKeyForAuthType(String key) {
     StringBuffer formattedKey = new StringBuffer();
     // Example: "bind_pwd" becomes "Bind Password:" and "ldap_url" becomes "Ldap URL:". Empty
     // tokens are skipped by StringTokenizer.
     StringTokenizer tokenizer = new StringTokenizer(key, "_");
     while (tokenizer.hasMoreTokens()) {
       String token = tokenizer.nextToken();
       // Typically properties should be human-readable, but a few
       // well-known properties should be translated by default.
       if (token.equalsIgnoreCase("impl")) {
         token = IMPL_UI_LABEL;
       } else if (token.equalsIgnoreCase("num")) {
         token = NUM_UI_LABEL;
       } else if (token.equalsIgnoreCase("pwd")) {
         token = PWD_UI_LABEL;
       } else if (token.equalsIgnoreCase("priv")) {
         token = PRIV_UI_LABEL;
       } else if (token.equalsIgnoreCase("deref")) {
         token = DEREF_UI_LABEL;
       } else if (token.equalsIgnoreCase("fdn")
           || token.equalsIgnoreCase("url")
           || token.equalsIgnoreCase("ssl")) {
         token = token.toUpperCase();
       } else {
         token = Character.toUpperCase(token.charAt(0))
           + token.substring(1, token.length());
       }
       formattedKey.append(token + " ");
     }
     if (formattedKey.length() > 0) {
       String result = formattedKey.toString().trim();
       // Special case: the label for "user_account" becomes "User Account Management:".
       if (result.equals("User Account")) {
         result += " Management";
       }
       return result + ":"; 
     } else {
       // Only reached when the key consists solely of underscores or is empty.
       return null;
     }
   }
  
  /**
   * Converts a property value to its display string.
   * @param value
   * @return formatted value
   */
  private static String formatPropertyValueForAuthType(Object value) {
    if (value == null) {
      return null;
    }
    String formattedValue = null;
    if (value instanceof Boolean) {
      formattedValue = value.toString();
      formattedValue = toTitleCase(formattedValue);
    } else if (value instanceof Class<?>) {
      formattedValue = ((Class<?>)value).getName();
    } else if (value instanceof String) {
        formattedValue = (String)value;
        // if the value isn't a URL, then ensure correct case
        if (formattedValue.indexOf("://") == -1) {
          formattedValue = toTitleCase(formattedValue);
        }
    } else { // catch-all
      formattedValue = value.toString();
    }
    return formattedValue.trim();
  }
  
  /**
   * Upper-cases the first character of the string.
   */
  private static String toTitleCase(String string) {
    // Expects a non-empty string. Only the first character changes, so "false" becomes "False".
    return Character.toUpperCase(string.charAt(0) ) + string.substring(1, string.length());
  }
  
  /**
   * Converts a supplied authentication type value to a string for display on the details page.
   * @return String
   */
  public static String getDisplayAuthType()
  {
    return getDisplayAuthType(HttpAuthManager.getAuthType());
  }
  
  /**
   * Performs mapping of an internal auth type string to a corresponding user-visible display string.
   * 
   * @param selectedAuthType the internal auth type name to convert
   * @return the auth type name that is visible in UI elements
   */
  public static String getDisplayAuthType(String selectedAuthType) {
    String displayAuthType = null;
    if (selectedAuthType == null) {
      return displayAuthType;
    }
    // A fresh module is created on each call just to read its type name. Any type not matched here
    // is shown in upper case.
    if (selectedAuthType.equals((new LDAPAuthModule()).getAuthType())) {
      displayAuthType = LDAP_DISPLAY;
    } else if (selectedAuthType.equals((new BaseAuthenticationModule()).getAuthType())) {
      displayAuthType = BB_DISPLAY;
    } else if (selectedAuthType.equals((new ExternalAuthModule()).getAuthType())) {
      displayAuthType = WEBSERVER_DISPLAY;
    } else if (selectedAuthType != null) {
      displayAuthType = selectedAuthType.toUpperCase();
    }
    return displayAuthType;
  }
 
  /**
   * 
   * @return subconfig property keys
   */
  private String[] getSubConfPropKeys() {
    return _subConfPropKeys;
  }
 
  /**
   * Sets the subconfig property keys for the LDAP authentication type.
   */
  private void setSubConfPropKeys() {
    
    LDAPAuthModule ldapModule = new LDAPAuthModule();
    // Only the LDAP type gets sub-configuration keys, taken from
    // LDAPServerConfig.LDAP_SERVER_PROP_KEYS.
    if (_authType.equals(ldapModule.getAuthType())) {
      setSubConfPropKeys(LDAPServerConfig.LDAP_SERVER_PROP_KEYS);
    }
  }

  /**
   * 
   * @param keys subconfig property keys
   */
  private void setSubConfPropKeys(String[] keys) {
    _subConfPropKeys = keys;
  }
  
  /**
   * Builds a map of actual properties objects from a corresponding table of properties.
   * This operation allows callers to retrieve precise real objects for further
   * processing based on the property value type. 
   */
  private static Map<String, Object> getPropertiesObjects() {
    Map<String, Object> propObjs = new Hashtable<String, Object>();
    Enumeration<Object> propKeys = _configProperties.keys();
    String key = null;
    String value = null;
    Object obj = null;
    while (propKeys.hasMoreElements()) {
      key = (String)propKeys.nextElement();
      value = _configProperties.getProperty(key);
      obj = getPropertiesObject(value);
      if (null != obj) {
        propObjs.put(key, obj);
      }
    }
    return propObjs;
  }
  
  /**
   * Translates a supplied string into the most accurate object class it represents. 
   * @param propValue
   * @return object translated from propValue
   */
  private static Object getPropertiesObject(String propValue) {
    // Null and empty values give null, and getPropertiesObjects then drops the key. Whitespace is
    // trimmed only after this check.
    if ((null != propValue) && (propValue.length() > 0)) {
      propValue = propValue.trim();
      // Boolean.valueOf returns FALSE for any text other than "true" (case ignored). Only a
      // literal "false" is therefore kept as Boolean.FALSE, and everything else moves on to the
      // next conversion.
      Object obj = Boolean.valueOf(propValue);
      // if value is not boolean, check for integer conversion
      if (!obj.equals(Boolean.TRUE)
          && !propValue.equalsIgnoreCase("false")) {
        try {
          obj = Integer.valueOf(propValue);
        } catch (NumberFormatException nfe) {
          // if value is not integer, check for URL conversion
          try {
            obj = new URL(propValue);
          } catch (MalformedURLException mue) {
            // if value is not URL, check for class conversion
            try {
              // Loads and initializes the named class at parse time. Any value that happens to be
              // a class name therefore becomes a Class object.
              obj = Class.forName(propValue);
            } catch (ClassNotFoundException cnfe) {
              obj = propValue;
            }
          }
        }
      }
      return obj;
    } else {
      return null;
    }
  }
  
  /**
   * Loads the configuration file and returns a Properties object
   * from it for further parsing.
   * 
   * @return Properties -- the loaded configuration file.
   * 
   * @throws InitializationException if the configuration file is not there for any reason.
   */
  public static Properties getConfigProperties(File configFile)
    throws InitializationException
  {
    Properties authProperties = null;
    // check for accessible config file first
    if (configFile == null) {
      throw new InitializationException("Configuration file " + getConfigFileName() + " was not found.");
    } else {
      authProperties = new Properties();
    }
    FileInputStream configStream = null;
    try {
      configStream = new FileInputStream(configFile);
      authProperties.load(configStream);
    } catch (Exception e) {
      throw new InitializationException("Load of " + getConfigFileName() + " file failed.");
    } finally {
      if (configStream != null) {
        try {
          configStream.close();
        } catch (Exception ce) {
          // nothing more to do once the properties are read
        }
      }
    }
    return authProperties;
  }
  
  /**
   * Gets the default config file and returns a handle to it as an instance of File.
   * 
   * @return File -- the default configuration file
   * @throws InitializationException if it's not there for any reason.
   */
  private static File getDefaultConfigFile()
    throws InitializationException
  {
    ConfigurationService configService = ConfigurationServiceFactory.getInstance();
    if (configService == null) {
      throw new InitializationException("Configuration service unavailable.");
    }
    File bbDir = configService.getBlackboardDir();
    File configFile = null;
    // Resolves to <Blackboard dir>/config/authentication.properties.
    configFile =  new File(bbDir, getConfigFileName());
    if (configFile.exists() && configFile.canRead()) {
      return configFile;
    } else {
      throw new InitializationException(" Can't read file: " + configFile.getAbsolutePath());
    }
  }
  
  /**  
   * Returns the actual file name of the supported authentication properties file.
   * @return String -- the config file relative name including the /config dir.
   */
  private static String getConfigFileName() {
    String configFileName = getRelativeConfigFileName();
    if ((null != configFileName) && (configFileName.length() > 0)) {
      // CONFIG_DIR has no trailing slash, and the relative name supplies the leading "/".
      return CONFIG_DIR + configFileName;
    } else {
      return null;
    }
  }

  /**
   * Returns the relative path to the authentication properties file,
   * excluding the config folder path.
   * @return the file name and path, relative to the default config dir.
   */
  private static String getRelativeConfigFileName()
  {
    return "/" + DEFAULT_CONFIG_FILE_NAME;
  }
  
}
