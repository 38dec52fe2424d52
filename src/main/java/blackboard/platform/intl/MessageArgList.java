package blackboard.platform.intl;

import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Maps argument names to message argument tags and keeps a Vector of
 * the argument objects for the message.
 *
 */
public class MessageArgList
{

  private int _iArgCount = 0;

  private final Vector<Object> _vMsgArgs = new Vector<Object>();

  private final Map<String, String> _argsList = new Hashtable<String, String>();


 /**
  * Add a MessageArgument to the list of arguments to the message.
  * If the argName already exists in the list it will not be added.
  *
  * The argName is mapped to a tag {#}, {#, type} or {#, type, style}
  * that is placed in the message.  The argument Object is cached in a Vector.
  *
  * @param keyStr    Name of the argument to be mapped to messaage.
  * @param msgArg    MessageArgument to be mapped to message.
  */
  public void put(String keyStr, MessageArgument msgArg)
  {
    // A repeated name is ignored entirely. The first argument keeps its tag and no index is
    // consumed.
    if (!_argsList.containsKey(keyStr))
    {
      _vMsgArgs.addElement(msgArg.getObject());
      // The tag is built before the count is incremented, so the first argument gets {0}. This
      // matches its position in the object vector.
      String argTag = getArgTag(msgArg);
      _argsList.put(keyStr, argTag);
      _iArgCount++;
    }
  }


 /**
  * Returns the argument tag for the specified argName.
  * ArgName is the placeholder inserted in the text
  * instead of the actual argument value in the str.properties
  * file.
  *
  * @return String the argument tag
  */
  public String get(String keyStr)
  {
    return (String)_argsList.get(keyStr);
  }


 /**
  * Returns the number of arguments added with put() or merged by addArgList().
  *
  * @return int Number of arguments in the message.
  */
  public int size()
  {
    // Counts arguments added through put() and objects merged by addArgList.
    return( _iArgCount );
  }

   /**
    * Get the arguments objects that are to be placed into the message
    * Returns the Vector of argument objects.
    *
    * @return Object []Argument Values for the message.
    */
  public Object [] getArgObjects()
  {
    // Objects come back in the order they were put, which is the order their tag indexes refer to.
    return( _vMsgArgs.toArray() );
  }

 /**
  * Get the argument tag for this MessageArgument.  The argument tag
  * of the MessageArgument will be set as {#}, {#, type} or {#, type, style}.
  * This determines how to output the argument with text.
  *
  */
  private String getArgTag(MessageArgument msgArg)
  {
    // Example: a first argument of NUMBER type with "currency" style gives "{0, number,
    // currency}". A STRING argument has an empty type, so it gets a bare "{0}" and its style is
    // dropped.
    String argTag = new String("{" + _iArgCount);   // argTag = {#
    {
    // Get the argument object type, that is, number, date, etc...
    //
     String objType   = msgArg.getObjectType().getArgumentValue();
     String objStyle  = msgArg.getObjectStyle();

    // If objType is not empty then add it to the argTag
    // [i.e. {1}, {1, number}.
    //
     if ( objType != null && objType.length() > 0 )
     {
      argTag +=  ", " + objType;
      if ( objStyle != null && objStyle.length() > 0 )
      {
       argTag +=  ", " + objStyle;
      }
     }
    }
    argTag +=  "}";  // Close the argTag.

    return( argTag );
  }

 /**
  * Return the argument names of this list.
  */
  private Set<String> getKeys()
  {
    return( _argsList.keySet() );
  }

 /**
  * Add another MessageArgList to an existing MesageArgList
  *
  */
  public void addArgList( MessageArgList msgArgList )
  {
    Set<String> keys = msgArgList.getKeys();
    Object [] argObjects = msgArgList.getArgObjects();
    int offset = _vMsgArgs.size();

    for (Object argObject : argObjects)
    {
      _vMsgArgs.addElement(argObject);
      _iArgCount++;
      for (String key : keys)
      {
        String value = shiftArgTag(msgArgList.get(key), offset);
        _argsList.put(key, value);
      }
    }

  }

 /**
  * Return the argument tag with its index moved up by offset.
  */
  private static String shiftArgTag(String argTag, int offset)
  {
    int end = argTag.indexOf(',');
    if (end < 0)
    {
      end = argTag.indexOf('}');
    }
    return( "{" + (Integer.parseInt(argTag.substring(1, end).trim()) + offset) + argTag.substring(end) );
  }
}
