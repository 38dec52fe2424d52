package blackboard.platform.query;

/**
 * Criteria joined by one operator, e.g. AND or OR.
 */
public interface Junction extends Criterion
{
  public Junction add(Criterion c);

  public boolean isEmpty();
}
