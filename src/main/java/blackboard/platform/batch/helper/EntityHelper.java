package blackboard.platform.batch.helper;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.platform.batch.BatchException;
import blackboard.platform.batch.BatchSuccess;

import java.util.List;
import java.util.Map;

/**
 * Batch helpers load data in, and persist it to Blackboard or remove entities
 */
public interface EntityHelper
{

  //
  // Initialization
  //

  /**
   * Initialize the entity helper
   *
   * @throws BatchException
   */
  public void init() throws BatchException;


  /**
   * Specifies the attribute key that defines the uniqueness of the entity being persisted
   */
  public String getUniqueAttributeKey();

  /**
   * Specifies whether the uniqueAttributeKey exists in the supported attributes list.
   *
   * @return <code>true</code> if 'uniqueAttributeKey' is found in the supported attributes
   *      otherwise <code>false</code>
   */
  public boolean isUniqueAttributeKeyExists();

  /**
   * Returns the index of the uniqueAttributeKey
   * @return The index value of the uniqueAttributeKey
   */
  public int getKeyColumn();

  /**
   * Returns the id of the object represented by the given key column of the
   * row.
   * @param line Data line for which to return key
   * @return The loggable reference.
   */
  public String getKeyColumnId(String[] line);

  /**
   * Checks to see if the object represented by the given line exists.
   * @param line Data line
   * @return true if object already exists; false otherwise
   */
  public boolean exists(String[] line, Object extras);

  //
  // Translations
  //
  /**
   * Converts the external reference into an actual Id.
   */
  public Id mapFromSymbolicReference(String key, PropertyAttributeDefinition def);

  /**
   * Converts Id back to symbolic reference
   */
  public String mapToSymbolicReference(Id id, PropertyAttributeDefinition def);

  //
  // Persist data objects
  //

  /**
   * Persist data object to Blackboard
   */
  public BatchSuccess persist(Object data, Object extras) throws PersistenceException, ValidationException;

  /**
   * Remove object using uniqueAttrKey/column value
   */
  public BatchSuccess remove(String[] line, Object extras) throws PersistenceException;

  /**
   * Preview Remove object using uniqueAttrKey/column value
   */
  public BatchSuccess previewRemove(String[] line, Object extras) throws PersistenceException;

  /**
   * Load data object using uniqueAttrKey/column value
   */
  public Object load(String[] line, Object extras) throws KeyNotFoundException, PersistenceException;

  //
  // Attributes handling
  //

  /**
   * Returns a list of supported attributes, including user interface labels and
   * meta data definitions.
   */
  public List<PropertyAttributeDefinition> getSupportedAttributes();

  /**
   *  Returns a list of the attribute definitions that can/will be set 
   */
  public List<PropertyAttributeDefinition> getAttributeDefinitions();

  /**
   * Returns a map of the attribute definitions that can/will be set, keyed by attribute name
   */
  public Map<String, PropertyAttributeDefinition> getAttributeDefinitionsMap();

  /**
   * Validate input data file header fields and locate the unique key column.
   * <p>
   * Header fields are processed by checking equality of names.
   * </p>
   *
   * @param header An array of header names.
   * @param supportedAttributeableMap map of attributable properties
   * @throws BatchException If any col is unrecognized or duplicated, or the key col doesn't exist
   */
  public void processKeyColumn(final String[] header, final Map<String,PropertyAttributeDefinition> supportedAttributeableMap) throws BatchException;

  //
  // Additional processing
  //

  /**
   * Fixed header row to apply, if any
   */
  public String[] getFixedHeaderRow();

  /**
   * Minimum number of columns in each line.
   */
  public int minimumColumns();

  /**
   * Whether to reject lines with more columns than header line.
   */
  public boolean variableLineLengthAllowed();

}
