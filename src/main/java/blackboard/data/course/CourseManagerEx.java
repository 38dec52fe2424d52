package blackboard.data.course;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.platform.filesystem.FileSystemException;

import java.io.IOException;
import java.util.regex.Pattern;

/**
 * Extends CourseManager with recycling by course key and with persisting.
 */
public interface CourseManagerEx extends CourseManager
{
    /**
     * Matches any one character that a course id may not hold: anything but letters, digits,
     * underscore, dash and dot.
     */
    public static final Pattern COURSE_ID_PATTERN = Pattern.compile("[^0-9a-zA-Z_\\-\\.]");

    
    /**
     * Works from the course key string rather than an Id, and can fail on file system or I/O
     * errors.
     */
    public void recycle(String courseKey) throws FileSystemException, IOException;
    /**
     * persist the Course object to the database.  
     * @param course
     * @throws PersistenceException
     * @throws ValidationException will be thrown if required information not provided.
     * 
     */
    public void persist(Course course) throws PersistenceException, ValidationException;

}
