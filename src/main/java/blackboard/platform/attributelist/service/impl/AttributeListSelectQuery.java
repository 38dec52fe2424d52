/*
 * Builds a SQL select over one entity type and the entity types its attribute list columns point
 * to, and turns each result row into an AttributeListItemImpl. The constructors merge visible and
 * permanent columns and put the primary entity's own attributes and required keys in the primary
 * map under alias 'a'. They then group the columns by entity type and add one left outer join per
 * referenced type, each with the next alias letter. _referenceJoins records which join serves
 * which reference attribute, and the inner unmarshaller reads those joins back to name each value.
 * Joins added later through nextAlias are read back under their alias.
 */
package blackboard.platform.attributelist.service.impl;

import blackboard.persist.DataType;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.AbstractDbUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMapFactory;
import blackboard.persist.metadata.DbObjectMapFactoryBuilder;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.ReferenceAttribute;
import blackboard.persist.metadata.service.AttributeDefinitionManager;
import blackboard.persist.metadata.service.AttributeDefinitionManagerFactory;
import blackboard.persist.metadata.service.EntityTypeRegistry;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;
import blackboard.platform.attributelist.AttributeColumn;
import blackboard.platform.attributelist.AttributeColumnDefinition;
import blackboard.platform.attributelist.AttributeList;
import blackboard.platform.attributelist.AttributeListItemImpl;
import blackboard.platform.attributelist.PermanentColumnDefinition;

