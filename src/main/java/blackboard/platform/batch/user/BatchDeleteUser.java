/*
 * A User subclass that adds only its own DataType constant, separate from the plain User type.
 */
package blackboard.platform.batch.user;

import blackboard.data.user.User;
import blackboard.persist.DataType;

public class BatchDeleteUser extends User
{

  public BatchDeleteUser()
  {
    super();
  }

  /** The Blackboard data type. */
  public static final DataType DATA_TYPE = new DataType(BatchDeleteUser.class);
}
