package blackboard.platform.forms;

import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.metadata.AttributeDefinition;
import blackboard.persist.metadata.EnumeratedAttributeDefinition;
import blackboard.persist.metadata.service.AttributeDefinitionManagerFactory;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.util.StringUtil;

/**
 *The field object.
 *
 */

public abstract class Field extends StepElement
{

    /**
     * Constructs a Field
     */
    public Field()
    {
        super();
        // Every persisted attribute is seeded here so a new field has a defined entry for each key
        // before any setter runs.
        _bbAttributes.setString(FieldDef.ATTRIBUTE_ENTITY_TYPE, null);
        _bbAttributes.setString(FieldDef.ATTRIBUTE_NAME, null);
        // New fields start as a single-line box 30 columns wide.
        _bbAttributes.setInteger(FieldDef.COLS, DEFAULT_WIDTH);
        _bbAttributes.setString(FieldDef.HELP, null);
        _bbAttributes.setBoolean(FieldDef.IS_BB_REQUIRED, false);
        _bbAttributes.setBoolean(FieldDef.IS_HIDDEN, false);
        _bbAttributes.setBoolean(FieldDef.IS_REQUIRED, false);
        _bbAttributes.setBoolean(FieldDef.IS_WRITABLE, false);
        _bbAttributes.setString(FieldDef.LABEL, null);
        _bbAttributes.setString(FieldDef.DEFAULT_VALUE, null);
        _bbAttributes.setInteger(FieldDef.ROWS, DEFAULT_HEIGHT);
        // getFieldType is abstract and is called from this constructor, so subclasses must return
        // a constant and not depend on their own fields being set yet.
        _bbAttributes.setObject(FieldDef.FIELD_TYPE_VALUE, getFieldType());
    }

    ////////////////// Attribute Name //////////////////

    /**
     * This method returns the name of the attribute in a BbObject that corresponds to
     * this field.
     *
     * @return the name of the attribute in the corresponding BbObject class.
     */
    public String getAttributeName()
    {
        return _bbAttributes.getSafeString(FieldDef.ATTRIBUTE_NAME);
    }

    /**
     * This method sets the name of the attribute in a BbObject that corresponds to
     * this field.
     *
     * @param attributeName the name of the attribute in the corresponding BbObject class.
     */
    public void setAttributeName(String attributeName)
    {
        _bbAttributes.setString(FieldDef.ATTRIBUTE_NAME, attributeName);
    }

    ////////////////// Default Value //////////////////

    /**
     * Get the default value (programmatic) of the field
     *
     * @return The default value of the field. Returns null if no default value exists.
     */
    public String getDefaultValue()
    {
        // A default value is only ever returned for enumerated attributes; any other attribute
        // type, or an empty stored value, yields null.
        String def = _bbAttributes.getSafeString(FieldDef.DEFAULT_VALUE);

        if (StringUtil.notEmpty(def))
        {
            if (getAttribute() instanceof EnumeratedAttributeDefinition)
            {
                EnumeratedAttributeDefinition.EnumeratedValue enumValue;
                enumValue = ((EnumeratedAttributeDefinition) getAttribute()).fromEnumValue(def);

                // A stored key that no longer maps to a value, or maps to an unavailable one, also
                // yields null instead of a stale default.
                if (null != enumValue && enumValue.isAvailable())
                {
                    return enumValue.getExternalString();
                }
            }
        }
        return null;
    }

    /**
     * Set the default value of the field. This should be programmatic, not localized.
     *
     * @param defaultVal
     */
    public void setDefaultValue(String defaultVal)
    {
        _bbAttributes.setString(FieldDef.DEFAULT_VALUE, defaultVal);
    }

    ////////////////// Entity Type /////////////

    /**
     * This method returns the entity data type.
     *
     * @return the entity data type.
     */
    public String getAttributeEntityType()
    {
        return _bbAttributes.getSafeString(FieldDef.ATTRIBUTE_ENTITY_TYPE);
    }


    /**
     * This method sets the entity type.
     *
     * @param attributeEntityType the entity data type
     */
    public void setAttributeEntityType(String attributeEntityType)
    {
        _bbAttributes.setString(FieldDef.ATTRIBUTE_ENTITY_TYPE, attributeEntityType);
    }

    ///////////////// Is Secured ///////////

