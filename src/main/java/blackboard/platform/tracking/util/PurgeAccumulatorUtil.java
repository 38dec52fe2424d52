package blackboard.platform.tracking.util;

import blackboard.db.BbDatabase;
import blackboard.db.ConnectionManager;
import blackboard.persist.PersistenceException;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Purges old rows of the activity accumulator, the table the tracking events are written to.
 */
public class PurgeAccumulatorUtil
{
  /** The process that purges the live accumulator table. */
  public static final String PURGE_LIVE = "purge-live";

  private static final String DELETE_SQL = "DELETE FROM activity_accumulator WHERE timestamp < ?";

  /**
   * Deletes the tracking events of the virtual installation that are older than the given number
   * of days.
   *
   * @param processName The purge process; only {@link #PURGE_LIVE} is known.
   * @param viBbUid The virtual installation.
   * @param beforeDate The cutoff as given to the process, for the log.
   * @param daysToKeep Events of the last so many days are kept.
   */
  public static void processExecution(String processName, String viBbUid, String beforeDate, int daysToKeep)
      throws PersistenceException
  {
    if (!PURGE_LIVE.equals(processName))
    {
      LogServiceFactory.getInstance().logWarning("Unknown tracking purge process " + processName + "; nothing purged");
      return;
    }
    Calendar cutoff = Calendar.getInstance();
    cutoff.add(Calendar.DAY_OF_MONTH, -daysToKeep);

    Connection con = null;
    PreparedStatement stmt = null;
    ConnectionManager cm = null;
    try
    {
      VirtualInstallation vi = VirtualInstallationManagerFactory.getInstance().getVirtualInstallationByBbuid(viBbUid);
      cm = BbDatabase.getInstance(vi).getConnectionManager();
      con = cm.getConnection();
      stmt = con.prepareStatement(DELETE_SQL);
      stmt.setTimestamp(1, new Timestamp(cutoff.getTimeInMillis()));
      int count = stmt.executeUpdate();
      LogServiceFactory.getInstance().logInfo(processName + " (" + beforeDate + " days) removed " + count
                                              + " tracking events of " + viBbUid);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Could not purge tracking events of " + viBbUid, e);
    }
    finally
    {
      if (stmt != null)
      {
        try
        {
          stmt.close();
        }
        catch (Exception e)
        {
          // the connection is released below either way
        }
      }
      if (cm != null)
      {
        cm.releaseConnection(con);
      }
    }
  }
}
