package blackboard.data.navigation;

import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.course.Group;
import blackboard.data.coursemap.CourseNavigationUtil;
import blackboard.data.registry.SystemRegistryEntry;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.navigation.CourseNavigationApplicationDbLoader;
import blackboard.persist.navigation.NavigationApplicationDbLoader;
import blackboard.persist.navigation.NavigationItemDbLoader;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.platform.RuntimeBbServiceException;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.navigation.tab.TabManagerFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.plugin.PlugInManager;
import blackboard.platform.plugin.PlugInManagerFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.session.BbSession;
import blackboard.util.ImageUrlUtil;
import blackboard.util.StringUtil;
import blackboard.util.StringUtils;
import blackboard.util.TextFormat;
import blackboard.util.UrlUtil;
import blackboard.util.resolver.ApplicationResolver;
import blackboard.util.resolver.ContentResolver;
import blackboard.util.resolver.CourseResolver;
import blackboard.util.resolver.CourseRoleResolver;
import blackboard.util.resolver.GroupResolver;
import blackboard.util.resolver.NavigationResolver;
import blackboard.util.resolver.Resolver;
import blackboard.util.resolver.ResolverComponent;
import blackboard.util.resolver.SystemRoleResolver;
import blackboard.util.resolver.TabResolver;
import blackboard.util.resolver.TargetUserResolver;
import blackboard.util.resolver.UserResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * A wrapper class to provide encoding and other utility methods for a <code>NavigationItem</code> data vo
 */

public class NavigationItemControl
{
  /** The NavigationItem */
  private  NavigationItem _ni=null;
  
  /** The NavigationApplication */
  private  NavigationApplication _na=null;
  
  /** The list of ancestors */
  private  List<NavigationItemControl> _ancestors=null;
  
  /** The list of children */
  private  List<NavigationItemControl> _children=null;
  
  /** The Tab */
  private  Tab _tab=null;
  
  private  Context  _context = null;
  private  Course   _course  = null;
  private  User     _user    = null;
  private  Group    _group   = null;
  private  Content  _content = null;
  
  /**
   * True when the context had no course and _course was filled from the system course (or left
   * null if that load failed); access checks then skip the per-course observer, guest and
   * course-application rules.
   */
  private  boolean  _safeCourse = false;
  
  /** The navigation bridge parameters */
  private  String _bridgeParameters = null;
  public static final String QUICK_MODE = "&mode=quick";
  public static final String QUICK_MODE_ATTR = "quick_mode";
  public static final String QUICK_MODE_SET ="quick_mode_set";
  /**
   * Create an instance for the given item, application and tab.
   * @param ni The NavigationItem
   * @param na The NavigationApplication (may be null)
   * @param tab The tab (may be null)
   */
  private NavigationItemControl( NavigationItem ni, NavigationApplication na, Tab tab )
  {
    _ni  = ni;
    _na  = na;
    _tab = tab;
    
    // Course, user, group and content are captured once here, so an instance reflects the context
    // of the request that created it, not any later change to the context.
    _context = ContextManagerFactory.getInstance().getContext();
    _course  = _context.getCourse();
    if ( _course == null )
    {
      // getSafeCourse returns null if the system course cannot be loaded, so _course may still be
      // null after this.
      _course = getSafeCourse( _course );
      _safeCourse = true;
    }
    _user    = _context.getUser();
    _group   = _context.getGroup();
    _content = _context.getContent();
  }
  
  /**
   * Returns the NavigationItem
   * @return The NavigationItem
   */
  public NavigationItem getNavigationItem()
  {
    return _ni;
  }
  
  /**
   * Returns the label resource key or plain text.
   * @return The label resource key or plain text (possibly null)
   */
  public String getPersistentLabel()
  {
    return _ni.getPersistentLabel();
  }
  
  /**
   * Returns the fully resolved and translated label.
   * Uses the current course, user, group and content.
   * @return The fully resolved and translated label (possibly null)
   */
  public String getLabel()
  {
    return getLabel(_course, _user, _group, _content);
  }
  
  /**
   * Returns the fully resolved and translated label.
   * Uses the supplied course, user and group with null content.
   * @param crs The current course
   * @param usr The current user
   * @param grp The current group
   * @return The fully resolved and translated label (possibly null)
   */
  public String getLabel(Course crs, User usr, Group grp)
  {
    return getLabel(crs, usr, grp, null);
  }
  
  /**
   * Returns the fully resolved and translated label.
   * Uses the supplied course, user, group and content.
   * @param crs The current course
   * @param usr The current user
   * @param grp The current group
   * @param content The current content 
   * @return The fully resolved and translated label (possibly null)
   */
  public String getLabel(Course crs, User usr, Group grp, Content content)
  {
    // Localized strings are only looked up when an application exists, because getLocalizedString
    // reads the plug-in or proxy tool id from it.
    if ( _na != null )
    {
      // See if the NavigationItem is localized.
      String s = getLocalizedString( _ni.getPersistentLabel() );
      if ( s != null) return s;
    }
    return encodeParameters(_ni.getLabel(), crs, usr, grp, content);
  }
  
