/*
 * Works out disk quota figures for one course from registry settings. Whether the course is at the
 * COMMUNITY service level chooses between two families of system keys, C-prefixed for COMMUNITY
 * and F-prefixed otherwise. The constructor reads the system absolute and upload limits and the
 * course's disk usage once, while the soft limit, enforcement flags and per-course overrides are
 * read again on each call. Each course-level getter uses the course's own limit only when its
 * override flag is Y and that limit is positive, otherwise the system limit.
 */
package blackboard.data.course;

import blackboard.data.registry.CourseRegistryUtil;
import blackboard.data.registry.SystemRegistryUtil;
import blackboard.persist.KeyNotFoundException;

public class CourseQuota
{
    Course _course;
    /**
     * A null course throws KeyNotFoundException before any registry read.
     */
    protected CourseQuota(Course course) throws KeyNotFoundException
    {
        _course = course;
        
        if (_course == null)
        {
            throw new KeyNotFoundException(" Course cannot be found");
        }
        
        if (_course != null)
            _bIsOrg =  _course.getServiceLevelType() == Course.ServiceLevel.COMMUNITY;
            
        // Values are parsed with Long.valueOf, so a registry string that is not a whole number
        // makes the constructor throw NumberFormatException.
        _lSystemAbsoluteLimit = _bIsOrg ? Long.valueOf(SystemRegistryUtil.getString("Cquota_abs_limit", "-1")).longValue() : 
                                        Long.valueOf(SystemRegistryUtil.getString("Fquota_abs_limit", "-1")).longValue();
        
        _lSystemUploadLimit = _bIsOrg ? Long.valueOf(SystemRegistryUtil.getString("Cquota_upload_limit", "-1")).longValue() : 
                                        Long.valueOf(SystemRegistryUtil.getString("Fquota_upload_limit", "-1")).longValue();
                            
        // Course size is a snapshot taken here; usage recorded later is not seen by this instance.
        _lCurrentCourseSize = Long.valueOf(CourseRegistryUtil.getString(_course.getId(), "disk_usage", "1024"));
    }
    
    public static CourseQuota createInstance(Course course) throws KeyNotFoundException
    {
        CourseQuota cq = new CourseQuota(course);
        return cq;
    }
    
    public Course getCourse()
    {
        return _course;
    }
    
    public boolean getEnforceQuota()
    {
        // Only Y in either case enables enforcement: y gives true, N or any other value false.
        String strUseSystemLimit = _bIsOrg ? SystemRegistryUtil.getString("Cquota_ind", "N") :  
            SystemRegistryUtil.getString("Fquota_ind", "N");
        
        if ("Y".equalsIgnoreCase(strUseSystemLimit))
            return true;
        
        return false;
    }
    
    public boolean getEnforceUploadLimit()
    {
        String strUseSystemLimit = _bIsOrg ? SystemRegistryUtil.getString("Cquota_upload_limit_ind", "N") :  
            SystemRegistryUtil.getString("Fquota_upload_limit_ind", "N");
        
        if ("Y".equalsIgnoreCase(strUseSystemLimit))
            return true;
        
        return false;        
    }
    
    public long getCourseSize()
    {
        return _lCurrentCourseSize;
    }
    
    public long getSystemAbsoluteLimit()
    {
        return _lSystemAbsoluteLimit;
    }
    
    public long getSystemSoftLimit()
    {
        // Reread on each call and written back into _lSystemSoftLimit.
        _lSystemSoftLimit = _bIsOrg ? Long.valueOf(SystemRegistryUtil.getString("Cquota_soft_limit", "-1")).longValue() : 
                    Long.valueOf(SystemRegistryUtil.getString("Fquota_soft_limit", "-1")).longValue();
                            

        return _lSystemSoftLimit;
    }
    
    public long getSystemUploadLimit()
    {
        return _lSystemUploadLimit;
    }

    public long getCourseAbsoluteLimitRemainingSize()
    {
        // Clamped at zero: a limit of 1000 with a size of 1200 gives -200, returned as 0.
        long lValue = getCourseAbsoluteLimit() - getCourseSize();
        return lValue > 0 ? lValue: 0;
    }
    
    public long getCourseAbsoluteLimit()
    {
        // With quota_override Y and a course limit of 500 this returns 500; with the override Y
        // but a course limit of 0, or the override N, it returns the system limit.
        boolean overrideTest = "Y".equalsIgnoreCase(CourseRegistryUtil.getString(_course.getId(), "quota_override", "N"))
            && (getCourseAbsoluteLimitFromCourse() > 0);

        long courseLimit = getCourseAbsoluteLimitFromCourse();
        long systemLimit = getSystemAbsoluteLimit();

        return overrideTest ? courseLimit : systemLimit;
    
    }
    
    public long getCourseSoftLimit()
    {
        return "Y".equalsIgnoreCase(CourseRegistryUtil.getString(_course.getId(), "quota_override", "N"))
        && (getCourseSoftLimitFromCourse() > 0) ? getCourseSoftLimitFromCourse() : getSystemSoftLimit();
    }
    
    public long getCourseUploadLimit()
    {
        // Uses its own override key, quota_upload_override, apart from quota_override.
        return "Y".equalsIgnoreCase(CourseRegistryUtil.getString(_course.getId(), "quota_upload_override", "N"))
            && (getCourseUploadLimitFromCourse() > 0) ? getCourseUploadLimitFromCourse() : getSystemUploadLimit();
    }
     
    /**
     * Field initializers run before the constructor body, so the values assigned there replace
     * these.
     */
    boolean _bIsOrg = false;
    long _lSystemAbsoluteLimit = 0;
    long _lSystemSoftLimit = 0;
    long _lSystemUploadLimit = 0;

    long _lCurrentCourseSize = 1024;    
    
    private long getCourseAbsoluteLimitFromCourse()
    {
        return getCourse().getAbsoluteLimit();
    }
    
    private long getCourseSoftLimitFromCourse()
    {
        return getCourse().getSoftLimit();
    }
    
    private long getCourseUploadLimitFromCourse()
    {
        return getCourse().getUploadLimit();
    }
}
