package blackboard.platform.portfolio;

import blackboard.data.BbObjectDef;

/**
 * Defines the DB column names of the Portfolio folder association table
 */
public interface PortfolioFolderAssociationDef extends BbObjectDef
{
 /**
  * Property name for the portfolio side of the association.
  */
 public final static String PORTFOLIO_ID = "portfolioId";
 
 /**
  * Property name for the folder side of the association.
  */
 public final static String PORTFOLIO_FOLDER_ID = "portfolioFolderId";

}
