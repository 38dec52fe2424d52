/*
 * Declares the two ServiceType constants, COURSE and ORG.
 */
package blackboard.platform.dataintegration.operationdefinition;

public enum ServiceType
{
  COURSE,
  ORG
}
