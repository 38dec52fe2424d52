package blackboard.data.rubric;

/**
 * Display values of an associated entity as set by the factory that made the loader. Used as it
 * is for entities no factory knows: they show no values and have no points to update.
 */
public class BaseAssociatedEntityDisplayLoader implements AssociatedEntityDisplayLoader
{
  private String _name;
  private String _typeName;
  private String _editUrl;
  private String _pointsPossible;

  public BaseAssociatedEntityDisplayLoader()
  {
  }

  public String getName()
  {
    return _name;
  }

  public void setName( String name )
  {
    _name = name;
  }

  public String getTypeName()
  {
    return _typeName;
  }

  public void setTypeName( String typeName )
  {
    _typeName = typeName;
  }

  public String getEditUrl()
  {
    return _editUrl;
  }

  public void setEditUrl( String editUrl )
  {
    _editUrl = editUrl;
  }

  public String getPointsPossible()
  {
    return _pointsPossible;
  }

  public void setPointsPossible( String pointsPossible )
  {
    _pointsPossible = pointsPossible;
  }

  /**
   * An entity known to no factory has no points to update, so nothing is pushed.
   */
  public void pushPointsToEntity( String newPoints ) throws Exception
  {
  }
}
