package blackboard.persist.impl;

import blackboard.db.BbDatabase;
import blackboard.db.DbUtil;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbFunctionMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.util.TextFormat;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Simple select query that retrieves all data from a DbMap and allows restriction of rows
 * through where conditions.
 *
 */
public class SimpleSelectQuery extends UnmarshallSelectQuery
{

    // storage
    protected DbObjectMap _map = null;

    protected String _strTableAlias = "";

    protected List<Where> _whereList = new ArrayList<>();

    protected List<OrderBy> _orderByList = new ArrayList<>();

    protected List<BindKey> _bindMap = new ArrayList<>();

    // max number of rows to return
    protected int _maxRows = -1;

    protected final static int WHERE_EQUALS = 1; // values assignment

    protected final static int WHERE_LIKE = 2; // like match assignment

    protected final static int WHERE_NULL = 3; // is null assignment

    protected final static int WHERE_NOT_NULL = 4; // is not null assignment

    protected final static int WHERE_DATE_BEFORE = 5; // date value must be <=

    protected final static int WHERE_DATE_AFTER = 6; // date value must be >=

    protected final static int WHERE_EQUALS_CI = 7; // same as WHERE_EQUALS but case-insensitive

    protected final static int WHERE_LIKE_CI = 8; // same as WHERE_LIKE but case-insensitive

    protected final static int WHERE_NOT_EQUALS = 9; // !=
    
    protected class Where
    {
        protected Where(String strName, Object obj, int type)
        {
            _strNames = new String[1];

            _strNames[0] = strName;

            this._strName = strName;

            this._obj = obj;

            this._type = type;
        }

        /**
         * strNames must hold at least one name. The first one is kept as _strName, and the whole
         * array is ORed in the generated SQL.
         */
        protected Where(String[] strNames, Object obj, int type)
        {
            this._strNames = strNames;

            this._strName = strNames[0];

            this._obj = obj;

            this._type = type;
        }
        
        public String _strName = null;

        public String[] _strNames = null;

        public Object _obj = null;

        public int _type = WHERE_EQUALS;
    }

    protected class OrderBy
    {
        protected OrderBy(String strName, boolean bAscending)
        {
            this._strName = strName;
            this._bAscending = bAscending;
        }

        public String _strName = null;

        public boolean _bAscending = true; // ascending or descending
    }

    public SimpleSelectQuery(DbObjectMap map)
    {
        this(map, (String) null);
    }

    public SimpleSelectQuery(DbObjectMap map, String strTableAlias)
    {
        _map = map;

        // A null alias becomes "" so later length checks can skip the alias. registerMap still
        // receives the argument as passed.
        _strTableAlias = strTableAlias == null ? "" : strTableAlias;

        // register the corresponding alias and map
        getQuerySupport().getDbMappingQueryContext().registerMap(strTableAlias, map);
    }

    /**
     * Creates a query whose rows are handed to the given CustomResultHandler instead of
     * being unmarshalled.
     * 
     * @param map the object map to select from
     * @param crh the handler that processes each row
     */
    public SimpleSelectQuery(final DbObjectMap map, final CustomResultHandler crh)
    {
        this(map);

        setCustomResultHandler(crh);
    }

    /**
     * Add where clause on attribute.
     * 
     * @param strName   attribute of object
     * @param obj object that attribute must equal
     */
    public void addWhere(String strName, Object obj)
    {
        _whereList.add(new Where(strName, obj, WHERE_EQUALS));
    }

  /**
   * Convenience method to add a case-insensitive where clause on attribute.
   *
   * @param strName   attribute of object
   * @param obj object that attribute must equal
   */
  public void addCaseInsensitiveWhere(String strName, String obj) {
    // obj must not be null, since it is lowercased here. The bind step lowercases it again, which
    // leaves it unchanged.
    _whereList.add(new Where(strName, obj.toLowerCase(), WHERE_EQUALS_CI));
  }

   /**
     * Add where clause on attribute using 'like' instead of equals.
     * @param strName attribute of object
     * @param obj object that attribute must like
     */
    public void addLikeWhere(String strName, Object obj)
    {
        _whereList.add(new Where(strName, obj, WHERE_LIKE));
    }