    /**
     * This method returns whether the attribute that this field corresponds to
     * is secured or not.
     *
     * It is a computed field and can not be set independently, as it pointsa to
     * the corresponding BbObject attribute.
     *
     * @return true if the attribute is secured, false otherwise.
     */
    public boolean getIsSecured()
    {
        // Resolves the attribute definition through getAttribute, loading it lazily if needed.
        return getAttribute().isSecure();
    }

    ///////////////// Is writable ///////////

    /**
     * This method return whether the field is writable. The value depends
     * on the override flag and on whether the corresponding BbObject value is
     * writable and not external.
     * @see #getIsWritableOverride()
     * @return <CODE>true</CODE> if the field is writable, false otherwise.
     *
     */
    public boolean getIsWritable()
    {
        // All three must hold: the stored override flag, the attribute not being external, and the
        // attribute itself being writable.
        return _bbAttributes.getSafeBoolean(FieldDef.IS_WRITABLE) && !getAttribute().isExternal() && getAttribute().isWritable();
    }

    /**
     * This method returns the stored writable flag of the field, without
     * consulting the corresponding BbObject attribute.
     * @see #getIsWritable()
     * @return <CODE>true</CODE> if the field is flagged writable, false otherwise.
     */
    public boolean getIsWritableOverride()
    {
        return _bbAttributes.getSafeBoolean(FieldDef.IS_WRITABLE);
    }

    /**
     * This method sets the stored writable flag of the field.
     * @see #getIsWritable()
     * @param isWriteable <CODE>true</CODE> if the field is writable, false otherwise.
     */
    public void setIsWritableOverride(boolean isWriteable)
    {
        _bbAttributes.setBoolean(FieldDef.IS_WRITABLE, isWriteable);
    }


    ///////////////// Is BB Required ///////////

    /**
     * This method returns whether the field is required in Blackboard.
     * This might not mean that the field is "required" on the studen view.
     * (Like blank Ids, etc.)
     * @see #getIsRequired()
     * @return <CODE>true</CODE> if the field is required in Blackboard.
     */
    public boolean getIsBbRequired()
    {
        return _bbAttributes.getSafeBoolean(FieldDef.IS_BB_REQUIRED);
    }

    /**
     * This method sets whether the field is BB required.
     * (Like blank Ids, etc.)
     * @param isBbRequired <CODE>true</CODE> if the field is required in Blackboard.
     */
    public void setIsBbRequired(boolean isBbRequired)
    {
        _bbAttributes.setBoolean(FieldDef.IS_BB_REQUIRED, isBbRequired);
    }

    ///////////////// Translatables ////////////////

    /**
     * This method returns the localized label for the field.
     *
     * @return the field label
     */
    public String getLabel()
    {
        // The stored label is a bundle key; it is resolved against the "field" bundle at read
        // time.
        return LocalizationUtil.getBundleString(RESOURCE_BUNDLE, getPersistentLabel());
    }

    /**
     * This method returns the persistent label for the field
     *
     * @return the field label
     */
    public String getPersistentLabel()
    {
        return _bbAttributes.getSafeString(FieldDef.LABEL);
    }

    /**
     * This method sets the label for the field. If the label matches the PersistentValue, it is
     * not persisted.
     *
     * @param label the field label
     */
    public void setLabel(String label)
    {
        // If the caller passes back the localized text unchanged, the original key is kept so the
        // label stays localizable.
        String p = getLabel();
        if (p != null && p.equals(label))
            _bbAttributes.setString(FieldDef.LABEL, getPersistentLabel());
        else
            _bbAttributes.setString(FieldDef.LABEL, label);
    }


    /**
     * This method returns whether the field is required.
     * @return <CODE>true</CODE> if the field is required, <CODE>false</CODE>
     *         otherwise.
     */
    public boolean getIsRequired()
    {
        return _bbAttributes.getSafeBoolean(FieldDef.IS_REQUIRED);
    }

    /**
     * This method returns whether the field is hidden
     * @return <CODE>true</CODE> if the field is hidden, <CODE>false</CODE>
     *         otherwise
     */
    public boolean getIsHidden()
    {
        return _bbAttributes.getSafeBoolean(FieldDef.IS_HIDDEN);
    }

    /**
     * This method sets whether the field is hidden
     * @param isHidden <CODE>true</CODE> if the field is hidden, <CODE>false</CODE>
     * otherwise.
     */
    public void setIsHidden(boolean isHidden)
    {
        _bbAttributes.setBoolean(FieldDef.IS_HIDDEN, isHidden);
    }

