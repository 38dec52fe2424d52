package blackboard.platform.query;

/**
 * Anything that holds criteria, e.g. a join.
 */
public interface CriteriaSource
{
  public Criteria getCriteria();
}
