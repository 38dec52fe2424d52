package blackboard.platform.portfolio.service;

import blackboard.db.DbTypeFunctions;
import blackboard.db.SQLFunction;
import blackboard.persist.impl.UnmarshallSelectQuery;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reusable context discovery query logic/templates for discovering
 * the context hierarchy for an item (portfolio, artifact, etc.)
 */
public abstract class ContextDiscoveryQuery extends UnmarshallSelectQuery
{
  /**
   * The column alias used for the orgainzational context hierarchy string
   * The field in this query result can be fed into ContextInformation
   */
  public static final String CONTEXT_STRING = "context_string";
  
  /**
   * The Enum used to indicate the ContextType of a row in the query result
   */
  public enum ContextType
  {
    /** operating unit, top of organizational tree */
    OPERATING_UNIT, 
    /** program */
    PROGRAM, 
    /** course */
    COURSE, 
    /** educational experience */
    EDUCATIONAL_EXPERIENCE,
    /** work space - operating unit specific */
    OPERATING_UNIT_WORK_SPACE, 
    /** work space - program specific */
    PROGRAM_WORK_SPACE,
    /** work space - course specific */
    COURSE_WORK_SPACE, 
    /** work space - educational experience specific */
    EDUCATIONAL_EXPERIENCE_WORK_SPACE
  }
  
  /**
   * The Enum used to indicate the HierarchyType of a row in the query result.
   * The four types are: CURRENT where the context is the same as the 
   * (portfolio) currently being queried; CHILD where the context is the current 
   * contextId OR any of the contextIds in the portfolios that are descendants of this 
   * context ID; CHILD_PROXY where the context is a memberlist (or
   * collection, acting as a memberlist) that is a child of the current portfolio
   * context ID in the hierarchy (which is the parent of all other contexts for
   * that artifact in the hierarchy); and ALL, where the context ID is any of
   * the above relationships relative to the artifact.
   */
  public enum HierarchyType
  {
    /* current */
    CURRENT, 
    /* child */
    CHILD,
    /* child of the parent context */
    CHILD_PROXY,
    /* all child */
    ALL
  }
  
  /**
   * Simple container to hold the constituent pieces of the ContextString 
   * and provide access to those pieces if ContextString.toString() is 
   * parsed by the UnmarshalQuery.
   */
  public static final class ContextInformation
  {
    /**
     * Parses the ContextString
     * @param contextString
     */
    private ContextInformation(String contextString)
    {
      if (contextString != null)
      {
        // A null or blank string leaves the keys at 0 and the title and types null.
        contextString = contextString.trim();
        if (contextString.length() > 0)
        {
          // The format is "pk:workCtxPk:TYPE:HIERARCHY:title". The limit of 5 keeps any colons
          // inside the title. For example, "12:34:COURSE:CHILD:Intro: Part 1" gives the title
          // "Intro: Part 1". Fewer than five parts throws ArrayIndexOutOfBoundsException.
          String [] values = contextString.split(":", 5);
          // A non-numeric key throws NumberFormatException. A type or hierarchy name not in the
          // enums throws IllegalArgumentException.
          _pk1 = Integer.valueOf(values[0]);
          _workCtxPk1 = Integer.valueOf(values[1]);
          _contextType = ContextType.valueOf(values[2]);
          _hierarchyType = HierarchyType.valueOf(values[3]);
          _title =  values[4];
        }
      }
    }
    
    /**
     * Get the context type - the constant describing the type of the context
     * @return ContextType
     */
    public ContextType getContextType()
    {
      return _contextType;
    }
    
    /**
     * Get the hierarchy type - the constant describing the relations of the context to the
     * item (portfolio, artifact, etc.) 
     * @return HierarchyType
     */
    public HierarchyType getHierarchyType()
    {
      return _hierarchyType;
    }
    
    /**
     * Get the primary key of the context
     * @return primary key
     */
    public long getPk1()
    {
      return _pk1;
    }
    
