package blackboard.platform.proxytool;

import java.util.List;

import org.w3c.dom.Element;

/**
 * Something installed (a proxy tool or a plug-in) that calls the server's web services, and
 * declares in its manifest which services and operations it needs.
 */
public interface WebServiceConsumer
{
  /**
   * Reads the required-webservices element under the given manifest element.
   */
  void parseRequiredWebservices(Element element);

  List<String> getRequiredWebservices();

  /**
   * @return the entitlements needed by the operations it calls when logged in as a tool
   */
  List<String> getRequiredToolEntitlements();

  /**
   * @return the entitlements needed by the operations it calls with a session made from a ticket
   */
  List<String> getRequiredTicketEntitlements();
}
