package blackboard.util;

import blackboard.persist.PersistenceException;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A helper class for accessing Java objects via reflection.
 * This class will get and set the value of a property or field on a specified object.
 * It is particularly useful when you need to dynamically access objects using a String
 * (IE: text boxes on a jsp, config file entries, etc) and set some value to {@code Object}.
 * 
 */
public class ReflectionUtil
{

  /**
   * Gets the value of a property by using the get method for that property.
   * 
   * @param property
   * @param obj
   * 
   * @return property value
   * 
   * @throws PersistenceException
   */
  public static Object getPropertyValue(String property, Object obj)
      throws PersistenceException
  {
    Object value = null;
    try
    {
      // Returns null for an unknown property, so the NullPointerException here is wrapped like any
      // other failure.
      PropertyDescriptor descriptor = getPropertyDescriptor(obj, property);

      Method readMethod = descriptor.getReadMethod();
      // A write-only property has no read method; invoking null throws and is wrapped.
      value = readMethod.invoke(obj);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Could not get property value ["
          + property + "]" + " on object " + obj, e);
    }
    return value;
  }

  /**
   * Sets a property on an object to a certain value.
   * 
   * @param property
   * @param obj
   * @param value
   * 
   * @throws PersistenceException
   */
  public static void setPropertyValue(String property, Object obj, Object value)
      throws PersistenceException
  {
    try
    {
      PropertyDescriptor descriptor = getPropertyDescriptor(obj, property);

      Method writeMethod = descriptor.getWriteMethod();
      // A read-only property has a null write method, hence the "could not find set method"
      // message.
      writeMethod.invoke(obj, value);

    }
    catch (Exception e)
    {
      throw new PersistenceException("Could not find set method for property ["
          + property + "]" + " on object " + obj, e);
    }
  }

  /**
   * Gets a property get {@code Method} for the specified {@code Object} and property
   * 
   * @param obj the {@code Object} to retrieve the property descriptor from.
   * @param property the name of the property
   * 
   * @return a {@code Method} object for the property
   * 
   * @throws IntrospectionException
   */
  public static Method getPropertyGetter(String property, Object obj)
      throws IntrospectionException
  {
    PropertyDescriptor descriptor = getPropertyDescriptor(obj, property);

    // May return null if the property is missing; the NullPointerException then escapes as
    // unchecked rather than IntrospectionException.
    return descriptor.getReadMethod();
  }

  /**
   * Gets a property set {@code Method} for the specified {@code Object} and property
   * 
   * @param obj the {@code Object} to retrieve the property descriptor from.
   * @param property the name of the property
   * 
   * @return a {@code Method} object for the property
   * 
   * @throws IntrospectionException
   */
  public static Method getPropertySetter(String property, Object obj)
      throws IntrospectionException
  {
    PropertyDescriptor descriptor = getPropertyDescriptor(obj, property);

    return descriptor.getWriteMethod();
  }

  /**
   * Gets the {@code PropertyDescriptor} with the given name from the specified {@code Object}.
   * 
   * @param obj
   * @param property the property name to retrieve
   * 
   * @return the first matching property, or null if there is none
   * 
   * @throws IntrospectionException
   */
  public static PropertyDescriptor getPropertyDescriptor(Object obj,
      String property) throws IntrospectionException
  {
    Class<?> objClass = obj.getClass();
    // Introspector caches BeanInfo per class, so repeated lookups are cheap after the first.
    BeanInfo bean = Introspector.getBeanInfo(objClass);
    PropertyDescriptor[] propertyDescriptors = bean.getPropertyDescriptors();
    for (PropertyDescriptor descriptor : propertyDescriptors)
    {
      if (descriptor.getName().equals(property))
      {
        return descriptor;
      }
    }
    return null;
  }

  /**
   * Tries to retrieve the value of a specified field and parent object, even if the field is private.
   * 
   * @param fieldName the field name to retrieve
   * @param obj the parent object
   * 
   * @return the value of the field
   * 
   * @throws NoSuchFieldException
   * @throws IllegalAccessException
   */
  public static Object getFieldValue(String fieldName, Object obj)
      throws NoSuchFieldException, IllegalAccessException
  {
    Field field = getField(obj.getClass(), fieldName);
    // setAccessible is needed for private fields; it may throw under a security manager or module
    // restrictions.
    field.setAccessible(true);
    return field.get(obj);
  }

  /**
   * Tries to set a field's value. The parent object is required.
   * 
   * @param fieldName
   * @param obj
   * @param value
   * 
   * @throws NoSuchFieldException
   * @throws IllegalAccessException
   */
  public static void setFieldValue(String fieldName, Object obj, Object value)
      throws NoSuchFieldException, IllegalAccessException
  {
    Field field = getField(obj.getClass(), fieldName);
    field.setAccessible(true);
    field.set(obj, value);
  }

  /**
   * Acts like getDeclaredField(name), but also finds fields on the superclasses:
   * it walks recursively up the superclass chain until it either finds the field,
   * or reaches a class without a superclass and throws the NoSuchFieldException.
   * 
   * @param clazz the class
   * @param fieldName name of the field to retrieve
   * 
   * @return {@code Field} object
   * 
   * @throws NoSuchFieldException
   */
  public static final Field getField(final Class<?> clazz,
      final String fieldName) throws NoSuchFieldException
  {
    Field field = null;
    try
    {
      // getDeclaredField sees every field of this class only, including private ones; inherited
      // ones are found via the recursion below.
      field = clazz.getDeclaredField(fieldName);
    }
    catch (NoSuchFieldException nsfe)
    {
      final Class<?> superClazz = clazz.getSuperclass();
      if (superClazz == null)
      {
        // The NoSuchFieldException rethrown is the one from the topmost class tried.
        throw nsfe;
      }
      else
      {
        // Try the super class
        field = getField(superClazz, fieldName);
      }
    }
    return field;
  }

  /**
   * Recursively retrieves all class fields up the class hierarchy, stopping before stopClazz.
   * 
   * @param clazz the base class to start introspection from
   * @param stopClazz the top of the class hierarchy to stop at
   * 
   * @return a {@code List<Field>} of fields
   */
  public static final List<Field> getAllFields(final Class<?> clazz,
      final Class<?> stopClazz)
  {
    List<Field> list = new ArrayList<Field>();
    // Subclass fields come first; a field shadowed in a subclass appears once per declaring class.
    list.addAll(Arrays.asList(clazz.getDeclaredFields()));
    Class<?> superClazz = clazz.getSuperclass();
    // stopClazz fields are excluded; a null stopClazz or one not in the chain walks up to Object,
    // whose declared fields are included.
    if (superClazz != null && !superClazz.equals(stopClazz))
    {
      list.addAll(getAllFields(superClazz, stopClazz));
    }
    return list;
  }

}
