/*
 * Holds the metadata of a relationship-valued attribute that always reports itself as a system
 * definition. The metadata covers the name, the persistent label and description, the entity data
 * type, flags and status, and the relationship itself. The label and description getters pass the
 * stored text through the "attribute_definition" bundle, while the persistent getters return it as
 * stored. The two setEntityDataType methods keep the entity data type and its registry key in step
 * by looking one up from the other. Equality and hashing walk the declared fields by reflection
 * and leave out only the lazily loaded bundle.
 */
package blackboard.persist.metadata.impl;

import blackboard.persist.DataType;
import blackboard.persist.metadata.AttributeDefinition;
import blackboard.persist.metadata.FileRelationship;
import blackboard.persist.metadata.Relationship;
import blackboard.persist.metadata.RelationshipAttributeDefinition;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocalizationUtil;

import java.lang.reflect.Field;
import java.util.Arrays;

public class BaseRelationshipDefinition implements RelationshipAttributeDefinition
{
  private String                  _name;                        
  private String                  _description;                 
  private String                  _entityDataTypeKey;            
  private DataType                _dataType;                   
  private boolean                 _multiValue;                                  
  private boolean                 _enumerated;                                  
  private boolean                 _writable;             
  private boolean                 _userVisible;                 
  private boolean                 _systemRequired;              
  private boolean                 _secure;                      
  private boolean                 _securable;                   
  private boolean                 _external;                    
  private AttributeDefinition.Status         _status;                      
  private String                  _label;                       
  private Relationship<?,?,?>     _relationship; 
  /**
   * Loaded on the first call to getValueTypeLabel and reused after that; package-private, and left
   * out of equals and hashCode.
   */
  BbResourceBundle _bundle = null;
  
  /**
   * A new definition starts as Defined, writable, user-visible and securable, and as not
   * enumerated, not secure and not system required. multiValue and external keep the Java default
   * of false. The Boolean constants are unboxed into the primitive fields.
   */
  public BaseRelationshipDefinition()
  {
    _status = AttributeDefinition.Status.Defined;
    _enumerated = Boolean.FALSE;
    _secure = Boolean.FALSE;
    _securable = Boolean.TRUE;
    _systemRequired = Boolean.FALSE;
    _userVisible = Boolean.TRUE;
    _writable = Boolean.TRUE;
  }
  
  public Relationship<?, ?, ?> getRelationship()
  { 
    return _relationship; 
  }

  public void setRelationship(Relationship<?, ?, ?> relationship)
  { 
    _relationship = relationship; 
  }

  public String getName()
  { 
    return _name;
  }

  public String getPersistentDescription()
  { 
    return _description; 
  }

  public String getDescription()
  { 
    // Looks up the stored description in the "attribute_definition" bundle through
    // LocalizationUtil; getLabel does the same with the stored label.
    return LocalizationUtil.getBundleString("attribute_definition",getPersistentDescription());                      
  }

  public String getPersistentLabel()
  { 
    return _label;
  }

  public String getLabel()
  { 
    return LocalizationUtil.getBundleString("attribute_definition",getPersistentLabel());                      
  }

  public String getValueTypeLabel()
  {

    // The bundle is fetched at most once per instance; later calls reuse it.
    if (null == _bundle)
      _bundle = BundleManagerFactory.getInstance().getBundle("clp_forms");
    // File relationships get the attachment label; every other relationship gets the selector
    // label, including a null one, since instanceof is false for null.
    if (_relationship instanceof FileRelationship)
      return _bundle.getString("listattributes.valuetype.attachment");
    else 
      return _bundle.getString("listattributes.valuetype.selector");

  }

  public String getTypeString()
  {
    // In this class getDefinitionType always returns System, so the result is "system". The
    // "selection" and "simple" results, which depend on isEnumerated, are reached only if a
    // subclass overrides getDefinitionType.
    if (getDefinitionType() == AttributeDefinition.DefinitionType.System)
      return "system";
    return isEnumerated() ? "selection" : "simple";
  }

  /**
   * Stores the key and resolves its DataType from the entity type registry, so both fields change
   * together.
   */
  public void setEntityDataTypeKey(String entityTypeKey)
  { 
    _entityDataTypeKey = entityTypeKey; 
    _dataType = EntityTypeRegistryFactory.getInstance().getDataType(entityTypeKey);
  }

  public String getEntityDataTypeKey()
  { 
    return _entityDataTypeKey; 
  }
  
