package blackboard.platform.proxytool;

import blackboard.data.navigation.NavigationApplication;
import blackboard.data.navigation.NavigationItem;
import blackboard.persist.Id;
import blackboard.platform.plugin.ContentHandler;
import blackboard.platform.proxytool.dao.ProxyLink;
import blackboard.platform.proxytool.dao.ProxyTool;
import blackboard.platform.ws.WebserviceConfiguration;
import blackboard.platform.ws.WsClient;
import blackboard.util.StringUtils;
import blackboard.util.UuidFactory;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/** 
 * Definition of a proxy tool, as described by its XML descriptor.
 */
public class ProxyToolDef
{
  /**
   * Base URLs as given in the descriptor; only _baseUrl is required by validate(), the other four
   * may be blank but are length-checked when set.
   */
  private String _baseUrl;
  private String _sslBaseUrl;
  private String _iconBaseUrl;
  private String _iconSslBaseUrl;
  private String _serverToServerBaseUrl;
  
  private String _bundle;
  private String _clickThroughMessage;
  private String _ourGuid;
  private String _version;  
  private Id _pk1;
  private Id _wsClientPk1;
  private String _vendorId;
  private String _programId;
  private String _description;
  private boolean _active;
  private boolean _available;
  private boolean _ssl_ind;
  private List<String> _requiredWebservices;
  private List<String> _requiredToolEntitlements;
  private List<String> _requiredTicketEntitlements;
  /**
   * Keyed by action type, so adding the same type twice keeps only the last target; a Hashtable
   * also rejects null keys and values.
   */
  private Hashtable<String, String> _httpActions;
  private List<NavigationApplication> _applications;
  private List<NavigationItem> _navigationLinks;
  private List<ProxyLink> _proxyNavigationLinks;
  private List<ContentHandler> _contentHandlers;
  private String _descriptor;
  private List<WebserviceAvailability> _webserviceAvailability;
  private boolean _clickThroughRequired;
  private boolean _courseOrgDefaultAvail;
  private String _vendorUrl;
  private String _contactInformation;
  
  private String _digestAlgorithm;
  
  /**
   * Created lazily by addValidationError and never cleared, so calling validate() twice on one
   * instance reports every error twice.
   */
  private List<String> _validationErrors;

  /**
   * Accepts only the exact, case-sensitive names listed; a null type throws NullPointerException.
   */
  private boolean validHttpActionType(String type)
  {
    return (  type.equals("remove")
        || type.equals("config")
        || type.equals("state-change")
        || type.equals("reregister")
        || type.equals("ping")
        || type.equals("course-copied")
        || type.equals("course-deleted")
        || type.equals("course-exported")
        || type.equals("course-imported")
        || type.equals("group-exported")
        || type.equals("group-imported")
        || type.equals("group-copied")
        || type.equals("tool-provision"));
  }
  
