package blackboard.persist.course.impl;

import blackboard.data.course.AvailableGroupTool;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.AvailableGroupToolXmlPersister;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.xml.XmlUtil;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XML persister for the blackboard.data.course.AvailableGroupTool data bean
 *
 */
public class AvailableGroupToolXmlPersisterImpl extends BaseXmlPersister implements AvailableGroupToolXmlPersister, AvailableGroupToolXmlDef
{
  /**
   * Persist a {@link blackboard.data.course.AvailableGroupTool} into an XML element.
   *
   * @param obj
   * @param doc Document
   * @return Element
   * @throws PersistenceException
   */
  public Element persist(AvailableGroupTool obj, Document doc)
      throws PersistenceException
  {
    Element rootElement = doc.createElement(STR_XML_GROUPAPPLICATION);
    Element nvElement;

    // The id is written first so that the loader can restore it from the same element.
    persistId(obj, rootElement);

    nvElement = XmlUtil.buildChildElement(doc, rootElement, STR_XML_GROUPID, null);
    // The object's group id is replaced with the mapped id that is returned, so this call changes
    // the bean passed in.
    obj.setGroupId(persistMappedId(obj.getGroupId(), nvElement, STR_XML_ATTR_VALUE));

    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_APPLICATION, obj.getApplicationHandle());

    return rootElement;
  }

  /**
   * Persist a list of {@link blackboard.data.course.AvailableGroupTool} into an XML element.
   *
   * @param list list of available tools
   * @param doc Document
   * @return Element
   * @throws PersistenceException
   */
  public Element persistList(List<AvailableGroupTool> list, Document doc)
      throws PersistenceException
  {
    Element rootElement = doc.createElement(STR_XML_GROUPAPPLICATIONS);

    // Items are written in list order; an empty list gives an empty GROUPAPPLICATIONS element.
    Iterator<AvailableGroupTool> i = list.iterator();
    while (i.hasNext())
    {
      AvailableGroupTool obj = i.next();
      rootElement.appendChild(persist(obj, doc));
    }

    return rootElement;
  }
}
