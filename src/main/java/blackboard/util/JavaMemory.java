package blackboard.util;

import blackboard.platform.log.LogServiceFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Provides methods for examining the memory utilization of Java objects.
 *
 */
public class JavaMemory
{
  /**
   * The cache holds each class's non-static declared fields, keyed by class name and class
   * identity, already made accessible.
   */
  private static final HashMap<String, List<Field>> _declaredFieldCache = new HashMap<String, List<Field>>();

  /**
   * Retrieves the value of the field from the object for a given field, or null if the
   * value cannot be determined.
   *
   * @param obj  the object to get the value from
   * @param field  the field to get the value for
   *
   * @return the corresponding field value
   */
  public static final Object getFieldValue(Object obj, Field field)
  {
    Object value = null;

    try
    {
      // A null result means either that the field's value is null or that it could not be read.
      // For example, passing a null obj for an instance field is logged and returns null.
      value = field.get(obj);
    }
    catch(IllegalArgumentException e)
    {
      LogServiceFactory.getInstance().logDebug("Error determining field value: ", e);
    }
    catch(IllegalAccessException e)
    {
      LogServiceFactory.getInstance().logDebug("Error determining field value: ", e);
    }
    catch(NullPointerException e)
    {
      LogServiceFactory.getInstance().logDebug("Error determining field value: ", e);
    }
    catch(Exception e)
    {
      LogServiceFactory.getInstance().logError("Error determining field value: ", e);
    }

    return value;
  }

  /**
   * Determines all declared non-static fields for the class.
   *
   * @param clazz
   *          class with declared fields
   *
   * @return a list of declared fields
   */
  protected static final List<Field> getDeclaredFields(Class<?> clazz)
  {
    String className = clazz.getName() + "@" + System.identityHashCode(clazz);
    List<Field> declaredFields;
    synchronized(_declaredFieldCache)
    {
      declaredFields = (List<Field>)_declaredFieldCache.get(className);
    }

    if(declaredFields != null && (declaredFields.isEmpty() || declaredFields.get(0).getDeclaringClass() == clazz))
    {
      return declaredFields;
    }

    Field[] fields = clazz.getDeclaredFields();
    // Making the fields accessible lets getFieldValue read private fields.
    Field.setAccessible(fields, true);

    declaredFields = new ArrayList<Field>();

    for(Field field : fields)
    {
      // Only fields declared on this class are included. Superclass fields are not.
      if(Modifier.isStatic(field.getModifiers()) == false)
      {
        declaredFields.add(field);
      }
    }

    addToDeclaredFieldCache(className, declaredFields);

    return declaredFields;
  }

  private static void addToDeclaredFieldCache(String className, List<Field> declaredFields)
  {
    synchronized(_declaredFieldCache)
    {
      // If two threads build the list at the same time, the first one stored wins. Each caller
      // still returns its own equivalent list.
      if(!_declaredFieldCache.containsKey(className))
      {
        _declaredFieldCache.put(className, declaredFields);
      }
    }
  }
}
