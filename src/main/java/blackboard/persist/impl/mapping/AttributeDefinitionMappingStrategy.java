/*
 * Turns property attribute definitions into DbMapping objects and adds them to a caller's object
 * map. buildMapping walks the definition set and calls addMapping for each entry, which wraps
 * createMapping. createMapping picks a mapping class by checking the enumerated flag first, then
 * the id value type, then the value type. Enum and id cases go to private helpers. Writable
 * definitions get INPUT use and read-only ones get NONE. The definitions come either from the
 * caller or from the attribute definition manager for a data type.
 */
package blackboard.persist.impl.mapping;

import blackboard.persist.DataType;
import blackboard.persist.metadata.EnumeratedAttributeDefinition;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.ReferenceAttribute;
import blackboard.persist.metadata.impl.DbEnumeratedAttributeValueMapping;
import blackboard.persist.metadata.impl.EnumeratedAttributeDefinitionImpl;
import blackboard.persist.metadata.service.AttributeDefinitionManagerFactory;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.List;
import java.util.Set;

/**
 * Builds db mappings from property attribute definitions.
 */
public class AttributeDefinitionMappingStrategy implements MappingStrategy<DbObjectMap>
{
    /**
     * Held from construction and read again on every buildMapping call, so changes to this set
     * affect later builds.
     */
    private Set<PropertyAttributeDefinition> _definitions;

    public AttributeDefinitionMappingStrategy(DataType dataType)
    {
        // Loads the property definitions for dataType from the manager factory's shared instance.
        this(AttributeDefinitionManagerFactory.getInstance().getPropertyDefinitions(dataType));
    }

    public AttributeDefinitionMappingStrategy(Set<PropertyAttributeDefinition> definitions)
    {
        _definitions = definitions;
    }

    /**
     * Adds one mapping per definition and returns the same map it was given. An empty set returns
     * the map unchanged. A definition with an unsupported value type throws partway through,
     * leaving the mappings added before it in the map.
     */
    public DbObjectMap buildMapping(DbObjectMap map)
    {
        for(PropertyAttributeDefinition def : _definitions)
        {
            addMapping(def, map);
        }
        return map;
    }

    /**
     * Subclasses may override this to filter or alter a definition's mapping before it reaches the
     * map.
     */
    protected void addMapping(PropertyAttributeDefinition attributeDefinition, DbObjectMap map)
    {
        map.addMapping(createMapping(attributeDefinition));
    }

    protected DbMapping createMapping(PropertyAttributeDefinition attributeDefinition)
    {
        DbMapping mapping = null;
        // With NONE, a read-only attribute's column is neither inserted nor updated.
        DbMapping.Use use = attributeDefinition.isWritable() ? DbMapping.Use.INPUT : DbMapping.Use.NONE;

        // The definition must be both flagged enumerated and an EnumeratedAttributeDefinitionImpl.
        // An enumerated definition of any other class falls through to the id and value-type
        // checks below.
        if(attributeDefinition.isEnumerated() && attributeDefinition instanceof EnumeratedAttributeDefinitionImpl)
        {
            EnumeratedAttributeDefinition enumDefinition = (EnumeratedAttributeDefinition)attributeDefinition;
            mapping = new DbEnumeratedAttributeValueMapping(enumDefinition, use, use);
        }
        else if(attributeDefinition.isIdValueType())
        {
            mapping = getIdMapping(attributeDefinition);
        }
        else
        {
            switch (attributeDefinition.getValueType())
            {
                case UniqueId:
                    // Insert use follows writability, but update use is always NONE, so the stored
                    // value is not changed by updates.
                    mapping = new DbStringMapping(attributeDefinition.getName(), attributeDefinition.getColumnName(), use, DbMapping.Use.NONE, false, true);
                    break;
                case ShortString:
                case MediumString:
                case LongString:
                    mapping = new DbStringMapping(attributeDefinition.getName(), attributeDefinition.getColumnName(), use, use, false, true);
                    break;
                case UnlimitedString:
                {
                    mapping = new DbClobMapping(attributeDefinition.getName(), attributeDefinition.getColumnName(), use, use, false, true);
                    break;
                }
                case FormattedText:
                {
                    String[] columns = attributeDefinition.getColumnNames();
                    // The value is stored across two columns, so getColumnNames must return at
                    // least two names. Only the first two are used, in that order.
                    mapping = new DbFormattedTextClobMapping(attributeDefinition.getName(), columns[0], columns[1], use, use, false, true);
                    break;
                }
                case Integer:
                    mapping = new DbIntegerMapping(attributeDefinition.getName(), attributeDefinition.getColumnName(), use, use, false);
                    break;
                case Long:
                    mapping = new DbLongMapping(attributeDefinition.getName(), attributeDefinition.getColumnName(), use, use, false);
                    break;
                case Float:
                    mapping = new DbFloatMapping(attributeDefinition.getName(), attributeDefinition.getColumnName(), use, use, false);
                    break;
                case Date:
                case Time:
                    mapping = new DbCalendarMapping(attributeDefinition.getName(), attributeDefinition.getColumnName(), use, use, false);
                    break;
                case DateTime:
                    // The names createdDate and modifiedDate get dedicated mappings built from the
                    // column name alone, ignoring the writability-derived use.
                    if(attributeDefinition.getName().equals("createdDate"))
                    {
                        mapping = new DateCreatedMapping(attributeDefinition.getColumnName());
                    }
                    else if(attributeDefinition.getName().equals("modifiedDate"))
                    {
                        mapping = new DateModifiedMapping(attributeDefinition.getColumnName());
                    }
                    else
                    {
                        mapping = new DbCalendarMapping(attributeDefinition.getName(), attributeDefinition.getColumnName(), use, use, false);
                    }
                    break;
                case Boolean:
                    mapping = new DbBooleanMapping(attributeDefinition.getName(), attributeDefinition.getColumnName(), use, use, false);
                    break;
                case Enum:
                    mapping = getJavaEnumMapping(attributeDefinition);
                    break;
                default:
                    // Reached by any value type not listed above.
                    throw new IllegalStateException("Mapping does not exist for value type: " + attributeDefinition.getValueType());
            }
        }
        return mapping;
    }

