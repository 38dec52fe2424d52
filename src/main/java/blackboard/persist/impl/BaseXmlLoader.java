package blackboard.persist.impl;

import blackboard.base.AppVersion;
import blackboard.data.BbObject;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.xml.XmlUtil;

import java.util.Calendar;

import org.w3c.dom.Element;

/**
 * A base implementation of a Loader 
 */
public class BaseXmlLoader implements Loader, CommonXmlDef
{
  /**
   * Default constructor.
   */
  public BaseXmlLoader()
  {
  }

  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    _pm         = pm;
    _appVersion = appVersion;
  }

  public AppVersion getAppVersion()
  {
    return _appVersion;
  }

  /**
   * Convenience method for getting another <b>Loader</b> of a different
   * <b>DataType</b>.
   *
   * @see blackboard.persist.BbPersistenceManager#getLoader(String,AppVersion)
   *
   * @param loaderType a <b>String</b> containing the <b>DataType</b> of the
   *                      the <b>Loader</b> desired
   * @return the appropriate <b>Loader</b> for the  <b>DataType</b> requested
   * @throws PersistenceException if an error occurs
   */
  protected Loader
    getLoader(String loaderType)
      throws PersistenceException
  {
    return _pm.getLoader(loaderType, _appVersion);
  }

  /**
   * Handles getting the "id" attribute of the element passed in turning it into a
   * new id that is within the appropriate context
   * 
   * @param type the type of ID we are loading
   * @param element the element to read the ID from
   * @return a new Id that is associated with the current Container
   * @throws PersistenceException
   */
  protected final Id loadId(DataType type, Element element)
    throws PersistenceException
  {
    // The DOM getAttribute method returns "" for a missing attribute, so the length check covers
    // that case.
    String strId    = element.getAttribute(STR_XML_ATTR_ID);
    
    if(strId == null || strId.length() == 0)
    {
      // If there is no ID specified in the element, make up our own according to the passed in type.
      return XmlUtil.parseId(_pm.getContainer(), type, XmlUtil.createKey());
    }
    else
    {
      return XmlUtil.parseId(_pm.getContainer(), type, strId);
    }
  }  
  
  /**
   * Handles loading of Dates from a "DATES" element of the passed in element.
   * It sets the CreatedDate and ModifiedDate on the BbObject passed in
   * 
   * @param obj the Blackboard object to set the date information to
   * @param element the element that contains the "DATES" element
   * @return the DATES element
   */
  protected final Element loadDates(BbObject obj, Element element)
  {
    Element datesElement = getDatesElement(element);
    
    if (datesElement == null) 
    {
      return null;
    }
    
    // Set the dates
    obj.setCreatedDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(datesElement, STR_XML_CREATED)));
    // If UPDATED is absent, the created date is passed as the fallback modified date.
    obj.setModifiedDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(datesElement, STR_XML_UPDATED),
        obj.getCreatedDate()));
    
    return datesElement;  
  }
  
  /**
   * Returns just the parsed ModifiedDate of the passed-in element.
   * 
   * @param element the element that contains the "DATES" element
   * @return a Calendar containing the ModifiedDate
   */
  protected Calendar getModifiedDate(Element element)
  {
    Element datesElement = getDatesElement(element);
    
    if(datesElement == null)
      return null;
    
    return XmlUtil.parseDate(XmlUtil.getValueElementValue(datesElement, STR_XML_UPDATED));
  }
  
  /**
   * Handles getting the dates element.
   * @param element the element itself or its parent
   * @return the 'DATES' element, or null if none belongs to the element
   */
  private Element getDatesElement(Element element)
  {
    Element datesElement = element;
    // If the element is not a 'DATES' element itself, look for one below it
    if(!datesElement.getNodeName().equals(CommonXmlDef.STR_XML_DATES))
    {
      datesElement  = XmlUtil.getFirstNamedElement(element, STR_XML_DATES, false);
    }
    
    // Make sure the 'DATES' element we found is actually ours
    if(datesElement == null || 
       (datesElement != element && datesElement.getParentNode() != element))
    {
      return null;
    }
    return datesElement;
  }
  
  protected BbPersistenceManager  _pm         = null;
  protected AppVersion            _appVersion = null;
}
