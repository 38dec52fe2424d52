package blackboard.platform.forms;

import blackboard.persist.metadata.PropertyAttributeDefinition;

/**
 * The spellchecked_text tag displays a spell checked text area. The attribute
 * bound to this tag must be MediumString, LongString, UnlimitedString or FormattedText
 * and cannot be an enum.
 * <p>
 * This tag extends the textarea tag. Therefore, all attributes available for the 
 * textarea tag are valid for this one.
 * 
 * @see TextArea
 */
public class SpellcheckedText extends TextArea
{
    // No-op Constructor
    public SpellcheckedText() {}
    
    /**
     * 
     * @param attribute
     */
    public SpellcheckedText(PropertyAttributeDefinition attribute)
    {
        // The switch decides both whether the type is accepted and the length cap; only
        // MediumString (255) and LongString (1000) set a cap, the others keep the inherited
        // default of -1.
        PropertyAttributeDefinition.ValueType type = attribute.getValueType();
        boolean isSupported = false;
        
        switch (type)
        {
            case UnlimitedString:
            case FormattedText:
                isSupported = true;
                break;
            case MediumString:
                _maxLength = 255;
                isSupported = true;
                break;
            case LongString:
                _maxLength = 1000;
                isSupported = true;
                break;
        }
        
        // Enumerated attributes are rejected even when their value type would be accepted here.
        if (!isSupported || attribute.isEnumerated())
        {
            throw new RuntimeException("The input tag cannot accept this type of attribute: " + type);
        }
        
        setAttribute(attribute);
        // External attributes are made read-only in this field; all other attributes are writable.
        setIsWritableOverride(!attribute.isExternal());
        
        setAttribute(attribute);
        // Rows are always reset to the TextArea default of 12 for this tag.
        setRows(TextArea.DEFAULT_ROWS);
    }

    /**
     * Return the field type of this tag
     */
    @Override
    public FieldType getFieldType()
    {
        return FieldType.SpellcheckedText;
    }
 }
