/*
 * Renders a module by including the view JSP named by its module type, resolved against the
 * servlet context that PortalUtil.getTargetContext picks for that type. displayModuleBody writes
 * the page straight into the response. getModuleBody first puts the module, layout and type on the
 * request through PortalUtil, then captures the page output in a response wrapper and returns it
 * as a string. The please-wait methods likewise either write to the response or return the text.
 */
package blackboard.portal.servlet;

import blackboard.platform.servlet.processing.BbServletResponseWrapper;
import blackboard.portal.data.ModuleType;

import java.io.IOException;
import java.io.StringWriter;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JspModuleClass extends ModuleClass
{
  public void displayModuleBody(ServletContext ctx, ServletRequest req, ServletResponse res)
    throws IOException, ServletException
  {
    ModuleType mt = getModuleType();

    ctx = PortalUtil.getTargetContext(ctx, mt);

    // Example: jspDir "portal/modules" and viewJsp "view.jsp" give "portal/modules/view.jsp", then
    // "/portal/modules/view.jsp". The leading slash is added because
    // ServletContext.getRequestDispatcher requires a path that begins with "/".
    String jspPage = mt.getJspDir() + "/" + mt.getViewJsp();
    if (!(jspPage.startsWith("/"))) {
      jspPage = "/" + jspPage;
    }

    RequestDispatcher rd = ctx.getRequestDispatcher(jspPage);
    rd.include(req, res);
  }

  public void displayPleaseWait(ServletContext ctx, ServletRequest req, ServletResponse res, String tabId)
    throws IOException
  {
    PortalUtil.displayPleaseWait(res.getWriter(), this, (HttpServletRequest)req, tabId);
  }

  public String getPleaseWait(ServletContext ctx, HttpServletRequest req, HttpServletResponse res, String tabId) throws IOException
  {
    StringWriter sw = new StringWriter();
    PortalUtil.displayPleaseWait(sw, this, req, tabId);
    return sw.toString();
  }

  public String getModuleBody(ServletContext ctx, HttpServletRequest req, HttpServletResponse res)
    throws ServletException
  {
    String results = "";
    ModuleType mt = getModuleType();
    PortalUtil.setModule(getModule(), req);
    PortalUtil.setModuleLayout(getModuleLayout(), req);
    PortalUtil.setModuleType(getModuleType(), req);

    ctx = PortalUtil.getTargetContext(ctx, mt);

    String jspPage = mt.getJspDir() + "/" + mt.getViewJsp();
    if (!(jspPage.startsWith("/"))) {
      jspPage = "/" + jspPage;
    }
    try
    {
      BbServletResponseWrapper wrapper = 
        new BbServletResponseWrapper(res);
      RequestDispatcher rd = ctx.getRequestDispatcher(jspPage);
      rd.include(req, wrapper);
      results = wrapper.getContents();
    } catch (Exception e) {
      // Any failure, including a ServletException, is rethrown as an unchecked RuntimeException
      // with the same message and cause.
      throw new RuntimeException(e.getMessage(), e);
    }

    return results;
  }
}
