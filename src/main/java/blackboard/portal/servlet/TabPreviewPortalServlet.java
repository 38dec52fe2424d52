/*
 * Builds the request context for previewing a modules tab. The path info names the tab id, then
 * optionally a comma separated list of portal role ids, then the page path that PortalServlet
 * forwards to. The tab's default layout is loaded for those roles. The resulting context is never
 * customizable and has no tab group or login module layout.
 */
package blackboard.portal.servlet;

import blackboard.data.navigation.Tab;
import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.data.user.UserRole;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.persist.user.UserRoleDbLoader;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.navigation.tab.TabManagerFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.Layout;
import blackboard.portal.data.LayoutFamily;
import blackboard.portal.data.PortalViewer;
import blackboard.portal.persist.LayoutDbLoader;
import blackboard.portal.persist.LayoutFamilyDbLoader;
import blackboard.portal.persist.PortalViewerDbLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

public class TabPreviewPortalServlet extends PortalServlet
{

  @Override
  protected PortalRequestContext buildPortalRequestContext(
      HttpServletRequest req) throws PortalException
  {
    try
    {
      BbPersistenceManager bbPm =
        PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      
      // PortalServlet calls this only when the context has a user, so user is non-null here.
      User user = ContextManagerFactory.getInstance()
                                          .getContext().getUser();
      Id tabId = null;
      String pathInfo = req.getPathInfo();
      List<PortalRole> roleList = new ArrayList<PortalRole>();
      
      // If the path starts with a tab id
      if(pathInfo.startsWith("/_"))
      {
        // For "/_12_1/r1,r2/tab.jsp", the tab id is "_12_1" and the rest becomes "/r1,r2/tab.jsp";
        // with no later slash, the whole path is the tab id and the rest is empty.
        int slashPos = pathInfo.indexOf("/", 1);
        if(slashPos < 0)
        {
          slashPos = pathInfo.length();
        }
        tabId = bbPm.generateId(Tab.DATA_TYPE,
                                    pathInfo.substring(1, slashPos));
        pathInfo = pathInfo.substring(slashPos);
        // A role segment is recognised only when another slash follows it: "/r1,r2/tab.jsp" yields
        // roles "r1,r2" and path "/tab.jsp", while "/tab.jsp" alone is kept as the page path.
        slashPos = pathInfo.indexOf("/", 1);
  
        // If a comma separated list of role ids follows the tab id.
        if(slashPos > -1)
        {
          String strRoles =
              pathInfo.substring(1, slashPos);
          
          // If the loader throws IllegalArgumentException, the remaining ids are skipped, roles
          // loaded before it stay in the list, and the segment is still removed from the path.
          try
          {
            // An empty segment, as in "/_12_1//tab.jsp", loads no roles but is still stripped,
            // leaving "/tab.jsp".
            if(strRoles.length() > 0)
            {
              PortalRoleDbLoader roleLoader =
                              PortalRoleDbLoader.Default.getInstance();
              StringTokenizer st = new StringTokenizer(strRoles, ",");

              while(st.hasMoreTokens())
              {
                String roleId = st.nextToken();
                PortalRole role = 
                      roleLoader.loadByRoleId(roleId);
                roleList.add(role); 
              }
            }
          }
          catch(IllegalArgumentException iae)
          {
            //ignore if not a set of roles.
          }
          pathInfo =
            pathInfo.substring(slashPos);          
        }
      }
      // A preview is never built as customizable.
      boolean canCustomize = false;
      Tab tab = TabManagerFactory.getInstance().loadById(tabId);
      // Only tabs of the modules type have layouts to preview; any other type fails here and is
      // wrapped below as a PortalException.
      if(tab.getType() != Tab.Type.MODULES)
      {
        throw new RuntimeException("The tab you are trying to access does not " +
                                    "support modules.");
      }
      Layout lyt = null;
      LayoutFamily lytFm = null;
        
      lyt = LayoutDbLoader.Default.getInstance()
                .heavyLoadDefaultByTabIdAndPortalRoles(tabId, roleList);
      
        // Set the layout family lookup by the tab id.
      lytFm =
        LayoutFamilyDbLoader.Default.getInstance().loadByTabId(tabId);
      
      PortalViewer pv =
        PortalViewerDbLoader.Default.getInstance().loadByUserId(user.getId());
      
      List<UserRole> userRoles = UserRoleDbLoader.Default.getInstance().
                                                 loadByUserId(user.getId());
      
      // No tab group or login module layout applies to a preview, and the user's UserRole list
      // fills the portal roles argument.
      PortalRequestContext prc = new TabPortalRequestContext(lyt, lytFm, pv,
                                       canCustomize, tab, null, userRoles, null);
  
      prc.setPathInfo(pathInfo);
      prc.setAreaName(tab.getLabel());
     
      return prc;
    }
    catch (Exception e)
    {
      throw new PortalException(
                            "An exception occurred while attempting to " +
                            "determine the Layout Id.", e);
    }
  }
}
