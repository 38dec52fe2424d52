/*
 * Package-private class with only a no-argument constructor and no state.
 */
package blackboard.platform.proxytool;

class ProxyToolInstallerClosure
{
  ProxyToolInstallerClosure()
  {
    super();
  }
}
