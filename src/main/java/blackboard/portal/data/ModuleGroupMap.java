package blackboard.portal.data;

public class ModuleGroupMap
{
}
