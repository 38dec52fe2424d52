package blackboard.platform.gradebook2.impl;

import blackboard.base.FormattedText;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.PkId;
import blackboard.persist.dao.impl.DAOSupport;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.ModificationQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.gradebook2.GradeDetail;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.query.Reference;
import blackboard.platform.security.impl.SimpleProcedureQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * The GradeDetailDAO encapsulates the basic grade data operations needed by the
 * grade module.
 */
public class GradeDetailDAO extends SimpleDAO<GradeDetail>
{

  /**
   * DAO Support map that have all fields of GRADE, except for comments part 
   */
  private static DbObjectMap onlyGrade;
  /**
   * This map would have all fields but exclude INSTRUCTOR COMMENT portion
   */
  private static DbObjectMap gradeWithForStudentComments;
  /**
   * This map would have all fields but exclude STUDENT COMMENTS
   */
  private static DbObjectMap gradeWithInstructorComments;
  
  /**
   * Constructor
   */
  private GradeDetailDAO()
  {
    super(GradeDetail.class);
    getDAOSupport().setPermissionTarget("GradeDetail");
  }
    
  
  /**
   * Factory method to get us a DAO
   * 
   * @return the gradebook grade DAO
   */
  public static GradeDetailDAO get()
  {
    // Each call returns a new DAO, but the three trimmed maps below are static and shared by all
    // instances.
    return new GradeDetailDAO();
  }
  /**
   * 
   * @return the whole map
   */
  public DbObjectMap getMap()
  {
    return getDAOSupport().getMap();
  }
  /**
   * 
   * @return the whole map
   */
  public DbObjectMap getGradeDetailMap()
  {
    return getDAOSupport().getMap();
  }

  
  /**
   * Rolls up the grade_detail related to the grade for the gradebook of this course
   * and updates the gradebook.
   * 
   * @param gradeId the id of the grade
   */
  
  public void updateGrade(Id gradeId)
  {
    SimpleProcedureQuery q = new SimpleProcedureQuery("update_gradebook_grade");
    q.addInputParameter(new DbIdMapping("gradebook_grade_pk1", 
                                        GradeDetail.DATA_TYPE,
                                        "gradebook_grade_pk1", 
                                        DbMapping.Use.INPUT, 
                                        DbMapping.Use.INPUT,
                                        false), 
                                        gradeId);
    getDAOSupport().execute(q);    
  }  
  
  /**
   * Gets a list of grade details for a course.
   * 
   * @param courseId
   * @return
   */
  public List<GradeDetail> getGradeDetailByCourse(Id courseId)
  {
    // A null or unset course id is rejected with an exception before any query is built.
    if (courseId != null && courseId.isSet())
    {
      SimpleJoinQuery q = new SimpleJoinQuery(getDAOSupport().getMap(), "g");
      q.setSingleObject(true);
      Criteria c = q.addJoin(SimpleJoinQuery.JoinType.Inner, GradableItemDAO.get().getMap(), "m", false).getCriteria();
      CriterionBuilder m = c.createBuilder("m");
      c.add(m.equal("courseId",courseId));
      // Grades of deleted gradable items are excluded.
      c.add(m.equal("deleted",false));
      // This join condition ties the item alias "m" to the grade's gradableItemId.
      c.add(m.equal("id",new Reference("g", "gradableItemId")));
      
      return getDAOSupport().loadList(q);
    }
    else
    {
      throw new IllegalArgumentException("courseId=" + courseId);
    }
  }
  
  /**
   * The grade detail of the attempt, for callers that need only its column and member; null if
   * the attempt has no grade. Loaded as getGradeDetailByAttempt loads it.
   */
  public GradeDetail getSuperLightGradeDetailByAttempt(Id attemptId)
  {
    return getGradeDetailByAttempt(attemptId);
  }

