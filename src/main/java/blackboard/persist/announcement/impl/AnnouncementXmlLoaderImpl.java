/*
 * Builds an Announcement from an ANNOUNCEMENT element, reading the same element names
 * AnnouncementXmlPersisterImpl writes. Fields come from child value elements, and several fall
 * back to defaults when absent instead of failing. The stream overload parses a document and
 * delegates to the element overload.
 */
package blackboard.persist.announcement.impl;

import blackboard.base.FormattedText;
import blackboard.data.announcement.Announcement;
import blackboard.data.user.User;
import blackboard.persist.PersistenceException;
import blackboard.persist.announcement.AnnouncementXmlLoader;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.xml.XmlUtil;

import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implementation of an Announcement entity xml loader.
 *
 */
public class AnnouncementXmlLoaderImpl
    extends BaseXmlLoader
    implements AnnouncementXmlLoader, AnnouncementXmlDef
{
  public Announcement load(Element rootElement)
    throws IllegalArgumentException, PersistenceException
  {
    // Any other root name is rejected before an object is created.
    if(rootElement.getNodeName().equals(STR_XML_ANNOUNCEMENT) == false)
      throw new IllegalArgumentException();

    Announcement obj = new Announcement();
    obj.setId(loadId(obj.getDataType(), rootElement));

    obj.setTitle(XmlUtil.getValueElementValue(rootElement,  STR_XML_TITLE));

    // Announcement body uses FormattedText
    obj.setBody(new FormattedText(XmlUtil.getElementValue(rootElement, STR_XML_TEXT),
        DbFormattedTextMapping.flagsToType(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(rootElement, STR_XML_ISHTML)),
                                           XmlUtil.parseBoolean(XmlUtil.getValueElementValue(rootElement, STR_XML_ISNEWLINELITERAL)))));

    // The fallback is the value a fresh Announcement already holds, so a missing ISPERMANENT
    // leaves it unchanged.
    obj.setIsPermanent(XmlUtil.parseBoolean(
        XmlUtil.getValueElementValue(rootElement, STR_XML_ISPERMANENT), obj.getIsPermanent()));

    String strUserId = XmlUtil.getValueElementValue(rootElement, STR_XML_USERID);

        // USERID is parsed as a User id within the persistence manager's container.
        obj.setCreatorUserId(XmlUtil.parseId(_pm.getContainer(), User.DATA_TYPE, strUserId));

    Element datesElement = loadDates(obj, rootElement);
    // Without a dates element the restriction dates stay as constructed; inside it, a missing
    // start or end date becomes null.
    if (datesElement != null)
    {
      obj.setRestrictionStartDate(XmlUtil.parseDate(
        XmlUtil.getValueElementValue(datesElement, STR_XML_RESTRICTSTART), null));
      obj.setRestrictionEndDate(XmlUtil.parseDate(
        XmlUtil.getValueElementValue(datesElement, STR_XML_RESTRICTEND), null));
    }

    // A missing ORDERNUM gives position -1.
    obj.setPosition(XmlUtil.parseInteger(
        XmlUtil.getValueElementValue(rootElement, STR_XML_ORDERNUM), -1));
    obj.setTitleColor(XmlUtil.getValueElementValue(rootElement,  STR_XML_TITLECOLOR));

    return obj;
  }

  public Announcement load( InputStream is )
    throws IllegalArgumentException, PersistenceException
  {
        try
        {
          Document doc = XmlUtil.createDocFromInputStream(is);
          return load(doc.getDocumentElement());
        }
        catch(Exception e)
        {
            // Everything is wrapped here, including the IllegalArgumentException for a wrong root
            // name, so this overload only surfaces PersistenceException.
            throw new PersistenceException("Unable to parse provided InputStream.", e);
        }
  }
}
