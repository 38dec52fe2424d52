package blackboard.platform.listmanager;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * Represents an email address in the materialized list and 
 * persists the email and other list member data in Blackboard 
 * persistence system.
 *
 */
public class EMailMLMember implements MaterializedListMember, Identifiable
{
  /**
   * Data type returned by getDataType, identifying email members to the persistence layer.
   */
  public static final DataType DATA_TYPE = new DataType(EMailMLMember.class);
  
  private Id _id;
  private String _email;
  private Id _mLId;

  /* (non-Javadoc)
   * @see blackboard.data.Identifiable#getId()
   */
  public Id getId()
  {
    return _id;
  }

  /* (non-Javadoc)
   * @see blackboard.data.Identifiable#setId(blackboard.persist.Id)
   */
  public void setId(Id id)
  {
    _id = id;
  }
  
  /**
   * @see blackboard.platform.listmanager.MaterializedListMember#getMLId()
   */
  public Id getMLId(){ return _mLId; }
  
  /**
   * @see blackboard.platform.listmanager.MaterializedListMember#setMLId(Id mLId)
   * @param mLId
   */
  public void setMLId(Id mLId){ _mLId = mLId; }

  /* (non-Javadoc)
   * @see blackboard.data.Identifiable#getDataType()
   */
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
  
  public String getEmail()
  {
    return _email;
  }
  
  public void setEmail(String email)
  {
    _email = email;
  }
  

}
