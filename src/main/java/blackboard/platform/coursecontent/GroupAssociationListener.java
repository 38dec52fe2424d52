/*
 * Extension-point callback told of a new group assignment; the default does nothing.
 */
package blackboard.platform.coursecontent;

public interface GroupAssociationListener
{
  public static final String EXTENSION_POINT = "blackboard.platform.groupAssociationListener";

  default void groupAssociationCreated(GroupAssignment groupAssignment)
  {
  }
}
