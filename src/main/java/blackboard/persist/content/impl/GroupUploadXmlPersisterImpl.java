/*
 * Writes a list of GroupUpload objects as a GROUPUPLOADS element with one UPLOAD element per
 * object, using the element names the matching XML loader reads. Each UPLOAD gets its id, then
 * GROUPID and COURSEMEMBERSHIPID children, the dates element, and finally the FILE element
 * produced by an UploadedFileXmlPersister looked up by name.
 */
package blackboard.persist.content.impl;

import blackboard.data.content.GroupUpload;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.GroupUploadXmlPersister;
import blackboard.persist.content.UploadedFileXmlPersister;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.xml.XmlUtil;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class GroupUploadXmlPersisterImpl extends BaseXmlPersister
  implements GroupUploadXmlPersister, GroupUploadXmlDef
{
  public Element persistList(List<GroupUpload> list, Document doc)
    throws PersistenceException
  {
    // The root is created from doc but not attached to it, so the caller must append the returned
    // element where it belongs.
    Element rootElement = doc.createElement("GROUPUPLOADS");

    Iterator<GroupUpload> i = list.iterator();
    while (i.hasNext())
    {
      rootElement.appendChild(persist(i.next(), doc));
    }

    return rootElement;
  }

  private Node persist(GroupUpload groupUpload, Document doc)
    throws PersistenceException
  {
    Element rootElement = createRootElement(groupUpload, doc);

    persistGroupId(groupUpload, doc, rootElement);
    persistCourseMembershipId(groupUpload, doc, rootElement);
    persistDates(groupUpload, doc, rootElement);
    persistFile(groupUpload, doc, rootElement);

    return rootElement;
  }

  private Element createRootElement(GroupUpload groupUpload, Document doc) throws PersistenceException
  {
    Element rootElement = doc.createElement("UPLOAD");
    persistId(groupUpload, rootElement);
    return rootElement;
  }

  private void persistGroupId(GroupUpload groupUpload, Document doc, Element rootElement) throws PersistenceException
  {
    Element giElement = XmlUtil.buildChildElement(doc, rootElement, "GROUPID", null);
    // The element is built with no value and persistMappedId fills its value attribute. The id it
    // returns is written back onto the GroupUpload, so persisting can change the passed object's
    // group id; the course membership id below is handled the same way.
    groupUpload.setGroupId(persistMappedId(groupUpload.getGroupId(), giElement, "value"));
  }

  private void persistCourseMembershipId(GroupUpload groupUpload, Document doc, Element rootElement) throws PersistenceException
  {
    Element cmiElement = XmlUtil.buildChildElement(doc, rootElement, "COURSEMEMBERSHIPID", null);
    groupUpload.setCourseMembershipId(persistMappedId(groupUpload.getCourseMembershipId(), cmiElement, "value"));
  }

  private void persistDates(GroupUpload groupUpload, Document doc, Element rootElement)
  {
    Element datesElement = super.persistDates(groupUpload, doc, rootElement);
    // UPLOADED goes inside the dates element returned by the base class, which is where the loader
    // looks for it.
    XmlUtil.buildChildValueElement(doc, datesElement, "UPLOADED", XmlUtil.formatDate(groupUpload.getUploadDate()));
  }

  private void persistFile(GroupUpload groupUpload, Document doc, Element rootElement) throws PersistenceException
  {
    UploadedFileXmlPersister persister = (UploadedFileXmlPersister)getPersister("UploadedFileXmlPersister");
    Element fileElement = persister.persist(groupUpload.getFile(), doc);
    // Appended last, so FILE follows the dates in each UPLOAD element.
    rootElement.appendChild(fileElement);
  }
}
