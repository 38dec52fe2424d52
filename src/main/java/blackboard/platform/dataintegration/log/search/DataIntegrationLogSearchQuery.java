package blackboard.platform.dataintegration.log.search;

import blackboard.persist.Id;
import blackboard.persist.PkId;
import blackboard.platform.dataintegration.DataIntegration;
import blackboard.platform.dataintegration.DataIntegrationConfigProperties;
import blackboard.platform.dataintegration.DataIntegrationLogEntry;
import blackboard.platform.dataintegration.DataIntegrationLogFactory;
import blackboard.platform.dataintegration.LogLevel;
import blackboard.platform.fulltextsearch.FullTextSearchService;
import blackboard.platform.fulltextsearch.FullTextSearchServiceFactory;
import blackboard.platform.fulltextsearch.Index;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.apache.lucene.document.DateTools;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.NumberTools;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanFilter;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.FilterClause;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.RangeFilter;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TermRangeFilter;
import org.apache.lucene.search.TermsFilter;
import org.apache.lucene.search.WildcardQuery;

/**
 * Contains the logic required to translate user given parameters into a Lucene search
 * over the data integration log index.
 */
public class DataIntegrationLogSearchQuery
{
  /**
   * Built lazily by getSort and shared by every instance.
   */
  private static Sort SORT_ORDER = null;
  private BooleanFilter _filter = null;
  private BooleanQuery _query = null;
  /**
   * Kept only for count queries; both constructors otherwise replace it with the configured page
   * size.
   */
  private int _maxResults = 1000;

  public DataIntegrationLogSearchQuery()
  {
    _maxResults = DataIntegrationConfigProperties.getPageSize();
  }

  /**
   * When countQuery is true the default maximum number of results is kept instead of the page size.
   * @param countQuery
   */
  public DataIntegrationLogSearchQuery(boolean countQuery)
  {
    if(!countQuery)
    {
      _maxResults = DataIntegrationConfigProperties.getPageSize();
    }
  }

  /**
   * Method for setting the date range between which to search
   * for log entries.
   */
  public void setDate(Calendar from, Calendar to)
  {
    Term fromTerm = null;
    Term toTerm = null;
    boolean includeFrom = false;
    boolean includeTo = false;

    // A null bound leaves that end of the range open; a given bound is inclusive.
    if (from != null)
    {
      // Millisecond-resolution DateTools strings sort lexically in date order, so a term range
      // works as a date range.
      fromTerm = new Term("log_date",
                          DateTools.dateToString(from.getTime(), DateTools.Resolution.MILLISECOND));
      includeFrom = true;
    }

    if (to != null)
    {
      toTerm = new Term("log_date",
                        DateTools.dateToString(to.getTime(), DateTools.Resolution.MILLISECOND));
      includeTo = true;
    }

    RangeFilter filter = new RangeFilter("log_date", fromTerm == null ? null : fromTerm.text(),
        toTerm == null ? null : toTerm.text(), includeFrom, includeTo);

    addSubFilter(filter);
  }

  /**
   * Method for setting for setting the logging level used for search.
   */
  public void setLogLevel(String logLevel)
  {
    addFilterTerm("log_level", logLevel);
  }

  /**
   * Method for setting the lower bound of the logging level used for search.
   */
  public void setLogLevelRange(String logLevel)
  {
    // Keeps entries whose level is at or above the given value. The comparison is on the stored
    // strings, not on numbers.
    TermRangeFilter filter = TermRangeFilter.More("log_level", logLevel);

    addSubFilter(filter);
  }

  /**
   * Method for restricting the query to entries whose pk is lower
   * than the passed pk.
   */
  public void setLastPk(Id lastPk)
  {
    // Throws ClassCastException unless the id is a PkId.
    long last = ((PkId) lastPk).getKey();
    // The upper bound is exclusive, so the given pk itself is excluded. NumberTools encoding keeps
    // string order equal to numeric order.
    TermRangeFilter filter = new TermRangeFilter("pk1", null, getString(last), false, false);

    addSubFilter(filter);
  }

  private String getString(Long l)
  {
    return NumberTools.longToString(l);
  }

  /**
   * Method for adding a data integration id to the query. This is now just the
   * pk1 of the data integration. If the data integration is a null data integration,
   * then use NULLDI
   */
  public void setDataIntegrationPk1(String dataIntgrPk1)
  {
    // "NULLDI" adds no filter, so entries of all integrations match. A null argument throws
    // NullPointerException.
    if(!dataIntgrPk1.equals("NULLDI"))
    {
      addFilterTerm("data_intgr_pk1", dataIntgrPk1);
    }
  }

  /**
   * Method for performing a %like search on the log message
   */
  public void setLogMessage(String logMessage)
  {
    if (StringUtil.notEmpty(logMessage))
    {

      // The message is lower-cased and wrapped in wildcards to match anywhere in the field. For
      // example, "Error" becomes "*error*".
      Query textQuery = new WildcardQuery(new Term("log_message", "*" + logMessage.toLowerCase() + "*"));

      // A new query replaces any earlier message query, so only the last message set applies.
      _query = new BooleanQuery();
      _query.add(textQuery, BooleanClause.Occur.MUST);
    }
  }

