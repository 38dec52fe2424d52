package blackboard.data.course;

/**
 * The groups given for a group set are not the groups the set holds.
 */
public class GroupsMismatchException extends Exception
{
  private static final long serialVersionUID = 1L;
}
