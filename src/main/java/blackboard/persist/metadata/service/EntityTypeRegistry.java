/*
 * Declares the registry of entity types keyed by a String. getKey turns a class name, a data
 * object Class or a DataType into that key, and most queries accept more than one of these forms.
 * An EntityRecord bundles what is held per key. addEntry and removeEntry change the entries while
 * the registry is in use. EntityTypeRegistryFactory hands out the registered service.
 */
package blackboard.persist.metadata.service;

import blackboard.persist.DataType;

import java.util.Set;

/**
 * The registry of entity types: for each key, the data object class, its table and whether
 * custom attributes may extend it or be displayed.
 */
public interface EntityTypeRegistry
{
  /**
   * One registered entity type.
   */
  public interface EntityRecord
  {
    public String getKey();

    public String getClassName();

    public boolean isExtensible();

    public boolean isDisplayable();

    public String getTableName();

    public String getExtensionTablePrefix();

    /**
     * The registry has no direct lookup for this value, unlike the prefix, so it is reached only
     * through a record.
     */
    public String getExtensionTablePK();

    public String getMapFactoryBuilderClass();
  }

  public String getClassName(String key);

  public DataType getDataType(String key);

  public String getKey(String className);

  public String getKey(Class<?> dataObjectClass);

  public String getKey(DataType dataType);

  public Set<EntityRecord> getEntrySet();

  public boolean isExtensible(DataType dataType);

  public boolean isExtensible(String key);

  public boolean isExtensible(Class<?> dataObjectClass);

  public boolean isDisplayable(DataType dataType);

  public boolean isDisplayable(String key);

  public boolean isDisplayable(Class<?> dataObjectClass);

  public String getTableName(String key);

  public String getTableName(DataType dataType);

  public String getExtensionTablePrefix(DataType dataType);

  public String getExtensionTablePrefix(String key);

  public EntityRecord getEntry(String key);

  public EntityRecord getEntry(DataType dataType);

  /**
   * Takes no extension table prefix or key column, so those record values do not come from these
   * arguments.
   */
  public void addEntry(String key, String className, String tableName, boolean extensible, boolean displayable,
                       String mapFactoryBuilderClass);

  public void removeEntry(String key);
}
