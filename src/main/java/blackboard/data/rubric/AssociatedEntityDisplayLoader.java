package blackboard.data.rubric;

/**
 * What a rubric association shows of the entity it is associated with, and the way back to set
 * that entity's points.
 */
public interface AssociatedEntityDisplayLoader
{
  public String getName();

  public String getTypeName();

  public String getEditUrl();

  public String getPointsPossible();

  public void pushPointsToEntity( String newPoints ) throws Exception;
}
