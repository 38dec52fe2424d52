package blackboard.util;

/**
 * The string helpers of commons-lang (isBlank, replace, ...) under the project's name.
 */
public class StringUtils extends org.apache.commons.lang.StringUtils
{
}
