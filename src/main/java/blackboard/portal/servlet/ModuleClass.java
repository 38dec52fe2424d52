package blackboard.portal.servlet;

import blackboard.portal.data.Module;
import blackboard.portal.data.ModuleLayout;
import blackboard.portal.data.ModuleType;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This is the <code>ModuleClass</code> class.
 *
 * To display modules deployers need to extend the abstract classes below.
 * These are called corresponding to the way the module is displayed in the
 * layout.
 */
public abstract class ModuleClass
{
  private ModuleLayout _moduleLayout;
  private Module _module;
  private ModuleType _moduleType;

  public ModuleLayout getModuleLayout()
  {
    return _moduleLayout;
  }

  public void setModuleLayout(ModuleLayout moduleLayout)
  {
    _moduleLayout = moduleLayout;
  }

  public Module getModule()
  {
    return _module;
  }

  public void setModule(Module module)
  {
    _module = module;
  }

  public ModuleType getModuleType()
  {
    return _moduleType;
  }

  public void setModuleType(ModuleType moduleType)
  {
    _moduleType = moduleType;
  }

  /**
   * Module implementers should extend this method if the module will be
   * displayed inline from the java class.
   */
  public abstract void displayModuleBody(ServletContext ctx,
      ServletRequest req, ServletResponse res) throws IOException,
      ServletException;

  /**
   * Module implementers should extend this method if the module will
   * display a "Please Wait" body. Does nothing by default.
   */
  public void displayPleaseWait (ServletContext ctx,
      ServletRequest req, ServletResponse res, String tabId) throws IOException
  { }

  /**
   * Module implementers should extend this method if the module will
   * return a "Please Wait" body. Returns an empty string by default.
   */
  public String getPleaseWait (ServletContext ctx,
      HttpServletRequest req, HttpServletResponse res, String tabId) throws IOException
  { return ""; }

  /**
   * Module implementers should extend this method if the module will be
   * displayed via ajax.
   */
  public abstract String getModuleBody(ServletContext ctx,
      HttpServletRequest req, HttpServletResponse res) throws IOException,
      ServletException;

  /**
   * Module implementers should extend this method if the module's display
   * may be dependent on other pieces of data contained in the request, for
   * example: auth requirements.
   */
  public boolean shouldDisplay()
  {
    return true;
  }

  public boolean isPersonalizable()
  {
    ModuleType mt = getModuleType();
    Module m = getModule();
    return !mt.getEditJsp().equals("") && m.getAllowPersonalization();
  }

}
