package blackboard.persist.impl.mapping;

import blackboard.db.BbDatabase;

import java.util.ListIterator;

/**
 * Base object map implementation.
 * 
 */
public abstract class AbstractDbObjectMap implements DbObjectMap
{
    /**
     * This method combines the table name with a table alias
     * @param strAlias a table alias
     * @return DB table name with alias
     */
    public final String getTableName(String strAlias)
    {
        // Yields "table alias"; an empty alias leaves a trailing space, e.g. "users ".
        return getTableName() + ' ' + strAlias;
    }

    /**
     * This method returns a comma separated list of column names for the SELECT statement using a table or an alias prefix.
     * @param strAlias a table alias
     * @return the SELECT statement
     */
    public final String getSelectColumnListSql(String strAlias)
    {
        return MappingUtils.getSelectColumnListSql(getMappingList(), strAlias, null);
    }

    /**
     * This method returns a comma separated list of column names for the SELECT statement using no prefixes at all.
     * @return the SELECT statement
     */
    public final String getSelectColumnListSql()
    {
        // An empty alias means columns come out with no prefix at all.
        return getSelectColumnListSql("");
    }

    /**
     * This method returns a comma separated list of column names for the SELECT statement using a table name or an alias prefix.
     * @param db database used to look up the column names
     * @param strAlias a table alias
     * @return the SELECT statement
     */
    public final String getSelectColumnListSql(String strAlias, BbDatabase db)
    {
        // The database is passed through for column lookup; the single-argument form passes null.
        return MappingUtils.getSelectColumnListSql(getMappingList(), strAlias, db);
    }

    /**
     * Creates a shallow copy of the object
     * @return copy of the object
     */
    @Override
    public Object clone()
    {
        try
        {
            // Shallow copy; the mapping list, if held in a field, is shared with the clone.
            return super.clone();
        }
        catch (CloneNotSupportedException err)
        {
            // Should never occur.
            throw new InternalError(err.getMessage());
        }
    }

    /**
     * Append the {@link DbMapping}'s from srcMap to this {@link DbObjectMap}
     * @param srcMap The source of the DbMapping's
     */
    public void appendMap(DbObjectMap srcMap)
    {
        // Add every mapping from the srcMap to this.
        ListIterator<DbMapping> listIter = srcMap.getMappingList().listIterator();
        while (listIter.hasNext()) {
            DbMapping map = (DbMapping)listIter.next();
            // Mappings are added by reference in source order, so both maps share the same mapping
            // objects.
            addMapping(map);
        }
    }

}
