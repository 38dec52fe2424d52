package blackboard.platform.portfolio;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.contentarea.AbstractReview;

/**
 * Portfolio Review
 */
public class PortfolioReview
    extends AbstractReview
{
    public static final DataType DATA_TYPE = 
        new DataType(PortfolioReview.class);

    /**
     * {@inheritDoc}
     */
    public DataType getDataType()
    {
      return DATA_TYPE;
    }
    
    /**
     * Gets the portfolio id
     * @return the porfolio id
     */
    public Id getPortfolioId()
    {
        // The portfolio id has no field of its own. It is kept in the inherited submission id, so
        // it reads back whatever setSubmissionId last stored.
        return getSubmissionId();
    }
    
    /**
     * Sets the portfolio id
     * @param portfolioId the portfolio id
     */
    public void setPortfolioId(Id portfolioId)
    {
        // This overwrites the inherited submission id. Setting either the portfolio id or the
        // submission id changes both.
        setSubmissionId(portfolioId);
    }
}
