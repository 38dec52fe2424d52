/*
 * A module customization servlet for delegated administrators. Access to a module is granted only
 * when a module-admin record links that module to the current context's user. The return link is
 * built from a tab group id and a tab id held on the servlet instance; both start as "_1_1", and
 * parseExtraInfo replaces them with the next two tokens.
 */
package blackboard.portal.servlet;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.portal.persist.ModuleAdminDbLoader;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

public class DelegatedAdminModuleCustomizationServlet extends ModuleCustomizationServlet
{
  private String _tabId = "_1_1";
  private String _tabGroupId = "_1_1";

  public boolean checkAccess(HttpServletRequest req, Id modId)
  {
    try
    {
      ContextManager ctxMgr = ContextManagerFactory.getInstance();
      Context ctx = ctxMgr.getContext();
      // The loaded record is discarded; only whether the lookup succeeds matters.
      ModuleAdminDbLoader.Default.getInstance().loadByModuleIdAndUserId(modId, ctx.getUserId());
      return true;
    }
    catch (KeyNotFoundException knfe)
    {
      return false;
    }
    catch (PersistenceException pe)
    {
    }
    return false;
  }

  public ModuleCustomizationContext getContext(HttpServletRequest req)
  {
    String url = "/webapps/portal/execute/tabs/tabAction?tab_tab_group_id=" + this._tabGroupId + "&tabId=" + this._tabId + "&forwardUrl=da_modules.jsp";

    return new ModuleCustomizationContext(url, "portal_delegated_admin", this._tabGroupId, this._tabId);
  }

  public void parseExtraInfo(StringTokenizer st)
  {
    // Tokens are read in order: tab group id, then tab id. StringTokenizer.nextToken throws
    // NoSuchElementException when fewer than two tokens remain.
    this._tabGroupId = st.nextToken();
    this._tabId = st.nextToken();
  }
}
