/*
 * Reads and writes group file records: listing goes through the view mapped by GroupFile, while
 * adding, deleting and resizing use hand-written SQL on the files and group_uploads tables. Each
 * file is one files row plus one group_uploads row that links it to a group and a course
 * membership, so the two are always written in that order and deleted in the reverse order. Every
 * SQL statement that inserts comes in two dialects, one leaving the key to the database and one
 * taking it from a sequence.
 */
package blackboard.platform.group.fileexchange;

import blackboard.persist.Id;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.gradebook2.impl.JdbcQueryHelper;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;

import java.util.Collection;

public class GroupFileDAO extends SimpleDAO<GroupFile>
{
  /**
   * The SQL Server forms omit pk1, while the Oracle forms fill it from a sequence; both forms are
   * handed to JdbcQueryHelper together.
   */
  private static final String INSERT_FILES_SQL_SERVER = "INSERT INTO files (file_action, file_name, link_name) VALUES ('LINK',?,?)";

  private static final String INSERT_FILES_ORACLE = "INSERT INTO files (pk1, file_action, file_name, link_name) VALUES (files_seq.nextval, 'LINK',?,?)";

  private static final String INSERT_GROUP_UPLOADS_SQL_SERVER = "INSERT INTO group_uploads (groups_pk1, files_pk1, course_users_pk1) VALUES (?,?,?)";

  private static final String INSERT_GROUP_UPLOADS_ORACLE = "INSERT INTO group_uploads (pk1, groups_pk1, files_pk1, course_users_pk1) VALUES (group_uploads_seq.nextval, ?,?,?)";

  /**
   * A new DAO is built on each call, so no state is shared between callers.
   */
  public static GroupFileDAO get()
  {
    return new GroupFileDAO(GroupFile.class);
  }

  private GroupFileDAO(Class<GroupFile> cls)
  {
    super(cls);
  }

  public Collection<GroupFile> loadByGroupId(Id groupId)
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap());
    Criteria c = q.getCriteria();
    CriterionBuilder cb = c.createBuilder();
    // "groupId" names the mapped GroupFile property, not the groups_pk1 column.
    c.add(cb.equal("groupId", groupId));
    return getDAOSupport().loadList(q);
  }

  /**
   * The files row is inserted first because its generated key is needed both for the link row and,
   * by the manager, as the folder name on disk. Note the swap: filename goes into file_name and
   * name into link_name.
   */
  public Id addFile(Id groupId, Id courseUserId, String name, String filename)
  {
    JdbcQueryHelper insertFile = new JdbcQueryHelper("INSERT INTO files (file_action, file_name, link_name) VALUES ('LINK',?,?)", "INSERT INTO files (pk1, file_action, file_name, link_name) VALUES (files_seq.nextval, 'LINK',?,?)", true);

    insertFile.setString(1, filename);
    insertFile.setString(2, name);
    insertFile.executeUpdate();
    // The key is typed as a GroupFile id, which works because the view exposes the files row's pk1
    // as the GroupFile id.
    Id fileId = insertFile.getGeneratedKey(GroupFile.DATA_TYPE);

    JdbcQueryHelper insertGroupUpload = new JdbcQueryHelper("INSERT INTO group_uploads (groups_pk1, files_pk1, course_users_pk1) VALUES (?,?,?)", "INSERT INTO group_uploads (pk1, groups_pk1, files_pk1, course_users_pk1) VALUES (group_uploads_seq.nextval, ?,?,?)", false);

    insertGroupUpload.setId(1, groupId);
    insertGroupUpload.setId(2, fileId);
    insertGroupUpload.setId(3, courseUserId);
    insertGroupUpload.executeUpdate();
    return fileId;
  }

  /**
   * Only the link row for this exact file and group is removed first; if none matched, the file
   * belongs to another group or is gone, false is returned and the files row is left alone.
   */
  public boolean deleteFile(Id fileId, Id groupId)
  {
    JdbcQueryHelper deleteUpload = new JdbcQueryHelper("delete from group_uploads where files_pk1 = ? and groups_pk1 = ?");

    deleteUpload.setId(1, fileId);
    deleteUpload.setId(2, groupId);
    int numDel = deleteUpload.executeUpdate();

    if (numDel == 0) {
      return false;
    }

    JdbcQueryHelper deleteFiles = new JdbcQueryHelper("delete from files where pk1 = ?");

    deleteFiles.setId(1, fileId);
    deleteFiles.executeUpdate();

    return true;
  }

  /**
   * Size is written in a separate step because it is only known once the bytes are on disk; the
   * long is stored as is.
   */
  public void updateFileSize(Id fileId, long size)
  {
    JdbcQueryHelper updateSize = new JdbcQueryHelper("update files set file_size=? where pk1=?");

    updateSize.setLong(1, size);
    updateSize.setId(2, fileId);
    updateSize.executeUpdate();
  }
}
