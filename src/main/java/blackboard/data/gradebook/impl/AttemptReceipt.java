package blackboard.data.gradebook.impl;

public class AttemptReceipt
{
}
