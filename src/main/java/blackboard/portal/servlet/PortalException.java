package blackboard.portal.servlet;

import blackboard.base.NestedException;

/**
 * Exception thrown by the portal architecture when an error occurs.
 */
public class PortalException extends NestedException
{
  public PortalException(String msg)
  {
    super(msg);
  }

  public PortalException(String msg, Exception nestedException)
  {
    super(msg, nestedException);
  }
}