  /**
   * Works the other way round from setEntityDataTypeKey: the registry supplies the key for the
   * given type, so the key and the type stay paired.
   */
  public void setEntityDataType(DataType dataType)
  {
    _entityDataTypeKey = EntityTypeRegistryFactory.getInstance().getKey(dataType);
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
   * compareTo returns 0 only for the same enum constant, so only Deprecated is unavailable and
   * every other status counts as available. A null status stored through setStatus makes this
   * throw NullPointerException.
   */
  public boolean isAvailable()
  { 
    // Available for system attributes means that they have not been deprecated.
    if (_status.compareTo(AttributeDefinition.Status.Deprecated) == 0)
     return false;
    return true;
  }
  
  
  public boolean isSecure()
  { 
    return _secure;
  }
  
  public boolean isSecurable()
  { 
    return _securable; 
  }
  
  public boolean isSystemRequired()
  { 
    return _systemRequired; 
  }
  
  public boolean isExternal()
  { 
    return _external; 
  }
  
  public AttributeDefinition.Status getStatus()
  { 
    return _status; 
  }
  
  /**
   * For every instance isCustom and isCore return false and isSystem returns true, which matches
   * getDefinitionType.
   */
  public boolean isCustom()
  { 
    return false;
  }
  
  public boolean isSystem()
  { 
    return true; 
  }
  
  public boolean isCore()
  { 
    return false; 
  }
  
  public AttributeDefinition.DefinitionType getDefinitionType()
  {
    return AttributeDefinition.DefinitionType.System;
  }

  /**
   * Changes only the type; unlike setEntityDataType, it leaves the stored key as it was.
   */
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

  public void setLabel(String label)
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

  public void setSystemRequired(boolean systemRequired)
  {
    _systemRequired = systemRequired;
  }

  public void setStatus(AttributeDefinition.Status status)
  {
    _status = status;
  }
  
  public void setWritable(boolean writable)
  {
    _writable = writable;
  }

  /**
   * Compares every declared field by reflection, except the lazily loaded bundle. Two
   * definitions therefore compare alike whether or not either has already built a value type
   * label. Array fields are compared element by element.
   */
  public boolean equals(Object obj)
  {
    // Starts true and is ANDed with each field comparison, so a single mismatch makes the result
    // false.
    boolean equal = true;

    // Subclass instances pass this check, but only fields declared on this class are compared.
    if( obj == null || !(obj instanceof BaseRelationshipDefinition))
    {
      return false;
    }

    BaseRelationshipDefinition def = (BaseRelationshipDefinition) obj;
    Field[] fields = BaseRelationshipDefinition.class.getDeclaredFields();

    // If reflection throws, the loop stops and the result reflects only the fields compared before
    // that point.
    try
    {
      for(Field field : fields)
      {
        if ("_bundle".equals(field.getName()))
          continue;
        Object o = field.get(this);
        Object e = field.get(def);

        // Arrays.equals is used only when both values are object arrays; otherwise this object's
        // value decides through equals, and two nulls count as equal.
        boolean isArray = (o instanceof Object[]) && (e instanceof Object[]);

        equal = equal && ( o == null ? e == null :
          (isArray
           ? Arrays.equals((Object[])o,(Object[])e)
           : o.equals(e)));
      }
    }
    catch (IllegalArgumentException e)
    {
    }
    catch (IllegalAccessException e)
    {
    }

    return equal;
  }

  /**
   * Reflective hash over the same fields that equals compares, so equal objects hash alike. The
   * hash changes whenever any compared field changes; the bundle is not included.
   */
  public int hashCode()
  {
    // Starts at 23 and folds in each field as 37 * hash + fieldHash, with null adding 0. For
    // example, a first field hashing to 5 gives 37 * 23 + 5 = 856. Boolean fields add 1231 or 1237
    // through Boolean.hashCode.
    int hashcode = 23;     

    try
    {
      Field[] fields = BaseRelationshipDefinition.class.getDeclaredFields();

      for(Field field : fields)
      {
        if ("_bundle".equals(field.getName()))
          continue;
        Object o = field.get(this);

        hashcode = 37 * hashcode + (o == null ? 0 : o.hashCode());
      }
    }
    catch (IllegalArgumentException e)
    {
    }
    catch (IllegalAccessException e)
    {
    }

    return hashcode;
  }

  public boolean isUserVisible()
  {
    return _userVisible;
  }

  /**
   * The parameter shadows the field, hence the explicit this.
   */
  public void setUserVisible(boolean _userVisible)
  {
    this._userVisible = _userVisible;
  }
}
