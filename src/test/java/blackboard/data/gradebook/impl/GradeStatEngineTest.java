/*
 * With no equation (null or empty), getScaledScore divides by the bound: 30 of 40 gives 0.75. A
 * bound of 0 gives -1.
 */
package blackboard.data.gradebook.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class GradeStatEngineTest
{
  @Test
  void withoutAnEquationTheScoreIsScaledByTheUpperBound()
  {
    assertEquals(0.75f, new GradeStatEngine(null, 40f).getScaledScore(30f), 0.0001f);
    assertEquals(0.5f, new GradeStatEngine("", 10f).getScaledScore(5f), 0.0001f);
  }

  @Test
  void aBoundOfZeroLeavesTheInitialResult()
  {
    assertEquals(-1f, new GradeStatEngine(null, 0f).getScaledScore(30f), 0.0001f);
  }
}