  /**
   * Returns the fully resolved and translated user label.
   * Uses the current course, user, group and content.
   * @return The fully resolved and translated user label (possibly null)
   */
  public String getUserLabel()
  {
    return getUserLabel(_course, _user, _group, _content);
  }
  
  /**
   * Returns the fully resolved and translated user label.
   * Uses the supplied course, user and group with null content.
   * @param crs The current course
   * @param usr The current user
   * @param grp The current group
   * @return The fully resolved and translated user label (possibly null)
   */
  public String getUserLabel(Course crs, User usr, Group grp)
  {
    return getUserLabel(crs, usr, grp, null);
  }
  
  /**
   * Returns the fully resolved and translated user label.
   * Uses the supplied course, user, group and content.
   * @param crs The current course
   * @param usr The current user
   * @param grp The current group
   * @param content The current content 
   * @return The fully resolved and translated user label (possibly null)
   */
  public String getUserLabel(Course crs, User usr, Group grp, Content content)
  {
    return encodeParameters(_ni.getUserLabel(), crs, usr, grp, content);
  }
  
  /**
   * Returns the fully resolved and translated full URL.
   * Uses the current course, user and group.
   * @param host  the host 
   * @return  the fully resolved and translated full URL
   */
  public String getFullUrl(String host)
  {
    return getFullUrl(host, _course, _user, _group);
  }

  /**
   * Returns the fully resolved and translated full URL.
   * Uses the supplied course, user and group.
   * @param host  The host 
   * @param crs   The current course
   * @param usr   The current user
   * @param grp   The current group
   * @return  the fully resolved and translated full URL
   */
  public String getFullUrl(String host, Course crs, User usr, Group grp)
  {
    // The admin entry link may upgrade to SSL through the admin SSL setting even when its
    // application does not ask for it.
    boolean useSSL = NavigationItemControl.applicationRequiresSSL(_na);
    if ( !useSSL && _ni.getInternalHandle().equals("lf_enter_admin") )
      useSSL = UrlUtil.isAdminSSL();

    String url = getUrl(crs, usr, grp);
    // javascript: URLs are returned as they are, since a host and scheme cannot be prefixed to
    // them.
    if ( !url.startsWith("javascript:") )
    {
      url = UrlUtil.calculateFullUrl(host, useSSL, url);
    }

    return url;
  }

  /**
   * Returns a user label by the NavigationItem's user label. If the user label does not
   * exist, then it returns the regular/system label.
   * Uses the current course, user and group.
   * @return The fully resolved and translated label or user label (possibly null)
   */
  public  String  getDisplayLabel()
  {
    String userLabel = getUserLabel();
    return StringUtil.isEmpty(userLabel) ? getLabel() : userLabel;
  }
  
  /**
   * Returns a user url by the NavigationItem's user url. If the user url does not
   * exist, then it returns the regular/system url.
   * Uses the current course, user and group.
   * @return The fully resolved and translated url or user url (possibly null)
   */
  public  String  getDisplayUrl()
  {
    String userUrl = _ni.getRedirectUrl();
    // Both branches resolve parameters; a non-empty redirect URL also gets bridge parameters and
    // the quick mode flag through getRedirectUrl.
    return StringUtil.isEmpty(userUrl) ? getUrl() : getRedirectUrl();
  }
  
  /**
   * Indicates if the given application requires a secure connection.
   * @param application The application handle
   * @return <b>true</b> if the given application requires a secure connection;
   * <b>false</b>, otherwise.
   */
  public static boolean applicationRequiresSSL(String application)
  {
    NavigationApplication na = null;
    try 
    {
      na = NavigationApplicationDbLoader.Default.getInstance().loadByApplication(application);
    }
    catch (PersistenceException pe)
    {
      // A load failure is treated like a missing application, so the answer then depends only on
      // whether SSL is forced.
      na = null; 
    }
    return applicationRequiresSSL(na);
  }
  
