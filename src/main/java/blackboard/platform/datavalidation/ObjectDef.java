/*
 * Holds the validation definition for one object type: a java target and a perl target read from
 * an objectdef XML element, plus its property definitions. unMarshall builds it from a DOM node,
 * reading both target attributes and turning each propertydef child into a PropertyDef. validate
 * then runs every PropertyDef against an object and gathers their failures into one
 * ValidationException, thrown only when a failure was recorded.
 */
package blackboard.platform.datavalidation;

import blackboard.data.ValidationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Basic type of the BbObject - and determines how a particular type of BbObject will
 * be validated.
 */

public class ObjectDef {
    private String _strJavaTgt;
    private String _strPerlTgt;
    /**
     * Keeps definitions in insertion order, which is the order validate checks them.
     */
    private List<PropertyDef> _lPropDefs;
    /**
     * Name index over the same definitions; a later definition with a duplicate name replaces the
     * map entry, while both stay in the list.
     */
    private Map<String, PropertyDef> _hPropDefs;

    // xml constants
    private static final String JAVA_TARGET = "java.target";
    private static final String PERL_TARGET = "perl.target";
    private static final String PROP_DEF = "propertydef";
    
    private ObjectDef () {
        _lPropDefs = new ArrayList<PropertyDef>();
        _hPropDefs = new HashMap<String, PropertyDef> ();
    }

    public String getJavaTarget () {
        return (_strJavaTgt);
    }

    public void setJavaTarget (String val) {
        _strJavaTgt = val;
    }

    public String getPerlTarget () {
        return (_strPerlTgt);
    }

    public void addPropertyDefinition (PropertyDef def) {
        _lPropDefs.add(def);
        _hPropDefs.put(def.getName(), def);
    }

    public PropertyDef getPropertyDefinition (String propName) {
        return _hPropDefs.get(propName);
    }

    public void setPerlTarget (String val) {
        _strPerlTgt = val;
    }

    /**
     * For a particular ObjectDef, validate obj against all attributes (a.k.a methods) for
     * this ObjectDef.  If you consider this in Java terms, Object obj should have
     * appropriate getter methods for which validation is applied against Object obj.
     * @param obj
     * @throws ValidationException
     */
    public void validate (Object obj)
        throws ValidationException
    {
        System.out.println ("mark 1 validate ObjDef");
        ValidationException ve = new ValidationException ();

        Iterator<PropertyDef> iter = _lPropDefs.iterator();
        while(iter.hasNext()) {
            try {
                PropertyDef pd = iter.next();
                System.out.println("\n\n\n validating: " + pd);
                pd.validate(obj);
            }
            catch (ValidationException pve) {
                // Records this property's failure in ve and lets the loop go on, so every property
                // is checked before anything is thrown.
                ve.include(pve);
            }
        }

        System.out.println ("mark 2 validate ObjDef ");
        // With no property definitions, or none failing, validate returns normally.
        if (!ve.getWarnings().isEmpty()) {
            throw ve;
        }
    }    

    public static final ObjectDef unMarshall (Node aNode)
        throws
        InstantiationException, ClassNotFoundException, IllegalAccessException
    {
        ObjectDef def = new ObjectDef ();
 
        NamedNodeMap nnm = aNode.getAttributes();
        // getNamedItem returns null for an absent attribute, so a missing java.target or
        // perl.target fails here with a NullPointerException.
        def.setJavaTarget (nnm.getNamedItem(JAVA_TARGET).getNodeValue());
        def.setPerlTarget (nnm.getNamedItem(PERL_TARGET).getNodeValue());

        NodeList nList = aNode.getChildNodes();
       
        for (int cnt = 0; cnt < nList.getLength(); cnt++) {
            Node currNode = nList.item(cnt);
            // Whitespace text nodes are named "#text", so they and any other child elements are
            // skipped.
            if (currNode.getNodeName().equals(PROP_DEF)) {
                def.addPropertyDefinition(PropertyDef.unMarshall(currNode));
            }
        }
        
        return (def);
    }
}
