/*
 * Loads course content items from the content tables, either singly, as flat lists or linked into
 * parent-child trees. Each public load method builds a query and hands it to the inherited
 * loadObject or loadList. The query is either a simple column filter over a content map, or one of
 * the inner query classes that writes its own SQL, some with Oracle, SQL Server and other-database
 * variants. The x_course_contents table supplies ancestor and descendant pairs with a distance,
 * and the queries sort on it so that buildTree and buildTrees meet each parent before its
 * children. For heavy loads, content files are fetched through a lazily cached file loader and
 * attached to items by content id.
 */
package blackboard.persist.content.impl;

import blackboard.base.BbList;
import blackboard.data.content.Aggregate;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFile;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.content.ContentFileDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.navigation.impl.CourseTocDbMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @see blackboard.data.content.Content
 */
public class ContentDbLoaderImpl extends NewBaseDbLoader<Content> implements ContentDbLoader
{
	
	// cached loaders
	private ContentFileDbLoader         _fileLoader      = null;
    
	/**
	 * Shortest overload: a shallow, light load of the one item, with a null connection passed
	 * down.
	 */
	@Override
  public Content loadById( Id id )
		throws KeyNotFoundException, PersistenceException
	{
		return loadById( id, (Connection)null );
	}

	/**
	 * Loads an object by primary key.
	 * @param id the id of the object to be loaded.
	 * @param con the Connection to be used for the load operation.
	 */
	@Override
  public Content loadById( Id id, Connection con )
			throws KeyNotFoundException, PersistenceException
	{
	    // Defaults to a shallow, light load, with no descendants and no files.
	    return loadById(id, con, false, false);
	}

    /**
     * Chooses between two paths. Shallow loads one row by primary key and, when bHeavy, its files.
     * Deep loads the item and all its descendants through loadListById, which also attaches files
     * when bHeavy, then links them with buildTree and returns the root.
     */
    @Override
    public Content loadById( Id id, Connection con, boolean bDeep, boolean bHeavy )
        throws KeyNotFoundException, PersistenceException
    {
    	Content obj = null;
        if(!bDeep)
        {
            SimpleSelectQuery query = new SimpleSelectQuery( ContentDbMap.MAP );
            query.addWhere( "id", id );
            obj = (Content)super.loadObject( query, con);
            
            // Files are loaded by this item's id and added in the order the file loader returns
            // them; on this path only the single item receives files.
            if(bHeavy)
            {
                ContentFileDbLoader loader = getFileLoader();
                List<ContentFile> list = loader.loadByContentId( id, con );
				for(int i = 0; i < list.size(); i++)
				{
					obj.addContentFile( (ContentFile) list.get(i) );
				}
            }
        } 
        else
        {
            // The descendant query gives the item's own row distance 0 so the ascending sort puts
            // it ahead of its descendants, and buildTree takes the first row as root; if the query
            // yields no rows, buildTree returns null.
            List<Content> list = loadListById(id,con, bHeavy);
			obj = buildTree(list);
        }
        return obj;
		 
    }
    
    /**
     * Same single-row lookup by id as the shallow path, but mapped through ContentDbMap.MAP_NO_PP
     * instead of ContentDbMap.MAP, and no files are attached.
     */
    @Override
    public Content loadByIdNoPp( Id id, Connection con )
        throws KeyNotFoundException, PersistenceException
    {
        SimpleSelectQuery query;
		query = new SimpleSelectQuery( ContentDbMap.MAP_NO_PP );		
        query.addWhere( "id", id );

        return (Content) super.loadObject( query, con );
    }
        
    /**
     * Light overload: no files are attached to the returned entries.
     */
    @Override
	public BbList<Content> loadListById(Id id)
		throws KeyNotFoundException, PersistenceException
	{
		return loadListById(id, (Connection)null);
	}
	
	@Override
	public BbList<Content> loadListById( Id id, Connection con )
			throws KeyNotFoundException, PersistenceException
	{
		return loadListById(id, con, false);
	}

    /**
     * Returns a flat list of the item and every descendant recorded in x_course_contents, sorted
     * by distance from the item and then by position. With bHeavy, files are loaded for the item's
     * id with both flags true and matched to list entries by content id in attachFiles; files
     * whose content id is not in the list stay unattached.
     */
    @Override
	public BbList<Content> loadListById( Id id, Connection con, boolean bHeavy )
        throws KeyNotFoundException, PersistenceException
	{
        LoadDescendantQuery query = new LoadDescendantQuery( id );
        BbList<Content> list = super.loadList( query, con);
        List<ContentFile> files = null;
        if(bHeavy)
        {
            ContentFileDbLoader loader = getFileLoader();
            files = loader.loadByContentId( id, con, true, true );
            attachFiles(list,files);
        }
        
        return list;
	}
    
