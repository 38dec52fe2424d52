/*
 * Stores and reads cumulative grading formulas together with their aliases. Aliases live in a
 * separate table, and each one is bound to a gradable item, a gradebook type or a grading period.
 * Saving a formula rewrites its alias rows, and loading a formula puts them back into its alias
 * map. Course-wide loads go through a process cache, and a cached entry is reused until the
 * course's highest formula version in the database rises. Deleting by item flushes the whole
 * cache. The raw SQL constants at the end serve the alias table and the version check.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.PkId;
import blackboard.persist.cache.SimpleCache;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.gradebook2.CumulativeGradingFormula;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradebookType;
import blackboard.platform.gradebook2.GradingPeriod;
import blackboard.platform.log.LogServiceFactory;

import java.util.List;
import java.util.Map;

public class CumulativeGradingFormulaDAO extends SimpleDAO<CumulativeGradingFormula>
{

  /**
   * Builds a new DAO on every call; no instance is shared.
   */
  public static CumulativeGradingFormulaDAO get()
  {
    return new CumulativeGradingFormulaDAO();
  }
  
  public CumulativeGradingFormulaDAO()
  {
    super(CumulativeGradingFormula.class);
  }

  /**
   * Saves the formula row and then rewrites its alias rows.
   */
  @Override
  public void persist(CumulativeGradingFormula formula)
  {
    // An id that is a PkId marks a formula already stored, so its old alias rows are deleted
    // before the new set is inserted; without this, the old and new aliases would sit side by
    // side.
    if (formula.getId() != null && formula.getId() instanceof PkId)
      clearExistingAliases(formula.getId());
    super.persist(formula);
    // Aliases are inserted only after super.persist, because each alias row carries the formula's
    // id. A stored formula whose alias map is null ends up with no alias rows at all, since its
    // old rows were still cleared above.
    if (formula.getAliases() != null) {
      persistAliases(formula);
    }
  }
  
  /**
   * Returns the first formula bound to the item, or null when there is none. Only that formula
   * gets its aliases, fetched by one query keyed on its id.
   */
  public CumulativeGradingFormula loadByItemId(Id itemId) throws PersistenceRuntimeException
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap());
    q.addWhere("itemId", itemId);
    List<CumulativeGradingFormula> formulas = getDAOSupport().loadList(q);
    if (formulas.isEmpty()) {
      return null;
    }
    CumulativeGradingFormula formula = formulas.get(0);
    addAliases(formula);
    return formula;
  }
  
  /**
   * Cache entries are keyed by the course's external id string and stamped with the highest
   * formula version. An entry is reused until the database holds a higher version or
   * deleteByItemId drops the entries. Any exception
   * on this path falls back to an uncached load.
   */
  public List<CumulativeGradingFormula> loadByCourseId(Id courseId) throws PersistenceRuntimeException
  {
   //check the cache, if it's not stale, return it
    //if it's not in the cache, or it's stale, load from the DB and add that to the cache
    try {
      FormulaCache cache = FormulaCache.getInstance();
      FormulaCacheHolder cachedEntry = cache.get(courseId);
      if (null != cachedEntry) {
        //look to see if they have a newer formula than the cache.
        long currentMaxVersion = getFormulaMaxVersion(courseId);
        // The version only ever moves upward. For example, with a cached stamp of 7 and a database
        // maximum of 9, the list is reloaded and stamped 9; with a maximum of 7, the cached list
        // is returned.
        if (currentMaxVersion > cachedEntry.version)
        {
          //stale entry, need to load from DB again
          List<CumulativeGradingFormula> formulas = loadNoCacheByCourseId(courseId);
          cache.put(courseId, formulas, currentMaxVersion);
          return formulas;
        } else {
          //non-stale entry return the formulas from the cache entry
          return cachedEntry.formulas;
        }
      } else {  //not in the cache, load from the DB and add that to the cache
        List<CumulativeGradingFormula> formulas = loadNoCacheByCourseId(courseId);
        // An empty result is not cached, so a course with no formulas is read from the database on
        // every call.
        if (!formulas.isEmpty()) {
          //find the highest version of the formulas so far.
            long maxVersion = 0;
          // The stamp is the highest loaded version: versions 3, 8 and 5 give 8, and later calls
          // compare the database maximum against 8.
          for (CumulativeGradingFormula formula : formulas)
          {
            long formulaVersion = formula.getVersion().getValue();
            maxVersion = ((maxVersion < formulaVersion)? formulaVersion : maxVersion);
          }
          cache.put(courseId, formulas, maxVersion);
        }
        return formulas;
      }
    } catch (Exception e) {
      // A failure anywhere in the cache lookup, the version check or the reload ends here. An
      // error thrown by this fallback load itself reaches the caller.
      LogServiceFactory.getInstance().logError("could not access from formula cache, so loading straight from DB", e);
      //couldn't load from the cache so load it from DB
      return loadNoCacheByCourseId(courseId);
    }
  }

  /**
   * Returns the highest formula version among formulas whose items belong to the course, or 0 when
   * the query returns no row. The helper is closed on every path.
   */
  public long getFormulaMaxVersion(Id courseId)
  {
    JdbcQueryHelper query = new JdbcQueryHelper(  GRADEBOOK_MAX_VERSION_SQL);
    query.setId(1, courseId);
    try {
      query.executeQuery();
      if (! query.next()) {
        return 0;
      }
      return query.getRowVersion(1).getValue();
    } finally {
      query.close();
    }    
  }
  
  public List<CumulativeGradingFormula> loadNoCacheByCourseId(Id courseId) throws PersistenceRuntimeException
  {
    // Formulas (alias "f") are inner-joined to gradable items (alias "i") on the item id and
    // filtered by course id, so a formula is returned only when its item row matches.
    SimpleJoinQuery q = new SimpleJoinQuery(getDAOSupport().getMap(), "f");
    q.addJoin(SimpleJoinQuery.JoinType.Inner, GradableItemDAO.get().getMap(), "i", "id", "itemId", false);
    q.getCriteria().add(q.getCriteria().equal("courseId", courseId));
    // treat the join as a single object query so only the formulas are loaded
    q.setSingleObject(true);   
    List<CumulativeGradingFormula> courseFormulas = getDAOSupport().loadList(q);
    // One query loads the aliases for all of the course's formulas instead of one query per
    // formula. It is skipped when no formulas were found.
    if ( ! courseFormulas.isEmpty())
    {
      addAliases(courseFormulas, courseId);
    }
    return courseFormulas;    
  }

  /**
   * Fills one formula's alias map from its alias rows. The value is the first non-null foreign
   * key, checked in the order item, gradebook type, grading period. A row with none of them is
   * logged and skipped.
   */
  private void addAliases(CumulativeGradingFormula formula)
  {
    JdbcQueryHelper getFormulaAliases = new JdbcQueryHelper(GET_FORMULA_ALIASES);
    getFormulaAliases.setId(1, formula.getId());
    try {
      getFormulaAliases.executeQuery();
      while(getFormulaAliases.next()) {
        String alias = getFormulaAliases.getString(1);
        // an alias refers to an item, a gradebook type or a grading period
        Id value = null;
        value = getFormulaAliases.getId(2, GradableItem.DATA_TYPE);
        if (value == null) {
          value = getFormulaAliases.getId(3, GradebookType.DATA_TYPE);
        }
        if (value == null) {
          value = getFormulaAliases.getId(4, GradingPeriod.DATA_TYPE);
        }
        if (value == null) {
            LogServiceFactory.getInstance().logError("incorrect alias data found (no FK) and ignored, formula id is " +  formula.getId() );
            continue;
        }
        // A repeated alias name replaces the earlier value, because the map holds one id per name.
        formula.getAliases().put(alias, value);
      }
    } finally {
      getFormulaAliases.close();
    }
  }

  /**
   * Resolves values the same way as the single-formula version, but the rows span the whole
   * course. Each row is therefore matched to its formula by a linear scan over the list. The break
   * ends the scan at the first formula with that id, and a row whose formula is not in the list is
   * ignored.
   */
  private void addAliases(List<CumulativeGradingFormula> courseFormulas, Id courseId)
  {
    JdbcQueryHelper getCourseAliases = new JdbcQueryHelper(GET_COURSE_ALIASES);
    getCourseAliases.setId(1, courseId);
    try {
      getCourseAliases.executeQuery();
      while(getCourseAliases.next())
      {
        // Column indexes are one higher than in GET_FORMULA_ALIASES because the formula id comes
        // first in this query.
        Id formulaId = getCourseAliases.getId(1, CumulativeGradingFormula.DATA_TYPE);
        String alias = getCourseAliases.getString(2);
      //find the matching formula
        for (CumulativeGradingFormula formula : courseFormulas)
        {
         if (formula.getId().equals(formulaId))
         {
          Id value = null;
          value = getCourseAliases.getId(3, GradableItem.DATA_TYPE);
          if (value == null) {
            value = getCourseAliases.getId(4, GradebookType.DATA_TYPE);
          }
          if (value == null) {
            value = getCourseAliases.getId(5, GradingPeriod.DATA_TYPE);
          }
          if (value == null) {
              LogServiceFactory.getInstance().logError("incorrect alias data found (no FK) and ignored, formula id is " +  formula.getId() );
            break;
          }
          formula.getAliases().put(alias, value);
          break;
         }
       }
      }
    } finally {
      getCourseAliases.close();
    }
  }

  /**
   * One insert helper is reused for every entry through executeUpdateNoClose and closed once in
   * the finally block. It holds one statement per database; the Oracle form takes pk1 from a
   * sequence, so both forms take the same five parameters.
   */
  private void persistAliases(CumulativeGradingFormula formula)
  {
    JdbcQueryHelper insertItem = new JdbcQueryHelper(INSERT_SQL_SERVER, INSERT_ORACLE, false);
    try {
      // the alias prefix (i_, c_, gp_) tells which foreign key column gets the value
      for (Map.Entry<String, Id> entry : formula.getAliases().entrySet()) {        
        // Example: key "gp_12" binds 1 to the formula id, 2 to "gp_12", 3 and 4 to NULL, and 5 to
        // the value. A key with none of the three prefixes is stored with all three foreign keys
        // null, and the alias loaders later log and skip that row.
        int i = 1;
        insertItem.setId(i++, formula.getId());
        String key = entry.getKey();
        insertItem.setString(i++, key);
        if (key.startsWith("i_")) {
          insertItem.setId(i++, entry.getValue());
        }
        else {
          insertItem.setNull(i++, java.sql.Types.NUMERIC);
        }
        if (key.startsWith("c_")) {
          insertItem.setId(i++, entry.getValue());
        }
        else {
          insertItem.setNull(i++, java.sql.Types.NUMERIC);
        }        if (key.startsWith("gp_")) {
          insertItem.setId(i++, entry.getValue());
        }
        else {
          insertItem.setNull(i++, java.sql.Types.NUMERIC);
        }
        insertItem.executeUpdateNoClose();
      }
    } finally {
      insertItem.close();
    }
  }

  /**
   * Returns true when at least one alias row points at the item as its gradable item; a count of 0
   * returns false.
   */
  public boolean isItemUsedInCalculation(Id itemId)
  {
    JdbcQueryHelper query = new JdbcQueryHelper(ALIAS_COUNT);
    query.setId(1, itemId);
    try {
      query.executeQuery();
      query.next();
      return (query.getInt(1) > 0); 
    } finally {
      query.close();
    }    
  }

  /**
   * Removes every alias row of one formula; persist calls it before inserting the new set.
   */
  private void clearExistingAliases(Id formulaId)
  {
    JdbcQueryHelper delete = new JdbcQueryHelper( DELETE_ALIASES);
    delete.setId(1, formulaId);
    delete.executeUpdate();
  }

  /**
   * Removes only the alias rows whose gradable item column holds this id; aliases bound to types
   * or grading periods stay.
   */
  public void deleteAliasesForItem(Id itemId)
  {
    JdbcQueryHelper delete = new JdbcQueryHelper( DELETE_ALIASES_ITEM);
    delete.setId(1, itemId);
    delete.executeUpdate();
  }

  /**
   * Deletes every formula bound to the item, then flushes the cached lists of every course, not
   * just the affected one.
   */
  public void deleteByItemId(Id id)
  {
    DeleteByIdQuery deleteByItem = new DeleteByIdQuery(getDAOSupport().getMap(), "itemId", id);
    getDAOSupport().execute(deleteByItem);
    // a delete does not raise the course's highest version, so the cached lists are dropped
    FormulaCache.getInstance().clear();
  }

  /**
   * Cache value that pairs a course's formula list with the version it was stamped with.
   */
  private final static class FormulaCacheHolder
  {
    long version;
    List<CumulativeGradingFormula> formulas;
  }
  
  /**
   * Process-wide cache. Every entry sits under the one group key and is addressed by the course's
   * external id string, so clear empties all courses at once.
   */
  private static class FormulaCache extends SimpleCache
  {
   private static final String FORMULA_CACHE_KEY = "gradeCenterFormula";

    private static FormulaCache INSTANCE;
    
    private FormulaCache()
    {
      super(FORMULA_CACHE_KEY);
    }
    
    /**
     * Created on first use and reused after that.
     */
    public static FormulaCache getInstance()
    {
      if (null == INSTANCE) {
        INSTANCE = new FormulaCache();
      }
      return INSTANCE;
    }
    
    /**
     * Returns null when nothing is cached for the course.
     */
    public FormulaCacheHolder get(Id courseId) throws Exception
    {
      return (FormulaCacheHolder) getCache().get(FORMULA_CACHE_KEY, courseId.toExternalString());
    }
    
    /**
     * Replaces any entry already held for the course.
     */
    public void put(Id courseId, List<CumulativeGradingFormula> formulas, long currentMaxVersion)
    {
      FormulaCacheHolder newCacheEntry  = new FormulaCacheHolder();
      newCacheEntry.formulas = formulas;
      newCacheEntry.version = currentMaxVersion;
      getCache().put(FORMULA_CACHE_KEY, courseId.toExternalString(), newCacheEntry);
    }

    public void clear()
    {
      getCache().flushAll(FORMULA_CACHE_KEY);
    }
  }
  
  /**
   * Version of the newest formula whose item belongs to the course.
   */
  private static final String GRADEBOOK_MAX_VERSION_SQL =
    "select max( gf.version )"
    + " from gradebook_formula gf join gradebook_main gm on gm.pk1 = gf.gradebook_main_pk1"
    + " where gm.crsmain_pk1 = ?";
  
  private static final String GET_FORMULA_ALIASES =
    "select alias, gradebook_main_pk1, gradebook_type_pk1, gradebook_grading_period_pk1 "        
    + " from gradebook_formula_alias where gradebook_formula_pk1 = ?"; 

  /**
   * Aliases of all formulas whose items belong to the course. The formula id comes in column 1 so
   * that each row can be matched to its formula.
   */
  private static final String GET_COURSE_ALIASES =
    "select gradebook_formula_pk1, alias, a.gradebook_main_pk1, a.gradebook_type_pk1, a.gradebook_grading_period_pk1 "        
    + " from gradebook_formula_alias a "
    + " join gradebook_formula f on f.pk1 = a.gradebook_formula_pk1 "
    + " join gradebook_main i on i.pk1 = f.gradebook_main_pk1  where i.crsmain_pk1 = ?"; 

  private static final String INSERT_SQL_SERVER =
    "insert into gradebook_formula_alias "
    + "(gradebook_formula_pk1, alias, gradebook_main_pk1, gradebook_type_pk1, gradebook_grading_period_pk1) "
    + "values ( ?, ?, ?, ?, ? ) ";

  /**
   * Takes the same parameters as the statement above, with pk1 drawn from the sequence.
   */
  private static final String INSERT_ORACLE =
    "insert into gradebook_formula_alias (pk1, gradebook_formula_pk1, alias, gradebook_main_pk1, gradebook_type_pk1, gradebook_grading_period_pk1) "
    + "values ( gradebook_formula_alias_seq.nextval, ?, ?, ?, ?, ? ) ";

  private static final String ALIAS_COUNT = "select count(1) from gradebook_formula_alias where gradebook_main_pk1 = ?";

  private static final String DELETE_ALIASES_ITEM = "delete from gradebook_formula_alias where gradebook_main_pk1 = ?";
  private static final String DELETE_ALIASES = "delete from gradebook_formula_alias where gradebook_formula_pk1 = ?";  
}