  /**
   * Indicates if the given application requires a secure connection.
   * @param na The application 
   * @return <b>true</b> if the given application requires a secure connection;
   * <b>false</b>, otherwise.
   */
  public static boolean applicationRequiresSSL(NavigationApplication na)
  {
    // The "ssl_ind" registry value is "y" for enabled, "f" for forced, anything else for off.
    // Forced gives true for every application, including null; enabled defers to the application's
    // own flag; off gives false.
    boolean useSSL = false;
    boolean sslEnabled = false;
    boolean sslForced = false;
    try
    {
      SystemRegistryEntry sreSSLInd = SystemRegistryEntryDbLoader.Default.getInstance().loadByKey("ssl_ind");
      if (sreSSLInd.getValue().equalsIgnoreCase("y"))
        sslEnabled = true;
      else if (sreSSLInd.getValue().equalsIgnoreCase("f"))
        sslForced = true;
    }
    catch (KeyNotFoundException knfe) { sslEnabled = false; }
    catch (PersistenceException pe) { throw new RuntimeBbServiceException(pe); }
    
    if (sslForced )
      useSSL = true;
    else if (  sslEnabled && na != null)
      useSSL = na.getUseSsl();
    
    return useSSL;
  }
  
  /**
   * Returns the content edit mode when it starts with "q" or "Q", otherwise null. The session is
   * read at most once per context: the result, null included, is cached in the context with a flag
   * that marks it as already looked up.
   */
  public static String getMode()
  {
    String mode = null;
    ContextManager cm = ContextManagerFactory.getInstance();
    Context ctx = cm.getContext();
    // first check if we have set the mode as an atribute. 
    // This way we don't have to look it up from the session more than once
    mode = (String)ctx.getAttribute(QUICK_MODE_ATTR);
    Boolean isSet = (Boolean)ctx.getAttribute(QUICK_MODE_SET);
    // set the atribute per runtime to keep performance when calling getURL()
    if (isSet==null || isSet==false)
    {
      BbSession bbSession = ctx.getSession();
      try
      {
        if (bbSession != null)
        {
          mode = bbSession.getGlobalKey("content.edit.mode");     
        }
        // if the mode is not "quick" or "q", null it out
        if (mode != null)
          if (mode.indexOf("q") != 0 && mode.indexOf("Q") != 0)
            mode = null;
      }
      catch (PersistenceException p) 
      { 
        // ignore this 
        }
      // now set the atribute
      ctx.setAttribute(QUICK_MODE_ATTR, mode);
      // The flag is set even when the mode is null or the session read failed, so a null result is
      // cached as well.
      ctx.setAttribute(QUICK_MODE_SET, Boolean.TRUE);     
    }
    return mode;
    
  }
  
  /**
   * This method adds the bridge parameters, if any, to the given URL
   * @param _encoded The URL to append the bridge parameters to
   */
  private void addBridgeParams(StringBuilder _encoded)
  {
    // Nothing is appended to an empty URL; otherwise "?" or "&" is chosen by whether a query
    // string is already present. Example: "a.jsp" with parameters "x=1" gives "a.jsp?x=1".
    if ( StringUtil.notEmpty(_encoded.toString()) && StringUtil.notEmpty(_bridgeParameters) )
    {
        // add in the bridge paramteters
        _encoded.append( ( _encoded.indexOf("?") == -1 ? "?" : "&"));
        _encoded.append(_bridgeParameters);
    }
  }
  
  /**
   * Returns the fully resolved and translated redirect URL.
   * Uses the current course, user, group and content.
   * @return The fully resolved and translated URL (possibly null)
   */
  public String getRedirectUrl()
  {
    StringBuilder _encoded = new StringBuilder(encodeParameters(_ni.getRedirectUrl(), _course, _user, _group, _content));
    addBridgeParams(_encoded);
    
    // Quick mode is appended only when the URL already has a query string, so a URL with no "?" is
    // left without the mode parameter.
    if ( null != getMode() )
    {
      // add in the URL parameters
      if ( _encoded.indexOf("?") > -1 )
      {
        _encoded.append("&mode=quick");
      }
    }
    return _encoded.toString();
  }
  
  /**
   * Returns the fully resolved and translated URL.
   * Uses the current course, user, group and content.
   * @return The fully resolved and translated URL (possibly null)
   */
  public String getUrl()
  {
    return getUrl(_course, _user, _group, _content);
  }
  
  /**
   * Returns the fully resolved and translated URL.
   * Uses the supplied course, user and group with null content.
   * @param crs The current course
   * @param usr The current user
   * @param grp The current group
   * @return The fully resolved and translated URL (possibly null)
   */
  public String getUrl(Course crs, User usr, Group grp)
  {
    return getUrl(crs, usr, grp, null);
  }
  
  /**
   * Returns the fully resolved and translated URL.
   * Uses the supplied course, user, group and content.
   * @param crs The current course
   * @param usr The current user
   * @param grp The current group
   * @param content The current content 
   * @return The fully resolved and translated URL (possibly null)
   */
  public String getUrl(Course crs, User usr, Group grp, Content content)
  {
    StringBuilder tempUrl = new StringBuilder(encodeParameters(_ni.getHref(), crs, usr, grp, content));

    addBridgeParams(tempUrl);

    // if in quick mode, add in the mode parameter - but only to normal URLs, not javascript: ones
    if ( null != getMode() && !tempUrl.toString().startsWith("javascript:") )
    {
      // add in the URL parameters
      if ( tempUrl.indexOf("?") > -1 )
      {
        tempUrl.append(QUICK_MODE);
      }
    }
    return tempUrl.toString();
  }
  
