package blackboard.platform.portfolio.service;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * A data object that links a portfolio template to a deployment.
 * A portfolio template can be accessed by multiple portfolios (deployments).
 */
public class EPortfolioTemplateDeployment implements Identifiable
{
  /**
   * Shared type marker. The database map uses it for the id column, and getDataType returns it for
   * every instance.
   */
  public static final DataType DATA_TYPE = new DataType(EPortfolioTemplateDeployment.class);
  /**
   * Stays null until an id is assigned, for example by persistence, which the id mapping treats as
   * an output value.
   */
  private Id _id = null;
  /**
   * Starts as UNSET_ID rather than null when the no-argument constructor is used, so callers can
   * test for "not yet linked" without a null check.
   */
  private Id _portfolioTemplateId = Id.UNSET_ID;
  private Id _deploymentId = Id.UNSET_ID;

  /**
   * No-argument constructor, needed for reflection-based mapping to create instances before
   * filling fields.
   */
  public EPortfolioTemplateDeployment()
  {
    // do nothing
  }

  /**
   * The id is left null here; only the two link ids are set.
   */
  public EPortfolioTemplateDeployment(Id portfolioTemplateId, Id deploymentId)
  {
    _portfolioTemplateId = portfolioTemplateId;
    _deploymentId = deploymentId;
  }

  /**
   * Returns the id of the deployed portfolio
   *
   * @return Id
   */
  public Id getDeploymentId()
  {
    return _deploymentId;
  }

  /**
   * Sets the Id of the deployed portfolio.
   *
   * @param deploymentId
   */
  public void setDeploymentId(Id deploymentId)
  {
    _deploymentId = deploymentId;
  }

  /**
   * Return the id of the portfolio template.
   *
   * @return Id
   */
  public Id getPortfolioTemplateId()
  {
    return _portfolioTemplateId;
  }

  /**
   * Sets the id of the portfolio template.
   *
   * @param portfolioTemplateId
   */
  public void setPortfolioTemplateId(Id portfolioTemplateId)
  {
    _portfolioTemplateId = portfolioTemplateId;
  }

  @Override
  public Id getId()
  {
    return _id;
  }

  @Override
  public void setId(Id id)
  {
    _id = id;
  }

  @Override
  public DataType getDataType()
  {
    return EPortfolioTemplateDeployment.DATA_TYPE;
  }
}
