/*
 * Writes group memberships to XML as GROUPMEMBERSHIP elements. Each element holds the membership
 * id plus GROUPID and COURSEMEMBERSHIPID child elements whose ids go in a value attribute, and
 * persistList wraps the entries in a GROUPMEMBERSHIPS element. These element names are the ones
 * GroupMembershipXmlLoaderImpl reads.
 */
package blackboard.persist.course.impl;

import blackboard.data.course.GroupMembership;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.GroupMembershipXmlPersister;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.xml.XmlUtil;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GroupMembershipXmlPersisterImpl extends BaseXmlPersister implements GroupMembershipXmlPersister, GroupMembershipXmlDef 
{
  /* (non-Javadoc)
   * @see blackboard.persist.course.GroupMembershipXmlPersister#persist(blackboard.data.course.GroupMembership, org.w3c.dom.Document)
   */
  public Element persist(GroupMembership obj, Document doc) throws PersistenceException
  {
    Element rootElement = doc.createElement(STR_XML_GROUPMEMBERSHIP);
    
    persistId(obj, rootElement);
    
    /* groupId field */
    Element giElement = XmlUtil.buildChildElement(doc, rootElement, STR_XML_GROUPID, null);
    // The Id returned by persistMappedId is stored back on obj, so writing a membership replaces
    // its group id with the value written. The same happens for the course membership id below.
    obj.setGroupId(persistMappedId(obj.getGroupId(), giElement , STR_XML_ATTR_VALUE));

    /* courseMembershipId field */
    Element cmiElement = XmlUtil.buildChildElement(doc, rootElement, STR_XML_COURSEMEMBERSHIPID, null);
    obj.setCourseMembershipId(persistMappedId(obj.getCourseMembershipId(), cmiElement, STR_XML_ATTR_VALUE));    
      
    return rootElement;
  }//persist

  /* (non-Javadoc)
   * @see blackboard.persist.course.GroupMembershipXmlPersister#persistList(java.util.List, org.w3c.dom.Document)
   */
  public Element persistList(List<GroupMembership> list, Document doc) throws PersistenceException
  {
    Element rootElement = doc.createElement(STR_XML_GROUPMEMBERSHIPS);
    
    Iterator<GroupMembership> i = list.iterator();
    // Elements are appended in the list's iteration order; an empty list gives an empty
    // GROUPMEMBERSHIPS element.
    while(i.hasNext())
      rootElement.appendChild(persist(i.next(), doc));
    
    return rootElement;
  }//persistList
}//GroupMembershipXmlPersisterImpl
