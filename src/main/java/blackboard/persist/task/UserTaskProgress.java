package blackboard.persist.task;

import blackboard.data.task.TaskProgress.Status;

/**
 * The progress of one user on a task, with the user's name, for listing who did what.
 */
public class UserTaskProgress
{
  private String _firstName;
  private String _lastName;
  private Status _status;

  public String getFirstName()
  {
    return _firstName;
  }

  public void setFirstName( String firstName )
  {
    _firstName = firstName;
  }

  public String getLastName()
  {
    return _lastName;
  }

  public void setLastName( String lastName )
  {
    _lastName = lastName;
  }

  public Status getStatus()
  {
    return _status;
  }

  public void setStatus( Status status )
  {
    _status = status;
  }
}