    /**
     * Finds the enum type by introspecting the entity class's bean properties for one whose name
     * equals the definition's name. It then hands that property type's constants to
     * DbJavaEnumMapping.
     */
    private DbMapping getJavaEnumMapping(PropertyAttributeDefinition attributeDefinition)
    {
        try
        {
            DbMapping.Use use = attributeDefinition.isWritable() ? DbMapping.Use.INPUT : DbMapping.Use.NONE;
            DbMapping mapping = null;
            Class<?> entityClass = attributeDefinition.getEntityDataType().getTypeClass();
            BeanInfo beanInfo = Introspector.getBeanInfo(entityClass);
            PropertyDescriptor[] descriptors = beanInfo.getPropertyDescriptors();
            for(PropertyDescriptor descriptor : descriptors)
            {
                if(descriptor.getName().equals(attributeDefinition.getName()))
                {
                    Class<?> enumClass = descriptor.getPropertyType();
                    Enum<?>[] e = (Enum<?>[]) enumClass.getEnumConstants();
                    mapping = new DbJavaEnumMapping(attributeDefinition.getName(), attributeDefinition.getColumnName(),
                        use, use, e);
                    return mapping;
                }
            }
        }
        catch(IntrospectionException e)
        {
            // Introspection failure is rethrown unchecked, so callers of buildMapping need no
            // checked handling.
            throw new RuntimeException("Error loading enumeration values", e);
        }
        // Reached only when no bean property carries the definition's name.
        throw new RuntimeException("Unable to find mapping for definition: " + attributeDefinition.getName());
    }

    /**
     * By default the id is treated as the entity's own primary key, typed by the entity data type.
     * If the entity's reference attributes include one with the same name, the id instead becomes
     * a non-key reference typed by that reference's class. For example, a reference named "x" of
     * type T turns definition "x" into a T-typed id with isPk false.
     */
    private DbIdMapping getIdMapping(PropertyAttributeDefinition definition)
    {
        // The modifying user id has its own dedicated mapping.
        if(definition.getName().equals("modifyingUserId"))
        {
            return new ModifyingUserIdMapping(definition.getColumnName());
        }
        DataType dataType = definition.getEntityDataType();
        boolean isPk = true;
        DbMapping.Use use = definition.isWritable() ? DbMapping.Use.INPUT : DbMapping.Use.NONE;
        List<ReferenceAttribute> refAtts = AttributeDefinitionManagerFactory.getInstance().getReferenceAttributes(definition.getEntityDataType());
        for (ReferenceAttribute reference : refAtts)
        {
            if (reference.name().equals(definition.getName()))
            {
                dataType = new DataType(reference.type());
                isPk = false;
                break;
            }
        }
        // For a primary key, update use is NONE, so the key is written only on insert. Reference
        // ids are updatable when writable.
        return new DbIdMapping(definition.getName(), dataType, definition.getColumnName(), use, isPk ? DbMapping.Use.NONE : use, isPk);

    }
}
