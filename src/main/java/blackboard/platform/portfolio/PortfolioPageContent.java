package blackboard.platform.portfolio;

import blackboard.persist.Id;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.util.Calendar;

/**
 * A content object for a Portfolio Page, for example an Evidence Area
 */
public interface PortfolioPageContent
{
	/**
	 * @return
	 * 	The ID of the content object
	 */
	public Id getId();
	
	/**
	 * @return
	 * 	The label of the content type (e.g. Artifact, Reflection )
	 */
	public String getTypeLabel();

	/**
	 * @return
	 * 	The title of the content object
	 */
	public String getTitle();
	
	/**
	 * @return
	 * 	The description of the content object
	 */
	public String getDescription();

	  
	/**
	 * @return
	 * 	Returns if this <code>PortfolioPageContent</code> is still live or has it been deleted
	 */
	public boolean isLive();
	
	/**
	 * The date of the content version this page shows.
	 */
	public Calendar getVersionDate();
	
	/**
	 * Builds the link object that places this content on the given page at the given position.
	 */
	public PortfolioPageContentLink createPortfolioPageContentLink(
	      Id portfolioPageId, int displayOrder);
	
    /**
     * The persistence mapping that belongs to this content type.
     */
    public DbObjectMap getPortfolioPageContentMapping();
}
