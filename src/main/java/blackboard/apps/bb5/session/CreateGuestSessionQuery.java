/*
 * Builds a call to the "sessions_cr" stored procedure that creates a session row for the user
 * named "guest", keyed by a caller-supplied md5 value. The constructor checks the md5, adds a
 * "pk1" output parameter when the database type is "oracle", and loads the guest user to capture
 * both parts of its primary key. marshallParams later binds those captured fields onto the
 * CallableStatement, so it relies on the constructor having completed.
 */
package blackboard.apps.bb5.session;

import blackboard.data.user.User;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.BbServiceManager;

import java.sql.CallableStatement;
import java.sql.SQLException;

class CreateGuestSessionQuery extends StoredProcedureQuery
{
  private static final String PROC_NAME = "sessions_cr";
  private static final String USER_PK1_PARAM = "user_id_pk1";
  private static final String USER_PK2_PARAM = "user_id_sos_id_pk2";
  private static final String USER_NAME_PARAM = "user_id";
  private static final String MD5_PARAM = "md5";
  private static final String ONE_TIME_TOKEN_PARAM = "one_time_token";
  private static final String BATCH_UID_PARAM = "batch_uid";
  private static final String ORACLE_OUTPUT_PARAM = "pk1";
  private static final String[] PROC_PARAMS =
  { USER_PK1_PARAM, USER_PK2_PARAM, USER_NAME_PARAM, MD5_PARAM, ONE_TIME_TOKEN_PARAM, BATCH_UID_PARAM };

  // Stored procedure input parameters.
  private int _userPk1 = -1;
  private int _userPk2 = -1;
  private String _md5 = null;
  private String _userName = null;
  private String _batchUid = null;

  public CreateGuestSessionQuery(String md5) throws PersistenceException
  {
    super(PROC_NAME, PROC_PARAMS);

    // Null or empty md5 is rejected before any service or user lookup takes place.
    if(md5 == null || md5.length() == 0)
    {
      throw new PersistenceException("Invalid md5 session id value");
    }

    // Gather parameter input values.
    try 
    {
      String dbType = null;
      try
      {
        dbType = BbServiceManager.getPersistenceService().getDbPersistenceManager().getContainer().getAppVersion().getType();
      }
      catch(Exception e)
      {
        throw new PersistenceException("Cannot determine database type.", e);
      }
      
      // The output parameter is added only here; marshallParams registers its SQL type under its
      // own Oracle check on _bbDatabase.
      if("oracle".equals(dbType))
      {
        super.addOutputParameter(ORACLE_OUTPUT_PARAM);
      }

      _md5 = md5;
      _userName = "guest";
      // A failed lookup, or a null user dereferenced on the next line, lands in the outer catch
      // and is rethrown as PersistenceException.
      User user = UserDbLoader.Default.getInstance().loadByUserName(_userName);
      PkId pkId = (PkId)user.getId();
      _userPk1 = pkId.getPk1();
      _userPk2 = pkId.getPk2();
      // The batch uid reuses the user name, so it is also "guest".
      _batchUid = _userName;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // This also catches the PersistenceException thrown for an unknown database type, so that
      // one ends up wrapped a second time.
      throw new PersistenceException(e);  
    }
  }

  protected void marshallParams(CallableStatement stmt) throws SQLException, KeyNotFoundException
  {
    try
    {
      // -1 is the initial value of both key fields, so these checks reject keys that were never
      // copied from the guest user.
      if(_userPk1 == -1)
      {
        throw new Exception("User PK1 value must be greater than -1");
      }

      if(_userPk2 == -1)
      {
        throw new Exception("User PK2 value must be greater than -1");
      }

      stmt.setInt(getColumnPosition(USER_PK1_PARAM), _userPk1);
      stmt.setInt(getColumnPosition(USER_PK2_PARAM), _userPk2);
      stmt.setString(getColumnPosition(USER_NAME_PARAM), _userName);
      stmt.setString(getColumnPosition(MD5_PARAM), _md5);
      // one_time_token is always bound as SQL NULL of type CHAR.
      stmt.setNull(getColumnPosition(ONE_TIME_TOKEN_PARAM), java.sql.Types.CHAR);
      stmt.setString(getColumnPosition(BATCH_UID_PARAM), _batchUid);

      if(_bbDatabase.isOracle())
      {
        stmt.registerOutParameter(getColumnPosition(ORACLE_OUTPUT_PARAM), java.sql.Types.INTEGER);
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
      // Any failure is turned into an SQLException whose message holds the original class name and
      // message, but not the original exception as its cause.
      throw new SQLException(e.getClass().getName() + ": " + e.getMessage());
    }
  }
}
