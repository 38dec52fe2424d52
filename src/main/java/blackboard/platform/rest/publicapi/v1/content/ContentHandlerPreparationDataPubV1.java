package blackboard.platform.rest.publicapi.v1.content;

import blackboard.platform.rest.util.ISODate;

/**
 * Content Handler Preparation Read-Only Data.
 */
public interface ContentHandlerPreparationDataPubV1 {

   /**
    * Gets title.
    * @return title
    */
   String getTitle();
   
   /**
    * Gets description.
    * @return description
    */
   String getDescription();
   
   /**
    * Gets body.
    * @return body
    */
   String getBody();
   
   /**
    * Whether item is not available to users.
    * @return <code>true</code> if the item is not available to users, <code>false</code> otherwise
    */
   Boolean isNotAvailable();
   
   /**
    * Gets end date of the content.
    * @return end date
    */
   ISODate getEndDate();
   
}
