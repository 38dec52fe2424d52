/*
 * Builds a DOM element named LINK from a Link, holding its id, a TITLE value, a FLAGS child with
 * ISAVAILABLE, and REFERRER and REFERREDTO children. Each of the last two carries an id attribute
 * and a type attribute written from the link's enum.
 */
package blackboard.persist.content.impl;

import blackboard.data.content.Link;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.LinkXmlPersister;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.xml.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LinkXmlPersisterImpl extends BaseXmlPersister implements LinkXmlPersister, LinkXmlDef
{
  public Element persist(final Link obj, final Document doc) throws PersistenceException
  {
    Element rootElement = XmlUtil.buildElement(doc, "LINK", null);

    persistId(obj, rootElement);

    XmlUtil.buildChildValueElement(doc, rootElement, "TITLE", obj.getTitle());

    Element flagsElement = XmlUtil.buildChildElement(doc, rootElement, "FLAGS", null);

    XmlUtil.buildChildValueElement(doc, flagsElement, "ISAVAILABLE", String.valueOf(obj.getIsAvailable()));

    Element refElement = XmlUtil.buildChildElement(doc, rootElement, "REFERRER", null);
    // The id returned by persistMappedId is stored back on the link, so this call changes the Link
    // it serializes as well as the document.
    obj.setReferrerId(persistMappedId(obj.getReferrerId(), refElement, "id"));
    refElement.setAttribute("type", XmlUtil.writeBbEnum(obj.getReferrerType()));

    Element refdElement = XmlUtil.buildChildElement(doc, rootElement, "REFERREDTO", null);
    obj.setReferredToId(persistMappedId(obj.getReferredToId(), refdElement, "id"));
    refdElement.setAttribute("type", XmlUtil.writeBbEnum(obj.getReferredToType()));

    return rootElement;
  }
}
