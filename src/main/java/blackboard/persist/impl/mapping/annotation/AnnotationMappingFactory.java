/*
 * Builds a database mapping for a class from annotations on its fields, and caches one map per
 * class. getMap is the entry point: under a lock on the shared cache it calls createMap only on
 * the first request for a class, and afterwards always hands out map.clone() rather than the
 * cached instance. createMap requires a Table annotation and walks the class's fields. Each field
 * that yields a MappingEntry is adjusted by preProcess and then turned into a typed DbMapping by
 * createMapping, which switches on the entry's field type. Every rule violation surfaces as a
 * RuntimeException.
 */
package blackboard.persist.impl.mapping.annotation;

import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.AbstractDbMapping;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbClobMapping;
import blackboard.persist.impl.mapping.DbDoubleMapping;
import blackboard.persist.impl.mapping.DbExtendedDataMapping;
import blackboard.persist.impl.mapping.DbFloatMapping;
import blackboard.persist.impl.mapping.DbFormattedTextClobMapping;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbJavaEnumMapping;
import blackboard.persist.impl.mapping.DbLongMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbRowVersionMapping;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.FieldObjectMap;
import blackboard.util.ReflectionUtil;
import blackboard.util.StringUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

/**
 * Creates a mapping for an annotated class.
 */
public class AnnotationMappingFactory
{

  /**
   * Returns the DbObjectMap for the specified class. Maps are cached so the cost for creating them is only incurred
   * once.
   * 
   * @param clazz class for which to create a mapping.
   * @return DbObjectMap for the specified class
   */
  public static final DbObjectMap getMap(Class<?> clazz)
  {
    // The cache is a plain HashMap guarded by a lock on itself, so each class's map is built once.
    DbObjectMap map;
    synchronized (_cache)
    {
      map = (DbObjectMap)_cache.get(clazz);
      if (map == null)
      {
        // If createMap throws, nothing is put into the cache, so a later call for the same class
        // tries to build the map again.
        map = createMap(clazz);
        _cache.put(clazz, map);
      }
    }
    // Callers get the result of clone() instead of the cached object, so the cached map itself is
    // not handed out.
    return (DbObjectMap)map.clone();
  }

  /**
   * Creates the DbObjectMap for the specified class.
   * 
   * @param clazz class for which to create a mapping.
   * @return DbObjectMap for the specified class
   */
  private static final DbObjectMap createMap(Class<?> clazz)
  {
    // A class without the Table annotation cannot be mapped at all; the table name and alias both
    // come from this annotation.
    Table tableAnn = clazz.getAnnotation(Table.class);
    if (tableAnn == null)
    {
      throw new RuntimeException("The specified class must contain a Table annotation");
    }
    String table = tableAnn.value();
    String tableAlias = tableAnn.alias();
    DbObjectMap map = new FieldObjectMap(clazz, table, tableAlias);
    // Fields are obtained with Object.class as the second argument of ReflectionUtil.getAllFields.
    // Any field for which MappingEntryFactory.create returns null contributes no mapping.
    List<Field> fields = ReflectionUtil.getAllFields(clazz, Object.class);
    for (Field field : fields)
    {
      MappingEntry entry = MappingEntryFactory.create(field);
      if (entry != null)
      {
        // preProcess must run before createMapping, because createMapping reads the insert use,
        // update use and RefersTo values that preProcess may overwrite.
        map.addMapping(createMapping(preProcess(entry, clazz)));
      }
    }
    return map;
  }

  /**
   * Contains logic applied to a MappingEntry before the mapping is created. A chance to change values for usage, or to
   * derive values in the entry that wish to disseminated in the subsequent mapping(s).
   */
  private static MappingEntry preProcess(MappingEntry entry, Class<?> clazz)
  {
    // A primary key is always treated as produced by the insert and never written by an update,
    // whatever insert or update use was declared on the field.
    if (entry.isPrimaryKey())
    {
      entry.setInsertUse(Use.Output);
      entry.setUpdateUse(Use.None);
    }
    // For an Id field with no RefersTo class, a primary key refers to the class being mapped. A
    // non-key field is accepted only if hasNullRefersTo is true; otherwise building the map fails.
    if (entry.getFieldType() == MappingEntry.FieldType.Id && entry.getRefersTo() == null)
    {
      if (entry.isPrimaryKey())
      {
        entry.setRefersTo(clazz);
      }
      else if (!entry.hasNullRefersTo())
      {
        throw new RuntimeException("Non-primary key fields of type Id must also include a RefersTo annotation.");
      }
    }
    return entry;
  }