    /**
     * This method sets whether the field is required.
     * @param isRequired <CODE>true</CODE> if the field is required, <CODE>false</CODE>
     *         otherwise.
     */
    public void setIsRequired(boolean isRequired)
    {
        _bbAttributes.setBoolean(FieldDef.IS_REQUIRED, isRequired);
    }


    /**
     * This method returns the localized help text for the field.
     * @return the help text.
     */
    public String getHelp()
    {
        // The stored help is a bundle key, resolved against the "field" bundle when read.
        return LocalizationUtil.getBundleString(RESOURCE_BUNDLE, getPersistentHelp());
    }

    /**
     * This method returns the persistent help text for the field
     *
     * @return the help text.
     */
    public String getPersistentHelp()
    {
        String help = _bbAttributes.getSafeString(FieldDef.HELP);
        return help;
    }

    /**
     * This method sets the help text for the field. If the help text matches the PersistentValue, it is
     * not persisted.
     *
     * @param help the help text.
     */
    public void setHelp(String help)
    {
        // Same rule as setLabel: echoing the localized help back keeps the stored key rather than
        // saving translated text.
        String p = getHelp();
        if (p != null && p.equals(help))
            _bbAttributes.setString(FieldDef.HELP, getPersistentHelp());
        else
            _bbAttributes.setString(FieldDef.HELP, help);
    }

    ///////////////// Dimensions /////////////

    /**
     * This method returns the width of a text area, measured in columns.
     *
     * @return the number of columns.
     */
    public int getCols()
    {
        return _bbAttributes.getInteger(FieldDef.COLS);
    }

    /**
     * This method sets the width of an text area, measured in columns.
     *
     * @param cols the number of columns to set
     */
    public void setCols(int cols)
    {
        _bbAttributes.setInteger(FieldDef.COLS, cols);
    }

    /**
     * This method returns the height of an text area, measured in rows.
     *
     * @return the number of rows.
     */
    public int getRows()
    {
        return _bbAttributes.getInteger(FieldDef.ROWS);
    }

    /**
     * This method sets the height of an text area, measured in rows.
     * @param rows the number of rows to set
     */
    public void setRows(int rows)
    {
        _bbAttributes.setInteger(FieldDef.ROWS, rows);
    }

    ////////////////////////////////////////////////////////////////////////////////

    /**
     * This method returns a reference to the attribute definition that
     * this field corresponds to
     * @return the attribute definition
     */
    public AttributeDefinition getAttribute()
    {
        // Lazily resolves the definition from the stored entity type key and attribute name; both
        // must be set or the lookup cannot find a definition.
        if (null == _attribute)
        {
            DataType d = EntityTypeRegistryFactory.getInstance().getDataType(getAttributeEntityType());
            _attribute = AttributeDefinitionManagerFactory.getInstance().getDefinition(d, getAttributeName());
        }

        return _attribute;
    }

    /**
     * This method sets the attribute this field represents. This is usually only used by
     * the form system design-time.  It will be used to persist the field with the attribute
     * name.
     *
     * @param attribute The attribute associated with the field.
     */
    public void setAttribute(AttributeDefinition attribute)
    {
        // Must not be null: the name and entity type key are taken from it and persisted
        // alongside.
        _attribute = attribute;
        setAttributeName(_attribute.getName());
        setAttributeEntityType(EntityTypeRegistryFactory.getInstance().getKey(_attribute.getEntityDataType()));
    }

    /**
     * Returns whether the field is related or not.
     *
     * @return <code>true</code> if it's a related field e.g. , it comes from a different attribute entity than its parent form.
     * The check is made by asking if the field is a DisplayField as DisplayField is the only allowed related field type.
     */
    public boolean isRelated()
    {
        // Only display fields can refer to attributes of an entity other than the form's own.
        return getFieldType().equals(FieldType.DisplayField);
    }

    /**
     * Returns a localized label for the attribute entity of the field.
     *
     * @return The localized attribute entity name followed by the field it represents.
     */
    public String getAttributeEntityLabel()
    {
        // A related field is labelled with its entity type's localized name plus the attribute
        // name; other fields show just the attribute name.
        BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("clp_forms");

        if (isRelated())
        {
            String typeLabel = bundle.getString(getAttributeEntityType());

            return bundle.getString("fieldprop.field.attrlabel", typeLabel, getAttributeName());
        }
        else
            return getAttributeName();
    }

