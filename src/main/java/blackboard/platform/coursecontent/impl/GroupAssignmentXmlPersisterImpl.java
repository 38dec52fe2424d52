/*
 * Writes group assignment records as XML that the matching loader can read back. persistList
 * creates a GROUPCONTENTLIST element and appends one GROUPCONTENT child per record in list order.
 * Each child carries the record id, group name and assigned flag, plus the group and content ids
 * as value attributes. The returned root is not attached to the document, so the caller must
 * insert it.
 */
package blackboard.platform.coursecontent.impl;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.platform.coursecontent.GroupAssignment;
import blackboard.platform.coursecontent.GroupAssignmentXmlPersister;
import blackboard.xml.XmlUtil;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GroupAssignmentXmlPersisterImpl extends BaseXmlPersister
  implements GroupAssignmentXmlPersister, GroupAssignmentXmlDef
{
  private Element persist(GroupAssignment obj, Document doc)
    throws PersistenceException
  {
    Element rootElement = XmlUtil.buildElement(doc, "GROUPCONTENT", null);

    persistId(obj, rootElement);

    XmlUtil.buildChildValueElement(doc, rootElement, "GROUPNAME", obj.getGroupName());

    XmlUtil.buildChildValueElement(doc, rootElement, "ISASSIGNED", String.valueOf(obj.isAssigned()));
    Element groupElement = XmlUtil.buildChildElement(doc, rootElement, "GROUPID", null);
    // The record's group id is replaced with what persistMappedId returns, so persisting changes
    // the objects passed in.
    obj.setGroupId(persistMappedId(obj.getGroupId(), groupElement, "value"));

    Element contentElement = XmlUtil.buildChildElement(doc, rootElement, "CONTENTID", null);
    obj.setContentId(persistMappedId(obj.getContentId(), contentElement, "value"));
    return rootElement;
  }

  public Element persistList(List<GroupAssignment> list, Document doc)
    throws PersistenceException
  {
    Element rootElement = doc.createElement("GROUPCONTENTLIST");
    Iterator i = list.iterator();
    while (i.hasNext())
    {
      GroupAssignment obj = (GroupAssignment)i.next();
      rootElement.appendChild(persist(obj, doc));
    }
    return rootElement;
  }
}