  /**
   * Returns false if it fails or has validation errors, while true if there are no validation errors.
   * Validation errors can be retrieved by a call to getValidationErrors().
   * 
   * @return
   */
  public boolean validate()
  {
    // The throwaway WsClient, ProxyTool and ProxyLink instances exist only to read column length
    // limits through getMaxLength.
    WsClient tmpWsClient = new WsClient();
    
    // Make sure that the vendor identifier has the proper length
    int maxLen = tmpWsClient.getMaxLength("get_vendor_id");
    // Required field: blank or null fails, as does anything longer than the column; every check
    // runs, so all problems are collected rather than stopping at the first.
    if ((StringUtils.isBlank(_vendorId) || _vendorId.length() > maxLen))
    {
      addValidationError("Vendor ID must be between 1 and " + maxLen + " characters");
    }
    
    // Make sure that the program identifier has the proper length
    maxLen = tmpWsClient.getMaxLength("get_program_id");
    if ((StringUtils.isBlank(_programId) || _programId.length() > maxLen))
    {
      addValidationError("Program ID must be between 1 and " + maxLen + " characters");
    }
    
    // Make sure that the version specified is not too long
    ProxyTool tmpProxyTool = new ProxyTool();
    maxLen = tmpProxyTool.getMaxLength("get_version");
    if ((StringUtils.isBlank(_version) || _version.length() > maxLen))
    {
      addValidationError("Version must be between 1 and " + maxLen + " characters");
    }
    
    if (!StringUtils.isBlank(_vendorUrl))
    {
      if (!_vendorUrl.startsWith("http"))
      {
        addValidationError("Vendor URL is not specified as a fully qualified URL");
      }
    }
    
    // Make sure that the Bundle is within length limits
    maxLen = tmpProxyTool.getMaxLength("get_bundle");
    if (!StringUtils.isBlank(_bundle))
    {
      if (_bundle.length() > maxLen)
      {
        addValidationError("Bundle must be <= " + maxLen + " characters");
      }  
    }
    
    // Make sure that the Server To Server Base URL is within length limits
    maxLen = tmpProxyTool.getMaxLength("get_server_to_server_baseurl");
    if (!StringUtils.isBlank(_serverToServerBaseUrl))
    {
      if (_serverToServerBaseUrl.length() > maxLen)
      {
        addValidationError("Server-To-Server BaseUrl must be <= " + maxLen + " characters");
      }  
    }
    
    // Make sure that the SSL Base URL is within length limits
    maxLen = tmpProxyTool.getMaxLength("get_ssl_baseurl");
    if (!StringUtils.isBlank(_sslBaseUrl))
    {
      if (_sslBaseUrl.length() > maxLen)
      {
        addValidationError("HTTPS BaseUrl must be <= " + maxLen + " characters");
      }  
    }
    
    // Now validate the regular base URL (http)
    // Make sure that the Base URL is within length limits
    maxLen = tmpProxyTool.getMaxLength("get_baseurl");
    if ((StringUtils.isBlank(_baseUrl) || _baseUrl.length() > maxLen))
    {
      addValidationError("HTTP BaseUrl must be between 1 and " + maxLen + " characters");
    }
    
    // Make sure that the Icon Base URL is within length limits
    maxLen = tmpProxyTool.getMaxLength("get_icon_baseurl");
    if (!StringUtils.isBlank(_iconBaseUrl))
    {
      if (_iconBaseUrl.length() > maxLen)
      {
        addValidationError("Icon HTTP BaseUrl must be <= " + maxLen + " characters");
      }  
    }
    
    // Make sure that the Icon SSL Base URL is within length limits
    maxLen = tmpProxyTool.getMaxLength("get_icon_ssl_baseurl");
    if (!StringUtils.isBlank(_iconSslBaseUrl))
    {
      if (_iconSslBaseUrl.length() > maxLen)
      {
        addValidationError("Icon HTTPS BaseUrl must be <= " + maxLen + " characters");
      }  
    }
    
    // Validate the Application Name and label
    if (_applications != null)
    {
      for (NavigationApplication app : _applications)
      {
        String appName = app.getApplication();
        // Fixed limits here rather than ones read from the column, unlike the checks above.
        maxLen = 64;  // The maximum length of the application
        // Assumes every application carries a name, persistent name and label; a null one throws
        // NullPointerException.
        if (appName.length() > maxLen)
        {
          addValidationError("Application '" + appName + "' is too long (vendorid+programid must be < " + maxLen + " characters)");
        }
        if (!isUsAscii(appName))
        {
          addValidationError("Application '" + appName + "' contains invalid characters (vendor + programid must be us-ascii only)");
        }
      
        // The application name is actually the vendor and program IDs concatenated together
        maxLen = 64;
        if (app.getPersistentName().length() > maxLen)
        {
          addValidationError("Name for '" + appName + "' must be <= " + maxLen + " characters. (i.e. Program Id must be < " + maxLen + " characters)");
        }
        maxLen = 255;
        if (app.getPersistentLabel().length() > maxLen)
        {
          addValidationError("Label for '" + appName + "' must be <= " + maxLen + " characters.");
        }
        
      }
    }
    
    // Validate the Proxy Navigation Links
    ProxyLink tmpProxyLink = new ProxyLink();
    // Read once because proxy links and http-action targets share the same URL column limit.
    int urlMaxLen = tmpProxyLink.getMaxLength("get_url");
    if (_proxyNavigationLinks != null)
    {
      maxLen = urlMaxLen;
      for (ProxyLink pl : _proxyNavigationLinks)
      {
        String url = pl.get_url();
        if ((StringUtils.isBlank(url) || (url.length() > maxLen)))
        {
          addValidationError("Link url of '" + url + "' for '" + pl.get_link_type() + "' (" + pl.get_content_handlers_pk1() + ") must be between 1 and " + maxLen + " characters");
        }
      }
    }
    
    // Validate the http-action definitions 
    if (_httpActions != null)
    {
      maxLen = urlMaxLen;
      Iterator<Entry<String, String>> it = _httpActions.entrySet().iterator();
      while (it.hasNext())
      {
        Map.Entry<String, String> entry = it.next();
        String key = entry.getKey();
        String value = entry.getValue();
        if ((StringUtils.isBlank(value) || (value.length() > maxLen)))
        {
          addValidationError("http-action url for '" + key + "' of '" + value + "' must be between 1 and " + maxLen + " characters");
        }
        
        if (!(validHttpActionType(key)))
        {
          addValidationError("Invalid http-action type specified (" + key + ")");
        }
      }
    }
    
    // Validate the content handlers
    if (_contentHandlers != null)
    {
      for (ContentHandler ch : _contentHandlers)
      {
        String handle = ch.getHandle();        
        // A null handle throws here before the ASCII checks run.
        if (handle.startsWith("resource/x-bb"))
        {
          addValidationError("Content handlers that begin with 'resource/x-bb' are reserved for Blackboard-internal content (" + ch.getHandle() + " is invalid)");
        }
        
        // Encode check each of these...
        checkUsAscii(handle, "Content-handler 'handle'");
        
        // checkUsAscii skips nulls, so handlers that omit an action or icon pass.
        checkUsAscii(ch.getHttpActionCpView(), "Content-handler 'cpview'");
        checkUsAscii(ch.getHttpActionCreate(), "Content-handler 'create'");
        checkUsAscii(ch.getHttpActionModify(), "Content-handler 'modify'");
        checkUsAscii(ch.getHttpActionRemove(), "Content-handler 'remove'");
        checkUsAscii(ch.getHttpActionView(), "Content-handler 'view'");
        
        checkUsAscii(ch.getIconToolbar(), "Content-handler 'toolbar icon'");
        checkUsAscii(ch.getIconList(), "Content-handler 'listitem icon'");
      }
    }
    
    
    // Null means unset and is allowed, since getDigestAlgorithm then falls back to MD5; the
    // comparison is case-sensitive, so "sha-1" fails.
    if ((_digestAlgorithm != null) && (!"MD5".equals(_digestAlgorithm) && !"SHA-1".equals(_digestAlgorithm)))
    {
      addValidationError("digest-algorithm must be either MD5 or SHA-1");
    }
    
    // Errors added by callers through addValidationError before validate() also make it return
    // false.
    if (_validationErrors != null && _validationErrors.size() > 0)
    {
      return false;
    }
    
    return true;
  }
  
