package blackboard.platform.rubric.common;

import blackboard.data.rubric.AssociationEntity;
import blackboard.data.rubric.EvaluationEntity;
import blackboard.data.rubric.Rubric;
import blackboard.data.rubric.RubricLink;

/**
 * Rubric association composite that also carries whether the linked rubric is used for grading.
 */
public class RubricLinkComposite extends BaseRubricAssocComposite
{
  //
  // Constructors
  //
  public RubricLinkComposite(EvaluationEntity evalEntity, RubricLink rubricLink, Rubric rubric)
  {
    super(evalEntity, rubricLink, rubric);

    // The flag is read once here. Later changes to the link are not seen, and setUsedForGrading
    // changes only this composite. A null rubricLink throws NullPointerException on this line.
    _usedForGrading = rubricLink.getUsedForGrading();
  }

  public RubricLinkComposite(EvaluationEntity evalEntity, RubricLink rubricLink, Rubric rubric, AssociationEntity subAssocEntity)
  {
    super(evalEntity, rubricLink, rubric, subAssocEntity);

    // Same single read of the flag as the other constructor.
    _usedForGrading = rubricLink.getUsedForGrading();
  }

  //
  // Public Methods
  //
  /**
   * Returns whether this rubric will be used for grading
   * @return True if this rubric will be used for grading
   */
  public boolean isUsedForGrading()
  {
    return _usedForGrading;
  }

  /**
   * Sets whether this rubric will be used for grading
   * @param usedForGrading If this rubric is used for grading
   */
  public void setUsedForGrading(boolean usedForGrading)
  {
    _usedForGrading = usedForGrading;
  }

  //
  // Private Members
  //
  private boolean _usedForGrading;
}
