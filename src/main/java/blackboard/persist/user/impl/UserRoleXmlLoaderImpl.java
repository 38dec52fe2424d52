/*
 * Rebuilds UserRole objects from DOM elements whose tags come from UserRoleXmlDef. load(Element)
 * requires a USERROLE tag, reads the id through the inherited loadId, then parses the USERID and
 * PORTALROLE child values into typed Ids using the persistence manager's container. loadList
 * requires a USERROLES element and loads each USERROLE child element in document order. The
 * InputStream overloads parse a document and pass its root element on. Any exception is wrapped in
 * a PersistenceException, including the IllegalArgumentException raised for a wrong root.
 */
package blackboard.persist.user.impl;

import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.data.user.UserRole;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.persist.user.UserRoleXmlLoader;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * UserRole persistence XML loader implementation class
 * 
 */
public class UserRoleXmlLoaderImpl extends BaseXmlLoader implements UserRoleXmlLoader,
    UserRoleXmlDef
{
  public UserRole load(Element xmlElement) throws IllegalArgumentException, PersistenceException
  {
    // Verify element is the type we expect.
    if (!xmlElement.getNodeName().equals(STR_XML_USER_ROLE))
    {
      // A wrong tag fails before any object is built, and the exception carries no message.
      throw new IllegalArgumentException();
    }

    UserRole obj = new UserRole();

    // Get the id attribute of the user role element.
    obj.setId(this.loadId(obj.getDataType(), xmlElement));

    String strUserIdTemp = XmlUtil.getValueElementValue(xmlElement, STR_XML_USER_ID);
    // Each Id is parsed with its own data type, User for USERID here and PortalRole for PORTALROLE
    // below.
    obj.setUserId(XmlUtil.parseId(_pm.getContainer(), User.DATA_TYPE, strUserIdTemp));

    String strRoleTemp = XmlUtil.getValueElementValue(xmlElement, STR_XML_PORTAL_ROLE);
    obj.setPortalRoleId(XmlUtil.parseId(_pm.getContainer(), PortalRole.DATA_TYPE, strRoleTemp));

    return obj;
  }

  public UserRole load(InputStream is) throws IllegalArgumentException, PersistenceException
  {
    UserRole retval = null;
    try
    {
      // The catch takes every Exception, so callers of this overload see a PersistenceException,
      // never the declared IllegalArgumentException.
      retval = load(XmlUtil.createDocFromInputStream(is).getDocumentElement());
    } catch (Exception e)
    {
      throw new PersistenceException("Unable to parse provided InputStream.", e);
    }

    return retval;
  }

  public List<UserRole> loadList(Element xmlElement) throws IllegalArgumentException,
      PersistenceException
  {
    // Verify element is the type we expect.
    if (!xmlElement.getNodeName().equals(STR_XML_USER_ROLES))
    {
      throw new IllegalArgumentException();
    }

    List<UserRole> list = new ArrayList<UserRole>();

    NodeList childList = xmlElement.getChildNodes();
    // Text, comments and other tags are skipped. For example, children of whitespace text,
    // USERROLE, a comment and USERROLE give getLength 4 and a list of 2.
    for (int nLoop = 0; nLoop < childList.getLength(); nLoop++)
    {
      Node childNode = childList.item(nLoop);
      if (childNode instanceof Element && childNode.getNodeName().equals(STR_XML_USER_ROLE))
      {
        // An exception from one child propagates out, so one malformed USERROLE fails the whole
        // list rather than being skipped.
        list.add(load((Element) childNode));
      }
    }

    return list;
  }

  public List<UserRole> loadList(InputStream is) throws IllegalArgumentException,
      PersistenceException
  {
    List<UserRole> retval = null;
    try
    {
      retval = loadList(XmlUtil.createDocFromInputStream(is).getDocumentElement());
    } catch (Exception e)
    {
      throw new PersistenceException("Unable to parse provided InputStream.", e);
    }

    return retval;
  }
}
