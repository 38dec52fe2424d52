package blackboard.platform.rest.attempt;

import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.platform.gradebook2.AttemptDetail;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GroupAttempt;
import blackboard.platform.gradebook2.SubmissionAttempt;
import blackboard.platform.security.authentication.BbSecurityException;

/**
 * The tool attempt detail provider interface allows the logic in attempt implementations to be abstracted so that
 * each can provide their own implementation and simplify integration with the Assessment Attempt REST API.
 *
 */
public interface ToolAttemptDetailProvider
{
  /**
   * Returns ToolAttemptDetail of the implementor's attempt
   *
   * @param detail attempt detail pass in.  Must not be null.
   * @param includeAttemptFiles Whether or not the caller would like any attempt files included in the return ToolAttemptDetail
   * @return The implementor's ToolAttemptDetail instance with any attempt files that have been retrieved assigned to it.
   */
  ToolAttemptDetail getToolAttemptDetail(AttemptDetail detail, boolean includeAttemptFiles);

  /**
   * Return the ToolAttemptDetail of the group_attempt object that is sms group attempt.
   *
   * @param group sms group attempt.  Must not be null.
   * @param includeAttemptFiles true if caller would like to also retrieve the group files and include them in the retrun ToolAttemptDetail
   * @return The implementor's ToolAttemptDetail instance
   */
  ToolAttemptDetail getToolAttemptDetail(GroupAttempt group, boolean includeAttemptFiles);

  /**
   * This method is for use in allowing the provider to change a submission attempt that is nearing completion and being
   * saved as submitted.  For example, Discussion Board and Wiki are not downloadable, and instead view content is uploaded
   * to attempt.
   *
   * @param attemptDetail The attempt detail that represents the ToolAttemptDetailProvider's requirements
   * @param gradableItem The GradableItem the attempt is for.  Must not be null.
   * @param toolAttemptDetail the toolAttemptDetail object for the tool
   */
  void updateAttemptDuringAttemptSubmission(SubmissionAttempt attemptDetail, GradableItem gradableItem,
                                            ToolAttemptDetail toolAttemptDetail);

  /**
   * Should not return null.  This should be the implementation class, not the interface, of ToolAttemptDetailProvider
   *
   * @return the implementation class of the tool attempt detail
   */
  Class<?> getToolAttemptDetailImplementationClass();

  /**
   * Should not return null.
   *
   * CreateAttempt should never be called without first verifying that a corresponding attempt will never be returned by
   * calling getToolAttemptDetail.  This implies that the attempt creator should keep in mind that not all tools have an
   * internal attempt.
   *
   * @param attemptUser the user the attempt is being created for.  Must not be null.
   * @param ctxCourse the course the attempt is being created for. Must not be null
   * @param gradableItem the GradableItem that the attempt is being created for. Must not be null
   * @param attemptDetail the attempt attempt that is being used to create tool attempt detail.  This should typically not be null
   * @param toolAttemptDetail the toolAttemptDetail object for the tool.  If this is null, the implementor should not rely on attemptDetail
   * @return The newly created attempt detail
   * @throws BbSecurityException Exception should be thrown so that the UI will know the creation failed.
   */
  ToolAttemptDetail createAttempt(User attemptUser, Course ctxCourse, GradableItem gradableItem, SubmissionAttempt attemptDetail,
                                  ToolAttemptDetail toolAttemptDetail) throws BbSecurityException;

  /**
   * Same contract as the five-argument form, with an explicit enforceUIWorkflow flag.
   * BaseToolAttemptDetailProvider's five-argument form passes true. It should not return null and
   * throws BbSecurityException when creation fails.
   */
  ToolAttemptDetail createAttempt(User attemptUser, Course ctxCourse, GradableItem gradableItem, SubmissionAttempt attemptDetail,
                                  ToolAttemptDetail toolAttemptDetail, boolean enforceUIWorkflow) throws BbSecurityException;

  /**
   * Members of this class that provide actual tool implements can use this method to push any needed grade data up into an
   * attempt after it is submitted.
   *
   * @param attempt the attempt to post grades for.  Must not be null.
   * @throws Exception if posting the grade fails
   */
  public void postGrade(SubmissionAttempt attempt) throws Exception;

}
