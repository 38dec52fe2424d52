package blackboard.util.lang;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks the class as part of a prerelease API (feature or integration).
 * Items marked with this annotation are not considered finalized and are
 * subject to change.
 */
@Retention(RetentionPolicy.CLASS)
public @interface Prerelease {}
