package blackboard.platform.forms;

import blackboard.persist.metadata.RelationshipAttributeDefinition;

/**
 *Generates linked HTML to select an existing file.
 *
 */
public class FilePicker extends Field
{
    /**
     * Default set constructor.
     */
    public FilePicker()
    {
        super();
    }

    /**
     * Constructs a new <tt>FilePicker</tt> using the passed attribute.
     *  @param attribute an AttributeDefinition for this field
     */
    public FilePicker(RelationshipAttributeDefinition attribute)
    {
        // Enumerated attributes are refused because a picker selects an item, not a value from a
        // fixed list.
        if (attribute.isEnumerated())
            throw new RuntimeException("The picker tag cannot accept an enumerated attribute.");

        // The override flag mirrors the attribute's own writability, so getIsWritable then depends
        // only on that and on the attribute not being external.
        setIsWritableOverride(attribute.isWritable());
        setAttribute(attribute);
    }

    /**
     * Returns the defined width of the tag in percentage.
     * @return the attribute value
     */
    public String getWidth()
    {
        return WIDTH;
    }

    /**
     * Returns the type of field as defined by this object.
     * @return the attribute value
     */
    @Override
    public FieldType getFieldType()
    {
        return FieldType.FilePicker;
    }


    /**
     * Width is given as a percentage string for direct use in markup.
     */
    private static final String WIDTH = "12%";
}