  /**
   * If this method finds that the passed in value is NOT us-ascii, it will add a validation error
   * @param field
   * @param fieldType Human-readable string, example "Hostname" or "Username"
   */
  private void checkUsAscii(String field, String fieldType)
  {
    if (field == null)
      return;
    
    if (!isUsAscii(field))
    {
      addValidationError(fieldType + " must be all us-ascii (" + field + ") is invalid");
    }
  }
  
  /**
   * Returns true if the passed in string is all us-ascii
   * 
   * This might not be the best way to check for us-ascii but it does the job.
   * If a null string is passed, true is returned
   * @param str
   * @return
   */
  private boolean isUsAscii(String str)
  {
    if (str == null)
      return true;
    
    try
    {
      // Unmappable characters become '?' on encoding, so the round trip differs from the input
      // whenever it contains non-ASCII text; a '?' already in the input still round-trips equal.
      String usascii = new String(str.getBytes("US-ASCII"));
      return usascii.equals(str);
    }
    catch (UnsupportedEncodingException uee)
    {
      // US-ASCII is a charset every Java platform must support, so this branch is not expected to
      // run.
      return true;
    }
  }
  
  /**
   * Returns an array of String objects, one for each validation error found during the course
   * of validating this object data.
   * @return
   */
  public String[] getValidationErrors()
  {
    // Returns null, not an empty array, when there are no errors, so callers must null-check.
    if (_validationErrors != null && _validationErrors.size() > 0)
    {
      return _validationErrors.toArray(new String[_validationErrors.size()]);
    }
    return null;
  }
  
