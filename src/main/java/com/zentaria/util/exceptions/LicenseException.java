/*
 * Reports a failure to obtain a license and keeps an array of detail strings alongside the
 * inherited messages. The details travel through encodeException as one extra last slot, and the
 * decoding constructor reads them back from that last slot.
 */
package com.zentaria.util.exceptions;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.license.LicenseType;

public class LicenseException extends FlException {
  private String[] details;

  public LicenseException(LicenseType type, String[] details, Throwable cause) {
    this("Could_not_obtain_license_for#" + type.getDescription(), details, cause);
    // For the CADIMPORT type, one more explanatory message is appended after the message naming
    // the license.
    if (type == LicenseType.CADIMPORT) {
      appendMessage("Note_that_CAD_Import_Module_functionality_is_included_in_the_Design_Module_and_the_LiveLink_products_for_CAD");
    }
  }

  public LicenseException(String msg, String[] details, Throwable cause) {
    super(msg, cause);
    this.details = details;
    // When a custom license error is configured, it replaces every message and empties the
    // details, so only that text is shown.
    if (SystemUtil.hasCustomLicenseError()) {
      this.details = new String[0];
      clearMessages();
      appendMessage("#" + SystemUtil.getCustomLicenseError());
    }
  }

  public LicenseException(String[][][][] decodeException, Throwable cause) {
    super(decodeException, cause);
    details = decodeException[decodeException.length - 1][0][0];
  }

  public String[] getDetails() {
    return details;
  }

  @Override
  public String[][][][] encodeException() {
    String[][][][] result = super.encodeException();
    // Expand (shallow copy) the encoding with an extra entry in the top.
    String[][][][] result2 = new String[result.length + 1][][][];
    System.arraycopy(result, 0, result2, 0, result.length);
    // Code in details
    result2[result2.length - 1] = new String[][][] {{details}};
    return result2;
  }

}
