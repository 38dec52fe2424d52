/*
 * Reads, searches and deletes data integration log rows in the data_intgr_log table and keeps the
 * Lucene log index in step with them. loadAfterLastIndexed feeds
 * DataIntegrationLogIndexProcessorTask with batches ordered by (log_date, pk1). search and
 * searchCount go to the database when no text is given and to Lucene otherwise. On Oracle,
 * row-limited queries are built as SQL by hand, with ROWNUM applied around an ordered subquery;
 * other databases use Criteria with setMaxRows. Deletes and purges also remove index documents
 * through the updater cached by the index processor task, committing straight away.
 */
package blackboard.platform.dataintegration.impl;

import blackboard.persist.Id;
import blackboard.persist.PkId;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.impl.SimpleCountQuery;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.dataintegration.DataIntegration;
import blackboard.platform.dataintegration.DataIntegrationConfigProperties;
import blackboard.platform.dataintegration.DataIntegrationLogEntry;
import blackboard.platform.dataintegration.DataIntegrationLogFactory;
import blackboard.platform.dataintegration.LogLevel;
import blackboard.platform.dataintegration.log.search.DataIntegrationLogSearchQuery;
import blackboard.platform.fulltextsearch.FullTextSearchException;
import blackboard.platform.fulltextsearch.impl.IndexUpdaterImpl;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.query.Criteria;
import blackboard.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.lucene.document.DateTools;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.RangeQuery;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.LockObtainFailedException;

