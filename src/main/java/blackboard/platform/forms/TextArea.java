package blackboard.platform.forms;

import blackboard.persist.metadata.PropertyAttributeDefinition;

/**
 * The textarea tag displays a multi-line textarea based upon the
 * columns and rows attributes. The attribute bound to this should 
 * be LongString, UnlimitedString or FormattedText and can't be an enum.
 */
public class TextArea extends Field
{
    /**
     * The default max length of any text area
     */
    protected static final int DEFAULT_MAX_LENGTH = -1;
    /**
     * Default number of rows
     */
    protected static final int DEFAULT_ROWS = 12;
    /**
     * The maximum length of the textarea
     */
    protected int _maxLength = DEFAULT_MAX_LENGTH;
    
    /**
     * No-op Constructor
     */
    public TextArea()
    {
        super();
    }
    
    /**
     * Constructor
     * 
     * @param attr
     */
    public TextArea(PropertyAttributeDefinition attr)
    {
        super();
        // Only LongString (capped at 1000), UnlimitedString and FormattedText are accepted;
        // MediumString is handled only by SpellcheckedText.
        PropertyAttributeDefinition.ValueType type = attr.getValueType();
        boolean isSupported = false;
        
        switch (type)
        {
            case UnlimitedString:
            case FormattedText:
                isSupported = true;
                break;
            case LongString:
                // Other accepted types keep DEFAULT_MAX_LENGTH of -1.
                _maxLength = 1000;
                isSupported = true;
                break;
        }
        
        // Unsupported and enumerated attributes fail here, before any attribute is bound to the
        // field.
        if(!isSupported || attr.isEnumerated())
        {
            throw new RuntimeException("The input tag cannot accept this type of attribute: " + type);
        }
        
        setAttribute(attr);
        // External attributes become read-only in this field.
        setIsWritableOverride(!attr.isExternal());
        
        setAttribute(attr);
        setRows(DEFAULT_ROWS);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int getCols()
    {
        // These overrides only delegate to Field.
        return super.getCols();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCols(int cols)
    {
        super.setCols(cols);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getRows()
    {
        return super.getRows();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRows(int rows)
    {
        super.setRows(rows);
    }

    /**
     * Return the max length
     * 
     * @return int
     */
    public int getMaxLength()
    {
        // Returns -1 when no cap applies.
        return _maxLength;
    }
    
    /**
     * Return the field type of this tag
     */
    @Override
    public FieldType getFieldType()
    {
        return FieldType.TextArea;
    }
 }
