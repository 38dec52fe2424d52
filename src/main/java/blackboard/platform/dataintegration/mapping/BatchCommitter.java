/*
 * Queues Runnable callbacks and runs them together inside one database transaction, either when
 * the queue reaches the threshold or when commit is called directly. Along the way it saves the
 * committed and queued counts for the integration's logger data set, so progress can be followed
 * during a run. Callers add work through addOperation and must call commit at the end to flush any
 * remainder.
 */
package blackboard.platform.dataintegration.mapping;

import blackboard.data.ValidationException;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.dataintegration.DataIntegration;
import blackboard.platform.dataintegration.DataIntegrationLogFactory;
import blackboard.platform.dataintegration.DataIntegrationUtil;
import blackboard.platform.dataintegration.impl.DataIntegrationDataSetStatusManager;
import blackboard.util.ExceptionUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class BatchCommitter
{
  private int _threshold;
  private DataIntegration _dataIntegration;
  /**
   * Pending work; it is cleared only after the transaction returns, so if commit throws, the
   * callbacks stay queued.
   */
  private List<Runnable> _callbacks = new ArrayList<Runnable>();
  private String _dataSetUid;
  /**
   * Running total of callbacks run across all commits, saved as the committed count.
   */
  private int _committed;

  public BatchCommitter(DataIntegration dataIntegration, int threshold)
  {
    this._dataIntegration = dataIntegration;
    this._threshold = threshold;
    // Fetched once, so every status save from this committer goes to the same data set.
    this._dataSetUid = DataIntegrationUtil.getOrCreateLoggerDataSetUid(_dataIntegration);
    this._committed = 0;
  }

  public int commit()
  {
    // commit it whether or not there's anything in the queue.
    // the user may be closing us, so we need to make sure
    // to denote that everything that needed to be committed is.
    updateQueuedCount(true);

    // The size is captured before the clear below, so the return value and the committed count
    // both reflect this batch.
    int numRecords = _callbacks.size();
    // don't bother opening a connection if we have no work to do.
    if (numRecords > 0)
    {
      DatabaseTransaction tx = new DatabaseTransaction("BatchCommitter.commit")
      {
        @Override
        public void run(Connection con) throws PersistenceException, ValidationException
        {
          for (Runnable cb : _callbacks)
          {
            try
            {
              cb.run();
            }
            catch(Throwable t)
            {
              // Each failure is logged and the loop moves on, so one bad callback does not stop
              // the rest of the batch.
              ExceptionUtil.checkForThreadDeath(t);
              DataIntegrationLogFactory.getInstanceByDataIntegration(_dataIntegration).logError("Unexpected exception happened during batch processing!", t);
            }
          }
        }
      };

      try
      {
        ConnectionManager.getDefaultInstance().performTransaction(tx);
      }
      catch (ValidationException e)
      {
        // Checked transaction failures are wrapped as unchecked, so addOperation can throw them as
        // well.
        throw new PersistenceRuntimeException(e);
      }
      catch (PersistenceException e)
      {
        throw new PersistenceRuntimeException(e);
      }
    }

    _callbacks.clear();
    updateCommittedCount(numRecords);
    return numRecords;
  }

  public int addOperation(Runnable cb)
  {
    int result = 0;

    _callbacks.add(cb);

    // With a threshold of 100, the 100th add commits all 100 callbacks and returns 100; every
    // other add returns 0.
    if (_callbacks.size() >= _threshold)
    {
      result = commit();
    }

    // This runs after any commit, so after a flush the queue size is 0, which is divisible by the
    // step and triggers a status save.
    updateQueuedCount(false);

    return result;
  }

  private void updateCommittedCount(int partialCommitCount)
  {
    this._committed += partialCommitCount;
    saveDataSetStatus();
  }

  private void updateQueuedCount(boolean mustUpdate)
  {
    // With a threshold of 50 the step is 5, so saves happen at queue sizes 5, 10, 15 and so on.
    // Below 10 the integer step would be 0 and the modulo would throw, so the first guard skips
    // periodic saves for small thresholds.
    if ((_threshold >= 10 && _callbacks.size() % (_threshold / 10) == 0) || mustUpdate)
    {
      saveDataSetStatus();
    }
  }

  private void saveDataSetStatus()
  {
    try
    {
      // save off the committed and queued record counts so far
      DataIntegrationDataSetStatusManager.Factory.getInstance().saveDataSetStatus(
        _dataIntegration.getId(), _dataSetUid, _committed, _callbacks.size());
    }
    catch (Exception e)
    {
      // just log this as a warning -- its only needed for in progress updating
      try
      {
        // A failed status save is only logged as a warning, and a failure in that logging is
        // swallowed, so status problems never stop batch work.
        String msg = String.format("Unexpected error trying to update DataSetStatus [%s] for Data Integration [%s]", this._dataSetUid, this._dataIntegration.getName());
        DataIntegrationLogFactory.getInstanceByDataIntegration(_dataIntegration).logWarning(msg, e);
      }
      catch (Exception e2) { /* better safely swallow */ }
    }
  }
}
