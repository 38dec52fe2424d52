package blackboard.portal.data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds module groups by the reference a plug-in manifest gives for them: the group's id in
 * external form, or its title.
 */
public class ModuleGroupMap
{
  private final Map<String, ModuleGroup> _byReference = new HashMap<String, ModuleGroup>();

  public ModuleGroupMap(List<ModuleGroup> moduleGroups)
  {
    for (ModuleGroup mg : moduleGroups)
    {
      _byReference.put(mg.getTitle(), mg);
    }
    // ids win over a title that happens to read like an id
    for (ModuleGroup mg : moduleGroups)
    {
      _byReference.put(mg.getId().toExternalString(), mg);
    }
  }

  /**
   * @return The module group, or null if none has this reference.
   */
  public ModuleGroup fromReference(String reference)
  {
    return _byReference.get(reference);
  }
}
