/*
 * Parses the required-webservices element of a manifest into three lists kept on the object: the
 * service names found under either login kind, and separate entitlement lists for tool login and
 * ticket login. The lists only grow and skip duplicates, so parsing another element adds to what
 * is already there. The getters report the lists, giving null instead of an empty list when so
 * configured.
 */
package blackboard.platform.proxytool.impl;

import blackboard.platform.proxytool.WebServiceConsumer;
import blackboard.platform.ws.WebserviceConfiguration;
import blackboard.xml.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the web services a manifest requires, in the form
 * required-webservices / (tool-login | ticket-login) / service[@name] / operation, and turns each
 * operation into the entitlements it needs.
 */
public class WebServiceConsumerImpl implements WebServiceConsumer
{
  private final boolean _nullIfEmpty;
  private final List<String> _requiredWebservices = new ArrayList<String>();
  private final List<String> _requiredToolEntitlements = new ArrayList<String>();
  private final List<String> _requiredTicketEntitlements = new ArrayList<String>();

  /**
   * @param nullIfEmpty whether the getters give null rather than an empty list when nothing is
   *          required
   */
  public WebServiceConsumerImpl(boolean nullIfEmpty)
  {
    _nullIfEmpty = nullIfEmpty;
  }

  @Override
  public void parseRequiredWebservices(Element element)
  {
    Element wslist = element == null ? null : XmlUtil.getFirstNamedElement(element, "required-webservices");
    if (wslist == null)
    {
      return;
    }
    // Service names from both logins go into the one shared list; only the first tool-login and
    // the first ticket-login element are read.
    parseLogin(XmlUtil.getFirstNamedElement(wslist, "tool-login"), _requiredToolEntitlements);
    parseLogin(XmlUtil.getFirstNamedElement(wslist, "ticket-login"), _requiredTicketEntitlements);
  }

  private void parseLogin(Element login, List<String> entitlements)
  {
    if (login == null)
    {
      return;
    }
    // getElementsByTagName finds service elements at any depth below the login element, not only
    // its direct children.
    NodeList services = login.getElementsByTagName("service");
    for (int i = 0; i < services.getLength(); i++)
    {
      Element service = (Element) services.item(i);
      String serviceName = service.getAttribute("name");
      // Under DOM a missing name attribute reads as an empty string, so it is skipped just like a
      // blank name.
      if (StringUtils.isBlank(serviceName))
      {
        continue;
      }
      if (!_requiredWebservices.contains(serviceName))
      {
        _requiredWebservices.add(serviceName);
      }
      NodeList operations = service.getElementsByTagName("operation");
      for (int j = 0; j < operations.getLength(); j++)
      {
        // Only the first child node is taken as the operation name, and an operation element with
        // no children is skipped.
        Node text = operations.item(j).getFirstChild();
        if (text == null)
        {
          continue;
        }
        // Each operation is passed as "service:operation"; for example, service "Context.WS" and
        // operation "login" give "Context.WS:login", and each entitlement it maps to is added only
        // once.
        String[] ents = WebserviceConfiguration.convertMethodsToEntitlements(new String[] { serviceName + ":"
                                                                                             + text.getNodeValue() });
        // A null result adds no entitlements, but the service name has already been recorded
        // above.
        if (ents != null)
        {
          for (String ent : ents)
          {
            if (!entitlements.contains(ent))
            {
              entitlements.add(ent);
            }
          }
        }
      }
    }
  }

  @Override
  public List<String> getRequiredWebservices()
  {
    return result(_requiredWebservices);
  }

  @Override
  public List<String> getRequiredToolEntitlements()
  {
    return result(_requiredToolEntitlements);
  }

  @Override
  public List<String> getRequiredTicketEntitlements()
  {
    return result(_requiredTicketEntitlements);
  }

  private List<String> result(List<String> list)
  {
    // The list returned is the field itself, not a copy.
    return _nullIfEmpty && list.isEmpty() ? null : list;
  }
}
