/*
 * Declares a stored artifact that gives its content as one string.
 */
package blackboard.platform.contentsystem.data.artifact;

public interface ArtifactFile
{
  String getContent();
}
