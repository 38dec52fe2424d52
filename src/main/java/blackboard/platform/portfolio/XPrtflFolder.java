package blackboard.platform.portfolio;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 *  Folder hierarchy data access
 */
public class XPrtflFolder extends BbObject
  {
  /**
   * One row of a folder ancestor/descendant pairing, with the distance between the two.
   */
  private static final long serialVersionUID = -3899398293181596423L;
  public static final DataType DATA_TYPE = new DataType(XPrtflFolder.class);
  
  /**
   * constructor
   */
  public XPrtflFolder()
    {
    // A new instance starts with both ids unset and no distance. Callers must set all three before
    // the row means anything.
    this.setAncestorId(Id.UNSET_ID);
    this.setDescendantId(Id.UNSET_ID);
    this.setDistance(null);
    }

  /**
   * Get AncestorId
   * @return Id
   */
  public Id getAncestorId()
    {
    return _bbAttributes.getSafeId("ancestorId");
    }
  /**
 * Set the ancestor ID
 * @param ancestorId
 */
public void setAncestorId(Id ancestorId)
    {
    _bbAttributes.setId("ancestorId", ancestorId);
    }
  
  /**
   * Get DescendantId
   * @return Id
   */
  public Id getDescendantId()
    {
    return _bbAttributes.getSafeId("descendantId");
    }
  
  /**
 * Set the DescendantId
 * @param descendantId
 */
public void setDescendantId(Id descendantId)
    {
    _bbAttributes.setId("descendantId", descendantId);
    }
  /**
   * Get the distance
   * @return distance
   */
  public Integer getDistance()
    {
    // Boxed, so a null distance can be stored, as the constructor does.
    return _bbAttributes.getSafeInteger("distance");
    }
  
  /**
 * Set the distance
 * @param distance
 */
public void setDistance(Integer distance)
    {
    _bbAttributes.setInteger("distance", distance);
    }
  
  /* (non-Javadoc)
 * @see blackboard.data.BbObject#getDataType()
 */
@Override
public DataType getDataType()
    {
    return DATA_TYPE;
    }
    
  
  }