  /**
   * Returns the fully resolved and translated description.
   * Uses the current course, user, group and content.
   * @return The fully resolved and translated description (possibly null)
   */
  public String getDescription()
  {
    // As with labels, a localized description is taken first and is resolved with the captured
    // context, whatever arguments a caller passes to the other overloads.
    if ( _na != null )
    {
      // See if the NavigationItem is localized.
      String s = getLocalizedString( _ni.getDescription() );
      if ( s != null) return s;
    }
    return getDescription(_course, _user, _group, _content);
  }
  
  /**
   * Returns the fully resolved and translated description.
   * Uses the supplied course, user and group with null content.
   * @param crs The current course
   * @param usr The current user
   * @param grp The current group
   * @return The fully resolved and translated description (possibly null)
   */
  public String getDescription(Course crs, User usr, Group grp)
  {
    return getDescription(crs, usr, grp, null);
  }
  
  /**
   * Returns the fully resolved and translated description.
   * Uses the supplied course, user, group and content.
   * @param crs The current course
   * @param usr The current user
   * @param grp The current group
   * @param content The current content 
   * @return The fully resolved and translated description (possibly null)
   */
  public String getDescription(Course crs, User usr, Group grp, Content content)
  {
    return encodeParameters(_ni.getDescription(), crs, usr, grp, content);
  }
  
  /**
   * Requires _na to be non-null. A plug-in id takes precedence: if one is set, the proxy tool id
   * is never consulted. Returns null when neither path yields a value, so callers fall back to the
   * stored text.
   */
  private String getLocalizedString(String key)
  {
    Id plugInId = _na.getPlugInId();
    if ( plugInId != Id.UNSET_ID )
    { 
      PlugInManager plgMgr = PlugInManagerFactory.getInstance();
      if ( plgMgr.isPlugInLocalized( plugInId ) )
      {
        String localizedValue = LocalizationUtil.getBundleString("common",key,plugInId);
        return encodeParameters( localizedValue, _course, _user, _group, _content );
      }
    }
    else
    {
      Id proxyToolId = _na.getProxyToolId();
      if ( proxyToolId != Id.UNSET_ID )
      {
          String localizedValue = LocalizationUtil.getBundleString(key, proxyToolId);
          if ( localizedValue != null )
          {
             return encodeParameters( localizedValue, _course, _user, _group, _content );
          }
      }
    }
    return null;
  }
  
  /**
   * Returns the NavigationItem's internal handle.
   * @return The internal handle
   */
  public String getHandle()
  {
    return _ni.getInternalHandle();
  }
  
  /**
   * Indicates if the NavigationItem used to create this instance
   * is supposed to launch or not. There is no translation/encoding
   * necessary.
   * @return The flag value
   */
  public Boolean getLaunchInd()
  {
    return _ni.getLaunchInd();
  }
  
  /**
   * Returns the NavigationItem's target attribute as is.
   * There is no parameter encoding or reverse resolution.
   * @return The target attribute
   */
  public String getTarget()
  {
    return _ni.getTarget();
  }
  
  /**
   * Returns the NavigationItem's icon name map to a smaller icon when no NavigationApplication exists.
   * @return The src icon
   */
  public String getSmallIcon()
  {
    String icon = "";
    if ( _na!=null )
        icon = _na.getSmallIcon();
    // Icon names are mapped to their "_li.gif" variant. For example "x_u.gif" becomes "x_li.gif",
    // and "x_on.gif" becomes "/images/ci/icons/x_li.gif"; any other name is used unchanged.
    if (StringUtil.isEmpty(icon) && null != _ni)
    {
    	// small version of the src icon
    	String navItemSrc = _ni.getSrc();
    	if ( StringUtil.notEmpty(navItemSrc) )
    	{
    		// map the src icon to its mini icon
    		if( navItemSrc.indexOf("_u.gif") >= 0 ) {	
    			icon = TextFormat.replace(navItemSrc,"_u.gif","_li.gif");
    			
    		} else if( navItemSrc.indexOf("_on.gif") >= 0 ) {
    			icon = TextFormat.replace(navItemSrc,"_on.gif","_li.gif");  
    			icon = "/images/ci/icons/" + icon;
    		} else {
    			icon = navItemSrc;
    		}
    	}
    }
    
    return icon;
  }

  /**
   * Returns the NavigationItem's titlebar icon url.
   * @return The src icon
   */
  public String getLargeIcon()
  {
    // This assumes _course is non-null, which fails when the system course could not be loaded.
    String icon = ImageUrlUtil.getTitlebarIcon(_ni, _na, _course.getServiceLevelType());
    return icon;
  }
  

