/*
 * Describes one metadata attribute of an entity type (its table, up to three column names,
 * localized label and description, value type, flags and lifecycle status) and reads or writes
 * that attribute's value on a data object. Values of non-custom definitions go through the bean
 * getter or setter found by reflection on the attribute name, falling back to the object's
 * BbAttributes when no such accessor exists. Custom definitions use BbAttributes only and require
 * an IBbObject. For BbAttributes access, a typed getter or setter is chosen by value type.
 * Equality, hashing and toString walk the declared fields reflectively, so adding a field changes
 * all three.
 */
package blackboard.persist.metadata.impl;

import blackboard.base.FormattedText;
import blackboard.data.BbAttributes;
import blackboard.data.IBbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.metadata.AttributeDefinition;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.util.ReflectionUtil;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;

public class BasePropertyDefinition implements PropertyAttributeDefinition 
{

  private String _tableName;
  private String _name;
  private String _description;
  private String _entityDataTypeKey;
  private DataType _dataType;
  private boolean _multiValue;
  private boolean _enumerated;
  private boolean _writable;
  private boolean _systemRequired;
  private boolean _secure;
  private boolean _securable;
  private boolean _userVisible;
  private ValueType _valueType;
  private boolean _external;
  /**
   * Defaults to Defined, so isAvailable returns true until the status is set to Deprecated.
   */
  private Status _status = AttributeDefinition.Status.Defined;
  private String[] _columnNames;
  private Calendar _modifiedDate;
  private Id _id;
  private Calendar _createdDate;
  private String _label;
  private DefinitionType _definitionType;
  
  private EnumeratedAttributeType _enumeratedAttributeType;
  
  /**
   * One shared type for every definition, returned by getDataType; unrelated to _dataType, which
   * is the entity type the attribute belongs to.
   */
  public static final DataType DATA_TYPE = new DataType(BasePropertyDefinition.class);
  
  /**
   * The Boolean constants are unboxed into the primitive flags; _multiValue and _external keep the
   * primitive default of false.
   */
  public BasePropertyDefinition()
  {
    _enumerated = Boolean.FALSE;
    _secure = Boolean.FALSE;
    _securable = Boolean.TRUE;
    _systemRequired = Boolean.FALSE;
    _writable = Boolean.TRUE;
    _userVisible = Boolean.TRUE;
    // Fixed three slots backing getColumnName, getColumnName2 and getColumnName3; nothing resizes
    // this array, and each slot stays null until set.
    _columnNames = new String[3];
  }
  
  public String getTableName() 
  {
    return _tableName;
  }
  
  public String getColumnName()
  {
    return _columnNames[0];
  }

  /**
   * Copies only the first min(n, 3) entries: a five-element array fills all three slots and the
   * rest is ignored, while a one-element array overwrites slot 0 and leaves slots 1 and 2 as they
   * were. A null array throws NullPointerException.
   */
  public void setColumnNames(String[] columnNames)
  {
    for(int i = 0; i < Math.min(columnNames.length,_columnNames.length); i++)
    {
      _columnNames[i] = columnNames[i];
    }
  }
  
  /**
   * Returns the internal array itself, so a caller writing into it changes this definition and its
   * equals and hashCode.
   */
  public String[] getColumnNames()
  {
    return _columnNames;
  }
  
  public String getName() 
  {
    return _name;
  }
  
  public String getPersistentDescription() 
  {
    return _description;
  }

  /**
   * The stored description is used as a key into the "attribute_definition" bundle;
   * getPersistentDescription gives the raw stored value.
   */
  public String getDescription() 
  {
    return LocalizationUtil.getBundleString("attribute_definition", getPersistentDescription());
  }

  public String getPersistentLabel() 
  {
    return _label;
  }

  public String getLabel() 
  {
    return LocalizationUtil.getBundleString("attribute_definition", getPersistentLabel());
  }

  /**
   * Keeps the key and the DataType in step through the registry; setEntityDataType does the
   * reverse lookup, while setDataType sets only the DataType.
   */
  public void setEntityDataTypeKey( String entityTypeKey )
  {
    _entityDataTypeKey = entityTypeKey;
    _dataType = EntityTypeRegistryFactory.getInstance().getDataType( entityTypeKey );
  }
  
