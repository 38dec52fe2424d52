package blackboard.persist.course.impl;

import blackboard.data.course.Classification;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.ClassificationDbLoader;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ClassificationDbLoaderImpl extends NewBaseDbLoader<Classification> implements ClassificationDbLoader
{
   
   /**
    * Keyed by Id and filled once; later loads by id are served from here without touching the
    * database.
    */
   private Map<Id, Classification> _htClassifByIdCache = new Hashtable<Id, Classification>();
   /**
    * Set only after the whole hierarchy is cached; guarded by the cache's monitor.
    */
   private boolean _loadFlag=false;

   public List<Classification> loadAll()
   throws PersistenceException
   { 
       return loadAll(null);
   }

   public List<Classification> loadAll( final Connection conn )
   throws PersistenceException
   {
       final SimpleSelectQuery query = new SimpleSelectQuery( ClassificationDbMap.MAP );

       // Only rows with row_status 0 are returned.
       query.addWhere( "RowStatus", 0);
       query.addOrderBy( "id" );

       return( super.loadList( query, conn ) );
   }

   public final Classification loadById( final Id id )
   throws KeyNotFoundException, PersistenceException
   {
       return loadById( id, null );
   }   //  end of load by ID

   public final Classification loadById( final Id id, final Connection conn )
   throws KeyNotFoundException, PersistenceException
   {
		// Every lookup by id goes through the in-memory cache, so rows added after the first load
		// are not seen.
		return retrieveFromCache(id, conn);
   }   //  end of load by ID

   public Classification loadByBatchUid(final String strBatchUid)
   throws KeyNotFoundException, PersistenceException
   {
       return loadByBatchUid( strBatchUid, null );
   }

   public Classification loadByBatchUid(final String strBatchUid, final Connection conn)
   throws KeyNotFoundException, PersistenceException
   {

       final SimpleSelectQuery query = new SimpleSelectQuery( ClassificationDbMap.MAP );

       query.addWhere( "BatchUid", strBatchUid );
       // Rows with a non-zero row status are skipped, so a matching but inactive batch uid fails
       // the lookup.
       query.addWhere( "RowStatus", 0 );

       return( super.loadObject( query, conn ) );
   }

  
    /**
    * loadParents - Loads a list of classifications (Parent)
    *
    * @return java.util.List
    */  
   public List<Classification> loadParents() throws KeyNotFoundException, PersistenceException
   {
      
      // Always runs on a fresh connection, since null is passed below.
      LoadAllParent query = new LoadAllParent();
      
      List<Classification> classList = super.loadList(query,null);
              
      return(classList);
      
   }  
   
   
   /**
    * This inner class extends SelectQuery and is used to load the active
    * top-level classifications (those without a parent), ordered by title.
    */
   public class LoadAllParent extends SelectQuery
   {
  
      DbBbObjectMapUnmarshaller _classUnmarshaller;
      Classification classObj = null;
      List<Classification> classList = null;

      public LoadAllParent()
      {
         classList = new ArrayList<Classification>();
      }

      /**
       * 
       * @param conn The connection to use
       * @return Statement
       * @exception SQLException
       * prepares the sql query for use to load the top-level classifications
       */
      @Override
      protected Statement prepareStatement( final Connection conn )
      throws SQLException
      {
         StringBuffer sql = new StringBuffer();
         sql.append("select " + ClassificationDbMap.MAP.getSelectColumnListSql("C"));
         sql.append(" from " + ClassificationDbMap.MAP.getTableName() + " C");
         sql.append( " where" );
         // Top-level classifications are those stored with parent_pk1 of -1.
         sql.append(" C.parent_pk1 = -1 and");
         sql.append( "       C.row_status=0 " );
         sql.append( " order by C.title" );
         PreparedStatement stmt = conn.prepareStatement( sql.toString() );
         return(stmt);
      }

      /**
       * processRow - processes the rows of the result set, adds data results to
       * the super class through addResult
       * 
       * @param rst
       *        The Resultset containing data from the database
       * @exception SQLException
       */
      @Override
      protected void processRow( final ResultSet rst )
      throws SQLException, PersistenceException
      {
         // Every row in the result set is read here, with each unmarshalled object added as a
         // result.
         while( rst.next() )
         {
            _classUnmarshaller = new DbBbObjectMapUnmarshaller(
            ClassificationDbMap.MAP, "C" );
            _classUnmarshaller.init( getContainer(), rst );

            classObj = ( Classification )_classUnmarshaller.unmarshall();
            
            addResult( classObj );
            
            classList.add(classObj);
         }
      }
   }   //  end of LoadAllParent class  
    

   private final Classification retrieveFromCache( final Id id, final Connection conn )
   throws KeyNotFoundException, PersistenceException
   {
     // Locks the cache so that only one thread runs the initial load and the others wait for a
     // complete map.
     synchronized(_htClassifByIdCache)
     {
	     // we need to pre-load the entire classification hierarchy into the cache since the ParentId has to be inserted
	     // inside the Parent object.  So get the object in the cache we have to get the parent, and since the object can
	     // have a parent, which also has a parent, which ... and so on we have to get them all.

	     if (_loadFlag==false)  //Load only once
	     {
		     Classification classif = null;
		     	  		      
	   	   	      	
	         final SimpleSelectQuery query = new SimpleSelectQuery( ClassificationDbMap.MAP );

	         query.addWhere( "RowStatus", 0);
	         // Ordering by id means a parent is cached before its child only when the parent has
	         // the smaller id; otherwise the lookup below yields null.
	         query.addOrderBy( "id" );

	         final List<Classification> list = super.loadList( query, conn );

	         Iterator<Classification> i = list.iterator();
	         while(i.hasNext())
	         {
	        	 classif = ( i.next() );
	        	 // An unset parent id marks a top-level classification, which gets no parent.
	        	 if (classif.getParentId().isSet())
	        	 {
		        	 classif.setParent(_htClassifByIdCache.get(classif.getParentId()));
		        	 	 
	        	 }
	        	 
	        	 classif.setComplete();
	        	 _htClassifByIdCache.put(classif.getId(), classif);
	         }

	         // Set only after the loop finishes, so an exception during loading leaves the flag
	         // false and the next call retries.
	         _loadFlag=true;
	     }  // end of if load flag
     }  // end of synchronized

     // This read is outside the lock; the map is a Hashtable, so each get is synchronized on its
     // own.
     Classification classif = _htClassifByIdCache.get(id);

     if (classif != null)
     {
    	 return(classif);
     }
     else
     {
    	 BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle( "common" );
    	 // An unknown id, or one whose row status is not 0, ends here.
    	 throw new KeyNotFoundException(bundle.getString( "common.error.load.object"));
     }

   }   //  end of retrieveFromCache
   
}  // end of class
