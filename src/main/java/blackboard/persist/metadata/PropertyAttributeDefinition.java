package blackboard.persist.metadata;

import blackboard.persist.impl.mapping.EnumValueMapping;

/**
 * Defines a {@link AttributeDefinition attribute definition} that
 * follows the normal property-type patterns. The definition
 * contains the ValueType, columns and tables to which this attribute is
 * bound, and method of get- and setting the attribute values from a value-type object.
 */
public interface PropertyAttributeDefinition
    extends AttributeDefinition
  {
  /**
   * Returns the column names for this attribute definition.
   *
   * @return column names
   */
  String[] getColumnNames();

  /**
   * Returns the value for this definition using the passed in object. The return object
   * is the value represented in the appropriate {@link PropertyAttributeDefinition.ValueType value type} object.
   *
   * @param obj object containing this definition
   * @return value of object for this definition
   */
  Object getValue(Object obj);

  /**
   * Sets the value for this definition on the passed in object.
   *
   * @param obj object containing this definition
   * @param value value to be set in the definition
   */
  void setValue(Object obj, Object value);

  /**
   * Get the value type for this definition. This is a primitive value type
   * corresponding directly to what value type is stored in the database.
   *
   * @return primitive value type, not <code>null</code>
   */
  ValueType getValueType();

  /**
   * Returns <code>true</code> if this attribute definition points to an object
   * or has an Id value type. Ids always follow the createion pattern of
   * calling generateId with the SIN. All non-Id columns follow an easier pattern.
   *
   * @return <code>true</code> if this definition has an id value type
   */
  boolean isIdValueType();

  /**
   * Get the table name for this property.
   *
   * @return property table
   */
  String getTableName();

  /**
   * Returns the column name for this property attribute.
   *
   * @return attribute column name
   */
  String getColumnName();

  /**
   * The codes follow constant order: ShortString is "SSTR" and TinyString is "TSTR". New constants
   * must be added in the same position in both lists, since reordering changes stored values.
   */
  @EnumValueMapping(values={"SSTR","MSTR","LSTR","FTXT","INT","FLT","LNG","DATE","TIME","DATETIME","ID","BOOL","ENUM","UID","ULID","CLID","ULSTR","TSTR"})
  public static enum ValueType
    {
    /** String (short, maxumum of 100 characters) */
    ShortString,

    /** String (medium, maxumum of 255 characters) */
    MediumString,

    /** String (long) */
    LongString,

    /** Unlimited length formatted text */
    FormattedText,

    /** Integer, generally 4 bytes */
    Integer,

    /** Floating point, generally single precision */
    Float,

    /** Long */
    Long,

    /** Date */
    Date,

    /** Time only */
    Time,

    /** Date time */
    DateTime,

    /** Id */
    Id,

    /** Boolean */
    Boolean,

    /** Enumerated type, generally stored as an integer constant */
    Enum,

    /** Unique identifier, similar to a userName */
    UniqueId,
    
    /** Loadable user identifier */
    LoadableUserId,
    
    /** Loadable course identifier */
    LoadableCourseId,

    /** String (without length limit)*/
    UnlimitedString,
    
    /** String (tiny) */
    TinyString;

    }

  }
