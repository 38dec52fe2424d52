package blackboard.util;

import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * Determines the Java heap utilization of a passed object using reflection.
 */
public class ObjectMemory
{
  /** Used for log defaulting with cache-statistics */
  private static Log _log;

  /** Push the Cache Statistics : Logger Name */
  private static final String PUBLISH_LOGGER_NAME = "cache-statistics";

  /** Size of a primitive reference in the virtual machine */
  private static final int SZ_REF = 4;

  static
  {
    _log = LogServiceFactory.getInstance().getConfiguredLog(PUBLISH_LOGGER_NAME);
  }

  /**
   * Determines the amount of heap (in bytes) consumed by an object and includes all
   * dependent (recursive) sub-objects.
   * @param object the object instance representing the memory to observe
   * @param sizes a map containing previously observed objects to avoid recalc
   * @return the heap bytes utilized by the passed object instance
   */
  public static long sizeof(Object object, Map<String, Boolean> sizes)
  {
    /** Do not continue if null */
    if (null == object)
    {
      return 0;
    }

    /** Aggregate the static and dynamic objects */
    Class<?> objectClass;

    /** Total memory utilization for the object passed */
    long sz = 0;

    /** Dependent on class type continue down */
    try
    {
      objectClass = object.getClass();
      if (objectClass.isPrimitive())
      {
        sz = size_prim(objectClass);
      }
      else if (objectClass.isArray())
      {
        sz = size_arr(object, sizes);
      }
      else
      {
        sz = size_obj(object, sizes);
      }
    }
    catch (Exception e)
    {
      _log
          .logError("sizeof Error: " + e);
    }

    /** Return the heap utilization */
    return sz;
  }

  /**
   * Determine memory utilization per well-defined Java primitive type.
   * @param clazz Class type representing a primitive type
   * @return the heap memory utilized by that type
   */
  private static long size_prim(Class<?> clazz)
  {
    try
    {
      if (clazz == boolean.class)
      {
        return 1;
      }
      else if (clazz == byte.class)
      {
        return 1;
      }
      else if (clazz == char.class)
      {
        return 2;
      }
      else if (clazz == short.class)
      {
        return 2;
      }

      else if (clazz == int.class)
      {
        return 4;
      }
      else if (clazz == long.class)
      {
        return 8;
      }
      else if (clazz == float.class)
      {
        return 4;
      }
      else if (clazz == double.class)
      {
        return 8;
      }

      else if (clazz == void.class)
      {
        return 0;
      }
      else
      {
        /** Return reference size for object primitive */
        return SZ_REF;
      }
    }
    catch (Exception e)
    {
      _log.logError("size_prim Error: " + e);
    }

    /** Default memory observation: 0 */
    return 0;
  }

