package blackboard.platform.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * {@link PublicAPI} is an annotation introduced on API boundaries that allows documentation of the rationale for the
 * introduction of the API, the level of documentation, and its stability. While generally not required, this
 * annotation signposts to developers the intended usage for the API and the intended change of the API over time.
 *
 */
@Target (ElementType.TYPE) @Retention (RetentionPolicy.RUNTIME)
public @interface PublicAPI
{
  /**
   * The intended visibility of the API. Default of {@link Visibility#Documented}.
   * 
   * @return Visibility declaration.
   */
  Visibility visibility() default Visibility.Documented;
  
  /**
   * Reflection of the intended volatility of an API. Default of {@link Volatility#Stable}.
   * 
   * @return Intended volatility of API.
   */
  Volatility volatility() default Volatility.Stable;
  
  /**
   * Free text documentation intended for internal development use as to the intended audience for the API, the reason for its
   * exposure, and the intended usage. Default of {@code ""}.
   * 
   * @return Free-text documentation as to the intended usage of the API.
   */
  String rationale() default "";
}
