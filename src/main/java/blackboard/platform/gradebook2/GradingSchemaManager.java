/*
 * Declares the grading schema operations on courses. The lookups are by course, by id, of the
 * single default schema and of the schema names of a course. The changes are creation, changing
 * the default schema, removal, and copying under a new title. The four changing methods carry
 * @Transaction and declare BbSecurityException. Every lookup also declares
 * PersistenceRuntimeException, and the lookups by id and of the default also declare
 * KeyNotFoundException.
 */
package blackboard.platform.gradebook2;

import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.security.authentication.BbSecurityException;

import java.util.List;

/**
 * Loads, creates, copies and removes the grading schemas of courses.
 */
public interface GradingSchemaManager
{
  public List<GradingSchema> getGradingSchemasWithSymbols(Id courseId, long bookVersionNumber) throws PersistenceRuntimeException, BbSecurityException;

  public List<GradingSchema> getGradingSchemaForCourse(Id courseId) throws PersistenceRuntimeException, BbSecurityException;

  @Transaction
  public void createGradingSchema(GradingSchema schema) throws BbSecurityException;

  @Transaction
  public void modifyDefaultGradingSchema(DefaultGradingSchema schema) throws BbSecurityException;

  @Transaction
  public void removeGradingSchema(Id id) throws BbSecurityException;

  public GradingSchema getGradingSchema(Id id) throws KeyNotFoundException, PersistenceRuntimeException, BbSecurityException;

  public DefaultGradingSchema getDefaultGradingSchema() throws KeyNotFoundException, PersistenceRuntimeException, BbSecurityException;

  public List<String> getGradingSchemaNames(Id courseId, String name) throws PersistenceRuntimeException, BbSecurityException;

  /**
   * Only the source id and the new title are passed, so the target course is not given by the
   * caller.
   */
  @Transaction
  public void copyGradingSchema(Id srcSchemaId, String newTitle) throws PersistenceRuntimeException, KeyNotFoundException, BbSecurityException;
}

