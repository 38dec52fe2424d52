package blackboard.persist.course.impl;

import blackboard.data.BbFile;
import blackboard.data.BbLink;
import blackboard.data.content.CourseUpload;
import blackboard.data.content.UploadedFile;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseMembershipXmlLoader;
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

/**
 * This class provides an XML oriented interface to the data in a CourseMembership object
 *
 *
 */
public class CourseMembershipXmlLoaderImpl_Bb5x extends BaseXmlLoader implements CourseMembershipXmlLoader,
    CourseMembershipXmlDef_Bb5x
{

  /**
   * This will create and load a CourseMembership object from the DOM representation of the CourseMembership. It
   * extracts values from the root node.
   *
   * @param rootElement
   *          Root XML element.
   *
   * @return CourseMembership object.
   *
   * @throws IllegalArgumentException
   *           Invalid Argument
   * @throws PersistenceException
   *           Failure to load.
   */
  @Override
  public CourseMembership load(Element rootElement)
      throws IllegalArgumentException, PersistenceException
  {

    // Only a root named exactly USER is accepted; the name check is case-sensitive, and any other
    // root throws before an object is built.
    if (!rootElement.getNodeName().equals("USER"))
    {
      // rootElement is not a node for a single CourseMembership
      throw new IllegalArgumentException();
    }
    CourseMembership obj = new CourseMembership();

    obj.setId(loadId(obj.getDataType(), rootElement));
    // The user id is parsed from the membership id's external string, so the user id always equals
    // the membership id read from this element.
    obj.setUserId(XmlUtil.parseId(_pm.getContainer(), User.DATA_TYPE, obj.getId().toExternalString()));

    // Personal page
    Element pageElement = XmlUtil.getFirstNamedElement(rootElement, "PERSONALPAGE", false);
    // PERSONALPAGE is optional; when it is absent, introduction, personal info, image and favorite
    // links stay at their defaults.
    if (pageElement != null)
    {
      obj.setIntroduction(XmlUtil.getElementValue(pageElement, "TITLE"));

      obj.setPersonalInfo(XmlUtil.getElementValue(pageElement, "DESCRIPTION"));

      // The BbFile is created even when no IMAGE value is present, so the image file is set
      // whenever PERSONALPAGE exists.
      obj.setImageFile(new BbFile(XmlUtil.getValueElementValue(pageElement, "IMAGE")));

      Element linksElement = XmlUtil.getFirstNamedElement(pageElement, "LINKLIST", false);
      if (linksElement != null)
      {
        int nLoop = 0;
        Element linkElement = null;
        String strName = null;
        String strUrl = null;
        String strDesc = null;
        // getElementsByTagName searches every depth under LINKLIST, so nested LINK elements are
        // appended as well, in document order.
        NodeList linkList = linksElement.getElementsByTagName("LINK");
        // item() returns null once the index passes the end of the list, which ends the loop;
        // links are appended in document order.
        while ((linkElement = (Element) linkList.item(nLoop++)) != null)
        {
          // The URL comes from the href attribute, while the title and text come from child
          // elements.
          strUrl = linkElement.getAttribute("href");
          strName = XmlUtil.getElementValue(linkElement, "TITLE");
          strDesc = XmlUtil.getElementValue(linkElement, "TEXT");
          obj.appendFavoriteLink(new BbLink(strName, strUrl, strDesc));
        }
      }
    }

    // Digital dropbox files
    Element fileElement = XmlUtil.getFirstNamedElement(rootElement, "FILES", false);
    if (fileElement != null)
    {
      NodeList file_nodes = fileElement.getChildNodes();
      List<CourseUpload> course_files = new ArrayList<CourseUpload>();

      // Only direct children are scanned, so FILE elements nested deeper are ignored, and text and
      // whitespace nodes are skipped.
      for (int i = 0; i < file_nodes.getLength(); i++)
      {
        Node node = file_nodes.item(i);
        if ((node.getNodeType() == Node.ELEMENT_NODE) && (node.getNodeName().equals("FILE")))
        {
          CourseUpload cf = loadDigitalDropbox((Element) node);
          if (cf != null)
            course_files.add(cf);
        }
      }

      // The attribute is set only when at least one file was loaded; an empty FILES element leaves
      // digital_dropbox unset.
      if (course_files != null && course_files.size() > 0)
      {
        obj.getBbAttributes().setObject("digital_dropbox", course_files);
      }
    }

    // Membership info
    Element membersElement = XmlUtil.getFirstNamedElement(rootElement, "MEMBERSHIPS", false);
    if (membersElement != null)
    {
      // STUDENT is the fallback for a missing, empty or unrecognised ROLE, but only when
      // MEMBERSHIPS exists; otherwise setRole is never called.
      CourseMembership.Role eRole = CourseMembership.Role.STUDENT;
      String strRole = XmlUtil.getValueElementValue(membersElement, "ROLE");
      if (strRole != null && strRole.length() != 0)
      {
        if (strRole.equalsIgnoreCase("Student"))
        {
          eRole = CourseMembership.Role.STUDENT;
        }
        else if (strRole.equalsIgnoreCase("Instructor"))
        {
          eRole = CourseMembership.Role.INSTRUCTOR;
        }
        else if (strRole.equalsIgnoreCase("TeachingAssistant"))
        {
          eRole = CourseMembership.Role.TEACHING_ASSISTANT;
        }
        else if (strRole.equalsIgnoreCase("Grader"))
        {
          eRole = CourseMembership.Role.GRADER;
        }
        else if (strRole.equalsIgnoreCase("CourseManager"))
        {
          // The XML name CourseManager maps to COURSE_BUILDER, and Undefined maps to GUEST;
          // matching ignores case.
          eRole = CourseMembership.Role.COURSE_BUILDER;
        }
        else if (strRole.equalsIgnoreCase("Undefined"))
        {
          eRole = CourseMembership.Role.GUEST;
        }
      }
      obj.setRole(eRole);
    }

    return obj;
  }

  /**
   * This will create and load a CourseMembership object from the DOM representation of the CourseMembership.
   *
   * @param is
   *          InputStream of document.
   *
   * @return CourseMembership object.
   *
   * @throws IllegalArgumentException
   *           Invalid argument
   * @throws PersistenceException
   *           Failure to load.
   */
  @Override
  public CourseMembership load(InputStream is)
      throws IllegalArgumentException, PersistenceException
  {
    try
    {
      return load(XmlUtil.createDocFromInputStream(is).getDocumentElement());
    }
    catch (Exception e)
    {
      // Every failure, including IllegalArgumentException from a wrong root, is wrapped into a
      // PersistenceException with the localized parse message.
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
      throw new PersistenceException(bundle.getString("common.error.parse.input.stream"), e);
    }
  }

  /**
   * This will create and load a List<CourseMembership> object from the DOM representation of the CourseMembership. It
   * extracts values from the root node.
   *
   * @param rootElement
   *          Root XML element.
   *
   * @return List<CourseMembership> object.
   *
   * @throws IllegalArgumentException
   *           Invalid argument
   * @throws PersistenceException
   *           Failure to load.
   */
  @Override
  public List<CourseMembership> loadList(Element rootElement)
      throws IllegalArgumentException, PersistenceException
  {
    // The list root must be named exactly USERS; only its direct USER element children are loaded,
    // and any other children are skipped.
    if (!rootElement.getNodeName().equals("USERS"))
    {
      // rootElement is not a node for a CourseMembership
      throw new IllegalArgumentException();
    }

    List<CourseMembership> list = new ArrayList<CourseMembership>();
    NodeList childList = rootElement.getChildNodes();
    for (int nLoop = 0; nLoop < childList.getLength(); nLoop++)
    {
      Node childNode = childList.item(nLoop);
      if ((childNode instanceof Element) && childNode.getNodeName().equals("USER"))
      {
        // A USER that fails to load aborts the whole list, so no partial list is returned.
        list.add(load((Element) childNode));
      }
    }

    return list;
  }

  /**
   * This will create and load a List<CourseMembership> object from the DOM representation of the CourseMembership.
   *
   * @param is InputStream of document
   * @return List<CourseMembership> object
   * @throws IllegalArgumentException Invalid argument
   * @throws PersistenceException Failure to load
   */
  @Override
  public List<CourseMembership> loadList(InputStream is)
      throws IllegalArgumentException, PersistenceException
  {
    try
    {
      return loadList(XmlUtil.createDocFromInputStream(is).getDocumentElement());
    }
    catch (Exception e)
    {
      // As with the single load, any parse or load error is rethrown as a PersistenceException
      // that keeps the cause.
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
      throw new PersistenceException(bundle.getString("common.error.parse.input.stream"), e);
    }
  }
  
  /**
   * This will create and load a CourseUpload object from the DOM representation of a dropbox file. It
   * extracts values from the given node.
   *
   * @param file_node
   *          FILE XML element.
   *
   * @return CourseUpload object.
   *
   */
  @SuppressWarnings("deprecation")
  public CourseUpload loadDigitalDropbox (Element file_node)
  {
    CourseUpload obj = new CourseUpload();

    UploadedFile uploaded_file = new UploadedFile();

    // File info
    String file_uid = file_node.getAttribute("value");
    // getAttribute returns an empty string rather than null for a missing attribute, so file_uid
    // is normally stored even when the attribute is absent.
    if (file_uid != null)
    {
      uploaded_file.getBbAttributes().setObject("file_uid", file_uid);
    }
    uploaded_file.setFileName(file_node.getAttribute("source"));
    uploaded_file.setLinkName(file_node.getAttribute("title"));
    // Imported dropbox files always start out as not recycled.
    uploaded_file.setRecycled(false);
    obj.setFile(uploaded_file);

    // Status value
    String status = XmlUtil.getFirstNamedElement(file_node, "STATUS").getAttribute("value");
    if (status != null)
    {
      // The XML value "returned" maps to RECEIVED; any other unrecognised value falls back to
      // DEFAULT.
      if (status.equals("returned"))
        obj.setStatus(CourseUpload.Status.RECEIVED);
      else if (status.equals("sent"))
        obj.setStatus(CourseUpload.Status.SENT);
      else if (status.equals("added"))
        obj.setStatus(CourseUpload.Status.ADDED);
      else
        obj.setStatus(CourseUpload.Status.DEFAULT);
    }
    else
    {
      obj.setStatus(CourseUpload.Status.DEFAULT);
    }

    // Comments field
    obj.setComments(XmlUtil.getElementValue(file_node, "COMMENT"));
    
    // Date information
    Element datesElement = XmlUtil.getFirstNamedElement(file_node, "DATES", false);
    // Without DATES, the upload and modified dates keep their defaults.
    if (datesElement != null)
    {
      obj.setUploadDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(datesElement, "CREATED")));
      obj.setModifiedDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(datesElement, "UPDATED")));
    }
    
    return obj;
  }

}