  /**
   * Creates the appropriate mapping for the specified entry.
   */
  private static DbMapping createMapping(MappingEntry entry)
  {
    AbstractDbMapping mapping = null;
    MappingEntry.FieldType fieldType = entry.getFieldType();
    // Unsupported types are rejected before the switch, so the default branch only sees types that
    // claim support but have no case.
    if (!entry.getFieldType().isSupported())
    {
      throw new RuntimeException("Entry has an unsupported field type");
    }

    // An explicit def name wins. When it is empty, a leading "_" is stripped from the field name:
    // "_courseId" gives "courseId", while "title" stays "title".
    String mappingName = entry.getDef();
    String physicalName = entry.getName();
    if (StringUtil.isEmpty(mappingName))
    {
      mappingName = physicalName.startsWith(PREFIX) ? physicalName.substring(PREFIX.length()) : physicalName;
    }
    switch (fieldType)
    {
      case String:
        // The lob flag chooses a clob mapping over a plain string mapping. Both read only the
        // first declared column.
        if (entry.isLob())
        {
          mapping = new DbClobMapping(mappingName, (String)entry.getColumns().get(0), entry.getInsertUse()
              .toDbMappingUse(), entry.getUpdateUse().toDbMappingUse(), entry.isPrimaryKey(), entry.isMultiByte());
        }
        else
        {
          mapping = new DbStringMapping(mappingName, (String)entry.getColumns().get(0), entry.getInsertUse()
              .toDbMappingUse(), entry.getUpdateUse().toDbMappingUse(), entry.isPrimaryKey(), entry.isMultiByte());
        }
        break;
      case Id:
        // A non-empty class name given by name takes precedence over the RefersTo class. It is
        // loaded with Class.forName, and any exception from loading leaves clazz null before it is
        // passed to DataType.
        if (entry.getRefersToByName() != null && entry.getRefersToByName().length() > 0)
        {
          Class<?> clazz = null;
          try
          {
            clazz = Class.forName(entry.getRefersToByName());
          }
          catch (Exception exc)
          {
            // Ignore
          }
          mapping = new DbIdMapping(mappingName, new DataType(clazz), (String)entry.getColumns().get(0), entry
                .getInsertUse().toDbMappingUse(), entry.getUpdateUse().toDbMappingUse(), entry.isPrimaryKey());
        }
        else
        {
          // getDataType turns a null RefersTo, which is only possible for a non-key field whose
          // hasNullRefersTo is true, into DataType.NULL_DATA_TYPE.
          mapping = new DbIdMapping(mappingName, getDataType(entry.getRefersTo()), (String)entry.getColumns().get(0),
              entry.getInsertUse().toDbMappingUse(), entry.getUpdateUse().toDbMappingUse(), entry.isPrimaryKey());
        }

        break;
      case Boolean:
        mapping = new DbBooleanMapping(mappingName, (String)entry.getColumns().get(0), entry.getInsertUse()
            .toDbMappingUse(), entry.getUpdateUse().toDbMappingUse(), entry.isPrimaryKey());
        break;
      case Calendar:
        mapping = new DbCalendarMapping(mappingName, (String)entry.getColumns().get(0), entry.getInsertUse()
            .toDbMappingUse(), entry.getUpdateUse().toDbMappingUse(), entry.isPrimaryKey());
        break;
      case JavaEnum:
        // The enum mapping receives every constant of the field's own enum class, and unlike the
        // other cases it takes no primary key flag.
        mapping = new DbJavaEnumMapping(mappingName, (String)entry.getColumns().get(0), entry.getInsertUse()
            .toDbMappingUse(), entry.getUpdateUse().toDbMappingUse(), (Enum[])entry.getFieldClass().getEnumConstants());
        break;
      case Integer:
        mapping = new DbIntegerMapping(mappingName, (String)entry.getColumns().get(0), entry.getInsertUse()
            .toDbMappingUse(), entry.getUpdateUse().toDbMappingUse(), entry.isPrimaryKey());
        break;
      case Double:
        mapping = new DbDoubleMapping(mappingName, (String)entry.getColumns().get(0), entry.getInsertUse()
            .toDbMappingUse(), entry.getUpdateUse().toDbMappingUse(), entry.isPrimaryKey());
        break;
      case Float:
        mapping = new DbFloatMapping(mappingName, (String)entry.getColumns().get(0), entry.getInsertUse()
            .toDbMappingUse(), entry.getUpdateUse().toDbMappingUse(), entry.isPrimaryKey());
        break;
      case Long:
        mapping = new DbLongMapping(mappingName, (String)entry.getColumns().get(0), entry.getInsertUse()
            .toDbMappingUse(), entry.getUpdateUse().toDbMappingUse(), entry.isPrimaryKey());
        break;
      case FormattedText:
        if (entry.isLob())
        {
          // Formatted text spans two columns, taken from positions 0 and 1 of the entry's column
          // list. A Column annotation with only one value would make get(1) fail.
          mapping = new DbFormattedTextClobMapping(mappingName, (String)entry.getColumns().get(0), (String)entry
              .getColumns().get(1), entry.getInsertUse().toDbMappingUse(), entry.getUpdateUse().toDbMappingUse(), entry
              .isPrimaryKey(), entry.isMultiByte());
        }
        else
        {
          mapping = new DbFormattedTextMapping(mappingName, (String)entry.getColumns().get(0), (String)entry
              .getColumns().get(1), entry.getInsertUse().toDbMappingUse(), entry.getUpdateUse().toDbMappingUse(),
              entry.isPrimaryKey(), entry.isMultiByte());
        }
        break;
      case ExtendedData:
        mapping = new DbExtendedDataMapping(mappingName, (String)entry.getColumns().get(0), entry.getInsertUse()
            .toDbMappingUse(), entry.getUpdateUse().toDbMappingUse(), entry.isPrimaryKey());
        break;
      case RowVersion:
        // A row version mapping takes only its name and column. The entry's insert use, update use
        // and key flag are not passed on.
        mapping = new DbRowVersionMapping(mappingName, (String)entry.getColumns().get(0));
        break;
      default:
        throw new RuntimeException("Unrecognized field type encountered [" + fieldType + "].");
    }
    // The field name serves as the physical name.
    mapping.setPhysicalName(physicalName);
    return mapping;
  }

  /**
   * Returns a DataType to reflect the Class from which the type is derived.
   * 
   * @param clazz Class
   * @return DataType
   */
  private static DataType getDataType(Class<?> clazz)
  {
    // Returns DataType.NULL_DATA_TYPE for a null class and otherwise wraps the class in a new
    // DataType.
    if (clazz == null)
    {
      return DataType.NULL_DATA_TYPE;
    }
    else
    {
      return new DataType(clazz);
    }
  }

  // Cache of DbObjectMaps
  private static HashMap<Class<?>, DbObjectMap> _cache = new HashMap<Class<?>, DbObjectMap>();

  // Prefix for private fields.
  private static final String PREFIX = "_";

}