  public String getEntityDataTypeKey()
  {
    return _entityDataTypeKey;
  }
  
  public void setEntityDataType( DataType dataType )
  {
    _entityDataTypeKey = EntityTypeRegistryFactory.getInstance().getKey( dataType );
    _dataType = dataType;
  }

  public DataType getEntityDataType()
  {
    return _dataType;
  }

  public boolean isMultiValue() 
  {
    return _multiValue;
  }
  
  public boolean isEnumerated() 
  {
    return _enumerated;
  }
  
  public boolean isWritable()
  {
    return _writable;
  }
  
  /**
   * Any status other than Deprecated counts as available, including the Defined default; a null
   * status throws NullPointerException here.
   */
  public boolean isAvailable() 
  {
    if(_status.compareTo(AttributeDefinition.Status.Deprecated) == 0) 
      return false;
    else return true;
  }
  
  public boolean isSecure() 
  {
    return _secure;
  }

  //Is this attribute allowed to have security applied
  public boolean isSecurable()
  {
    return _securable;
  }
  
  public boolean isSystemRequired(){
    return _systemRequired;
  }
  
  public ValueType getValueType() 
  {
    return _valueType;
  }

  /**
   * System wins over the enumerated flag: an enumerated system definition yields "system", an
   * enumerated core or custom one "selection", anything else "simple".
   */
  public String getTypeString()
  {
    if(getDefinitionType() == AttributeDefinition.DefinitionType.System)
      return "system";
    return isEnumerated() ? "selection" : "simple";
  }

  public boolean isExternal() 
  {
    return _external;
  }

  public DataType getDataType() 
  {
    return BasePropertyDefinition.DATA_TYPE;
  }

  /**
   * Builds the key from the lower-cased value type, so ShortString looks up
   * "listattributes.valuetype.shortstring" in the "clp_forms" bundle; an unset value type throws
   * NullPointerException.
   */
  public String getValueTypeLabel() 
  {
    String bundleKey = "listattributes.valuetype." + getValueType().toString().toLowerCase();
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("clp_forms");
    String localizedStr =  bundle.getString(bundleKey);
    return localizedStr;
    
  }

  public Status getStatus() 
  {
    return _status;
  }

  public String getColumnName2( )
  {
    return _columnNames[1];
  }

  public String getColumnName3( )
  {
    return _columnNames[2];
  }
  
  /**
   * When the definition type is unset all three checks return false, and getValue and setValue
   * then take the core path, since they only test isCustom.
   */
  public boolean isCustom()
  {
    return _definitionType == AttributeDefinition.DefinitionType.Custom;
  }

  public boolean isCore()
  {
    return _definitionType == AttributeDefinition.DefinitionType.Core;
  }

  public boolean isSystem()
  {
    return _definitionType == AttributeDefinition.DefinitionType.System;
  }

  public void setDefinitionType( DefinitionType definitionType )
  {
    _definitionType = definitionType;
  }
  
  public DefinitionType getDefinitionType()
  {
    return _definitionType;
  }
  
  public void setColumnName( String columnName )
  {
    _columnNames[0] = columnName; 
  }

  public void setColumnName2( String columnName2 )
  {
    _columnNames[1] = columnName2;
  }

  public void setColumnName3( String columnName3 )
  {
    _columnNames[2] = columnName3;
  }

  public void setDataType(DataType dataType)
  {
    _dataType = dataType;
  }

  public void setDescription(String description)
  {
    _description = description;
  }

  public void setEnumerated(boolean enumerated)
  {
    _enumerated = enumerated;
  }

  public void setExternal(boolean external)
  {
    _external = external;
  }

  public void setMultiValue(boolean multiValue)
  {
    _multiValue = multiValue;
  }

  public void setName(String name)
  {
    _name = name;
  }

  public void setLabel( String label )
  {
    _label = label;
  }

  public void setSecure(boolean secure)
  {
    _secure = secure;
  }

  public void setSecurable(boolean securable)
  {
    _securable = securable;
  }
  
  public void setSystemRequired( boolean systemRequired )
  {
    _systemRequired = systemRequired;
  }

  public void setStatus(Status status)
  {
    _status = status;
  }

  public void setTableName(String tableName)
  {
    _tableName = tableName;
  }

  public void setValueType(ValueType valueType)
  {
    _valueType = valueType;
  }

