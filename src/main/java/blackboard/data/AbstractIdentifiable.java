package blackboard.data;

import blackboard.db.DbUtil;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.PrimaryKey;
import blackboard.util.AnnotationUtil;
import blackboard.util.PlatformUtil;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Abstract base class for Identifiable objects.
 */
public abstract class AbstractIdentifiable implements Identifiable
{

  /**
   * Flush cached DataTypes.
   * Removes cache entries whose classes were loaded by the given classloader, so values cached
   * for a previous classloader do not linger.
   * @param classLoader The classloader to use for identification of orphaned entries from a previous classloader.
   */
  public static void flushDataTypeCache (ClassLoader classLoader)
  {
    // Keys are collected first and invalidated in one call afterwards, so the map is not modified
    // while it is being iterated.
    List<Class<? extends AbstractIdentifiable>> keys = new ArrayList<Class<? extends AbstractIdentifiable>>();

    for (Map.Entry<Class<? extends AbstractIdentifiable>, DataType> entry : DATA_TYPE_CACHE.asMap().entrySet())
    {
      Class<? extends AbstractIdentifiable> key = entry.getKey();
      // Classloaders are compared by identity, so entries for classes from any other loader are
      // kept.
      if(key.getClassLoader() == classLoader)
      {
        keys.add(key);
      }
    }

    DATA_TYPE_CACHE.invalidateAll(keys);
  }

  /**
   * Gets the primary key Id.
   */
  @Override
  public Id getId()
  {
    return this._id;
  }

  @Override
  public void setId(final Id id)
  {
    this._id = id;
  }

  /**
   * Returns the datatype
   * @return DataType the data type
   * @throws RuntimeException if there is an error retrieving the data type
   */
  @Override
  @XmlTransient
  public DataType getDataType() throws RuntimeException
  {
    // The cache key is the runtime subclass. A failed load surfaces as an unchecked exception.
    return DATA_TYPE_CACHE.getUnchecked(getClass());
  }

  /**
   * Primary key Id instance for this persistable.
   */
  @Column(def = "id", value = "pk1")
  @PrimaryKey
  @XmlTransient
  //each new instance gets a new ID of its data type
  private Id _id = Id.newId(getDataType());

  /**
   * Static initialisation finishes before any instance exists, so the _id initializer's
   * getDataType call can already use this cache. The cache has no size limit or expiry and holds
   * Class keys until flushDataTypeCache removes them.
   */
  public static final LoadingCache<Class<? extends AbstractIdentifiable>, DataType> DATA_TYPE_CACHE;

  static
  {
    CacheBuilder<Object, Object> builder = CacheBuilder.newBuilder();
    // Loads the value of the class's public DATA_TYPE field.
    DATA_TYPE_CACHE = builder.build(new CacheLoader<Class<? extends AbstractIdentifiable>, DataType>()
    {
      @Override
      public DataType load(@Nullable Class<? extends AbstractIdentifiable> key) throws Exception
      {
        try
        {
          assert key != null;
          // getField finds only public fields, including inherited ones, so a subclass without its
          // own DATA_TYPE gets its superclass's value.
          final Field field = key.getField(DATA_TYPE_FIELD_STR);
          // The argument is ignored for a static field. Here this is the loader, so an instance
          // field named DATA_TYPE fails and reaches the generic catch.
          return (DataType) field.get(this);
        } catch (NoSuchFieldException nsfe)
        {
          throw new RuntimeException(
              "Sub-classes of this class must declare a member called \"" + DATA_TYPE_FIELD_STR + "\" of type DataType", nsfe);
        } catch (Exception e)
        {
          throw new RuntimeException("An unknown error occurred while trying to retrieve the DataType value.", e);
        }
      }
    });
  }

  /**
   * This is a compile-time constant, so the static block above can use it even though it is
   * declared later.
   */
  private static final String DATA_TYPE_FIELD_STR = "DATA_TYPE";
  private boolean _insideToString = false;

  @Override
  public String toString()
  {
    String strLineSep = PlatformUtil.EOL();

    // Prevent an infinite loop when an object includes a member
    // variable that contains a type that *also* extends
    // AbstractIdentifiable.
    if (_insideToString)
      return "Nested " + getDataType().getName() + strLineSep;

    try
    {
      // This is set before any getter runs, so a getter that leads back to this object's toString
      // gets the short "Nested" line.
      _insideToString = true;

      StringBuilder str = new StringBuilder();

      str.append("---------------------------------------------------------------------" + strLineSep);
      str.append(" Object Type: " + getDataType().getName() + strLineSep);
      str.append("---------------------------------------------------------------------" + strLineSep);

      try
      {
        // Using Object.class as the stop class leaves getClass out of the listing.
        BeanInfo beanInfo = Introspector.getBeanInfo(getClass(), Object.class);
        PropertyDescriptor[] descriptors = beanInfo.getPropertyDescriptors();
        for (PropertyDescriptor descriptor : descriptors)
        {
          Method method = descriptor.getReadMethod();
          if (method != null) // only print the properties with readable values.
          {
            // Every readable property is invoked, including getDataType and getId. The first
            // getter that throws ends the listing, leaving partial output followed by the error
            // text.
            Object obj = method.invoke(this);
            str.append(descriptor.getName() + ": ");
            str.append((obj != null ? formatAsString(obj) : "<NULL>"));
            str.append(strLineSep);
          }
        }
      } catch (Exception iae)
      {
        str.append("An error occurred while trying to retrieve the object's properties.");
      }
      str.append(strLineSep);

      return str.toString();
    }
    // Ensure _insideToString is returned to false!
    finally
    {
      // Resetting in finally keeps an exception from leaving the object printing only "Nested".
      _insideToString = false;
    }
  }

  private String formatAsString(Object obj)
  {
    if (obj instanceof Calendar)
    {
      return DbUtil.calendarToString((Calendar) obj);
    }

    return obj.toString();
  }

  /**
   * object equality in blackboard is tied to the database primary key.
   *
   * @param o the object to test equality on
   * @return boolean whether the object passed in is the same as <code>this</code> object
   * @see Object#equals(Object)
   */
  @Override
  public boolean equals(Object o)
  {
    if (o instanceof Identifiable)
    {
      // Equality depends only on the Id, so two Identifiables of different classes with equal Ids
      // are equal. A null Id here throws.
      return ((Identifiable) o).getId().equals(getId());
    }
    else
    {
      return false;
    }
  }

    @Override
    public int hashCode() {
        // This matches equals. Calling setId changes the hash, so an object must not be
        // re-identified while it sits in a hash set or map.
        return getId().hashCode();
    }

  public int getMaxLength(String fieldGetterMethod)
  {
    return AnnotationUtil.getMaxLength(this.getClass(), fieldGetterMethod);
  }
}