    @Override
    public DataType getDataType()
    {
        return DATA_TYPE;
    }

    /////////////////////////////////////////////////////////////////////////////////
    // Field types

    @EnumValueMapping(
            values = {"InputText", "Select", "SelectBox", "SpellcheckedText", "TextArea", "InputHidden",
                    "Date", "Boolean", "Integer", "Float", "Long", "DisplayField", "RadioGroup", "Picker",
                    "MultiTypedPicker", "Time", "FilePicker", "DateTime", "SelectCourse", "SelectUser",
                    "StringPicker"})
    public enum FieldType
    {
        // Constant order matters: getTypeString maps each constant by ordinal to the annotation's
        // value list, so the two lists must stay aligned.
        InputText("blackboard.platform.forms.InputText"),
        Select("blackboard.platform.forms.Select"),
        SelectBox("blackboard.platform.forms.SelectBox"),
        SpellcheckedText("blackboard.platform.forms.SpellcheckedText"),
        TextArea("blackboard.platform.forms.TextArea"),
        InputHidden("blackboard.platform.forms.InputHidden"),
        Date("blackboard.platform.forms.InputDate"),
        Boolean("blackboard.platform.forms.InputBoolean"),
        Integer("blackboard.platform.forms.InputInteger"),
        Float("blackboard.platform.forms.InputFloat"),
        Long("blackboard.platform.forms.InputLong"),
        DisplayField("blackboard.platform.forms.DisplayField"),
        RadioGroup("blackboard.platform.forms.RadioGroup"),
        Picker("blackboard.platform.forms.Picker"),
        MultiTypedPicker("blackboard.platform.forms.MultiTypedPicker"),
        Time("blackboard.platform.forms.InputTime"),
        FilePicker("blackboard.platform.forms.FilePicker"),
        DateTime("blackboard.platform.forms.InputDateTime"),
        SelectCourse("blackboard.platform.forms.SelectCourse"),
        SelectUser("blackboard.platform.forms.SelectUser"),
        StringPicker("blackboard.platform.forms.StringPicker");

        private String _fieldClass;

        private FieldType(String fieldClass)
        {
            _fieldClass = fieldClass;
        }

        public String getFieldClass()
        {
            return _fieldClass;
        }

        /**
         * This method returns the field type identifier. The identifier is
         * saved in the db. Do not localize this identifier!
         * @return the field type
         */
        public String getTypeString()
        {
            // The string comes from the EnumValueMapping annotation, not from the constant name;
            // both happen to match today.
            EnumValueMapping mapping = FieldType.class.getAnnotation(EnumValueMapping.class);
            return mapping.values()[ordinal()];
        }
    }

    /**
     * This method returns a reference to an object of type FieldType that identifies
     * the type of the field.
     * @return the type
     */
    public abstract FieldType getFieldType();

    ////////////////////////////////////////////////////////////////////////////////

    @Override
    public Object clone()
    {
        Field obj = (Field) super.clone();
        // Re-sets the definition on the copy so its name and entity type key match the shared
        // definition.
        if (null != _attribute)
            obj.setAttribute(_attribute);
        return obj;
    }

    /**
     * The type field for Selectable interface.
     * @return "FIELD"
     */
    @Override
    public String getType()
    {
        return "FIELD";
    }

    ////////////////////////////////////////////////////////////////////////////////
    // MEMBER VARIABLES
    public static final DataType DATA_TYPE = new DataType(Field.class);
    public static final String RESOURCE_BUNDLE = "field";

    /**
     * Default text area size: 30 columns by 1 row.
     */
    private static final int DEFAULT_WIDTH = 30;
    private static final int DEFAULT_HEIGHT = 1;

    /**
     * Tiny string max, used for attributes like first name and such.
     */
    public static final int TINY_STRING_MAX = 50;

    /**
     * Short string max, used for attributes like titles and such.
     */
    public static final int SHORT_STRING_MAX = 100;

    /**
     * Unique Id max
     */
    public static final int UNIQUE_ID_MAX = 256;

    /**
     * Medium String Max.
     */
    public static final int MEDIUM_STRING_MAX = 255;

    /**
     * Large String Max.
     */
    public static final int LONG_STRING_MAX = 1000;

    private AttributeDefinition _attribute;





}
