package blackboard.platform.security;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation should be used on methods to indicate that we want to perform
 * an access check on an object.
 * 
 */
@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface CheckEntitlements {

  /**
   * The list of entitlements to be checked. 
   * This list assumes an AND operation unless the ANY element is true.
   * 
   * @return
   */
  public String[] value();

  /**
   * Optional setting for checking entitlements - will be set to true only if you
   * want the checking to return 'true' if ANY of the entitlements are found...
   * otherwise, the method default is false, meaning that we AND the entitlements
   * in the result.
   * 
   */
  public boolean any() default false;
}
