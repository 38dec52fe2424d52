package blackboard.platform.reporting;

public class ParameterInfo
{
  public enum Type { }
}
