package blackboard.data.gradebook.impl;

public class AttemptReceiptFile
{
}
