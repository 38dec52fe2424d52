/*
 * Builds the effective attribute mappings for an object mapping and applies them to a persist
 * operation. computeAttributeMappings merges the SIS object type's defaults with the stored
 * customizations loaded through the DAO. mapAttributes walks the learn object type's persistable
 * attributes. For each one it evaluates the mapping's script with the SIS object and the
 * integration bound, converts the result to the attribute's type, and sets it through a
 * SettableValue property of the operation. Object types are looked up through
 * DataIntegrationObjectMappingManagerFactory on each call, and the only field is the DAO made in
 * the constructor.
 */
package blackboard.platform.dataintegration.mapping.impl;

import blackboard.data.SettableValue;
import blackboard.persist.Id;
import blackboard.platform.dataintegration.DataIntegration;
import blackboard.platform.dataintegration.DataIntegrationLogFactory;
import blackboard.platform.dataintegration.mapping.AttributeMetadata;
import blackboard.platform.dataintegration.mapping.DataIntegrationAttributeMapping;
import blackboard.platform.dataintegration.mapping.DataIntegrationAttributeMapping.InvalidDataRule;
import blackboard.platform.dataintegration.mapping.DataIntegrationAttributeMappingManager;
import blackboard.platform.dataintegration.mapping.DataIntegrationLearnObjectType;
import blackboard.platform.dataintegration.mapping.DataIntegrationObjectMapping;
import blackboard.platform.dataintegration.mapping.DataIntegrationObjectMappingManager;
import blackboard.platform.dataintegration.mapping.DataIntegrationObjectMappingManagerFactory;
import blackboard.platform.dataintegration.mapping.DataIntegrationSISObjectType;
import blackboard.platform.dataintegration.mapping.MappingScriptMetadata;
import blackboard.platform.dataintegration.operationdefinition.PersistOperation;
import blackboard.platform.script.ScriptManagerFactory;
import blackboard.util.ReflectionUtil;
import blackboard.util.StringUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the user-customized attribute mappings and fills persist operations from SIS objects by
 * running each attribute's mapping script. The SIS object types supply the default mappings and the
 * built-in scripts.
 */
public class DataIntegrationAttributeMappingManagerImpl implements DataIntegrationAttributeMappingManager
{
  /**
   * Names under which a mapping script finds its inputs.
   */
  private static final String BINDING_DATA = "data";
  /**
   * Scripts written against these two binding names would no longer find their inputs if the names
   * changed.
   */
  private static final String BINDING_INTEGRATION = "integration";

  /**
   * One DAO per manager instance, used to load, persist and delete the customized mappings.
   */
  private DataIntegrationAttributeMappingDAO _dao;

  public DataIntegrationAttributeMappingManagerImpl()
  {
    _dao = new DataIntegrationAttributeMappingDAO();
  }

  @Override
  public Map<String, DataIntegrationAttributeMapping> loadCustomizedMappings(Id dataIntegrationObjectMappingId)
  {
    Map<String, DataIntegrationAttributeMapping> result = new HashMap<String, DataIntegrationAttributeMapping>();
    // A mapping that is not stored yet has no customizations.
    if (Id.isValidPkId(dataIntegrationObjectMappingId))
    {
      // Keyed by attribute name, so if two stored rows share a name, the one the DAO returns later
      // wins.
      for (DataIntegrationAttributeMapping mapping : _dao.loadByObjectMappingId(dataIntegrationObjectMappingId))
      {
        result.put(mapping.getAttributeName(), mapping);
      }
    }
    // Returns an empty map rather than null when the id is invalid or nothing is stored, so
    // callers can putAll it directly.
    return result;
  }

  @Override
  public Map<String, DataIntegrationAttributeMapping> computeAttributeMappings(DataIntegrationObjectMapping dataIntegrationObjectMapping,
                                                                             DataIntegration dataIntegration)
  {
    Map<String, DataIntegrationAttributeMapping> result = new HashMap<String, DataIntegrationAttributeMapping>();
    // The SIS type is resolved by the name held on the object mapping, and its defaults depend on
    // both the learn object type and the integration.
    DataIntegrationSISObjectType sisType = getObjectMappingManager().getSisObjectType(dataIntegrationObjectMapping.getSisObjectType());
    Map<String, DataIntegrationAttributeMapping> defaults =
        sisType.getDefaultAttributeMappings(dataIntegrationObjectMapping.getLearnObjectType(), dataIntegration);
    // A SIS type may return null defaults, and then only the customizations make up the result.
    if (defaults != null)
    {
      result.putAll(defaults);
    }
    // Customizations replace the defaults of the same attribute.
    result.putAll(loadCustomizedMappings(dataIntegrationObjectMapping.getId()));
    // Example: defaults for attributes a and b plus a customization for b give a from the default
    // and b from the customization.
    return result;
  }

  @Override
  public void removeMapping(DataIntegrationAttributeMapping mapping)
  {
    // After the row is deleted, the cached mapping list keyed by the mapping's object id is
    // flushed.
    _dao.deleteById(mapping.getId());
    DataIntegrationAttributeMappingCache.getInstance().flushMappingList(mapping.getDataIntegrationObjectId());
  }

