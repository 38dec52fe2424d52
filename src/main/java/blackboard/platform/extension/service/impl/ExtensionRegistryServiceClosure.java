/*
 * Declares an empty package-private class with no fields or methods.
 */
package blackboard.platform.extension.service.impl;

class ExtensionRegistryServiceClosure
  {
  }
