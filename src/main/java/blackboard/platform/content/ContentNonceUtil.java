package blackboard.platform.content;

import blackboard.platform.security.NonceUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * 
 * ContentNonceUtil
 *
 * Provides nonce checking methods for content related requests.
 */
public class ContentNonceUtil
{
  /**
   * True only if the request carries the nonce issued for the editable content list under
   * /webapps/blackboard.
   */
  public static boolean validateListRemove(HttpServletRequest request)
  {
    return NonceUtil.validate(request, "blackboard.webapps.blackboard.web.content.listContentEditable", "/webapps/blackboard", true);
  }
}
