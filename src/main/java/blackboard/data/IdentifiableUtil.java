package blackboard.data;

import blackboard.base.FormattedText;
import blackboard.persist.Id;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Null-replacement defaults for boxed property values, so that callers reading optional bean
 * properties get a usable non-null value of the requested type.
 */
public class IdentifiableUtil {

  /**
   * Numeric defaults are -1 rather than 0, so a substituted value can be told apart from a stored
   * zero.
   */
  public static final Integer SAFE_INTEGER = Integer.valueOf(-1);
  public static final Long SAFE_LONG = Long.valueOf(-1);
  public static final Float SAFE_FLOAT = new Float(-1);
  public static final Double SAFE_DOUBLE = new Double(-1);
  public static final Boolean SAFE_BOOLEAN = Boolean.FALSE;
  public static final String SAFE_STRING = "";
  public static final Id SAFE_ID = Id.UNSET_ID;
  public static final FormattedText SAFE_FORMATTED_TEXT = new FormattedText();

  /**
   * 
   * @param instance the instance whose property value is to be returned safely
   * @param property the property
   * @param c the property class
   * @param <T> the safe value
   * @return the property value of the instance
   * @throws IllegalArgumentException if the c parameter doesn't match what the property getter returns
   * @throws Exception
   */
  public static <T> T getSafePropertyValue(Identifiable instance, String property, Class<T> c)
      throws IllegalArgumentException, Exception
  {

    // Object.class is the stop class, so properties inherited from Object such as "class" are
    // never matched.
    BeanInfo beanInfo = java.beans.Introspector.getBeanInfo(instance.getClass(), Object.class);

    PropertyDescriptor[] descriptors = beanInfo.getPropertyDescriptors();
    for (PropertyDescriptor pd : descriptors)
    {
      // Matching ignores case, so "Title" and "title" select the same property.
      if (!pd.getName().equalsIgnoreCase(property)) {
        continue;
      }

      Method m = pd.getReadMethod();
      if (m != null) {
        // The getter runs before the type check, so any side effect of the getter happens even
        // when the call then fails on a type mismatch.
        Object obj = m.invoke(instance);
        // The class must equal the declared property type exactly, so a primitive int getter
        // cannot be read with Integer.class, and a supertype is rejected too.
        if (c != pd.getPropertyType())
          throw new IllegalArgumentException(
              "Given property type class does not match property getter return value type. Given: "
                  + c.getName() + ", Expected: "
                  + pd.getPropertyType().getName());

        @SuppressWarnings("unchecked")
        T tObj = (T)obj;
        return getSafeValue(tObj, c);
      }

      // A matching name with no getter stops the search, and the call ends in the exception below.
      break;
    }

    throw new IllegalArgumentException("Property does not exist or there is no getter method for the property");
  }

  /**
   * @param obj if null, a none null default value of type T will be returned. otherwise, the obj is returned.
   * @param type the default value return type
   * @return if obj is null, a non null default value of type T is returned. If not null, obj is returned
   */
  public static <T> T getSafeValue(T obj, Class<T> type) {
    // For a type not listed here, a null value is returned unchanged, so the result can still be
    // null.
    if (obj == null) {
      if (Boolean.class == type)
        return (T)SAFE_BOOLEAN;
      else if (Double.class == type)
        return (T)SAFE_DOUBLE;
      else if (Float.class == type)
        return (T)SAFE_FLOAT;
      else if (Integer.class == type)
        return (T)SAFE_INTEGER;
      else if (Long.class == type)
        return (T)SAFE_LONG;
      else if (String.class == type)
        return (T)"";
      else if (FormattedText.class == type)
        return (T)SAFE_FORMATTED_TEXT;
      else if (Id.class == type)
        return (T)SAFE_ID;
    }

    return obj;
  }

  /**
   * @param objects the objects
   * @return the Ids of the objects, in the same order
   */
  public static List<Id> convertObjectListToIdList(List<? extends Identifiable> objects)
  {
    List<Id> ids = new ArrayList<Id>(objects.size());
    for (Identifiable object : objects)
    {
      ids.add(object.getId());
    }
    return ids;
  }
}
