/*
 * Parses an XML stream into a list of CourseUpload objects. The public loadList builds a DOM and
 * passes its root to the private loadList, which requires a COURSEUPLOADS root and calls load for
 * each element child. load requires an UPLOAD element and fills in the id, course membership id,
 * comments, status, dates and file, in that order. Any exception raised while parsing or loading
 * is rethrown as a PersistenceException with the localized message
 * "common.error.parse.input.stream".
 */
package blackboard.persist.content.impl;

import blackboard.data.content.CourseUpload;
import blackboard.data.course.CourseMembership;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.CourseUploadXmlLoader;
import blackboard.persist.content.UploadedFileXmlLoader;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CourseUploadXmlLoaderImpl extends BaseXmlLoader implements
    CourseUploadXmlLoader, CourseUploadXmlDef
{

  public List<CourseUpload> loadList(InputStream inStream) throws PersistenceException
  {
    try
    {
      // The catch below takes every Exception, including the IllegalArgumentException thrown for a
      // wrong root or child name, so callers only ever see a PersistenceException.
      return loadList(XmlUtil.createDocFromInputStream(inStream).getDocumentElement());
    }
    catch (Exception e)
    {
      final BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle(
          "common");
      throw new PersistenceException(bundle.getString("common.error.parse.input.stream"), e);
    }
  }

  private List<CourseUpload> loadList(Element rootElement) throws PersistenceException
  {
    // A root element with any name other than COURSEUPLOADS is rejected.
    if (!rootElement.getNodeName().equals(STR_XML_COURSEUPLOADS))
    {
      throw new IllegalArgumentException();
    }
    List<CourseUpload> list = new ArrayList<CourseUpload>();
    NodeList childList = rootElement.getChildNodes();

    for (int nLoop = 0; nLoop < childList.getLength(); nLoop++)
    {
      Node childNode = childList.item(nLoop);
      // Only element children are loaded. Whitespace text nodes between UPLOAD elements are
      // skipped, but any non-UPLOAD element fails in assertIsCourseUploadElement.
      if (childNode instanceof Element)
      {
        list.add(load((Element) childNode));
      }
    }

    return list;
  }

  private CourseUpload load(Element rootElement) throws PersistenceException
  {
    assertIsCourseUploadElement(rootElement);
    CourseUpload courseUpload = new CourseUpload();
    loadId(courseUpload, rootElement);
    loadCourseMembershipId(courseUpload, rootElement);
    loadComments(courseUpload, rootElement);
    loadStatus(courseUpload, rootElement);
    loadDates(courseUpload, rootElement);
    loadFile(courseUpload, rootElement);
    return courseUpload;
  }

  private void assertIsCourseUploadElement(Element rootElement)
      throws IllegalArgumentException
  {
    if (!rootElement.getNodeName().equals(STR_XML_UPLOAD))
    {
      throw new IllegalArgumentException();
    }
  }

  private void loadId(CourseUpload courseUpload, Element rootElement)
      throws PersistenceException
  {
    courseUpload.setId(loadId(courseUpload.getDataType(), rootElement));
  }

  private void loadCourseMembershipId(CourseUpload courseUpload, Element rootElement)
      throws PersistenceException
  {
    String courseMembershipId = XmlUtil.getValueElementValue(rootElement,
        STR_XML_COURSEMEMBERSHIPID);
    // The membership id string is parsed with the container from _pm, using the CourseMembership
    // data type.
    courseUpload.setCourseMembershipId(XmlUtil.parseId(_pm.getContainer(),
        CourseMembership.DATA_TYPE, courseMembershipId));
  }

  private void loadComments(CourseUpload courseUpload, Element rootElement)
  {
    // Comments are read with getElementValue, unlike the membership id and status, which use
    // getValueElementValue.
    String comments = XmlUtil.getElementValue(rootElement, STR_XML_COMMENTS);
    courseUpload.setComments(comments);
  }

  private void loadStatus(CourseUpload courseUpload, Element rootElement)
  {
    String status = XmlUtil.getValueElementValue(rootElement, STR_XML_STATUS);
    // The status text is parsed as a BbEnum of the CourseUpload.Status class.
    courseUpload.setStatus((CourseUpload.Status) XmlUtil.parseBbEnum(status,
        CourseUpload.Status.class));
  }

  private void loadDates(CourseUpload courseUpload, Element rootElement)
  {
    // The inherited loadDates returns the dates element, and the UPLOADED value is read from
    // inside that element.
    Element datesElement = super.loadDates(courseUpload, rootElement);
    courseUpload.setUploadDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(
        datesElement, STR_XML_UPLOADED)));
  }

  private void loadFile(CourseUpload courseUpload, Element rootElement)
      throws PersistenceException
  {
    final UploadedFileXmlLoader loader = (UploadedFileXmlLoader) getLoader("UploadedFileXmlLoader");
    // Only the first FILE element is used, and it is passed to the UploadedFileXmlLoader.
    Element fileElement = XmlUtil.getFirstNamedElement(rootElement, "FILE");
    courseUpload.setFile(loader.load(fileElement));
  }
}
