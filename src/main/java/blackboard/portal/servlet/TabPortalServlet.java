package blackboard.portal.servlet;

import blackboard.base.BbList;
import blackboard.data.navigation.Tab;
import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.navigation.TabDbLoader;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.platform.BbServiceManager;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.portal.data.BrandAssociation;
import blackboard.portal.data.Layout;
import blackboard.portal.data.LayoutFamily;
import blackboard.portal.data.LayoutUIStyle;
import blackboard.portal.data.Module;
import blackboard.portal.data.ModuleLayout;
import blackboard.portal.data.PortalBranding;
import blackboard.portal.data.PortalViewer;
import blackboard.portal.persist.BrandAssociationDbLoader;
import blackboard.portal.persist.LayoutDbLoader;
import blackboard.portal.persist.LayoutFamilyDbLoader;
import blackboard.portal.persist.LayoutUIStyleDbLoader;
import blackboard.portal.persist.ModuleAdminDbLoader;
import blackboard.portal.persist.ModuleDbLoader;
import blackboard.portal.persist.ModuleLayoutDbLoader;
import blackboard.portal.persist.PortalBrandingDbLoader;
import blackboard.portal.persist.PortalViewerDbLoader;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class TabPortalServlet
  extends PortalServlet
{
  // Types of tabs
  private static final String TAB_TYPE_COURSE     = "courses";
  private static final String TAB_TYPE_COMMUNITY  = "community";
  private static final String TAB_TYPE_SERVICES   = "services";
  private static final String TAB_TYPE_ADMIN      = "admin";
  
  
  /**
   * Constructor
   */
  public TabPortalServlet()
  {
  }
  
  
  /**
   * Works out which tab the request targets, which layout and UI styles to use, and who is
   * viewing. Failures other than PortalException come back wrapped in one.
   */
  @Override
  protected PortalRequestContext buildPortalRequestContext(HttpServletRequest req)
    throws PortalException
  {
    try {
      ContextManager ctxMgr = null;

      ctxMgr = (ContextManager)BbServiceManager.lookupService(ContextManager.class);
      Context ctx = ctxMgr.getContext();



      BbPersistenceManager bbPm = BbServiceManager.getPersistenceService().getDbPersistenceManager();
      Id userId = ctx.getUserId();
      User user = ctx.getUser();// for guest login
      Id pdeRoleId = null;
      boolean removeLoginModule = false; //  to not remove the login module for guest and remove for other users.
      boolean isGuestUser = false; 
        
        BrandAssociation ba = null;
        PortalBranding pb = null;
        PortalRole pdeRole = null;
        
        //Login as guest user
        if(user != null && user.getUserName().equals("guest"))
        {
          isGuestUser = true; 
          // Guest branding is chosen by the request's host name. If no association exists, the
          // default branding is used.
          PortalBrandingDbLoader pbDbLdr = PortalBrandingDbLoader.Default.getInstance();
          BrandAssociationDbLoader baDbLdr = BrandAssociationDbLoader.Default.getInstance();
          Id roleId = null;
          BbServiceManager.getLogService().logDebug("Loading for Brand Assoc for " + req.getServerName());
          try                                                                                                            
          {
            // roleId is always null here, so only the host name distinguishes associations.
            ba = baDbLdr.loadByHostAndRoleId(req.getServerName(), roleId);
            pb = pbDbLdr.loadById( ba.getPortalBrandingId() );
          }
          catch(KeyNotFoundException e)
          {
            pb = pbDbLdr.loadDefault();
          }
          
          pdeRoleId = pb.getPDERoleId();
          try{
          // If this fails, pdeRole stays null. A guest without a layout then gets the role-based
          // default used for other users.
          pdeRole = PortalRoleDbLoader.Default.getInstance().loadById(pdeRoleId);
          }
          catch(Exception ex)
          {
            BbServiceManager.getLogService().logError("Error loading PDE Institution Role from roleId");  
          }
          
            
          BbServiceManager.getLogService().logDebug("PortalBrand returned is " + pb.getName());    
          BbServiceManager.getLogService().logDebug("PDE Role returned is " + pdeRoleId.toExternalString()); 
        }
        //Login as guest user
        

      // Find out if we have a tab id on the path or as a parameter...
      Id tabId = bbPm.generateId(Tab.DATA_TYPE, 1);
      // With no path info, the tab comes from the tabId parameter, else "_1_1". That tab's URL
      // then serves as the path.
      String pathInfo = req.getPathInfo();
      if (pathInfo == null) {
        TabDbLoader tabLoader = TabDbLoader.Default.getInstance();
        
        if((req.getParameter("tabId") != null) && !req.getParameter("tabId").equals("")) {
          tabId = bbPm.generateId(Tab.DATA_TYPE, req.getParameter("tabId"));
        } else {
          tabId = bbPm.generateId(Tab.DATA_TYPE, "_1_1");
        }
        
        Tab tab = tabLoader.loadById(tabId);
        
        pathInfo = tab.getUrl();
      }
      
      // See if the request is to a Blackboard Tab
      //  Note: Old _1_1 (Blackboard) or application is path dependednt
      //        Url is _pk1_ external
      int slashPos = pathInfo.indexOf("/", 1);
      // Form "/_<tabId>/rest". For example, "/_3_1/foo" gives slashPos 5, tab "_3_1" and path
      // "/foo".
      if(pathInfo.startsWith("/_"))
      {
        if(slashPos < 0)
          slashPos = pathInfo.length();
        tabId = bbPm.generateId(Tab.DATA_TYPE, pathInfo.substring(1, slashPos));
        pathInfo = pathInfo.substring(slashPos);
      }

      // See if its an OOB application
      //  Requests from the Applications
      //  bar at the top
      else if(pathInfo.startsWith("/app"))
      {
        // Start by loading the correct tab for the
        // given application
        TabDbLoader tabLoader = TabDbLoader.Default.getInstance();
        Tab tab = null;


        // Strip off the /app
        pathInfo = pathInfo.substring(slashPos);
        slashPos = pathInfo.indexOf("/", 1);
        String tabType = pathInfo.substring(1, slashPos);



        // Load the tab using its navigation item
        if(tabType != null && tabType.equalsIgnoreCase(TAB_TYPE_COURSE))
          tab = tabLoader.loadByNavigationItem("lf_courses");
        else if(tabType != null && tabType.equalsIgnoreCase(TAB_TYPE_COMMUNITY))
          tab = tabLoader.loadByNavigationItem("lf_community");
        else if(tabType != null && tabType.equalsIgnoreCase(TAB_TYPE_SERVICES))
          tab = tabLoader.loadByNavigationItem("lf_services");
        else if(tabType != null && tabType.equalsIgnoreCase(TAB_TYPE_ADMIN))
          tab = tabLoader.loadByNavigationItem("lf_enter_admin");



        // Set the tab
        tabId = tab.getId();
        pathInfo = pathInfo.substring(slashPos);
      }

      // Check the query string for added path info
      if(req.getQueryString() != null)
      {
        // The query string travels inside pathInfo, so it stays in the path stored on the context.
        pathInfo += "?" + req.getQueryString();
      }

      // If we don't have a user, fail
      if(userId == null || !userId.isSet())
      {
        throw new PortalException("No user is currently logged in.");
      }

      // Found the tab Id.  Guests may not customize the tab.
      boolean canCustomize = true;
      // Guests may view but never customize.
      if(user.getUserName().equals("guest"))
      {
        canCustomize = false;
      }

      // Load the tab
      Tab tab = TabDbLoader.Default.getInstance().loadById(tabId);

      // If not a "MODULES" tab, leave...
      if(tab.getType() != Tab.Type.MODULES)
      {
        // The outer catch turns this into a PortalException.
        throw new RuntimeException("The tab you are trying to access does not support modules.");
      }
      else
      {
        // Later code can read the resolved tab from the context under "tab_id".
        ctx.setAttribute("tab_id", tab.getId());
      }

      // Load the proper Layout Family, UI Styles and Layout to use.
      // If a layout doesn't yet exist for this user, load the default layout
      Layout lyt = null;
      LayoutFamily lytFm = null;
      LayoutUIStyle lytUIStyle = null;
      LayoutUIStyle menuUIStyle = null;
      ModuleLayout loginModuleLayout = null;
      ModuleLayout loginLayout = null;
      
      try
      {
        // A user's saved layout takes precedence. The defaults below apply only when none exists.
        lyt = LayoutDbLoader.Default.getInstance().heavyLoadByUserIdAndTabId(userId, tabId);
      }
      catch(KeyNotFoundException e)
      {
          // Guest with a role: use that role's default layout and keep the login module's
          // placement so it is shown. list.get(0) requires a "bb/login" module to exist.
          if(isGuestUser && pdeRole != null){
            lyt = LayoutDbLoader.Default.getInstance().heavyLoadDefaultByTabIdAndPortalRole(tabId, pdeRole);
            ModuleDbLoader mdl = ModuleDbLoader.Default.getInstance();
            ModuleLayoutDbLoader mlLoader = ModuleLayoutDbLoader.Default.getInstance();
            List list = new BbList();
            list = mdl.heavyLoadByModuleType("bb/login");
            Module loginModule = (Module)list.get(0);
            try{
            loginModuleLayout = mlLoader.loadByLayoutIdAndModuleId(lyt.getId(), loginModule.getId());
            BbServiceManager.getLogService().logDebug("Found login module");
            }
            catch(KeyNotFoundException knfe){
              BbServiceManager.getLogService().logDebug("No login module");
            }
           
          }else { 
            // Everyone else gets the default for their roles. If it holds the login module, it is
            // flagged for removal.
            lyt = LayoutDbLoader.Default.getInstance().heavyLoadDefaultByTabIdAndUserRoles(tabId, user.getId());
            ModuleDbLoader mdl = ModuleDbLoader.Default.getInstance();
            List list = new BbList();
            list = mdl.heavyLoadByModuleType("bb/login");
            Module loginModule = (Module)list.get(0);  
            
             loginLayout = lyt.findModuleLayoutFromModuleId(loginModule.getId());
             if(loginLayout != null){
               BbServiceManager.getLogService().logDebug("Login module is present for user...rmove it !@@####");
               removeLoginModule = true;
            }
          }
      
      }

      lytFm = LayoutFamilyDbLoader.Default.getInstance().loadByTabId(tabId);

      // Load the Layout UI Styles if needed
      if(lyt.getUIStyle().equals(""))
        lytUIStyle = new LayoutUIStyle();
      else
        lytUIStyle = LayoutUIStyleDbLoader.Default.getInstance().loadByUIStyle(lyt.getUIStyle());

      // An empty style name, for either the main or the menu style, uses constructor defaults
      // instead of a lookup. A missing named style fails the request.
      if(lyt.getMenuUIStyle().equals(""))
        menuUIStyle = new LayoutUIStyle();
      else
        menuUIStyle = LayoutUIStyleDbLoader.Default.getInstance().loadByUIStyle(lyt.getMenuUIStyle());

      // Load the viewer for this page
      PortalViewer pv = PortalViewerDbLoader.Default.getInstance().loadByUserId(userId);

      // Load all of the user's portal roles
      BbList userPortalRoles = PortalRoleDbLoader.Default.getInstance().loadAllByUserId(userId);

      // Create the portal request context and return it to the calling method
      PortalRequestContext prc = new TabPortalRequestContext(lyt, lytFm, pv, canCustomize, tab, null, userPortalRoles, loginModuleLayout);
      // Replaces the context built above so that it carries the login module layout and the
      // removal flag.
      if(removeLoginModule){
         prc = new TabPortalRequestContext(lyt, lytFm, pv, canCustomize, tab, null, userPortalRoles, loginLayout);
         prc.setRemoveLogin(true); 
      }
      
      // If we are the Dynamic Portal, let's load the admin modules to make sure
      // that we display the Administration link in the header.
      if(PortalConfig.isDynamicPortal())
      {
        // Only the Dynamic Portal checks this. Any admin module marks the user as a delegated
        // admin.
        List adminModules = ModuleAdminDbLoader.Default.getInstance().loadByUserId(userId);
        if(adminModules.size() > 0)
          prc.setIsDelegatedAdmin(true);
      }



      // Finish populating the response context.
      prc.setPathInfo(pathInfo);
      prc.setAreaName(tab.getLabel());

      return(prc);
    }

    catch (PortalException pe)
    {
      // Rethrown as-is so it is not wrapped a second time below.
      throw pe;
    }

    catch (Exception e)
    {
      throw new PortalException("An exception occurred while attempting to determine the Layout Id.", e);
    }
  }
}
