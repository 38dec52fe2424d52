package blackboard.platform.portfolio;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Calendar;

/**
 * Folder in which portfolios are stored
 */
public class PortfolioFolder implements Identifiable
{

   /**
    * Identifies this class to the persistence layer through getDataType.
    */
   public static final DataType DATA_TYPE = new DataType(PortfolioFolder.class);

   
   /**
    * Starts as null rather than Id.UNSET_ID, so callers must check for null before calling isSet.
    */
   private Id _id = null;
   
   /**
    * Parent and user start as Id.UNSET_ID, unlike _id, which starts as null.
    */
   private Id _parentId = Id.UNSET_ID;
   
   private Id _userId = Id.UNSET_ID;
   
   private String _title = null ;
   
   /**
    * Both dates stay null until they are set; nothing in this class fills them in.
    */
   private Calendar _createdDate = null;
   private Calendar _modifiedDate = null;
   
   public Id getId()
   {
      return _id;
   }
   
   public void setId(Id id)
   {
      _id = id;
   }

  
   
   /**
    * @return
    *     The ID of the parent folder
    */
   public Id getParentId()
   {
    
      return _parentId;
   }
   
   /**
    * 
    * @param parentId
    *     The ID of the parent folder
    */
   public void setParentId(Id parentId)
   {
     // The value is stored as given; null is not rejected.
     _parentId = parentId;   
   }

   
   /**
    * 
    * @return
    *     Gets the userId
    */
   public Id getUserId()
   {
     return _userId;   
   }
      
   
   /**
    * 
    * @param userId
    *      Sets the userId
    */
   public void setUserId(Id userId)
   {
      _userId = userId;   
   }
   
   
   
   /**
    * 
    * @return 
    *    Gets the folder title
    */
   public String getTitle()
   {
     return _title;   
   }
   
   /**
    * 
    * @param title
    *   Sets the folder title
    */
   public void setTitle(String title)
   {
     _title = title;   
   }

   

   
   /**
    * 
    * @return
    *   Returns the created date
    */
   public Calendar getCreatedDate()
   {
      return _createdDate;
   }
    
   /**
    * 
    * @param createdDate
    *   Sets the created date
    */
   public void setCreatedDate(Calendar createdDate)
   {
      _createdDate = createdDate;
   }
   
   
   
   
   /**
    * 
    * @return
    *   Returns the modified date
    */
   public Calendar getModifiedDate()
   {
      return _modifiedDate;
   }
    
   /**
    * 
    * @param modifiedDate
    *   Sets the modified date
    */
   public void setModifiedDate(Calendar modifiedDate)
   {
      _modifiedDate = modifiedDate;
   }
   
   
   
   /**
    * {@inheritDoc}
    */
   public DataType getDataType()
   {
      // Always returns the shared DATA_TYPE instance.
      return DATA_TYPE;
   }
   
   

}