  @Override
  public void removeMappings(List<DataIntegrationAttributeMapping> mappings)
  {
    // One delete and one cache flush per mapping. An empty list does nothing.
    for (DataIntegrationAttributeMapping mapping : mappings)
    {
      removeMapping(mapping);
    }
  }

  @Override
  public void saveMapping(DataIntegrationAttributeMapping mapping)
  {
    _dao.persist(mapping);
  }

  @Override
  public void saveMappings(List<DataIntegrationAttributeMapping> mappings)
  {
    // Persists the mappings one by one through saveMapping. An empty list does nothing.
    for (DataIntegrationAttributeMapping mapping : mappings)
    {
      saveMapping(mapping);
    }
  }

  @Override
  public List<MappingScriptMetadata> getBuiltInMappingScriptMetadata()
  {
    List<MappingScriptMetadata> result = new ArrayList<MappingScriptMetadata>();
    // Concatenates the metadata of all SIS types in the order getAllSISObjectTypes returns them.
    // Types with null metadata add nothing.
    for (DataIntegrationSISObjectType sisType : getObjectMappingManager().getAllSISObjectTypes())
    {
      List<MappingScriptMetadata> metadata = sisType.getMappingScriptMetadata();
      if (metadata != null)
      {
        result.addAll(metadata);
      }
    }
    return result;
  }

  @Override
  public String getBuiltInMappingScript(String scriptName)
  {
    // The first SIS object type that knows the name supplies the script.
    for (DataIntegrationSISObjectType sisType : getObjectMappingManager().getAllSISObjectTypes())
    {
      String script = sisType.getMappingScript(scriptName);
      if (script != null)
      {
        return script;
      }
    }
    // Reached when no SIS type has a script of that name.
    return null;
  }

  /**
   * Every attribute of the learn object type that has a mapping gets the result of its script. An
   * attribute that is not updated on change is listed among the operation's ignore-on-update
   * fields. Invalid data is handled by the mapping's rule: SkipRecord makes the result false,
   * SkipAttribute leaves the attribute unset, UseDefault runs the default mapping of the SIS
   * object type instead.
   */
  @Override
  public boolean mapAttributes(DataIntegrationObjectMapping dataIntegrationObjectMapping, Object sisObject,
                               PersistOperation persistOperation, DataIntegration dataIntegration) throws Exception
  {
    DataIntegrationObjectMappingManager omm = getObjectMappingManager();
    DataIntegrationLearnObjectType learnType = omm.getLearnObjectType(dataIntegrationObjectMapping.getLearnObjectType());
    DataIntegrationSISObjectType sisType = omm.getSisObjectType(dataIntegrationObjectMapping.getSisObjectType());
    // Customizations already override defaults in this map. The separate defaults map below is
    // fetched lazily, only when a UseDefault rule needs a fallback, and at most once per call.
    Map<String, DataIntegrationAttributeMapping> mappings = computeAttributeMappings(dataIntegrationObjectMapping, dataIntegration);
    Map<String, DataIntegrationAttributeMapping> defaults = null;

    List<String> ignoreOnUpdate = new ArrayList<String>();
    // Only attributes the learn type exposes for persist operations are considered. Mappings under
    // other names are ignored, and attributes without a mapping are left untouched.
    for (AttributeMetadata metadata : learnType.getAttributeMetadataForPersistOperation().values())
    {
      DataIntegrationAttributeMapping mapping = mappings.get(metadata.getName());
      if (mapping == null)
      {
        continue;
      }
      // The ignore-on-update entry is added before evaluation, so it stays even if the attribute
      // is then skipped for invalid data.
      if (!mapping.isUpdatedOnChange())
      {
        ignoreOnUpdate.add(metadata.getName());
      }

      Object value;
      try
      {
        // Both script failures and conversion failures land in the catch below. For example, a
        // script returning "abc" for an Integer attribute makes Integer.valueOf throw.
        value = convert(evalMapping(mapping, sisType, sisObject, dataIntegration), metadata.getType());
      }
      catch (Exception e)
      {
        InvalidDataRule rule = mapping.getInvalidDataRule();
        DataIntegrationLogFactory.getInstanceByDataIntegration(dataIntegration).logWarning(
            String.format("Invalid data for attribute [%s]: %s", metadata.getName(), e.getMessage()));
        // Returning false leaves any attributes already set on the operation in place and skips
        // setting the ignore-on-update fields.
        if (rule == InvalidDataRule.SkipRecord)
        {
          return false;
        }
        // Any rule other than SkipRecord or UseDefault, null included, moves on to the next
        // attribute.
        if (rule != InvalidDataRule.UseDefault)
        {
          continue;
        }
        if (defaults == null)
        {
          defaults = sisType.getDefaultAttributeMappings(dataIntegrationObjectMapping.getLearnObjectType(), dataIntegration);
        }
        // With no default for this attribute, it is left unset, as with SkipAttribute.
        DataIntegrationAttributeMapping defaultMapping = defaults == null ? null : defaults.get(metadata.getName());
        if (defaultMapping == null)
        {
          continue;
        }
        // A failure in the default mapping is not caught here and propagates out of mapAttributes.
        value = convert(evalMapping(defaultMapping, sisType, sisObject, dataIntegration), metadata.getType());
      }

      @SuppressWarnings("unchecked")
      SettableValue<Object> sv = (SettableValue<Object>) ReflectionUtil.getPropertyValue(metadata.getName(), persistOperation);
      sv.set(value);
    }
    // Replaces the operation's ignore-on-update list with the names gathered above, which may be
    // empty.
    persistOperation.setIgnoreOnUpdateFields(ignoreOnUpdate);
    return true;
  }

