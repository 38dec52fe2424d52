/*
 * Rebuilds GroupUpload objects from XML: a GROUPUPLOADS root holding UPLOAD elements, each read
 * into a new GroupUpload. The stream entry point parses a document and hands its root to the
 * private list reader. That reader calls load once for each element child, and load fills the
 * object through a fixed sequence of helpers for the id, group id, course membership id, dates and
 * uploaded file. Ids are built with the persistence manager's container, and the FILE element goes
 * to an UploadedFileXmlLoader looked up by name.
 */
package blackboard.persist.content.impl;

import blackboard.data.content.GroupUpload;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.GroupUploadXmlLoader;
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

public class GroupUploadXmlLoaderImpl extends BaseXmlLoader
  implements GroupUploadXmlLoader, GroupUploadXmlDef
{
  public List<GroupUpload> loadList(InputStream inStream) throws PersistenceException
  {
    // Any exception from parsing or loading is caught here, including the IllegalArgumentException
    // for a wrong root or child name and a PersistenceException from a helper, and is rethrown as
    // a PersistenceException with the localized parse-error message.
    try
    {
      return loadList(XmlUtil.createDocFromInputStream(inStream).getDocumentElement());
    }
    catch (Exception e)
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
      throw new PersistenceException(bundle.getString("common.error.parse.input.stream"), e);
    }
  }

  private List<GroupUpload> loadList(Element rootElement) throws PersistenceException {
    if (!rootElement.getNodeName().equals("GROUPUPLOADS"))
    {
      throw new IllegalArgumentException();
    }

    List<GroupUpload> list = new ArrayList<>();
    NodeList childList = rootElement.getChildNodes();
    // Only element children are loaded, so whitespace text and comments between UPLOAD elements
    // are skipped. The result keeps document order, and a root with no element children gives an
    // empty list.
    for (int nLoop = 0; nLoop < childList.getLength(); nLoop++)
    {
      Node childNode = childList.item(nLoop);

      if (childNode instanceof Element)
      {
        // A child element with any name other than UPLOAD makes load throw, so one stray element
        // fails the whole list.
        list.add(load((Element)childNode));
      }
    }

    return list;
  }

  private GroupUpload load(Element rootElement) throws PersistenceException {
    assertIsGroupUploadElement(rootElement);

    GroupUpload groupUpload = new GroupUpload();

    loadId(groupUpload, rootElement);
    loadGroupId(groupUpload, rootElement);
    loadCourseMembershipId(groupUpload, rootElement);
    loadDates(groupUpload, rootElement);
    loadFile(groupUpload, rootElement);

    return groupUpload;
  }

  private void assertIsGroupUploadElement(Element rootElement) throws IllegalArgumentException {
    if (!rootElement.getNodeName().equals("UPLOAD"))
    {
      throw new IllegalArgumentException();
    }
  }

  private void loadId(GroupUpload groupUpload, Element rootElement) throws PersistenceException {
    groupUpload.setId(loadId(groupUpload.getDataType(), rootElement));
  }

  private void loadGroupId(GroupUpload groupUpload, Element rootElement) throws PersistenceException
  {
    String groupId = XmlUtil.getValueElementValue(rootElement, "GROUPID");
    groupUpload.setGroupId(XmlUtil.parseId(this._pm.getContainer(), Group.DATA_TYPE, groupId));
  }

  private void loadCourseMembershipId(GroupUpload groupUpload, Element rootElement) throws PersistenceException
  {
    String courseMembershipId = XmlUtil.getValueElementValue(rootElement, "COURSEMEMBERSHIPID");
    groupUpload.setCourseMembershipId(XmlUtil.parseId(this._pm.getContainer(), CourseMembership.DATA_TYPE, courseMembershipId));
  }

  private void loadDates(GroupUpload groupUpload, Element rootElement)
  {
    // The base class handles the shared dates element and returns it, so UPLOADED is read from
    // inside that element rather than from the UPLOAD element itself.
    Element datesElement = super.loadDates(groupUpload, rootElement);
    groupUpload.setUploadDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(datesElement, "UPLOADED")));
  }

  private void loadFile(GroupUpload groupUpload, Element rootElement) throws PersistenceException {
    UploadedFileXmlLoader loader = (UploadedFileXmlLoader)getLoader("UploadedFileXmlLoader");

    Element fileElement = XmlUtil.getFirstNamedElement(rootElement, "FILE");
    groupUpload.setFile(loader.load(fileElement));
  }
}
