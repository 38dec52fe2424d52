/*
 * Reads terms from the database for the term package, using the shared term cache and the column
 * mapping taken from the annotations on Term. loadTerms runs a named external query and builds
 * each Term by hand from its columns, which also lets it fill the course count that Term does not
 * map. loadByName and loadBySourcedidId instead build simple queries against the mapped field
 * names.
 */
package blackboard.platform.term.impl;

import blackboard.base.FormattedText;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleCachedDAO;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.impl.ResultHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.term.Term;
import blackboard.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Standard data access operations for {@link Term}s
 */
public class TermDAO extends SimpleCachedDAO<Term>
{
  private TermDAO()
  {
    // Every DAO instance made by get() is handed the same singleton term cache.
    super(Term.class, TermCache.getInstance());
    this.getDAOSupport().setPermissionTarget("Term");
  }

  /**
   * Creates a new instance of this DAO.
   *
   * @return The TermDAO.
   */
  public static TermDAO get()
  {
    return new TermDAO();
  }

  public DbObjectMap getMap()
  {
    return AnnotationMappingFactory.getMap(Term.class);
  }
  
  /**
   * Loads all terms together with their course counts; the rows are collected directly into the returned list.
   * @param onlyAvailable whether only available terms are loaded
   * @return the loaded terms
   */
  public List<Term> loadTerms(boolean onlyAvailable)
  {
    // The onlyAvailable flag is bound as a named value of the query, and the query's result must
    // include every column read below.
    final ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("core/term/term.load_terms_with_course_counts");
    query.setValue("onlyAvailable", onlyAvailable);
    query.addMap(getMap());
    // Filled by the result handler as rows are read; 100 is only the starting capacity.
    final List<Term> terms = new ArrayList<Term>(100);
    query.setResultHandler(new ResultHandler() {
      public List<Object> processResults(SelectQuery selectQuery, ResultSet rst) {
        try{
          JdbcQueryHelper qh = new JdbcQueryHelper(rst);
          // Positions are resolved once by name; findColumn throws SQLException for a missing
          // column, which ends the load with a RuntimeException.
          int pk1Index = rst.findColumn("pk1");
          int availableIndex = rst.findColumn("available_ind");
          int coursesPerTermIndex = rst.findColumn("courses_per_term");
          int dataSrcIdIndex = rst.findColumn("data_src_pk1");
          int descriptionIndex = rst.findColumn("description");
          int descriptionFormatTypeIndex = rst.findColumn("description_format_type");
          int durationIndex = rst.findColumn("duration");
          int startDateIndex = rst.findColumn("start_date");
          int endDateIndex = rst.findColumn("end_date");
          int nameIndex = rst.findColumn("name");
          int rowStatusIndex = rst.findColumn("row_status");
          int sourcedidSourceIndex = rst.findColumn("sourcedid_source");
          int sourcedidIdIndex = rst.findColumn("sourcedid_id");
          int daysOfUseIndex = rst.findColumn("days_of_use");
          
          while(qh.next()) {
            Term term = new Term();
            term.setId(qh.getId(pk1Index, Term.DATA_TYPE));
            term.setIsAvailable(qh.getYesNo(availableIndex));
            term.setCoursesPerTerm(qh.getInt(coursesPerTermIndex));
            term.setDataSrcId(qh.getId(dataSrcIdIndex, Term.DATA_TYPE));
            // An empty format type leaves the description's type null instead of being converted
            // by stringToType.
            String s = qh.getString(descriptionFormatTypeIndex);
            term.setDescription(
                new FormattedText(
                    qh.getString(descriptionIndex),
                    StringUtil.isEmpty(s) ? null : DbFormattedTextMapping.stringToType(s)));
            s = qh.getString(durationIndex);
            // Both an empty column and a code other than C, R or D give a null duration.
            term.setDuration(StringUtil.isEmpty(s) ? null : Term.TermDuration.fromValue(s));
            term.setStartDate(qh.getCalendar(startDateIndex));
            term.setEndDate(qh.getCalendar(endDateIndex));
            term.setName(qh.getString(nameIndex));
            term.setRowStatus(qh.getInt(rowStatusIndex));
            term.setSourcedidSource(qh.getString(sourcedidSourceIndex));
            term.setSourcedidId(qh.getString(sourcedidIdIndex));
            Integer daysOfUse = qh.getInt(daysOfUseIndex);
            // A null days_of_use is stored as 0, the value getDaysOfUse also reports when unset.
            term.setDaysOfUse(daysOfUse == null ? 0 : daysOfUse);
            terms.add(term);
          }
          // The terms were already added to the outer list, so the handler gives the query an
          // empty result.
          return Collections.emptyList();
        } catch (SQLException e) {
          throw new RuntimeException(e);
        }
      }
    });
    try {
      query.run();
    } catch (PersistenceException e) {
      // Persistence failures are rethrown unchecked, so loadTerms declares no checked exceptions.
      throw new RuntimeException(e);
    }
    return terms;
  }
  
  /**
   * Loads a list of terms based on the name of the term
   * @param name Term name
   * @return List of terms with the given name
   */
  public List<Term> loadByName(String name)
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getMap());
    // Filters on the mapped name field and returns every matching row.
    q.addWhere("name",name);
    return getDAOSupport().loadList(q);
  }

  /**
   * Loads a single {@link Term} by the specified sourcedid
   *  
   * @param sourcedId  External source ID
   * @return {@link Term}
   * @throws KeyNotFoundException 
   * @throws PersistenceRuntimeException 
   */
  public Term loadBySourcedidId(String sourcedId) throws KeyNotFoundException, PersistenceRuntimeException
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getMap());
    q.addWhere("sourcedidId", sourcedId);
    // Loads a single row; the declared KeyNotFoundException is how a sourcedid with no matching
    // term is reported.
    return getDAOSupport().load(q);
  }
  
}