	/**
	 * Shallow by default: only the linked item, without its descendants.
	 */
	@Override
  public Content loadByTocId(Id tocId)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByTocId(tocId, (Connection)null);
  }

	@Override
  public Content loadByTocId(Id tocId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByTocId(tocId, con, false);
  }

	/**
	 * Loads the content item that the course TOC entry tocId links to and, when bDeep, its
	 * descendants, then links the rows with buildTree; the result is null when the query yields no
	 * rows.
	 */
	@Override
  public Content loadByTocId(Id tocId, Connection con, boolean bDeep)
      throws KeyNotFoundException, PersistenceException
  {
      LoadByTocIdQuery query = new LoadByTocIdQuery(tocId, bDeep);
      List<Content> list = super.loadList(query, con);

      return buildTree(list);
  }

	@Override
  public BbList<Content> loadContentPath(Id id)
		throws KeyNotFoundException, PersistenceException
	{
        return loadContentPath(id, (Connection)null);
	}

	/**
	 * Returns the path from the course root down to the item. Root-first order sorts by distance
	 * descending, so root, folder and item at distances 2, 1 and 0 come back as root, folder,
	 * item.
	 */
	@Override
  public BbList<Content> loadContentPath(Id id, Connection con)
		throws KeyNotFoundException, PersistenceException
	{
	  LoadAncestorQuery query = new LoadAncestorQuery(id, true);
	  return super.loadList( query, con);	  
	}	

	/**
	 * Same root-first path as loadContentPath, but each entry carries only a few content fields,
	 * plus a nested ContentStatus holding the user's review date and whether content_is_available
	 * passed for that user.
	 */
	@Override
  public List<Content> loadPathAndStatus(Id contentId, Id userId, Connection con)
      throws PersistenceException
  {
      LoadAncestorAndStatusQuery query = new LoadAncestorAndStatusQuery(contentId, userId);
      return super.loadList(query, con);
  }

	@Override
  public BbList<Content> loadChildren(Id id)
		throws KeyNotFoundException, PersistenceException
	{            
      return loadChildren(id, (Connection)null);
  }

  /**
   * Defaults to a light load with no files.
   */
  @Override
  public BbList<Content> loadChildren(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
      return loadChildren(id, false, con);
  }

  /**
   * Direct children only, one level deep, ordered by Position. With heavy, files come from
   * loadByContentFolderId on the parent id and are matched to the children by content id; files
   * belonging to no listed child are ignored.
   */
  @Override
  public BbList<Content> loadChildren(Id id, boolean heavy, Connection con)
      throws PersistenceException
  {
      SimpleSelectQuery query = new SimpleSelectQuery( ContentDbMap.MAP );
      query.addWhere( "ParentId", id );
      query.addOrderBy( "Position" );              
      BbList<Content> list = super.loadList(query, con);
      
      if(heavy)
      {
    	  List<ContentFile> files = getFileLoader().loadByContentFolderId(id, con);
          attachFiles(list, files);
      }
      return list;
  }
  
  @Override
  public List<Content> loadReviewableByCourseId( Id id ) throws PersistenceException
  {
      return loadReviewableByCourseId(id, (Connection) null);
  }

  /**
   * Uses ContentDbMap.BASE_MAP rather than MAP, keeps only the course's items flagged reviewable,
   * and orders them by title.
   */
  @Override
  public List<Content> loadReviewableByCourseId( Id id, Connection con ) throws PersistenceException
  {
     SimpleSelectQuery query = new SimpleSelectQuery( ContentDbMap.BASE_MAP );
     query.addWhere( "CourseId", id );
     query.addWhere( "IsReviewable", Boolean.TRUE );
     query.addOrderBy( "Title");

     List<Content> list =  super.loadList( query, con );
     
     return list;
  }
  
  /**
   * The title is an exact equality filter, and several items in a course may share it, so a list
   * is returned; the load runs with a null connection.
   */
  @Override
  public List<Content> loadByCourseIdAndTitle( Id courseId, String title ) throws PersistenceException
  {
     SimpleSelectQuery query = new SimpleSelectQuery( ContentDbMap.MAP );
     query.addWhere( "CourseId", courseId );
     query.addWhere( "Title", title );

     return super.loadList( query, (Connection) null );
  }
  
  @Override
	public List<Content> loadAvailableChildren( Id id, Id userId, boolean heavy )
		throws KeyNotFoundException, PersistenceException
	    {
	  		return loadAvailableChildren(id, userId, heavy, (Connection)null);
	    }
	  
	  /**
	   * Loads the parent first to learn its course, then looks up the user's membership in that
	   * course. The membership id, or null when there is none, decides whether
	   * LoadAvailableChildrenQuery adds its group filter. The parent is read through the
	   * one-argument loadById, which passes a null connection rather than con.
	   */
	  @Override
	public List<Content> loadAvailableChildren( Id id, Id userId, boolean heavy, Connection con )
		throws KeyNotFoundException, PersistenceException
	    {
		  Content content = loadById( id );
		  Id courseUserId = null;
		  
		  // A missing membership is not an error here: KeyNotFoundException is caught and
		  // courseUserId stays null, so the children are listed without checking group
		  // assignments.
		  try {
			  courseUserId = CourseMembershipDbLoader.Default.getInstance().loadByCourseAndUserId( content.getCourseId(), userId ).getId();
		  } catch ( KeyNotFoundException Ke )
		  {
			  // the user has no membership in the course
			  courseUserId = null;
		  }
		  
		  SelectQuery query = new LoadAvailableChildrenQuery(id, userId, courseUserId);
	      List<Content> list = super.loadList(query, con);
	    
	      // Files are loaded for the parent id with both flags true and attached to the matching
	      // children by content id.
	      if(heavy)
	      {
	          ContentFileDbLoader loader = getFileLoader();
	          List<ContentFile> files = loader.loadByContentId( id, con, true, true );
	          attachFiles(list,files);
	    	  }
	      return list;
	    
	    }

	  
	  /**
	   * Loads the course map for one user, with per-user availability and review status on each
	   * row, and groups the rows with buildTrees. Each returned element is a top item with its
	   * descendants attached beneath it.
	   */
	  public List<Content> loadMapView(Id userId, Id courseId,  Connection con )
	            throws PersistenceException
	        {
	            SelectQuery query = new LoadMapViewQuery(userId,courseId);
	            List<Content> rawList = super.loadList(query, con);
	            List<Content> rootList = buildTrees(rawList);
	            return rootList;
	        }
	  
	  /**
	   * Same map as the per-user overload but without status: the query selects no availability or
	   * review columns, and the unmarshaller adds no nested ContentStatus.
	   */
	  public List<Content> loadMapView( Id courseId, Connection con )
	            throws PersistenceException
	        {
	            SelectQuery query = null;
	            List<Content> rawList;
	            List<Content> rootList;

	            query = new LoadMapViewQuery(courseId);
	            rawList = super.loadList(query, con);
	            rootList = buildTrees(rawList);
	            return rootList;
	        }
	  	    
	    /**
	     * Finds the item through a course TOC entry whose label equals strTitle within courseId,
	     * optionally with its descendants, and links the rows with buildTree. If several entries
	     * in the course share the label, each matched item gets distance 0, and only the first of
	     * them by position becomes the returned root.
	     */
	    @Override
	public Content loadByTocTitleAndCourseId(String strTitle, Id courseId, Connection con, boolean bDeep) throws KeyNotFoundException,
				PersistenceException
			{
				LoadByTocTitleAndCourseIdQuery query = new LoadByTocTitleAndCourseIdQuery(strTitle, courseId, bDeep);
	            List<Content> list = super.loadList(query, con);

	            return buildTree(list);
			}
        
        /**
         * Loads items modified after dateCheck in any course where the user has a course_users
         * row, mapped with the heavier field set. Only rows that content_is_available passes for
         * that user are kept.
         */
        public List<Content> loadModifiedSince(Id userId, Calendar dateCheck, Connection con) throws PersistenceException {
            LoadModifiedSinceQuery query = new LoadModifiedSinceQuery(userId, dateCheck);
            return super.loadList(query, con);
        }
        
        /**
         * A non-empty coursePks limits the search to those courses instead of the user's
         * memberships; a null or empty list falls back to membership. isHeavy selects the heavier
         * field set, which adds Position, createdDate and ParentId to the light one.
         */
        public List<Content> loadModifiedSince(Id userId, Calendar dateCheck,Connection con, List<Id> coursePks, boolean isHeavy) throws PersistenceException
        {
            LoadModifiedSinceQuery query;
            query = new LoadModifiedSinceQuery(userId, dateCheck, coursePks, isHeavy);
            return super.loadList(query, con);
        }
    
    /**
     * The file loader is looked up by name on first use and kept in _fileLoader for later calls on
     * this instance.
     */
    private ContentFileDbLoader getFileLoader() throws PersistenceException
    {
    	if(_fileLoader == null)
    		_fileLoader = (ContentFileDbLoader)getLoader( "ContentFileDbLoader" );
    	return _fileLoader;
    }
    
    /**
     * Attaches each file to the list entry whose id equals the file's content id. Entries are
     * first indexed by id in a HashMap, so with duplicate ids the later entry receives the files.
     * Example: entries A and B with files f1 (content A) and f2 (content C) gives A one file and
     * leaves f2 unattached.
     */
    private void attachFiles(List<Content> list, List<ContentFile> files)
    {
    	// Null or empty inputs leave the list unchanged.
    	if(list == null || list.size() == 0 || files == null || files.size() == 0)
    		return;

    	int i = 0;
    	Content content = null;
    	Map<Id,Content> contentMap = new HashMap<Id,Content>();
    	
    	for(i = 0; i < list.size(); i++ )
    	{
    		content = (Content)list.get(i);
    		contentMap.put(content.getId(), content);
    	}
    	

    	ContentFile file            = null;	    
	    for(i = 0; i < files.size(); i++)
	    {
	    	file = (ContentFile)files.get(i);
	    	content = (Content)contentMap.get( file.getContentId() );
	    	if(content != null)
	    		content.addContentFile( file );
	    }    
	}
        
    /**
     * Links a flat, parent-before-child list into one tree and returns its first element as root.
     * Each later row is added to its parent if that parent appeared earlier, then registered so
     * its own children can find it. Example: A, B (parent A), C (parent B) gives A holding B and B
     * holding C; if C came before B, C would stay unattached. Returns null for a null or empty
     * list.
     */
    private Content buildTree(List<Content> list)
    {
    	if(list == null || list.size() == 0)
    		return null;

    	Content content = null;
    	Aggregate parent = null;
    	Map<Id,Content> parentMap = new HashMap<Id,Content>();

    	Content root = (Content)list.get(0);
    	parentMap.put( root.getId(), root );

    	for(int i = 1; i < list.size(); i++ )
    	{
    		content = (Content)list.get(i);
    		// The looked-up Content is cast to Aggregate so it can take children; rows whose
    		// parent has not been registered yet are passed over without error.
    		parent = (Aggregate)parentMap.get( content.getParentId() );

    		if(parent != null)
    		{
	    		parent.addContent( content );
    		}
    		
    		parentMap.put( content.getId(), content );
    	}
    	
    	return root;
    }
    
    /**
     * Like buildTree but allows several roots. Every row whose parent id is Id.UNSET_ID, compared
     * with ==, is collected as a root, and every row whose parent appeared earlier is attached to
     * it. A row that is neither is registered but not returned or attached. The result is an empty
     * list, not null, for empty input.
     */
    private List<Content> buildTrees(List<Content> list)
    {
        List<Content> rootList = new ArrayList<Content>();
        if(list == null || list.size() == 0)
            return rootList;
        Content current = null;
        Aggregate parent = null;
        Map<Id,Content> parentMap = new HashMap<Id,Content>();
        for(int i = 0; i < list.size(); i++ ){
            current = (Content)list.get(i);
            if(current.getParentId()== Id.UNSET_ID){
                rootList.add(current);
            }
            // instanceof is false for a missing entry, so this test also passes over rows whose
            // parent has not been seen yet.
            if(parentMap.get(current.getParentId()) instanceof Aggregate){
                parent = (Aggregate)parentMap.get( current.getParentId() );
                if(parent != null){
                    parent.addContent( current );
                }
            }
            parentMap.put( current.getId(), current );
        }
        return rootList;
    }
    
	/**
	 * Selects an item and all its descendants in one statement. The first half joins
	 * x_course_contents with the item as ancestor, giving each descendant with its distance; the
	 * second half adds the item's own row with a literal distance 0. The union is sorted by
	 * distance, then position.
	 */
	private class LoadDescendantQuery extends UnmarshallSelectQuery
    {
		Id _id = Id.UNSET_ID;

        public LoadDescendantQuery( Id id )
        {
			_id = id;
        }

        protected DbUnmarshaller createUnmarshaller()
        {
            DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller( ContentDbMap.MAP, "cc" );

            return um;
        }

        protected Statement prepareStatement( Connection con ) throws KeyNotFoundException, SQLException
        {
            StringBuffer sql = new StringBuffer();
			// A union takes its column names from this first SELECT, so ORDER BY uses distance and
			// the position_1 alias, and the second SELECT must keep the same column count and
			// order.
			sql.append( "SELECT " + ContentDbMap.MAP.getSelectColumnListSql("cc") + ", xcc.distance, cc.position position_1" );
			sql.append( " FROM " + ContentDbMap.MAP.getTableName() + " cc," );
			sql.append( "      " + ContentDbMap.MAP.getTableName() + " cc2," );
			sql.append( "      x_course_contents xcc " );

			sql.append( " WHERE cc2.pk1 = ?" );
			sql.append( "       AND xcc.ancestor_pk1 = cc2.pk1" );
			sql.append( "       AND xcc.descendant_pk1 = cc.pk1" );

			sql.append( " " );
			sql.append( "UNION ALL" );
			sql.append( " " );
			
			
			sql.append( "SELECT " + ContentDbMap.MAP.getSelectColumnListSql("cc") + ", 0, cc.position" );
			sql.append( " FROM " + ContentDbMap.MAP.getTableName() + " cc" );
			sql.append( " WHERE cc.pk1 = ?" );
			sql.append( " ORDER BY distance, position_1" );

			_id.assertIsSet();

			// *** now grab a statement and set parameters
            PreparedStatement stmt = con.prepareStatement( sql.toString() );
            // Both placeholders take the same item id, one for each half of the union.
            Bb5Util.setId( stmt, 1, _id );
            Bb5Util.setId( stmt, 2, _id );
            return stmt;
        }
    }
	
	/**
	 * Selects an item and all its ancestors. The first half joins x_course_contents with the item
	 * as descendant, giving each ancestor with its distance; the second half adds the item itself
	 * with distance 0. _bRootFirstOrder picks descending distance (root first, item last) or
	 * ascending (item first, root last).
	 */
	private class LoadAncestorQuery extends UnmarshallSelectQuery
    {
		Id _id = Id.UNSET_ID;
		// ordering of parents
		boolean _bRootFirstOrder = true;

        /**
         * The one-argument constructor defaults to root-first order.
         */
        public LoadAncestorQuery( Id id )
        {
          	this( id, true );
        }
		
        public LoadAncestorQuery( Id id, boolean bRootFirstOrder )
		{
			_id = id;
			_bRootFirstOrder = bRootFirstOrder;
		}
		
        protected DbUnmarshaller createUnmarshaller()
        {
            DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller( ContentDbMap.MAP, "cc" );

            return um;
        }

        protected Statement prepareStatement( Connection con ) throws KeyNotFoundException, SQLException
        {
		  StringBuffer sql = new StringBuffer();
		  sql.append( "SELECT " + ContentDbMap.MAP.getSelectColumnListSql("cc") + ", xcc.distance dist" );
		  sql.append( " FROM " + ContentDbMap.MAP.getTableName() + " cc," );
		  sql.append( "      x_course_contents xcc" );

		  sql.append( " WHERE xcc.descendant_pk1 = ? " );
		  sql.append( "       AND xcc.ancestor_pk1 = cc.pk1" );

		  sql.append( " " );
		  sql.append( "UNION ALL" );
		  sql.append( " " );

		  sql.append( "SELECT " + ContentDbMap.MAP.getSelectColumnListSql("cc") + ", 0 dist" );
		  sql.append( " FROM " + ContentDbMap.MAP.getTableName() + " cc" );
		  sql.append( " WHERE cc.pk1 = ?" );

		  sql.append( " ORDER BY dist" );

		  if(_bRootFirstOrder)
			sql.append( " DESC" );
		  else
			sql.append( " ASC" );
		  
		  _id.assertIsSet();

		  // *** now grab a statement and set parameters
          PreparedStatement stmt = con.prepareStatement( sql.toString() );
		  // Placeholder 1 is in the ancestor half and 2 in the self half; both take the item id.
		  Bb5Util.setId( stmt, 1, _id );
		  Bb5Util.setId( stmt, 2, _id );
          return stmt;
        }
	}

	/**
	 * Finds content through the course TOC by label and course id, rather than by TOC primary key.
	 * The first half returns the linked item with distance 0, and with _deep a second half adds
	 * its descendants through x_course_contents. Both halves repeat the TOC join and its two
	 * conditions, so the deep statement has four placeholders instead of two.
	 */
	private class LoadByTocTitleAndCourseIdQuery extends UnmarshallSelectQuery
	{
		Id _id = Id.UNSET_ID;

		// include descendants in query
		boolean _deep = false;
		String _title;
		public LoadByTocTitleAndCourseIdQuery( String title, Id courseId, boolean deep)
		{
			_id   = courseId;
			_deep = deep;
			_title = title;			
		}

		protected DbUnmarshaller createUnmarshaller()
		{
			DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(ContentDbMap.MAP, "cc");

			return um;
		}

		protected Statement prepareStatement( Connection con ) throws KeyNotFoundException, SQLException
		{
			StringBuffer sql = new StringBuffer();
			// first load the content item itself
			sql.append( "SELECT " + ContentDbMap.MAP.getSelectColumnListSql("cc") + ", 0 distance, cc.position position_1" );
			sql.append( " FROM " + ContentDbMap.MAP.getTableName() + " cc," );
			sql.append( "      " + CourseTocDbMap.MAP.getTableName() + " ctoc" );
			sql.append( " WHERE cc.pk1 = ctoc.course_contents_pk1 " );
			sql.append( "       AND ctoc.label = ?");
			sql.append( "       AND ctoc.crsmain_pk1 = ?");

			if(_deep) // also include descendants
			{
				sql.append( " " );
				sql.append( "UNION ALL" );
				sql.append( " " );
				sql.append( "SELECT " + ContentDbMap.MAP.getSelectColumnListSql("cc") + ", distance, cc.position" );
				sql.append( " FROM " + ContentDbMap.MAP.getTableName() + " cc," );
				sql.append( "      " + CourseTocDbMap.MAP.getTableName() + " ctoc," );
				sql.append( "      x_course_contents xcc" );
				sql.append( " WHERE xcc.ancestor_pk1 = ctoc.course_contents_pk1");
				sql.append( "       AND xcc.descendant_pk1 = cc.pk1 " );
				// rebind because "from" clauses can't be shared across subqueries
				sql.append( "       AND ctoc.label = ?");
				sql.append( "       AND ctoc.crsmain_pk1 = ?");
			}

			sql.append( " ORDER BY distance, position_1" );

			// Only the course id is asserted; the title is bound as given.
			_id.assertIsSet();

			// *** now grab a statement and set parameters
			PreparedStatement stmt = con.prepareStatement( sql.toString() );
			// The label is bound with DbUtil.setNString, which is told whether the database is
			// Oracle, and the course id follows, matching the label then crsmain_pk1 order in the
			// SQL.
			DbUtil.setNString( stmt, 1, _title, _bbDatabase.isOracle() );		
			Bb5Util.setId( stmt, 2, _id );
			// The deep half repeats the same two conditions, so the same two values fill
			// placeholders 3 and 4.
			if( _deep)
			{
				DbUtil.setNString( stmt, 3, _title, _bbDatabase.isOracle() );
				Bb5Util.setId( stmt, 4, _id );
			}
			return stmt;
		}
	}
	
	/**
	 * Loads the content item that one course TOC entry links to, chosen by the entry's primary
	 * key, and with _deep also its descendants through x_course_contents. The item row carries
	 * distance 0 so it sorts first for buildTree.
	 */
	private class LoadByTocIdQuery extends UnmarshallSelectQuery
    {
		Id _id = Id.UNSET_ID;

		// include descendants in query
		boolean _deep = false;
		
        public LoadByTocIdQuery( Id id, boolean deep )
        {
			_id = id;
			_deep = deep;
        }

        protected DbUnmarshaller createUnmarshaller()
        {
            DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller( ContentDbMap.MAP, "cc" );

            return um;
        }

        protected Statement prepareStatement( Connection con ) throws KeyNotFoundException, SQLException
        {
            StringBuffer sql = new StringBuffer();
			// first load the content item itself
			sql.append( "SELECT " + ContentDbMap.MAP.getSelectColumnListSql("cc") + ", 0 distance, cc.position position_1" );
			sql.append( " FROM " + ContentDbMap.MAP.getTableName() + " cc," );
			sql.append( "      " + CourseTocDbMap.MAP.getTableName() + " ctoc" );
			sql.append( " WHERE cc.pk1 = ctoc.course_contents_pk1" );
			sql.append( "       AND ctoc.pk1 = ?");

			if(_deep) // also include descendants
			{
				sql.append( " " );
				sql.append( "UNION ALL" );
				sql.append( " " );
				sql.append( "SELECT " + ContentDbMap.MAP.getSelectColumnListSql("cc") + ", distance, cc.position" );
				sql.append( " FROM " + ContentDbMap.MAP.getTableName() + " cc," );
				sql.append( "      " + CourseTocDbMap.MAP.getTableName() + " ctoc," );
				sql.append( "      x_course_contents xcc" );
				sql.append( " WHERE xcc.ancestor_pk1 = ctoc.course_contents_pk1");
				sql.append( "       AND xcc.descendant_pk1 = cc.pk1" );
				// rebind because "from" clauses can't be shared across subqueries
				sql.append( "       AND ctoc.pk1 = ?");
			}

			sql.append( " ORDER BY distance, position_1" );

			_id.assertIsSet();

			// *** now grab a statement and set parameters
            PreparedStatement stmt = con.prepareStatement( sql.toString() );
			Bb5Util.setId( stmt, 1, _id );
			
			// Placeholder 2 exists only in the deep half, so it is bound only when _deep is set.
			if( _deep)
				Bb5Util.setId( stmt, 2, _id );
			
            return stmt;
        }
	}

	/**
	 * Selects content modified after a given time and available to a user, mapped through a
	 * filtered BASE_MAP with either the heavy or the light field list. Rows are scoped to an
	 * explicit list of course ids, or, when that list is null or empty, to the courses the user
	 * belongs to through course_users.
	 */
	private class LoadModifiedSinceQuery extends UnmarshallSelectQuery{
	    
	    DbObjectMap _map;
        Id _userId;
        Calendar _sinceDate;
        List<Id> _coursePks;
        
        String[] _fieldsHeavy = {"CourseId", "id", "Title", "Position", "createdDate", "modifiedDate", "ContentHandler", "Folder", "ParentId"};
        String[] _fieldsLight = {"CourseId", "id", "Title", "modifiedDate", "ContentHandler", "Folder"};
	    
	    /**
	     * This constructor leaves _coursePks null, so the query uses the user's course
	     * memberships, and it maps the heavy field set.
	     */
	    private LoadModifiedSinceQuery(Id userId, Calendar sinceDate)
        {
            _userId = userId;
            _sinceDate = sinceDate;
            _map = new FilteredDbObjectMap( ContentDbMap.BASE_MAP, _fieldsHeavy );
        }
	    
	    private LoadModifiedSinceQuery(Id userId, Calendar sinceDate, List<Id> coursePks, boolean isHeavy)
        {
            _userId = userId;
            _sinceDate = sinceDate;
            if(isHeavy)
            {
                _map = new FilteredDbObjectMap( ContentDbMap.BASE_MAP, _fieldsHeavy );
            }else{
                _map = new FilteredDbObjectMap( ContentDbMap.BASE_MAP, _fieldsLight);
            }
            _coursePks = coursePks;
        }
        
        @Override
        protected DbUnmarshaller createUnmarshaller()
        {
            return new DbBbObjectMapUnmarshaller( _map, "cc" );
        }

        @Override
        protected Statement prepareStatement( Connection con ) throws SQLException
        {
            StringBuffer sql = new StringBuffer();
            sql.append( "select " ).append( _map.getSelectColumnListSql("cc") );
            sql.append( " from " ).append( _map.getTableName() ).append( " cc " );
            // One placeholder is written per course id, comma-separated: three ids give "in (
            // ?,?,? )".
            if(_coursePks != null && !_coursePks.isEmpty())
            {
                sql.append( " where cc.crsmain_pk1 in ( ");
                int numPks = _coursePks.size();
                for (int i = 0; i < numPks; i++)
                {
                    sql.append("?");
                    if(i < numPks -1)
                        sql.append(",");
                }
                sql.append("  ) \n");
            }else{
                // Without a course list, the comma extends the FROM clause with course_users, and
                // the user's membership rows choose the courses.
                sql.append( " ,course_users cu where ");
                sql.append( "cu.users_pk1 = ? " );
                sql.append( "and cu.crsmain_pk1 = cc.crsmain_pk1 " );
            }
            // Both branches have already opened a WHERE clause, so the date test and the
            // availability test follow with "and".
            sql.append( "and cc.dtmodified > ? " );
            // The availability function gets the current time in each dialect: SYSDATE on Oracle,
            // getdate() through the dbo schema on SQL Server and LOCALTIMESTAMP otherwise; only
            // rows where it returns 'Y' are kept.
            if(_bbDatabase.isOracle()){
                sql.append( " and content_is_available( cc.PK1, ?, cc.available_ind, cc.start_date, cc.end_date, SYSDATE ) = 'Y'" );
            }else{
                sql.append( _bbDatabase.isSqlServer() ? " and dbo.content_is_available( cc.PK1, ?, cc.available_ind, cc.start_date, cc.end_date, getdate() ) = 'Y'" : " and content_is_available( cc.PK1, ?, cc.available_ind, cc.start_date, cc.end_date, LOCALTIMESTAMP ) = 'Y'" );
            }

            PreparedStatement stmt = con.prepareStatement(sql.toString() );
            // Bind positions follow the SQL text: the membership user id first, only without a
            // course list; then one slot per course id; then the date; then the user id for the
            // availability check. Example: two course ids go at 1 and 2, the date at 3 and the
            // user at 4; with no list the user goes at 1, the date at 2 and the user again at 3.
            int bindCount = 1;
            if(_coursePks == null || _coursePks.isEmpty())
            {
                Bb5Util.setId( stmt, bindCount, _userId );
                bindCount ++;
            }
            // An empty, non-null list binds nothing here, matching the membership branch the SQL
            // took for it.
            if(_coursePks != null)
            {
                for (Id crsPk : _coursePks)
                {
                    Bb5Util.setId( stmt, bindCount, crsPk );
                    bindCount ++;
                }
            }
		  DbUtil.setCalendar( stmt, bindCount, _sinceDate );
		  bindCount ++;
          Bb5Util.setId( stmt, bindCount, _userId );
          return stmt;
        }
	}

    /**
     * Returns the path from the root to an item in root-first order, like LoadAncestorQuery. Each
     * row also carries the user's review date from course_contents_reviewed, through an outer join
     * so unreviewed items still appear, and a PassesRule flag from content_is_available. Oracle
     * gets (+) outer-join syntax; other databases use LEFT JOIN.
     */
    private class LoadAncestorAndStatusQuery extends UnmarshallSelectQuery
    {
        Id _id = Id.UNSET_ID;
        Id _userId = Id.UNSET_ID;

        FilteredDbObjectMap _contentMap;
        FilteredDbObjectMap _statusMap;

        String[] _contentFields = { "id", "ParentId", "Title", "IsAvailable", "Folder", "ContentHandler" };
        String[] _statusFields = { "ReviewedDate", "PassesRule" };

        public LoadAncestorAndStatusQuery( Id id, Id userId )
        {
            _id = id;
            _userId = userId;

            _contentMap = new FilteredDbObjectMap( ContentDbMap.BASE_MAP, _contentFields );
            _statusMap = new FilteredDbObjectMap( ContentStatusDbMap.MAP, _statusFields );
            _statusMap.setMarshallPrimaryKeys( false );
        }

        protected DbUnmarshaller createUnmarshaller()
        {
            DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller( _contentMap, "cc" );
            // The status values go into a nested ContentStatus with an empty prefix, matching the
            // unqualified PassesRule and review_date columns in the SELECT.
            um.addNestedMapping( "ContentStatus", _statusMap, "" );

            return um;
        }

        protected Statement prepareStatement( Connection con ) throws KeyNotFoundException, SQLException
        {
            StringBuffer sql = new StringBuffer();

            if ( _bbDatabase.isOracle() )
            {
                sql.append( "SELECT " + _contentMap.getSelectColumnListSql( "cc" ) + ", " );
                sql.append( "content_is_available( cc.pk1, ?, cc.available_ind, cc.start_date, cc.end_date, SYSDATE) PassesRule," );
                sql.append( " ccr.review_date, xcc.distance dist\n" );
                sql.append( " FROM course_contents cc, course_contents_reviewed ccr " );
                sql.append( ", x_course_contents xcc\n" );
                sql.append( " WHERE ccr.course_contents_pk1(+) = cc.pk1 and ccr.users_pk1(+) = ? " );
                sql.append( "       AND xcc.descendant_pk1 = ? " );
                sql.append( "       AND xcc.ancestor_pk1 = cc.pk1" );
                sql.append( " \n" );
                sql.append( "UNION ALL \n" );
                sql.append( "SELECT " + _contentMap.getSelectColumnListSql( "cc" ) + ", " );
                sql.append( " content_is_available( cc.pk1, ?, cc.available_ind, cc.start_date, cc.end_date, SYSDATE) PassesRule," );
                sql.append( " ccr.review_date, 0 dist \n" );
                sql.append( " FROM course_contents cc, course_contents_reviewed ccr " );
                sql.append( " WHERE ccr.course_contents_pk1(+) = cc.pk1 and ccr.users_pk1(+) = ? " );
                sql.append( "       AND cc.pk1 = ?" );
                sql.append( " ORDER BY dist" );
                sql.append( " DESC" );
            }
            else
            {
                sql.append( "SELECT " + _contentMap.getSelectColumnListSql( "cc" ) + ", " );
                sql.append( _bbDatabase.isSqlServer() ? "dbo.content_is_available( cc.pk1, ?, cc.available_ind, cc.start_date, cc.end_date, {fn now()}) PassesRule," : "content_is_available( cc.pk1, ?, cc.available_ind, cc.start_date, cc.end_date, LOCALTIMESTAMP) PassesRule," );
                sql.append( " ccr.review_date, xcc.distance dist\n" );
                sql.append( " FROM course_contents cc left join course_contents_reviewed ccr " );
                sql.append( " on ccr.course_contents_pk1 = cc.pk1 and ccr.users_pk1 = ?" );
                sql.append( ", x_course_contents xcc\n" );
                sql.append( " WHERE xcc.descendant_pk1 = ? " );
                sql.append( "       AND xcc.ancestor_pk1 = cc.pk1" );
                sql.append( " \n" );
                sql.append( "UNION ALL \n" );
                sql.append( "SELECT " + _contentMap.getSelectColumnListSql( "cc" ) + ", " );
                sql.append( _bbDatabase.isSqlServer() ? " dbo.content_is_available( cc.pk1, ?, cc.available_ind, cc.start_date, cc.end_date, {fn now()}) PassesRule," : " content_is_available( cc.pk1, ?, cc.available_ind, cc.start_date, cc.end_date, LOCALTIMESTAMP) PassesRule," );
                sql.append( " ccr.review_date, 0 dist\n" );
                sql.append( " FROM course_contents cc left join course_contents_reviewed ccr " );
                sql.append( " on ccr.course_contents_pk1 = cc.pk1 and ccr.users_pk1 = ?" );
                sql.append( " WHERE cc.pk1 = ?" );
                sql.append( " ORDER BY dist" );
                sql.append( " DESC" );
            }

            _id.assertIsSet();

            // *** now grab a statement and set parameters
            PreparedStatement stmt = con.prepareStatement( sql.toString() );
            // Six placeholders in SQL order: in each half, the user id for content_is_available
            // and then for the review join; the item id closes each half, as the descendant key in
            // the first and the primary key in the second.
            Bb5Util.setId( stmt, 1, _userId );
            Bb5Util.setId( stmt, 2, _userId );
            Bb5Util.setId( stmt, 3, _id );
            Bb5Util.setId( stmt, 4, _userId );
            Bb5Util.setId( stmt, 5, _userId );
            Bb5Util.setId( stmt, 6, _id );
            return stmt;
        }
    }

    /**
     * Lists the direct children of a parent that the user may see: content_is_available must
     * return 'Y' for the user and available_ind must be 'Y'. Each row is outer-joined to the
     * user's review record and read into a nested ContentStatus under the ccr prefix. With a
     * membership id, group content is kept only if it is assigned to an available group that
     * membership belongs to.
     */
    private class LoadAvailableChildrenQuery extends UnmarshallSelectQuery
	{
		Id _parentId;
		Id _userId;
		Id _courseUserId;
		
		FilteredDbObjectMap _statusMap;
        String[] _statusFields = { "ReviewedDate", "ContentId", "UserId" };
		
        public LoadAvailableChildrenQuery( Id parentId, Id userId, Id courseUserId )
        {
          _parentId = parentId;
          _userId = userId;
          _courseUserId = courseUserId;
          _statusMap = new FilteredDbObjectMap( ContentStatusDbMap.MAP, _statusFields );
          _statusMap.setMarshallPrimaryKeys( false );
        }
		
        protected DbUnmarshaller createUnmarshaller()
        {
            DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller( ContentDbMap.MAP, "cc" );
            um.addNestedMapping( "ContentStatus", _statusMap, "ccr" );

            return um;
        }

        protected Statement prepareStatement( Connection con ) throws SQLException
		{
		  StringBuffer sql = new StringBuffer();
		  
		  PreparedStatement stmt = null;
		  // without a course membership the group assignment filter is skipped
		  
		  if(_courseUserId == null)
		  {
			  // Oracle uses (+) outer joins; the other branch puts the user condition inside the
			  // LEFT JOIN's ON, so children with no review by this user still appear with null
			  // review columns.
			  if ( _bbDatabase.isOracle() )
			  {
				  sql.append( "SELECT " ).append( ContentDbMap.MAP.getSelectColumnListSql( "cc" ) + ", \n" );
				  sql.append( _statusMap.getSelectColumnListSql( "ccr" ) );
				  sql.append( " FROM course_contents cc, course_contents_reviewed ccr \n" );
				  sql.append( " WHERE ccr.course_contents_pk1(+) = cc.pk1 and ccr.users_pk1(+) = ? and \n" );
				  sql.append( " cc.parent_pk1 = ? and " );
				  sql.append( " content_is_available( cc.PK1, ?, cc.available_ind, cc.start_date, cc.end_date, SYSDATE )" ); 
				  sql.append( " = 'Y' and cc.available_ind = 'Y' \n" );
				  sql.append( " ORDER BY cc.position " ); 
			  }
			  else
			  {
				  sql.append( "SELECT " ).append( ContentDbMap.MAP.getSelectColumnListSql( "cc" ) + ", \n" );
				  sql.append( _statusMap.getSelectColumnListSql( "ccr" ) );
				  sql.append( " FROM course_contents cc LEFT JOIN course_contents_reviewed ccr ON \n" );
				  sql.append( " ccr.course_contents_pk1 = cc.pk1 and ccr.users_pk1 = ? \n" );
				  sql.append( " WHERE \n" );
				  sql.append( " cc.parent_pk1 = ? and \n" );
				  sql.append( _bbDatabase.isSqlServer() ? " dbo.content_is_available( cc.PK1, ?, cc.available_ind, cc.start_date, cc.end_date, {fn now()} )\n" : " content_is_available( cc.PK1, ?, cc.available_ind, cc.start_date, cc.end_date, LOCALTIMESTAMP )\n" ); 
				  sql.append( " = 'Y' and cc.available_ind = 'Y' \n" );
				  sql.append( " ORDER BY cc.position\n" ); 
			  }

			  // *** now grab a statement and set parameters
			  stmt = con.prepareStatement( sql.toString() );
			  // Three placeholders: the user for the review join, the parent id, and the user
			  // again for the availability check.
			  Bb5Util.setId( stmt, 1, _userId );
			  Bb5Util.setId( stmt, 2, _parentId );
			  Bb5Util.setId( stmt, 3, _userId );
		  }
		  else
		  {
			  if ( _bbDatabase.isOracle() )
			  {
				  sql.append( "SELECT " ).append( ContentDbMap.MAP.getSelectColumnListSql( "cc" ) + ", \n" );
				  sql.append( _statusMap.getSelectColumnListSql( "ccr" ) );
				  sql.append( " FROM course_contents cc, course_contents_reviewed ccr \n" );
				  sql.append( " WHERE ccr.course_contents_pk1(+) = cc.pk1 and ccr.users_pk1(+) = ? and \n" );
				  sql.append( " cc.parent_pk1 = ? and " );
				  sql.append( " content_is_available( cc.PK1, ?, cc.available_ind, cc.start_date, cc.end_date, SYSDATE )" );
				  sql.append( " = 'Y' and cc.available_ind = 'Y' and \n" );
				  // Non-group content passes directly; group content passes only if its id is
				  // among those assigned to an available group containing this course membership.
				  sql.append( " ( cc.is_group_content = 'N' or \n" );
				  sql.append( " ( cc.pk1 in (select ga.course_contents_pk1 from course_content_group ga, groups g, group_users gu \n" );
				  sql.append( " WHERE  g.pk1(+) = ga.groups_pk1 and ga.assigned_ind='Y' and g.available_ind='Y' and \n" );
				  sql.append( " gu.groups_pk1(+) = g.pk1  and \n" );
				  sql.append( "  gu.course_users_pk1 = ? ) ) )" );
				  sql.append( " ORDER BY cc.position " );
			  }
			  else
			  {
				  sql.append( "SELECT " ).append( ContentDbMap.MAP.getSelectColumnListSql( "cc" ) + ", \n" );
				  sql.append( _statusMap.getSelectColumnListSql( "ccr" ) );
				  sql.append( " FROM course_contents cc LEFT JOIN course_contents_reviewed ccr ON \n" );
				  sql.append( " ccr.course_contents_pk1 = cc.pk1 and ccr.users_pk1 = ? \n" );
				  sql.append( " WHERE \n" );
				  sql.append( " cc.parent_pk1 = ? and \n" );
				  sql.append( _bbDatabase.isSqlServer() ? " dbo.content_is_available( cc.PK1, ?, cc.available_ind, cc.start_date, cc.end_date, {fn now()} )\n" : " content_is_available( cc.PK1, ?, cc.available_ind, cc.start_date, cc.end_date, LOCALTIMESTAMP )\n" );
				  sql.append( " = 'Y' and cc.available_ind = 'Y' and \n" );
				  sql.append( " ( cc.is_group_content = 'N' or \n " );
				  sql.append( " (cc.pk1 in (select ga.course_contents_pk1 from course_content_group ga \n" );
				  sql.append( " JOIN groups g on g.pk1 = ga.groups_pk1 and ga.assigned_ind='Y' and g.available_ind='Y' \n" );
				  sql.append( " JOIN group_users gu on gu.groups_pk1 = g.pk1" );
				  sql.append( " WHERE gu.course_users_pk1 = ? ) ) ) " );
				  sql.append( " ORDER BY cc.position\n" );
			  }

			  // *** now grab a statement and set parameters
			  stmt = con.prepareStatement( sql.toString() );
			  // Same three bindings as the unfiltered case, plus the membership id for the group
			  // subquery in slot 4.
			  Bb5Util.setId( stmt, 1, _userId );
			  Bb5Util.setId( stmt, 2, _parentId );
			  Bb5Util.setId( stmt, 3, _userId );
			  Bb5Util.setId( stmt, 4, _courseUserId );
		  }
          return stmt;
        }
	}

	/**
	 * Selects rows for a course map: every descendant of each item that a CONTENT_LINK entry in
	 * the course TOC points to, plus those linked items themselves. With a user id it also selects
	 * per-user availability and review date. UNION, not UNION ALL, drops duplicate rows, and
	 * columns are selected unqualified, so the unmarshaller uses an empty prefix.
	 */
	private class LoadMapViewQuery extends UnmarshallSelectQuery {
	    DbObjectMap _contentMap;
        DbObjectMap _statusMap;
        
        String[] _contentFields = { "id", "Title", "Position", "ParentId", "IsReviewable", "IsSequential", "Folder", "ContentHandler" };
        String[] _statusFields = { "PassesRule", "ReviewedDate" };
        Id _userId;
        Id _courseId;
        public LoadMapViewQuery( Id userId, Id courseId)
        {
		  _contentMap = new FilteredDbObjectMap( ContentDbMap.BASE_MAP, _contentFields );
		  _statusMap = new FilteredDbObjectMap( ContentStatusDbMap.MAP, _statusFields );
		  _userId = userId;
		  _courseId = courseId;
		  
        }
        /**
         * The course-only constructor leaves _userId and _statusMap null; createUnmarshaller and
         * prepareStatement test _userId to take the status-free path.
         */
        public LoadMapViewQuery( Id courseId)
        {
		  _contentMap = new FilteredDbObjectMap( ContentDbMap.BASE_MAP, _contentFields );
		  _statusMap = null;
		  _userId = null;
		  _courseId = courseId;
		  
        }

        protected DbUnmarshaller createUnmarshaller()
        {
            DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller( _contentMap, "" );
            if(_userId != null)
                um.addNestedMapping("ContentStatus", _statusMap, "");
            return um;
        }
        
        protected Statement prepareStatement( Connection con ) throws SQLException
        {
            if(_userId != null)
            {
                StringBuffer sql = new StringBuffer();
                if(_bbDatabase.isOracle())
                {
                    // Descendant rows take their position from the content row; in the second half
                    // the TOC-linked items take it from the TOC entry, with a literal 'Y'
                    // PassesRule, a null review date and distance 0.
                    sql.append("select cc.pk1, cc.TITLE, cc.PARENT_PK1, cc.CNTHNDLR_HANDLE, cc.FOLDER_IND, cc.POSITION, cc.SEQUENTIAL_IND, cc.REVIEWABLE_IND, " );
                    sql.append("    content_is_available( cc.PK1, ?, cc.available_ind, cc.start_date, cc.end_date, SYSDATE ) PassesRule, " );
                    sql.append("    ccr.REVIEW_DATE, xcc.distance " );
                    sql.append("  from COURSE_CONTENTS cc, COURSE_CONTENTS_REVIEWED ccr, "  );
                    sql.append("    COURSE_TOC ct, X_COURSE_CONTENTS xcc " );
                    sql.append("  where cc.PK1 = ccr.COURSE_CONTENTS_PK1(+) and ccr.USERS_PK1(+)=?  " );
                    sql.append("  and ct.COURSE_CONTENTS_PK1 = xcc.ANCESTOR_PK1 " );
                    sql.append("     and xcc.DESCENDANT_PK1 = cc.PK1 and ct.PK1 in ");
                    sql.append(" (select pk1 from COURSE_TOC where CRSMAIN_PK1 = ? and TARGET_TYPE = 'CONTENT_LINK' )");
                    sql.append("union "+ "\n");
                    sql.append("select cc.pk1, cc.TITLE, cc.PARENT_PK1, cc.CNTHNDLR_HANDLE, cc.FOLDER_IND, ct.POSITION, cc.SEQUENTIAL_IND, cc.REVIEWABLE_IND, " );
                    sql.append( "'Y' PassesRule, cast (null as date) REVIEW_DATE, 0 distance " ).append( "\n");
                    sql.append("  from COURSE_CONTENTS cc, COURSE_TOC ct " ).append( "\n");
                    sql.append("  where cc.PK1 = ct.COURSE_CONTENTS_PK1 and ct.CRSMAIN_PK1 = ? ").append( "\n");
                    // Sorting by distance first puts every TOC-linked item, at distance 0, ahead
                    // of the descendants.
                    sql.append("order by distance, POSITION");

                }else{
                    // This variant selects no distance column and sorts by parent and position
                    // instead, as the comment below explains.
                    sql.append("select cc.pk1, cc.TITLE, cc.PARENT_PK1, cc.CNTHNDLR_HANDLE, cc.FOLDER_IND, cc.POSITION, cc.SEQUENTIAL_IND, cc.REVIEWABLE_IND, " );
                    sql.append(_bbDatabase.isSqlServer() ? "    dbo.content_is_available( cc.PK1, ?, cc.available_ind, cc.start_date, cc.end_date, {fn now()} ) PassesRule, " : "    content_is_available( cc.PK1, ?, cc.available_ind, cc.start_date, cc.end_date, LOCALTIMESTAMP ) PassesRule, ");
                    sql.append("    ccr.REVIEW_DATE ").append( "\n");
                    sql.append("  from COURSE_CONTENTS cc LEFT JOIN COURSE_CONTENTS_REVIEWED ccr ").append( "\n");
                    sql.append("    on ccr.COURSE_CONTENTS_PK1 = cc.PK1 and ccr.USERS_PK1 = ?, ").append( "\n");
                    sql.append("    COURSE_TOC ct, X_COURSE_CONTENTS xcc ").append( "\n");
                    sql.append("  where ct.COURSE_CONTENTS_PK1 = xcc.ANCESTOR_PK1 ").append( "\n");
                    sql.append("     and xcc.DESCENDANT_PK1 = cc.PK1 and ct.PK1 in ").append( "\n");
                    sql.append(" (select pk1 from COURSE_TOC where CRSMAIN_PK1 = ? and TARGET_TYPE = 'CONTENT_LINK' )").append( "\n");
                    sql.append("union ").append( "\n");
                    sql.append("select cc.pk1, cc.TITLE, cc.PARENT_PK1, cc.CNTHNDLR_HANDLE, cc.FOLDER_IND, ct.POSITION, cc.SEQUENTIAL_IND, cc.REVIEWABLE_IND, " );
                    sql.append( "'Y', null ").append( "\n");
                    sql.append("  from COURSE_CONTENTS cc, COURSE_TOC ct ").append( "\n");
                    sql.append("  where cc.PK1 = ct.COURSE_CONTENTS_PK1 and ct.CRSMAIN_PK1 = ? ").append( "\n");
                    // PostgreSQL orders a union only by its result columns, so it names them bare, and
                    // puts the top items (no parent) first, as SQL Server does, so that buildTrees
                    // meets each parent before its children.
                    sql.append(_bbDatabase.isSqlServer() ? "order by cc.PARENT_PK1, cc.POSITION" : "order by PARENT_PK1 NULLS FIRST, POSITION");

                }
                

    		  PreparedStatement stmt = con.prepareStatement( sql.toString() );
    		  // Four placeholders in SQL order: the user for content_is_available, the user for
    		  // the review join, the course for the TOC subquery and the course for the second
    		  // half.
    		  Bb5Util.setId( stmt, 1, _userId );
    		  Bb5Util.setId( stmt, 2, _userId );
    		  Bb5Util.setId( stmt, 3, _courseId );    		  
    		  Bb5Util.setId( stmt, 4, _courseId );
    		  return stmt;
            }
            // Without a user the statement selects only content columns and distance, ordered by
            // distance then position, with the course id bound in both halves.
            StringBuilder query = new StringBuilder();
            query.append("select cc.pk1, cc.title, cc.parent_pk1, cc.cnthndlr_handle, cc.folder_ind, cc.position, cc.sequential_ind, cc.reviewable_ind, xcc.distance ")
                .append(" from course_contents cc, x_course_contents xcc, course_toc ct ")
                .append(" where ct.course_contents_pk1 = xcc.ancestor_pk1 ")
                .append("   and xcc.descendant_pk1 = cc.pk1 and ct.pk1 in ")
                .append("  ( select pk1 from course_toc where crsmain_pk1 = ? and target_type = 'CONTENT_LINK' ) ")
                .append("union ")
                .append("select cc.pk1, cc.title, cc.parent_pk1, cc.cnthndlr_handle, cc.folder_ind, cc.position, cc.sequential_ind, cc.reviewable_ind, 0 as distance ")
                .append(" from course_contents cc, course_toc ct ")
                .append(" where cc.pk1 = ct.course_contents_pk1 and ct.crsmain_pk1 = ? ")
                .append("order by distance, position ");
            
            
            PreparedStatement ps = con.prepareStatement(query.toString());
            Bb5Util.setId(ps, 1, _courseId);
            Bb5Util.setId(ps, 2, _courseId);
            
            return ps;
        }
	}

}
