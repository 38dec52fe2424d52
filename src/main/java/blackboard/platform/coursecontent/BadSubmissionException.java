/*
 * Exception type for a rejected submission; both constructors delegate to NestedException with a
 * message.
 */
package blackboard.platform.coursecontent;

import blackboard.base.NestedException;

public class BadSubmissionException extends NestedException
{
  private static final long serialVersionUID = 1L;

  public BadSubmissionException()
  {
    super("");
  }

  public BadSubmissionException(String msg)
  {
    super(msg);
  }
}
