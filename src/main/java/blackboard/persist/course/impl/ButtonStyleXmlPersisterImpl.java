package blackboard.persist.course.impl;

import blackboard.data.course.ButtonStyle;
import blackboard.persist.course.ButtonStyleXmlPersister;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.xml.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XML persister for the blackboard.data.course.ButtonStyle data bean
 *
 */
public class ButtonStyleXmlPersisterImpl extends BaseXmlPersister implements ButtonStyleXmlPersister, ButtonStyleXmlDef
{
  /**
   * Persist a {@link ButtonStyle} into an XML element.
   *
   * @param obj ButtonStyle
   * @param doc Document
   * @return Element
   */
  public Element persist(ButtonStyle obj, Document doc)
  {
    // No id is written, matching the loader, which always creates a new id.
    Element rootElement = XmlUtil.buildElement(doc, STR_XML_BUTTON, null);
    String strTemp;
    // The shape is written with the database code, which lets ButtonStyleXmlLoaderImpl map it back
    // with the same binding.
    strTemp = ButtonStyleDbMap.SHAPE_MAPPING.enumToString(obj.getShape());
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_SHAPE, strTemp);
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_STYLE, obj.getName());
    return rootElement;
  }
}
