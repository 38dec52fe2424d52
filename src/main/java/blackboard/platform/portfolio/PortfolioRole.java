package blackboard.platform.portfolio;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * Portfolio Portal Role
 */     
public class PortfolioRole
    implements Identifiable
{
    /** Definition of this data type */
    public static final DataType DATA_TYPE = new DataType(
        PortfolioRole.class);

    // * * * Instance fields

    /** The portfolio role Id */
    private Id _id = null;

    /** The portfolio id */
    private Id _portfolioId = null;
    
    /** The role Id */
    private Id _roleId = null;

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
     * @return the portfolio id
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
     * Gets the role id
     * @return the role id
     */
    public Id getRoleId()
    {
        // Null until setRoleId is called. Any Id, including null, is accepted as it stands.
        return _roleId;
    }

    /**
     * Sets the role id
     * @param id the role id
     */
    public void setRoleId(Id id)
    {
        _roleId = id;
    }

}
