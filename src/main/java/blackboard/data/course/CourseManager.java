/*
 * Declares the course operations: removing one course or a batch with a reason, loading a course,
 * copying settings from a source course to a target through four duplicateSettings overloads,
 * applying default settings, checking for a system course, mapping a course primary key to its
 * course id, and reading and writing welcome page preferences and custom help.
 * CourseManagerFactory hands out an implementation.
 */
package blackboard.data.course;

import blackboard.base.FormattedText;
import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.filesystem.FileSystemException;

import java.io.IOException;
import java.util.List;
import java.util.Set;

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

    
    public Course getCourse(Id courseId) throws PersistenceException;

    /**
     * The fullest form takes both flags; the other overloads take no flags, only
     * isCopyToNewCourse, or a set of setting restrictions in place of the flags.
     */
    public void duplicateSettings(Course srcSite, Course tgtSite, boolean isCopyToNewCourse, boolean canPersist)
            throws PersistenceException, ValidationException;

    public void setDefaultSettings(Course tgtSite) throws PersistenceException, ValidationException;

    public boolean isSystemCourse(Course course);

    public void duplicateSettings(Course srcSite, Course tgtSite) throws PersistenceException, ValidationException;

    public void duplicateSettings(Course srcSite, Course tgtSite, boolean isCopyToNewCourse)
            throws PersistenceException, ValidationException;

    public void duplicateSettings(Course srcSite, Course tgtSite, Set<String> settingRestrictions)
            throws PersistenceException, ValidationException;

    public String getCourseIdByCoursePkId(Id coursePkId);

    /**
     * The welcome page methods come in pairs: those taking a Course.ServiceLevel act on a whole
     * service level, those taking a Course act on one course, and getWelcomePageCustomCourseHelp
     * returns a list where the service level form returns one text.
     */
    public void setWelcomePageSystemPreference(Course.ServiceLevel serviceLevel, boolean disable);

    public void setWelcomePageCoursePreference(Course course, boolean disable);

    public boolean isWelcomePageCourseDisabled(Course course);

    public boolean isWelcomePageSystemDisabled(Course.ServiceLevel serviceLevel);

    public void setWelcomePageCustomHelp(Course.ServiceLevel serviceLevel, FormattedText ft);

    public List<FormattedText> getWelcomePageCustomCourseHelp(Course course);

    public FormattedText getWelcomePageCustomHelp(Course.ServiceLevel serviceLevel);
    
}