  public void setWritable(boolean writable)
  {
    _writable = writable;
  }

  /**
   * A custom definition on an object that is not an IBbObject falls through to the exception
   * below.
   */
  public Object getValue(Object dataObject)
  {
    if(!isCustom())
    {
      return getCoreAttributeValue(dataObject);
    }
    else
    {
      if( dataObject instanceof IBbObject )
      {
        IBbObject bbObject = (IBbObject) dataObject;
        return getValueUsingBbAttributes( bbObject );
      }
    }
    throw new RuntimeException( "Error retrieving object value, object of unknown type." );
  }
  
  /**
   * Get the value of a core attribute, through its read method or,
   * failing that, through BbAttributes.
   * 
   * @param dataObject to retrieve value from.
   * @return value of core attribute on data object
   */
  private Object getCoreAttributeValue( Object dataObject ) throws RuntimeException
  {
    try
    {
      // The property is looked up by the attribute name; only a read method counts here, so a
      // write-only property drops to the BbAttributes path.
      PropertyDescriptor descriptor = ReflectionUtil.getPropertyDescriptor( dataObject, getName() );
      if( null != descriptor && descriptor.getReadMethod() != null)
        return descriptor.getReadMethod().invoke( dataObject );
      else if( dataObject instanceof IBbObject )
      {
        IBbObject bbobject = (IBbObject)dataObject;
        return getValueUsingBbAttributes( bbobject );
      }
      // This exception is caught just below and rewrapped, so callers see the outer message with
      // this one as its cause.
      throw new RuntimeException( "Unable to reflect or get attribute values for attribute: " + getName() );
    }
    catch (Exception ex)
    {
      // Wraps every failure, including exceptions thrown inside the invoked getter or inside
      // getValueUsingBbAttributes, keeping the original as the cause.
      throw new RuntimeException( "Error Retrieving object value. For attribute " + getName() + " on entity " + getEntityDataType(), ex );
    }
  }
  
  private void setCoreAttributeValue(Object dataObject, Object value ) throws RuntimeException
  {
    try
    {
      PropertyDescriptor descriptor = ReflectionUtil.getPropertyDescriptor( dataObject, getName() );
      if( null != descriptor && descriptor.getWriteMethod() != null )
      {
        // Reflective invoke with null for a primitive parameter throws IllegalArgumentException,
        // so a null value is replaced by the safe default when the setter takes a primitive.
        if(value == null)
        {
          Object guardedValue = getSafePrimitiveValue(descriptor);
          descriptor.getWriteMethod().invoke( dataObject, guardedValue );
          
        }
        else
          descriptor.getWriteMethod().invoke( dataObject, value );
      }
      else if( dataObject instanceof IBbObject )
      {
        IBbObject bbobject = (IBbObject)dataObject;
        setValueUsingBbAttributes( value, bbobject );
      }
      else
        throw new RuntimeException( "Unable to reflect or get attribute values for attribute: " + getName() );
    }
    catch (Exception ex)
    {
      // Same wrapping as the read path, applied to failures of the setter or of
      // setValueUsingBbAttributes.
      throw new RuntimeException( "Error Retrieving object value. For attribute " + getName() + " on entity " + getEntityDataType(), ex );
    }
  }

  /**
   * Returns a BbAttributes safe constant only when the value type and the property's Java type
   * both name the same primitive; for example, value type Integer with an int property gives
   * SAFE_INTEGER, but with an Integer property gives null, which the setter then receives. Other
   * value types give null, and an unset value type throws NullPointerException at the switch.
   */
  private final Object getSafePrimitiveValue(PropertyDescriptor descriptor)
  {
    Object guardedValue = null;
    switch (this.getValueType())
    {
      case Boolean:
        if (descriptor.getPropertyType().equals(boolean.class))
          guardedValue = BbAttributes.SAFE_BOOLEAN;
        break;
      case Integer:
        if (descriptor.getPropertyType().equals(int.class))
          guardedValue = BbAttributes.SAFE_INTEGER;
        break;
      case Float:
        if (descriptor.getPropertyType().equals(float.class))
          guardedValue = BbAttributes.SAFE_FLOAT;
        break;
      case Long:
        if (descriptor.getPropertyType().equals(long.class))
          guardedValue = BbAttributes.SAFE_LONG;
    }
    return guardedValue;
  }
  
