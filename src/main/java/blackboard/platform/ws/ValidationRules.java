package blackboard.platform.ws;

import java.util.Hashtable;
import java.util.List;

/**
 * The checks a web service call must pass: the service is active, reached over SSL where it
 * requires it, the operation is not blocked, and the caller's address passes the IP filters of
 * the service and of the client program.
 */
public class ValidationRules
{
  /**
   * Throws a WebserviceException when the service may not be called this way.
   */
  public static void validateServiceCall(String webservice, String operation, String fromAddress, String transport)
  {
    WsServiceManager mgr = WsServiceManagerFactory.getInstance();
    WsService service = mgr.getServiceByName(webservice);
    if (service == null || !service.get_activeFlag())
    {
      throw new WebserviceException(WsConstants.WSFW003, "Web service " + webservice + " is not available");
    }
    if (service.get_sslRequiredFlag() && !"https".equalsIgnoreCase(transport))
    {
      throw new WebserviceException(WsConstants.WSFW004, "Web service " + webservice + " requires SSL");
    }
    Hashtable<String, PerService.RestrictionType> ops = mgr.getRestrictedOperations(webservice);
    if (ops != null && ops.get(operation) == PerService.RestrictionType.Block)
    {
      throw new WebserviceException(WsConstants.WSFW006, "Operation " + webservice + "." + operation + " is not available");
    }
    if (!isIpAllowed(mgr.getIpFilters(webservice), fromAddress))
    {
      throw new WebserviceException(WsConstants.WSFW007, "Invalid sourceIP for web service " + webservice);
    }
  }

  /**
   * An unknown client program counts as enabled here; whether unknown programs may call at all
   * is a setting of its own.
   */
  public static boolean isVendorProgramEnabled(String vendor, String program)
  {
    WsClient client = WebserviceConfiguration.getClientByName(vendor, program);
    return client == null || client.get_available_ind();
  }

  /**
   * Checks the address of the current call against the IP filters of the client program.
   */
  public static boolean isValidVendorSourceIP(String vendor, String program)
  {
    WebserviceContext ctx = WebserviceContext.getFromThread();
    String fromAddress = ctx == null ? null : ctx.getFromAddress();
    return isIpAllowed(WsServiceManagerFactory.getInstance().getClientIpFilters(vendor, program), fromAddress);
  }

  /**
   * A user may call an operation unless it (or, without a rule of its own, its whole service) is
   * restricted to tools.
   */
  public static boolean isServiceCallValidForUser(String webservice, String operation)
  {
    WsServiceManager mgr = WsServiceManagerFactory.getInstance();
    Hashtable<String, PerService.RestrictionType> ops = mgr.getRestrictedOperations(webservice);
    PerService.RestrictionType restrict = ops == null ? null : ops.get(operation);
    if (restrict != null)
    {
      return restrict != PerService.RestrictionType.AllowToolOnly && restrict != PerService.RestrictionType.Block;
    }
    WsService service = mgr.getServiceByName(webservice);
    return service == null || service.get_auth_restriction_ind() != WsService.AuthRestrictionType.TOOL;
  }

  /**
   * Filters are tried in order; the first that matches decides. An address no filter matches,
   * or no filters at all, is allowed.
   */
  private static boolean isIpAllowed(List<IpFilter> filters, String address)
  {
    if (filters == null || filters.isEmpty() || address == null)
    {
      return true;
    }
    IpFilter.IpParts ip = new IpFilter.IpParts(address);
    for (IpFilter filter : filters)
    {
      IpFilter.IpStatus status = filter.isIpOk(ip);
      if (status != IpFilter.IpStatus.MAYBE)
      {
        return status == IpFilter.IpStatus.GOOD;
      }
    }
    return true;
  }
}
