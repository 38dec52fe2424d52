/*
 * Loads CourseCourse link rows, which pair a parent course with a child course, by building simple
 * select queries over CourseCourseDbMap.MAP and handing them to the base loader. Each lookup has
 * an overload without a connection that passes null to the connection-taking form. Single-row
 * lookups use loadObject and can throw KeyNotFoundException, while list lookups use loadList.
 */
package blackboard.persist.course.impl;

import blackboard.data.course.CourseCourse;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseCourseDbLoader;
import blackboard.persist.impl.DefaultIdentifiableDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;

import java.sql.Connection;
import java.util.List;

/**
 * The database loader for CourseCourse objects.
 *
 */
public class CourseCourseDbLoaderImpl extends DefaultIdentifiableDbLoader<CourseCourse> implements CourseCourseDbLoader
{
   /**
    * Creates a loader for this object. It is associated with the CourseCourseDbMap.MAP Map.
    */
    public CourseCourseDbLoaderImpl()
    {
        // The base class receives the same map that the queries below use.
        super(CourseCourseDbMap.MAP);
    }   
   
    public CourseCourse loadByParentChildIds( Id parentCourseId, Id childCourseId )
    throws KeyNotFoundException, PersistenceException
    {
        return loadByParentChildIds( parentCourseId, childCourseId, null );
    }

    public CourseCourse loadByParentChildIds( Id parentCourseId, Id childCourseId, Connection conn )
    throws KeyNotFoundException, PersistenceException
    {
        SimpleSelectQuery query = new SimpleSelectQuery( CourseCourseDbMap.MAP );
        
        // Both conditions are added to one query, so a row must match both the parent id and the
        // child id.
        query.addWhere( "ParentCourseId", parentCourseId );
        query.addWhere( "ChildCourseId", childCourseId );
        
        return( super.loadObject( query, conn ) );
    }
    
    public List<CourseCourse> loadParents(Id childCourseId, Connection conn) throws PersistenceException
    {
        SimpleSelectQuery query = new SimpleSelectQuery( CourseCourseDbMap.MAP );
        
        // No RowStatus condition is added, so links are matched whatever their row_status value.
        query.addWhere("ChildCourseId", childCourseId);
        
        return (super.loadList(query, conn));
        
    }
    
    public CourseCourse loadParent(Id childCourseId, Connection conn) throws KeyNotFoundException, PersistenceException
    {
        SimpleSelectQuery query = new SimpleSelectQuery( CourseCourseDbMap.MAP );
        
        query.addWhere("ChildCourseId", childCourseId);
        
        // Runs the same query as loadParents but reads the result as a single object, for callers
        // that expect a child to have one parent link.
        return (super.loadObject(query, conn));
    }
    
    public List<CourseCourse> loadParents(Id childCourseId) throws PersistenceException
    {
        return loadParents(childCourseId, null);
    }
    
    public CourseCourse loadParent(Id childCourseId) throws KeyNotFoundException, PersistenceException
    {
        return loadParent(childCourseId, null);
    }

    public List<CourseCourse> loadByParentId( Id parentCourseId )
    throws PersistenceException
    {
        return loadByParentId( parentCourseId, null );
    }

    public List<CourseCourse> loadByParentId( Id parentCourseId, Connection conn )
    throws PersistenceException
    {
        SimpleSelectQuery query = new SimpleSelectQuery( CourseCourseDbMap.MAP );
        
        // Returns every link whose parent column is the given course, that is, the child links of
        // that course.
        query.addWhere( "ParentCourseId", parentCourseId );
        
        return( super.loadList( query, conn ) );
    }
}
