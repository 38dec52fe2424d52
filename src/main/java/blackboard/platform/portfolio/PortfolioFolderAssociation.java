package blackboard.platform.portfolio;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Calendar;

/**
 * Data object for someone's association of a portfolio to a folder
 */
public class PortfolioFolderAssociation implements Identifiable
{
  
  /**
   * Unique identifier
   */
  private Id _id = Id.UNSET_ID;
  
  /**
   * Id of the portfolio associated with the folder
   */
  private Id _portfolioId = Id.UNSET_ID;
  
  /**
   * Id of the folder associated with the portfolio
   */
  private Id _portfolioFolderId = Id.UNSET_ID;
  
  /**
   * Date the association was made
   */
  private Calendar _createdDate = null;
  
  /**
   * Required, see blackboard.data.Identifiable
   */
  public static final DataType DATA_TYPE = new DataType(PortfolioFolderAssociation.class);


  /**
   * @see blackboard.data.Identifiable#getId()
   */
  public Id getId()
  {
    // Id.UNSET_ID until persistence or a caller assigns one.
    return _id;
  }
  
  /**
   * @see blackboard.data.Identifiable#setId(Id)
   */
  public void setId(Id id)
  {
    _id = id;
  }
  
  /**
  *
  * @return Id
  *      The Id associated with the portfolio in this association
  */
  public Id getPortfolioId()
  {
   // Id.UNSET_ID until set, so an unsaved association refers to no portfolio.
   return _portfolioId;
  }
  
  /**
   * 
   * @param id
   *      The Id associated with a portfolio
   */
  public void setPortfolioId(Id id)
  {
   _portfolioId = id;
  }
  
  /**
   * 
   * @return Id
   *         The Id associated with the folder in this association
   */
  public Id getPortfolioFolderId()
  {
    // Id.UNSET_ID until set. Together with the portfolio Id, this names the link between the two.
    return _portfolioFolderId;
  }
  
  /**
   * @param id
   *      The Id associated with a portfolio folder
   */
  public void setPortfolioFolderId(Id id)
  {
    _portfolioFolderId = id;
  }
  
  /**
  *
  * @return Calendar
  *      The date this association was created
  */
 public Calendar getCreatedDate()
 {
  // Null until it is set; this class does not stamp a creation time.
  return _createdDate;
 }
 
 
 /**
  * 
  * @param createdDate
  *     Sets the date for this association
  */
 public void setCreatedDate(Calendar createdDate)
 {
  _createdDate = createdDate;
 }

  /**
   * Required, see blackboard.data.Identifiable.
   * @see blackboard.data.Identifiable#getDataType() 
   */
  public DataType getDataType()
  {
    // Always returns the shared DATA_TYPE instance.
    return DATA_TYPE;
  }
  
}// class PortfolioFolderAssociation
