/*
 * Mutable holder for one mapping script: the name used to look it up, a name for display, and the
 * Java class the script is expected to return. It has no constructor that takes values, so every
 * field starts as null until its setter is called.
 */
package blackboard.platform.dataintegration.mapping;

import blackboard.platform.api.PublicAPI;

/**
 * Mapping Script Metadata
 */
@PublicAPI
public class MappingScriptMetadata
{
  private String _scriptName;
  private String _scriptDisplayName;
  private Class<?> _returnType;

  public String getScriptName()
  {
    return _scriptName;
  }

  public void setScriptName(String scriptName)
  {
    _scriptName = scriptName;
  }

  public String getScriptDisplayName()
  {
    return _scriptDisplayName;
  }

  public void setScriptDisplayName(String scriptDisplayName)
  {
    _scriptDisplayName = scriptDisplayName;
  }

  public Class<?> getReturnType()
  {
    return _returnType;
  }

  public void setReturnType(Class<?> returnType)
  {
    _returnType = returnType;
  }
}
