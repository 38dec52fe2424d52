package blackboard.platform.portfolio;

import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;

import java.sql.Connection;

/**
 * Ties one piece of page content to a page at a display position; implementations add the
 * persistence identity.
 */
public interface PortfolioPageContentLink extends Identifiable
{
   /* (non-Javadoc)
    * 
    * @see blackboard.data.Identifiable#getId() 
    */
   Id getId();
   
   /**
    * @return The unique ID for the page this is linked to
    */
   Id getPortfolioPageId();
   
   /**
    * @param portfolioPageId
    *           The unique ID for the page to link to
    */
   void setPortfolioPageId(Id portfolioPageId);
   
   /**
    * The Id of the linked content object, which may be available before the content itself is
    * loaded.
    */
   Id getPortfolioPageContentId();
   
   /**
    * @return The order, in addition to the <code>PortfolioPageId</code> this
    * portfolio area is displayed within the page
    */
   int getDisplayOrder();
   
   /**
    * @param displayOrder
    *           The order, in addition to the <code>PortfolioPageId</code> this
    *           portfolio area is displayed within the page
    */
   void setDisplayOrder(int displayOrder);
   
   /**
    * @return If this <code>PortfolioPageContentLink</code> is deletable
    */
   public boolean getDeletable();

   /**
    * @param deletable
    *           If this <code>PortfolioPageContentLink</code> is deletable
    */
   public void setDeletable(boolean deletable);
   
   /**
    * @return The linked to <code>PortfolioPageContent</code>
    */
   PortfolioPageContent getPortfolioPageContent();
   
   /**
    * @return Returns if this <code>PortfolioPageContentLink</code> is still live or has it been 
    *         deleted
    */
   boolean isLive();
   
   /**
    * Creates a copy of the linked to <code>PortfolioPageContent</code>.
    * 
    * @param con
    *          The connection to use to copy the <code>PortfolioPageContent</code>
    */
   PortfolioPageContent copy(Connection con) throws PersistenceException, ValidationException;
}
