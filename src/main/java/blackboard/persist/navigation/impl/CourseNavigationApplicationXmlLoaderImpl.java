/*
 * Builds course navigation application objects from XML DOM elements. A NAVIGATIONAPPLICATION
 * element yields one object, and a NAVIGATIONAPPLICATIONS element yields a list made by running
 * the single-element load on each matching child. The InputStream overloads parse a document and
 * pass its root element to the Element overloads. The three flags are read from an optional FLAGS
 * child and keep the object's own values when that child is absent.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.CourseNavigationApplication;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.persist.navigation.CourseNavigationApplicationXmlLoader;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Course Navigation Application XML loader implementation.
 */
public class CourseNavigationApplicationXmlLoaderImpl extends BaseXmlLoader
    implements CourseNavigationApplicationXmlLoader, CourseNavigationApplicationXmlDef
{

  /**
   * Load
   * 
   * @param rootElement
   * @return CourseNavigationApplication
   * @throws IllegalArgumentException
   * @throws PersistenceException
   */
  public CourseNavigationApplication load(Element rootElement) throws IllegalArgumentException,
      PersistenceException
  {
    // The root name must match exactly and case-sensitively; any other element is rejected with a
    // message-less IllegalArgumentException.
    if (!rootElement.getNodeName().equals(STR_XML_NAVIGATIONAPPLICATION)) 
    {
      throw new IllegalArgumentException(); 
    }

    CourseNavigationApplication obj = new CourseNavigationApplication();
    obj.setId(loadId(obj.getDataType(), rootElement));
    obj.setApplication(XmlUtil.getValueElementValue(rootElement, STR_XML_APPLICATION));
    obj.setLabel(XmlUtil.getValueElementValue(rootElement, STR_XML_LABEL));

    // FLAGS is optional, so a null result skips the whole flag block.
    Element flagsElement = XmlUtil.getFirstNamedElement(rootElement, "FLAGS", false);
    if (flagsElement != null) 
    {
      // The object's current value is passed as the parseBoolean fallback, so a missing flag value
      // keeps what the new object already holds.
      obj.setIsEnabled(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, STR_XML_ISENABLED),
          obj.getIsEnabled()));
      obj.setAllowObservers(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, STR_XML_ALLOWOBSERVERS),
          obj.getAllowObservers()));
      obj.setAllowGuests(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, STR_XML_ALLOWGUESTS),
          obj.getAllowGuests()));
    }

    return obj;
  }


  /**
   * Load
   * 
   * @param is
   * @return CourseNavigationApplication
   * @throws IllegalArgumentException
   * @throws PersistenceException
   */
  public CourseNavigationApplication load(InputStream is) throws IllegalArgumentException,
      PersistenceException
  {
    try 
    {
      // Any exception, from parsing or from load, becomes a PersistenceException, including the
      // IllegalArgumentException for a wrong root element.
      return load(XmlUtil.createDocFromInputStream(is).getDocumentElement());
    } 
    catch (Exception e) 
    {
      throw new PersistenceException("Unable to parse provided InputStream.", e);
    }
  }


  /**
   * Load List
   * 
   * @param rootElement
   * @return List<CourseNavigationApplication>
   * @throws IllegalArgumentException
   * @throws PersistenceException
  */  
  public List<CourseNavigationApplication> loadList(Element rootElement)
      throws IllegalArgumentException, PersistenceException
  {
    if (!rootElement.getNodeName().equals(STR_XML_NAVIGATIONAPPLICATIONS)) 
    {
      throw new IllegalArgumentException(); 
    }
    
    List<CourseNavigationApplication> list = new ArrayList<CourseNavigationApplication>();
    NodeList childList = rootElement.getChildNodes();
    
    // Only direct children are scanned, and text nodes or differently named elements are skipped.
    // An empty root therefore gives an empty list, not an error.
    for (int nLoop = 0; nLoop < childList.getLength(); nLoop++) 
    {
      Node childNode = childList.item(nLoop);
      if (childNode instanceof Element && childNode.getNodeName().equals(STR_XML_NAVIGATIONAPPLICATION)) 
      {
        list.add(load((Element) childNode));
      }
    }
    
    return list;
  }


  /**
   * Load List
   * 
   * @param is
   * @return List<CourseNavigationApplication>
   * @throws IllegalArgumentException
   * @throws PersistenceException
  */  
  public List<CourseNavigationApplication> loadList(InputStream is)
      throws IllegalArgumentException, PersistenceException
  {
    try 
    {
      // As in the single load, every failure, including a wrong root name, is rethrown as a
      // PersistenceException.
      return loadList(XmlUtil.createDocFromInputStream(is).getDocumentElement());
    } 
    catch (Exception e) 
    {
      throw new PersistenceException("Unable to parse provided InputStream.", e);
    }
  }
}
