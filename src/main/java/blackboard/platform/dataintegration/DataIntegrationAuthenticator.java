package blackboard.platform.dataintegration;

import blackboard.platform.api.PublicAPI;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * handleDataSetStatusEndpoint treats a null result from authenticate as a request that is not
 * authenticated and returns false.
 */
@PublicAPI
public interface DataIntegrationAuthenticator {

  /**
   * Returns a valid DataIntegration object if the provided HttpServletRequest
   * is properly authenticated as a valid Data Integration request.
   * @param request
   * @param response
   */
  public DataIntegration authenticate(HttpServletRequest request, HttpServletResponse response);

  /**
   * This method should authenticate rather than using the bbvendor/bbhandle context variables.
   * 
   * @param vendor
   * @param handle
   */
  public DataIntegration authenticate(final String vendor, final String handle);

}
