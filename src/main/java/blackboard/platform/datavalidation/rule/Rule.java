/*
 * Base for validation rules loaded from XML. Each rule keeps one string setting, read from the
 * value attribute, and decides validity in isValid. The fromExternalString constants support
 * reflection-based checks in subclasses such as Choice.
 */
package blackboard.platform.datavalidation.rule;

import blackboard.data.ValidationException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public abstract class Rule
  {
    protected static final String FROM_STRING = "fromExternalString";
    protected static final Class<?>[] FROM_STRING_PARAMETERS = new Class[]{ String.class };
    private static final String VALUE = "value";
    public static final String KEY = "blackboard.platform.datavalidation.rule.Rule";

    private String _strValue;


    public abstract boolean isValid(Object val)  throws ValidationException;

    public String getValue ()
      {
        return _strValue;
      }

    public void setValue (String val)
      {
        _strValue = val;
      }

    public void unMarshall (Node aNode)
      {
        NamedNodeMap nnm = aNode.getAttributes();

        // The value attribute must be present; getNamedItem returns null when it is absent.
        setValue(nnm.getNamedItem(VALUE).getNodeValue());
      }

  }
