package blackboard.data.announcement;

public class ExtendedAnnouncement
{
}