  /**
   * Adds a validation error to the list of validation errors for
   * this tool.
   * 
   * @param error
   */
  public void addValidationError(String error)
  {
    if (_validationErrors == null)
    {
      _validationErrors = new ArrayList<String>();
    }
    
    _validationErrors.add(error);
  }
  
  /**
   * Load up the tool's PK1 and WsClientPk1 based on the existing WsClient and ProxyTool stored
   * in a Blackboard database.  If a ProxyTool exists using the specified Vendor/Program IDs, then 
   * set the pk1, wsclientpk1, and guid.  If ProxyTool does not exist, then keep this tool's guid,
   * set the wsclientpk1 if appropriate.
   *
   */
  public void setValuesFromDb()
  {
    // Get the ProxyTool based on Vendor/Program ID
    WsClient cl = WebserviceConfiguration.getClientByName(_vendorId, _programId);
    // With no matching web service client, nothing changes and the pk1 stays null, so getTextId
    // and getLauncherHttpActionUrl have no id to use.
    if (cl != null)
    {
      _wsClientPk1 = cl.getId();
      
      // See if a ProxyTool exists for the webservice client
      ProxyTool pt = ProxyToolManagerFactory.getInstance().loadToolByWsClientId(_wsClientPk1);
      if (pt != null)
      {
        // We found the ProxyTool based on the existing WsClient object... now we should set our objects data based on it
        setPk1(pt.getId());
        // Replaces any GUID from the descriptor with the stored one, so a reinstall keeps its
        // identity.
        setOurGuid(pt.get_our_guid());
        setClickThroughMessage(pt.get_click_through_message());
        setClickThroughRequired(pt.get_click_req_ind());
        setActive(pt.get_active_ind());
        setAvailable(pt.get_available_ind());
        setSsl_ind(pt.get_ssl_ind());
        
        // Set the last one, the availability for everything
        setCourseOrgDefaultAvail(pt.get_course_org_def_avail_ind());
      }
    }
  }
  
  public String getBaseUrl()
  {
    return _baseUrl;
  }

  public String getBundle()
  {
    return _bundle;
  }

  public String getClickThroughMessage()
  {
    return _clickThroughMessage;
  }

  public String getOurGuid()
  {
    // Generated lazily on first read and then kept, so later reads return the same value until
    // setOurGuid replaces it.
    if (_ourGuid == null)
    {
      _ourGuid = UuidFactory.createUuid();
    }
    
    return _ourGuid;
  }

  public String getVersion()
  {
    return _version;
  }

  public Id getWsClientPk1()
  {
    return _wsClientPk1;
  }

  public void setBaseUrl(String baseUrl)
  {
    _baseUrl = baseUrl;
  }

  public void setBundle(String bundle)
  {
    _bundle = bundle;
  }

  public void setClickThroughMessage(String clickThroughMessage)
  {
    _clickThroughMessage = clickThroughMessage;
  }

  public void setOurGuid(String ourGuid)
  {
    _ourGuid = ourGuid;
  }

  public void setVersion(String version)
  {
    _version = version;
  }
  
  public void setWsClientPk1(Id wsClientPk1)
  {
    _wsClientPk1 = wsClientPk1;
  }
  
  public String getVendorId()
  {
    return _vendorId;
  }

  /**
   * Throws NullPointerException on null; whitespace is trimmed so length checks and client lookup
   * see the bare identifier.
   */
  public void setVendorId(String vendorId)
  {
    // Trim any whitespace from the vendor identifier
    _vendorId = vendorId.trim();
  }

  public String getProgramId()
  {
    return _programId;
  }

  public void setProgramId(String programId)
  {
    // Trim any whitespace from the program identifier
    _programId = programId.trim();
  }

  public void addRequiredWebservice(String webservice)
  {
    if (_requiredWebservices == null)
    {
      _requiredWebservices = new ArrayList<String>();
    }
    
    // Only webservices are de-duplicated; the entitlement lists accept repeats.
    if (!_requiredWebservices.contains(webservice))  // Makes sure that we don't add the same one multiple times
      _requiredWebservices.add(webservice);
  }

