/*
 * Declares database lookups of CourseUpload records by course, by course membership, by record id,
 * or by file id plus membership id, each on the caller's Connection.
 */
package blackboard.persist.content;

import blackboard.base.BbList;
import blackboard.data.content.CourseUpload;
import blackboard.persist.Id;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

/**
 * Loads CourseUpload objects from the database.
 */
public abstract interface CourseUploadDbLoader extends Loader
{
  /**
   * Key string naming this loader type.
   */
  public static final String TYPE = "CourseUploadDbLoader";

  /**
   * Returns the course's uploads as a BbList rather than a plain List.
   */
  public abstract BbList<CourseUpload> loadByCourseId(Id courseId, Connection con)
    throws PersistenceException;

  public abstract List<CourseUpload> loadByCourseMembershipId(Id courseMemId, Connection con)
    throws PersistenceException;

  public abstract CourseUpload loadById(Id id, Connection con)
    throws PersistenceException;

  /**
   * Takes both ids to pick out one upload.
   */
  public abstract CourseUpload loadByFileIdAndCourseMembershipId(Id fileId, Id courseMembershipId, Connection con)
    throws PersistenceException;
}

