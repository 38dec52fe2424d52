package blackboard.platform.portfolio;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * Portfolio User
 */ 
public class PortfolioUser
    implements Identifiable
{
    /** Definition of this data type */
    public static final DataType DATA_TYPE = new DataType(
        PortfolioUser.class);

    // * * * Instance fields

    /** The portfolio user id */
    private Id _id = null;

    /** The portfolio id */
    private Id _portfolioId = null;
    
    /** The user id */
    private Id _userId = null;

    /**
     * {@inheritDoc}
     */
    public Id getId()
    {
        // Starts as null rather than Id.UNSET_ID, so callers must handle null until setId is
        // called.
        return _id;
    }

    /**
     * {@inheritDoc}
     */
    public void setId(Id id)
    {
        _id = id;
    }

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
        // Null until setPortfolioId is called. Nothing here checks the value.
        return _portfolioId;
    }

    /**
     * Sets the portfolio id
     * @param id the portfolio id
     */
    public void setPortfolioId(Id id)
    {
        _portfolioId = id;
    }

    /**
     * Gets the user id
     * @return the user id
     */
    public Id getUserId()
    {
        // Null until setUserId is called. Any Id, including null, is accepted as it stands.
        return _userId;
    }

    /**
     * Sets the user id
     * @param id the user id
     */
    public void setUserId(Id id)
    {
        _userId = id;
    }

}