import java.sql.SQLException;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AttributeListSelectQuery extends SimpleJoinQuery
{
  private DataType _entityType;
  private List<AttributeColumn> _columns;
  private List<ReferenceAttribute> _referenceAtts;
  /**
   * Join for each reference attribute name; getReferenceAlias reads it, and the unmarshaller uses
   * it to prefix value names.
   */
  private Map<String,Join> _referenceJoins;
  /**
   * Number of alias letters used after the primary one; the highest alias is _primaryAliasChar
   * plus this count.
   */
  private int _joinCount;
  private char _primaryAliasChar;

  /**
   * Looked up once at class load; turns an entity key into its DataType.
   */
  private static EntityTypeRegistry _entityRegistry = EntityTypeRegistryFactory.getInstance();

  public AttributeListSelectQuery(AttributeList list)
  {
    // Turns the list's entity key into a DataType and copies its sorted columns and its permanent
    // columns into plain lists.
    this(_entityRegistry.getDataType(list.getEntityKey()),
        new ArrayList<AttributeColumnDefinition>(list.getColumns()),
        new ArrayList<PermanentColumnDefinition>(list.getPermanentColumns()));
  }

  public AttributeListSelectQuery(DataType dataType,
      List<AttributeColumnDefinition> visibleColumns,
      List<PermanentColumnDefinition> hiddenColumns)
  {
    // Visible and permanent columns are merged first, so the main constructor sees one list with
    // no two columns sharing both attribute and reference flag.
    this(dataType, AttributeListSelectQuery.fuseColumns(
        visibleColumns, hiddenColumns));
  }

  public AttributeListSelectQuery(DataType dataType,
      List<AttributeColumn> columns)
  {
    // The primary map holds the non-reference column attributes plus the id and the included
    // reference keys; the alias passed here must stay equal to _primaryAliasChar, since all alias
    // arithmetic starts from that field.
    super(getDbObjectMap(dataType, getPrimaryDefinitions(dataType, columns)),
          String.valueOf('a'));
    _columns = columns;
    _entityType = dataType;
    _referenceJoins = new HashMap<String, Join>();
    _primaryAliasChar = 'a';

    // Map the columns by entity
    HashMap<DataType,List<AttributeColumn>> columnMap =
      new HashMap<DataType,List<AttributeColumn>>();

    // Group the columns by the entity data type their attribute belongs to,
    // so that each data type referenced in the list is associated with
    // the attribute columns belonging to that data type
    for(AttributeColumn column : columns)
    {
      List<AttributeColumn> list = null;
      if(columnMap.containsKey(column.getAttribute().getEntityDataType()))
        list = columnMap.get(column.getAttribute().getEntityDataType());
      else
      {
        list = new LinkedList<AttributeColumn>();
        columnMap.put(column.getAttribute().getEntityDataType(), list);
      }
      list.add(column);
    }

    // Loaded before addJoinTables because getReferenceAttribute searches this list and throws when
    // no entry matches.
    _referenceAtts =
      AttributeDefinitionManagerFactory.getInstance().getReferenceAttributes(
          _entityType);

    addJoinTables(columnMap, _primaryAliasChar);
  }

  @Override
  /**
   * We MUST override this method to return the proper unmarshaller
   * to the various select query routines
   */
  protected DbUnmarshaller createUnmarshaller()
  {
    return new ListUnmarshaller();
  }

  @Override
  /**
   * By exposing this method, we allow the user to not have to guess
   * the primary alias into the database map.
   */
  public String getPrimaryAlias()
  {
    return super.getPrimaryAlias();
  }

  public String getMaxAlias()
  {
    // Example: with primary 'a' and two joins the max alias is 'c'.
    char maxAlias = (char)(_primaryAliasChar + _joinCount);
    return String.valueOf(maxAlias);
  }

  /**
   * Reserves the next letter for a join a caller adds after construction, e.g. 'd' after two
   * reference joins, so it never reuses a letter taken by addJoinTables.
   */
  public String nextAlias()
  {
    _joinCount++;
    return getMaxAlias();
  }

  public String getReferenceAlias(String forReferenceAttributeName)
  {
    // Returns null when no join was added for that reference attribute name.
    Join join = _referenceJoins.get(forReferenceAttributeName);
    return join == null ? null : join.getJoinedAlias();
  }

  public List<AttributeColumnDefinition> getVisibleColumns()
  {
    List<AttributeColumnDefinition> visibleCols =
      new ArrayList<AttributeColumnDefinition>();

    // Filters _columns by type and keeps their order; a new list is built on each call.
    for(AttributeColumn col : _columns)
      if(col instanceof AttributeColumnDefinition)
        visibleCols.add((AttributeColumnDefinition)col);

    return visibleCols;
  }

  public List<AttributeColumn> getAllColumns()
  {
    // Returns the query's own list, not a copy, so changes to it show up in later
    // getVisibleColumns calls.
    return _columns;
  }

  private static List<AttributeColumn> fuseColumns(
      List<AttributeColumnDefinition> columns,
      List<PermanentColumnDefinition> permanentColumns)
  {
    // The HashSet drops columns that are equal by their own equals and loses the input order, so
    // the returned list does not keep the list's sort order.
    HashSet<AttributeColumn> allColumns = new HashSet<AttributeColumn>();

    // Add the current set
    allColumns.addAll(columns);

    // Add any missing columns
    if(permanentColumns != null)
      addMissingColumns(permanentColumns, allColumns);

    return new ArrayList<AttributeColumn>(allColumns);
  }

  private static void addMissingColumns(
      List<PermanentColumnDefinition> columns,
      HashSet<AttributeColumn> toSet)
  {
    // A permanent column is added only if no column already in the set has the same attribute and
    // reference flag; the set grows as the loop runs, so repeats within the permanent list are
    // dropped too.
    for(PermanentColumnDefinition newCol : columns)
    {
      boolean exists = false;
      for(AttributeColumn existingCol : toSet)
        if(AttributeListSelectQuery.
            columnsEqual(newCol, existingCol))
        {
          exists = true;
          break;
        }

      if(!exists)
        toSet.add(newCol);
    }
  }

  private static boolean columnsEqual(AttributeColumn col1,
      AttributeColumn col2)
  {
    // Two columns match when their attributes are equal and both are, or both are not, references;
    // other column properties are ignored.
    return col1.getAttribute().equals(col2.getAttribute()) &&
      col1.isReference() == col2.isReference();
  }

  private void addJoinTables(
      HashMap<DataType,List<AttributeColumn>> columnMap,
      char primaryAlias)
  {
    // Iterate the entity data types and add a join table for each
    // referenced data type
    Set<DataType> dataTypes = columnMap.keySet();
    // Join order, and so the letter each type gets, follows HashMap iteration and is not fixed;
    // callers should ask getReferenceAlias rather than assume a letter.
    for(DataType type : dataTypes)
    {
      // The primary entity's plain attributes are already in the primary map, so only its
      // reference columns need a join; if it has none, no alias is used.
      if(type.equals(_entityType))
      {
        // For the primary entity, join only on its reference attribute columns
        List<AttributeColumn> columns = columnMap.get(type);
        HashSet<AttributeColumn> refColumns = new HashSet<AttributeColumn>();
        for(AttributeColumn column : columns)
        {
          if(column.isReference())
            refColumns.add(column);
        }
        if(!refColumns.isEmpty())
        {
          // The count is raised before addJoinTable, which derives the alias from it; with primary
          // 'a' the first join gets 'b'.
          _joinCount++;
          addJoinTable(type, refColumns, primaryAlias);
        }
      }
      else
      {
        // Every column of a non-primary entity type is selected from that type's join.
        _joinCount++;
        addJoinTable(type, new HashSet<AttributeColumn>(columnMap.get(type)), primaryAlias);
      }
    }
  }

  private void addJoinTable(DataType referencedDataType,
      Set<AttributeColumn> refColumns,
      char primaryAlias)
  {
    // Throws RuntimeException if the primary entity has no included reference attribute of this
    // type.
    ReferenceAttribute refAtt = getReferenceAttribute(referencedDataType);

    DbObjectMap joinMap = null;

    String joinAlias = String.valueOf((char)(primaryAlias + _joinCount));

    // The joined map holds the columns' attributes plus the joined type's id, without its
    // reference keys; DefinitionSet is read-only, so addRequiredDefinitions copies it into a new
    // set first.
    joinMap = AttributeListSelectQuery.getDbObjectMap(
        referencedDataType, this.addRequiredDefinitions(referencedDataType, false, new DefinitionSet(refColumns)));

    // Left outer join of the joined id to the primary's reference attribute, so primary rows with
    // no referenced record still appear, with nulls in the joined columns.
    this.addJoin(JoinType.LeftOuter, joinMap, joinAlias, "id", refAtt.name(), true);
    // The join is fetched by the alias just used and stored under the reference attribute's name.
    _referenceJoins.put(refAtt.name(), this.getJoins().get(joinAlias));
  }

  private ReferenceAttribute getReferenceAttribute(DataType dataType)
  {
    // Returns the first included reference attribute whose target class equals the data type's
    // class.
    for (ReferenceAttribute refAtt : _referenceAtts)
    {
      if (refAtt.include()
          && dataType.getTypeClass().equals(refAtt.type()))
      {
        return refAtt;
      }
    }

    throw new RuntimeException("Unable to locate reference attribute pointing to datatype: " + dataType + " on entity " + _entityType);
  }

  private static DbObjectMap getDbObjectMap(DataType dataType, Set<PropertyAttributeDefinition> definitions)
  {
    // Builds the map in steps: registry record, builder class name, builder created through its
    // no-argument constructor via the thread context class loader, then a factory for exactly the
    // given definitions.
    EntityTypeRegistry.EntityRecord record = EntityTypeRegistryFactory.getInstance().getEntry(dataType);
    DbObjectMapFactory mapFactory = null;
    String mapFactoryBuilderClass = record.getMapFactoryBuilderClass();
    try
    {
      Class<?> builderClass = Thread.currentThread().getContextClassLoader().loadClass(mapFactoryBuilderClass);
      DbObjectMapFactoryBuilder builder = (DbObjectMapFactoryBuilder) builderClass.newInstance();
      mapFactory = builder.createMapFactory(dataType, definitions);
    } catch (Exception e)
    {
      // Any failure while loading, creating or running the builder is wrapped, and the cause is
      // kept.
      throw new RuntimeException("Unable to retrieve mapFactoryBuilder for entity type: " + dataType.toString(), e);
    }

    if(mapFactory == null)
    {
      // Debug output when the builder returned no map factory
      System.out.print("foo");
    }


    return mapFactory.createDbObjectMap();
  }

  /**
   * Reference columns are left out because their values come from joins; the reference keys
   * themselves are added so the joins have a column to match on.
   */
  private static Set<PropertyAttributeDefinition> getPrimaryDefinitions(
      DataType dataType, List<AttributeColumn> columns)
  {
    HashSet<PropertyAttributeDefinition> primaryDefinitions = new HashSet<PropertyAttributeDefinition>();
    // Iterate the columns and collect all non-reference DBDefinitions
    for(AttributeColumn column : columns)
      if(!column.isReference())
        primaryDefinitions.add(column.getAttribute());

    // Now add the id and the included reference attributes of the primary table
    return addRequiredDefinitions(dataType, true, primaryDefinitions);
  }

  private static Set<PropertyAttributeDefinition> addRequiredDefinitions(DataType dataType,
      boolean includeRefs,
      Set<PropertyAttributeDefinition> definitions)
  {
    AttributeDefinitionManager adm =
      AttributeDefinitionManagerFactory.getInstance();
    // Copies the input so the caller's set, which may be a read-only DefinitionSet, is never
    // changed; duplicates across the inputs collapse in the HashSet.
    HashSet<PropertyAttributeDefinition> defs = new HashSet<PropertyAttributeDefinition>(definitions);
    defs.add(adm.getPropertyDefinition(dataType,"id"));
    // Included reference keys are added only for the primary map, where the joins need them.
    if(includeRefs)
    {
      List<ReferenceAttribute> refAtts = adm.getReferenceAttributes(dataType);
      for(ReferenceAttribute refAtt : refAtts)
        if(refAtt.include())
          defs.add(adm.getPropertyDefinition(dataType, refAtt.name()));
    }
    return defs;
  }

  /**
   * Builds one AttributeListItemImpl per row with three kinds of keys: primary mappings by mapping
   * name, reference joins as reference name plus dot plus mapping name, and other selected joins
   * as alias plus pound plus mapping name; e.g. reference 'r' with mapping 'm' gives 'r.m', and
   * alias 'd' gives 'd#m'.
   */
  private class ListUnmarshaller extends AbstractDbUnmarshaller
  implements DbUnmarshaller
  {
    public Object unmarshall() throws SQLException, PersistenceException
    {
      AttributeListItemImpl item = new AttributeListItemImpl(_entityType);

      // Iterate the primary table id fields

      DbObjectMap primaryMap = AttributeListSelectQuery.this.getPrimaryMap();

      for(DbMapping mapping : primaryMap.getMappingList())
      {
        Object value = mapping.unmarshall(getContainer(), getResultSet(),
            AttributeListSelectQuery.this.getPrimaryAlias());
        item.addValue(mapping.getName(), value);
      }

      // Aliases of the reference joins, so the later loop does not read them a second time under
      // the pound form.
      Set<String> refJoinAliases = new HashSet<String>();

      Set<Map.Entry<String,Join>> joins = _referenceJoins.entrySet();

      for(Map.Entry<String,Join> entry : joins)
      {
        Join join = entry.getValue();
        for(DbMapping mapping : join.getJoinedMap().getMappingList())
        {
          // Dot delineate the identifier for now
          Object value = mapping.unmarshall(getContainer(), getResultSet(),
              join.getJoinedAlias());
          item.addValue(entry.getKey() + "." + mapping.getName(), value);
          refJoinAliases.add(join.getJoinedAlias());
        }
      }

      for(Map.Entry<String,Join> entry : AttributeListSelectQuery.this.getJoins().entrySet())
      {
        String alias = entry.getKey();
        Join join = entry.getValue();

        // Only joins added outside addJoinTables and marked as part of the select are read here.
        if(!refJoinAliases.contains(alias))
          if(join.isInSelect())
          {
            for(DbMapping mapping : join.getJoinedMap().getMappingList())
            {
              // Pound delineate the identifier for now
              Object value = mapping.unmarshall(getContainer(), getResultSet(),
                  join.getJoinedAlias());
              item.addValue(alias + "#" + mapping.getName(), value);
            }
          }
      }

      return item;
    }
  }

  /**
   * Read-only view that shows each column's attribute without copying; size counts columns, so two
   * columns with the same attribute show it twice until addRequiredDefinitions copies it into a
   * HashSet.
   */
  private class DefinitionSet extends AbstractSet<PropertyAttributeDefinition>
  {
    private Set<AttributeColumn> _refColumns;

    public DefinitionSet(Set<AttributeColumn> refColumns)
    {
      _refColumns = refColumns;
    }
    @Override
    public Iterator<PropertyAttributeDefinition> iterator()
    {
      return new Iterator<PropertyAttributeDefinition>()
      {
        Iterator<AttributeColumn> _internalIter = _refColumns.iterator();
        public boolean hasNext()
        {
          return _internalIter.hasNext();
        }

        public PropertyAttributeDefinition next()
        {
          return _internalIter.next().getAttribute();
        }


        public void remove()
        {
          throw new UnsupportedOperationException("Remove not supported");
        }
      };
    }
    @Override
    public int size()
    {
      return _refColumns.size();
    }
  }
}