  /**
   * Method for performing a keyword search on the data set uid
   */
  public void setDataSetUid(String dataSetUid)
  {
    if (StringUtil.notEmpty(dataSetUid))
    {
      addFilterTerm("data_set_uid", dataSetUid);
    }
  }

  private void addFilterTerm(String fieldName, String value)
  {
    TermsFilter filter = new TermsFilter();
    filter.addTerm(new Term(fieldName, value));

    addSubFilter(filter);
  }

  /**
   * Adds the logic for putting a sub-filter into a larger filter
   * @param filter The sub filter to added
   */
  private void addSubFilter(Filter filter)
  {
    if (null == _filter)
    {
      _filter = new BooleanFilter();
    }
    // Every sub-filter is MUST, so all criteria set on this query must match together.
    _filter.add(new FilterClause(filter, BooleanClause.Occur.MUST));
  }

  /**
   * Returns the query to run: the message query if set, otherwise a match-all query
   * when filters are present, otherwise an empty boolean query
   * @return the query to run
   */
  public Query getQuery()
  {
    if (null != _query)
    {
      return _query;
    }
    if (null != _filter)
    {
      // With only filters set, every document is a candidate and the filter alone narrows the
      // results.
      return new MatchAllDocsQuery();
    }
    // With no criteria at all, an empty boolean query is returned.
    return new BooleanQuery();
  }

  /**
   * Getter the private filter for use
   * @return the underlying boolean filter
   */
  public Filter getFilter()
  {
    return _filter;
  }

  /**
   * Returns the maximum number of results that will be returned from this query
   * @return max number of results
   */
  public int getMaxResults()
  {
    return _maxResults;
  }

  /**
   * Getter for the sort order
   * @return the sort order to use
   */
  public Sort getSort()
  {
    if (null == SORT_ORDER)
    {
      // Newest entries come first. pk1 descending breaks ties between equal dates, which lets
      // setLastPk page onward.
      SortField[] fields = {
          new SortField("log_date", SortField.STRING, true),
          new SortField("pk1", SortField.STRING, true)
      };
      SORT_ORDER = new Sort(fields);
    }
    return SORT_ORDER;
  }

  /**
   * Runs this query against the data integration log index and returns a list of log entries
   * @return Returns an empty list if no results are found or an exception occurs.
   */
  public List<DataIntegrationLogEntry> run()
  {
    return run("data_integration_log_b");

  }

  /**
   * Runs this query against the log index and returns a list of Log Entries
   * @param indexName The name of the index to query
   * @return Returns an empty list if no results are found or an exception occurs.
   */
  public List<DataIntegrationLogEntry> run(String indexName)
  {
    // Any failure, including a malformed stored field, is logged and yields an empty list instead
    // of an exception.
    try
    {
      FullTextSearchService ftss = FullTextSearchServiceFactory.getInstance();
      Index index = ftss.getIndex(indexName);
      List<Document> docs = index.search(this.getQuery(), this.getFilter(), this.getMaxResults(), this.getSort());
      List<DataIntegrationLogEntry> results = new ArrayList<DataIntegrationLogEntry>(docs.size());
      Calendar cal = Calendar.getInstance();
      for (Document doc : docs)
      {
        DataIntegrationLogEntry logEntry = new DataIntegrationLogEntry();
        // "NULLDI" marks an entry with no data integration and maps back to a null id.
        if(doc.get("data_intgr_pk1").equals("NULLDI"))
        {
          logEntry.setDataIntegrationId(null);
        }
        else
        {
          logEntry.setDataIntegrationId(Id.generateId(DataIntegration.DATA_TYPE, doc.get("data_intgr_pk1")));
        }
        String pk = doc.get("pk1");
        // pk1 is stored in NumberTools form and is converted back to decimal text for the id.
        long pklong = NumberTools.stringToLong(pk);
        logEntry.setId(Id.generateId(DataIntegrationLogEntry.DATA_TYPE, Long.toString(pklong)));
        cal.setTime(DateTools.stringToDate(doc.get("log_date")));
        logEntry.setLogDate((Calendar) cal.clone());
        String logLevelOrdinal = doc.get("log_level");
        // The level is stored as its ordinal number in text form.
        LogLevel logLevel = LogLevel.fromOrdinal(Integer.parseInt(logLevelOrdinal));
        logEntry.setLogLevel(logLevel);
        logEntry.setLogMessage(doc.get("log_message"));
        results.add(logEntry);
      }
      return results;
    }
    catch (Exception e)
    {
      String msg = "Error while performing Lucene text search on Data Integration Log Entries";
      DataIntegrationLogFactory.getSystemInstance().logError(msg, e);
      return Collections.emptyList();
    }
  }
}