  public void setValue(Object dataObject, Object value)
  {
    if(!isCustom())
      setCoreAttributeValue( dataObject, value );
    else
    {
      if( dataObject instanceof IBbObject )
      {
        IBbObject bbObject = (IBbObject) dataObject;
        setValueUsingBbAttributes( value, bbObject );  
      }
      else
        throw new RuntimeException( "Error retrieving object value, object of unknown type." );
    }
  }

  /**
   * Get the value of a custom attribute with BbAttributes
   * 
   * @param bbObject to get the value from
   * @return value of the attribute
   */
  private Object getValueUsingBbAttributes( IBbObject bbObject )
  {
    // An attribute missing from the object's attribute bag yields null without consulting the
    // value type.
    BbAttributes atts = bbObject.getBbAttributes();
    if(atts.getBbAttribute( getName() ) == null)
      return null;
    String name = getName();
    Object toRet = null;
    // The Id-like types are handled before the switch because they have no case in it; value types
    // without a case, such as Long, reach the default and throw IllegalStateException.
    if(isIdValueType())
      toRet = atts.getId( name );
    else
    {
      switch( getValueType() )
      {
        case Boolean:
          toRet = atts.getBoolean( name );
          break;
        case Integer:
          toRet = atts.getInteger( name );
          break;
        case Float:
          toRet = atts.getFloat( name );
          break;
        case UniqueId:
        case TinyString:
        case ShortString:
        case MediumString:
        case LongString:
        case UnlimitedString:
          toRet = atts.getString( name );
          break;
        case FormattedText:
          toRet = atts.getFormattedText( name );
          break;
        case Date:
        case DateTime:
        case Time:
          toRet = atts.getCalendar( name );
          break;
        case Enum:
          toRet = atts.getJavaEnum( name );
          break;
        default:
            throw new IllegalStateException( 
                BundleManagerFactory.getInstance().getBundle( "clp_forms" ).getString("error.valuetype.undefined") );
      }
    }
    return toRet;
  }

  /**
   * Set the value of the custom attribute in BbAttributes
   * 
   * @param value to set
   * @param bbObject to set the value of
   */
  private void setValueUsingBbAttributes( Object value, IBbObject bbObject )
  {
    // Unlike the read path there is no presence check; the value is cast to the Java type matching
    // the value type, so a mismatched value throws ClassCastException, while null passes every
    // cast.
    BbAttributes atts = bbObject.getBbAttributes();
    String name = getName();
    if(isIdValueType())
      atts.setId( name, (Id)value );
    else
    {
      switch( getValueType() )
      {
        case Boolean:
          atts.setBoolean( name, (Boolean)value );
          break;
        case Integer:
          atts.setInteger( name, (Integer)value );
          break;
        case Float:
          atts.setFloat( name, (Float)value );
          break;
        case UniqueId:
        case TinyString:
        case ShortString:
        case MediumString:
        case LongString:
        case UnlimitedString:
          atts.setString( name, (String)value );
          break;
        case FormattedText:
          atts.setFormattedText( name, (FormattedText)value );
          break;
        case Date:
        case DateTime:
        case Time:
          atts.setCalendar( name, (Calendar)value );
          break;
        case Enum:
          atts.setJavaEnum( name, (Enum)value );
          break;
        default:
          throw new IllegalStateException( 
              BundleManagerFactory.getInstance().getBundle( "clp_forms" ).getString("error.valuetype.undefined") );
      }
      
    }
  }

  /**
   * Compares every field declared by this class, including the static DATA_TYPE, which is always
   * the same for both sides; fields added by subclasses are not seen, so only fields of this class
   * decide the result.
   */
  public boolean equals(Object obj)
  {
    boolean equal = true;
    if(obj != null && obj instanceof BasePropertyDefinition)
    {
      BasePropertyDefinition def = (BasePropertyDefinition)obj;
      Field[] fields = BasePropertyDefinition.class.getDeclaredFields();
      try
      {
        for(Field field:fields)
        {
          // The two timestamps and the enumerated attribute type never affect equality; hashCode
          // skips the same three fields, keeping equal objects' hashes equal.
          if(field.getName().equals("_modifiedDate") ||
              field.getName().equals("_createdDate") ||
              field.getName().equals("_enumeratedAttributeType"))
            continue;
          
          Object o = field.get(this);
          Object e = field.get(def);
          
          // Arrays need an element-wise comparison because their own equals is identity;
          // _columnNames is the array field this covers.
          boolean isArray = o instanceof Object[] && 
            e instanceof Object[];
          
          // The result is carried with && across all fields, so one mismatch makes it false while
          // the loop still reads the remaining fields.
          equal = equal &&
            ((o==null)?e==null:
            isArray?Arrays.equals((Object[])o,
                (Object[])e):
                  o.equals(e));
        }
      }
      catch (IllegalArgumentException e)
      {
        // ignore
      }
      catch (IllegalAccessException e)
      {
        // ignore
      }
      return equal;
    }
    else
      return false;
  }

