/*
 * Serializes a list of course uploads into a DOM tree: persistList wraps one UPLOAD element per
 * upload inside a COURSEUPLOADS element, and persist fills each UPLOAD with its id, course
 * membership id, comments, status, dates and uploaded file. The writing goes through XmlUtil and
 * BaseXmlPersister helpers, and the file element comes from a separate persister looked up by
 * name. Persisting also changes each upload, because its course membership id is replaced with the
 * value returned by persistMappedId.
 */
package blackboard.persist.content.impl;

import blackboard.data.content.CourseUpload;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.CourseUploadXmlPersister;
import blackboard.persist.content.UploadedFileXmlPersister;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.xml.XmlUtil;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The persister class for CourseUpload objects.
 */
public class CourseUploadXmlPersisterImpl extends BaseXmlPersister implements CourseUploadXmlPersister, CourseUploadXmlDef
{
  ////////////////////////////////////////////////////////////////////////////
  // Methods implementing CourseUploadXmlPersister interface
  ////////////////////////////////////////////////////////////////////////////

  /* (non-Javadoc)
   * @see blackboard.persist.content.CourseUploadXmlPersister#persistList(java.util.List, org.w3c.dom.Document)
   */
  public Element persistList(List<CourseUpload> list, Document doc) throws PersistenceException
  {
    Element rootElement = doc.createElement("COURSEUPLOADS");
    // Children are appended in list order, and an empty list yields an empty COURSEUPLOADS
    // element.
    Iterator<CourseUpload> i = list.iterator();
    while (i.hasNext())
    {
      CourseUpload courseUpload = i.next();
      rootElement.appendChild(persist(courseUpload, doc));
    }

    return rootElement;
  }

  /**
   * Persists a CourseUpload object.
   */
  private Node persist(CourseUpload courseUpload, Document doc) throws PersistenceException
  {
    // The calls run in this order, so the children of UPLOAD appear as COURSEMEMBERSHIPID,
    // COMMENTS, STATUS, the dates element and then the file element; reordering the calls reorders
    // the XML.
    Element rootElement = createRootElement(courseUpload, doc);
    persistCourseMembershipId(courseUpload, doc, rootElement);
    persistComments(courseUpload, doc, rootElement);
    persistStatus(courseUpload, doc, rootElement);
    persistDates(courseUpload, doc, rootElement);
    persistFile(courseUpload, doc, rootElement);

    return rootElement;
  }

  /**
   * Creates the root element of the XML for a CourseUpload object.
   */
  private Element createRootElement(CourseUpload courseUpload, Document doc) throws PersistenceException
  {
    Element rootElement = doc.createElement("UPLOAD");
    super.persistId(courseUpload, rootElement);
    return rootElement;
  }

  /**
   * Persists the course membership Id to the XML.
   */
  private void persistCourseMembershipId(CourseUpload courseUpload, Document doc, Element rootElement) throws PersistenceException
  {
    Element cmiElement = XmlUtil.buildChildElement(doc, rootElement, "COURSEMEMBERSHIPID", null);
    // The id goes into the value attribute of a COURSEMEMBERSHIPID element built with no text, and
    // the result of persistMappedId is stored back on the upload, so this step changes the object
    // being serialized.
    courseUpload.setCourseMembershipId(persistMappedId(courseUpload.getCourseMembershipId(), cmiElement, "value"));
  }

  /**
   * Persists the comments to the XML.
   */
  private void persistComments(CourseUpload courseUpload, Document doc, Element rootElement)
  {
    XmlUtil.buildChildElement(doc, rootElement, "COMMENTS", courseUpload.getComments());
  }

  /**
   * Persists the status to the XML.
   */
  private void persistStatus(CourseUpload courseUpload, Document doc, Element rootElement)
  {
    XmlUtil.buildChildValueElement(doc, rootElement, "STATUS", XmlUtil.writeBbEnum(courseUpload.getStatus()));
  }

  /**
   * Persists the dates to the XML.
   */
  private void persistDates(CourseUpload courseUpload, Document doc, Element rootElement)
  {
    Element datesElement = super.persistDates(courseUpload, doc, rootElement);
    // UPLOADED is added inside the dates element that the base class creates, next to whatever
    // dates it already wrote there.
    XmlUtil.buildChildValueElement(doc, datesElement, "UPLOADED", XmlUtil.formatDate(courseUpload.getUploadDate()));
  }

  /**
   * Persist the file associated with the course upload.
   */
  private void persistFile(CourseUpload courseUpload, Document doc, Element rootElement) throws PersistenceException
  {
    // The file is serialized by the persister registered under this name and appended last; a
    // registration of another type fails at this cast with a ClassCastException.
    UploadedFileXmlPersister persister = (UploadedFileXmlPersister)getPersister("UploadedFileXmlPersister");
    Element fileElement = persister.persist(courseUpload.getFile(), doc);
    rootElement.appendChild(fileElement);
  }
}
