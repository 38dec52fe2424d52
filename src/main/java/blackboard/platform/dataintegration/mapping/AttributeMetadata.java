package blackboard.platform.dataintegration.mapping;

import blackboard.platform.api.PublicAPI;
import blackboard.util.BundleUtil;
import blackboard.util.StringUtil;

import java.lang.reflect.Type;

/**
 * Represents an attribute in a BaseOperation/LearnObjectType.
 *
 *
 */
@PublicAPI
public class AttributeMetadata
{
  /** The name of the key to use to populate the Map from a data source. */
  private String _name;

  /** The bundle to display this attribute, if localized */
  private String _bundle;

  /** The bundle key to display this attribute, if localized */
  private String _bundleKey;

  /** If this attribute required for an insert on this record. */
  private boolean _requiredForInsert;

  /** If this attribute can be updated. */
  private boolean _canUpdate;

  /** If this field is a uniqueness constraint (intended for debugging). */
  private boolean _unique;

  /** If the value for this field can be null (intended for debugging). */
  private boolean _nullable;

  /** If this field is a dependency in the topological sort (intended for debugging). */
  private boolean _dependency;

  /** if this field is dependent upon or generated from another record, a.k.a "locked" (intended for debugging) */
  private boolean _locked;

  /** the type of element which is contained in this attribute.
   * If the attribute is a collection, this is the type of the elements inside the collection,
   * if it's not a collection, this is the type of the actual attribute*/
  private Type _type;

  /**
   * @return The name of the attribute.
   */
  public String getName()
  {
    return _name;
  }

  /**
   * Set the name of the attribute
   * @param name The name of the attribute
   */
  public void setName(String name)
  {
    // Also used as the key of the metadata map, so duplicate names overwrite one another.
    this._name = name;
  }

  public String getBundle()
  {
    return _bundle;
  }

  public void setBundle(String bundle)
  {
    _bundle = bundle;
  }

  public String getBundleKey()
  {
    return _bundleKey;
  }

  public void setBundleKey(String bundleKey)
  {
    _bundleKey = bundleKey;
  }

  /**
   * First it checks if the _bundle or _bundleKey is available
   * then return localized name
   * otherwise return _name in quotes
   */
  public String getLocalizedName()
  {
    // Both bundle and key must be non-empty. The annotation defaults them to "", so an attribute
    // that is not localized falls back to its quoted name.
    if(StringUtil.notEmpty(_bundle) && StringUtil.notEmpty(_bundleKey))
    {
      return BundleUtil.getMessage(_bundle, _bundleKey);
    }
    else
    {
      // For example, name "user_id" is shown through the common.quoted message rather than a
      // translation.
      return BundleUtil.getFormattedMessage("common", "common.quoted", _name);
    }
  }

  /**
   * @return If this attribute required for an insert on this record.
   */
  public boolean isRequiredForInsert()
  {
    return _requiredForInsert;
  }

  /**
   * Mirrors the annotation's requiredForInsert, which defaults to false.
   */
  public void setRequiredForInsert(boolean requiredForInsert)
  {
    this._requiredForInsert = requiredForInsert;
  }

  /**
   * @return If this attribute can be updated.
   */
  public boolean isCanUpdate()
  {
    return _canUpdate;
  }

  /**
   * Mirrors the annotation's canUpdate, which defaults to true. When false, the attribute is
   * populated only on insert.
   */
  public void setCanUpdate(boolean canUpdate)
  {
    this._canUpdate = canUpdate;
  }

  /**
   * @return If this field is a uniqueness constraint (intended for debugging).
   */
  public boolean isUnique()
  {
    return _unique;
  }

  public void setUnique(boolean unique)
  {
    this._unique = unique;
  }

  /**
   * @return If the value for this field can be null (intended for debugging).
   */
  public boolean isNullable()
  {
    return _nullable;
  }

  /**
   * Mirrors the annotation's nullable, which defaults to true. Only the annotation path applies
   * that default; a bare instance starts false.
   */
  public void setNullable(boolean nullable)
  {
    this._nullable = nullable;
  }

  /** If this field is a dependency in the topological sort (intended for debugging). */
  public void setDependency(boolean dependency)
  {
    this._dependency = dependency;
  }

  /**
   * @return If this field is a dependency in the topological sort (intended for debugging).
   */
  public boolean isDependency()
  {
    return _dependency;
  }

  /**
   * @return if this field is dependent upon or generated from another record, a.k.a "locked" (intended for debugging)
   */
  public boolean isLocked()
  {
    return _locked;
  }

  /** if this field is dependent upon or generated from another record, a.k.a "locked" (intended for debugging) */
  public void setLocked(boolean locked)
  {
    this._locked = locked;
  }

  /**
   * Filled from the first generic type argument of the annotated field. For a collection this is
   * the element type.
   */
  public Type getType()
  {
    return _type;
  }

  public void setType(Type type)
  {
    this._type = type;
  }

}
