/*
 * Builds Conference objects from XML. load checks that the root is CONFERENCE, then reads the id,
 * title, optional description, area, icon, group id, optional FLAGS and dates. loadList walks the
 * direct children of a CONFERENCES root and calls load on each child named CONFERENCE. The
 * InputStream overloads parse a document and delegate to these, turning any failure into a
 * PersistenceException.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.base.BbList;
import blackboard.base.FormattedText;
import blackboard.data.BbFile;
import blackboard.data.course.Group;
import blackboard.data.discussionboard.Conference;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.ConferenceXmlLoader;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.xml.XmlUtil;

import java.io.InputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConferenceXmlLoaderImpl extends BaseXmlLoader implements ConferenceXmlLoader, ConferenceXmlDef
{
  public Conference load(Element rootElement) throws IllegalArgumentException, PersistenceException
  {
    // A root with the wrong name is rejected with a message-less IllegalArgumentException before
    // any field is read.
    if (!(rootElement.getNodeName().equals(STR_XML_CONFERENCE))) {
      throw new IllegalArgumentException();
    }

    Conference obj = new Conference();
    // set up the common object properties (Unique ID)
    obj.setId(loadId(obj.getDataType(), rootElement));

    obj.setTitle(XmlUtil.getValueElementValue(rootElement, STR_XML_TITLE));

    Element descElement = XmlUtil.getFirstNamedElement(rootElement, STR_XML_DESCRIPTION, false);
    // When there is no DESCRIPTION element, the description is left as the new Conference set it.
    if (descElement != null) {
      // The text comes from the TEXT child, and its format comes from the TYPE value as converted
      // by stringToType.
      obj.setDescription(new FormattedText(XmlUtil.getElementValue(descElement, STR_XML_TEXT),
          DbFormattedTextMapping.stringToType(XmlUtil.getValueElementValue(descElement, STR_XML_TYPE))));
    }

    obj.setArea(XmlUtil.getValueElementValue(rootElement, STR_XML_AREA));
    // The icon is always set to a new BbFile built from whatever the ICON lookup returns.
    obj.setIcon(new BbFile(XmlUtil.getValueElementValue(rootElement, STR_XML_ICON)));

    String strGroupId = XmlUtil.getValueElementValue(rootElement,STR_XML_GROUPID);
    obj.setGroupId(XmlUtil.parseId(_pm.getContainer(), Group.DATA_TYPE, strGroupId));

    Element flagsElement = XmlUtil.getFirstNamedElement(rootElement, "FLAGS", false);
    if (flagsElement != null) {
      // The conference's current availability is passed as the fallback, so a missing or
      // unparsable ISAVAILABLE keeps that value.
      obj.setIsAvailable(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "ISAVAILABLE"),
          obj.getIsAvailable()));
    }

    loadDates(obj, rootElement);

    return obj;
  }

  public Conference load(InputStream is) throws IllegalArgumentException, PersistenceException
  {
    try {
      return load(XmlUtil.createDocFromInputStream(is).getDocumentElement());
    }
    catch (Exception e) {
      throw new PersistenceException("Unable to parse provided InputStream.", e);
    }
  }

  public BbList<Conference> loadList(Element rootElement) throws IllegalArgumentException, PersistenceException
  {
    if (!(rootElement.getNodeName().equals(STR_XML_CONFERENCES))) {
      throw new IllegalArgumentException();
    }

    BbList<Conference> list = new BbList<Conference>();

    NodeList childList = rootElement.getChildNodes();
    // Only direct children are examined, and whitespace text nodes or other elements are skipped.
    // A CONFERENCES root with no CONFERENCE children returns an empty list.
    for (int nLoop = 0; (nLoop < childList.getLength()); nLoop++) {
      Node childNode = childList.item(nLoop);

      if ((childNode instanceof Element) && childNode.getNodeName().equals(STR_XML_CONFERENCE)) {
        list.add(load((Element) childNode));
      }
    }

    return list;
  }

  public BbList<Conference> loadList(InputStream is) throws IllegalArgumentException, PersistenceException
  {
    try {
      return loadList(XmlUtil.createDocFromInputStream(is).getDocumentElement());
    }
    catch (Exception e) {
      throw new PersistenceException("Unable to parse provided InputStream.", e);
    }
  }
}
