package blackboard.persist.impl.mapping;

import blackboard.data.user.User;
import blackboard.persist.Container;
import blackboard.persist.Id;
import blackboard.persist.impl.Bb5Util;
import blackboard.platform.context.ContextManagerFactory;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Maps a user id to a column, using the current user context value. 
 * 
 * The default implementation uses MODIFYING_USER_PK1 column.
 * 
 */
public class ModifyingUserIdMapping extends DbIdMapping
{
  /**
   * The default column name for the modifying user id.
   */
  public static final String DEFAULT_COLUMN_NAME = "modifying_user_pk1";

  /**
   * Constructor which uses the default column name
   */
  public ModifyingUserIdMapping()
  {
    this(ModifyingUserIdMapping.DEFAULT_COLUMN_NAME);
  }

  /**
   * Constructor which accepts the column name to use
   * 
   * @param strColumnName the column name to use
   */
  public ModifyingUserIdMapping(String strColumnName)
  {
    // Registered under the name "modifyingUserId" with user data type; both uses are INPUT, so the
    // value is written but not read back.
    super("modifyingUserId", User.DATA_TYPE, strColumnName, Use.INPUT, Use.INPUT, false);
  }

  /**
   * Marshalls the current user id to the given column, ignores obj
   */
  @Override
  public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj) throws SQLException
  {
    // The written value always comes from the current context's user, never from the object being
    // saved.
    Id userId = ContextManagerFactory.getInstance().getContext().getUserId();
    Bb5Util.setId(stmt, nStartPos, userId);
    // Reports one bound parameter so the caller advances its position by one.
    return 1;
  }
  
}
