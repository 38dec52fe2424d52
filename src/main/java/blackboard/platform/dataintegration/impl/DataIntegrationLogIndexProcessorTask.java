package blackboard.platform.dataintegration.impl;

import blackboard.base.InitializationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.PkId;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.UnsetContextException;
import blackboard.platform.dataintegration.DataIntegrationLogEntry;
import blackboard.platform.dataintegration.DataIntegrationLogLastIndexed;
import blackboard.platform.dataintegration.DataIntegrationLogManager;
import blackboard.platform.dataintegration.DataIntegrationLogManagerFactory;
import blackboard.platform.fulltextsearch.FullTextSearchException;
import blackboard.platform.fulltextsearch.FullTextSearchService;
import blackboard.platform.fulltextsearch.FullTextSearchServiceFactory;
import blackboard.platform.fulltextsearch.Index;
import blackboard.platform.fulltextsearch.impl.IndexImpl;
import blackboard.platform.fulltextsearch.impl.IndexSearcherCacheListener;
import blackboard.platform.fulltextsearch.impl.IndexUpdaterImpl;
import blackboard.platform.impl.services.task.BackendProcess;
import blackboard.platform.impl.services.task.VISpecificTimerTask;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualSystemException;
import blackboard.util.singleton.SingletonManager;
import blackboard.util.singleton.SingletonOperation;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.lucene.document.DateTools;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.NumberTools;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.store.LockObtainFailedException;

/**
 * Construct or update a Lucene index of data integration log records
 * 
 */
@BackendProcess
public class DataIntegrationLogIndexProcessorTask extends VISpecificTimerTask implements SingletonOperation
{
  // Prevents the same index processor from running on different nodes by locking on this lock id.
  public static final String INDEX_LOCK_ID = "bb.data.integration.log.indexprocessor";

  /*
   * Cache the index updater so that repeated calls to getIndexUpdater, from
   * this task and from DataIntegrationLogDAO, reuse the same one.
   */
  private static final Map<String, IndexUpdaterImpl> _indexUpdaterLookupMap = new HashMap<String, IndexUpdaterImpl>();

  private final int _delayInterval = 0;

  public void runTask()
  {
    SingletonManager.execute(this);
  }

  public void execute() throws Exception
  {
    updateIndexes();
  }

  @Override
  public int getInterval()
  {
    return _delayInterval;
  }

  /**{@inheritDoc}*/
  public String getLockId()
  {
    return INDEX_LOCK_ID;
  }

  private void updateIndexes() throws Exception
  {
  	try
  	{
			// #1 phase 1. query db to for records that are appropriate to index
			DataIntegrationLogManager manager = DataIntegrationLogManagerFactory
			        .getInstance();

			// step through up to 50 batches of data integration log records
			for(int i=0; i < 50; i++)
			{

			  DataIntegrationLogLastIndexed logLastIndexed = manager.loadLastIndexedPk1();
				List<DataIntegrationLogEntry> entriesToIndex = null;
			  boolean appendIndex = false;
			  Id logLastIndexedPk1 = null;

	      if (logLastIndexed != null)
        {
	        entriesToIndex = manager.loadAfterLastIndexed(logLastIndexed.getLastIndexPk1(), logLastIndexed.getLastIndexDate());
	        logLastIndexedPk1 = logLastIndexed.getId();
	        appendIndex = true;
        }
	      else
	      {
	        entriesToIndex = manager.loadAfterLastIndexed(null,null);
	      }

		    // #1 phase 2. index the data

		    IndexUpdaterImpl indexUpdater = getIndexUpdater(appendIndex);

		    for (DataIntegrationLogEntry entry : entriesToIndex) {
			    Document document = new Document();

			    // pk1 is stored as a string encoding of the number
			    Long pkValue = ((PkId) entry.getId()).getKey();
			    String pkAsString = getString(pkValue);
			    document.add(new Field("pk1", pkAsString, Field.Store.YES, Field.Index.NOT_ANALYZED));

			    // store the date with millisecond resolution
			    document.add(new Field("log_date", DateTools.dateToString(entry.getLogDate().getTime(),
			            DateTools.Resolution.MILLISECOND), Field.Store.YES, Field.Index.NOT_ANALYZED));
          // log entries may have no data integration id
          String diId = "NULLDI";
          if (entry.getDataIntegrationId() != null)
          {
            diId = entry.getDataIntegrationId().toExternalString();
          }
			    document.add(new Field("data_intgr_pk1", diId, Field.Store.YES,
			            Field.Index.NOT_ANALYZED));
			    document.add(new Field("log_level",
			            Integer.toString(entry.getLogLevel().ordinal()), Field.Store.YES, Field.Index.NOT_ANALYZED));
			    document.add(new Field("log_message", entry.getLogMessage(), Field.Store.YES,
			            Field.Index.ANALYZED));
          // the data set uid is a keyword that text searches may filter on
          if (entry.getDataSetUid() != null)
          {
            document.add(new Field("data_set_uid", entry.getDataSetUid(), Field.Store.YES,
                    Field.Index.NOT_ANALYZED));
          }

			    try {
				    // indexing errors are rethrown as runtime exceptions and abort the run
				    indexUpdater.addDocument(document);
			    }
			    catch (CorruptIndexException e) {
				    throw new PersistenceRuntimeException(e);
			    }
			    catch (IOException e) {
				    throw new PersistenceRuntimeException(e);
			    }
		    }

		    // #1 phase 3. Record the pk and date of the last indexed log record
        // if 'size' is zero, no iteration, insert is not run

			  if(entriesToIndex.size() > 0)
			  {

          if (logLastIndexedPk1 != null)
          {
            manager.deleteLogLastIndexedById(logLastIndexedPk1);
          }

	        DataIntegrationLogLastIndexed logIndexed = new DataIntegrationLogLastIndexed();
	        logIndexed.setLastIndexPk1(entriesToIndex.get(entriesToIndex.size()-1).getId());
		      logIndexed.setLastIndexDate(entriesToIndex.get(entriesToIndex.size()-1).getLogDate());
		      manager.saveDataIntegrationLogLastIndex(logIndexed);
			  }
			}

		} catch (Exception e) {
      String msg = "The Lucene indexing process encountered exception of \"" + e.getMessage() + "\"";
      LogServiceFactory.getInstance().logError(msg, e);
      throw new FullTextSearchException(e);
		} finally {
      try
      {
    	  commitIndexes();
      }
      finally
      {
        optimizeAndCloseIndexes();
      }
    }
  }

