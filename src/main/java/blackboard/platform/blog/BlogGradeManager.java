/*
 * Declares the gradebook operations of graded blogs. Callers get it from BlogGradeManagerFactory,
 * whose proxy applies the @Transaction annotations, so saveBlogGradeInformation and
 * deleteGradeCenterColumn each run inside a transaction.
 */
package blackboard.platform.blog;

import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.gradebook2.ActivityCountColumnDef;
import blackboard.platform.security.authentication.BbSecurityException;

import java.util.List;

/**
 * Creates and updates the gradebook columns of graded blogs and journals.
 */
public interface BlogGradeManager
{
  public Blog getBlogByGradeHandle(String linkRefId, Id courseId);

  public float getBlogPointsPossible(Blog blog);

  public boolean isGradeVisibleToStudent(Blog blog);

  @Transaction
  public Id saveBlogGradeInformation(List<ActivityCountColumnDef> colDefs, Blog blog, float points);

  @Transaction
  public void deleteGradeCenterColumn(Id blogId) throws PersistenceException, BbSecurityException;
}

