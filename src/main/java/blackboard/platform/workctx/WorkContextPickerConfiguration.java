package blackboard.platform.workctx;

import blackboard.platform.workctx.service.WorkContextInfoSearchFilter;

import java.util.List;

/**
 * Interface to be implemented by points of integration with the WorkContext picker
 */
public interface WorkContextPickerConfiguration extends WorkContextMembershipConfiguration
{

  /**
   * The picker keeps its own extension point id, while also supplying the membership map and
   * attribute names it inherits.
   */
  static final String EXTENSION_POINT = "blackboard.platform.workContextPickerConfig";

  /**
   * Get the {@link List} of available search filters for WorkContext picker.
   * @return list of {@link WorkContextInfoSearchFilter}
   */
  public List<WorkContextInfoSearchFilter> getFilters();
  
  /**
   * Gets the {@link WorkContextInfoSearchFilter} by filter key.
   * @return {@link WorkContextInfoSearchFilter} or null
   */
  public WorkContextInfoSearchFilter getFilterByKey(String filterKey);  
}
