package blackboard.platform.rest.attempt;

import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.SubmissionAttempt;
import blackboard.platform.security.authentication.BbSecurityException;

/**
 * Base detail provider.  If a feature is not neeed, it need not be exposed.  The few commonly needed default methods are
 * implemented.
 */
public abstract class BaseToolAttemptDetailProvider implements ToolAttemptDetailProvider
{

  /**
   * No-op by default. Providers that change attempts at submission override it.
   */
  @Override
  public void updateAttemptDuringAttemptSubmission(SubmissionAttempt attemptDetail, GradableItem gradableItem, ToolAttemptDetail toolAttemptDetail)
  {
    //Descendant implementations should override this as needed
  }

  @Override
  public ToolAttemptDetail createAttempt(User attemptUser, Course ctxCourse, GradableItem gradableItem,
                                         SubmissionAttempt attemptDetail, ToolAttemptDetail toolAttemptDetail) throws BbSecurityException
  {
    // The short form always enforces the UI workflow.
    return createAttempt(attemptUser, ctxCourse, gradableItem, attemptDetail, toolAttemptDetail, true);
  }

  /**
   * Throws an unchecked exception rather than BbSecurityException. Any provider that supports
   * creation must override this six-argument form, because the short form delegates here.
   */
  @Override
  public ToolAttemptDetail createAttempt(User attemptUser, Course ctxCourse, GradableItem gradableItem,
                                         SubmissionAttempt attemptDetail, ToolAttemptDetail toolAttemptDetail,
                                         boolean enforceUIWorkflow) throws BbSecurityException
  {
    //Descendant implementations should override this as needed
    throw new RuntimeException("Create attempt not implemented for this tool attempt detail type");
  }

  /**
   * No-op default, so providers with no grade data need not override it.
   */
  @Override
  public void postGrade(SubmissionAttempt attempt) throws Exception
  {
    //Descendant implementations should override this as needed
  }

}
