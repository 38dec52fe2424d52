/*
 * Declares an empty package-private class with no fields or methods.
 */
package blackboard.platform.evidencearea.service.impl;

class EvidenceAreaFileDaoClosure
{
}
