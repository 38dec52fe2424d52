package blackboard.platform.rubric;

import blackboard.data.ValidationException;
import blackboard.data.rubric.RubricAssociation;
import blackboard.data.rubric.RubricLink;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.rubric.common.BaseRubricAssocComposite;

import java.util.List;

/**
 * Manages rubric associations to GradeBook columns and their evaluation links.
 */
public interface CourseRubricManager
{
  /**
   * Load all rubric associations for given GradeBook column Id.
   * 
   * @param gradeColumnId The GradeBook column Id.
   * @return A list of rubric associations.
   * @throws PersistenceException
   */
  public List<BaseRubricAssocComposite> loadAllAssociationsByGbColumnId(Id gradeColumnId) throws PersistenceException;

  /**
   * Creates a new rubric association to the specified GradeBook column Id.
   * 
   * @param gbColumnId the GradeBook column Id.
   * @param assocRubricId the rubric Id being associated to the GradeBook column.
   * @return the rubric association.
   * @throws PersistenceException
   * @throws ValidationException
   */
  @Transaction
  public RubricAssociation addAssociation(Id gbColumnId, Id assocRubricId, Integer pointsPossible, boolean defaultGrader, boolean canEdit) throws PersistenceException, ValidationException;

  /**
   * Removes the rubric association.
   * 
   * @param gbColumnId the GradeBook column Id.
   * @param assocRubricId the rubric Id being associated to the GradeBook column.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Transaction
  public void deleteAssociation(Id gbColumnId, Id assocRubricId) throws KeyNotFoundException, PersistenceException;

  /**
   * Checks to see if a rubric association exists given the specified parameters.
   * 
   * @param gbColumnId the GradeBook column Id.
   * @param assocRubricId the rubric Id being associated to the GradeBook column.
   * @return true, if the association exists.
   * @throws PersistenceException
   */
  public boolean doesAssociationExist(Id gbColumnId, Id assocRubricId) throws PersistenceException;

  /**
   * Creates an evaluation link for the given rubric association.
   * 
   * @param assocId the rubric association Id.
   * @param evalId the evaluation Id.
   * @param pointsUsed whether points are used.
   * @return the rubric link.
   * @throws PersistenceException
   */
  @Transaction
  public RubricLink addEvaluationLink(Id assocId, Id evalId, boolean pointsUsed) throws PersistenceException;
}
