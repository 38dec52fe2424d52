package blackboard.platform.workctx.service;

import java.util.Comparator;

/**
 * Sorted by FilterOrderComparator using getOrderIndex.
 */
public interface WorkContextInfoSearchFilter
{
  // Whether user has view entitlement for the entity type filter.
  public boolean hasViewEntitlement();
  
  // entityType to filter. If hasViewEntitlment() return false,
  // entityType is presumably public.
  public String getEntityType();
  
  //string that provides visual label for this filter.
  public String getDisplayLabel();
  
  // Filter key to identify this unique object
  public String getFilterKey();
  
  // Sort position of this filter
  public int getOrderIndex();
  
  public static class FilterOrderComparator implements Comparator<WorkContextInfoSearchFilter>
  { 
    @Override 
    public int compare(WorkContextInfoSearchFilter firstObj, WorkContextInfoSearchFilter secondObj) 
        throws ClassCastException 
    {
      // Explicit comparisons avoid the int overflow that subtracting the indexes could cause.
      if(firstObj.getOrderIndex() < secondObj.getOrderIndex())
        return -1;
      if(firstObj.getOrderIndex() > secondObj.getOrderIndex())
        return 1;
      
      // Equal indexes compare as 0, so their relative order depends on the sort algorithm.
      return 0; 
    } 
  } 
}
