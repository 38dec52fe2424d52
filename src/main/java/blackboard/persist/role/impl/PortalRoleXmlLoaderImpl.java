/*
 * Rebuilds PortalRole objects from XML, taking either a DOM element or an input stream. The stream
 * variants parse a document and pass its root element to the matching element variant. loadList
 * walks a PORTALROLES element and calls load on each PORTALROLE child. In the stream variants, any
 * exception is wrapped in a PersistenceException, including the IllegalArgumentException raised
 * for a wrong root tag.
 */
package blackboard.persist.role.impl;

import blackboard.data.role.PortalRole;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.persist.role.PortalRoleXmlLoader;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Loads PortalRole objects from XML.
 *
 */
public class PortalRoleXmlLoaderImpl extends BaseXmlLoader implements PortalRoleXmlDef, PortalRoleXmlLoader
{

    /**
     * @see blackboard.persist.role.PortalRoleXmlLoader#load(Element)
     */
    @Override
    public PortalRole load(Element rootElement)throws IllegalArgumentException,
                                                        PersistenceException
    {
        // The tag check is exact and case-sensitive. Any other root, such as a PORTALROLES list
        // element, is rejected with an IllegalArgumentException that carries no message.
        if (!rootElement.getNodeName().equals(STR_XML_PORTAL_ROLE))
        {
            throw new IllegalArgumentException();
        }

        PortalRole obj = new PortalRole();

        //Basic attributes
        obj.setId(loadId(obj.getDataType(), rootElement));

        //Data from the value elements.
        obj.setRoleID(XmlUtil.getValueElementValue(rootElement, STR_XML_ROLE_ID));
        // The three flags are stored as text. XmlUtil.parseBoolean turns that text back into
        // booleans; the persister writes them with String.valueOf.
        obj.setIsRemovable(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(rootElement, STR_XML_IS_REMOVABLE)));
        obj.setIsSelfSelectable(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(rootElement, STR_XML_IS_SELF_SELECTABLE)));
        obj.setIsGuest(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(rootElement, STR_XML_IS_GUEST)));

        // The persister fills ROLENAME from getPersistentLabel, and this line feeds it back
        // through setRoleName.
        obj.setRoleName(XmlUtil.getValueElementValue(rootElement, STR_XML_ROLE_NAME));
        obj.setDescription(XmlUtil.getValueElementValue(rootElement, STR_XML_ROLE_DESCRIPTION));

        return obj;
    }

    /**
     * @see blackboard.persist.role.PortalRoleXmlLoader#load(InputStream)
     */
    @Override
    public PortalRole load(InputStream is)throws IllegalArgumentException,
                                                 PersistenceException
    {
        try
        {
            // The catch also traps exceptions from load itself. A well-formed document whose root
            // is not PORTALROLE therefore surfaces here as a PersistenceException, not an
            // IllegalArgumentException.
            return load((XmlUtil.createDocFromInputStream(is)).getDocumentElement());
        }
        catch (Exception e)
        {
            throw new PersistenceException("Unable to parse provided InputStream.", e);
        }
    }

    /**
     * @see blackboard.persist.role.PortalRoleXmlLoader#loadList(Element)
     */
    @Override
    public List<PortalRole> loadList(Element rootElement)throws IllegalArgumentException,
                                                                PersistenceException
    {
        if (!rootElement.getNodeName().equals(STR_XML_PORTAL_ROLES))
        {
            throw new IllegalArgumentException();
        }

        List<PortalRole> list = new ArrayList<PortalRole>();

        NodeList childList = rootElement.getChildNodes();
        // Children are visited in document order, so the list keeps that order. A PORTALROLES
        // element with no matching children yields an empty list.
        for (int nLoop = 0; nLoop < childList.getLength(); nLoop++)
        {
            Node childNode = childList.item(nLoop);
            // The instanceof test skips text, whitespace and comment nodes. Elements with any
            // other name are silently ignored rather than rejected.
            if (childNode instanceof Element && childNode.getNodeName().equals(STR_XML_PORTAL_ROLE))
            {
            	list.add(load((Element)childNode));
            }
        }
        return list;
    }

    /**
     * @see blackboard.persist.role.PortalRoleXmlLoader#loadList(InputStream)
     */
    @Override
    public List<PortalRole> loadList(InputStream is)throws IllegalArgumentException,
        PersistenceException
    {
        try
        {
            return loadList((XmlUtil.createDocFromInputStream(is)).getDocumentElement());
        }
        catch (Exception e)
        {
            throw new PersistenceException("Unable to parse provided InputStream.", e);
        }
    }

}
