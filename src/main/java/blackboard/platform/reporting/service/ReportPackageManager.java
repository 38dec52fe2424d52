package blackboard.platform.reporting.service;

import blackboard.platform.reporting.ReportPackage;

import java.io.IOException;
import java.util.zip.ZipInputStream;

/**
 * Handles importing of report packages.
 *
 */
public interface ReportPackageManager
{
  /**
   * Installs or Upgrades a new report package. If it is already installed, it will be updated with the package
   * contents. If any errors occur, none of the package data will be imported.
   * @param zipStream The ZipStream containing the package contents.
   * @return A summary of the results, including any errors which occurred.
   * @throws IOException  If an IO Error occurs while reading the file.
   * @throws ImportValidationException  If the zip does not match the package format.
   */
  ImportResults importPackage(final ZipInputStream zipStream) throws IOException, ImportValidationException;

  /**
   * Gets a report package by name.
   * @param packageName the name of the package.
   * @return the report package.
   */
  ReportPackage getPackage(final String packageName);
}
