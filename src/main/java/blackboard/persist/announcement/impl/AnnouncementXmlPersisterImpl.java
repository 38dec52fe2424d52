/*
 * Writes an Announcement as an ANNOUNCEMENT element in the given document and returns that
 * element, using the element names AnnouncementXmlLoaderImpl reads. Simple fields become value
 * elements. The body's text and its formatting type, split into two flags, go under DESCRIPTION.
 */
package blackboard.persist.announcement.impl;

import blackboard.data.announcement.Announcement;
import blackboard.persist.PersistenceException;
import blackboard.persist.announcement.AnnouncementXmlPersister;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.xml.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implementation of an Announcement entity xml persister.
 *
 */
public class AnnouncementXmlPersisterImpl
  extends BaseXmlPersister
  implements AnnouncementXmlPersister, AnnouncementXmlDef
{
  public Element persist(Announcement obj, Document doc)
    throws PersistenceException
  {
    Element rootElement = XmlUtil.buildElement(doc, STR_XML_ANNOUNCEMENT, null);
    persistId(obj,  rootElement);
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_TITLE, obj.getTitle());

    Element bodyElement = XmlUtil.buildChildElement(doc, rootElement, STR_XML_DESCRIPTION, null);
    XmlUtil.buildChildElement(doc, bodyElement, STR_XML_TEXT, obj.getBody().getText());

    // Announcement body uses FormattedText; its type is stored as flags
    Element bodyFlagsElement = XmlUtil.buildChildElement(doc, bodyElement, "FLAGS",
        null);
    // The body type is split into an HTML flag and a literal-newline flag; the loader rebuilds the
    // type from the same pair with flagsToType.
    XmlUtil.buildChildValueElement(doc, bodyFlagsElement, STR_XML_ISHTML,
        String.valueOf(DbFormattedTextMapping.typeToHtmlInd(obj.getBody().getType())));
    XmlUtil.buildChildValueElement(doc, bodyFlagsElement, STR_XML_ISNEWLINELITERAL,
        String.valueOf(DbFormattedTextMapping.typeToLineBreakInd(obj.getBody().getType())));

    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_ISPERMANENT, String.valueOf(obj.getIsPermanent()));

    Element userElement = XmlUtil.buildChildElement(doc, rootElement, STR_XML_USERID, null);
    // The id returned by persistMappedId replaces the creator id on obj, so persisting can change
    // the object passed in.
    obj.setCreatorUserId(persistMappedId(obj.getCreatorUserId(), userElement, STR_XML_ATTR_VALUE));

    Element datesElement = persistDates(obj, doc, rootElement);
    // Restriction dates go into the element returned by persistDates, which is where the loader
    // looks for them through loadDates.
    XmlUtil.buildChildValueElement(doc, datesElement, STR_XML_RESTRICTSTART,
      XmlUtil.formatDate(obj.getRestrictionStartDate()));
    XmlUtil.buildChildValueElement(doc, datesElement, STR_XML_RESTRICTEND,
      XmlUtil.formatDate(obj.getRestrictionEndDate()));

    // Position is written as its decimal value; the loader reads it back with -1 as the fallback.
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_ORDERNUM, String.valueOf(obj.getPosition()));

    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_TITLECOLOR, obj.getTitleColor());

    return rootElement;
  }
}
