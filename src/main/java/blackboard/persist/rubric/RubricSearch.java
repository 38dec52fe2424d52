/*
 * Builds a rubric picker query. The constructor creates a select over the rubric mapping under
 * alias "r" with default filters: not deleted, and either public or tied to the work context. Each
 * addSearchParameter call then appends one criterion, after checking that the operator fits the
 * key's value type. Callers read the finished query through getQuery. SearchKey supplies each
 * searchable attribute name and the value type that drives the operator check.
 */
package blackboard.persist.rubric;

import blackboard.base.NestedRuntimeException;
import blackboard.persist.Id;
import blackboard.persist.SearchOperator;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.metadata.PropertyAttributeDefinition.ValueType;
import blackboard.persist.rubric.impl.RubricMappingFactory;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.workctx.WorkContext;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class RubricSearch {
  
  /**
   * Alias passed to the query constructor and to the criterion builder in addSearchParameter, so
   * the added filters refer to the same aliased rubric table.
   */
  private static final String RUBRIC_ALIAS = "r";
  
  /**
   * Attributes that are searchable using the Rubric Picker
   */
  public enum SearchKey {

    Title("title", ValueType.MediumString),
    Description("description", ValueType.MediumString),
    CreationDate("creationDate", ValueType.Date),
    Keywords("keywords", ValueType.MediumString),
    ;
    
    private String _attributeKey;
    private ValueType _dataType;
    
    private SearchKey(final String attributeKey, final ValueType dataType) {
      // Both values are required. A constant declared with a null attribute key or type fails when
      // the enum class is initialized.
      if (attributeKey == null || dataType == null) {
        throw new IllegalArgumentException();
      }
      _attributeKey = attributeKey;
      _dataType = dataType;
    }
    
    public String getName() {
      return name();
    }
    
    private String getAttributeKey() {
      return _attributeKey;
    }
    
    /**
     * Is the specified operator allowed on this search key
     * @param operator
     * @return
     */
    private boolean allowsOperator(final SearchOperator operator) {
      // A type that is neither string, date nor numeric falls through with allows still true, so
      // any operator is accepted. For example, CreationDate is a Date, so only operators whose
      // dateOperator() is true pass.
      boolean allows = true;
      if (isString()) {
        allows = operator.textOperator();
      } else if (isDate()) {
        allows = operator.dateOperator();
      } else if (isNumeric()) {
        allows = operator.numericOperator();
      }
      return allows;
    }
    
    private boolean isString() {
      // UniqueId is treated as a string type, so keys of that type would be checked against text
      // operators.
      return (_dataType == ValueType.ShortString) || (_dataType == ValueType.MediumString) || (_dataType == ValueType.LongString) || (_dataType == ValueType.UniqueId);
    }

    private boolean isDate() {
      return _dataType == ValueType.Date;
    }
    
    private boolean isNumeric() {
      return (_dataType == ValueType.Integer) || (_dataType == ValueType.Long) || (_dataType == ValueType.Float);
    }
  }
  
  private final SelectQuery _query;
  
  /**
   * A null work context makes the default filter "public or has any non-null work context" instead
   * of matching one context.
   */
  public RubricSearch() {
    this(null);
  }
  
  public RubricSearch(final String workContextId) {   
    // build query and default filters
    _query = new RubricPickerQuery(workContextId);
  }
  
  public SelectQuery getQuery() {
    return _query;
  }
  
  /**
   * Adds search parameter. Throws an IllegalArgumentException if operator isn't allowed for this search key type. 
   * 
   * @param key search key (Title, Description, CreationDate, Keyword, etc.)
   * @param value to search for
   * @param operator for search value
   */
  public void addSearchParameter(final SearchKey key, final Object value, final SearchOperator operator) {
    // verify the key can handle the specified operator
    if (!key.allowsOperator(operator)) {
      // The check runs before anything is added, so a rejected operator leaves the query
      // unchanged.
      throw new IllegalArgumentException("cannot search using " + operator.name() + " operator on " + key.name());
    }
    
    // add filter criteria to the query
    Criteria c = _query.getCriteria();
    CriterionBuilder cb = c.createBuilder(RUBRIC_ALIAS);
    // The value is wrapped in a one-element array for the operator's builder. Each call adds
    // another criterion to the same Criteria, so repeated calls accumulate filters on the query.
    c.add(operator.buildCriteria(cb, key.getAttributeKey(), new Object[] {value}));
  }
  
  private static final class RubricPickerQuery extends SimpleSelectQuery {
    private RubricPickerQuery(final String workContextId) {
      super(RubricMappingFactory.getMap(), RUBRIC_ALIAS);
      CriterionBuilder cb = getCriteria().createBuilder();
      // Show anything public or owned by the work context
      getCriteria().add(cb.equal("deleted", Boolean.valueOf(false)));
      List<Criterion> criterionList = new ArrayList<Criterion>();
      criterionList.add(cb.equal("public", Boolean.valueOf(true)));
      Id wrkCtxId = null;
      // With a work context id the filter becomes deleted = false and (public or workContextId =
      // that id). Without one, the second part is public or workContextId is not null.
      if (StringUtil.notEmpty(workContextId)) {
        try {
          wrkCtxId = Id.generateId(WorkContext.DATA_TYPE, workContextId);
          criterionList.add(cb.equal("workContextId", wrkCtxId ));
        } catch(Exception exc) {
          // Any failure while turning the string into an id is rethrown unchecked, so the
          // constructor can throw a runtime exception for a malformed work context id.
          throw new NestedRuntimeException("id generation failed", exc);
        }
      } else {
        criterionList.add(cb.isNotNull("workContextId"));        
      }
      Criterion[] checks = criterionList.toArray(new Criterion[criterionList.size()]);
      getCriteria().add(cb.or(checks));
    }
  }
}
