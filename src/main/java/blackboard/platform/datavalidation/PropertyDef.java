package blackboard.platform.datavalidation;

import blackboard.data.ValidationException;
import blackboard.platform.datavalidation.rule.Rule;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holder class for defining an attribute of an ObjectDef.  A PropertyDef contains
 * the name, type and rules for evaluating the particular attribute of an ObjectDef.
 * <p>
 * For example,
 * <br/>If we're calling <b>validate</b> on an Object of class ClassA and the
 * -  PropertyDef := {name="id",title="Unique Id",type="java.lang.Long",uitype="text"} 
 * this assumes
 * -  there exists a ClassA::getId() method whose value is checked against the type and rules
 */
public class PropertyDef {
    private static final String UI_NAME = "name";
    private static final String OBJ_TYPE = "type";
    private static final String UI_TITLE = "title";
    private static final String UI_TYPE = "uitype";
    private static final String CLASS_STUB = "blackboard.platform.datavalidation.rule.";
    private static final String METHOD_STUB = "get";
    private static final Class<?> [] PARAMS = new Class<?> [0];

    private String _strName;
    private String _strType;
    private String _strTitle;
    private String _strUIType;


    private ArrayList<Rule> _lRules = new ArrayList<Rule>();
    private Map<String, Rule> _hRules = new HashMap<String, Rule>();


    private PropertyDef () {
        // nop
   }

    public String getName() {
        return (_strName);
    }

    public void setName(String val) {
        _strName = val;
    }

    public String getType() {
        return (_strType);
    }

    public void setType(String val) {
        _strType = val;
    }

    public String getTitle() {
        return (_strTitle);
    }

    public void setTitle(String val) {
        _strTitle = val;
    }

    public String getUIType() {
        return (_strUIType);
    }

    public void setUIType(String val) {
        _strUIType = val;
    }

    public void addRule (Rule val) {
        _lRules.add(val);
        // Keyed by class name, so a second rule of the same class replaces the first in the map
        // while both stay in the list and both run.
        _hRules.put(val.getClass().getName(), val);
    }

    public Map<String, Rule> getRules () {
        return _hRules;
    }

    public Rule getRule (Object key) {
        return _hRules.get(key);
    }


    public void validate (Object obj)
        throws ValidationException
    {
        ValidationException ve = new ValidationException ();
        Iterator<Rule> iter = _lRules.iterator();
        StringBuffer methodName = new StringBuffer (getName());
        try {
            // The property name is turned into a getter name, e.g. "id" becomes getId. An empty
            // name throws here and ends up as a warning.
            methodName.setCharAt(0, Character.toUpperCase(methodName.charAt(0)));
            System.out.println ("methodName = " + methodName);
            Method m = obj.getClass().getMethod(METHOD_STUB + methodName.toString(), PARAMS);
            System.out.println ("method = " + m);
            // Checks the type first; a type failure skips every rule, because the exception leaves
            // the loop.
            Object val = m.invoke(obj, (Object[])PARAMS);
            System.out.println ("value : " + val);
            // validate the value against the declared type
            DataType.validateObjectForDataType(this, val);

            // this should really be replaced with a visitor pattern ??
            while (iter.hasNext()) {
                Rule r = iter.next();
                // Every rule runs and each failure adds its own warning instead of stopping at the
                // first.
                if (!r.isValid(val))
                    ve.addWarning("Rule constraint failed on " + getTitle(), "{" + r.getClass().getName() + "}");
            }
        }
        catch (Exception e) {
            System.out.println (" catching exception: " + e.toString());
            ve.addWarning("Validation failed ( " + METHOD_STUB + methodName.toString() + ") .", e.getMessage());
        }

        if (!ve.getWarnings().isEmpty()) {
            throw (ve);
        }
    }