  /**
   * Starts at 23 and for each field in declaration order multiplies by 37 and adds the field's
   * hash, with null adding 0: one null field gives 23 * 37 = 851. Primitive fields are boxed by
   * Field.get, so a boolean adds Boolean's hash.
   */
  public int hashCode()
  {
    int hashcode = 23;
    try
    {
      Field[] fields = BasePropertyDefinition.class.getDeclaredFields();

      for(Field field: fields)
      {
        // The field is read before the skip test; skipped fields are read but not hashed.
        Object o = field.get(this);

        if(field.getName().equals("_modifiedDate") ||
            field.getName().equals("_createdDate") ||
            field.getName().equals("_enumeratedAttributeType"))
          continue;

        boolean isArray = o instanceof Object[];
        hashcode =  hashcode * 37 + 
        (o == null ? 0 :
          isArray?Arrays.hashCode((Object[])o):
            o.hashCode());
      }
    }
    catch (IllegalArgumentException e)
    {
      // ignore
    }
    catch (IllegalAccessException e)
    {
      // ignore
    }
    return hashcode;
  }

  public Calendar getCreatedDate() 
  {
    return _createdDate;
  }

  public Id getId() 
  {
    return _id;
  }

  public Calendar getModifiedDate() 
  {
    return _modifiedDate;
  }

  public void setCreatedDate( Calendar cCreatedDate ) 
  {
    this._createdDate = cCreatedDate;
  }

  public void setId( Id iId ) 
  {
    this._id = iId;
  }

  public void setModifiedDate( Calendar cModifiedDate ) 
  {
    this._modifiedDate = cModifiedDate;
  }

  public void validate()
  {
    //Does nothing
  }

  /**
   * Lists every declared field, including the static DATA_TYPE and the fields that equals ignores;
   * the column-name array is printed through String.valueOf, so its contents do not appear.
   */
  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append(super.toString());
    buf.append("[ ");
    Field[] fields = BasePropertyDefinition.class.getDeclaredFields();
    try
    {
      for(int i = 0; i < fields.length;i++)
      {
        Object o = fields[i].get(this);
        
        buf.append(fields[i].getName()).append("=").append(String.valueOf(o));
        if(i < fields.length - 1){buf.append(", ");};
      }
      buf.append("] ");
    }
    catch (IllegalArgumentException e)
    {
      // ignore
    }
    catch (IllegalAccessException e)
    {
      // ignore
    }
    return buf.toString();
  }
  
  public EnumeratedAttributeType getEnumeratedAttributeType()
  {
    return _enumeratedAttributeType;
  }

  public void setEnumeratedAttributeType(EnumeratedAttributeType enumeratedAttributeTypeId)
  {
    this._enumeratedAttributeType = enumeratedAttributeTypeId;
  }
  
  public boolean isUserVisible()
  {
    return _userVisible;
  }

  public void setUserVisible(boolean userVisible)
  {
    this._userVisible = userVisible;
  }

  /**
   * Id, LoadableUserId and LoadableCourseId are read and written with getId and setId instead of
   * the typed switch.
   */
  public boolean isIdValueType()
  {
    return isIdValueType(getValueType());
  }
  
  public static boolean isIdValueType(final ValueType valueType)
  {
    // A null value type throws NullPointerException at this switch, which the instance overload
    // passes through when the value type is unset.
    switch(valueType)
    {
      //These are the value types that need special handling.
      case Id:
      case LoadableUserId:
      case LoadableCourseId:
        return true;
        
      default:
        return false;
    }
  }
  
}