  @Override
  public Object runMappingScript(String scriptName, DataIntegrationLearnObjectType learnObjectType,
                                 DataIntegrationSISObjectType sisObjectType, Object sisObject,
                                 DataIntegration dataIntegration) throws Exception
  {
    // Evaluates the SIS type's built-in script of that name with the same data and integration
    // bindings used for attribute mapping. No custom script is consulted.
    return evalScript(sisObjectType.getMappingScript(scriptName), sisObject, dataIntegration);
  }

  private Object evalMapping(DataIntegrationAttributeMapping mapping, DataIntegrationSISObjectType sisType,
                             Object sisObject, DataIntegration dataIntegration)
  {
    // A user's own script takes the place of the built-in one.
    String script = StringUtil.notEmpty(mapping.getCustomScript()) ? mapping.getCustomScript()
                                                                   : sisType.getMappingScript(mapping.getScriptName());
    return evalScript(script, sisObject, dataIntegration);
  }

  private Object evalScript(String script, Object sisObject, DataIntegration dataIntegration)
  {
    // A new binding map is built for every evaluation.
    Map<String, Object> bindings = new HashMap<String, Object>();
    bindings.put(BINDING_DATA, sisObject);
    bindings.put(BINDING_INTEGRATION, dataIntegration);
    return ScriptManagerFactory.getInstance().evalScript(script, bindings);
  }

  /**
   * Converts a script result to the type of the operation attribute.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  private static Object convert(Object value, Type type)
  {
    // Null passes through for every target type, so an attribute can be set to null.
    if (value == null)
    {
      return null;
    }
    if (type instanceof ParameterizedType)
    {
      // A list attribute takes a script array or list, element by element.
      Type elementType = ((ParameterizedType) type).getActualTypeArguments()[0];
      List<Object> result = new ArrayList<Object>();
      for (Object element : (List<?>) value)
      {
        result.add(convert(element, elementType));
      }
      return result;
    }
    Class<?> cls = (Class<?>) type;
    // A value that already has the target type, subclasses included, is returned as is.
    if (cls.isInstance(value))
    {
      return value;
    }
    if (cls == String.class)
    {
      // Whole-valued numbers lose the fraction: 3.0 becomes "3", while 3.5 stays "3.5".
      return (value instanceof Number && ((Number) value).doubleValue() == ((Number) value).longValue())
          ? String.valueOf(((Number) value).longValue()) : String.valueOf(value);
    }
    if (cls == Boolean.class)
    {
      // Any text other than "true", in any letter case, gives false, so "yes" or 1 become false.
      return Boolean.valueOf(String.valueOf(value));
    }
    if (cls == Integer.class)
    {
      // Numbers are narrowed without rounding or a range check, so 7.9 becomes 7. Strings must
      // parse exactly, so "7.9" throws NumberFormatException.
      return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(String.valueOf(value));
    }
    if (cls == Long.class)
    {
      return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(String.valueOf(value));
    }
    if (cls == Float.class)
    {
      return value instanceof Number ? ((Number) value).floatValue() : Float.valueOf(String.valueOf(value));
    }
    if (cls == Double.class)
    {
      return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(String.valueOf(value));
    }
    // A Date, or a number read as epoch milliseconds, becomes a Calendar in the default time zone.
    // A string for a Calendar falls through to the exception below.
    if (cls == Calendar.class && (value instanceof Date || value instanceof Number))
    {
      Calendar cal = Calendar.getInstance();
      cal.setTimeInMillis(value instanceof Date ? ((Date) value).getTime() : ((Number) value).longValue());
      return cal;
    }
    if (cls.isEnum())
    {
      // The text must match a constant name exactly, otherwise valueOf throws
      // IllegalArgumentException.
      return Enum.valueOf((Class<Enum>) cls, String.valueOf(value));
    }
    // Any other target type is unsupported, and mapAttributes treats this like a script failure.
    throw new IllegalArgumentException(String.format("Cannot convert [%s] to %s", value, cls.getName()));
  }

  private static DataIntegrationObjectMappingManager getObjectMappingManager()
  {
    // Looked up on each call rather than kept in a field.
    return DataIntegrationObjectMappingManagerFactory.getInstance();
  }
}
