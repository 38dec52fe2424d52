package blackboard.data.registry;

import blackboard.base.NestedRuntimeException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.registry.CourseRegistryEntryDbLoader;
import blackboard.persist.registry.CourseRegistryEntryDbPersister;

/**
 * Static helpers for per-course registry values, keyed by course id and key name. Any failure
 * other than a missing key is rethrown as NestedRuntimeException.
 */
public class CourseRegistryUtil
{

  /**
   * Gets a boolean from the course registry.
   * 
   * @param courseId the course id
   * @param keyname the registry key name
   * @param defaultboolvalue the default value to return
   * @return true or false
   */
  public static boolean getBoolean(Id courseId, String keyname, boolean defaultboolvalue)
  {
    try
    {
      CourseRegistryEntryDbLoader loaderCourseRegistryEntry = CourseRegistryEntryDbLoader.Default.getInstance();
      CourseRegistryEntry cre = loaderCourseRegistryEntry.loadByKeyAndCourseId(keyname, courseId);
      if (cre == null)
      {
        return defaultboolvalue;
      }
      // Parses the localized value from getValue(). Only "true", in any case, gives true; "Y" or
      // any other text gives false.
      return Boolean.valueOf(cre.getValue());
    }
    catch (KeyNotFoundException knfe)
    {
      // A missing entry, whether returned as null or thrown as KeyNotFoundException, yields the
      // default.
      return defaultboolvalue;
    }
    catch (Exception e)
    {
      throw new NestedRuntimeException(e);
    }
  }

  /**
   * Sets a boolean for the particular courseId/keyname pair.
   * 
   * @param courseId the course id
   * @param keyname the registry key name
   * @param boolvalue the boolean value to set
   */
  public static void setBoolean(Id courseId, String keyname, boolean boolvalue)
  {
    try
    {
      // Stored as "true" or "false", which getBoolean reads back.
      updateRegistryKey(courseId, keyname, Boolean.valueOf(boolvalue).toString());
    }
    catch (Exception e)
    {
      throw new NestedRuntimeException(e);
    }
  }

  /**
   * Gets a string from the course registry.
   * 
   * @param courseId the course id
   * @param keyname the registry key name
   * @param defaultvalue the default value to return
   * @return a string, or the default value if key not found
   */
  public static String getString(Id courseId, String keyname, String defaultvalue)
  {
    try
    {
      CourseRegistryEntryDbLoader loaderCourseRegistryEntry = CourseRegistryEntryDbLoader.Default.getInstance();
      CourseRegistryEntry cre = loaderCourseRegistryEntry.loadByKeyAndCourseId(keyname, courseId);
      if (cre == null)
      {
        return defaultvalue;
      }
      // Returns the localized value, not the persisted text.
      return cre.getValue();
    }
    catch (KeyNotFoundException knfe)
    {
      return defaultvalue;
    }
    catch (Exception e)
    {
      throw new NestedRuntimeException(e);
    }
  }

  /**
   * Sets a string good for the particular courseId/keyname pair.
   * 
   * @param courseId the course id
   * @param keyname the registry key name
   * @param strvalue the string value to set
   */
  public static void setString(Id courseId, String keyname, String strvalue)
  {
    try
    {
      updateRegistryKey(courseId, keyname, strvalue);
    }
    catch (Exception e)
    {
      throw new NestedRuntimeException(e);
    }
  }

  /**
   * updateRegistryKey loads the registry entry object associated with the specified keyname and
   * either updates the value, or creates a new one with that key and the target value
   * 
   * @param courseId course id
   * @param keyname key name of the course registry object
   * @param targetvalue the value to set for the registry entry object
   */
  private static void updateRegistryKey(Id courseId, String keyname, String targetvalue)
  {
    CourseRegistryEntryDbPersister persistCourseRegistryEntry = null;
    try
    {
      CourseRegistryEntryDbLoader loaderCourseRegistryEntry = CourseRegistryEntryDbLoader.Default.getInstance();
      persistCourseRegistryEntry = CourseRegistryEntryDbPersister.Default.getInstance();
      CourseRegistryEntry cre = loaderCourseRegistryEntry.loadByKeyAndCourseId(keyname, courseId);
      // Both a null result and a loader-thrown KeyNotFoundException reach the insert branch below.
      if (cre != null)
      {
        // want to update the value
        cre.setValue(targetvalue);
        try
        {
          persistCourseRegistryEntry.persist(cre);
        }
        catch (Exception err)
        {
          // Wrapped as a runtime exception so a failed update is not taken for a missing key.
          throw new NestedRuntimeException(err);
        }
      }
      else
      {
        throw new KeyNotFoundException("Course registry entry not found: courseId=" + courseId
            + ", keyname=" + keyname);
      }
    }
    catch (KeyNotFoundException e)
    {
      try
      {
        // A null value never creates an entry, so setString with null on a missing key does
        // nothing.
        if (targetvalue != null)
        {
          // they want to insert a new record, otherwise, do nothing
          CourseRegistryEntry cre = new CourseRegistryEntry(keyname, targetvalue);
          // Without this the new entry keeps Id.UNSET_ID.
          cre.setCourseId(courseId);
          persistCourseRegistryEntry.persist(cre);
        }
      }
      catch (Exception err)
      {
        throw new NestedRuntimeException(err);
      }
    }
    catch (PersistenceException e)
    {
      throw new NestedRuntimeException(e);
    }
  }
}
