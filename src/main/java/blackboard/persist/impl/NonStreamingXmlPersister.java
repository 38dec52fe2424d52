/*
 * Builds XML as DOM elements in one target document rather than streaming it. Each add method
 * creates an element in that document under the given parent and returns the new child, so callers
 * nest by passing that child back in. Id, mapped-id and date handling are passed to the wrapped
 * base persister together with the same document or element.
 */
package blackboard.persist.impl;

import blackboard.data.BbObject;
import blackboard.data.Identifiable;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentsystem.manager.MetadataManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.xml.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * In-memory non-streaming XML persister that marshals objects directly
 * into a DOM document.
 */
public class NonStreamingXmlPersister implements XmlPersister<Element>
{
  /**
   * Constructor.
   *
   * @param persister - base persister.
   * @param doc - target document.
   */
  public NonStreamingXmlPersister(BaseXmlPersister persister,
                                  Document doc)
  {
    _doc = doc;
    _persister = persister;
  }

  public Element start(String root)
  {
    Element el = XmlUtil.buildElement(_doc, root, null);
    return el;
  }

  /**
   * Nothing to finish, because DOM elements are complete as soon as they are built; the close
   * flags on the add methods are ignored for the same reason.
   */
  public void end(Element element)
  {
    //noop
  }

  public Element addAttribute(Element element, String name, String value)
  {
    return addAttribute(element, name, value, true);
  }

  public Element addAttribute(Element element, String name, String value,
                              boolean close)
  {
    // The close flag is ignored; the element is built with XmlUtil.buildChildValueElement under
    // the given parent.
    Element nextEl = XmlUtil.buildChildValueElement(_doc, element, name, value);
    return nextEl;
  }

  public Element addChild(Element element, String childName, String value)
  {
    return addChild(element, childName, value, true);
  }

  public Element addChild(Element element, String childName, String value,
                          boolean close)
  {
    Element nextEl = XmlUtil.buildChildElement(_doc, element, childName, value);
    return nextEl;
  }

  public void addMetadata(Element element, Id origId)
  {
    //retrieve marshalled xml element and add as child element.
    MetadataManager mMgr =
        ContentSystemServiceExFactory.getInstance().getMetadataManager();
    // Attribute values are marshalled only when a user preference element exists for the id; if
    // this returns null, neither element is added.
    Element prefElement = mMgr.marshallPickerUserPreferenceElement(origId, _doc);
    if (prefElement != null)
    {
      // The elements are built from this document, so the parent passed in must belong to it,
      // because DOM refuses to append a node created by another document.
      element.appendChild(prefElement);
      prefElement = mMgr.marshallPickerAttributeValuesElement(origId, _doc);
      if (prefElement != null)
      {
        element.appendChild(prefElement);
      }
    }
  }

  public void persistDates(Element element, BbObject obj)
  {
    _persister.persistDates(obj, _doc, element);
  }

  public void persistId(Element element, Identifiable obj)
      throws PersistenceException
  {
    _persister.persistId(obj, element);
  }

  public Id persistMappedId(Element element, Id id, String name)
      throws PersistenceException
  {
    return _persister.persistMappedId(id, element, name);
  }

  private final Document _doc;
  private final BaseXmlPersister _persister;
}
