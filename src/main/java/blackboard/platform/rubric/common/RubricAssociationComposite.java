package blackboard.platform.rubric.common;

import blackboard.data.rubric.AssociationEntity;
import blackboard.data.rubric.Rubric;
import blackboard.data.rubric.RubricAssociation;

/**
 * Encapsulates an association entity, the rubric association, the rubric
 * and an optional sub association entity.
 * 
 * This composite is used in rubric association
 */
public class RubricAssociationComposite
  extends BaseRubricAssocComposite
{
  /**
   * Constructor.
   * 
   * @param associationEntity
   * @param rubricAssociation
   * @param rubric
   */
  public RubricAssociationComposite(AssociationEntity associationEntity,
                             RubricAssociation rubricAssociation,
                             Rubric rubric)
  {
    // Only narrower types are accepted here, while the base setters still take the wider base
    // types.
    super(associationEntity, rubricAssociation, rubric);
  }
  
  /**
   * Constructor.
   * 
   * @param associationEntity
   * @param rubricAssociation
   * @param rubric
   * @param subAssociationEntity
   */
  public RubricAssociationComposite(AssociationEntity associationEntity,
                             RubricAssociation rubricAssociation,
                             Rubric rubric,
                             AssociationEntity subAssociationEntity)
  {
    super(associationEntity, rubricAssociation, rubric, subAssociationEntity);
  }
}
