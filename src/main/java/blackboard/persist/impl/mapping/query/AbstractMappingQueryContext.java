package blackboard.persist.impl.mapping.query;

import blackboard.db.BbDatabase;
import blackboard.persist.Container;
import blackboard.persist.impl.mapping.DbFunctionMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.query.Binder;
import blackboard.platform.query.QuerySupport;
import blackboard.platform.query.impl.AbstractQueryContext;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Provides a query context for persistence queries that promotes interoperability with the Platform Query API. The
 * implementation bases its functionality on the persistence mappings.
 */
public abstract class AbstractMappingQueryContext extends AbstractQueryContext 
{
   /**
    * Registers the specified map with the specified alias so that queries on this alias's columns will be delegated to
    * the specified mapping.
    * 
    * @param alias
    *           the name of the alias
    * @param map
    *           the map for evaluating columns with the specified alias
    */
   public void registerMap(String alias, DbObjectMap map) {
      // Registering an existing alias again replaces its map. Insertion order is kept, and it
      // decides which alias findAlias picks.
      _maps.put(alias, map);
   }
   
   /**
    * Passed to every binder created here, for marshalling bound values.
    */
   protected abstract Container getContainer();

   /**
    * Returns the database in use; may be <code>null</code>, in which case function mappings yield no columns.
    */
   protected abstract BbDatabase getBbDatabase();
   
   /**
    * Returns the <code>Binder</code> that is capable of binding the specified column to a <code>PreparedStatement</code>
    * that is wrapped in a <code>BindIndex</code>
    * 
    * @param alias
    *           the name of the alias
    * @param column
    *           the name of the column
    */
   @Override
   public Binder getBinder(String alias, String column) {
      // With no alias, the first registered map that knows the column wins. If none does, the
      // alias stays null and the binder gets a null mapping.
      if (alias == null) {
         alias = findAlias(column);
      }
      return new DbMappingBinder(findMapping(alias, column), getContainer());
   }

   /**
    * Returns the columns to use in the SQL select statement for the specified alias.
    * @param alias
    *           the name of the alias
    * @return the aliased columns
    */
   @Override
   public String[] getColumns(String alias, String column) {
      // Stays empty when a function mapping has no database to render its SQL against.
      String[] columns = EMPTY_COLUMNS;

      if (alias == null) {
         alias = findAlias(column);
      }
      DbMapping m = findMapping(alias, column);
      // Function mappings produce SQL text that depends on the database, not fixed column names.
      if (m.getPrefix() == DbMapping.Prefix.FUNCTION) {
         if (getBbDatabase() != null) {
            columns = new String[1];
            columns[0] = ((DbFunctionMapping)m).getSqlText(getBbDatabase());
         }
      } else {
         columns = m.getColumns();
      }
      return QuerySupport.aliasColumns(columns, alias);
   }

   /**
    * Returns the first alias, in registration order, whose map has the column, or null if no map
    * has it.
    */
   private String findAlias(String column) {
      for (Map.Entry<String, DbObjectMap> entry : _maps.entrySet()) {
         DbObjectMap map = entry.getValue();
         DbMapping mapping = map.getMapping(column);
         if (mapping != null) {
            return entry.getKey();
         }
      }

      return null;
   }

   /**
    * Null when the alias is unregistered or its map lacks the column.
    */
   private DbMapping findMapping(String alias, String column) {
      DbObjectMap map = _maps.get(alias);
      return map == null ? null : map.getMapping(column);
   }

   /** The empty list of columns */
   private static final String[] EMPTY_COLUMNS = new String[0];

   // Instance Variables
   private final Map<String, DbObjectMap> _maps = new LinkedHashMap<String, DbObjectMap>(10);
}