public class DataIntegrationLogDAO
                                  extends SimpleDAO<DataIntegrationLogEntry>
{

  /**
   * The outer column order is relied on by the Oracle row readers, which read by position: 1
   * log_date, 2 data_intgr_pk1, 3 log_level, 4 log_message, 5 data_set_uid, 6 pk1.
   */
  private static final String QUERY_PRE_ORACLE = "SELECT log_date, data_intgr_pk1, log_level, log_message, data_set_uid, pk1 FROM ( SELECT * FROM data_intgr_log ";

  /**
   * ROWNUM sits in the outer query so the limit applies after the inner ORDER BY has sorted the
   * rows; at the same level it would cap rows before sorting.
   */
  private static final String QUERY_POST_ORACLE = ") WHERE ROWNUM <= ";

  public DataIntegrationLogDAO()
  {
    super(DataIntegrationLogEntry.class);
  }

  /**
   * When true, deleteByDataIntegration removes database rows only and leaves the Lucene index
   * untouched; only the protected constructor can set it.
   */
  protected boolean _skipIndexUpdate = false;

  protected DataIntegrationLogDAO(boolean skipIndexUpdate)
  {
    super(DataIntegrationLogEntry.class);

    _skipIndexUpdate = skipIndexUpdate;
  }

  /**
   * Retrieve all the DataIntegrationLog records corresponding to a single DataIntegration
   *
   * @param dataIntegrationId the data integration id; if null, records without a data integration are loaded
   * @return the matching log entries
   */
  public List<DataIntegrationLogEntry> loadByDataIntegration(Id dataIntegrationId)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), "dil");

    if (dataIntegrationId == null)
    {
      // A null id selects only rows with no data integration, not every row, unlike
      // deleteByDataIntegration where null means all rows.
      query.addNullWhere("dataIntegrationId");
    }
    else
    {
      query.addWhere("dataIntegrationId", dataIntegrationId);
    }

    return getDAOSupport().loadList(query);
  }

  /**
   * Retrieve the next batch of data_intgr_log records to store in the Lucene data_integration_log.
   *
   * @param lastIndexedPk1 The pk1 of the last data_intgr_log record that was written into the Lucene data integration log. Must be null if no data_intgr_log records have yet been indexed.
   * @param lastIndexedDate The date of the last data_intgr_log record that was written into the Lucene data integration log. Must be null if no data_intgr_log records have yet been indexed.
   * @return The next batch (up to 500) list of entries.
   */
  public List<DataIntegrationLogEntry> loadAfterLastIndexed(Id lastIndexedPk1, Calendar lastIndexedDate)
  {
  	// Keyset paging over (log_date, pk1): with last date D and pk 120, a row qualifies if its date
  	// is after D, or equals D with pk above 120. If either argument is null, reading starts from
  	// the oldest row.
  	List<DataIntegrationLogEntry> dileList = new ArrayList<DataIntegrationLogEntry>();
    DataIntegrationLogEntry dile = null;
    if (JdbcQueryHelper.isOracle())
    {
      JdbcQueryHelper query;
      StringBuffer sql = new StringBuffer();
      sql.append(QUERY_PRE_ORACLE);
      if (lastIndexedPk1 != null && lastIndexedDate != null)
      {
        sql.append("WHERE (log_date > ? OR (log_date = ? AND pk1 > ?)) ");
      }
      sql.append("order by log_date, pk1 ");
      sql.append(QUERY_POST_ORACLE);
      // Batch size of 500, the same cap the non-Oracle branch sets with setMaxRows.
      sql.append(500);
      query = new JdbcQueryHelper(sql.toString());
      try
      {
        if (lastIndexedPk1 != null && lastIndexedDate != null)
        {
          // The date is bound twice because it appears in both halves of the OR; the pk is the
          // third placeholder.
          query.setCalendar(1, lastIndexedDate);
          query.setCalendar(2, lastIndexedDate);
          query.setId(3, lastIndexedPk1);
        }
        query.executeQuery();
		    while(query.next())
		    {
		    	dile = new DataIntegrationLogEntry();
		    	dile.setLogDate(query.getCalendar(1));
		    	dile.setDataIntegrationId(query.getId(2, DataIntegration.DATA_TYPE));
		    	// The level is stored as its enum ordinal and mapped back here.
		    	dile.setLogLevel(LogLevel.fromOrdinal(query.getInt(3)));
		    	dile.setLogMessage(query.getString(4));
		    	dile.setDataSetUid(query.getString(5));
		    	dile.setId(query.getId(6, DataIntegrationLogEntry.DATA_TYPE));
		    	dileList.add(dile);
		    }
      }
      finally
      {
      	// Closing in finally releases the statement even when reading a row fails.
      	query.close();
      }
  		return dileList;
    }
    else
    {
    	SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), "dil");
    	Criteria criteria = query.getCriteria();

      if (lastIndexedPk1 != null && lastIndexedDate != null)
      {
        criteria.add(criteria.or(criteria.greaterThan("logDate", lastIndexedDate),
                                 criteria.and(criteria.equal("logDate", lastIndexedDate),
                                              criteria.greaterThan("id", lastIndexedPk1))));
      }

      // Ascending (logDate, id) must match the keyset condition, so the batch's last entry is its
      // largest key; the index task saves that entry as the next starting point.
      query.addOrderBy("logDate", true);
      query.addOrderBy("id", true);

    	query.setMaxRows(500);

    	return getDAOSupport().loadList(query);
    }
  }

  /**
   * Delete the DataIntegration log entries of a data integration, or all entries if the id is null
   *
   */
  public void deleteByDataIntegration(Id dataIntegrationId)
  {
    // A null id leaves the delete without a WHERE clause, so every log row is removed.
    SimpleDeleteQuery query = new SimpleDeleteQuery(getDAOSupport().getMap());
    if(dataIntegrationId != null)
    	query.addWhere("dataIntegrationId", dataIntegrationId);
    // The database delete happens first; index failures below are only logged, so the rows stay
    // deleted even if the index keeps stale documents.
    getDAOSupport().delete(query);


  	if(!_skipIndexUpdate){
    try
    {
      deleteFromIndexByDataIntegration(dataIntegrationId);
    }
    catch(Exception eDel)
    {
      DataIntegrationLogFactory.getSystemInstance().logError("Error while deleting from data integration log entry lucene index", eDel);
      }
    }
  }

  /**
   * Delete the DataIntegration log entries from the index
   *
   */
  public void deleteFromIndexByDataIntegration(IndexUpdaterImpl indexUpdater, Id dataIntegrationId)
  {
  	// Match-all when the id is null clears the whole index, mirroring the unfiltered database
  	// delete.
  	Query luceneQuery = new MatchAllDocsQuery();
  	if (dataIntegrationId != null)
  	{
  	  Term idTerm = new Term("data_intgr_pk1",
  			                   dataIntegrationId.toExternalString());
  	  // The index task writes the external string form into data_intgr_pk1, and "NULLDI" for
  	  // entries without an integration, so those are removed only by the match-all query.
  	  luceneQuery = new TermQuery(idTerm);
  	}

  	try
    {
      indexUpdater.deleteDocuments(luceneQuery);
      // Committing here makes the deletion durable without waiting for the index task's own
      // commit.
      indexUpdater.commit();

    }
    catch (Exception e)
    {
    	throw new FullTextSearchException(e);
    }
  }

	/**
	 * Opens an IndexUpdaterImpl and delegates to the
	 * deleteFromIndexByDataIntegration method that takes an IndexUpdaterImpl as
	 * an argument.
	 * 
	 * @param dataIntegrationId
	 *            The data integration id to delete
	 * @see #deleteFromIndexByDataIntegration(IndexUpdaterImpl, Id)
	 */
  public void deleteFromIndexByDataIntegration(Id dataIntegrationId)
          throws CorruptIndexException, LockObtainFailedException, IOException
  {
    // Returns the cached updater if one exists; if it creates one, append mode keeps the documents
    // already indexed.
    IndexUpdaterImpl indexUpdater = DataIntegrationLogIndexProcessorTask.getIndexUpdater(true);
    deleteFromIndexByDataIntegration(indexUpdater, dataIntegrationId);
  }

  /**
   * Filters combine with AND; results come newest pk first, one page at a time. Passing the
   * smallest pk of the previous page as lastPk fetches the next page through pk < lastPk.
   */
  public List<DataIntegrationLogEntry> searchDb(Id dataIntegrationId, LogLevel logLevel, Calendar from, Calendar to,
                                          String dataSetUid, boolean exact, Id lastPk)
  {
  	List<DataIntegrationLogEntry> dileList = new ArrayList<DataIntegrationLogEntry>();
    DataIntegrationLogEntry dile = null;
    if (JdbcQueryHelper.isOracle())
    {
      JdbcQueryHelper query;
      StringBuffer sql = new StringBuffer();
      StringBuffer cond = new StringBuffer();
      // Set once any condition is written, so " AND " is placed only before later conditions.
      boolean andFlag = false;
      int index = 1;
      sql.append(QUERY_PRE_ORACLE);

      if (dataIntegrationId != null)
      {
      	andFlag = true;
      	cond.append("data_intgr_pk1 = ? ");
      }
      if (logLevel != null)
      {
      	if (andFlag)
      		cond.append(" AND ");
      	andFlag = true;
        // Non-exact matching keeps the given level and every level with a higher ordinal.
        if(exact)
        	cond.append("log_level = ? ");
        else
        	cond.append("log_level >= ? ");
      }
      if (from != null)
      {
      	if (andFlag)
      		cond.append(" AND ");
      	andFlag = true;
      	cond.append("log_date >= ? ");
      }
      if (to != null)
      {
      	if (andFlag)
      		cond.append(" AND ");
      	andFlag = true;
      	cond.append("log_date <= ? ");
      }
      if (lastPk != null)
      {
	      if (andFlag)
	        cond.append(" AND ");
	      andFlag = true;
	      cond.append("pk1 < ? ");
      }
      if (StringUtil.notEmpty(dataSetUid))
      {
        if (andFlag)
          cond.append(" AND ");
        andFlag = true;
        cond.append("data_set_uid = ? ");
      }

      if (andFlag)
      {
      	sql.append(" WHERE ");
      	sql.append(cond.toString());
      }
      // Descending pk order is what makes the pk < lastPk paging step backwards without gaps.
      sql.append("order by pk1 desc ");
      sql.append(QUERY_POST_ORACLE);
      sql.append(DataIntegrationConfigProperties.getPageSize());

      query = new JdbcQueryHelper(sql.toString());
      try
      {
		    // Binding must follow the same order the conditions were appended; index advances only
		    // for filters present. With only logLevel and to set, the level binds to 1 and the
		    // date to 2.
		    if (dataIntegrationId != null)
		      query.setLong(index++, ((PkId)dataIntegrationId).getKey());
		    if (logLevel != null)
	        query.setInt(index++, logLevel.ordinal());
		    if (from != null)
	        query.setCalendar(index++, from);
		    if (to != null)
	        query.setCalendar(index++, to);
		    if (lastPk != null)
		      query.setLong(index++, ((PkId)lastPk).getKey());
        if (StringUtil.notEmpty(dataSetUid))
        {
          query.setString(index++, dataSetUid);
        }

        query.executeQuery();
		    while(query.next())
		    {
		    	dile = new DataIntegrationLogEntry();
		    	dile.setLogDate(query.getCalendar(1));
		    	dile.setDataIntegrationId(query.getId(2, DataIntegration.DATA_TYPE));
		    	dile.setLogLevel(LogLevel.fromOrdinal(query.getInt(3)));
		    	dile.setLogMessage(query.getString(4));
          dile.setDataSetUid(query.getString(5));

		    	dile.setId(query.getId(6, DataIntegrationLogEntry.DATA_TYPE));
		    	dileList.add(dile);
		    }
      }
      finally
      {
      	query.close();
      }

  		return dileList;
    }
    else
    {
      SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), "dil");
      Criteria criteria = query.getCriteria();

      if (dataIntegrationId != null)
        criteria.add(criteria.equal("dataIntegrationId", dataIntegrationId));

      if (logLevel != null)
      {
        if(exact)
          criteria.add(criteria.equal("logLevel", logLevel));
        else
          criteria.add(criteria.greaterThanEqual("logLevel", logLevel));
      }

      if (from != null)
        criteria.add(criteria.greaterThanEqual("logDate", from));

      if (to != null)
        criteria.add(criteria.lessThanEqual("logDate", to));

      if (lastPk != null)
        criteria.add(criteria.lessThan("id", lastPk));

      if (StringUtil.notEmpty(dataSetUid))
      {
        criteria.add(criteria.equal("dataSetUid", dataSetUid));
      }

      // Same newest-first ordering and page cap as the Oracle branch.
      query.addOrderBy("id", false);
      query.setMaxRows(DataIntegrationConfigProperties.getPageSize());

      return getDAOSupport().loadList(query);
    }
  }

  public List<DataIntegrationLogEntry> loadByDataSetUid(String dataSetUid)
  {
    // Returns only the first page, newest first, of entries with this data set uid; exact has no
    // effect because no level is given.
    return searchDb(null, null, null, null, dataSetUid, true, null);
  }

  public List<DataIntegrationLogEntry> search(String text, Id dataIntegrationId, LogLevel logLevel, Calendar from, Calendar to,
                                          String dataSetUid, boolean exact, Id lastPk)
  {
  	// An empty text skips Lucene entirely, so the database answers any query without message text.
  	if (StringUtil.isEmpty(text))
  		return searchDb(dataIntegrationId, logLevel, from, to, dataSetUid, exact, lastPk);

	 	DataIntegrationLogSearchQuery lucQuery = new DataIntegrationLogSearchQuery();

    if (dataIntegrationId != null)
      lucQuery.setDataIntegrationPk1(dataIntegrationId.toExternalString());
    if (logLevel != null)
    {
      if(exact)
        lucQuery.setLogLevel(Integer.toString(logLevel.ordinal()));
      else
        lucQuery.setLogLevelRange(Integer.toString(logLevel.ordinal()));
    }
    // One date range is set when either bound is present; a missing bound is passed as null.
    if (from != null || to != null)
      lucQuery.setDate(from, to);
    if (StringUtil.notEmpty(text))
      lucQuery.setLogMessage(text);
    if (StringUtil.notEmpty(dataSetUid))
      lucQuery.setDataSetUid(dataSetUid);
	  if (lastPk != null)
	    lucQuery.setLastPk(lastPk);

    List<DataIntegrationLogEntry> lucResult = new ArrayList<DataIntegrationLogEntry>();
    lucResult = lucQuery.run();
    LogServiceFactory.getInstance().logError("size of lucene search result from SEARCH..." + lucResult.size());
    return lucResult;
  }

  /**
   * No lastPk here: the count covers all matches, taken as the size of the Lucene result list.
   */
  public int searchCount(String text, Id dataIntegrationId, LogLevel logLevel, Calendar from, Calendar to,
                                          String dataSetUid, boolean exact)
  {
    if (StringUtil.isEmpty(text))
      return searchCountDb(dataIntegrationId, logLevel, from, to, dataSetUid, exact);

    int total = 0;

    DataIntegrationLogSearchQuery lucQuery = new DataIntegrationLogSearchQuery(true);

    if (dataIntegrationId != null)
      lucQuery.setDataIntegrationPk1(dataIntegrationId.toExternalString());
    if (logLevel != null)
    {
      if(exact)
        lucQuery.setLogLevel(Integer.toString(logLevel.ordinal()));
      else
        lucQuery.setLogLevelRange(Integer.toString(logLevel.ordinal()));
    }
    if (from != null || to != null)
      lucQuery.setDate(from, to);
    if (StringUtil.notEmpty(text))
      lucQuery.setLogMessage(text);
    if (StringUtil.notEmpty(dataSetUid))
      lucQuery.setDataSetUid(dataSetUid);

    List<DataIntegrationLogEntry> lucResult = new ArrayList<DataIntegrationLogEntry>();
    lucResult = lucQuery.run();
    LogServiceFactory.getInstance().logError("size of lucene search result from SEARCH COUNT..." + lucResult.size());
    total = lucResult.size();
    return total;

  }

  /**
   * Uses the same filters as searchDb except lastPk, and has no page cap.
   */
  public int searchCountDb(Id dataIntegrationId, LogLevel logLevel, Calendar from, Calendar to,
                                          String dataSetUid, boolean exact)
  {
    int total = 0;
    SimpleCountQuery query = new SimpleCountQuery(getDAOSupport().getMap(), "dil");
    Criteria criteria = query.getCriteria();

    if (dataIntegrationId != null)
      criteria.add(criteria.equal("dataIntegrationId", dataIntegrationId));

    if (logLevel != null)
    {
      if(exact)
        criteria.add(criteria.equal("logLevel", logLevel));
      else
        criteria.add(criteria.greaterThanEqual("logLevel", logLevel));
    }

    if (from != null)
      criteria.add(criteria.greaterThanEqual("logDate", from));

    if (to != null)
      criteria.add(criteria.lessThanEqual("logDate", to));

    if (StringUtil.notEmpty(dataSetUid))
    {
      criteria.add(criteria.equal("dataSetUid", dataSetUid));
    }

    getDAOSupport().execute(query);
    // The count query's result comes back as an Integer.
    total = ((Integer)query.getResult()).intValue();
    return total;
  }

  /**
   * Cleans up the data intg log.
   * @param purgeLength trims entries older than this many days
   * @param dataIntegrationId only purge entries for this data integration. If null, only entries without a data integration are purged
   * @param level only purge entries of this log level
   * @return the number of deleted entries
   */
  public int cleanEntries(int purgeLength, Id dataIntegrationId, LogLevel level)
  {
  	// All conditions are combined: the given level, the given integration (or only rows with none
  	// when null), and older than the cutoff.
  	DeleteQuery query = new DeleteQuery(getDAOSupport().getMap());
  	Criteria c = query.getCriteria();
  	c.add(c.equal("logLevel", level));

  	if(dataIntegrationId == null)
  		c.add(c.isNull("dataIntegrationId"));
  	else
  	  c.add(c.equal("dataIntegrationId", dataIntegrationId));

  	Calendar now = Calendar.getInstance();
  	// Cutoff is now minus purgeLength days: with 30 on the 31st at noon, the cutoff is the 1st at
  	// noon, and Calendar rolls months and years as needed.
  	now.add(Calendar.DAY_OF_MONTH, purgeLength * -1);
  	// Strictly older than the cutoff; rows exactly at it are kept.
  	c.add(c.lessThan("logDate", now));
  	getDAOSupport().delete(query);
  	// Rows removed by this delete, as reported by the query.
  	return query.getRowsModified();
  }

	/**
	 * Trims Lucene index.
	 * 
	 * @param indexUpdater
	 *            The Lucene index to trim
	 * @param purgeLength
	 *            trims entries older than this many days
	 */
	public void cleanIndex(IndexUpdaterImpl indexUpdater, int purgeLength)
	{
		// Same cutoff as cleanEntries, but every integration and level is trimmed, not just one
		// pair.
		Calendar now = Calendar.getInstance();
		now.add(Calendar.DAY_OF_MONTH, purgeLength * -1);

		// DateTools strings at millisecond resolution sort in date order, and the index task
		// stores log_date in this same form, so a term range selects by date.
		Term toTerm = new Term("log_date", DateTools.dateToString(now.getTime(),
				DateTools.Resolution.MILLISECOND));
		// A null lower term leaves the range open at the start; false makes the upper bound
		// exclusive, matching lessThan in cleanEntries.
		RangeQuery luceneQuery = new RangeQuery(null, toTerm, false);

		try
		{
			indexUpdater.deleteDocuments(luceneQuery);
			indexUpdater.commit();

		}
		catch (Exception e)
		{
			throw new FullTextSearchException(e);
		}
	}

	/**
	 * Opens an IndexUpdaterImpl and delegates to the cleanIndex method that
	 * takes an IndexUpdaterImpl as an argument.
	 * 
	 * @param purgeLength
	 *            trims entries older than this many days
	 * @see #cleanIndex(IndexUpdaterImpl, int)
	 */
	public void cleanIndex(int purgeLength) throws CorruptIndexException,
	    LockObtainFailedException, IOException
	{
		// Append mode keeps existing documents if a new updater has to be created.
		IndexUpdaterImpl indexUpdater = DataIntegrationLogIndexProcessorTask.getIndexUpdater(true);
		cleanIndex(indexUpdater, purgeLength);
	}

}
