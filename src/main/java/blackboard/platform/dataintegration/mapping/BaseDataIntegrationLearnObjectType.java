package blackboard.platform.dataintegration.mapping;

import blackboard.platform.LicenseComponent;
import blackboard.platform.dataintegration.DataIntegrationLogFactory;
import blackboard.platform.dataintegration.operationdefinition.PersistOperation;
import blackboard.platform.dataintegration.operationdefinition.PersistType;
import blackboard.platform.dataintegration.operationdefinition.RemoveType;
import blackboard.util.ReflectionUtil;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Common base for learn object types.
 * Used to scan objects annotated with Attributes and only return the ones which should be returned.
 *
 */
public abstract class BaseDataIntegrationLearnObjectType implements DataIntegrationLearnObjectType
{
  /**
   * The metadata for the attributes, cached after the first lookup.
   */
  private Map<String, AttributeMetadata> _attributeMetadata = null;

  /**
   * Builds (once) the metadata of all Attribute-annotated fields on this type's
   * persist operation, skipping attributes whose required licenses are unavailable.
   */
  public Map<String, AttributeMetadata> getAttributeMetadataForPersistOperation()
  {
    // Built once per instance and then reused, so license changes after the first call are not
    // reflected.
    if (_attributeMetadata == null)
    {
      Map<String, AttributeMetadata> result = new HashMap<String, AttributeMetadata>();

      // A null operation caches an empty map permanently.
      PersistOperation op = getNewPersistOperation();
      if (op != null)
      {
        //collect the Attribute annotations on the fields of the operation.
        Class<?> clazz = op.getClass();
        List<Field> fields = ReflectionUtil.getAllFields(clazz, Object.class);
        for (Field field : fields)
        {
          try
          {
            Attribute attr = field.getAnnotation(Attribute.class);
            if (attr == null)
            {
              // skip this one, it's not an attribute
              continue;
            }

            // check if we have any license
            LicenseComponent[] licenses = attr.licenses();
            // Unlicensed attributes are left out of the map entirely. When several licenses are
            // listed, any one being available is enough.
            if (licenses.length == 0 || hasLicense(licenses))
            {
              AttributeMetadata md = new AttributeMetadata();
              md.setName(attr.value());
              md.setCanUpdate(attr.canUpdate());
              md.setRequiredForInsert(attr.requiredForInsert());
              md.setUnique(attr.unique());
              md.setNullable(attr.nullable());
              md.setDependency(attr.dependency());
              md.setLocked(attr.locked());
              md.setBundle(attr.bundle());
              md.setBundleKey(attr.bundleKey());

              // getActualTypeArguments() returns the generic type parameters of the field;
              // attributes have a single parameter, which is taken as the attribute's type.
              ParameterizedType t = (ParameterizedType)field.getGenericType();
              // A field whose type is not generic fails this cast. It is logged and skipped, and
              // the other fields are still read.
              md.setType(t.getActualTypeArguments()[0]);

              // A later field with the same name replaces an earlier one.
              result.put(md.getName(), md);
            }
          }
          catch (Exception e)
          {
            DataIntegrationLogFactory.getSystemInstance().logError("Error reading attribute metadata:" + field.getName(), e);
          }
        }
      }

      _attributeMetadata = result;
    }

    return _attributeMetadata;
  }

  private boolean hasLicense(LicenseComponent[] licenses)
  {
    for (LicenseComponent license : licenses)
    {
      if (license.isAvailable())
      {
        return true;
      }
    }

    return false;
  }

  /**
   * default
   */
  public boolean supportsRemoveType(RemoveType removeType)
  {
    return true;
  }

  /**
   * default
   */
  public boolean supportsPersistType(PersistType persistType)
  {
    return true;
  }
}
