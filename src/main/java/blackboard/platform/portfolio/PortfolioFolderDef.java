package blackboard.platform.portfolio;

import blackboard.data.BbObjectDef;

/**
 * Reference to the DB columns names for the Portfolio Folder table
 */
public interface PortfolioFolderDef extends BbObjectDef
{
  
   /**
    * Id of the parent folder
    */
   public static final String PARENT_ID = "parentId";
   /**
    * UserId of the PortfolioFolder
    */
   public static final String USER_ID = "userId";
   /**
    * title of the PortfolioFolder
    */
   public static final String TITLE = "title";
   

}
