/*
 * Serializes content handlers into DOM elements. persist builds one CONTENTHANDLER element from a
 * handler's id and properties, and persistList puts the element for each handler of a list under a
 * CONTENTHANDLERS element. The caller's Document creates every element, and the root is returned
 * to the caller rather than attached to the document.
 */
package blackboard.platform.plugin.impl;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.platform.plugin.ContentHandler;
import blackboard.platform.plugin.ContentHandlerXmlPersister;
import blackboard.xml.XmlUtil;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ContentHandlerXmlPersisterImpl
  extends BaseXmlPersister
  implements ContentHandlerXmlPersister,
             ContentHandlerXmlDef
{
  public Element persist(ContentHandler obj, Document doc)
    throws PersistenceException
  {
    Element rootElement = doc.createElement("CONTENTHANDLER");
    // The inherited persistId writes the handler's id onto the root element before any child
    // elements are added.
    persistId(obj, rootElement);
    XmlUtil.buildChildElement(doc, rootElement, "ICONLIST", obj.getIconList());
    XmlUtil.buildChildElement(doc, rootElement, "NAME", obj.getName());
    XmlUtil.buildChildElement(doc, rootElement, "HANDLE", obj.getHandle());
    XmlUtil.buildChildElement(doc, rootElement, "ICONTOOLBAR", obj.getIconToolbar());
    XmlUtil.buildChildElement(doc, rootElement, "ICONLIST", obj.getIconList());
    XmlUtil.buildChildElement(doc, rootElement, "HTTPCREATE", obj.getHttpActionCreate());
    XmlUtil.buildChildElement(doc, rootElement, "HTTPMODIFY", obj.getHttpActionModify());
    XmlUtil.buildChildElement(doc, rootElement, "HTTPREMOVE", obj.getHttpActionRemove());
    // The availability flag is stored as the text "true" or "false" through String.valueOf.
    XmlUtil.buildChildElement(doc, rootElement, "AVAILABLEIND", String.valueOf(obj.isAvailable()));
    XmlUtil.buildChildElement(doc, rootElement, "HTTPVIEW", obj.getHttpActionView());
    XmlUtil.buildChildElement(doc, rootElement, "HTTPCPVIEW", obj.getHttpActionCpView());
    XmlUtil.buildChildElement(doc, rootElement, "APPLICATION", obj.getApplication());
    return rootElement;
  }

  public Element persistList(List<ContentHandler> list, Document doc)
    throws PersistenceException
  {
    Element rootElement = doc.createElement("CONTENTHANDLERS");
    for(Iterator<ContentHandler> i = list.iterator(); i.hasNext();)
    {
      // Each handler goes through persist, so the children follow the list's iteration order, and
      // an empty list yields an empty CONTENTHANDLERS element.
      rootElement.appendChild(persist(i.next(), doc));
    }
    return rootElement;
  }
}
