package com.pelvinix.validate.builtin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Runs Diagnostics.main and checks the lines it prints.
 */
public class DiagnosticsTest
{
  @Test
  public void printsJvmAndXsltLines() throws Throwable
  {
    String out = ValidateTest.capture(() -> Diagnostics.main(new String[0]));
    String[] lines = out.split(System.lineSeparator());
    assertEquals(out, 3, lines.length);
    assertEquals("JVM Version=" + System.getProperty("java.version"), lines[0]);
    // The JDK's own processor names itself; a failure would print its reason instead.
    assertEquals("XSL Vendor=Apache Software Foundation (Xalan XSLTC)", lines[1]);
    assertTrue(lines[2], lines[2].startsWith("XSL Version=") && lines[2].length() > "XSL Version=".length());
  }
}
