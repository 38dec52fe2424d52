package blackboard.platform.term;

import blackboard.data.course.Course;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;

import java.util.List;
import java.util.Map;

public interface TermManager
{
  /**
   * Loads the courses associated with the specified term ID
   *
   * @param termId ID of the term
   * @return List of associated courses, or empty if no associtions exist
   */
  List<Course> loadCoursesInTerm(Id termId);

  /**
   * Add course to specified term ID
   *
   * @param crsId Course ID
   * @param termId Term ID
   * @return ID of the saved course
   */
  @Transaction
  Id addCourseToTerm(Id crsId, Id termId);

  /**
   * Removes the specified course ID from the term
   *
   * @param crsId Course ID
   */
  @Transaction
  void removeCourseFromTerm(Id crsId);

  /**
   * Load a specific term by ID.
   *
   * @param termId The requested ID.
   * @return The requested Term.
   */
  Term loadTerm(Id termId) throws KeyNotFoundException;

  /**
   * Returns the term that is associated with the course.
   *
   * @param crsId Course ID to retrieve the Term for.
   * @return Term object, null if none exists for the given ID.
   */
  Term loadTermByCourseId(Id crsId);

  /**
   * Saves the passed in term
   *
   * @param term The term to save
   */
  @Transaction()
  void saveTerm(Term term);

  /**
   * Removes a Term based on the incoming Id
   *
   * @param termId ID of the Term to remove.
   */
  @Transaction()
  void removeTerm(Id termId);

  /**
   * Loads all terms
   *
   * @param onlyAvailable Flag to determine if only available terms should be retrieved
   * @return List of terms
   */
  List<Term> loadTerms(boolean onlyAvailable);

  /**
   * Returns all course term assignments owned by the user specified by userId
   * @param userId the user for which to load course_term assignments
   * @return all course_terms assigned to the given user
   */
  List<CourseTerm> getCourseTermsForUser(Id userId);

  /**
   * Loads the specified term by name
   *
   * @param name Term name
   * @return List of terms
   */
  List<Term> loadTermsByName(String name);

  /**
   * Loads the term by the specified sourcedid
   *
   * @param sourcedId External source ID
   * @return Term
   */
  Term loadBySourcedidId(String sourcedId);
  
  /**
   * Loads all the terms indicated and maps them to their IDs
   * @param termIds A list of term IDs to load
   * @return A map of ID to Term objects
   */
  Map<Id, Term> loadTerms(List<Id> termIds);
}
