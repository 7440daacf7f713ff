/*
 * Turns an observed dependency version into a bracketed range that starts at that version.
 */
package dev.velsario.export;

import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ExportDependencyVersions {
  static final String SLASHBLADE = "[1.9.63,2)";

  /**
   * slashblade always gets the fixed range. Otherwise "1.20.4" becomes "[1.20.4,2)", a 0.x version
   * is bounded at the next minor ("0.5.1" gives "[0.5.1,0.6)"), and a non-numeric "abc" gets
   * "[abc,)". BigInteger keeps very long numeric parts from overflowing.
   */
  static String range(String modId, String observed) {
    if ("slashblade".equals(modId)) {
      return SLASHBLADE;
    }
    Matcher version = NUMERIC_VERSION.matcher(observed);
    if (!version.matches()) {
      return "[" + observed + ",)";
    }
    BigInteger major = new BigInteger(version.group(1));
    BigInteger minor = new BigInteger(version.group(2));
    String upper =
        major.signum() == 0
            ? "0." + minor.add(BigInteger.ONE)
            : major.add(BigInteger.ONE).toString();
    return "[" + observed + "," + upper + ")";
  }

  private static final Pattern NUMERIC_VERSION =
      Pattern.compile(
          "(0|[1-9][0-9]*)\\.(0|[1-9][0-9]*)(?:\\.[0-9]+)*"
              + "(?:[+_-][a-zA-Z0-9_.+_-]+)?");

  private ExportDependencyVersions() {}
}
