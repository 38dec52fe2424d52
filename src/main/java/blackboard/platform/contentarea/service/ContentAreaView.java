package blackboard.platform.contentarea.service;

import blackboard.platform.contentarea.ContentArea;

/**
 * ContentAreaView is a view of the Content Area module 
 */

public class ContentAreaView {
	
	/** Flag to indicate whether ContentArea is associated with any Portfolio Pages*/
	private boolean _portfolioAssociation;
	/** The associated ContentArea*/
	private ContentArea _contentArea = null;

	/**
	 * Both fields start empty: no content area, and no portfolio association.
	 */
	public ContentAreaView() { }
	
    /**
     * Whether the ContentArea has a Portfolio association
     * 
     * @return True if the ContentArea is associated with a Portfolio Page
     */
    public boolean isPortfolioAssociation() {
		return _portfolioAssociation;
	}
    
    /**
     * Sets the Portfolio association flag
     * 
     *  @param association true if the ContentArea is associated with a Portfolio Page
     */
    public void setPortfolioAssociation(boolean association) {
    	// Set by the loader; it is not worked out from the content area itself.
    	_portfolioAssociation = association;
    }
	
    /**
     * Provides the ContentArea associated with this View Object
     * @return the ContentArea
     */
    public ContentArea getContentArea() {
    	// Null until setContentArea is called.
    	return _contentArea;
    }
    
    /**
     * Sets the ContentArea for the current View
     * @param the_ContentArea
     */
    public void setContentArea(ContentArea the_ContentArea) {
    	_contentArea = the_ContentArea;
    }
    
}
