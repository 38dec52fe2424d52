package blackboard.platform.rubric.common;

/**
 * Counts start at zero, so a new instance reports no links, no associations, not in use and a
 * modifiable grid.
 */
public class BaseRubricUsage
{
  //
  // Constructors
  //
  /**
   * Creates an empty rubric usage whose counts can be populated later.
   */
  public BaseRubricUsage()
  {
    super();
  }

  /**
   * Creates a rubric usage object.
   * @param rubricLinkCount int - The number of links the rubric has across the system.
   * @param rubricAssociationCount the number of associations to the rubric definition
   */
  public BaseRubricUsage(int rubricLinkCount, int rubricAssociationCount)
  {
    super();

    _rubricLinkCount = rubricLinkCount;
    _rubricAssociationCount = rubricAssociationCount;
  }

  //
  // Public Methods
  //
  public void setRubricLinkCount(int rubricLinkCount)
  {
    _rubricLinkCount = rubricLinkCount;
  }

  public int getRubricLinkCount()
  {
    return _rubricLinkCount;
  }

  public boolean hasRubricLinks()
  {
    return _rubricLinkCount > 0;
  }

  public void setRubricAssociationCount(int rubricAssociationCount)
  {
    _rubricAssociationCount = rubricAssociationCount;
  }

  public int getRubricAssociationCount()
  {
    return _rubricAssociationCount;
  }

  public boolean hasRubricAssociations()
  {
    return _rubricAssociationCount > 0;
  }

  /**
   * Deletion is decided by associations alone; a rubric with links but no associations can still
   * be deleted.
   */
  public boolean canDeleteRubricDefinition()
  {
    return !isInUse();
  }

  /**
   * The grid can change only while there are no links; a negative count is treated the same as
   * zero.
   */
  public boolean canModifyRubricGrid()
  {
    return _rubricLinkCount <= 0;
  }

  public boolean isInUse()
  {
    return hasRubricAssociations();
  }

  //
  // Private Members
  //

  // The number of links the rubric has across the system
  private int _rubricLinkCount = 0;

  // The number of associations the rubric has to entities
  private int _rubricAssociationCount = 0;

}
