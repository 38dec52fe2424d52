package blackboard.data.rubric;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;

/**
 * Resolves data types of classes that are loaded reflectively.
 */
public class DataTypeFactory
{

  /**
   * Loads the named class reflectively and returns the data type of a new instance of it.
   * @param className The class name string.
   * @return          The DataType of the className.
   */
  public static DataType getDataType(String className)
  {
    try
    {
      // The class needs an accessible no-argument constructor and must implement Identifiable; any
      // failure becomes a RuntimeException naming the class. A class of a module that is not
      // installed gets the data type of its name.
      Identifiable identifiableObject = (Identifiable)(Class.forName(className)).newInstance();
      return identifiableObject.getDataType();
    } 
    catch (ClassNotFoundException e)
    {
      return new DataType(className);
    }
    catch (Exception e)
    {
      throw new RuntimeException("Invalid className: " + className + " passed to getDataType. ", e);
    }
  }

}
