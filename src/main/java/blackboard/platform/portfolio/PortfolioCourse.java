package blackboard.platform.portfolio;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * Course membership information for a portfolio; this object represents the
 * link between a portfolio and a course.
 *
 * @see blackboard.platform.portfolio.Portfolio
 */
public class PortfolioCourse
  implements Identifiable
{
  // DataType
  public static final DataType DATA_TYPE = new DataType(PortfolioCourse.class);

  // Value Members
  private Id _id = null;
  /**
   * All ids, including _id, start as null rather than UNSET_ID.
   */
  private Id _portfolioId = null;
  private Id _courseId = null;

  /**
   * Returns the Id of the portfolio-course membership.
   *
   * @return the id of the object linking a portfolio to a course
   */
  public Id getId()
  {
    // Null until the link has been assigned an id.
    return _id;
  }

  /**
   * Sets the id for portfolio-course membership object in the bean.
   *
   * @param id the id of the portfolio-course membership object
   */
  public void setId(Id id)
  {
    _id = id;
  }

  /**
   * Returns the data type for Portfolio-Course links.
   *
   * @return an instance of the <code>DataType</code> class
   */
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * Returns the id of the portfolio that is being shared across the course.
   *
   * @return the id of the portfolio
   */
  public Id getPortfolioId()
  {
    return _portfolioId;
  }

  /**
   * Sets the PortfolioId for the portfolio to be shared across the course in
   * the bean.
   *
   * @param id the portfolio id
   */
  public void setPortfolioId(Id id)
  {
    _portfolioId = id;
  }

  /**
   * Returns the id of the course where the portfolio is being shared.
   *
   * @return the course id to which the portfolio is shared
   */
  public Id getCourseId()
  {
    return _courseId;
  }

  /**
   * Sets the course id with which the portfolio is shared in the bean.
   *
   * @param id the course id to which the portfolio is to be shared
   */
  public void setCourseId(Id id)
  {
    _courseId = id;
  }
}
