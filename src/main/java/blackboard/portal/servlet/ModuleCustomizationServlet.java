/*
 * Routes an administrator's request to customize one module to that module type's admin JSP. The
 * path info carries the module id, then any segments a subclass consumes in parseExtraInfo, then
 * an optional page stub. Once checkAccess passes, the module is loaded and placed on the request
 * with the context from getContext, and the request is forwarded inside the servlet context
 * PortalUtil picks for the type. A type with no admin JSP instead gets a receipt message in the
 * session and a redirect to the module list. The platform context is held for the whole request
 * and released in the finally block.
 */
package blackboard.portal.servlet;

import blackboard.data.ReceiptOptions;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.portal.data.Module;
import blackboard.portal.data.ModuleType;
import blackboard.portal.persist.ModuleDbLoader;
import blackboard.portal.persist.ModuleTypeDbLoader;

import java.util.StringTokenizer;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet is the entry point for the module customization service.  The
 * path info names the module id, optionally followed by a page stub; the
 * request is forwarded to the module type's admin page.  Subclasses may
 * override the access check, the customization context and the parsing of
 * extra path info.
 */
public class ModuleCustomizationServlet extends HttpServlet
{
  public static final String JSP_ERROR_PAGE = "/portal_jsp/error.jsp";
  public static final String JSP_NO_CUSTOMIZE_PAGE =
    "/portal_jsp/admin/no_customize.jsp";

  @Override
  public void service(HttpServletRequest req, HttpServletResponse res)
    throws ServletException
  {
    ContextManager ctxMgr = null;
    
    try
    {
      ctxMgr = ContextManagerFactory.getInstance();
      ctxMgr.setContext(req);
      String strPage = "";

      // Example: /101fdac11c2/customizeStructureModule
      StringTokenizer st = new StringTokenizer(req.getPathInfo(),
                                               "/");
      // With "/" as the delimiter, this first token is the bare module id.
      String strModId = st.nextToken();
      // This runs before the stub is read, so any tokens a subclass takes here must sit between
      // the id and the page stub in the URL.
      parseExtraInfo(st);
      // Switching the delimiter to a space returns the rest of the path with its leading slash, so
      // "/101fdac11c2/customizeStructureModule" gives "/customizeStructureModule" and any further
      // slashes stay in the stub; a path that ends after the id gives null.
      String strPageStub = st.hasMoreTokens() ? st.nextToken(" ") : null;
      
      BbPersistenceManager bbPm =
        PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      BbResourceBundle bundle =
        BundleManagerFactory.getInstance().getBundle("portal_admin");

      Id moduleId = bbPm.generateId(Module.DATA_TYPE, strModId);
      
      // Access is checked before the module is loaded, and the early return still passes through
      // finally, so the context is released.
      if(! checkAccess(req, moduleId))
      {
        res.sendError(HttpServletResponse.SC_FORBIDDEN, bundle
                .getString("portal.admin.modcustservlet.accesserror"));
        return;
      }

      Module m = ModuleDbLoader.Default.getInstance().heavyLoadById(moduleId);
      ModuleType mt =
          ModuleTypeDbLoader.Default.getInstance().loadByExtRef(m
                  .getModuleTypeExtRef());
      PortalUtil.setModule(m, req);
      
      ModuleCustomizationContext mcTx = 
        getContext(req);
      PortalUtil.setModuleCustomizationContext(mcTx, req);

      if(mt.getAdminJsp() != null) // Module has a jsp for admin.
      {
        // With no stub in the path, the type's admin JSP is used, and it is appended to the JSP
        // directory with no separator inserted.
        if((strPageStub == null || strPageStub.equals("")))
        {
          strPageStub = mt.getAdminJsp();
        }
        // Only a leading slash is ensured, because dispatcher paths must begin with one.
        if(!mt.getJspDir().startsWith("/"))
        {
          strPage = "/";
        }
        strPage += mt.getJspDir() + strPageStub;
        ServletContext appCtx =
            PortalUtil.getTargetContext(getServletContext(), mt);
        RequestDispatcher dispatch = appCtx.getRequestDispatcher(strPage);
        dispatch.forward(req, res);
      } 
      else 
      {
        
        Object[] argList = new Object[] {m.getTitle()};
        String receiptText = bundle.getString("portal.admin.no_customize.receiptText", argList);
        
        req.getSession().setAttribute("inline_receipt_options", new ReceiptOptions(receiptText,
                null));
        res.sendRedirect("/webapps/portal/admin/modules.jsp");
      }
    }
    catch (Exception e)
    {
      // Any exception, such as NoSuchElementException when the path holds no module id, leaves
      // wrapped in a ServletException.
      throw new ServletException(e);
    }
    finally
    {
      if(ctxMgr != null)
      {
        ctxMgr.releaseContext();
      }
    }
  }
  
  public boolean checkAccess (HttpServletRequest req, Id modId)
  {
    // Either the MODIFY or the CREATE module-management entitlement is enough; the module id is
    // not consulted here, and subclasses may override the check.
    if(! SecurityUtil.userHasEntitlement("system.portaloptions.managemodules.MODIFY") &&
       ! SecurityUtil.userHasEntitlement("system.portaloptions.managemodules.CREATE"))
    {
      return false;
    }
      
    return true;
  } 
  
  public ModuleCustomizationContext getContext (HttpServletRequest req)
  {
    // The default sends the administrator back to module management; subclasses override this to
    // return elsewhere.
    return new ModuleCustomizationContext("/webapps/portal/execute/manageModules",
                  "pa_manage_modules");
  }
  
  /**
   * This no-op hook lets an override call nextToken to take path segments after the module id;
   * whatever it leaves is read as the page stub.
   */
  public void parseExtraInfo (StringTokenizer st)
  {
  }

} // End of ModuleCustomizationServlet
