package blackboard.platform;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indicates that a particular class or method requires a license - or one of a
 * set of licenses - to function.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.TYPE, ElementType.METHOD })
public @interface LicenseKey
{
  /**
   * Returns the license keys necessary for the annotated type or method. If more
   * than one key is specified, the annotation consumer must take action if any
   * one of the licenses is not honored. If only one key is specified, the
   * annotation consumer must take action if that one or the {@link #any} flag is
   * set.
   * 
   * @return an array of well-known license keys.
   */
  public String[] value();

  /**
   * Assigns special meaning to when more than one key is specified; this
   * parameter is ignored when only one key is specified. If {@code true} then
   * any one of the specified license keys can satisfy the annotation. If
   * {@code false} all licenses must be satisfied.
   * 
   * @return {@code true} if only one of the specified keys is necessary, and
   *         {@code false} if all must be satisfied.
   */
  public boolean any() default false;
}