    /**
     * Add where clause on several attributes using 'like' instead of equals.
     * @param strNames array of attributes of object, ORed together
     * @param obj object that attribute must like
     */
    public void addLikeWhere(String[] strNames, Object obj)
    {
        _whereList.add(new Where(strNames, obj, WHERE_LIKE));
    }

  /**
   * Convenience method to add a case-insensitive where clause on an attribute using 'like'
   * instead of equals.
   *
   * @param strName the attribute that is the name of the column whose data we will retrieve
   * @param obj     where clause value that attribute must be similar to
   */
  public void addCaseInsensitiveLikeWhere(String strName, String obj) {
    // obj is lowercased now and again at bind time. Underscores and '!' are escaped only at bind
    // time, so callers pass the raw text.
    _whereList.add(new Where(strName, obj.toLowerCase(), WHERE_LIKE_CI));
  }
  /**
   * Convenience method to add a case-insensitive where clause on several attributes using 'like'
   * instead of equals.
   *
   * @param strNames array of attributes of object, ORed together
   * @param obj      where clause value that attribute must be similar to
   */
  public void addCaseInsensitiveLikeWhere(String[] strNames, String obj) {
    _whereList.add(new Where(strNames, obj.toLowerCase(), WHERE_LIKE_CI));
  }

    /**
     * Add where clause on attribute using 'null' instead of equals.
     * @param strName attribute of object that must be null
     */
    public void addNullWhere(String strName)
    {
        _whereList.add(new Where(strName, null, WHERE_NULL));
    }

    /**
     * Add where clause on attribute using 'not null' instead of equals.
     * @param strName attribute of object that must be not null
     */
    public void addNotNullWhere(String strName)
    {
        _whereList.add(new Where(strName, null, WHERE_NOT_NULL));
    }

    /**
     * Add where clause on attribute using 'not equals' instead of equals.
     * @param strName attribute of object
     * @param obj value that attribute must not equal
     */
    public void addNotEqualsWhere(String strName, String obj)
    {
        _whereList.add(new Where(strName, obj, WHERE_NOT_EQUALS));
    }

    /**
     * Add where clause on attribute being <= given date
     * 
     * @param strStartDateColName attribute of object
     * @param cDate date value for comparison
     */
    public void addDateBeforeWhere(String strStartDateColName, Calendar cDate)
    {
        _whereList.add(new Where(strStartDateColName, cDate, WHERE_DATE_BEFORE));
    }

    /**
     * Add where clause on attribute being >= given date
     * 
     * @param strEndDateColName attribute of object
     * @param cDate date value for comparison, or null for no restriction
     */
    public void addDateAfterWhere(String strEndDateColName, Calendar cDate)
    {
        // A null date adds no clause at all, so the query is not restricted on that column.
        if (cDate != null)
        {
            _whereList.add(new Where(strEndDateColName, cDate, WHERE_DATE_AFTER));
        }
    }

    /**
     * Add order-by column.
     * 
     * @param strName  attribute of object
     * @param bAscending if order is ascending (true) or descending (false)
     */
    public void addOrderBy(String strName, boolean bAscending)
    {
        _orderByList.add(new OrderBy(strName, bAscending));
    }

    /**
     * Add order-by column ('ascending' order is default).
     * 
     * @param strName  attribute of object
     */
    public void addOrderBy(String strName)
    {
        _orderByList.add(new OrderBy(strName, true));
    }

