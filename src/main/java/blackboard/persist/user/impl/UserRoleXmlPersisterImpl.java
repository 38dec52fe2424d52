/*
 * Turns UserRole objects into DOM elements using the same tags UserRoleXmlLoaderImpl reads. It
 * builds a USERROLE element holding the id and USERID and PORTALROLE value children, and a
 * USERROLES element holding one such child per list entry. The elements come from the caller's
 * Document but are returned unattached for the caller to place.
 */
package blackboard.persist.user.impl;

import blackboard.data.user.UserRole;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.persist.user.UserRoleXmlPersister;
import blackboard.xml.XmlUtil;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This is a XML persistence implementation for the UserRole class.
 * 
 */
public class UserRoleXmlPersisterImpl extends BaseXmlPersister implements UserRoleXmlPersister,
    UserRoleXmlDef
{
  public Element persist(UserRole obj, Document doc) throws PersistenceException
  {
    Element xmlElement = doc.createElement(UserRoleXmlDef.STR_XML_USER_ROLE);

    persistId(obj, xmlElement);

    // Both ids are written with toExternalString, so a role whose user or portal role id is null
    // throws a NullPointerException here.
    XmlUtil.buildChildValueElement(doc, xmlElement, STR_XML_USER_ID, obj.getUserId()
        .toExternalString());

    XmlUtil.buildChildValueElement(doc, xmlElement, STR_XML_PORTAL_ROLE, obj.getPortalRoleId()
        .toExternalString());

    return xmlElement;
  }

  public Element persistList(List<UserRole> list, Document doc) throws PersistenceException
  {
    Element xmlElement = doc.createElement(STR_XML_USER_ROLES);

    Iterator<UserRole> i = list.iterator();
    while (i.hasNext())
    {
      // Children are appended in iterator order; an empty list gives an empty USERROLES element.
      xmlElement.appendChild(persist(i.next(), doc));
    }

    return xmlElement;
  }
}
