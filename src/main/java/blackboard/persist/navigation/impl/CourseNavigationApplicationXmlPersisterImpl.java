/*
 * Writes course navigation applications as DOM elements using the same element names the matching
 * XML loader reads. Each object becomes a NAVIGATIONAPPLICATION element holding its id,
 * APPLICATION, LABEL and a FLAGS child with three boolean texts. The list form wraps these under
 * NAVIGATIONAPPLICATIONS. Elements are created from the given document, but the returned root is
 * not attached, so the caller must append it.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.CourseNavigationApplication;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.persist.navigation.CourseNavigationApplicationXmlPersister;
import blackboard.xml.XmlUtil;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Course Navigation Application XML persister implementation.
 */
public class CourseNavigationApplicationXmlPersisterImpl extends BaseXmlPersister
    implements CourseNavigationApplicationXmlPersister, CourseNavigationApplicationXmlDef
{

  /**
   * Persist
   * 
   * @param obj
   * @param doc
   * @return Element
   * @throws PersistenceException
   */
  public Element persist(CourseNavigationApplication obj, Document doc)
      throws PersistenceException
  {
    Element rootElement = doc.createElement(STR_XML_NAVIGATIONAPPLICATION);
    persistId(obj, rootElement);
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_APPLICATION, obj.getApplication());
    // The label written comes from getPersistentLabel.
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_LABEL, obj.getPersistentLabel());

    Element flagsElement = XmlUtil.buildChildElement(doc, rootElement, "FLAGS", null);

    // String.valueOf writes each flag as the text "true" or "false".
    XmlUtil.buildChildValueElement(doc, flagsElement, STR_XML_ISENABLED, String.valueOf(obj.getIsEnabled()));

    XmlUtil.buildChildValueElement(doc, flagsElement, STR_XML_ALLOWOBSERVERS, String.valueOf(obj.getAllowObservers()));

    XmlUtil.buildChildValueElement(doc, flagsElement, STR_XML_ALLOWGUESTS, String.valueOf(obj.getAllowGuests()));

    return rootElement;
  }


  /**
   * Persist a list
   * 
   * @param list
   * @param doc
   * @return Element
   * @throws PersistenceException
   */
  public Element persistList(List<CourseNavigationApplication> list, Document doc)
      throws PersistenceException
  {

    Element rootElement = doc.createElement(STR_XML_NAVIGATIONAPPLICATIONS);

    // Children are appended in list order, so an empty list gives an empty root, and a null list
    // throws NullPointerException.
    Iterator<CourseNavigationApplication> i = list.iterator();

    while (i.hasNext())
    {
      rootElement.appendChild(persist(i.next(), doc));
    }

    return rootElement;
  }

}
