package blackboard.persist.metadata;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.metadata.service.AttributeDefinitionDbLoader;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;
import blackboard.platform.security.SecurityUtil;

/**
 * Utility class that provides some functionality for the AttributeDefinition interface.
 *
 *
 * @see AttributeDefinition
 * @see PropertyAttributeDefinition
 * @see Relationship
 */
public class AttributeDefinitionUtil
  {

  /**
   * Returns <code>true</code> if the given attribute definition is user-facing, if this attribute definition
   * is non-enumerated property type of ValueType.Id, or of ValueType.Enum, then it is not shown to a user.
   *
   * @return <code>true</code> if this attribute is user-facing.
   */
  public static boolean isUserDisplayed(AttributeDefinition def)
    {
    if (def instanceof PropertyAttributeDefinition)
      {
      PropertyAttributeDefinition propertyDef = (PropertyAttributeDefinition)def;
      // An Id property is hidden unless it is enumerated. Enum properties are always hidden.
      if (!propertyDef.isEnumerated() &&
          (propertyDef.getValueType() == PropertyAttributeDefinition.ValueType.Id))
        return false;
      if (propertyDef.getValueType() == PropertyAttributeDefinition.ValueType.Enum)
        return false;
      }
    // Relationships and other non-property definitions are always shown.
    return true;
    }

  /**
   * Convert the value to the correct type and returns it.
   *
 * @param def AttributeDefinition for the desired type
 * @param value String value of the attribute
  * @return Returns converted value to the correct type.
   * @throws PersistenceException
   */
  public static Object convertValue(PropertyAttributeDefinition def, String value)
      throws PersistenceException
    {
     // A single value is wrapped in a one-element array, so a null value takes the per-type path,
     // not the empty-array path.
     return convertValue(def, new String [] { value });
    }


  public static Object convertValue(PropertyAttributeDefinition def, String[] value)
      throws PersistenceException
    {
    Object obj = null;
    // A null or empty array gives null, and so does an unset Id.
    if ((null == value) || (value.length == 0))
      return null;

    if (def.isIdValueType())
      {
      // A null or empty string gives UNSET_ID instead of null.
      if (value[0] != null && value[0].length() > 0)
        {
        obj = Id.generateId(def.getEntityDataType(), value[0]);
        }
      else
        obj = Id.UNSET_ID;
      }
    else
      {
      switch (def.getValueType())
        {
        // UniqueId falls through and is kept as the raw string, like the string types.
        case UniqueId:

        case TinyString:
        case ShortString:
        case MediumString:
        case LongString:
        case UnlimitedString:
          if (value != null)
            obj = value[0];
          break;

        case Integer:
          if (value[0] != null && value[0].length() > 0)
            obj = new Integer(value[0]);
          break;

        case Float:
          if (value[0] != null && value[0].length() > 0)
            obj = new Float(value[0]);
          break;

        case Long:
          if (value[0] != null && value[0].length() > 0)
            obj = new Long(value[0]);
          break;

        case Date:
        case Time:
        case DateTime:
          // date and time values are not converted
          break;

        case Boolean:
          // Only "true", ignoring case, gives true; null and any other text give false. The result
          // is autoboxed.
          obj = Boolean.valueOf(value[0]).booleanValue();
          break;

        default:
          // FormattedText, Enum, LoadableUserId and LoadableCourseId are not converted and end up
          // here.
          throw new PersistenceException("Value type :" + def.getValueType() + " not supported.");
        }
      }

    return obj;
    }


  /**
   * Verifies if this attribute can be accessed by current user. By default
   * all attributes can be accessed by current user. User need secure data view entitlement
   * if i would like to access secured data from a secure custom data type.
   *
   * @param attribute instance of attribute to be verified
   * @return flag representing verification result
   */
  public static boolean isAccessibleByUser(AttributeDefinition attribute)
    {
    boolean visible = true;
    if (attribute.isSecure())
      {
      // The key comes from the registry, for example "caliper.<key>.secure_data.VIEW". Attributes
      // that are not secure are always visible.
      String entitlement =
          "caliper."
          + EntityTypeRegistryFactory.getInstance().getKey(attribute.getEntityDataType())
          + ".secure_data.VIEW";
      visible = SecurityUtil.userHasEntitlement(entitlement);
      }
    return visible;
    }


  /**
   *  Get max chars allowed for this property.
   * @param attributeName
   * @param attributeDataType
   * @return max chars, or -1 if there is no known limit or the attribute is not found
   */
  public static int getAttributeDefinitionMaxChars(String attributeName, DataType attributeDataType)
      throws PersistenceException 
    {
    int maxLength = -1;

    try
      {
      PropertyAttributeDefinition ad = AttributeDefinitionDbLoader.Default.getInstance()
          .loadByAttributeNameDataType(attributeName, attributeDataType);

      PropertyAttributeDefinition.ValueType type = ad.getValueType();

      // Only these three types have a known limit; every other type keeps -1.
      switch (type)
        {
        // 256 for a UniqueId, 100 for a ShortString, 255 for a MediumString.
        case UniqueId:
          maxLength = 256;
          break;
        case ShortString:
          maxLength = 100;
          break;
        case MediumString:
          maxLength = 255;
          break;
        }
      }
    catch (KeyNotFoundException knfe)
      {
      // unknown attribute: no limit
      }
    catch (PersistenceException pe)
      {
      throw pe;
      }

    return maxLength;
    }

  }
