package blackboard.persist.metadata;

import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.EnumValueMapping;

/**
 * Defines the interface for an AttributeDefinition. The implementation of this interface does
 * not directly correspond to attribute definitions as they are found in the system. Atttribute
 * definitions are handled at a lower level, but this interface groups together property attributes
 * and relationships into a single unified attribute object. Boilerplate attributes for all entities
 * including id and dataType are also represented here. PropertyAttributeDefinition and
 * Relationship extend this interface.
 *
 * @see PropertyAttributeDefinition
 * @see Relationship
 */
public interface AttributeDefinition
  {
  /**
   * Name of resource bundle containing description and label for this attribute.
   */
  public static final String RESOURCE_BUNDLE = "attribute_definition";


  /**
   * Get the name of this attribute definition. The name is a unique (key) within the context
   * of the parent data type.
   *
   * @return name of the attribute definition
   */
  String getName();

  /**
   * Get the description for this attribute definition. Depending on the
   * environment this may display a user-facing language-specific description
   * or an internal (English) based description.
   *
   * @return description for this attribute
   */
  String getDescription();

  /**
   * Get the label for this attribute definition. Depending on the environment
   * this may display a user-facing language-specific label or an internal
   * (English) based label.
   *
   * @return label for this attribute
   */
  String getLabel();

  /**
   * Returns the data type to which this attribute definition belongs.
   *
   * @return data type of this attribute
   */
  DataType getEntityDataType();

  /**
   * Returns <code>true</code> if this definition holds a set of enumerated data values
   *
   * @return <code>true</code> if this definition holds a list of enumerated data values
   */
  boolean isEnumerated();

  /**
   * Returns <code>true</code> if this definition is a custom definition.
   *
   * @return <code>true</code> if this definition is a custom definition.
   */
  boolean isCustom();

  /**
   * Returns <code>true</code> if this definition is a system definition. System definitions
   * are not visible in the UI and are used internally.
   *
   * @return <code>true</code> if this definition is a system definition
   */
  boolean isSystem();

  /**
   * Returns <code>true</code> if this definition is defined by the core
   * Blackboard application.
   *
   * @return <code>true</code> if this definition is defined by the core Blackboard application
   */
  boolean isCore();

  /**
   * Returns <code>true</code> if this definition represents a programmatically writable or insertable property.  In general
   * automated properties and calculated properties are not writable
   *
   * @return <code>true</code> if this definition is writable
   */
  boolean isWritable();

  /**
   * Returns <code>true</code> if this definition is persisted in the datastore and available to the user via the UI.
   *
   * @return <code>true</code> if this definition is user-visible
   */
  boolean isUserVisible();

  /**
   * Returns <code>true</code> if this attribute is a secure attribute and requires that
   * the value is not returned unless the caller has special entitlements.
   *
   * @return <code>true</code> if this attribute is secure
   */
  boolean isSecure();

  /**
   * Returns <code>true</code> if this attribute is securable. This means that you may add rules to
   * derived value type entitlement for each instance of this data type.
   *
   * @return <code>true</code> if this attribute is securable
   */
  boolean isSecurable();


  /**
   * Returns <code>true</code> if this attribute is required to have a non-empty value before the system
   * can properly operate.
   */
  boolean isSystemRequired();

  /**
   * Returns <code>true</code> if this definition is external. External attributes are
   * active (based on the status) but the underlying attribute definition does not
   * correspond to the data in the database, but must be loaded externally.
   *
   * @return <code>true</code> if this attribute is external
   */
  boolean isExternal();

  /**
   * Returns <code>true</code> if this attribute is available.  Availability as distinguished from the
   * status in that the available flag represents the state, but the status represents the intended
   * state.
   *
   * @return <code>true</code> if the attribute is available
   */
  boolean isAvailable();


  /**
   * Returns the status of this definition.
   *
   * @return status of this definition, not <code>null</code>
   */
  Status getStatus();

  /**
   * Returns the persistent description for this custom attribute definition if
   * available, <code>null</code> otherwise. The result is guaranteed to be <code>null</code> if
   * <code>isCustom()</code> returns <code>false</code>.
   *
   * @return description for this custom attribute, <code>null</code>
   *         if not available or this attribute is not custom.
   */
  String getPersistentDescription();

  /**
   * Returns the persistent label for this custom attribute definition if
   * available, <code>null</code> otherwise. The result is guaranteed to be <code>null</code> if
   * <code>isCustom()</code> returns <code>false</code>.
   *
   * @return label for this custom attribute, <code>null</code> if not
   *         available or this attribute is not custom.
   */
  String getPersistentLabel();

  /**
   * Label for the value type of this attribute.
   */
  String getValueTypeLabel();

  /**
   * String form of this attribute's type.
   */
  String getTypeString();

  /**
   * Implementations override equality so that definitions compare by value, which hash-based
   * collections of definitions need.
   */
  public boolean equals (Object o);

  /**
   * Must agree with equals.
   */
  public int hashCode();

  /**
   * Gives the category of this definition: Core, Custom or System.
   */
  public DefinitionType getDefinitionType();

  /**
   * Enumeration indicating the type of custom definition.
   */
  @EnumValueMapping(values={"Cor","Cus","Sys"})
  public static enum DefinitionType
    {
    /** Custom definitions defined out of box */
    Core,
    /** Definitions that are custom */
    Custom,
    /** Definitions that are internal */
    System
    }

  /**
   * Definition status.
   */
  @EnumValueMapping(values={"Dpl","Def","Dep"})
  public static enum Status
    {
    /** The attribute definition has been deployed and can be used */
    Deployed,

    /** The attribute definition has been defined but not deployed */
    Defined,

    /** The attribute definition has been deprecated and can no longer be used */
    Deprecated,

    }

  }
