/*
 * Sends the browser to the hierarchy tools tab for the node named by the request's nodeId
 * parameter, carrying the tab mode, optionally the request's other parameters, and an optional
 * inline receipt.
 */
package blackboard.platform.institutionalhierarchy;

import blackboard.data.ReceiptOptions;
import blackboard.platform.servlet.InlineReceiptUtil;
import blackboard.util.UrlUtil;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NodeAffiliateHelper
{
  public enum ToolsTabMode {
    Dashboard, Tool
  }

  private static String TOOLS_TAB_URL = "/webapps/blackboard/execute/institutionalHierarchy/manageHierarchy?cmd=manage&tabId=toolsTab&";

  public static void redirectToToolsTab(ToolsTabMode tabMode, boolean excludeAll, Set<String> excludeParameters,
      ReceiptOptions receipts, HttpServletRequest request, HttpServletResponse response)
      throws IOException
  {
    // The caller's set is copied so adding nodeId and toolsTabMode does not change it; both are
    // excluded because they are already written into the URL, which keeps them from appearing
    // twice.
    HashSet<String> excludes = (excludeParameters != null) ? new HashSet<String>(excludeParameters) : new HashSet<String>();
    excludes.add("nodeId");
    excludes.add("toolsTabMode");

    String url = NodeAffiliateHelper.TOOLS_TAB_URL;
    url += "nodeId=" + request.getParameter("nodeId");
    url += "&toolsTabMode=" + tabMode.name();
    // Other request parameters are copied only when the caller passes a set (even an empty one)
    // and excludeAll is false; a null set copies none.
    if ((excludeParameters != null) && (!excludeAll))
      url = url + '&' + UrlUtil.constructQueryString(request, excludes);
    if (receipts != null)
    {
      // The receipt is attached to the request before the redirect is sent.
      InlineReceiptUtil.addReceiptToRequest(request, receipts);
    }
    response.sendRedirect(response.encodeRedirectURL(url));
  }
}
