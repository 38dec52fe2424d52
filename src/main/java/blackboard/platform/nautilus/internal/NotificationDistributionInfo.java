package blackboard.platform.nautilus.internal;

/**
 * A distribution of one notification item: the display and routing values of
 * {@link SimpleDistribution} plus the item itself and the identifier of its course.
 */
public class NotificationDistributionInfo extends SimpleDistribution
{
    private NotificationItem _item;
    private String _courseIdentifier;

    public NotificationItem getItem()
    {
        return _item;
    }

    public void setItem(NotificationItem item)
    {
        _item = item;
    }

    public String getCourseIdentifier()
    {
        return _courseIdentifier;
    }

    public void setCourseIdentifier(String courseIdentifier)
    {
        _courseIdentifier = courseIdentifier;
    }
}
