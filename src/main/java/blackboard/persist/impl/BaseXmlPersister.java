package blackboard.persist.impl;

import blackboard.base.AppVersion;
import blackboard.data.BbObject;
import blackboard.data.Identifiable;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceContext;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.xml.XmlUtil;

import java.util.Calendar;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A base implementation of a Persister 
 */
public class BaseXmlPersister implements Persister, CommonXmlDef
{
  /**
   * Default constructor.
   */
  public BaseXmlPersister()
  {
  }

  /**
   * Persister interface method.
   */
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    _pm         = pm;
    _appVersion = appVersion;
  }

  /**
   * Returns the AppVersion this persister was initialized with.
   * @return the AppVersion, may be null
   */
  public AppVersion getAppVersion()
  {
    return _appVersion;
  }

  /**
   * Convenience method for getting another <b>Persister</b>  of a different
   * <b>DataType</b>.
   *
   * @see blackboard.persist.BbPersistenceManager#getPersister(String,AppVersion)
   *
   * @param persisterType a <b>String</b> containing the <b>DataType</b> of the
   *                      the <b>Persister</b> desired
   * @return the appropriate <b>Persister</b> for the  <b>DataType</b> requested
   * @throws PersistenceException if an error occurs
   */
  protected Persister
    getPersister(String persisterType)
      throws PersistenceException
  {
    return _pm.getPersister(persisterType, _appVersion);
  }

  /**
   * Handles getting the ID of a BbObject, turning it into a 
   * new id that is within the appropriate context
   * 
   * @param  obj     The object with the id to persist
   * @param  element The element to persist the id
   * @throws blackboard.persist.PersistenceException an error occurs
   */
  protected final void persistId(Identifiable obj, Element element)
    throws PersistenceException
  {
    // An object without a set id has nothing to map
    Id unformatedId = obj.getId();
    // An unset or null id is written as an empty id attribute, which BaseXmlLoader.loadId then
    // treats as missing.
    if(unformatedId == null || !unformatedId.isSet())
    {
      element.setAttribute(STR_XML_ATTR_ID, "");
      return;
    }

    // The object's id is replaced with one generated from its external string, and the old id is
    // kept to register the switch.
    Id id             = _pm.generateId(obj.getId().getDataType(), unformatedId.toExternalString());
    Id formatedId     = unformatedId;
    PersistenceContext   context = _pm.getContext();
    obj.setId(id);
    
    // Registering old→new lets later persistMappedId calls resolve references to this object.
    if(formatedId.isSet() && context != null)
    {
      // Tell the anyone that might be involved that we've switched IDs
      context.registerReference(formatedId, id);
    } 
    // Set the ID in the current element
    element.setAttribute(STR_XML_ATTR_ID, id.toExternalString());
  }

  /**
   * Handles mapping an Id so that the new Id can be set as an attribute of the element
   * 
   * @param  origId          The original Id
   * @param  element         The element to set the new Id as an attribute of
   * @param  strAttrName     The name of the attribute to put the mapped Id into
   * @return The id created for the element.
   * @throws blackboard.persist.PersistenceException if an error occurs
   */
  protected final Id persistMappedId(Id origId, Element element, String strAttrName)
    throws PersistenceException
  {
    // A null id also returns null, not an empty Id.
    if(origId == null || !origId.isSet())
    {
      // Nothing to map, so write an empty attribute.
      element.setAttribute(strAttrName, "");
      return origId;
    }

    // Else we've got us a valid id...
    Id newId    = null;
    PersistenceContext context = _pm.getContext();
    if(context != null)
    {
      newId = context.mapId(origId, _pm.getContainer());
      // An id with no registered mapping is written unchanged.
      if(newId == null)
        // We have no mapping, so use the same
        // id we were given.
        newId = origId;
      element.setAttribute(strAttrName, newId.toExternalString());          
    }
    else
    {
      // Mapping requires a context. Without one this always throws, even though a set id was
      // given.
      throw new PersistenceException("PersistenceContext not provided.  A context is required to properly map container Ids");
    }
    return newId;
  }
  
  protected Element persistDates(BbObject obj, Document doc, Element parentElm)
  {
    // Write the 'DATES' sub-element.
    Element datesElm = XmlUtil.buildChildElement(doc, parentElm, STR_XML_DATES, null);

    // write the CREATED timestamp
    XmlUtil.buildChildValueElement(doc, datesElm, STR_XML_CREATED, XmlUtil.formatDate(obj.getCreatedDate()));
    // write the UPDATED timestamp
    XmlUtil.buildChildValueElement(doc, datesElm, STR_XML_UPDATED, XmlUtil.formatDate(obj.getModifiedDate()));
    
    return datesElm;
  }
  
  protected Element persistModifiedDate(Calendar modifiedDate, Document doc, Element parentElm)
  {
    // Write an UPDATED date.
    Element datesElm = XmlUtil.buildChildElement(doc, parentElm, STR_XML_DATES, null);
    XmlUtil.buildChildValueElement(doc, datesElm, STR_XML_UPDATED, XmlUtil.formatDate(modifiedDate));
    
    return datesElm;
  }
  
  protected BbPersistenceManager  _pm         = null;
  protected AppVersion            _appVersion = null;
}
