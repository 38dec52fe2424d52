package blackboard.data;

/**
 * An object that keeps ExtendedData.
 */
public interface HasExtendedData
{
  public ExtendedData getExtendedData();

  public void setExtendedData(ExtendedData ed);
}
