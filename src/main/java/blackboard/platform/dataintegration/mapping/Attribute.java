package blackboard.platform.dataintegration.mapping;

import blackboard.platform.LicenseComponent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An attribute on an Operation. This represents a single field that
 * can be populated on that object.
 *
 */
@Target(value = ElementType.FIELD)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface Attribute
{
  /** The name of the key to be used to populate the Maps coming into the Operation object. */
  String value();

  /** This is true if this attribute must be present in the GeneratedMap for this Operation (on insert). */
  boolean requiredForInsert() default false;

  /** If this field can be updated. If not, it's only populated on insert. */
  boolean canUpdate() default true;

  /** If this field is a uniqueness constraint (intended for debugging). */
  boolean unique() default false;

  /** If the value for this field can be null (intended for debugging). */
  boolean nullable() default true;

  /** If this field is a dependency in the topological sort (intended for debugging). */
  boolean dependency() default false;

  /** if this field is dependent upon or generated from another record, a.k.a "locked" (intended for debugging) */
  boolean locked() default false;

  /** Specifies what licenses (if any) are required to use this attribute, IN ADDITION TO the license for the LearnObjectType. */
  LicenseComponent[] licenses() default {};

  /**
   * if localized, this is the bundle name
   * @see blackboard.util.BundleUtil
   */
  String bundle() default "";

  /** *
   * if localized, this is the bundle resource key
   * @see blackboard.util.BundleUtil
   */
  String bundleKey() default "";
}