  /**
   * Obtains a grade detail for the specified attempt.
   * 
   * @param attemptId The attempt to obtain grade detail for.
   * @return the grade detail for the given attempt or null if the attempt has no grade.
   */
  public GradeDetail getGradeDetailByAttempt(Id attemptId)
  {
    SimpleJoinQuery q = new SimpleJoinQuery(getDAOSupport().getMap(), "g");
    q.setSingleObject(true);
    Criteria c = q.addJoin(SimpleJoinQuery.JoinType.Inner,AttemptDAO.get().getMap(), "a", false).getCriteria();
    CriterionBuilder a = c.createBuilder("a");
    c.add(a.equal("id",attemptId));
    // The join keeps only the grade that the attempt points to.
    c.add(a.equal("gradeId",new Reference("g", "id")));
    try
    {
      return (GradeDetail) getDAOSupport().load(q);
    }
    catch(KeyNotFoundException e)
    {
      // A missing grade is reported as null here, while GradeDAO.getGrade lets the exception
      // propagate.
      return null;
    }
  }
  
  public GradeDetail getGradeDetail(Id gradeableItemId,Id courseUserId)
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap());
    q.addWhere("gradableItemId",gradeableItemId);
    q.addWhere("courseUserId",courseUserId);
    try
    {
      return (GradeDetail) getDAOSupport().load(q);
    }
    catch(KeyNotFoundException e)
    {
      return null;
    }
  }

  /**
   * Gets all the GradeDetail for the gradable item
   * @param gradeableItemId
   * @return
   */
  public List<GradeDetail> getGradeDetails(Id gradeableItemId)
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap());
    q.addWhere("gradableItemId",gradeableItemId);
    return getDAOSupport().loadList(q);
  }

  /**
   * Creates a grade detail. Creating a grade detail is equivalent to creating a
   * null grade.
   * 
   * @param courseUserId
   * @param itemId
   * @return The ID of the created grade.
   */
  public Id createNullGrade(Id courseUserId, Id itemId)
  {
    GradeDetail grade = new GradeDetail();
    grade.setCourseUserId(courseUserId);
    grade.setGradableItemId(itemId);
    // A new null grade always starts with the manual change indicator off.
    grade.setManualChangeIndicator(false);
    persist(grade);
    return grade.getId();
  }
  
  
  /**
   * Creates a special DAO that only has the Grade properties
   * @return
   */
  private DAOSupport<GradeDetail> getOnlyGradeDAOSupport()
  {
    // The map is built lazily and cached statically, using the same pattern as the other trimmed
    // maps.
    if (onlyGrade != null)
    {
      return new DAOSupport<GradeDetail>(onlyGrade);
    }
    
    // The clone keeps the full map used by getDAOSupport() intact.
    DbObjectMap map = (DbObjectMap)getDAOSupport().getMap().clone();

    map.removeMapping("instructorComments");
    map.removeMapping("studentComments");
    
    onlyGrade = map;
    return new DAOSupport<GradeDetail>(map);
  }
   
  /**
   * Creates a special DAO that only has student comments but not the instructor comments
   * @return
   */
  private DAOSupport<GradeDetail> getGradeWithStudentCommentsDAOSupport()
  {
    if (gradeWithForStudentComments != null)
    {
      return new DAOSupport<GradeDetail>(gradeWithForStudentComments);
    }
    
    DbObjectMap map = (DbObjectMap)getDAOSupport().getMap().clone();

    map.removeMapping("instructorComments");
    gradeWithForStudentComments = map;
    return new DAOSupport<GradeDetail>(map);
  }
  
  /**
   * Creates a special DAO that only has instructor comments but not student comments
   * @return
   */
  private DAOSupport<GradeDetail> getGradeWithInstructorCommentsDAOSupport()
  {
    if ( gradeWithInstructorComments != null)
    {
      return new DAOSupport<GradeDetail>(gradeWithInstructorComments);
    }

    DbObjectMap map = (DbObjectMap)getDAOSupport().getMap().clone();

    map.removeMapping("studentComments");
    gradeWithInstructorComments = map;
    
    return new DAOSupport<GradeDetail>(map);
  }
  
  /**
   * Persist the changes. 
   * @param gd
   * @param exemptChanged
   * @param notesChanged
   * @param commentsChanged
   */
   public void persistGrade(GradeDetail gd, boolean exemptChanged, boolean notesChanged, boolean commentsChanged)
   {
     // A fresh clone is taken on every call because the mappings removed below depend on this
     // call's flags.
     DbObjectMap map = (DbObjectMap)getMap().clone();
     if( !exemptChanged )
     {
       // If the exempt flag did not change, the exempt column is left out so its stored value is
       // not overwritten.
       map.removeMapping("exempt");
     }

     // a "-" or empty grade clears the grade and its comments
     String textInput = gd.getManualGrade();
     // Only an exact "-" or an empty string clears the grade; a null manual grade falls to the
     // else branch. When clearing, the comment mappings stay in the map so the nulls are written.
     if ( "-".equals(textInput) || "".equals(textInput))
     {
       gd.setManualScore(null);
       gd.setManualGrade(null);
       gd.setInstructorComments(null);
       gd.setStudentComments(null);
     }
     else
     {
      // leave unchanged comments out of the update
      if( !notesChanged )
      {
        map.removeMapping("instructorComments");
      }
      
      if( !commentsChanged )
      {
        map.removeMapping("studentComments");
      }
     }

     // Only the columns still in the map are written.
     DAOSupport<GradeDetail> daoSupport = new DAOSupport<GradeDetail>(map);
     daoSupport.persist(gd);
     // we need to delete the cached gradebook stats for this column
     CachedItemStatDAO.get().deleteByItemId(gd.getGradableItemId());
   }  
   
   /**
    * Persists the grade changes with all fields
    * 
    * @param gradeId
    * @param score
    * @param textInput
    * @param comments
    * @param forStudentComments 
    */
   public GradeDetail persistGrade(Id gradeId, double score, String textInput, String comments, String forStudentComments)
  {
    // The full map is used, so every field, including null comments, is written.
    return persistGrade(this.getDAOSupport(), gradeId,score,textInput,comments,forStudentComments);
  }
   
   /**
    * This persist a grade without any comments attached to the grade ONLY.
    * 
    * @param gradeId
    * @param score
    * @param textInput
    * @return
    */
   public GradeDetail persistGrade(Id gradeId,double score, String textInput)
   {
     DAOSupport<GradeDetail> daoSupport = this.getOnlyGradeDAOSupport();
     // Because the comment columns are absent from this map, the stored comments are kept.
     return persistGrade(daoSupport, gradeId, score, textInput, null, null);
   }
   
   /**
    * persists a grade with the comment changes
    * 
    * @param gradeId
    * @param score
    * @param textInput
    * @param comments
    * @param isForStudentComments
    * @return
    */
   public GradeDetail persistGrade(Id gradeId,double score, String textInput,String comments,boolean isForStudentComments)
   {
     // Only one kind of comment is written on each call; the other kind's column is left out of
     // the map, so its stored value is kept.
     if (isForStudentComments)
     {
       DAOSupport<GradeDetail> daoSupport = this.getGradeWithStudentCommentsDAOSupport();
       return persistGrade(daoSupport, gradeId, score, textInput, null,comments);
     }
     else
     {
       DAOSupport<GradeDetail> daoSupport = this.getGradeWithInstructorCommentsDAOSupport();
       return persistGrade(daoSupport, gradeId, score, textInput, comments,null);
     }
   }
   
   /**
    * Does the actual persist of a grade posting the fields of the given DAOSupport.
    * 
    * @param daoSupport
    * @param gradeId
    * @param score
    * @param textInput
    * @param comments
    * @param forStudentComments
    */
   private GradeDetail persistGrade(DAOSupport<GradeDetail> daoSupport, Id gradeId,double score, String textInput,String comments,String forStudentComments)
   {
     GradeDetail grade = new GradeDetail();
     grade.setId(gradeId);

     // A null textInput throws NullPointerException here. For "-" or "", the score, grade and both
     // comments are set to null.
     if (textInput.equals("-") || textInput.equals("")){
       grade.setManualScore(null);
       grade.setManualGrade(null);
       grade.setStudentComments(null);
       grade.setInstructorComments(null);
     } else {
       // A NaN score is stored as null, not as NaN.
       grade.setManualScore(Double.isNaN(score) ? null : score);
       grade.setManualGrade(textInput);
       grade.setStudentComments(FormattedText.toFormattedText(forStudentComments));
       grade.setInstructorComments(FormattedText.toFormattedText(comments));
     }
     // Only the fields present in the given DAOSupport's map are written, so the unmapped fields
     // keep their stored values.
     daoSupport.persist(grade);
     
     // we need to delete the cached gradebook stats for this column
     CachedItemStatDAO.get().deleteByGradeId(gradeId);
     return grade;
   }
   
   /**
    * Raises the row version of the grade, so readers holding the previous version reload it.
    */
   public void increaseVersion(Id gradeId)
   {
     JdbcQueryHelper query = new JdbcQueryHelper("UPDATE gradebook_grade SET version = version + 1 WHERE pk1 = ?");
     try
     {
       query.setId(1, gradeId);
       query.executeUpdate();
     }
     finally
     {
       query.close();
     }
   }

   /**
    * When courseUserId is null, the indicator is set for every grade of the item.
    */
   public void updateManualChangeIndicator(Id gradeItemId, Id courseUserId, boolean indicator) throws PersistenceRuntimeException
   {
     ManualChangeIndicatorUpdateQuery query = new ManualChangeIndicatorUpdateQuery(gradeItemId, courseUserId, indicator);
     BbPersistenceManager bbpm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
     try
     {
       bbpm.runDbQuery(query);
     }
     catch (PersistenceException e) 
     {
       throw new PersistenceRuntimeException(e);
     }
   }
   
   class ManualChangeIndicatorUpdateQuery extends ModificationQuery
   {
     public static final String UPDATE_MANUAL_INDICATOR_FOR_GRADE =
       "update gradebook_grade set manual_change_ind = ? where gradebook_main_pk1 = ? and course_users_pk1 = ?";
     public static final String UPDATE_MANUAL_INDICATOR_FOR_GRADE_ITEM =
       "update gradebook_grade set manual_change_ind = ? where gradebook_main_pk1 = ? ";
     private Id gradeItemId;
     private Id courseUserId;
     private boolean indicator;
     
     public ManualChangeIndicatorUpdateQuery(Id gradeItemId, Id courseUserId, boolean indicator)
     {
       this.gradeItemId = gradeItemId;
       this.indicator = indicator;
       this.courseUserId = courseUserId;
     }
     
     @Override
     protected Statement prepareStatement(Connection con) throws SQLException
     {
       String sql = UPDATE_MANUAL_INDICATOR_FOR_GRADE_ITEM;
       // The course user clause and its third parameter are added together, keeping the
       // placeholders in line with the values set.
       if ( courseUserId != null )
       {
         sql = UPDATE_MANUAL_INDICATOR_FOR_GRADE;
       }
       PreparedStatement stmt = con.prepareStatement(sql);
       // The flag is stored as "Y" or "N".
       String indStr = "N"; 
       if ( indicator )
       {
         indStr = "Y";
       }
       DbUtil.setString(stmt, 1, indStr);
       // The ids must be PkId instances, or the cast fails.
       DbUtil.setLong(stmt, 2, ((PkId)gradeItemId).getPk1());
       if (courseUserId != null)
       {
         DbUtil.setLong(stmt, 3, ((PkId)courseUserId).getPk1());
       }
       
       return stmt;
     }
     
   }
   
}
