package blackboard.platform.course;

import blackboard.data.course.Course;
import blackboard.data.registry.SystemRegistryUtil;
import blackboard.util.StringUtil;
import blackboard.util.UnitUtil;

/**
 * Utility methods for dealing with limits and disk usage.
 * 
 */
public class DiskUsageUtil
{
  public static final String COURSE_SOFT_LIMIT_SIZE = "bbcms_course_soft_limit_size";
  public static final String ORG_SOFT_LIMIT_SIZE = "bbcms_org_soft_limit_size";
  /**
   * Marks no limit. isDiskLimitSet treats any soft limit of zero or below as unlimited.
   */
  public static final long UNLIMITED_QUOTA = -1L;  

  /**
   * Get the soft-limited size, in bytes, for a course or org.
   * 
   * @param course a course or org
   * @return the size of the soft-limit, in bytes
   */
  public static long getSoftLimitSize(Course course)
  {
    long softLimitSize = course.getSoftLimit();
    // A stored 0 means the course or org has no limit of its own, so the system default for its
    // kind applies. Negative stored values are returned unchanged.
    if ( 0L == softLimitSize )
    {
      // Get the default one from the system
      return UnitUtil.toBytesFromMBStr(getSystemDefaultSoftLimitSize(!course.isOrganization()));
    }
    else
    {
      return softLimitSize;
    }
  }
  
  /**
   * Checks to see if a soft-limit has been set for the course or org. 
   * @param softLimitSize the size of the soft-limit, in bytes
   * @return true if a soft-limit has been set for the course or org
   */
  public static boolean isDiskLimitSet(long softLimitSize)
  {
    // Both 0 and negative values, including UNLIMITED_QUOTA, count as no limit.
    return softLimitSize > 0L;
  }  
  
  /**
   * Gets a safe soft-limited size, in bytes, given a String representing the size in MB.  In this case, "safe"
   * means "unlimited" (aka -1L).
   * 
   * @param softLimitSizeInMbStr the soft-limit size in megabytes
   * @return the soft limit size, in bytes, safely, or -1L if the limit is 0 or less
   */
  public static long getSafeSoftLimit(String softLimitSizeInMbStr)
  {
    long softLimitBytes = UnitUtil.toBytesFromMBStr(softLimitSizeInMbStr);
    if ( isDiskLimitSet(softLimitBytes) )
    {
      return softLimitBytes;
    }
    else    
    {
      // Every result of zero or below, e.g. "0" or "-1", maps to UNLIMITED_QUOTA, so this method
      // never returns 0.
      if ( 0 > softLimitBytes )
      {
        return UNLIMITED_QUOTA;
      }
      else // 0 == softLimitBytes, should not be the default
      {
        return UNLIMITED_QUOTA;
      }
    }
  }
  
  /**
   * Gets the default soft-limit (in MB) to apply to courses and orgs based on system registry data. 
   * 
   * @param isCourse true to get the course disk usage default; false for the org default
   * @return a String representing the disk usage, in megabytes; if the system registry does not have 
   * a value for the respective course and org limits, the default is unlimited (-1)
   */
  public static String getSystemDefaultSoftLimitSize(boolean isCourse)
  {
    String key = isCourse ? COURSE_SOFT_LIMIT_SIZE : ORG_SOFT_LIMIT_SIZE;
    String softLimitSize = SystemRegistryUtil.getString(key, String.valueOf(UNLIMITED_QUOTA));
    // An empty registry value also falls back to "-1", so callers never get an empty string.
    if(StringUtil.isEmpty(softLimitSize))
    {
      softLimitSize = String.valueOf(UNLIMITED_QUOTA);
    }
    return softLimitSize;    
  }
}
