/*
 * Turns PortalRole objects into DOM elements that the XML loader can read back. persist creates a
 * PORTALROLE element, adds id data through persistId, then adds one child value element per field.
 * persistList gathers those elements under a PORTALROLES element in list order. This code only
 * creates the returned elements inside the given document; attaching them to the document is left
 * to the caller.
 */
package blackboard.persist.role.impl;

import blackboard.data.role.PortalRole;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.persist.role.PortalRoleXmlPersister;
import blackboard.xml.XmlUtil;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes PortalRole objects to XML.
 *
 */
public class PortalRoleXmlPersisterImpl extends BaseXmlPersister implements PortalRoleXmlPersister, PortalRoleXmlDef
{

    /**
     * @see blackboard.persist.role.PortalRoleXmlPersister#persist(blackboard.data.role.PortalRole, Document)
     */
    @Override
    public Element persist(PortalRole obj, Document doc) throws PersistenceException
    {
		Element rootElement = doc.createElement(STR_XML_PORTAL_ROLE);

		//Base attributes
		persistId(obj, rootElement);
		
		//Data from the value elements.
		XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_ROLE_ID, obj.getRoleID());
		// Booleans are written as the text "true" or "false" through String.valueOf.
		XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_IS_REMOVABLE, String.valueOf(obj.isRemovable()));
		XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_IS_SELF_SELECTABLE, String.valueOf(obj.isSelfSelectable()));
		XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_IS_GUEST,String.valueOf(obj.isGuest()));
		// The name element takes getPersistentLabel, not a plain role-name getter. The loader
		// assigns this value back with setRoleName.
		XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_ROLE_NAME, obj.getPersistentLabel());
		XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_ROLE_DESCRIPTION, obj.getDescription());
		
        return rootElement;
    }

    /**
     * @see blackboard.persist.role.PortalRoleXmlPersister#persistList(List, Document)
     */
    @Override
    public Element persistList(List<PortalRole> list, Document doc) throws PersistenceException
    {
		Element rootElement = doc.createElement(STR_XML_PORTAL_ROLES);

        // An empty list yields a PORTALROLES element with no children.
        Iterator<PortalRole> i = list.iterator();
        while (i.hasNext())
        {
            rootElement.appendChild(persist(i.next(), doc));
        }

        return rootElement;
    }

}