    /**
     * Set the max number of records to return.
     * 
     * @param max maximum rows to return, or 0 or less for no restriction
     */
    public void setMaxRows(int max)
    {
        _maxRows = max;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
        return new DbBbObjectMapUnmarshaller(_map, _strTableAlias);
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException, PersistenceException
    {
        StringBuffer sql = new StringBuffer();

        Where where = null;

        OrderBy orderBy = null;

        DbMapping mapping = null;

        // build the SELECT statement
        sql.append("SELECT ");
        sql.append(_map.getSelectColumnListSql(_strTableAlias, _bbDatabase));
        sql.append(" FROM ");
        sql.append(_map.getTableName());
        // With alias "t" this yields "FROM table t". With an empty alias nothing follows the table
        // name.
        sql.append(_strTableAlias.length() == 0 ? "" : (" " + _strTableAlias));

        // handle where entries
        if (_whereList.size() > 0)
        {
            sql.append(" WHERE ");

            for (int i = 0; i < _whereList.size(); i++)
            {
                if (i > 0)
                {
                    sql.append(" AND ");
                }

                where = _whereList.get(i);

                // Each entry is wrapped in parentheses so the ORs between several names stay
                // inside one ANDed condition, e.g. "( a LIKE ? OR b LIKE ? ) AND ( c = ? )".
                sql.append(" ( ");

                for (int h = 0; h < where._strNames.length; h++)
                {
                    mapping = _map.getMapping(where._strNames[h]);

                    if (h > 0)
                    {
                        sql.append(" OR ");
                    }

                    // A mapping with several columns yields one comparison per column, ANDed. The
                    // binding loop must consume exactly as many positions as placeholders are
                    // emitted here.
                    String[] aColumns = mapping.getColumns();

                    for (int j = 0; j < aColumns.length; j++)
                    {
                        if (j > 0)
                        {
                            sql.append(" AND ");
                        }

                        // build the name of the dbMapping column 
                        sql.append(buildWhereColumn(_strTableAlias, aColumns[j], mapping, _bbDatabase,
                                                    (where._type == WHERE_EQUALS_CI || where._type == WHERE_LIKE_CI)));

                        if (where._type == WHERE_EQUALS)
                        {
                            sql.append(" = ?");
                        }
                        else if (where._type == WHERE_EQUALS_CI)
                        {
                            sql.append(" = ?");
                        }
                        else if (where._type == WHERE_NOT_EQUALS)
                        {
                            sql.append(" <> ?");
                        }
                        else if (where._type == WHERE_NULL)
                        {
                            sql.append(" IS NULL");
                        }
                        else if (where._type == WHERE_NOT_NULL)
                        {
                            sql.append(" IS NOT NULL");
                        }
                        else if (where._type == WHERE_LIKE)
                        {
                            sql.append(" LIKE ?");
                        }
                        else if (where._type == WHERE_LIKE_CI)
                        {
                            // The ESCAPE '!' clause pairs with the escaping done at bind time.
                            // Changing one without the other changes what LIKE matches.
                            sql.append(" LIKE ? ESCAPE '!' ");
                        }
                        else if (where._type == WHERE_DATE_BEFORE)
                        {
                            sql.append(" <=  ?");
                        }
                        else
                        // WHERE_DATE_AFTER
                        {
                            // Any type not matched above, not only WHERE_DATE_AFTER, ends up as
                            // ">=".
                            sql.append(" >=  ?");
                        }
                    }
                }

                sql.append(" ) ");
            }
        }
        // handle query criteria
        else if (getQuerySupport().containsCriteria())
        {
            sql.append(" WHERE ");
            sql.append(getQuerySupport().getCriteria().generateSql());
        }

        // handle query group bys
        if (getQuerySupport().containsGroupBy())
        {
            sql.append(" GROUP BY ");
            sql.append(getQuerySupport().getGroupBy().generateSql());
        }

        // handle order by entries
        if (_orderByList.size() > 0)
        {
            sql.append(" ORDER BY ");

            for (int i = 0; i < _orderByList.size(); i++)
            {
                if (i > 0)
                {
                    sql.append(", ");
                }

                orderBy = _orderByList.get(i);

                mapping = _map.getMapping(orderBy._strName);

                String[] aColumns = mapping.getColumns();

                for (int j = 0; j < aColumns.length; j++)
                {
                    if (j > 0)
                    {
                        sql.append(", ");
                    }

                    // No database is passed here, so a function mapping contributes no text to the
                    // ORDER BY. Only its ASC or DESC is appended.
                    sql.append(buildWhereColumn(_strTableAlias, aColumns[j], mapping, null, false));
                    sql.append(orderBy._bAscending ? " ASC" : " DESC");
                }
            }
        }
        // handle query order bys
        else if (getQuerySupport().containsOrderBy())
        {
            sql.append(" ORDER BY ");
            sql.append(getQuerySupport().getOrderBy().generateSql());
        }

        // generate the statement
        PreparedStatement stmt = con.prepareStatement(sql.toString());
        stmt.setEscapeProcessing(true);

        // Placeholders are bound in order. The function-mapping binds come first because the
        // select column list precedes the WHERE clause.
        int nStartPos = 1;

        // set max rows (for select stmts)
        if (_maxRows > 0)
        {
            // 0 or a negative value leaves the driver default, meaning no limit.
            stmt.setMaxRows(_maxRows);
        }

        for (BindKey val : _bindMap)
        {
            DbFunctionMapping bindMapping = (DbFunctionMapping) _map.getMapping(val._fieldKey);
            // bind returns how many positions it used, so nStartPos moves past all of them.
            nStartPos += bindMapping.bind(val._paramName, _container, stmt, nStartPos, val._value);
        }

        // bind in where clause parameters
        if (_whereList.size() > 0)
        {
            for (int i =0; i < _whereList.size(); i++)
            {
                where = _whereList.get(i);
                
                for (int j = 0; j < where._strNames.length; j++)
                {
                    mapping = _map.getMapping(where._strNames[j]);
                                       
                    // NULL and NOT NULL entries emitted no placeholder, so they bind nothing here.
                    if (where._type == WHERE_EQUALS || where._type == WHERE_LIKE || where._type == WHERE_NOT_EQUALS)
                    {
                        nStartPos += mapping.marshall(getContainer(), stmt, nStartPos, where._obj);
                    }
                    else if (where._type == WHERE_EQUALS_CI)
                    {
                        nStartPos += mapping.marshall(getContainer(), stmt, nStartPos, ((String)where._obj).toLowerCase());
                    }
                    else if (where._type == WHERE_LIKE_CI)
                    {
                        //   '!' is the escape character for the LIKE search. Every '!' is doubled first, then
                        //   every '_' is escaped so it matches a literal underscore instead of any character.
                        //   For example, test_report becomes test!_report.
                        String tmp = ((String)where._obj).toLowerCase();
                        tmp = TextFormat.noRegExReplace(tmp, "!", "!!");
                        tmp = TextFormat.noRegExReplace(tmp, "_", "!_"); //modify so that underscores are treated exactly not as wild cards.
                        
                        nStartPos += mapping.marshall(getContainer(), stmt, nStartPos, tmp);
                    }
                    else if (where._type == WHERE_DATE_BEFORE || where._type == WHERE_DATE_AFTER)
                    {
                        // A date entry binds exactly one position per name.
                        DbUtil.setCalendar(stmt, nStartPos, (Calendar)where._obj);
                        nStartPos++;
                    }
                }
            }
        }
        // handle query criteria
        else if (getQuerySupport().containsCriteria())
        {
            getQuerySupport().bind(stmt);
        }
        
        return stmt;
    }

    /**
     * @param strTableAlias the alias of this mapping
     * @param strColumnName the name of the column
     * @param mapping       the mapping that will tell us the prefix to use with the column
     * @param database      the database used to render function mappings, or null to leave them out
     * @param toLower       whether to wrap the column in lower()
     * @return the column name after prepending alias.columnName if need be
     */
    protected static String buildWhereColumn(String strTableAlias, String strColumnName, DbMapping mapping, BbDatabase database, boolean toLower)
    {
        StringBuffer str = new StringBuffer();
        if (toLower)
        {
          str.append("lower(");
        }

        // Now add additional characters as able.
        if (strTableAlias != null && strTableAlias.length() > 0
            && mapping.getPrefix() == DbMapping.Prefix.TABLE) {
          str.append(strTableAlias).append(".");
        }

        // Function mappings render their SQL text in place of the column name, or nothing when
        // database is null.
        if (mapping.getPrefix() == DbMapping.Prefix.FUNCTION)
        {
            if(database != null)
            {
                str.append(((DbFunctionMapping)mapping).getSqlText(database));
            }
        }
        else
        {
            str.append(strColumnName);
        }

        if (toLower)
        {
          str.append(")");
        }

        return str.toString();       
    }

    /**
     * Adds a bind parameter for a DbFunctionMapping field.
     *
     * @param fieldKey  The key of the mapped field
     * @param paramName The key in the runtime parameter bag
     * @param obj       The value
     */
    public void bind(String fieldKey, String paramName, Object obj)
    {
        // Entries are bound in the order they were added, ahead of all where parameters.
        _bindMap.add(new BindKey(fieldKey, paramName, obj));
    }

    // The key for use with the _bindMap
    private class BindKey
    {
        String _fieldKey;

        String _paramName;

        Object _value;

        private BindKey(String fieldKey, String paramName, Object value)
        {
            this._fieldKey = fieldKey;
            this._paramName = paramName;
            this._value = value;
        }
    }
}
