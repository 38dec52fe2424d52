/*
 * Builds ContentHandler objects from XML. The element method handles one CONTENTHANDLER element,
 * and the list method handles a CONTENTHANDLERS element by loading each direct child element of
 * that name in document order. The InputStream overloads parse the stream into a DOM and pass the
 * root element to the matching element method. They wrap any failure in PersistenceException,
 * including the IllegalArgumentException raised for a wrong root name.
 */
package blackboard.platform.plugin.impl;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.platform.plugin.ContentHandler;
import blackboard.platform.plugin.ContentHandlerXmlLoader;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ContentHandlerXmlLoaderImpl extends BaseXmlLoader implements ContentHandlerXmlLoader,
    ContentHandlerXmlDef
{

  public ContentHandler load(Element rootElement) throws IllegalArgumentException,
      PersistenceException
  {
    if(!rootElement.getNodeName().equals(STR_XML_CONTENTHANDLER))
      throw new IllegalArgumentException();

    ContentHandler obj = new ContentHandler();

    // The id comes from the base loader's loadId, keyed by the new object's data type.
    obj.setId(loadId(obj.getDataType(), rootElement));
    obj.setIconList(XmlUtil.getElementValue(rootElement, STR_XML_ICON_LIST));
    obj.setName(XmlUtil.getElementValue(rootElement, STR_XML_NAME));
    obj.setHandle(XmlUtil.getElementValue(rootElement, STR_XML_HANDLE));
    obj.setIconToolbar(XmlUtil.getElementValue(rootElement, STR_XML_ICON_TOOLBAR));
    obj.setIconList(XmlUtil.getElementValue(rootElement, STR_XML_ICON_LIST));
    obj.setHttpActionCreate(XmlUtil.getElementValue(rootElement, STR_XML_ACTION_HTTP_CREATE));
    obj.setHttpActionModify(XmlUtil.getElementValue(rootElement, STR_XML_ACTION_HTTP_MODIFY));
    obj.setHttpActionRemove(XmlUtil.getElementValue(rootElement, STR_XML_ACTION_HTTP_REMOVE));
    // The new object's current availability is passed as the fallback, so the value it starts with
    // is kept when parseBoolean falls back.
    obj.isAvailable(XmlUtil.parseBoolean(XmlUtil.getElementValue(rootElement, STR_XML_AVAILABLE_IND), obj.isAvailable()));
    obj.setHttpActionView(XmlUtil.getElementValue(rootElement, STR_XML_ACTION_HTTP_VIEW));
    obj.setHttpActionCpView(XmlUtil.getElementValue(rootElement, STR_XML_ACTION_HTTP_CP_VIEW));
    obj.setApplication(XmlUtil.getElementValue(rootElement, STR_XML_APPLICATION));
    return obj;
  }

  public ContentHandler load(InputStream is) throws IllegalArgumentException, PersistenceException
  {
    try
    {
      return load(XmlUtil.createDocFromInputStream(is).getDocumentElement());
    }
    catch(Exception e)
    {
      throw new PersistenceException("Unable to parse provided InputStream.", e);
    }
  }

  public List<ContentHandler> loadList(Element rootElement) throws IllegalArgumentException,
      PersistenceException
  {
    if(!rootElement.getNodeName().equals(STR_XML_CONTENTHANDLERS))
      throw new IllegalArgumentException();

    List<ContentHandler> list = new ArrayList<ContentHandler>();
    NodeList childList = rootElement.getChildNodes();
    // getChildNodes returns only direct children, so CONTENTHANDLER elements nested deeper are not
    // loaded.
    for(int nLoop = 0; nLoop < childList.getLength(); nLoop++)
    {
      Node childNode = childList.item(nLoop);
      // Whitespace text, comments and elements with other names are skipped, so an empty or
      // mismatched list yields an empty result rather than an error.
      if((childNode instanceof Element) && childNode.getNodeName().equals(STR_XML_CONTENTHANDLER))
        list.add(load((Element) childNode));
    }
    return list;
  }

  public List<ContentHandler> loadList(InputStream is) throws IllegalArgumentException,
      PersistenceException
  {
    try
    {
      return loadList(XmlUtil.createDocFromInputStream(is).getDocumentElement());
    }
    catch(Exception e)
    {
      throw new PersistenceException("Unable to parse provided InputStream.", e);
    }
  }

}
