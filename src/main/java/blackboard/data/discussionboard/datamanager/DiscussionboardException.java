/*
 * Unchecked discussion board error whose four constructors pass message and cause straight to
 * RuntimeException, so callers need not declare it.
 */
package blackboard.data.discussionboard.datamanager;

public class DiscussionboardException extends RuntimeException
{
  static final long serialVersionUID = -7034897190745766939L;

  public DiscussionboardException() {
    super();
  }

  public DiscussionboardException(String string) {
    super(string);
  }

  public DiscussionboardException(String string, Throwable throwable) {
    super(string, throwable);
  }

  public DiscussionboardException(Throwable throwable) {
    super(throwable);
  }
}