  /**
   * Indicates whether the NavigationItem is available based on the given mask type.
   * @param maskType The mask type to check
   * @return <b>true</b> if the NavigationItem is available;
   * <b>false</b>, otherwise
   */
  public boolean isAvailable(int maskType)
  {
    boolean val = true;
    // The item mask uses slot 2 when maskType is 4 and slot 1 otherwise, while the application
    // mask is read with maskType itself.
    int stupidFix = 1;
    if (maskType == 4)
      stupidFix = 2;
    
    val &= _ni.getIsEnabledMask().getValue(stupidFix);
    
    if ( _na != null )
      val &= _na.getIsEnabledMask().getValue(maskType);
    
    return val;
  }

  /**
   * Indicates whether the NavigationItem is available in the current course (or the system, for
   * system items), with the mask type chosen as userHasAccess chooses it.
   */
  public boolean isAvailable()
  {
    if (_ni.getNavigationType() == NavigationItem.NavigationType.SYSTEM)
      return isAvailable(1);
    boolean community = _course.getServiceLevelType() == Course.ServiceLevel.COMMUNITY;
    if (_ni.getNavigationType() == NavigationItem.NavigationType.GROUP)
      return isAvailable(community ? 22 : 8);
    return isAvailable(community ? 4 : 2);
  }
  
  /**
   * Indicates whether the NavigationItem is available for the current user and course.
   * @param req The servlet request (not used)
   * @return <b>true</b> if the NavigationItem is allowed;
   * <b>false</b>, otherwise
   */  
  public boolean userHasAccess(HttpServletRequest req)
  {
    return userHasAccess();
  }
  
  /**
   * Indicates whether the NavigationItem is available for current user and course.
   * @return <b>true</b> if the NavigationItem is allowed;
   * <b>false</b>, otherwise
   */
  public boolean getUserHasAccess()
  {
    return userHasAccess();
  }
  
  /**
   * Indicates whether the NavigationItem is available for current user and course.
   * @return <b>true</b> if the NavigationItem is allowed;
   * <b>false</b>, otherwise
   */
  public boolean userHasAccess()
  {
    return userHasAccess(_user, _course);
  }
  
  /**
   * Indicates whether the NavigationItem is available for given user and course.
   * @param user The current user 
   * @param crs The current course
   * @return <b>true</b> if the NavigationItem is allowed;
   * <b>false</b>, otherwise
   */
  public boolean userHasAccess( User user, Course crs ) 
  {
    // The mask type is chosen by navigation type and course service level: 1 for system items, 22
    // or 8 for group items, and 4 or 2 for the rest, with the first value in each pair for
    // communities. Group and course items assume crs is non-null.
    boolean hasAccess = true;
    // determine navigation type and thereby mask type to check
    int mask;
    if (_ni.getNavigationType() == NavigationItem.NavigationType.SYSTEM )
      mask = 1;
    else if (_ni.getNavigationType() == NavigationItem.NavigationType.GROUP )
    {
        if (crs.getServiceLevelType() ==Course.ServiceLevel.COMMUNITY)
          mask = 22;
        else
          mask = 8;
    }
    else
    {
        if (crs.getServiceLevelType() ==Course.ServiceLevel.COMMUNITY)
           mask = 4;
        else
          mask = 2;
    }
    
    // check project properties mask
    if ( !isAvailable(mask) )
      return false;
    
    // The entitlement uid may contain parameter tokens, so it is resolved against the captured
    // context before being checked; an empty uid skips the check.
    if ( !_ni.getEntitlementUid().equals("") )
    {
      String entitlementUid = _ni.getEntitlementUid();
      entitlementUid = encodeParameters(entitlementUid, _course, _user, _group, _content);
      if ( !SecurityUtil.userHasEntitlement(entitlementUid) )
        return false;
    }
    
    // root_admin should be the only system admin that can access vinst_admin_profile or vinst_manage links
    if ( (_ni.getInternalHandle().equals("vinst_admin_profile") || _ni.getInternalHandle().equals("vinst_manage")) 
            && !user.getUserName().equals("root_admin") )
    {
      return false;
    }
    
    // This runs last, after the mask, entitlement and admin-link checks have passed.
    if ( !userWithSystemRoleAllowedAccessToToolLink(user, mask, crs) )
    {
      return false;
    }
    
    return hasAccess;
  }
  
