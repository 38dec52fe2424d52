package blackboard.persist.content.impl;

import blackboard.data.ValidationException;
import blackboard.data.content.EntityContentFile;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.EntityContentFileDbLoader;
import blackboard.persist.content.EntityContentFileDbPersister;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.InsertQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.LiteralDbMapping;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;

public class EntityContentFileDbPersisterImpl extends NewBaseDbPersister<EntityContentFile> implements EntityContentFileDbPersister
{

  public EntityContentFileDbPersisterImpl()
  {
    super();
  }

  public void persist(EntityContentFile target) throws ValidationException, PersistenceException
  {
    persist(target, null);
  }

  public void persist(EntityContentFile target, Connection con) throws ValidationException, PersistenceException
  {
    // The file row must be saved first, so its id is available when the link row is inserted.
    super.doPersist(EntityContentFileDbMap.MAP, target, con);
    // Each persist inserts a new link row. Calling persist again on the same file adds another
    // link row.
    runQuery(new SaveJoinQuery(EntityContentFileDbMap.ENTITY_CONTENTS_FILES_MAP, target), con);
  }

  public void deleteByEntityId(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteByEntityId(id, null);
  }

  public void deleteByEntityId(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The files are deleted one by one through deleteById, which removes rows from the files
    // table.
    List<EntityContentFile> list = EntityContentFileDbLoader.Default.getInstance().loadByEntityId(id, con);
    Iterator<EntityContentFile> iterObj = list.iterator();
    while(iterObj.hasNext())
    {
      EntityContentFile item = iterObj.next(); 
      this.deleteById(item.getId(), con);
    }
  }

  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleDeleteQuery query = new SimpleDeleteQuery(EntityContentFileDbMap.MAP);
    query.addWhere("id", id);
    runQuery(query, con);
  }

  /**
   * A custom insert for the link table. It handles either a preset ContentId or a generated one.
   */
  private class SaveJoinQuery extends InsertQuery
  {
    public SaveJoinQuery(DbObjectMap map, Object obj)
    {
      super(map, obj);
    }

    /**
     * Return a PreparedStatement for the operation.
     *
     * @return             the value for the _stmt
     * @throws SQLException when an error occurs.
     */
    protected Statement prepareStatement(Connection con) throws SQLException, PersistenceException
    {
      // Insert into %s ( %s ) values ( %s )
      String template = "INSERT INTO %s ( %s ) VALUES ( %s )";
      StringBuffer columns = new StringBuffer();
      StringBuffer values = new StringBuffer();
      String[] generatedKeyColumns = EMPTY_COLUMN_LIST;

      // Get the DbMapping for the Id field.
      DbMapping idMapping = getDbObjectMap().getMapping("ContentId");
      Id id = (Id)getDbObjectMap().getTargetValue(_obj, "ContentId");

      // If the Id bound to the instance is valid, insert it as given. Otherwise, use a generated id
      if (getContainer().isValidId(id))
      {
        // A valid preset id is inserted as given, so no key needs to be generated.
        addColumns(columns, values, idMapping);
      } else
      {
        // On non-Oracle databases the id column is left out of the statement, and the database
        // generates the key.
        if (getBbDatabase().isOracle())
        {
          // If this is oracle, then there is no autoincrement, use a sequence rather than an identity
          addSequenceColumns(columns, values, idMapping, getDbObjectMap().getTableName() + "_seq");
          // On Oracle the key comes from the table_seq sequence. Its column is requested back as a
          // generated key.
          generatedKeyColumns = idMapping.getColumns();
        }
      }

      // Persist the remaining attributes (some may already have been dealt with, so make sure we skip
      // those).
      List<DbMapping> mappings = getDbObjectMap().getMappingList();
      for (DbMapping mapping : mappings)
      {
        // Skip any id mapping as these have already been worked through
        if (mapping.equals(idMapping))
        {
          continue;
        }

        addColumns(columns, values, mapping);
      }

      String sql = String.format(template, getDbObjectMap().getTableName(), columns, values);

      // Request the generated key columns unless this is Oracle with no generated key columns.
      PreparedStatement stmt;
      // Oracle with no key columns uses a plain prepare. Otherwise the driver is asked for
      // generated keys, which can be an empty column list.
      if (getBbDatabase().isOracle() && (generatedKeyColumns == null || generatedKeyColumns.length == 0))
      {
        stmt = con.prepareStatement(sql);
      } else
      {
        stmt = con.prepareStatement(sql, generatedKeyColumns);
      }

      // Parameters must be bound in the same order the columns were added above, or the values
      // will land in the wrong columns.
      int nStartPos = 1;

      // Fill in the id mapping only if the Id is already set; a generated id needs no binding here.
      if (getContainer().isValidId(id))
      {
        // Only a preset id takes a bind slot. A sequence-generated id is inlined in the SQL.
        nStartPos += idMapping.marshall(getContainer(), stmt, nStartPos, getDbObjectMap().getTargetValue(_obj,
            idMapping.getName()));
      }

      // Fill in value mappings (skip any attribute that is an insert constant, its
      // already part of the statement and does not require a replacement value to be bound)
      for (DbMapping mapping : mappings)
      {
        // Skip the Id field.
        if (mapping.equals(idMapping))
        {
          continue;
        }

        // Skip any constant mappings as the static values are in-line in the query, rather than taking
        // a parameter bind.
        if ((mapping instanceof LiteralDbMapping) || (mapping.getInsertUse() != DbMapping.Use.INPUT))
        {
          // Only INPUT mappings were given placeholders. Skipping the others keeps the bind
          // positions aligned.
          continue;
        }

        // The position advances by the number of slots the mapping consumed, which is 2 for the
        // entity id mapping.
        nStartPos += mapping.marshall(getContainer(), stmt, nStartPos, getDbObjectMap().getTargetValue(_obj,
            mapping.getName()));
      }

      return stmt;
    }

    protected void doExecute(Connection con) throws SQLException, PersistenceException
    {
      super.doExecute(con);

      // If the id of the object is not valid, it was auto generated and needs retrieval of the key
      Id id = (Id)getDbObjectMap().getTargetValue(_obj, "ContentId");
      // Only a generated id needs to be read back. A preset id is already on the object.
      if(! getContainer().isValidId(id))
      {
        // If we get a null result set, handle silently
        ResultSet rs = getStatement().getGeneratedKeys();

        // If the driver returns no key, the object keeps its unset ContentId and no error is
        // raised.
        if(rs != null && rs.next())
        {
          // Starting at 1, unmarshall the returned key for this field.
          DbIdMapping mapping = (DbIdMapping)getDbObjectMap().getMapping("ContentId");
          id = Bb5Util.unmarshallId(rs, 1, mapping.getDataType(), _container);
          // update target object with new id
          getDbObjectMap().setTargetValue(_obj, "ContentId", id);
        }
      }
    }
  }
}
