package blackboard.platform.servlet;

import blackboard.platform.LicenseManager;
import blackboard.platform.LicenseManagerFactory;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Delegating servlet that is only active if the correct licenses are installed.
 * If the licenses are not present, this servlet always returns.
 */
public class LicensedDelegatingServlet implements Servlet
{
  private ServletConfig _config;
  private Servlet _delegate;
  private boolean _licensed = true;

  /**
   * Initialize the servlet with required licenses.
   *
   * @param config
   *          servlet config
   * @throws ServletException
   *           on failure
   */
  public void init(ServletConfig config) throws ServletException
  {
    _config = config;
    String licenses = config.getInitParameter("licenses");
    if(licenses != null)
    {
      LicenseManager mgr = LicenseManagerFactory.getInstance();
      for(String lic : licenses.split(","))
      {
        // Every listed license must be present; one missing license leaves the servlet unlicensed.
        // With no "licenses" parameter it stays licensed.
        _licensed &= mgr.isLicensed(lic.trim());
      }
    }

    // The delegate is only loaded and initialized when licensed, so an unlicensed servlet never
    // touches the "delegate" class.
    if(_licensed)
    {
      // Load the delegate
      try
      {
        Class<?> cls = Thread.currentThread().getContextClassLoader().loadClass(
            config.getInitParameter("delegate"));
        // Any failure to load or instantiate the delegate, including a missing "delegate"
        // parameter, surfaces as a ServletException from init.
        _delegate = (Servlet) cls.newInstance();
      }
      catch(Exception err)
      {
        throw new ServletException(err);
      }

      _delegate.init(config);
    }
  }

  /**
   * @see javax.servlet.Servlet#getServletConfig()
   */
  public ServletConfig getServletConfig()
  {
    return _config;
  }

  /**
   * @see javax.servlet.Servlet#service(javax.servlet.ServletRequest,
   *      javax.servlet.ServletResponse)
   */
  public void service(ServletRequest request, ServletResponse response)
      throws ServletException, IOException
  {
    // Unlicensed requests return without writing anything to the response.
    if(_licensed && _delegate != null)
    {
      _delegate.service(request, response);
    }
  }

  /**
   * @see javax.servlet.Servlet#getServletInfo()
   */
  public String getServletInfo()
  {
    if(_delegate != null)
    {
      return _delegate.getServletInfo();
    }
    return null;
  }

  /**
   * @see javax.servlet.Servlet#destroy()
   */
  public void destroy()
  {
    if(_delegate != null)
    {
      _delegate.destroy();
    }
  }
}
