package blackboard.data.gradebook.impl;

/**
 * WeightedCategory holds a category id and its weights.
 */
public class WeightedCategory
{
  //category id
  int categoryId = 0;
  //the weight of the category
  float categoryWeight = 0.0F;       
  //the weight of each outcome definition
  float weightPerOutcomeDefinition = 0.0F;
  //the number of outcome definitions
  int nOutcomeDefinitions = 0;  
  
  /**
   * @param id
   */
  public void setCategoryId(int id) {
    // Only the id and per-item weight have setters; categoryWeight and nOutcomeDefinitions stay at
    // their defaults unless set from this package.
    categoryId = id;
    
  }

  /**
   * @return categoryId
   */
  public int getCategoryId() {
    
    return categoryId;
  }

  /**
   * @param weight
   */
  public void setWeightPerOutcomeDefinition(float weight)
  {
    weightPerOutcomeDefinition = weight;
    
  }

  /**
   * @return weightPerOutcomeDefinition
   */
  public float getWeightPerOutcomeDefinition()
  {
    
    return weightPerOutcomeDefinition;
  }
}