  /**
   * Checks observer and guest access to the tool link for the given user.
   * @param user The user
   * @param mask The mask type to check
   * @param crs The course
   * @return <b>false</b> if access is denied; <b>true</b>, otherwise
   */
  private boolean userWithSystemRoleAllowedAccessToToolLink(User user, int mask, Course crs)
  {
    // With a null user or no application, nothing is restricted here. Only observers and guests
    // can be denied; other roles pass each check.
    if ( user != null ) 
    {
      User.SystemRole userRole = user.getSystemRole();
      boolean userIsObserver = userRole.equals(User.SystemRole.OBSERVER);
      boolean userIsGuest = userRole.equals(User.SystemRole.GUEST);
      
      if ( _na != null )
      {
        // check project properties
        if ( (userIsObserver && !_na.getAllowObserverMask().getValue(mask)) || (userIsGuest && !_na.getAllowGuestMask().getValue(mask)) )
        {
          return false;
        }
       
        // check course availability and guest/observer access
        if ( crs!= null && !_safeCourse)
        {
          if ( (userIsObserver && !crs.getAllowObservers()) || (userIsGuest && !crs.getAllowGuests()) )
          {
            return false;
          }
          
          try 
          {
        	CourseNavigationApplicationDbLoader cniLoader = CourseNavigationApplicationDbLoader.Default.getInstance();  
            // an error is thrown if not found
            CourseNavigationApplication cni = cniLoader.loadByCourseIdAndApplication(crs.getId(), _na.getApplication());
            if (!cni.getIsEnabled())
            {
              return false;
            }

            // check course navigation item guest/observer access
            if ( (userIsObserver && !cni.getAllowObservers()) || (userIsGuest && !cni.getAllowGuests()) )
            {
              return false;
            }
          }
          catch (KeyNotFoundException ke) 
          { 
            LogServiceFactory.getInstance().logInfo("No such CourseNavigationApplication object exists", ke); 
            // next check
            try {
				// With no per-course record, the decision is delegated to course navigation
				// availability; if that check throws, access falls through to true.
				return CourseNavigationUtil.isNavigationApplicationAvailableInCourse(_na.getApplication(), user, crs, null);
			} catch (PersistenceException pe) {
				LogServiceFactory.getInstance().logWarning( "An error occurred while attempting to check navigation app availability in course", pe);
			} 
          }
          catch (PersistenceException pe) 
          {
            LogServiceFactory.getInstance().logWarning( "An error occurred while attempting to get instance of CourseNavigationApplicationDbLoader or loading a CourseNavigationApplication object", pe);
            return false;
          }
        }
      }
    }
    return true;
  }

  /**
   * Returns the parent control in the hierarchy. This is accomplished by loading ancestors.
   * @return The parent tool control, or null if there is none
   * @throws RuntimeBbServiceException if the ancestors cannot be loaded
   */
  public NavigationItemControl loadParent()
  {
    try
    {
      List<NavigationItemControl> ancestors = loadAncestors();
      // The ancestors list always ends with this control, so its second-to-last element is the
      // parent.
      if ( ancestors.size()<2 ) return null;  // No parent
      return ancestors.get( ancestors.size() - 2 );
    }
    catch ( PersistenceException pe )
    {
      throw new RuntimeBbServiceException(pe);
    }
  }
  
  /**
   * Load a Map keyed on the internal handle of the targeted tool.
   * The values of the Map are the corresponding NavigationItem objects.
   * @return The Map containing NavigationItem objects keyed on the targeted
   * tool handle.
   */
  private Map<String, NavigationItem> getBridgeMap()
  {
    // When several bridges target the same handle, the last one in the list wins.
    List<NavigationItem> items = ContextManagerFactory.getInstance().getContext().getNavigationBridgeList();
    Map<String, NavigationItem> bridgeMap = new HashMap<String, NavigationItem>( items != null ? items.size() : 0 );
    if ( items != null )
    {
      for ( NavigationItem item : items )
      {
        bridgeMap.put( item.getTargetHandle(), item );
      }
    }
    return bridgeMap;
  }
  
  /**
   * Finds the appropriate family for a given NavigationItem. The presence
   * of navigation bridges is given preference.
   * @param item The NavigationItem
   * @param bridgeMap The navigation bridges keyed on the targeted tool handle
   * @return The family
   */
  private String getFamily( NavigationItem item, Map<String, NavigationItem> bridgeMap )
  {
    NavigationItem bridge = bridgeMap.get( item.getInternalHandle() );
    return bridge==null ? item.getFamily() : bridge.getFamily();
  }
  
