/*
 * Loads and clears the symbols of the predefined grading schema, mapping rows through the
 * annotations on DefaultGradingSchemaSymbol.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.gradebook2.DefaultGradingSchemaSymbol;
import blackboard.platform.query.OrderBy;

import java.util.List;

public class DefaultGradingSchemeSymbolDAO extends SimpleDAO<DefaultGradingSchemaSymbol>
{
  private static final String GRADEBOOK_SYMBOL = "gsym"; // "gradebook symbol"

  /**
   * Returns a new DAO on every call.
   */
  public static DefaultGradingSchemeSymbolDAO get()
  {
    return new DefaultGradingSchemeSymbolDAO();
  }
  
  public DefaultGradingSchemeSymbolDAO()
  {
    super(DefaultGradingSchemaSymbol.class, "DefaultGradingSchemaSymbol");
  }
  
  public DbObjectMap getMap()
  {
    return AnnotationMappingFactory.getMap(DefaultGradingSchemaSymbol.class);
  }
  
  /**
   * Get all symbols of the DefaultGradingSchema.
   * @return the loaded DefaultGradingSchemaSymbols, ordered by upper bound
   * descending.
   */
  public List<DefaultGradingSchemaSymbol> getDefaultSymbolsForSchema()
  {   
    SimpleSelectQuery q = new SimpleSelectQuery(getMap(), GRADEBOOK_SYMBOL);
    OrderBy ob = q.getOrderBy();    
    // Highest upper bound first, so bounds of 70, 90 and 80 come back as 90, 80, 70.
    ob.add(ob.descending("upperBound"));
    return getDAOSupport().loadList(q);
  }
  
  /**
   * Has no where clause, so it removes every row in predefined_gb_symbol.
   */
  public static final String DELETE_SYMBOLS = 
    "delete predefined_gb_symbol"; 
  
  /**
   * Clears only the symbol table; the schema row read by DefaultGradingSchemaDAO is left as it is.
   */
  public void deleteDefaultSchema()
  {    
    JdbcQueryHelper jdbcHelper = new JdbcQueryHelper(DELETE_SYMBOLS);    
    jdbcHelper.executeUpdate();
  }
}
