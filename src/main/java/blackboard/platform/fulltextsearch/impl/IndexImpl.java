package blackboard.platform.fulltextsearch.impl;

import blackboard.platform.fulltextsearch.Index;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.TopFieldDocs;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

/**
 * A Lucene index in a directory of the file system. Searches share one read-only searcher, which
 * is renewed after the index is updated.
 */
public class IndexImpl implements Index
{
  private final String _name;
  private final File _dir;
  private IndexSearcher _searcher;

  public IndexImpl(String name, File dir)
  {
    _name = name;
    _dir = dir;
  }

  @Override
  public String getName()
  {
    return _name;
  }

  public File getDir()
  {
    return _dir;
  }

  public Directory getDirectory() throws IOException
  {
    if (!_dir.exists())
    {
      _dir.mkdirs();
    }
    return FSDirectory.open(_dir);
  }

  /**
   * @return Whether the index has been created on disk.
   */
  public boolean exists() throws IOException
  {
    return _dir.exists() && IndexReader.indexExists(FSDirectory.open(_dir));
  }

  @Override
  public synchronized List<Document> search(Query query, Filter filter, int maxResults, Sort sort) throws IOException
  {
    IndexSearcher searcher = getSearcher();
    List<Document> docs = new ArrayList<Document>();
    if (searcher == null)
    {
      return docs;
    }
    TopFieldDocs hits = searcher.search(query, filter, maxResults, sort);
    for (ScoreDoc hit : hits.scoreDocs)
    {
      docs.add(searcher.doc(hit.doc));
    }
    return docs;
  }

  /**
   * Closes the cached searcher, so that the next search sees the current index.
   */
  public synchronized void resetSearcher()
  {
    if (_searcher != null)
    {
      try
      {
        _searcher.close();
      }
      catch (IOException e)
      {
        // a new searcher is opened on the next search either way
      }
      _searcher = null;
    }
  }

  private synchronized IndexSearcher getSearcher() throws IOException
  {
    if (_searcher == null && exists())
    {
      _searcher = new IndexSearcher(FSDirectory.open(_dir), true);
    }
    return _searcher;
  }
}