  /**
   * Returns the list of ancestor tools. The first element in the list
   * corresponds to the topmost ancestor, etc. The last item in the list
   * will always be this control.
   * @return The list of ancestors
   */
  public List<NavigationItemControl> loadAncestors() throws PersistenceException, KeyNotFoundException    
  {
    // Cached per instance; the bridge parameters of the whole chain are set only on the first
    // call.
    if ( _ancestors!=null ) return _ancestors;
    
    // Navigation bridges
    Map<String, NavigationItem>  bridgeMap = getBridgeMap();
    
    NavigationItemDbLoader  niDbLdr = NavigationItemDbLoader.Default.getInstance();
    List<NavigationItemControl>       lst     = new ArrayList<NavigationItemControl>();
    lst.add( 0, this );
    
    String family = getFamily( _ni, bridgeMap );
    // The walk up the hierarchy stops at a null, empty or "0" family. A family cycle would never
    // end, and a missing handle throws KeyNotFoundException.
    while( family!=null && !family.equals("") && !family.equals("0") )
    {
      NavigationItem ni = niDbLdr.loadByInternalHandle( family );
      lst.add( 0, createInstance(ni, _tab) );
      family = getFamily( ni, bridgeMap );
    }
    
    // Join the navigation bridge parameter list
    StringBuilder     parameters = new StringBuilder();
    // Parameters accumulate from the topmost ancestor down, so each control gets the bridge
    // parameters of itself and everything above it, joined with "&".
    Iterator<NavigationItemControl>  i          = lst.iterator();
    while ( i.hasNext() )
    {
      NavigationItemControl     nic    = i.next();
      NavigationItem      bridge = bridgeMap.get( nic.getHandle() );
      if ( bridge!=null )
      {
        if ( parameters.length()>0 ) parameters.append('&');
        NavigationResolver.appendNavBridgeParameters( parameters, bridge );
      }
      nic._bridgeParameters = parameters.toString();
    }
    
    _ancestors = lst;
    
    return lst;
  }
  
  /**
   * Returns the list of child tools of this control.
   * @return The list of children in the correct order
   */
  public List<NavigationItemControl> loadChildren() throws PersistenceException, KeyNotFoundException
  {
    if ( _children != null ) return _children;

    NavigationItemDbLoader  niDbLdr = NavigationItemDbLoader.Default.getInstance();
    List<NavigationItemControl>             lst   = new ArrayList<NavigationItemControl>();
    
    Iterator<NavigationItem> niItr = niDbLdr.loadByFamily( _ni.getInternalHandle() ).iterator();
    while ( niItr.hasNext() )
    {
      NavigationItemControl c = createInstance( niItr.next(), _tab );
      // Children inherit this control's bridge parameters, so loadAncestors should run first if
      // they are wanted.
      if ( _bridgeParameters!=null )
      {
        c._bridgeParameters = _bridgeParameters;
      }
      lst.add( c );
    }
    
    _children = lst;
    
    return lst;
  }  
  
  /**
   * Returns the list of children tools with this family and the passed component type.
   * @return The list of children in the correct order
   */
  public List<NavigationItemControl> loadChildrenByfamilyAndComponentType(NavigationItem.ComponentType ct) throws PersistenceException, KeyNotFoundException
  {
    NavigationItemDbLoader  niDbLdr = NavigationItemDbLoader.Default.getInstance();
    List<NavigationItemControl>             lst   = new ArrayList<NavigationItemControl>();
    
    Iterator<NavigationItem> niItr = niDbLdr.loadByFamilyAndComponentType( _ni.getInternalHandle(), ct ).iterator();
    while ( niItr.hasNext() )
    {
        NavigationItemControl c = createInstance( niItr.next(), _tab );
        if ( _bridgeParameters!=null )
        {
            c._bridgeParameters = _bridgeParameters;
        }
        lst.add( c );
    }
    
    return lst;
  }
  
  // SUPPORTED CREATION METHODS
  
  /**
   * Creates an instance based on the provided NavigationItem handle.
   * Associates the instance with a tab if the handle is for a tab.
   * @param handle The NavigationItem handle
   * @return The newly created control
   */
  public static NavigationItemControl createInstance( String handle ) throws PersistenceException, KeyNotFoundException
  {
    NavigationItem ni = NavigationItemDbLoader.Default.getInstance().loadByInternalHandle(handle);
    return createInstance(ni, null);
  }
    
  /**
   * Creates an instance based on the provided NavigationItem handle.
   * @param handle The NavigationItem handle
   * @param tabId The best tabId to use
   * @return The newly created control
   */
  public static NavigationItemControl createInstance( String handle, String tabId ) 
    throws PersistenceException, KeyNotFoundException
  {
    NavigationItem ni = NavigationItemDbLoader.Default.getInstance().loadByInternalHandle(handle);
    Tab tab = null;
    // The literal text "null" is treated as having no tab.
    if (StringUtil.notEmpty(tabId) && !("null").equalsIgnoreCase(tabId))
    {
        Id id = PersistenceServiceFactory.getInstance().getDbPersistenceManager().generateId(Tab.DATA_TYPE, tabId);
        tab = TabManagerFactory.getInstance().loadById(id);
    }
    return createInstance( ni, tab );
  }

