/*
 * Turns the XML of one course membership, or of a list of them, into CourseMembership objects.
 * load reads one element into a fresh membership. loadList walks the direct children of a list
 * element and hands each matching one to load. The InputStream forms parse the stream into a
 * document and pass its root element on. For role, flags and dates, the object's current value is
 * passed as the fallback to the XmlUtil parsers.
 */
package blackboard.persist.course.impl;

import blackboard.data.BbFile;
import blackboard.data.BbLink;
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
 * Builds CourseMembership objects from COURSEMEMBERSHIP or COURSEMEMBERSHIPS elements, in the
 * layout CourseMembershipXmlPersisterImpl writes. The course is not in the XML: the importer sets it.
 */
public class CourseMembershipXmlLoaderImpl extends BaseXmlLoader implements CourseMembershipXmlLoader, CourseMembershipXmlDef
{
  /**
   * Any element not named STR_XML_COURSEMEMBERSHIP is rejected with IllegalArgumentException, so a
   * list element passed here by mistake fails before any field is read.
   */
  public CourseMembership load(Element rootElement) throws IllegalArgumentException, PersistenceException
  {
    if(!rootElement.getNodeName().equals(STR_XML_COURSEMEMBERSHIP))
      throw new IllegalArgumentException();

    // The new object supplies the starting values that the getter calls below pass as fallbacks.
    CourseMembership obj = new CourseMembership();

    // loadId, inherited from BaseXmlLoader, reads the membership's own Id for its data type from
    // the root element.
    obj.setId(loadId(obj.getDataType(), rootElement));
    // The user Id text is parsed as an Id of User.DATA_TYPE through the persistence manager's
    // container.
    obj.setUserId(XmlUtil.parseId(_pm.getContainer(), User.DATA_TYPE,
                                  XmlUtil.getValueElementValue(rootElement, STR_XML_USERID)));
    // The role text is parsed into a CourseMembership.Role, with obj.getRole() passed as the
    // fallback value.
    obj.setRole((CourseMembership.Role)XmlUtil.parseBbEnum(XmlUtil.getValueElementValue(rootElement, STR_XML_ROLE),
                                                           CourseMembership.Role.class, obj.getRole()));

    // When no such child is found the result is null, and the membership gets no favourite links.
    Element linksElement = XmlUtil.getFirstNamedElement(rootElement, STR_XML_FAVORITELINKS, false);
    if (linksElement != null)
    {
      // getElementsByTagName searches all descendants in document order, not just direct children,
      // so LINK elements nested deeper in the block are also picked up.
      NodeList linkList = linksElement.getElementsByTagName(STR_XML_LINK);
      for (int nLoop = 0; nLoop < linkList.getLength(); nLoop++)
      {
        Element linkElement = (Element)linkList.item(nLoop);
        // The element's value, then its URL and description attributes, go to BbLink in that
        // order; under DOM rules a missing attribute reads as an empty string, not null.
        obj.appendFavoriteLink(new BbLink(XmlUtil.getValueElementValue(linkElement),
                                          linkElement.getAttribute(STR_XML_ATTR_URL),
                                          linkElement.getAttribute(STR_XML_ATTR_DESCRIPTION)));
      }
    }

    // An empty IMAGE means no image file.
    String strImage = XmlUtil.getValueElementValue(rootElement, STR_XML_IMAGE);
    if (strImage != null && strImage.length() > 0)
      obj.setImageFile(new BbFile(strImage));
    // These three text fields are set without any null or empty check, whatever getElementValue
    // returns for a missing element.
    obj.setIntroduction(XmlUtil.getElementValue(rootElement, STR_XML_INTRODUCTION));
    obj.setNotes(XmlUtil.getElementValue(rootElement, STR_XML_NOTES));
    obj.setPersonalInfo(XmlUtil.getElementValue(rootElement, STR_XML_PERSONALINFO));

    // FLAGS is optional, and without it all four flags keep the values the new membership started
    // with. The FLAGS and ISAVAILABLE names are written as literals here rather than taken from
    // CourseMembershipXmlDef.
    Element flagsElement = XmlUtil.getFirstNamedElement(rootElement, "FLAGS", false);
    if (flagsElement != null)
    {
      obj.setIsAvailable(
        XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "ISAVAILABLE"), obj.getIsAvailable()));
      obj.setHasCartridgeAccess(
        XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, STR_XML_HASCARTRIDGEACCESS), obj.getHasCartridgeAccess()));
      obj.setReceiveEmail(
        XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, STR_XML_RECEIVEEMAIL), obj.getReceiveEmail()));
      obj.setIncludedInRoster(
        XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, STR_XML_INCLUDEDINROSTER), obj.getIncludedInRoster()));
    }

    // loadDates, from BaseXmlLoader, is given the membership and returns the dates element. A null
    // result skips the enrollment and last access dates, which then keep their initial values.
    Element datesElement = loadDates(obj, rootElement);
    if (datesElement != null)
    {
      obj.setEnrollmentDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(datesElement, STR_XML_ENROLLMENT), obj.getEnrollmentDate()));
      obj.setLastAccessDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(datesElement, STR_XML_LASTACCESS), obj.getLastAccessDate()));
    }

    return obj;
  }

  /**
   * Any exception is wrapped in a PersistenceException carrying the localized message from the
   * common bundle. That includes the IllegalArgumentException from a wrongly named root, since it
   * is a RuntimeException caught by catch(Exception), so callers of this form never see it
   * directly.
   */
  public CourseMembership load(InputStream is) throws IllegalArgumentException, PersistenceException
  {
    try
    {
      return load(XmlUtil.createDocFromInputStream(is).getDocumentElement());
    }
    catch(Exception e)
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
      throw new PersistenceException(bundle.getString("common.error.parse.input.stream"), e);
    }
  }

  /**
   * Only direct children are examined. Text nodes, comments and elements with other names are
   * skipped, and deeper memberships are not searched. A list element with no matching children
   * gives an empty list.
   */
  public List<CourseMembership> loadList(Element rootElement) throws IllegalArgumentException, PersistenceException
  {
    if(!rootElement.getNodeName().equals(STR_XML_COURSEMEMBERSHIPS))
      throw new IllegalArgumentException();

    List<CourseMembership> list = new ArrayList<CourseMembership>();
    NodeList childList = rootElement.getChildNodes();
    for (int nLoop = 0; nLoop < childList.getLength(); nLoop++)
    {
      Node childNode = childList.item(nLoop);
      if ((childNode instanceof Element) && (childNode.getNodeName().equals(STR_XML_COURSEMEMBERSHIP)))
        list.add(load((Element)childNode));
    }

    return list;
  }

  /**
   * Works as the single-item stream form does: a parse failure and a wrongly named root both
   * surface as PersistenceException.
   */
  public List<CourseMembership> loadList(InputStream is) throws IllegalArgumentException, PersistenceException
  {
    try
    {
      return loadList(XmlUtil.createDocFromInputStream(is).getDocumentElement());
    }
    catch(Exception e)
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
      throw new PersistenceException(bundle.getString("common.error.parse.input.stream"), e);
    }
  }
}
