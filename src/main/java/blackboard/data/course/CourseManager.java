package blackboard.data.course;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.filesystem.FileSystemException;

import java.io.IOException;
import java.util.List;

public interface CourseManager
{
    /**
     *  batch delete courses
     * 
     * @param courseIds  -- list of courses
     * @param reason    -- reason for batch delete
     * @throws PersistenceException
     * @throws IOException
     * @throws FileSystemException
     */
    public List<Course> remove(List<Id> courseIds, String reason) throws PersistenceException, IOException, FileSystemException; 
    /**
     * delete a single course
     */
    public void remove(Id courseId) throws PersistenceException,
            IOException, FileSystemException;

    
    /**
     * Loads one course by id; a lookup failure is reported as PersistenceException.
     */
    public Course getCourse(Id courseId) throws PersistenceException;
    
}
