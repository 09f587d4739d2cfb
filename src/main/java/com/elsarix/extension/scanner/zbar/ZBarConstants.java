/*
 * Keys of the intent extras that carry scan results, error text and symbology modes.
 */
package com.elsarix.extension.scanner.zbar;

public interface ZBarConstants
{
    String SCAN_RESULT = "SCAN_RESULT";
    String SCAN_RESULT_TYPE = "SCAN_RESULT_TYPE";
    String ERROR_INFO = "ERROR_INFO";
    String SCAN_MODES = "SCAN_MODES";
}