    /**
     * Get the title of the context
     * @return title
     */
    public String getTitle()
    {
      return _title;
    }
    
    /**
     * Get the primary key of the work context for the context
     * @return primary key
     */
    public long getWorkCtxPk1()
    {
      return _workCtxPk1;
    }
    

    /** the work context pk1 for this context */
    private long _workCtxPk1;
    /** the pk1 of the context */
    private long _pk1;
    /** the title of this context */
    private String _title;
    /** the context type */
    private ContextType _contextType;
    /** the hierarchy type */
    private HierarchyType _hierarchyType;
  }


  /**
   * constructor
   * @param contextPkColumn
   */
   public ContextDiscoveryQuery(String contextPkColumn)
   {
     _contextPkColumn = contextPkColumn;
   }
  
  
  /**
   * Generates the SQL needed to create the context hierarchy string
   * @param hierarchyType
   * @return SQL String
   */
  public String getContextColumnSql(HierarchyType hierarchyType)
  {
    StringBuilder sb = new StringBuilder();
    // The base class emits a bare NULL for CURRENT, with no CONTEXT_STRING alias.
    if (hierarchyType == HierarchyType.CURRENT)
    {
      sb.append(" NULL ");
    }
    else
    {
      // A matching work space row wins over the plain contexts. In that branch the pk, work
      // context and name come from ws, and the first non-null of ou, pg, cr, ee only picks the
      // type. So order matters: a space linked to both an operating unit and a course is reported
      // as OPERATING_UNIT_WORK_SPACE.
      sb.append(" CASE WHEN ws");
      (sb.append(".pk1")).append(" IS NOT NULL THEN CASE WHEN ou");
      (sb.append(".pk1")).append(" IS NOT NULL THEN ");
      
      // check work spaces first as they will have both OU, CO, PG or EE and/or any of them
      sb.append(concatColumns("ws.pk1", "ws.work_ctx_pk1", "ws.name",
          ContextType.OPERATING_UNIT_WORK_SPACE.name(), hierarchyType));
      
      sb.append(" WHEN pg");
      (sb.append(".pk1")).append(" IS NOT NULL THEN ");
      sb.append(concatColumns("ws.pk1", "ws.work_ctx_pk1", "ws.name",
          ContextType.PROGRAM_WORK_SPACE.name(), hierarchyType));
      
      sb.append(" WHEN cr");
      (sb.append(".pk1")).append(" IS NOT NULL THEN ");
      sb.append(concatColumns("ws.pk1", "ws.work_ctx_pk1", "ws.name",
          ContextType.COURSE_WORK_SPACE.name(), hierarchyType));
      
      sb.append(" WHEN ee");
      (sb.append(".pk1")).append(" IS NOT NULL THEN ");
      
      sb.append(concatColumns("ws.pk1", "ws.work_ctx_pk1", "ws.name",
          ContextType.EDUCATIONAL_EXPERIENCE_WORK_SPACE.name(), hierarchyType));
      
      // With no work space, the first non-null of ou, pg, cr, ee in that order supplies every
      // field.
      sb.append(" ELSE NULL END ELSE CASE WHEN ou");
      (sb.append(".pk1")).append(" IS NOT NULL THEN ");
      
      //if work space string is null then proceed
      sb.append(concatColumns("ou.pk1", "ou.work_ctx_pk1", "ou.title",
          ContextType.OPERATING_UNIT.name(), hierarchyType));
      
      sb.append(" WHEN pg");
      (sb.append(".pk1")).append(" IS NOT NULL THEN ");
      sb.append(concatColumns("pg.pk1", "pg.work_ctx_pk1", "pg.title",
          ContextType.PROGRAM.name(), hierarchyType));
      
      sb.append(" WHEN cr");
      (sb.append(".pk1")).append(" IS NOT NULL THEN ");
      sb.append(concatColumns("cr.pk1", "cr.work_ctx_pk1", "cr.title",
          ContextType.COURSE.name(), hierarchyType));
      
      sb.append(" WHEN ee");
      (sb.append(".pk1")).append(" IS NOT NULL THEN ");
      sb.append(concatColumns("ee.pk1", "ee.work_ctx_pk1", "ee.title",
          ContextType.EDUCATIONAL_EXPERIENCE.name(), hierarchyType));
      
      sb.append(" ELSE NULL END END ");
      sb.append(CONTEXT_STRING).append(" ");
    }
    
    return sb.toString();
    
  }
  
