/*
 * Reads and clears a per-course cache of gradebook item statistics, and checks whether a course
 * has any visible gradebook item whose statistics students may see. Reads filter by course and
 * keep only rows created within a time window in seconds. That window is static, so every instance
 * shares it; it starts at 3600 and changes through setCacheTimeSec. Each delete method removes
 * every cached row of one course. The course is given directly or is found by joining from an
 * item, grade or attempt id.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;

import java.util.Calendar;
import java.util.Collection;

public class CachedItemStatDAO
  extends SimpleDAO<CachedItemStat>
{
  public static final int DEFAULT_CACHE_TIME_SEC = 3600;
  /**
   * Static, so a value set through setCacheTimeSec affects every instance, including ones already
   * created.
   */
  private static int _cacheTimeSec;

  /**
   * Builds a fresh instance on each call rather than returning a shared one.
   */
  public static CachedItemStatDAO get()
  {
    return new CachedItemStatDAO(CachedItemStat.class);
  }

  private CachedItemStatDAO(Class<CachedItemStat> cls)
  {
    super(cls);
  }

  public static void setCacheTimeSec(int cacheTimeSec)
  {
    _cacheTimeSec = cacheTimeSec;
  }

  public boolean includesStatistics(Id courseId)
  {
    // A count query always yields exactly one row, so the unchecked next() below lands on it.
    JdbcQueryHelper query = new JdbcQueryHelper("select count(1) from gradebook_main where crsmain_pk1 = ? and visible_ind='Y' and stat_visible_to_stu_ind='Y'");
    query.setId(1, courseId);

    try {
      query.executeQuery();
      query.next();
      return query.getInt(1).intValue() > 0;
    } finally {
      query.close();
    }
  }

  public Collection<CachedItemStat> getItemStats(Id courseId)
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap());
    Criteria c = q.getCriteria();
    CriterionBuilder cb = c.createBuilder();
    c.add(cb.equal("courseId", courseId));

    // only entries created within the cache time (field 13 is Calendar.SECOND)
    Calendar time = Calendar.getInstance();
    // With the default of 3600, the cutoff is the current time minus one hour, and rows created at
    // or before that instant are left out.
    time.add(13, -_cacheTimeSec);
    c.add(cb.greaterThan("dateCreated", time));

    return getDAOSupport().loadList(q);
  }

  public void deleteByCourseId(Id courseId)
  {
    SimpleDeleteQuery q = new SimpleDeleteQuery(getDAOSupport().getMap());
    q.addWhere("courseId", courseId);
    getDAOSupport().execute(q);
  }
  
  public void deleteByItemId(Id itemId)
  {
    // The item id only selects the course, so cached rows for every item in that course are
    // deleted, not just this item's.
    JdbcQueryHelper query = new JdbcQueryHelper("delete from gradebook_sstu_stat_cache where crsmain_pk1 in (select crsmain_pk1 from gradebook_main where pk1 = ? )");
    query.setId(1, itemId);
    query.executeUpdate();
  }
  
  public void deleteByGradeId(Id gradeId)
  {
    JdbcQueryHelper query = new JdbcQueryHelper("delete from gradebook_sstu_stat_cache where crsmain_pk1 in (select crsmain_pk1 from gradebook_main gm join gradebook_grade g on gm.pk1 = g.gradebook_main_pk1 where g.pk1 = ? )");
    query.setId(1, gradeId);
    query.executeUpdate();    
  }
  
  public void deleteByAttemptId(Id attemptId)
  {
    // The attempt id resolves through its grade and item to the course, and the whole course's
    // cache is cleared.
    JdbcQueryHelper query = new JdbcQueryHelper("delete from gradebook_sstu_stat_cache where crsmain_pk1 in (select crsmain_pk1 from gradebook_main gm join gradebook_grade g on gm.pk1 = g.gradebook_main_pk1 join attempt a on a.gradebook_grade_pk1=g.pk1 where a.pk1 = ? )");
    query.setId(1, attemptId);
    query.executeUpdate();        
  }
  
  static
  {
    // Sets the starting window to the same value as DEFAULT_CACHE_TIME_SEC.
    _cacheTimeSec = 3600;
  }
}
