/*
 * Renders a module by including its type's view JSP from the web application at
 * /webapps/gradebook/. The output goes either straight into the page response or into a captured
 * string for the ajax body.
 */
package blackboard.portal.servlet;

import blackboard.platform.servlet.processing.BbServletResponseWrapper;
import blackboard.portal.data.ModuleType;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A module class that renders the module type's view JSP from the
 * gradebook web application.
 */
public class ReportCardModuleClass extends ModuleClass
{
  @Override
  public void displayModuleBody(ServletContext ctx, ServletRequest req,
      ServletResponse res) throws IOException, ServletException
  {
    ModuleType mt = getModuleType();
    ServletContext cmsCtx = ctx.getContext("/webapps/gradebook/");
    // For jspDir "portal" and viewJsp "view.jsp", this gives "portal/view.jsp" and then
    // "/portal/view.jsp".
    String jspPage = mt.getJspDir() + "/" + mt.getViewJsp();
    if(!jspPage.startsWith("/"))
    {
      jspPage = "/" + jspPage;
    }
    RequestDispatcher rd = cmsCtx.getRequestDispatcher(jspPage);
    
    rd.include(req, res);
  }

  @Override
  public String getModuleBody(ServletContext ctx, HttpServletRequest req,
      HttpServletResponse res)
  {
    ModuleType mt = getModuleType();
    ServletContext cmsCtx = ctx.getContext("/webapps/gradebook/");
    String jspPage = mt.getJspDir() + "/" + mt.getViewJsp();
    if(!jspPage.startsWith("/"))
    {
      jspPage = "/" + jspPage;
    }
    try
    {
      // The wrapper collects the included output so it can be returned rather than written to the
      // client. Checked exceptions become RuntimeException because this override declares none.
      BbServletResponseWrapper wrapper = new BbServletResponseWrapper(res);
      RequestDispatcher rd = cmsCtx.getRequestDispatcher(jspPage);
      rd.include(req, wrapper);
      return wrapper.getContents();
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }
}
