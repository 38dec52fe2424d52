package blackboard.platform.reporting;

public class ParameterValue
{
}
