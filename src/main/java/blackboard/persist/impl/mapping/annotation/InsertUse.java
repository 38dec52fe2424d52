package blackboard.persist.impl.mapping.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * When a record is inserted, this field notes the Use nature of a given field.
 * * Input - External information used to create a record value and it is not derived later. Examples:
 * Name, Description values.
 * * Output - Derived information. These values are not known and cannot be supplied until a record is
 * successfully added. Examples: auto-increment ids.
 * * None - This field is not involved with this operation. Examples: metadata such as persist timestamps.
 * 
 * Defaults to @Input@
 * 
 * @see Use
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface InsertUse
{
  // Required on the annotation itself; a field without InsertUse keeps the Input default from
  // MappingEntry.
  Use value();
}
