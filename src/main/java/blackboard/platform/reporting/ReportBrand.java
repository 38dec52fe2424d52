package blackboard.platform.reporting;

public class ReportBrand
{
}
