package blackboard.plugin.assignment.api;

/**
 * How a file submitted with an attempt can be viewed inline: the URL of the inline view, the
 * download URL and an estimate of the time needed to view it.
 */
public class AttemptFileInlineView
{
  private final String _viewUrl;
  private final String _downloadUrl;
  private final Long _timeEstimate;

  public AttemptFileInlineView(String viewUrl, String downloadUrl, Long timeEstimate)
  {
    _viewUrl = viewUrl;
    _downloadUrl = downloadUrl;
    _timeEstimate = timeEstimate;
  }

  public String getViewUrl()
  {
    return _viewUrl;
  }

  public String getDownloadUrl()
  {
    return _downloadUrl;
  }

  /**
   * @return The estimated time to view the file, or null if unknown.
   */
  public Long getTimeEstimate()
  {
    return _timeEstimate;
  }
}
