/*
 * Checks the extension registry against the core's password validation algorithm extensions. It
 * looks up every extension for the point and the module identifiers registered for it. It looks up
 * one extension by its identifier and checks that repeated lookups return the same instance. It
 * checks that an unknown identifier and an unknown point give empty answers rather than errors.
 */
package blackboard.platform.extension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.platform.authentication.password.PasswordValidationAlgorithm;
import blackboard.platform.authentication.password.impl.MD5PasswordValidationAlgorithm;
import blackboard.platform.extension.service.ExtensionRegistry;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.test.TestPlatform;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The extension registry lists the core's extensions of blackboard/config/core-module.xml and
 * instantiates them.
 */
class ExtensionJobsTest
{
  /**
   * The extension point identifier is shared by the list and identifier lookups below.
   */
  private static final String POINT = "blackboard.platform.authPasswordValidationAlgorithm";

  @Test
  void registryListsAndInstantiatesTheCoreExtensions() throws Exception
  {
    TestPlatform.start();
    ExtensionRegistry reg = ExtensionRegistryFactory.getInstance();

    // The registry returns instantiated objects, so their simple class names are compared as a
    // set, independent of order.
    Collection<PasswordValidationAlgorithm> algs = reg.getExtensions(POINT);
    Set<String> classes = new HashSet<>();
    for (PasswordValidationAlgorithm a : algs)
    {
      classes.add(a.getClass().getSimpleName());
    }
    assertEquals(Set.of("MD5PasswordValidationAlgorithm", "SSHAPasswordValidationAlgorithm",
                        "DESPasswordValidationAlgorithm"), classes);
    // There are three module identifiers, one for each algorithm found above.
    assertEquals(3, reg.getModuleIdentifiers(POINT).size());

    Object md5 = reg.getExtension("blackboard.platform.md5PasswordValidationAlgorithm");
    assertTrue(md5 instanceof MD5PasswordValidationAlgorithm);
    // singleton="true": one instance for every lookup
    assertSame(md5, reg.getExtension("blackboard.platform.md5PasswordValidationAlgorithm"));
    // The nanoTime suffix makes sure the identifier matches nothing, and the lookup returns null
    // rather than throwing.
    assertNull(reg.getExtension("blackboard.platform.noSuchExtension" + System.nanoTime()));
    assertTrue(reg.getExtensions("blackboard.platform.noSuchPoint").isEmpty());
  }
}
