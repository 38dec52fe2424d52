package blackboard.platform.reporting;

public class ParameterizedReport
{
}
