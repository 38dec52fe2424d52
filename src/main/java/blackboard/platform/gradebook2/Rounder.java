package blackboard.platform.gradebook2;

public class Rounder
{
}