  /**
   * Creates an instance for the given NavigationItem without a given tab.
   * @param ni The NavigationItem
   * @return The newly created control
   */
  public static NavigationItemControl createInstance( NavigationItem ni ) throws PersistenceException, KeyNotFoundException
  {
    return createInstance(ni, null);
  }
  
  /**
   * Creates an instance based on the provided NavigationItem and tab.
   * @param ni The NavigationItem
   * @param t The tab
   * @return The new instance
   */
  public static NavigationItemControl createInstance( NavigationItem ni, Tab t ) 
  throws PersistenceException, KeyNotFoundException
  {
    NavigationApplication na = null;
    
    // When the application cannot be found, KeyNotFoundException propagates from here.
    if ( !ni.getApplication().equals("") )
    {
      na = NavigationApplicationDbLoader.Default.getInstance().loadByApplication(ni.getApplication());
    }

    // Only handles starting with "lf_" are looked up as tabs; when no tab is found, the tab is
    // left null.
    if (t == null && ni.getInternalHandle().startsWith("lf_"))
    {
        try
        {
            t = TabManagerFactory.getInstance().loadByNavigationItem(ni.getInternalHandle());
        }
        catch(KeyNotFoundException knfe)
        {
            t = null;
        }
    }

    return new NavigationItemControl(ni, na, t);
  }
  
  /**
   * Creates a list of controls from a list of NavigationItem objects.
   * @param itemList The list of NavigationItem objects
   * @return The list of controls
   */
  public static List<NavigationItemControl> createList(List<NavigationItem> itemList )
    throws PersistenceException
  {
    List<NavigationItemControl> controlList = new ArrayList<NavigationItemControl>();
    for ( NavigationItem ni : itemList )
    {
      controlList.add( createInstance(ni) );
    }
    return controlList;
  }
  
  /**
   * Creates a list of controls from a list of NavigationItem objects.
   * @param itemList The list of NavigationItem objects
   * @return The list of controls for which the current user has access
   */
  public static List<NavigationItemControl> createAccessibleList(List<NavigationItem> itemList )
    throws PersistenceException
  {
    List<NavigationItemControl> controlList = new ArrayList<NavigationItemControl>();
    for ( NavigationItem ni : itemList )
    {
      NavigationItemControl nic = createInstance( ni );
      if (nic.userHasAccess())
        controlList.add( nic );
    }
    return controlList;
  }
  
  /**
   * Encodes all the parameter tokens contained in the String.
   * Uses the provided parameters if non-null.
   * @param str The parameter encoded value
   * @param crs The current <code>Course</code> 
   * @param usr The current <code>User</code>
   * @param grp The the current <code>Group</code>
   * @param content The current <code>Content</code>
   * @return The resolved string
   */
  private String encodeParameters( String str, Course crs, User usr, Group grp, Content content )
  {
      // Null or blank input is returned unchanged, without resolving anything.
      if (StringUtils.isBlank(str)) return str;
      
      // Components are registered per call from the arguments given, but the tab, application and
      // course-role components always come from this instance or the system course.
      Resolver resolver = Resolver.getBaseResolver();
      if ( _na != null)
          resolver.registerResolverComponent( new ApplicationResolver( _na ) );
      if ( crs != null )
      {
          resolver.registerResolverComponent( new CourseResolver( crs ) );
          if (content != null)
        	  resolver.registerResolverComponent( new ContentResolver(crs, content) );
      }
      if ( usr != null )
          resolver.registerResolverComponent( new UserResolver( usr ) );
      if ( grp != null )
          resolver.registerResolverComponent( new GroupResolver( grp ) );
      if ( _tab != null )
          resolver.registerResolverComponent( new TabResolver( _tab ) );
      
      resolver.registerResolverComponent(new SystemRoleResolver());
      resolver.registerResolverComponent(new CourseRoleResolver(getSafeCourse(crs)));
      resolver.registerResolverComponent( new TargetUserResolver());
      
      // Additional resolver components registered in the context.
      List<ResolverComponent> additionalResolvers = Resolver.retrieveResolversFromContext();
      if ( additionalResolvers != null )
      {
          for ( ResolverComponent rc : additionalResolvers )
              resolver.registerResolverComponent(rc);
      }
    
      return resolver.resolve(str);
  }
  
  /**
   * Returns the passed in course, if it is not null.
   * Otherwise returns the system course.
   * @param course The course (may be null)
   * @return The course, the system course, or null if it cannot be loaded
   */
  private static Course getSafeCourse(Course course)
  {
    // Errors while loading the system course are swallowed and null is returned.
    if ( course != null )
    {
      return course;
    }
    else
    {
      try { course = CourseDbLoader.Default.getInstance().loadSystemCourse(); }
      catch (Exception e) { }
    }
    return course;
  }
}
