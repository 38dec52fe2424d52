package blackboard.platform.rest.content;

import blackboard.platform.rest.documentation.BaseSelfDocumentingType;
import blackboard.util.CollectionUtils;
import blackboard.util.StringUtil;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashSet;
import java.util.Set;

/**
 * This class serves as an extendable base class for transfer objects.  It allows shared fields, if any,
 * to be defined in objects that implement CoreBaseTORest.
 *
 */
@JsonIgnoreProperties( ignoreUnknown = true )
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CoreBaseTORest extends BaseSelfDocumentingType implements SupportsFiltering
{

  //Place to hold inclusion and exclusion fields for filtering if needed
  protected Set<String> _inclusionFields;
  protected Set<String> _exclusionFields;

  public CoreBaseTORest()
  {
    super();
  }

  /**
   * If this override is called, a filter that automatically returns all fields is given to the objects
   */
  public void setOnResponseFilterDefaultEntitlementBasedFiltering()
  {
    // New sets are created on every call, so any earlier filters are discarded before descendants
    // fill them.
    _inclusionFields = new HashSet<>();
    _exclusionFields = new HashSet<>();

    // An empty prefix means top-level fields, and false marks a single object rather than a
    // collection.
    setDefaultEntitlementBasedFiltering("" , _inclusionFields, _exclusionFields, false);
  }

  /**
   * Descendants override this to set up inclusion and exclusion filters for their fields and nested objects.
   *
   * @param fieldPrefix Prefix to the fields, such as cont.pers where fields is name
   * @param inclusionFields Set to place inclusion fields or null if this operation wasn't asking for any inclusions.
   * @param exclusionFields Set to place exclusion fields
   * @param isFilteringCollection Whether or not this is a collection of the object being asked for
   */
  @Override
  public void setDefaultEntitlementBasedFiltering(String fieldPrefix, Set<String> inclusionFields, Set<String> exclusionFields, boolean isFilteringCollection)
  {
    //No implementation needed
  }

  @Override
  public boolean requiresPerObjectFilteringInCollection()
  {
    // By default filters are decided once for a whole collection, not per item.
    return false;
  }

  /**
   * A common utility used to implement both a wildcard catch all and to be able to return an inclusion with just nested inclusions inside of it.
   *
   * For a collection object, if the nested property has its own inclusion filters defined on it, but the root property doesn't have ANY inclusions, the inclusion list is empty
   * and thus, everything else gets dropped (such as placeholder messages like {"visible": "true", "events": [3,4]} just shows as a placeholder object like {"events": [3,4]}
   * This means those fields would be excluded.
   * For a single object, the same type of issue occurs, if the nested object needs specific inclusions but the root doesnt, the wildcard catches all base property needs to be attached
   * as the root property. DO NOT cause infinite recursion by calling this from setDefaultEntitlementBasedFiltering for the current object being manipulated(!!)
   *
   * If the fieldPrefix is not empty, then its used to generate the new filter rule.
   *
   * @param fieldPrefix The field prefix for this filter ('creator' for example for the course_user entity or '' for the top level most common object (such as fields directly on table Announcement)
   *                    Use getFieldPrefixForEmbeddedObjects for building up new prefixes if there is any chance for nesting to occur
   * @param inclusionFields The set of inclusions that need to be modified.
   */
  protected void addWildCardToInclusionFieldsIfNecessary(String fieldPrefix, Set<String> inclusionFields)
  {
    // Adds a wildcard when there are no inclusions at all, or when a nested prefix has none of its
    // own. Example: prefix "creator" with {"id"} adds "creator.*". With {"creator.name"} nothing
    // is added. An empty set with prefix "" adds "*". The set must be mutable.
    if(CollectionUtils.isEmpty(inclusionFields) || (StringUtil.notEmpty(fieldPrefix) && !hasFieldsForCurrentNestedObject(fieldPrefix, inclusionFields)))
      inclusionFields.add(getFieldPrefixIncludingDelimitersForNestedObjects(fieldPrefix) + "*"); //add the wildcard inclusion for this object
  }

  private boolean hasFieldsForCurrentNestedObject(String fieldPrefix, Set<String> inclusionFields)
  {
    boolean returnVal = false;

    for(String field : inclusionFields)
    {
      // Only fields strictly under the prefix count. An entry equal to the prefix itself, such as
      // "creator", does not.
      if(field.startsWith(fieldPrefix + "."))
      {
        returnVal = true;
        break;
      }
    }

    return returnVal;
  }

  protected String getFieldPrefixForEmbeddedObjects(String fieldPrefix, String embeddedObjectName)
  {
    // Example: "" and "creator" give "creator"; "cont" and "pers" give "cont.pers".
    return getFieldPrefixIncludingDelimitersForNestedObjects(fieldPrefix) + embeddedObjectName;
  }

  /**
   * Utility method that joins the field prefix and the field name, adding a delimiter when the prefix is not empty.
   *
   * @param currentFieldPrefix the prefix of the current nested object, possibly empty
   * @param fieldName the name of the field
   */
  protected String getFieldIncludingPrefix(String currentFieldPrefix, String fieldName)
  {
    return getFieldPrefixIncludingDelimitersForNestedObjects(currentFieldPrefix) + fieldName;
  }

  private String getFieldPrefixIncludingDelimitersForNestedObjects(String currentFieldPrefix)
  {
    // The dot goes only after a non-empty prefix, so top-level fields keep their bare names.
    return currentFieldPrefix + (StringUtil.isEmpty(currentFieldPrefix) ? "" : ".");
  }

}