    public Object invokeMethod (Object obj) {
        StringBuffer methodName = new StringBuffer (getName());
        Object val = null;
        try {

            methodName.setCharAt(0, Character.toUpperCase(methodName.charAt(0)));
            System.out.println ("methodName = " + methodName);
            Method m = obj.getClass().getMethod(METHOD_STUB + methodName.toString(), PARAMS);
            System.out.println ("method = " + m);
            // Any failure is swallowed and null is returned, so a missing getter cannot be told
            // apart from a null value.
            val = m.invoke(obj, (Object[])PARAMS);
        }
        catch (Exception e) {
            System.out.println("Error invoking method: " + e.toString());
        }

        return val;
    }

    /**
     * The Rule sub-tags are "macro" like expansions of rules for a PropertyDef.  As such these
     * are grouped into a single name space.  Because this constitutes a RuleValue pair, inspect
     * the children to populate this object.
     * @param aNode
     * @return the populated PropertyDef
     * @throws ClassNotFoundException 
     * @throws InstantiationException 
     * @throws IllegalAccessException 
     * @throws IllegalArgumentException 
     */
    public static final PropertyDef unMarshall (Node aNode)
        throws ClassNotFoundException, IllegalArgumentException, IllegalAccessException, InstantiationException
    {
        PropertyDef def = new PropertyDef ();
 
        NamedNodeMap nnm = aNode.getAttributes();
        // All four attributes are required; a missing one causes a NullPointerException that the
        // XML loader records as a warning.
        def.setName (nnm.getNamedItem(UI_NAME).getNodeValue());
        def.setTitle (nnm.getNamedItem(UI_TITLE).getNodeValue());
        def.setType (nnm.getNamedItem(OBJ_TYPE).getNodeValue());
        def.setUIType (nnm.getNamedItem(UI_TYPE).getNodeValue());

        NodeList nList = aNode.getChildNodes();
       
        for (int cnt = 0; cnt < nList.getLength(); cnt++) {
            Node currNode = nList.item(cnt);
            if (currNode.getNodeType() == Node.ELEMENT_NODE) {
                StringBuffer buf = new StringBuffer (currNode.getNodeName());
                // Each child element name maps to a Rule class in the rule package, with its first
                // letter upper-cased, e.g. <required> becomes ...rule.Required.
                buf.setCharAt(0, Character.toUpperCase(buf.charAt(0)));
                String className = CLASS_STUB + buf.toString();
                Class<?> c = Class.forName(className);
                // The rule class needs a public no-argument constructor and must implement Rule,
                // or this throws.
                Rule r = (Rule) c.newInstance();
                r.unMarshall(currNode);
                def.addRule(r);
            }
        }
        
        return (def);
    }

    public static final class DataType {
        public static final String EMAIL_TYPE = "email";
        public static final String DATE_TYPE = "date";

        
        // TODO - this is a hack - need to finish this method to adhere to object def
        public static final void validateObjectForDataType (PropertyDef pDef, Object val)
        throws ValidationException {
            String cmp = pDef.getType();
            // A null value always passes the type check; whether it is required is left to the
            // rules.
            if (val == null)
                return;

            try {
                if (cmp.equals(DATE_TYPE)) {
                    // A "date" property must hold a Calendar; any other value fails this cast and
                    // becomes a ValidationException.
                    Calendar cal = (Calendar) val;
                    // A date is valid only when all of its time-of-day fields are zero.
                    if (cal.get(Calendar.AM_PM) != 0 ||
                        cal.get(Calendar.HOUR) != 0 ||
                        cal.get(Calendar.HOUR_OF_DAY) != 0 ||
                        cal.get(Calendar.MINUTE) != 0 ||
                        cal.get(Calendar.MILLISECOND) != 0 ||
                        cal.get(Calendar.SECOND) != 0) {
                        throw new Exception ("Calendar includes extraneous information.");
                    }
                }
                else if (cmp.equals(EMAIL_TYPE)) {
                    // nop
                }
            }
            catch (Exception exc) {
                throw (new ValidationException("Data invalid for type [" + cmp + " ]." +
                                             exc.getMessage() + "."));
            }
        }
    }
}
