/*
 * Loads, stores and deletes blog entry file records, each of which links a blog entry to a
 * separately stored content file row. Lookups query the blog entry file mapping and filter either
 * directly on the entry id or, through inner joins to the blog entry and blog tables, on the
 * course id. Persisting writes the content file first so its id can be set on the blog entry file
 * before that row is written. Deleting removes the link row and then the content file it pointed
 * to, so the file id must be read before the delete.
 */
package blackboard.platform.blog.impl;

import blackboard.data.content.ContentFile;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.content.impl.ContentFileDbMap;
import blackboard.persist.dao.impl.DAOSupport;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.blog.BlogEntryFile;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;

import java.util.List;

public class BlogEntryFileDAO extends SimpleDAO<BlogEntryFile>
{
  private BlogEntryFileDAO()
  {
    super(BlogEntryFile.class);
  }

  /**
   * static accessor for persistence tier
   *
   * @return a new instance of this class
   */
  public static BlogEntryFileDAO get()
  {
    return new BlogEntryFileDAO();
  }

  public List<BlogEntryFile> loadByBlogEntryId(Id blogEntryId)
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap());
    Criteria c = q.getCriteria();
    CriterionBuilder cb = c.createBuilder();

    c.add(cb.equal("blogEntryId", blogEntryId));

    return getDAOSupport().loadList(q);
  }

  public List<BlogEntryFile> loadByCourseId(Id courseId)
  {
    // The alias "bef" names this table; the blog join below refers to the blog entry alias "be"
    // when it matches blogId.
    SimpleJoinQuery q = new SimpleJoinQuery(getDAOSupport().getMap(), "bef");

    q.addJoin(SimpleJoinQuery.JoinType.Inner, BlogEntryDAO.get().getBlogLiteUpdateDAOSupport().getMap(), "be",
        "id", "blogEntryId", false);

    // This second join links the blog table "b" by its id to "be".blogId. The course filter goes
    // on this join's criteria so that it applies to blog columns rather than file columns.
    SimpleJoinQuery.Join blogJoin = q
        .addJoin(SimpleJoinQuery.JoinType.Inner, BlogDAO.get().getBlogLiteUpdateDAOSupport().getMap(), "b", "id", "be",
            "blogId", false);

    Criteria c = blogJoin.getCriteria();
    CriterionBuilder cb = c.createBuilder();

    c.add(cb.equal("courseId", courseId));

    return getDAOSupport().loadList(q);
  }

  @Override
  public void deleteById(Id blogEntryFileId)
  {
    try
    {
      // The record is loaded before any delete so its file id is still available for the content
      // file delete that follows.
      BlogEntryFile file = loadById(blogEntryFileId);
      
      SimpleDeleteQuery befDeleteQuery = new SimpleDeleteQuery(BlogEntryFileDbMap.MAP);
      befDeleteQuery.addWhere("id", blogEntryFileId);
      getDAOSupport().execute(befDeleteQuery);

      // The content file is deleted second, after the link row that references it is gone.
      DeleteProcedureQuery query2 = new DeleteProcedureQuery(ContentFileDbMap.MAP);
      query2.addParameter("id", file.getFileId());
      getDAOSupport().execute(query2);
    }
    catch (KeyNotFoundException e)
    {
      // An unknown id is logged and rethrown unchecked, because this override declares no checked
      // exception.
      LogServiceFactory.getInstance().logError("", e);
      throw new PersistenceRuntimeException(e);
    }
  }

  @Override
  public void persist(BlogEntryFile file)
  {
    // Only the name, link name and size are copied into the new content file.
    ContentFile contentFile = new ContentFile();
    contentFile.setName(file.getName());
    contentFile.setLinkName(file.getLinkName());
    contentFile.setSize(file.getSize());

    DAOSupport<ContentFile> fileSupport = new DAOSupport<ContentFile>(ContentFileDbMap.MAP);
    fileSupport.persist(contentFile);

    // The id read back from the persisted content file becomes this record's foreign key, so the
    // entry file row cannot be written before the content file.
    file.setFileId(contentFile.getId());
    DAOSupport<BlogEntryFile> befSupport = new DAOSupport<BlogEntryFile>(BlogEntryFileDbMap.MAP);
    befSupport.persist(file);
  }
}
