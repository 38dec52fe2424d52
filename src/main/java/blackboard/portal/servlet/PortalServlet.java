/*
 * Handles portal page requests. It binds the platform context, sends a request with no context or
 * no user to the login broker, and otherwise asks the subclass for a PortalRequestContext through
 * buildPortalRequestContext. An action parameter of refreshAjaxModule returns one module's body as
 * XML. Other requests are forwarded to a layout JSP chosen from the context's path info, with
 * detach and edit paths resolved specially. Failures inside forward arrive as PortalException, and
 * every exception leaves service as a ServletException after the context is released.
 */
package blackboard.portal.servlet;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.plugin.PlugIn;
import blackboard.platform.plugin.PlugInManager;
import blackboard.platform.plugin.PlugInManagerFactory;
import blackboard.platform.plugin.PlugInUtil;
import blackboard.platform.security.authentication.HttpAuthManager;
import blackboard.portal.data.Module;
import blackboard.portal.data.ModuleLayout;
import blackboard.portal.data.ModuleType;
import blackboard.portal.persist.ModuleDbLoader;
import blackboard.portal.persist.ModuleLayoutDbLoader;
import blackboard.portal.persist.ModuleTypeDbLoader;

import java.util.StringTokenizer;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This is a servlet which takes care of processing the servlet request in the
 * portal.
 */
public abstract class PortalServlet extends HttpServlet
{

  private static final long serialVersionUID = -8132252370454279394L;
  public static final String JSP_ERROR_PAGE = "/portal_jsp/error.jsp";

  @Override
  public void service(HttpServletRequest req, HttpServletResponse res)
      throws ServletException
  {
    ContextManager ctxMgr = null;
    
    try
    {
      // First set the Context in the ContextManager
      ctxMgr = ContextManagerFactory.getInstance();
      // The tab preview subclass reads the user back through ContextManagerFactory, so the context
      // must be set before buildPortalRequestContext runs.
      Context ctx = ctxMgr.setContext(req);

      // A missing context or user skips page building, so buildPortalRequestContext is only
      // reached with a non-null user.
      boolean skipPage = ctx == null || ctx.getUser() == null;

      if (!skipPage)
      {
        PortalRequestContext prc = buildPortalRequestContext(req);
        
        // If this is an ajax request for a normal module ajax call
        if("refreshAjaxModule".equals(req.getParameter("action")))
        {
          // The context is stored here because this branch returns before forward, which otherwise
          // stores it.
          PortalUtil.setPortalRequestContext(prc, req);
          String xml = PortalUtil.getModuleViewContents(
                                          getServletContext(), ctx, req, res);
          xml = PortalUtil.buildXMLForModuleBody(xml);
          res.setContentType("application/xml");
          res.getWriter().write(xml);
          return;
        }
        forward(prc, req, res);
      }
      else
      {
        new HttpAuthManager(req, res);
        try
        {
          // No user in the context: send the user to the login broker
          HttpAuthManager.sendBrokerRedirect(req, res, null);
        }
        catch (Exception e)
        {
          // Only the message of the redirect failure is kept, and the outer catch then wraps this
          // in a ServletException.
          throw new PortalException("Error redirecting to login broker: " +
                                    e.getLocalizedMessage());
        }
      }
    }
    catch (Exception e)
    {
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

  private void forward(PortalRequestContext prc, HttpServletRequest req,
                        HttpServletResponse res) throws PortalException
  {
    try
    {
      PortalUtil.setPortalRequestContext(prc, req);

      // This is the default target: path info "/tab.jsp" becomes "/portal_jsp/layout/tab.jsp".
      String strPage = "/portal_jsp/layout" + prc.getPathInfo();
      ServletContext appCtx = getServletContext();

      if(prc.getPathInfo().startsWith("/detach_module/"))
      {
        // For "/detach_module/_12_1", the first token is the keyword and the second the id, giving
        // "/portal_jsp/layout/detach_module.jsp?id=_12_1"; any later segments are ignored.
        StringTokenizer st = new StringTokenizer(prc.getPathInfo(), "/");
        st.nextToken();
        String strModId = st.nextToken();
        strPage = "/portal_jsp/layout/detach_module.jsp?id=" + strModId;
      }
      else if(prc.getPathInfo().startsWith("/edit_module/"))
      {
        StringTokenizer st = new StringTokenizer(prc.getPathInfo(), "/");
        st.nextToken();
        String strModId = st.nextToken();
        // The space delimiter returns the remainder with its slash, so
        // "/edit_module/_12_1/edit.jsp" gives "/edit.jsp"; if nothing follows the id, nextToken
        // throws and the request fails as a PortalException.
        String strPageStub = st.nextToken(" ");
        
        BbPersistenceManager bbPm =
          PersistenceServiceFactory.getInstance().getDbPersistenceManager();
        Id moduleId = bbPm.generateId(Module.DATA_TYPE, strModId);
        
        // getCustomizableLayout can throw for a user without customization rights, and for tab
        // contexts it may first persist a user copy of a default layout.
        ModuleLayout ml = ModuleLayoutDbLoader.Default.getInstance()
              .loadByLayoutIdAndModuleId(prc.getCustomizableLayout().getId(), 
                                         moduleId);
        Module m = ModuleDbLoader.Default.getInstance().heavyLoadById(moduleId);
        
        // Get the module's type
        ModuleType mt =
            ModuleTypeDbLoader.Default.getInstance().loadByExtRef(m
                    .getModuleTypeExtRef());
        PortalUtil.setModuleLayout(ml, req);
        PortalUtil.setModule(m, req);
        PortalUtil.setModuleType(mt, req);
  
        /*
         * If the module type belongs to a plugin, we need to use the app
         * context for that plugin to forward to the target JSP
         */
        if (mt.getPlugInId().isSet())
        {
          PlugInManager pluginMngr =
            PlugInManagerFactory.getInstance();
          PlugIn pi = pluginMngr.getPlugIn(mt.getPlugInId());
          String strPlugInCtx =
                     PlugInUtil.getUriStem(pi.getVendorId(), pi.getHandle());
          // A plugin's module type is forwarded inside that plugin's own web application, found
          // from its vendor id and handle.
          appCtx = appCtx.getContext(strPlugInCtx);
        }
  
        // The stub already starts with a slash, so jspDir "edit" plus "/edit.jsp" gives
        // "edit/edit.jsp" and then "/edit/edit.jsp".
        strPage = mt.getJspDir() + strPageStub;
        if(!strPage.startsWith("/"))
        {
          strPage = "/" + strPage;
        }
      }
      RequestDispatcher dispatch = appCtx.getRequestDispatcher(strPage);
      dispatch.forward(req, res);
    }
    catch (Exception e)
    {
      // PortalExceptions pass through unchanged, so they are not wrapped a second time.
      if(e instanceof PortalException)
      {
        throw (PortalException)e;
      }
      throw new PortalException(
                    "An exception occurred while attempting to service " +
                    "the request.", e);
    }
  }

  /**
   * Returns a PortalRequestContext instance
   *
   * @param req The servlet request
   * @return  The populated PortalRequestContext
   * @throws PortalException
   */
  protected abstract PortalRequestContext buildPortalRequestContext(
                          HttpServletRequest req) throws PortalException;
}
