package blackboard.persist.navigation.impl;

import blackboard.data.navigation.CourseNavigationItem;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.persist.navigation.CourseNavigationItemXmlPersister;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Persists a CourseNavigationItem object to an xml file 
 */
public class CourseNavigationItemXmlPersisterImpl
  extends BaseXmlPersister
  implements CourseNavigationItemXmlPersister, CourseNavigationItemXmlDef
{

  public Element persist(CourseNavigationItem obj, Document doc) throws PersistenceException
  {
    // Construct the root element
    Element rootElement = doc.createElement(STR_XML_NAVIGATIONSETTING);

    // Add the individual elements and attributes for this object
    persistId(obj, rootElement);
    // Written as an attribute, matching how the loader reads it back.
    rootElement.setAttribute(STR_XML_ATTR_HANDLE, obj.getInternalHandle());
    // Written as the text of the boolean, for example "true", which the loader parses back.
    rootElement.setAttribute(STR_XML_ATTR_ENABLED, String.valueOf(obj.getIsEnabled()));

    return rootElement;
  }

  public Element persistList(List<CourseNavigationItem> list, Document doc) throws PersistenceException
  {
    // Construct the root element
    Element rootElement = doc.createElement(STR_XML_NAVIGATIONSETTINGS);

    // Add each sub-element to the list element
    Iterator<CourseNavigationItem> i = list.iterator();
    while (i.hasNext()) rootElement.appendChild(persist(i.next(), doc));

    return rootElement;
  }
}
