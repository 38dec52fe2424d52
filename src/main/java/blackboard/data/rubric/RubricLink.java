/*
 * Links a rubric, through the fields inherited from BaseRubricAssociation, to the entity it
 * evaluates, and marks the link as able to carry evaluations. Every constructor chains to the
 * longest one, filling in visible, no sub-association and used for grading as defaults. The
 * entity-id accessors of the base type are redirected to the evaluated entity id.
 */
package blackboard.data.rubric;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

public class RubricLink extends BaseRubricAssociation implements Identifiable
{
  public static final DataType DATA_TYPE = new DataType(RubricLink.class);
  public static final boolean CAN_HAVE_EVALUATIONS = true;

  public RubricLink()
  {
    // Set here as well because this constructor does not chain to the one that sets it.
    _canHaveEvaluations = true;
  }
  
  /**
   * Example: RubricLink(r, e, 2) gives a visible link at version 2 with no sub-rubric association
   * that is used for grading.
   */
  public RubricLink(Id rubricId, Id evalEntityId, int version)
  {
    this(rubricId , evalEntityId , version  , true);
  }
  
    
  public RubricLink(Id rubricId, Id evalEntityId, int version, boolean rubricVisible)
  {
    this(rubricId, evalEntityId, version, rubricVisible, null, true);
  }

  /**
   * RubricLink Bean constructor
   *
   * @param rubricId
   * @param evalEntityId
   * @param version
   * @param rubricVisible
   * @param subRubricAssociationId
   * @param usedForGrading
   */
  public RubricLink(Id rubricId, Id evalEntityId, int version, boolean rubricVisible, Id subRubricAssociationId,
      boolean usedForGrading)
  {
    super(rubricId, version, subRubricAssociationId, rubricVisible);

    _evalEntityId = evalEntityId;
    _canHaveEvaluations = true;
    _usedForGrading = usedForGrading;

  }

  public Id getEvalEntityId()
  {
    return _evalEntityId;
  }

  public void setEvalEntityId(Id evalEntityId)
  {
    _evalEntityId = evalEntityId;
  }

  /**
   * Base-class callers that ask for the rubric entity get the evaluated entity, and both names
   * read and write the same field.
   */
  @Override
  public Id getRubricEntityId()
  {
    return getEvalEntityId();
  }

  @Override
  public void setRubricEntityId(Id entityId)
  {
    setEvalEntityId(entityId);
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * @return the _usedForGrading
   */
  public Boolean getUsedForGrading()
  {
    return _usedForGrading;
  }

  /**
   * @param usedForGrading the _usedForGrading to set
   */
  public void setUsedForGrading(Boolean usedForGrading)
  {
    // null is stored as false
    if (usedForGrading != null)
    {
      _usedForGrading = usedForGrading;
    }
    else
    {
      _usedForGrading = false;
    }
  }

  /**
   * Copies only the visibility, the grading flag and the version; the rubric id and the evaluated
   * entity id stay as they are.
   */
  public void copyProperties(RubricLink sourceLink)
  {
    setRubricVisible(sourceLink.getRubricVisible());
    setUsedForGrading(sourceLink.getUsedForGrading());
    setVersion(sourceLink.getVersion());
  }

  private Id _evalEntityId = Id.UNSET_ID;
  private Boolean _usedForGrading = true;
}