  public List<String> getRequiredWebservices()
  {
    return _requiredWebservices;
  }

  public void addRequiredToolEntitlement(String entitlement)
  {
    if (_requiredToolEntitlements == null)
    {
      _requiredToolEntitlements = new ArrayList<String>();
    }
    
    _requiredToolEntitlements.add(entitlement);
  }

  public List<String> getRequiredToolEntitlements()
  {
    return _requiredToolEntitlements;
  }

  public void addRequiredTicketEntitlement(String entitlement)
  {
    if (_requiredTicketEntitlements == null)
    {
      _requiredTicketEntitlements = new ArrayList<String>();
    }
    
    _requiredTicketEntitlements.add(entitlement);
  }

  public List<String> getRequiredTicketEntitlements()
  {
    return _requiredTicketEntitlements;
  }

  /**
   * A human-readable description of this tool
   * @return
   */
  public String getDescription()
  {
    return _description;
  }

  public void setDescription(String description)
  {
    _description = description;
  }

  /** 
   * The ProxyTool PK1 for this tool
   * @return
   */
  public Id getPk1()
  {
    return _pk1;
  }
  
  /**
   * A simple shortcut for returning the external string form of the PK1
   * @return
   */
  public String getTextId()
  {
    // Throws NullPointerException until a pk1 has been set, for example by setValuesFromDb.
    return _pk1.toExternalString();
  }

  public void setPk1(Id pk1)
  {
    _pk1 = pk1;
  }

  public void addHttpAction(String actionName, String target)
  {
    if (_httpActions == null)
    {
      _httpActions = new Hashtable<String, String>();
    }
    
    _httpActions.put(actionName, target);
  }

  /**
   * Returns the actions + target 
   * @return
   */
  public Hashtable<String, String> getHttpActions()
  {
    return _httpActions;
  }

  /**
   * Retrieves the protocol + target without doing any text manipulation.
   * @param action
   * @return
   */
  public String getRawHttpActionUrl(String action)
  {
    if (_httpActions == null)
    {
      return null;
    }
    
    return _httpActions.get(action);
  }
  
  /**
   * Builds the URL for the action based on the LAUNCHER proxyLauncher URL construction
   * @param action
   * @return
   */
  public String getLauncherHttpActionUrl(String action)
  {
    if (_httpActions == null)
    {
      return null;
    }
    
    String url = _httpActions.get(action);
    if (url != null)
    {
      // The launcher URL needs the stored tool id, so before installation this returns null even
      // when the action exists.
      if (_pk1 == null)
      {
        url = null;
      }
      else
      {
        // The registered target is discarded and routed through the launcher, e.g. a tool with
        // external id "_5_1" and action "config" gives
        // ...proxyLauncher?ptId=_5_1&linkType=config&contentHandler=0.
        url = "/webapps/blackboard/execute/proxyLauncher?" +
            "ptId=" +  _pk1.toExternalString() + "&" +
            "linkType=" + action + "&" +
            "contentHandler=0";
      }
    }
    
    return url;
  }
  
  public void addApplication(NavigationApplication app)
  {
    if (_applications == null)
    {
      _applications = new ArrayList<NavigationApplication>();
    }
    
    _applications.add(app);
  }
  
  public List<NavigationApplication> getApplications()
  {
    return _applications;
  }

  public boolean isActive()
  {
    return _active;
  }

  public void setActive(boolean active)
  {
    _active = active;
  }

  public boolean isAvailable()
  {
    return _available;
  }

  public void setAvailable(boolean available)
  {
    _available = available;
  }

  /**
   * Private, so the flag can only be set from the stored tool in setValuesFromDb.
   */
  private void setClickThroughRequired(boolean clickThroughRequired)
  {
    _clickThroughRequired = clickThroughRequired;
  }

  /**
   * Whether or not a click through message is required for the tool upon first entry.
   * @return
   */
  public boolean isClickThroughRequired()
  {
    return _clickThroughRequired;
  }

  public void addNavigationLink(NavigationItem item)
  {
    if (_navigationLinks == null)
    {
      _navigationLinks = new ArrayList<NavigationItem>();
    }
    
    _navigationLinks.add(item);
  }
  
  public List<NavigationItem> getNavigationLinks()
  {
    return _navigationLinks;
  }
  
