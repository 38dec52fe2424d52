/*
 * Serves attribute definitions for entity data types from two sources. Relationship definitions
 * are built once in serviceInit from a configuration file and kept in two in-memory maps. Property
 * definitions are fetched on each call through AttributeDefinitionDbLoader, which checks its cache
 * before querying. serviceInit must run before any lookup, because it is what creates both maps.
 * Reference attributes come from ReferenceAttribute annotations on bean getters, and the
 * related-definition methods follow them to the referenced types.
 */
package blackboard.persist.metadata.service.impl;

import blackboard.base.InitializationException;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.metadata.AttributeDefinition;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.ReferenceAttribute;
import blackboard.persist.metadata.Relationship;
import blackboard.persist.metadata.RelationshipAttributeDefinition;
import blackboard.persist.metadata.impl.AttributeDefinitionSet;
import blackboard.persist.metadata.impl.BaseRelationshipDefinition;
import blackboard.persist.metadata.service.AttributeDefinitionDbLoader;
import blackboard.persist.metadata.service.AttributeDefinitionManager;
import blackboard.platform.LicenseComponent;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class AttributeDefinitionManagerImpl implements AttributeDefinitionManager
{
  /**
   * Relationship definitions grouped by owning data type; only registerRelationship adds to it,
   * and a type's set is created the first time that type registers a relationship.
   */
  private Map<DataType, Set<RelationshipAttributeDefinition>> _relDefMap;

  /**
   * The same relationship definitions keyed as type name, a dot, then relationship name, so that
   * getDefinition can find one without scanning a set; for type name "T" and relationship "r" the
   * key is "T.r".
   */
  private Map<String, AttributeDefinition> _namespaceDefMap;

  public final static String CONFIG_PARAM = "blackboard.service.attributedefinitionmanager.param.config";

  private LogService _log;

  public void serviceInit(ConfigurationService config) throws InitializationException
  {
    _log = LogServiceFactory.getInstance();
    _relDefMap = new HashMap<DataType, Set<RelationshipAttributeDefinition>>();
    _namespaceDefMap = new HashMap<String, AttributeDefinition>();

    try
    {
      File configFile = config.getConfiguredFile(CONFIG_PARAM, true);

      Vector<RelationshipDescriptor> relDescList = RelationshipDescriptor.parseConfigFile(configFile);

      for (RelationshipDescriptor relDesc : relDescList)
      {
        // Each descriptor has its own try block, so a bad class name or relationship is logged and
        // skipped while later descriptors still register. A failure to read or parse the file
        // reaches the outer catch and fails initialization.
        try
        {
          DataType dType = new DataType(Class.forName(relDesc.getParentDataType()));

          for (RelationshipDescriptor.DescriptorItem impl : relDesc.getDescriptorItemList())
          {
            registerRelationship(dType, impl);
          }
        }
        catch (Exception e)
        {
          _log.logError("Unable to initialize relationship: " + relDesc.getParentDataType(), e);
        }
      }
    }
    catch(Exception exc)
    {
      throw new InitializationException("Config file error: ", exc);
    }
  }

  public void serviceShutdown()
  {
  }

  public void serviceStartup()
  {
  }

  public Class<?> getServiceInterface()
  {
    return AttributeDefinitionManager.class;
  }

  /**
   * The loader returns the cached list for the type when there is one, and otherwise loads the
   * rows ordered by label and caches them. Persistence errors are logged and rethrown unchecked
   * with the cause kept.
   */
  public AttributeDefinitionSet getPropertyDefinitions(DataType dataType)
  {
    if (null == dataType)
    {
      throw new NullPointerException("dataType is null");
    }

    AttributeDefinitionDbLoader loader;
    try
    {
      loader = AttributeDefinitionDbLoader.Default.getInstance();
      List<PropertyAttributeDefinition> defs = loader.loadByDataType(dataType);
      return new AttributeDefinitionSet(defs);
    }
    catch (PersistenceException e)
    {
      _log.logError("Error loading definitions for dataType: " + dataType, e);
      throw new RuntimeException(e);
    }
  }


  /**
   * Unions relationship and property definitions into one HashSet, so elements that are equal
   * collapse into one.
   */
  public Set<AttributeDefinition> getDefinitions(DataType dataType)
  {

    Set<AttributeDefinition> theSet = new HashSet<AttributeDefinition>();

    AttributeDefinitionSet aSet = getPropertyDefinitions(dataType);
    
    Set<RelationshipAttributeDefinition> rSet = getRelationshipDefinitions(dataType);

    theSet.addAll(rSet);
    theSet.addAll(aSet);

    return theSet;
  }

  public Set<PropertyAttributeDefinition> getCustomDefinitions(DataType dataType)
  {
    return getPropertyDefinitions(dataType).getCustomAttributeDefinitions();

  }

  public Set<PropertyAttributeDefinition> getNonCustomDefinitions(DataType dataType)
  {
    return getPropertyDefinitions(dataType).getNonCustomAttributeDefinitions();
  }

  /**
   * A relationship definition of the given name takes precedence over a property definition with
   * the same name. A loader failure is wrapped in RuntimeException with its cause, which lets
   * getRelatedDefinition tell a missing key from other errors.
   */
  public AttributeDefinition getDefinition(DataType dataType, String attributeName)
  {
    if (null == dataType)
    {
      throw new NullPointerException("dataType is null");
    }

    AttributeDefinition def = getRelationshipDefinition(dataType, attributeName);

    if ( def != null)
    {
      return def;
    }

    AttributeDefinitionDbLoader loader;

    try
    {
      loader = AttributeDefinitionDbLoader.Default.getInstance();
      return loader.loadByAttributeNameDataType(attributeName, dataType);
    }
    catch (PersistenceException e)
    {
      _log.logError("Error loading definitions for dataType: " + dataType, e);
      throw new RuntimeException(e);
    }
  }

  /**
   * Unlike getDefinition, skips the relationship map and goes straight to the loader.
   */
  public PropertyAttributeDefinition getPropertyDefinition(DataType dataType, String attributeName)
  {
    if (null == dataType)
    {
      throw new NullPointerException("dataType is null");
    }

    try
    {
      AttributeDefinitionDbLoader loader = AttributeDefinitionDbLoader.Default.getInstance();
      return loader.loadByAttributeNameDataType(attributeName, dataType);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException("Unable to find definition: " +
                                 dataType +
                                 " "+
                                 attributeName,
                                 e);
    }
  }

  /**
   * Filters the caller's set by isCustom without loading anything; an empty input gives an empty
   * result.
   */
  public Set<PropertyAttributeDefinition> getCustomDefinitions(Set<PropertyAttributeDefinition> definitions)
  {
    Set<PropertyAttributeDefinition> customDefs = new HashSet<PropertyAttributeDefinition>();

    for(PropertyAttributeDefinition definition : definitions)
    {
      if(definition.isCustom())
      {
        customDefs.add(definition);
      }
    }

    return customDefs;
  }

  /**
   * Complement of getCustomDefinitions: keeps only definitions whose isCustom is false.
   */
  public Set<PropertyAttributeDefinition> getCoreDefinitions(Set<PropertyAttributeDefinition> definitions)
  {
    Set<PropertyAttributeDefinition> coreDefs = new HashSet<PropertyAttributeDefinition>();

    for(PropertyAttributeDefinition definition : definitions)
    {
      if(!definition.isCustom())
      {
        coreDefs.add(definition);
      }
    }

    return coreDefs;
  }

  /**
   * Only references whose include() is true contribute. Each one adds every property and
   * relationship definition of the referenced type.
   */
  public Set<AttributeDefinition> getRelatedDefinitions(DataType entityDataType)
  {
    Set<AttributeDefinition> relatedDefs = new HashSet<AttributeDefinition>();

    List<ReferenceAttribute> referenceAttributes = getReferenceAttributes(entityDataType);

    for(ReferenceAttribute attribute : referenceAttributes)
    {
      if(attribute.include())
      {
        relatedDefs.addAll(getDefinitions(new DataType(attribute.type())));
      }
    }

    return relatedDefs;
  }

  /**
   * References are tried in the order getReferenceAttributes returns them. If no included
   * reference yields the name, or there are none, a RuntimeException is thrown.
   */
  public AttributeDefinition getRelatedDefinition(DataType entityDataType,
                                                  String attributeName)
  {
    List<ReferenceAttribute> referenceAttributes = getReferenceAttributes(entityDataType);

    for(ReferenceAttribute attribute : referenceAttributes)
    {
      if(attribute.include())
      {
        // Returns the first match; included references are searched in order, and one that
        // holds no such name is passed over.
        try
        {
          return getDefinition(new DataType(attribute.type()),
                               attributeName);
        }
        catch(RuntimeException e)
        {
          // Anything other than a missing key, such as a database or reflection error, ends the
          // search at once.
          if(!(e.getCause() instanceof KeyNotFoundException))
          {
            throw e;
          }
        }
      }
    }

    throw new RuntimeException("Could not find related definition for : " + entityDataType +
                               ": with name " + attributeName);
  }

  /**
   * Bean introspection covers the type's properties, including inherited ones. Properties without
   * a getter are skipped, and only getters carrying ReferenceAttribute are collected, in
   * descriptor order. A fresh list is built on each call.
   */
  public List<ReferenceAttribute> getReferenceAttributes(DataType entityDataType)
  {
    List<ReferenceAttribute> referenceAtts = new LinkedList<ReferenceAttribute>();

    try
    {
      BeanInfo bean = Introspector.getBeanInfo(entityDataType.getTypeClass());
      for (PropertyDescriptor descriptor : bean.getPropertyDescriptors())
      {
        Method readMethod = descriptor.getReadMethod();
        if (null != readMethod)
        {
          ReferenceAttribute ref;
          if((ref = readMethod.getAnnotation(ReferenceAttribute.class)) != null)
          {
            referenceAtts.add(ref);
          }
        }
      }

      return referenceAtts;
    }
    catch (IntrospectionException e)
    {
      _log.logError("Unable to reflect on type: " + entityDataType, e);
      throw new RuntimeException("Error retrieving reference attributes for type: " + entityDataType, e);
    }
  }

  /**
   * Uses the first included reference whose target class equals the related attribute's entity
   * class. It reads the property named by that reference from the object as an Id, and returns
   * null when no reference matches.
   */
  public Id getReferenceId(Object dataObject, AttributeDefinition relatedAttribute)
  {
    Id id = null;

    List<ReferenceAttribute> referenceAttributes = getReferenceAttributes(getDataType(dataObject));
    for(ReferenceAttribute ref : referenceAttributes)
    {
      if(ref.include() && ref.type().equals(relatedAttribute.getEntityDataType().getTypeClass()))
      {
        PropertyAttributeDefinition definition = (PropertyAttributeDefinition)getDefinition(getDataType(dataObject), ref.name());

        return (Id) definition.getValue(dataObject);
      }
    }

    return id;
  }

  /**
   * Prefers the value returned by the object's own getDataType() method. If that method is
   * missing, the call fails or the result is not a DataType, the DataType of the runtime class is
   * used. A null return is passed through as is.
   */
  private DataType getDataType(Object dataObject)
  {
    DataType dataType = new DataType(dataObject.getClass());

    try
    {

      PropertyDescriptor descriptor = new PropertyDescriptor("dataType",
                                                             dataObject.getClass(),
                                                             "getDataType",
                                                             null);
      dataType = (DataType) descriptor.getReadMethod().invoke(dataObject);
    }
    catch (IntrospectionException e)
    {
    }
    catch (IllegalArgumentException e)
    {
    }
    catch (IllegalAccessException e)
    {
    }
    catch (InvocationTargetException e)
    {
    }
    catch (ClassCastException e)
    {
    }

    return dataType;
  }

  /**
   * For an Id-valued definition, the getter of the named property on the entity class is checked
   * for ReferenceAttribute; its type() is the answer when present. Any other value type is
   * rejected.
   */
  public DataType getIdDataType(PropertyAttributeDefinition idDefinition)
  {
    if(idDefinition.isIdValueType())
    {
      try
      {
        PropertyDescriptor descriptor = new PropertyDescriptor(idDefinition.getName(),
                                               idDefinition.getEntityDataType().getTypeClass());
        ReferenceAttribute ref = descriptor.getReadMethod().getAnnotation(ReferenceAttribute.class);
        // Use the data type of the definition, if no reference is found.
        return null == ref ?
               idDefinition.getEntityDataType() :
               new DataType(ref.type());
      
      }
      catch (IntrospectionException e)
      {
        _log.logError("Unable to access id setter for attribute: " + idDefinition.getName() +
                                   " on " + idDefinition.getEntityDataType(),
                                     e);
        throw new RuntimeException("Error retrieving data type for Id attribute " + idDefinition.getName(), e);
      }
    }
    else
    {
      throw new IllegalArgumentException("Definition must have an Id or Term ValueType, was " + idDefinition.getValueType());
    }
  }
  
  /**
   * Relationships failing the license check are not registered at all, so they appear in neither
   * map. The Relationship class is created through its no-argument constructor. A repeated
   * type-and-name pair replaces the earlier namespace entry.
   */
  @SuppressWarnings("unchecked")
  private void registerRelationship(DataType entityDataType,
                                     RelationshipDescriptor.DescriptorItem relObj) throws Exception
  {
    if(checkLicense(relObj))
    {
      Set<RelationshipAttributeDefinition> aSet = null;

      if (_relDefMap.containsKey(entityDataType))
      {
        aSet = _relDefMap.get(entityDataType);
      }
      else
      {
        aSet = new HashSet<RelationshipAttributeDefinition>();
        _relDefMap.put(entityDataType, aSet);
      }
      
      Relationship r = (Relationship) Class.forName(relObj.getClassName()).newInstance();
      r.setName(relObj.getName());
      
      BaseRelationshipDefinition baseReldef = new BaseRelationshipDefinition();
      baseReldef.setName(relObj.getName());
      baseReldef.setLabel(relObj.getLabel());
      baseReldef.setDescription(relObj.getDescription());
      baseReldef.setDataType(entityDataType);
      baseReldef.setRelationship(r);
      aSet.add(baseReldef);

      _namespaceDefMap.put(entityDataType.getName() + "." + relObj.getName(), baseReldef);
    }
  }

  /**
   * Only the name "ims_adv_goal_association" is gated, on the ENTERPRISE_OUTCOMES component; every
   * other relationship passes.
   */
  private boolean checkLicense(RelationshipDescriptor.DescriptorItem relObj)
  {
    boolean hasLicense = true;

    if(relObj.getName().equals("ims_adv_goal_association") &&
       !LicenseComponent.ENTERPRISE_OUTCOMES.isAvailable())
    {
      hasLicense = false;
    }

    return hasLicense;
  }

  private AttributeDefinition getRelationshipDefinition(DataType entityDataType, String name)
  {
    return _namespaceDefMap.get(entityDataType.getName() + "." + name);
  }

  public Set<RelationshipAttributeDefinition> getRelationshipDefinitions(DataType entityDataType)
  {
    if (null == entityDataType)
    {
      throw new NullPointerException("dataType is null");
    }

    // An unregistered type yields an empty set rather than null. The result is read-only, so
    // callers cannot alter the registry through it.
    Set<RelationshipAttributeDefinition> defs = _relDefMap.get(entityDataType);
    if (defs == null)
    {
      defs = Collections.emptySet();
    }

    return Collections.unmodifiableSet(defs);
  }

  /**
   * Collects the distinct classes named by included references; excluded references are ignored,
   * and a type with none gives an empty set.
   */
  public Set<DataType> getRelatedEntityDataTypes(DataType sourceEntityDataType)
  {
    List<ReferenceAttribute> refAtts = getReferenceAttributes(sourceEntityDataType);

    Set<DataType> relatedTypes = new HashSet<DataType>();

    for(ReferenceAttribute attribute : refAtts)
    {
      if(attribute.include())
      {
        relatedTypes.add(new DataType(attribute.type()));
      }
    }

    return relatedTypes;
  }
}
