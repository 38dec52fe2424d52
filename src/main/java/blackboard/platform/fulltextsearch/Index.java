package blackboard.platform.fulltextsearch;

import java.io.IOException;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;

/**
 * A named full text index.
 */
public interface Index
{
  public String getName();

  /**
   * @param filter May be null.
   * @param maxResults The most documents to return.
   * @return The matching documents in sort order; empty if the index does not exist yet.
   */
  public List<Document> search(Query query, Filter filter, int maxResults, Sort sort) throws IOException;
}
