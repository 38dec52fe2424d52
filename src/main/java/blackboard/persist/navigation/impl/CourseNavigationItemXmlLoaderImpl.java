package blackboard.persist.navigation.impl;

import blackboard.data.navigation.CourseNavigationItem;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.persist.navigation.CourseNavigationItemXmlLoader;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Loads an xml file into a data object for the navigation settings.
 */
public class CourseNavigationItemXmlLoaderImpl
    extends BaseXmlLoader
    implements CourseNavigationItemXmlLoader, CourseNavigationItemXmlDef
{
  /**
   * The root must be named exactly NAVIGATIONSETTING, otherwise an IllegalArgumentException with
   * no message is thrown.
   */
  public CourseNavigationItem load(Element rootElement)
      throws IllegalArgumentException, PersistenceException
  {
    // Ensure we're using a valid root element
    if (!rootElement.getNodeName().equals(STR_XML_NAVIGATIONSETTING))
    {
      // Invalid element type for this object
      throw new IllegalArgumentException();
    }

    // Create the object to load
    CourseNavigationItem obj = new CourseNavigationItem();

    // Load data into the object
    obj.setId(loadId(obj.getDataType(), rootElement));
    // A missing attribute gives the empty string from getAttribute, not null, so the handle is
    // never null here.
    obj.setInternalHandle(rootElement.getAttribute(STR_XML_ATTR_HANDLE));
    // A missing or unparsable attribute falls back to the new object's own default rather than
    // forcing true or false.
    obj.setIsEnabled(XmlUtil.parseBoolean(rootElement.getAttribute(STR_XML_ATTR_ENABLED), obj.getIsEnabled()));

    return obj;
  }

  public CourseNavigationItem load(InputStream is)
      throws IllegalArgumentException, PersistenceException
  {
    try
    {
      // Any failure, including the IllegalArgumentException for a wrong root, is wrapped as a
      // PersistenceException.
      return load(XmlUtil.createDocFromInputStream(is).getDocumentElement());
    }
    catch (Exception e)
    {
      throw new PersistenceException("Unable to parse provided InputStream.", e);
    }
  }

  public List<CourseNavigationItem> loadList(Element rootElement)
      throws IllegalArgumentException, PersistenceException
  {
    // Ensure we're using a valid root element
    if (!rootElement.getNodeName().equals(STR_XML_NAVIGATIONSETTINGS))
    {
      // Invalid element type for this object
      throw new IllegalArgumentException();
    }

    // Create list for data
    List<CourseNavigationItem> list = new ArrayList<CourseNavigationItem>();

    // Process each child node and attempt to load it into an object
    NodeList childList = rootElement.getChildNodes();
    for (int nLoop = 0; nLoop < childList.getLength(); nLoop++)
    {
      Node childNode = childList.item(nLoop);
      // Text, whitespace and comment nodes between items are skipped.
      if (childNode instanceof Element)
      {
        // Load the individual navigation item
        if (childNode.getNodeName().equals(STR_XML_NAVIGATIONSETTING))
        {
          // Child elements with any other name are ignored silently rather than rejected.
          list.add(load((Element)childNode));
        }
      }
    }
    return list;
  }

  public List<CourseNavigationItem> loadList(InputStream is)
      throws IllegalArgumentException, PersistenceException
  {
    try
    {
      return loadList(XmlUtil.createDocFromInputStream(is).getDocumentElement());
    }
    catch (Exception e)
    {
      throw new PersistenceException("Unable to parse provided InputStream.", e);
    }
  }
}