  /**
   * Generates a SQL string to join the needed tables together.
   * Used to get the context strings.
   * 
   * @return join statement
   */
  public String getJoinSql()
  {
    return getJoinSql(_contextPkColumn);
  }
  
  public static String getJoinSql(String contextPkColumn)
  {
    StringBuilder sb = new StringBuilder();
    // Every join is LEFT OUTER, so rows with no matching context survive and the CASE yields NULL.
    // Each context table matches either directly on the work context or through the work space's
    // foreign key.
    sb.append(" LEFT OUTER JOIN clp_work_space ws ON ws.work_ctx_pk1 = ");
    sb.append(contextPkColumn);
    sb.append(" LEFT OUTER JOIN clp_operating_unit ou ON ou.work_ctx_pk1 = ");
    sb.append(contextPkColumn);
    sb.append(" OR ws.clp_operating_unit_pk1 = ou.pk1 ");
    sb.append(" LEFT OUTER JOIN clp_program pg ON pg.work_ctx_pk1 = ");
    sb.append(contextPkColumn);
    sb.append(" OR ws.clp_program_pk1 = pg.pk1 ");
    sb.append(" LEFT OUTER JOIN clp_course cr ON cr.work_ctx_pk1 = ");
    sb.append(contextPkColumn);
    sb.append(" OR ws.clp_course_pk1 = cr.pk1 ");

    // No leading space is needed because the previous append ends with one.
    sb.append("LEFT OUTER JOIN clp_ee ee ON ee.work_ctx_pk1 = ");
    sb.append(contextPkColumn);
    sb.append(" OR ws.clp_ee_pk1 = ee.pk1 ");
    return sb.toString();
  }

  /**
   * Accepts a <b>ResultSet</b> that has a column labeled <b>"CONTEXT_STRING"</b>
   * and constructs a new ContextString with the contents of the ResultSet.
   * If the column is null, null is returned.
   * @param rs
   * @return ContextInformation
   * @throws SQLException
   */
  public ContextInformation getContextInformation(ResultSet rs) throws SQLException
  {
    // A null column gives null. This happens when none of the context joins matched.
    String contextStr = rs.getString(CONTEXT_STRING);
    if (contextStr != null)
      return new ContextInformation(contextStr);
    
      return null;
  }

  /**
   * Utility function to concatenate the column possibilities for each
   * ContextType in the ContextString. 
   * @param pkColumn
   * @param workContextPkColumn
   * @param titleColumn
   * @param type
   * @param hierarchyType
   * @return String
   */
  private final String concatColumns(String pkColumn, String workContextPkColumn, 
      String titleColumn, String type, HierarchyType hierarchyType)
  {
    // Concatenation and casts are rendered through the database's own function dialect, so the SQL
    // differs per database type.
    DbTypeFunctions functions = getBbDatabase().getType().getFunctions();
    
    SQLFunction concatFunction = functions.getFunction("concat");
    SQLFunction castFunction = functions.getFunction("cast");
    
    String result;
    
    result = concatFunction.render(castFunction.render(pkColumn, "string"), "':'");
    result = concatFunction.render(result, castFunction.render(workContextPkColumn, "string"));
    // The type and hierarchy names go in as a literal. The title is concatenated last so that its
    // colons survive the parse.
    result = concatFunction.render(result, "':" + type + ":" + hierarchyType.toString() + ":'");
    result = concatFunction.render(result, titleColumn);
    
    return result;
    
  }
 
  /**
   * The column where we're getting our pk1's from
   */
  private final String _contextPkColumn;
}
