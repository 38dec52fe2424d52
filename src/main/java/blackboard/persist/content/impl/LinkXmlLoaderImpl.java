/*
 * Rebuilds a Link from a LINK element. It reads the id and title, then an optional FLAGS element
 * for availability. It also reads optional REFERRER and REFERREDTO elements, whose type attribute
 * selects both the enum value and the data type used to parse the id attribute. The stream
 * overload parses a document and loads its root element.
 */
package blackboard.persist.content.impl;

import blackboard.data.content.Link;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.LinkXmlLoader;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.xml.XmlUtil;

import java.io.InputStream;

import org.w3c.dom.Element;

public class LinkXmlLoaderImpl extends BaseXmlLoader
  implements LinkXmlLoader, LinkXmlDef
{
  public Link load(Element rootElement)
    throws IllegalArgumentException, PersistenceException
  {
    if (!rootElement.getNodeName().equals("LINK"))
    {
      throw new IllegalArgumentException();
    }

    Link obj = new Link();

    obj.setId(loadId(obj.getDataType(), rootElement));

    obj.setTitle(XmlUtil.getValueElementValue(rootElement, "TITLE"));

    Element temp = XmlUtil.getFirstNamedElement(rootElement, "FLAGS", false);
    // When FLAGS is absent the field keeps the new Link's default, and parseBoolean is given that
    // current value as its fallback.
    if (temp != null)
    {
      obj.setIsAvailable(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(temp, "ISAVAILABLE"), obj.getIsAvailable()));
    }

    temp = XmlUtil.getFirstNamedElement(rootElement, "REFERRER", false);
    if (temp != null)
    {
      String strRefId = temp.getAttribute("id");
      String strRefType = temp.getAttribute("type");

      // The type must be set before the id, because the id is parsed with the data type of the
      // stored type. DEFAULT is passed as the fallback for the enum parse.
      obj.setReferrerType((Link.ReferrerType)XmlUtil.parseBbEnum(strRefType, Link.ReferrerType.class, Link.ReferrerType.DEFAULT));
      obj.setReferrerId(XmlUtil.parseId(this._pm.getContainer(), obj.getReferrerType().toDataType(), strRefId));
    }

    temp = XmlUtil.getFirstNamedElement(rootElement, "REFERREDTO", false);
    if (temp != null)
    {
      String strRefdId = temp.getAttribute("id");
      String strRefdType = temp.getAttribute("type");

      obj.setReferredToType((Link.ReferredToType)XmlUtil.parseBbEnum(strRefdType, Link.ReferredToType.class, Link.ReferredToType.DEFAULT));
      obj.setReferredToId(XmlUtil.parseId(this._pm.getContainer(), obj.getReferredToType().toDataType(), strRefdId));
    }

    return obj;
  }

  public Link load(InputStream is)
    throws IllegalArgumentException, PersistenceException
  {
    try
    {
      return load(XmlUtil.createDocFromInputStream(is).getDocumentElement());
    }
    catch (Exception e)
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
      throw new PersistenceException(bundle.getString("common.error.parse.input.stream"), e);
    }
  }
}
