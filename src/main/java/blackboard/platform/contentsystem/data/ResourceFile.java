package blackboard.platform.contentsystem.data;

public interface ResourceFile extends Resource
{
  String getBaseName();

  String getMimeType();

  /**
   * @return the id that stays with the file when it is moved or renamed
   */
  String getPermanentId();
}
