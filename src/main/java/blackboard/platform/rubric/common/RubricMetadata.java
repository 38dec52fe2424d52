/*
 * Pairs a Rubric with the link and association counts held by BaseRubricUsage, and caches whether
 * that rubric is numeric. The constructor and setRubric both recompute the flag, so it stays in
 * step with the rubric. A null rubric gives false from isNumeric and a null id from getRubricId.
 */
package blackboard.platform.rubric.common;

import blackboard.data.rubric.Rubric;
import blackboard.persist.Id;

/**
 * RubricMetadata
 */
public class RubricMetadata extends BaseRubricUsage
{
  /**
   * _rubric
   */
  private Rubric _rubric;
  /**
   * Derived from _rubric and set only alongside it, so isNumeric does not report the type of an
   * earlier rubric.
   */
  private boolean _numeric = false;


  /**
   * Constructor
   */
  public RubricMetadata() {}

  /**
   * Constructor
   *
   * @param   rubric    rubric
   * @param   rubricLinkCount rubricLinkCount
   * @param   rubricAssociationCount rubricAssociationCount
   */
  public RubricMetadata(Rubric rubric, int rubricLinkCount, int rubricAssociationCount)
  {
    super(rubricLinkCount, rubricAssociationCount);
    _rubric = rubric;
    _numeric = (null == rubric ? false : rubric.getType().equals(Rubric.Type.NUMERIC));
  }

  /**
   * getRubric
   * @return  Rubric
   */
  public Rubric getRubric()
  {
    return  _rubric;
  }

  /**
   * setRubric
   * @param   rubric  rubric
   */
  public void setRubric(Rubric rubric)
  {
    _rubric = rubric;
    _numeric = (null == rubric ? false : rubric.getType().equals(Rubric.Type.NUMERIC));
  }

  /**
   * getRubricId
   * @return  Id
   */
  public Id getRubricId()
  {
    Id id = null;
    if(_rubric != null)
    {
      id = _rubric.getId();
    }
    return id;
  }

  public boolean isNumeric()
  {
    return _numeric;
  }
}
