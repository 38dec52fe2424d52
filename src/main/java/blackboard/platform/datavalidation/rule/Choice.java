/*
 * Represents one allowed value in a validation rule. It is read from an XML element's title,
 * java.value and perl.value attributes and its text. isValid checks an object by calling that
 * object's own fromExternalString(String) with the stored Java value and comparing the result to
 * the object, so it only applies to types with that public method. ChoiceList runs several of
 * these and accepts the first match.
 */
package blackboard.platform.datavalidation.rule;

import blackboard.data.ValidationException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Choice extends Rule
  {
    private static final String TITLE = "title";
    private static final String JAVA_VALUE = "java.value";
    private static final String PERL_VALUE = "perl.value";
    public static final String KEY = "blackboard.platform.datavalidation.rule.Choice";

    private String _strTitle;
    private String _strJavaVal;
    private String _strPerlVal;
    private String _strText;


    public String getTitle ()
      {
        return _strTitle;
      }

    public void setTitle (String val)
      {
        _strTitle = val;
      }

    public String getJavaValue ()
      {
        return _strJavaVal;
      }

    public void setJavaValue (String val)
      {
        _strJavaVal = val;
      }

    public String getPerlValue ()
      {
        return _strPerlVal;
      }

    public void setPerlValue (String val)
      {
        _strPerlVal = val;
      }

    public String getText ()
      {
        return _strText;
      }

    public void setText (String val)
      {
        _strText = val;
      }

    /**
     * obj must be non-null, and its runtime class must have a public fromExternalString(String).
     * The check passes only when obj.equals the returned value, e.g. when fromExternalString("A")
     * yields an object equal to obj.
     */
    @Override
    public boolean isValid (Object obj)  throws ValidationException
      {
        boolean bStatus = false;
        try
          {
            System.out.println("method name: " + FROM_STRING);
            Method m = obj.getClass().getMethod(FROM_STRING, FROM_STRING_PARAMETERS);
            System.out.println("method : " + m);
            Object[] args = new Object[1];
            args[0] = ((Object)getJavaValue());
            System.out.println("obj : " + obj);
            System.out.println("arg : " + args[0] + " arg length: " + args.length);
            Object ret = m.invoke(obj, args);
            System.out.println("ret: " + ret);
            bStatus = obj.equals(ret);
          }
         catch (InvocationTargetException ve)
           {
             // Unwraps the exception thrown inside fromExternalString so that its own message is
             // reported rather than the reflection wrapper.
             throw new ValidationException("Method reflection failed. ["+ve.getTargetException().toString()+"]");
           }
        catch(Exception e)
          {
             // Any other failure, such as no matching method, is also turned into a
             // ValidationException.
             throw new ValidationException("Method reflection failed. ["+e.toString()+"]");
          }

        return bStatus;
      }

    @Override
    public void unMarshall (Node aNode)
      {
        // All three attributes must be present, since getNamedItem returns null for an absent one;
        // the base value attribute is not read here.
        NamedNodeMap nnm = aNode.getAttributes();

        setTitle(nnm.getNamedItem(TITLE).getNodeValue());

        setJavaValue(nnm.getNamedItem(JAVA_VALUE).getNodeValue());

        setPerlValue(nnm.getNamedItem(PERL_VALUE).getNodeValue());

        setText(aNode.getTextContent());
      }

  }