  private String getString(long pkValue) {
	  String strValue = NumberTools.longToString(pkValue);
	  return strValue;
	}
	/**
   * Returns the cached index updater for the data integration log index,
   * creating it if none is cached.
   * 
   * @param appendIndex
   *            whether a newly created updater appends to the existing index
   */
  public static IndexUpdaterImpl getIndexUpdater(boolean appendIndex) throws CorruptIndexException,
          LockObtainFailedException, IOException
  {
    FullTextSearchService ftss = FullTextSearchServiceFactory.getInstance();
    IndexUpdaterImpl indexUpdaterImpl = _indexUpdaterLookupMap.get("data_integration_log_b");
    if (indexUpdaterImpl == null)
    {
      Index indexA = ftss.getIndex("data_integration_log_b");
      indexUpdaterImpl = new IndexUpdaterImpl((IndexImpl) indexA, appendIndex);
      _indexUpdaterLookupMap.put("data_integration_log_b", indexUpdaterImpl);
    }

    return indexUpdaterImpl;
  }

  private void commitIndexes() throws CorruptIndexException, LockObtainFailedException, IOException,
          VirtualSystemException, PersistenceException, UnsetContextException, InitializationException
  {
    for (IndexUpdaterImpl indexUpdateImpl : _indexUpdaterLookupMap.values())
    {
      if (indexUpdateImpl.hasUpdate())
      {
        indexUpdateImpl.commit();
        refreshCache(indexUpdateImpl.getIndexImpl());
      }
    }
  }

  /**
   * Index optimizing is done for each of the indexes
   * 
   * @throws FullTextSearchException
   */
  private void optimizeAndCloseIndexes() throws FullTextSearchException
  {
    int errorCount = 0;
    String indexName = null;
    Iterator<String> itrKeys = _indexUpdaterLookupMap.keySet().iterator();
    while (itrKeys.hasNext())
    {
      try
      {
        indexName = itrKeys.next();
        IndexUpdaterImpl indexUpdater = _indexUpdaterLookupMap.get(indexName);
        indexUpdater.optimize();
        indexUpdater.close();

        // remove the index from the map as well.
        itrKeys.remove();
      }
      catch (Exception e)
      {
        errorCount++;
        LogServiceFactory.getInstance().logError("The index " + indexName + " cannot be optimized and/or closed", e);
      }
    }

    if (errorCount > 0)
      throw new FullTextSearchException("Exception(s) encounted during index optimizing/closing");
  }

  /**
   * Notifies the index searcher cache that the given index has changed.
   * 
   * @param indexImpl the updated index
   */
  private void refreshCache(IndexImpl indexImpl) throws VirtualSystemException, PersistenceException,
          UnsetContextException, InitializationException
  {
    ContextManager cMgr = ContextManagerFactory.getInstance();
    VirtualInstallation vInst = cMgr.getContext().getVirtualInstallation();
    BbPersistenceManager bbpm = BbPersistenceManager.getInstance(vInst);
    bbpm.notifyCache(IndexSearcherCacheListener.class.getName(), "index_searcher:" + indexImpl.getName());
  }
}
