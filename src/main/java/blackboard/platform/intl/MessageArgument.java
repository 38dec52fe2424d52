package blackboard.platform.intl;

import blackboard.base.BbEnum;

/**
 * In order to handle a message to the user, we must keep both
 * the object and the object's type.  The object is used to place
 * into the formatted string, and the type is the identifier of
 * the type {string, number, date}.
 *
 */
public class MessageArgument
{
  private Object _object          = null;
  private Type   _objType         = null;
  private String _style           = null;

  /**
   * These are the MessageFormat style names: short, medium, long and full apply to date and time,
   * and currency, percent and integer apply to number.
   */
  public final static String SHORT_STYLE = "short";
  public final static String MEDIUM_STYLE = "medium";
  public final static String LONG_STYLE = "long";
  public final static String FULL_STYLE = "full";

  public final static String CURRENCY_STYLE = "currency";
  public final static String PERCENT_STYLE = "percent";
  public final static String INTEGER_STYLE = "integer";

 /**
  * Create a new MessageArgument object
  *
  * @param obj      the argument value
  * @param objType  the argument type
  */
 public MessageArgument(Object obj, Type objType)
 {
    this(obj, objType, null);
 }

 /**
  * The style is only written into a tag when the type has a non-empty argument value, so a style
  * on STRING has no effect.
  */
 public MessageArgument(Object obj, Type objType, String style)
 {
    _object = obj;
    _objType = objType;
    _style = style;
 }

  /**
   * Returns the Object contained in this MessageArgument.
   *
   * @return Object Generic object.
   */

  public Object getObject()
  {
    return( _object );
  }

  /**
   * Returns the object type for this MessageArgument.
   *
   * @return MessageArgument.Type The object type.
   */

  public Type getObjectType()
  {
    return( _objType );
  }

  /**
   * Returns the object style for this MessageArgument.
   *
   * @return String The object style.
   */

  public String getObjectStyle()
  {
    return( _style );
  }

  public static final class Type extends BbEnum
  {
    private final String _argValue;

    /**
     * The constructor is private, so the constants below are the only types.
     */
    private Type(String enumFieldName, String argValue)
    {
      super(enumFieldName);

      _argValue = argValue;
    }

    public String getArgumentValue()
    {
      return _argValue;
    }

    public static Type[] getValues()
    {
      return (Type[])BbEnum.getValues(Type.class);
    }

    /**
     * Throws IllegalArgumentException when the name matches none of the constants.
     */
    public static Type fromExternalString(String externalString) throws
                     IllegalArgumentException
    {
      return (Type)BbEnum.fromExternalString(externalString, Type.class);
    }

    //
    // Strings
    //

    private static final String STRING_STR = "";
    /**
     * These values become the type part of a MessageFormat tag, so they must stay valid
     * MessageFormat type names.
     */
    private static final String NUMBER_STR = "number";
    private static final String DATE_STR   = "date";
    private static final String TIME_STR   = "time";
    private static final String CHOICE_STR = "choice";

    //
    // Public constants
    //

    public static final Type STRING = new Type("STRING", STRING_STR);
    public static final Type NUMBER = new Type("NUMBER", NUMBER_STR); 
    public static final Type DATE   = new Type("DATE", DATE_STR);
    public static final Type TIME   = new Type("TIME", TIME_STR);
    /**
     * A choice tag needs its choice pattern, so a CHOICE argument should be given that pattern as
     * its style.
     */
    public static final Type CHOICE = new Type("CHOICE", CHOICE_STR);
  }

}