  public void addProxyNavigationLink(ProxyLink link)
  {
    if (_proxyNavigationLinks == null)
    {
      _proxyNavigationLinks = new ArrayList<ProxyLink>();
    }
    
    _proxyNavigationLinks.add(link);
  }
  
  public List<ProxyLink> getProxyNavigationLinks()
  {
    return _proxyNavigationLinks;
  }
  
  /** 
   * Sets the raw form of the XML descriptor
   * @param desc
   */
  public void setRawDescriptor(String desc)
  {
    _descriptor = desc;
  }
  
  /**
   * Returns the raw form of the XML descriptor
   * @return
   */
  public String getRawDescriptor()
  {
    return _descriptor;
  }
  
  public void addContentHandler(ContentHandler ch)
  {
    if (_contentHandlers == null)
    {
      _contentHandlers = new ArrayList<ContentHandler>();
    }
    
    _contentHandlers.add(ch);
  }
  
  public List<ContentHandler> getContentHandlers()
  {
    return _contentHandlers;
  }
  
  /**
   * Sets the webservice availability
   * 
   * @param webserviceAvailability
   */
  public void setWebserviceStatus(List<WebserviceAvailability>webserviceAvailability)
  {
    _webserviceAvailability = webserviceAvailability;
  }
  
  public List<WebserviceAvailability> getWebserviceAvailability()
  {
    return _webserviceAvailability;
  }

  public String getSslBaseUrl()
  {
    return _sslBaseUrl;
  }

  public void setSslBaseUrl(String sslBaseUrl)
  {
    _sslBaseUrl = sslBaseUrl;
  }

  public boolean isSsl_ind()
  {
    return _ssl_ind;
  }

  public void setSsl_ind(boolean ssl_ind)
  {
    _ssl_ind = ssl_ind;
  }

  public boolean isCourseOrgDefaultAvail()
  {
    return _courseOrgDefaultAvail;
  }

  public void setCourseOrgDefaultAvail(boolean courseOrgDefaultAvail)
  {
    _courseOrgDefaultAvail = courseOrgDefaultAvail;
  }
  
  public String getVendorUrl()
  {
    return _vendorUrl;
  }

  public void setVendorUrl(String vendorUrl)
  {
    _vendorUrl = vendorUrl;
  }

  public String getContactInformation()
  {
    return _contactInformation;
  }

  public void setContactInformation(String contactInformation)
  {
    _contactInformation = contactInformation;
  }
  
  /**
   * Returns the raw form of the serverToServer base URL that is specified in the descriptor.
   * @return
   */
  public String getServerToServerBaseUrl()
  {
    return _serverToServerBaseUrl;
  }

  public void setServerToServerBaseUrl(String serverToServerBaseUrl)
  {
    _serverToServerBaseUrl = serverToServerBaseUrl;
  }
  
  /**
   * Returns true if this proxy tool requests any placement of any type
   * @return
   */
  public boolean requestsPlacement()
  {
    // Any content handler counts as a placement; an application counts only when marked as a
    // course, group, org or system tool.
    if (_contentHandlers != null)
    {
      if (_contentHandlers.size() > 0)
        return true;
    }
    
    if (_applications != null)
    {
      for (NavigationApplication app : _applications)
      {
        if (app.isCourseTool()
                || app.isGroupTool()
                || app.isOrgTool()
                || app.isSystemTool())
        {
          return true;
        }
      }
    }
    
    return false;
  }

  public String getIconBaseUrl()
  {
    return _iconBaseUrl;
  }

  public void setIconBaseUrl(String iconBaseUrl)
  {
    _iconBaseUrl = iconBaseUrl;
  }

  public String getIconSslBaseUrl()
  {
    return _iconSslBaseUrl;
  }

  public void setIconSslBaseUrl(String iconSslBaseUrl)
  {
    _iconSslBaseUrl = iconSslBaseUrl;
  }

  public String getDigestAlgorithm()
  {
    // MD5 is the default when the descriptor names no algorithm.
    if (_digestAlgorithm == null)
      return "MD5";
    
    return _digestAlgorithm;
  }

  public void setDigestAlgorithm(String digestAlgorithm)
  {
    _digestAlgorithm = digestAlgorithm;
  }

}
