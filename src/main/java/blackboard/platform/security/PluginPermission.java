/*
 * Runtime annotation on methods that names the permission type, name and actions that a
 * PermissionInterfaceFactory proxy checks before letting a call through.
 */
package blackboard.platform.security;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for declaring plugin permission requirements
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PluginPermission {
	public String type();
	public String name();
	public String actions();
}
