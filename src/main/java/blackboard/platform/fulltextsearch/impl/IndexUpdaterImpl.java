package blackboard.platform.fulltextsearch.impl;

import java.io.IOException;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.search.Query;
import org.apache.lucene.store.LockObtainFailedException;
import org.apache.lucene.util.Version;

/**
 * Writes to an index. Changes become visible to searches once committed.
 */
public class IndexUpdaterImpl
{
  private final IndexImpl _index;
  private final IndexWriter _writer;
  private boolean _hasUpdate = false;

  /**
   * @param append Whether to add to the existing index; otherwise, and when there is no index
   *          yet, a new one is created.
   */
  public IndexUpdaterImpl(IndexImpl index, boolean append) throws CorruptIndexException, LockObtainFailedException,
      IOException
  {
    _index = index;
    boolean create = !append || !index.exists();
    _writer = new IndexWriter(index.getDirectory(), new StandardAnalyzer(Version.LUCENE_29), create,
                              IndexWriter.MaxFieldLength.UNLIMITED);
  }

  public IndexImpl getIndexImpl()
  {
    return _index;
  }

  public void addDocument(Document document) throws CorruptIndexException, IOException
  {
    _writer.addDocument(document);
    _hasUpdate = true;
  }

  public void deleteDocuments(Query query) throws CorruptIndexException, IOException
  {
    _writer.deleteDocuments(query);
    _hasUpdate = true;
  }

  /**
   * @return Whether documents were added or deleted since the last commit.
   */
  public boolean hasUpdate()
  {
    return _hasUpdate;
  }

  public void commit() throws CorruptIndexException, IOException
  {
    _writer.commit();
    _hasUpdate = false;
    _index.resetSearcher();
  }

  public void optimize() throws CorruptIndexException, IOException
  {
    _writer.optimize();
  }

  public void close() throws CorruptIndexException, IOException
  {
    _writer.close();
  }
}
