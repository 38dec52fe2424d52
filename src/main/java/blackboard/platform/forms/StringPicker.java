package blackboard.platform.forms;

import blackboard.persist.metadata.RelationshipAttributeDefinition;

/**
 * The picker tag is used to pick something for a relationship attribute.
 * <p>
 * The attribute bound to this field must be a reference attribute and
 * cannot be enumerated.
 * 
 * 
 */
public class StringPicker extends Field
{
    /**
     * The reserved attribute width
     */
    private static final String WIDTH = "12%";
    
    /**
     * Constructor
     */
    public StringPicker()
    {
        super();
    }
    
    /**
     * Constructor
     * 
     * @param relationshipAttr
     */
    public StringPicker(RelationshipAttributeDefinition relationshipAttr)
    {
        super();
               
        // Enumerated relationship attributes are rejected before any state is set on the field.
        if(relationshipAttr.isEnumerated())
        {
          throw new RuntimeException("The picker tag cannot accept an enumerated attribute.");
        }
        
        // Unlike the text fields, writability follows the attribute's own writable flag rather
        // than whether it is external.
        setIsWritableOverride(relationshipAttr.isWritable());
        
        setAttribute(relationshipAttr);
    }

    /**
     * This method exists to force the width
     * 
     * @return String
     */
    public String getWidth()
    {
        // The width is fixed at 12% regardless of any other setting.
        return StringPicker.WIDTH;
    }
    
    /**
     * Return the field type of this tag
     */
    @Override
    public FieldType getFieldType()
    {
        return FieldType.StringPicker;
    }
 }
