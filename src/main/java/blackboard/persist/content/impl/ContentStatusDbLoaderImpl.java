/*
 * Reads content review statuses from the database in two ways: as plain rows of
 * course_contents_reviewed, and through joined queries that also work out, per content item or per
 * course member, whether the item passes its availability rules and its group restrictions. Each
 * public load method builds a query object and hands it to the inherited loadList, together with
 * the given connection or with null. The query's prepareStatement picks the SQL text for Oracle,
 * SQL Server or, in the remaining case, PostgreSQL, and binds the ids. Its createUnmarshaller
 * decides, through a filtered ContentStatusDbMap, which result columns become ContentStatus
 * fields.
 */
package blackboard.persist.content.impl;

import blackboard.data.content.ContentStatus;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentStatusDbLoader;
import blackboard.persist.course.impl.CourseMembershipDbMap;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.user.impl.UserDbMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class ContentStatusDbLoaderImpl extends NewBaseDbLoader<ContentStatus> implements ContentStatusDbLoader
{
	/**
	 * Load all <code>ContentStatus</code> rows based on a <code>Content</code> id. 
	 * Wraps call to {@link #loadByContentId(Id, Connection)}.
	 * 
	 * @param contentId   <code>Content</code> id
	 * @return <code>List<ContentStatus></code>
	 */
	public List<ContentStatus> loadByContentId(Id contentId) throws PersistenceException
	{
		// Passes a null connection to the two-argument form, which leaves the connection choice to
		// what NewBaseDbLoader.loadList does with null.
		return loadByContentId(contentId, null);
	}
	
	/**
	 * Load all <code>ContentStatus</code> rows based on a content id. 
	 * 
	 * @param contentId   <code>Content</code> id
	 * @param con         <code>java.sql.Connection</code> object
	 * @return <code>List<ContentStatus></code> object
	 */
	public List<ContentStatus> loadByContentId(Id contentId, Connection con) throws PersistenceException
	{
		LoadByContentIdQuery query = new LoadByContentIdQuery(contentId);
		// Each call builds a fresh query holding the content id. The rows come back one per active
		// member of the content's course, as LoadByContentIdQuery describes.
		return super.loadList(query, con);
	}
	
	/**
	 * Load all <code>ContentStatus</code> rows based on a course id. 
	 * Wraps call to {@link #loadByCourseId(Id, Connection)}.
	 * 
	 * @param courseId   <code>Course</code> id
	 * @return <code>List<ContentStatus></code>
	 */
	public List<ContentStatus> loadByCourseId(Id courseId) throws PersistenceException
	{
		// Same null-connection delegation as the content-id overload.
		return loadByCourseId(courseId, null);
	}
	
	/**
	 * Load all <code>ContentStatus</code> rows based on a course id. 
	 * 
	 * @param courseId   <code>Course</code> id
	 * @param con        <code>java.sql.Connection</code> object
	 * @return <code>List<ContentStatus></code> object
	 */
	public List<ContentStatus> loadByCourseId(Id courseId, Connection con) throws PersistenceException
	{
		LoadByCourseIdQuery query = new LoadByCourseIdQuery(courseId);
		// Returns every stored review row for any content in the course, from all users.
		return super.loadList(query, con);
	}
	
	/**
	 * Load all <code>ContentStatus</code> rows based on a <code>Course</code> id and a <code>User</code> id. 
	 * @param courseId   <code>Course</code> id
	 * @param userId     <code>User</code> id
	 * @return <code>List<ContentStatus></code>
	 */
	public List<ContentStatus> loadByCourseIdAndUserId(Id courseId, Id userId) throws PersistenceException
	{
		// Delegates with a null connection.
		return loadByCourseIdAndUserId(courseId, userId, null);
	}
	
	/**
	 * Load all <code>ContentStatus</code> rows based on a <code>Course</code> id and a <code>User</code> id. 
	 * @param courseId   <code>Course</code> id
	 * @param userId     <code>User</code> id
	 * @param con        db connection
	 * @return <code>List<ContentStatus></code>
	 */
	public List<ContentStatus> loadByCourseIdAndUserId(Id courseId, Id userId, Connection con) throws PersistenceException
	{
		LoadByCourseIdAndUserIdQuery query = new LoadByCourseIdAndUserIdQuery(courseId, userId);
		// Yields one row per content item of the course, including items the user never reviewed,
		// for which the review_date column is null.
		return super.loadList(query, con);
	}

	/**
	 * The stored columns of course_contents_reviewed. The map's PassesRule function reads content
	 * columns and a bound user, and AvailGroup is computed by the joined queries, so loads of the
	 * table's own rows leave both out.
	 */
	private static final DbObjectMap STORED_MAP = new FilteredDbObjectMap(ContentStatusDbMap.MAP, new String[] { "id", "UserId", "ContentId", "ReviewedDate" });

	/**
	 * Load the stored review rows of a content item.
	 */
	public List<ContentStatus> loadStatusByContentId(Id contentId) throws PersistenceException
	{
		// Selecting through STORED_MAP keeps the computed PassesRule and AvailGroup out of the
		// SQL, so no user needs binding; every user's row for the content is returned.
		SimpleSelectQuery query = new SimpleSelectQuery(STORED_MAP);
		query.addWhere("ContentId", contentId);
		return super.loadList(query, null);
	}

	/**
	 * Load the stored review row of a content item for a user, or null if there is none.
	 */
	public ContentStatus loadByContentIdAndUserId(Id contentId, Id userId) throws PersistenceException
	{
		SimpleSelectQuery query = new SimpleSelectQuery(STORED_MAP);
		query.addWhere("ContentId", contentId);
		query.addWhere("UserId", userId);
		List<ContentStatus> list = super.loadList(query, null);
		// An empty result gives null; if several rows match, only the first one the query returns
		// is kept.
		return list.isEmpty() ? null : list.get(0);
	}
	
	/**
	 * The select query for loading complete <code>ContentStatus</code> objects based on a course id 
	 * and a user id. Determines the complete set of <code>ContentStatus</code> objects for 
	 * the course with a course id of courseId. 
	 */
	private static class LoadByCourseIdAndUserIdQuery extends UnmarshallSelectQuery
	{
      /**
       * Bound in prepareStatement: the user id fills three placeholders and the course id fills
       * three.
       */
      private Id _courseId;
      private Id _userId;
      
      /**
       * Filled by the static block below with one complete statement per database;
       * prepareStatement picks one at call time.
       */
      private static String SQL_MSSQL = "";
      private static String SQL_ORACLE = "";
      private static String SQL_PGSQL = "";
      
		/**
		 * Members of this unmarshaller
		 */
		private static String[] _statusFields = {
				"ContentId", 
				"ReviewedDate", 
				"PassesRule",
				"AvailGroup"
		};
		
		/**
		 * Only these four fields are read from each row, so the loaded objects get the content id
		 * through the course_contents_pk1 alias but no id and no user id.
		 */
		private static DbObjectMap _statusMap = new FilteredDbObjectMap(ContentStatusDbMap.MAP, _statusFields);
		
	   static 
	   {
	  	// Each dialect's null-coalescing function turns the outer-joined avl_q.is_available into
	  	// PassesRule: 'Y' when the content matched the availability subquery, and 'N' when the
	  	// join found no row.
	  	SQL_MSSQL = "SELECT cc.pk1, cc.pk1 AS course_contents_pk1, ccr.review_date, ISNULL(avl_q.is_available, 'N') AS PassesRule, ";
	  	SQL_ORACLE = "SELECT cc.pk1, cc.pk1 AS course_contents_pk1, ccr.review_date, NVL(avl_q.is_available, 'N') AS PassesRule, ";
	  	SQL_PGSQL = "SELECT cc.pk1, cc.pk1 AS course_contents_pk1, ccr.review_date, COALESCE(avl_q.is_available, 'N') AS PassesRule, ";
	  	
	  	// AvailGroup is 'Y' when the content has no group rows at all, or when the user's
	  	// membership is in an assigned, available group tied to it. The course_users join carries
	  	// the user and course filters inside its ON clause, so every content row survives. With no
	  	// active membership, cu.pk1 is null and only ungrouped content gets 'Y'.
	  	String common =  
	  		" case" +
	     	"    when (not exists (" +
	     	"            select 1" +
	     	"            from   course_content_group" +
	     	"            where  course_content_group.course_contents_pk1 = cc.pk1)" +
	     	"          or" +
	     	"           exists (" +
	     	"            select 1" +
	     	"            from  course_content_group," +
	     	"                  groups," +
	     	"                  group_users" +
	     	"            where course_content_group.course_contents_pk1 = cc.pk1 and" +
	     	"                  groups.pk1 = course_content_group.groups_pk1 and" +
	     	"                  course_content_group.assigned_ind='Y' and" +
	     	"                  groups.available_ind='Y' and" +
	     	"                  group_users.groups_pk1 = groups.pk1 and" +
	     	"                  group_users.course_users_pk1 = cu.pk1)) then 'Y'" +
	     	"    else  'N'" +
	     	"  end AvailGroup" + 	
	     	"  FROM course_contents cc" +
	     	"  LEFT JOIN course_users cu ON" +
	     	" ( cu.crsmain_pk1 = cc.crsmain_pk1" +
	     	" and cu.users_pk1 = ? and cu.row_status = 0 and cc.crsmain_pk1 = ?)"+
	     	"  LEFT JOIN (" +  
	     	"   SELECT cont.pk1, 'Y' as is_available"+  
	     	"   FROM course_contents cont"+
	     	"   WHERE cont.available_ind = 'Y' ";
	     
	     SQL_MSSQL = SQL_MSSQL + common;
	     SQL_ORACLE = SQL_ORACLE + common;
	     SQL_PGSQL = SQL_PGSQL + common;
	     
	     // Null start or end dates fall back to the current time, so an open bound never excludes
	     // anything. With both dates null, the test becomes now BETWEEN now AND now, which holds.
	     SQL_MSSQL = SQL_MSSQL + " AND getdate() BETWEEN ISNULL( cont.start_date, getdate()) AND ISNULL( cont.end_date, getdate() ) ";
	     SQL_ORACLE = SQL_ORACLE + " AND sysdate BETWEEN NVL( cont.start_date, sysdate) AND NVL( cont.end_date, sysdate ) ";
	     SQL_PGSQL = SQL_PGSQL + " AND LOCALTIMESTAMP BETWEEN COALESCE( cont.start_date, LOCALTIMESTAMP) AND COALESCE( cont.end_date, LOCALTIMESTAMP ) ";
	     
	     // Content passes when it is in the bound course and meets one of three conditions: it has
	     // a type 2 row in avl_content_per_crit_vw, it has no avl_rule at all, or it has a rule in
	     // which every criterion has a matching view row that is type 3 or type 1 for the bound
	     // user. The reviewed join also needs cu.users_pk1, so review dates appear only for an
	     // active member.
	     common = 
	     	" AND cont.crsmain_pk1 = ?" +
			"     AND ("+
			"       EXISTS"+
			"       ( SELECT  1"+ 
			"         FROM avl_content_per_crit_vw"+
			"         WHERE type=2 AND content_pk1=cont.pk1"+
			"       )"+
			"       OR NOT EXISTS"+
			"       ("+
			"         SELECT 1 FROM avl_rule r"+
			"         WHERE r.course_contents_pk1=cont.pk1"+
			"       )"+
			"       OR EXISTS"+
			"       ("+
			"         SELECT 1 FROM avl_rule r"+
			"         WHERE r.course_contents_pk1=cont.pk1 and" +
			// if a crit is not satisfied
			"         NOT EXISTS ("+
			"           SELECT 1 FROM avl_crit crit"+
			"           WHERE r.pk1 = crit.avl_rule_pk1"+
			"           AND NOT EXISTS"+
			"           ("+
			"             SELECT 1"+
			"             FROM avl_content_per_crit_vw"+
			"             WHERE content_pk1=cont.pk1"+
			"             AND crit_pk1=crit.pk1"+
			"             AND rule_pk1=r.pk1"+
			"             AND (( user_pk1 = ?"+
			"                     AND type=1) or (type=3))"+
			"           )"+
			"         )"+
			"       )"+
			"      )"+
			"  ) avl_q ON ( avl_q.pk1 = cc.pk1 )"+
			"  LEFT JOIN course_contents_reviewed ccr ON (cu.users_pk1 = ccr.users_pk1 and cc.pk1 = ccr.course_contents_pk1 and ccr.users_pk1 = ?)"+
			"  WHERE cc.crsmain_pk1 = ? "; 
	
	     SQL_MSSQL = SQL_MSSQL + common;
	     SQL_ORACLE = SQL_ORACLE + common;	     
	     SQL_PGSQL = SQL_PGSQL + common;
	   }
       
		public LoadByCourseIdAndUserIdQuery(Id courseId, Id userId) 
		{
			this._courseId = courseId;
			this._userId = userId;
		}
		
		@Override
		protected DbUnmarshaller createUnmarshaller()
		{
			// No nested mappings here, unlike LoadByContentIdQuery, because no user or membership
			// columns are selected.
			DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(_statusMap);
			
         return um;
		}

		@Override
		protected Statement prepareStatement(Connection con) throws SQLException
		{
			PreparedStatement stmt = null;
			
		    // Oracle uses NVL and sysdate, SQL Server ISNULL/getdate() and PostgreSQL
		    // COALESCE/LOCALTIMESTAMP; all carry the same six placeholders in the same order.
		    if ( _bbDatabase.isOracle() )
		    	stmt = con.prepareStatement(SQL_ORACLE);			
		    else if ( _bbDatabase.isSqlServer() )
		    	stmt = con.prepareStatement(SQL_MSSQL);
		    else
		    	stmt = con.prepareStatement(SQL_PGSQL);
		  
		    // The order follows the placeholders in the SQL text: user and then course in the
		    // course_users join, course in the avl_q subquery, user in the criteria check, user in
		    // the reviewed join, and course in the final WHERE.
		    int index = 1;
		    Bb5Util.setId(stmt, index++, _userId);
		    Bb5Util.setId(stmt, index++, _courseId);
		    Bb5Util.setId(stmt, index++, _courseId);
		    Bb5Util.setId(stmt, index++, _userId);
		    Bb5Util.setId(stmt, index++, _userId);
		    Bb5Util.setId(stmt, index++, _courseId);
		    return stmt;
		}
	}
	
	/**
	 * Lists, for one content item, every member of its course whose user row and membership row
	 * both have row_status 0. Each row carries that user's review date if any, a PassesRule from
	 * the content_is_available function, AvailGroup, the role and the name fields.
	 */
	private static class LoadByContentIdQuery extends UnmarshallSelectQuery
	{
		Id _contentId;
		
		static DbObjectMap _userMap;
		static DbObjectMap _memberMap;
		static DbObjectMap _statusMap;
		
		static String[] _userFields = {
			"UserName",
			"FamilyName",
			"GivenName"
		};

		static String[] _memberFields = {
			"Role"
		};

		/**
		 * No id, UserId or ContentId is read here; user and membership data arrive through the
		 * nested mappings instead.
		 */
		static String[] _statusFields = {
			"ReviewedDate", 
			"PassesRule",
			"AvailGroup"
		};
		
		/**
		 * Built once when the class loads and shared by every instance of the query.
		 */
		static 
		{
			_userMap = new FilteredDbObjectMap(UserDbMap.MAP, _userFields);
			_memberMap = new FilteredDbObjectMap(CourseMembershipDbMap.MAP, _memberFields);
			_statusMap = new FilteredDbObjectMap(ContentStatusDbMap.MAP, _statusFields);
		}
		
		private LoadByContentIdQuery(Id contentId)
		{
			this._contentId = contentId;
		}
		
		@Override
		protected DbUnmarshaller createUnmarshaller()
		{
			// The nested User and Membership objects are filled from the same result row, which
			// selects u.user_id, u.firstname, u.lastname and cu.role for them.
			DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(_statusMap);
			
			um.addNestedMapping("User", _userMap, "");
			um.addNestedMapping("Membership", _memberMap, "");
			
			return um;
		}

		@Override
		protected Statement prepareStatement(Connection con) throws SQLException
		{
			StringBuffer sql = new StringBuffer();
			
			// Oracle uses (+) outer-join syntax and needs the content id twice, once in the
			// reviewed join and once in the WHERE. The other branch joins on cc.pk1 directly and
			// binds it only once; PostgreSQL takes it without the dbo. prefix and the
			// "alias = expression" column form.
			if ( _bbDatabase.isOracle() )
			{
				sql.append("select cu.pk1, ccr.review_date, \n")
				.append("content_is_available( cc.pk1, cu.users_pk1, cc.available_ind, cc.start_date, cc.end_date, SYSDATE) PassesRule, \n")
				.append("case ")
		     	.append("  when (not exists ( ")
		     	.append("          select 1 ")
		     	.append("          from   course_content_group ")
		     	.append("          where  course_content_group.course_contents_pk1 = cc.pk1) ")
		     	.append("        or ")
		     	.append("        exists ( ")
		     	.append("          select 1 ")
		     	.append("          from  course_content_group, ")
		     	.append("                groups, ")
		     	.append("                group_users ")
		     	.append("          where course_content_group.course_contents_pk1 = cc.pk1 and ")
		     	.append("                groups.pk1 = course_content_group.groups_pk1 and ")
		     	.append("                course_content_group.assigned_ind='Y' and ")
		     	.append("                groups.available_ind='Y' and ")
		     	.append("                group_users.groups_pk1 = groups.pk1 and ")
		     	.append("                group_users.course_users_pk1 = cu.pk1)) then 'Y' ")
		     	.append("  else  'N' ")
		     	.append("end AvailGroup, ")
				.append("cu.role, u.user_id, u.firstname, u.lastname \n")
				.append("from course_contents cc, course_users cu, \n")
				.append("course_contents_reviewed ccr, users u \n")
				.append("where u.pk1 = cu.users_pk1 \n")
				.append("and cu.crsmain_pk1 = cc.crsmain_pk1 \n") 
				.append("and cu.users_pk1 = ccr.users_pk1(+) and ccr.course_contents_pk1(+)=? \n")
				.append("and u.row_status = 0 and cu.row_status = 0 \n")
				.append("and cc.pk1 = ?");
			}
			else
			{
				// PassesRule is computed per member by content_is_available, which is passed each
				// dialect's current time: {fn now()} on SQL Server and LOCALTIMESTAMP otherwise.
				sql.append("select cu.pk1, ccr.review_date, \n")
				.append(_bbDatabase.isSqlServer() ? "dbo.content_is_available( cc.pk1, cu.users_pk1, cc.available_ind, cc.start_date, cc.end_date, {fn now()}) PassesRule, \n"
				        : "content_is_available( cc.pk1, cu.users_pk1, cc.available_ind, cc.start_date, cc.end_date, LOCALTIMESTAMP) PassesRule, \n")
				.append(_bbDatabase.isSqlServer() ? "AvailGroup = case " : "case ")
		     	.append("  when (not exists ( ")
		     	.append("          select 1 ")
		     	.append("          from   course_content_group ")
		     	.append("          where  course_content_group.course_contents_pk1 = cc.pk1) ")
		     	.append("        or ")
		     	.append("        exists ( ")
		     	.append("          select 1 ")
		     	.append("          from  course_content_group, ")
		     	.append("                groups, ")
		     	.append("                group_users ")
		     	.append("          where course_content_group.course_contents_pk1 = cc.pk1 and ")
		     	.append("                groups.pk1 = course_content_group.groups_pk1 and ")
		     	.append("                course_content_group.assigned_ind='Y' and ")
		     	.append("                groups.available_ind='Y' and ")
		     	.append("                group_users.groups_pk1 = groups.pk1 and ")
		     	.append("                group_users.course_users_pk1 = cu.pk1)) then 'Y' ")
		     	.append("  else  'N' ")
		     	.append(_bbDatabase.isSqlServer() ? "end, " : "end AvailGroup, ")
				.append("cu.role, u.user_id, u.firstname, u.lastname \n")
				.append("from course_contents cc join course_users cu on  cu.crsmain_pk1 = cc.crsmain_pk1 \n")
				.append("left join course_contents_reviewed ccr on cu.users_pk1 = ccr.users_pk1 and cc.pk1=ccr.course_contents_pk1, \n")
				.append(" users u \n")
				.append("where u.pk1 = cu.users_pk1 \n")
				.append("and u.row_status = 0 and cu.row_status = 0 \n")
				.append("and cc.pk1 = ?");
			}
			
			// Only the content id is bound; the course comes from cc.crsmain_pk1 in the join.
			PreparedStatement stmt = con.prepareStatement(sql.toString());
			Bb5Util.setId(stmt, 1, _contentId);
			
			if ( _bbDatabase.isOracle() )
				Bb5Util.setId(stmt, 2, _contentId);
			
			return stmt;
		}
	}
	
	/**
	 * Reads every stored review row for the contents of one course, joining course_contents only
	 * to filter by course; rows of all users are returned.
	 */
	private static class LoadByCourseIdQuery extends UnmarshallSelectQuery
	{
		Id _courseId;
		
		static DbObjectMap _statusMap;
		
		/**
		 * These four fields match the four selected columns: pk1, course_contents_pk1, users_pk1
		 * and review_date.
		 */
		static String[] _statusFields = {
			"ReviewedDate",
			"ContentId", 
			"UserId",
			"id"
		};
		
		static 
		{
			_statusMap = new FilteredDbObjectMap(ContentStatusDbMap.MAP, _statusFields);
		}
		
		private LoadByCourseIdQuery(Id courseId)
		{
			this._courseId = courseId;
		}
		
		@Override
		protected DbUnmarshaller createUnmarshaller()
		{
			DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(_statusMap);
			
			return um;
		}

		@Override
		protected Statement prepareStatement(Connection con) throws SQLException
		{
			StringBuffer sql = new StringBuffer();
			
			// Because of the inner join, review rows with no matching course_contents row are not
			// returned.
			sql.append("select ccr.pk1, ccr.course_contents_pk1, ccr.users_pk1, ccr.review_date \n")
				 .append("from course_contents_reviewed ccr, course_contents cc \n")
			    .append("where cc.pk1=ccr.course_contents_pk1 \n")
			    .append("and cc.crsmain_pk1 = ?");
			
			PreparedStatement stmt = con.prepareStatement(sql.toString());
			Bb5Util.setId(stmt, 1, _courseId);
			
			return stmt;
		}
	}
}