  /**
   * If an array, this determines the amount of space consumed beyond the SZ_REF given by
   * the allocating signature.
   * @param object the object instance representing the memory to consider
   * @param sizes a map containing previously observed objects to avoid recalc
   * @return the heap bytes utilized by the passed object instance
   */
  private static long size_arr(Object object, Map<String, Boolean> sizes)
  {
    /** Do not allow for NULL reference space conflicts by ensuring non-null */
    if (null == object)
    {
      return 0;
    }

    /** Aggregate the static and dynamic objects */
    Class<?> objectClass = null;

    /** Total memory utilization for the object passed */
    long sz = 0;

    /** Object signature for identity in the cache and map of references */
    String objectHash = null;

    /** Dependent on array type continue down */
    try
    {

      /** Get the class and then generate the hash for it */
      try
      {
        objectClass = object.getClass();
        objectHash = objectClass.getName() + "@" + object.hashCode();
      }
      catch (Exception e)
      {
        return 0;
      }

      /** Check if the object has been generated previous and break out */
      if (sizes.containsKey(objectHash))
      {
        return 0;
      }

      /** Put the object's memory hash instance into the memory reference ignore list */
      sizes.put(objectHash, Boolean.TRUE);

      /** Array component type */
      Class<?> contentType = objectClass.getComponentType();

      /** Array content type; when dealing with instances, instance of content-type */
      Class<?> arrayContentType = null;

      /** The elements in the array */
      Object arrayObject = null;

      /** The total number of elements in the array */
      int len = Array.getLength(object);

      /** For primitives, simply count the bytes per element */
      if (contentType.isPrimitive())
      {
        sz = len * size_prim(contentType);
        return sz;
      }

      /** Object references require to continue traversing till complete */
      for (int i = 0; i < len; i++)
      {
        arrayObject = Array.get(object, i);
        if (null != arrayObject)
        {
          arrayContentType = arrayObject.getClass();
          if (null == arrayContentType)
          {
            arrayContentType = contentType;
          }

          /** If an array or a dependent object calculate the respective recursion */
          if (arrayContentType.isArray())
          {
            sz += size_arr(arrayObject, sizes);
          }
          else
          {
            sz += size_obj(arrayObject, sizes);
          }
        }
      }

    }
    catch (Exception e)
    { // catch the exception and flush the reference
      _log
          .logError("size_arr Error: " + e);

      sizes.put(objectHash, Boolean.TRUE);
      return 0;
    }

    /** Return the heap utilization */
    return sz;
  }

  /**
   * If an object, this determines the amount of space consumed including field utilization
   * of the object's class and its superclasses.
   * @param object the object instance representing the memory to observe
   * @param sizes a map containing previously observed objects to avoid recalc
   * @return the heap bytes utilized by the passed object instance
   */
  private static long size_obj(Object object, Map<String, Boolean> sizes)
  {
    /** Do not allow for NULL reference space conflicts */
    if (null == object)
    {
      return 0;
    }

    /** Aggregate the static and dynamic objects */
    Class<?> objectClass = null;

    /** Total memory utilization for the object passed */
    long sz = 0;

    /** Object signature for identity in the cache and map of references */
    String objectHash = null;

    /** Dependent on argument object type continue down */
    try
    {

      /** Get the class and then generate the hash for it */
      try
      {
        objectClass = object.getClass();
        objectHash = objectClass.getName() + "@" + System.identityHashCode(object);
      }
      catch (Exception e)
      {
        return 0;
      }

      /** Check if the object has been generated previously and break out */
      if (sizes.containsKey(objectHash))
      {
        return 0;
      }

      /** Place the object into the reference ignore list */
      sizes.put(objectHash, Boolean.TRUE);

      /** Object is not an array or primitive; must be object */
      Class<?> clazz = objectClass;

      /** Iterate through the object and all of its super-classes */
      do
      {

        /** The list of field identifiers for the current object look-up */
        List<Field> fields = JavaMemory.getDeclaredFields(clazz);
        if (null != fields && !fields.isEmpty())
        {
          for (int i = 0; i < fields.size(); i++)
          {

            /** The field descriptor object which will be used to hold the data */
            Field field = fields.get(i);

            /** The type of which the field is comprised */
            Class<?> type = field.getType();

            /** Determine and add the memory utilization for types and arrays */
            if (type.isPrimitive())
            {
              sz += size_prim(type);

            }
            else if (type.isArray())
            {
              sz += size_arr(JavaMemory.getFieldValue(object, field), sizes);
            }
            else
            {
              sz += size_obj(JavaMemory.getFieldValue(object, field), sizes);
            }
          }
        }

        /** Work up the object hierarchy as memory objects are bottom up relationships */
        clazz = clazz.getSuperclass();

      }
      while (null != clazz);
    }
    catch (Exception e)
    { // catch the exception and continue the process -- little loss
      _log.logError("size_obj Error: "
          + object.getClass().getName() + ": " + e);

      sizes.put(objectHash, Boolean.TRUE);
      return 0;
    }

    /** Return the heap utilization */
    return sz;
  }
}
