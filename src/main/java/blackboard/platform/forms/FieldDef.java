package blackboard.platform.forms;

/**
 *The field definition.
 *
 */
public interface FieldDef extends OrderableElementDef
{
    ////////////////// Attribue Names //////////////////

    /**
     * The entity type of the field and form mapped to this field.
     */
    String ATTRIBUTE_ENTITY_TYPE = "AttributeEntityType";

    /**
     * The attribute that the field represents.  It might be text
     * and formatted text by the same attribute.
     */
    String ATTRIBUTE_NAME = "AttributeName";

    /**
     * The column width of the field (where applicable).
     */
    String COLS = "Cols";

    /**
     * The default (key) value of the field if applicable and exists.
     */
    String DEFAULT_VALUE = "defaultValue";

    /**
     * The externalized string for the field's help text.
     */
    String HELP = "Help";

    /**
     * Whether this field has been set to required by Blackboard. This
     * might be higher than the definition's IsRequired.  Supercedes
     * the definition required flag.
     */
    String IS_BB_REQUIRED = "IsBbRequired";

    /**
     * The field should be identified as hidden__ in the step.
     * Fields for use with InputHidden will display.
     */
    String IS_HIDDEN = "IsHidden";

    /**
     * The definition's required flag. If that flag is false,
     * this flag can still be set to true.
     */
    String IS_REQUIRED = "IsRequired";

    /**
     * The write flag. Not applicable for read-only fields.
     */
    String IS_WRITABLE = "IsWritable";

    /**
     * The externalized string for a field name.
     */
    String LABEL = "Label";

    /**
     * The number of <tt>rows</tt> applicable to text-entry
     * fields like SpellcheckedText.
     */
    String ROWS = "Rows";

    /**
     * The step relationship. Step is the parent and field is the child.
     */
    String STEP_ID = "StepId";

    /**
     * The field type. Must be one of the enums of FieldType.
     */
    String FIELD_TYPE_VALUE = "fieldType";
}
