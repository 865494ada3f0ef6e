/*
 * Feeds one SAXErrorHandler a warning, an error and a fatal error with output captured, then
 * checks that only the last two raise its count and that each prints as "systemId:line,column:
 * (kind) message".
 */
package com.pelvinix.validate.builtin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.xml.sax.SAXParseException;

/**
 * Checks which reports the handler counts.
 */
public class SAXErrorHandlerTest
{
  @Test
  public void warningsArePrintedButNotCounted() throws Throwable
  {
    SAXErrorHandler h = new SAXErrorHandler();
    String out = ValidateTest.capture(() ->
    {
      h.warning(new SAXParseException("w", null, "a.xml", 3, 4));
      // Checked before any error, so a warning alone leaves the count at zero.
      assertEquals(0, h.getErrors());
      h.error(new SAXParseException("e", null, "a.xml", 5, 6));
      h.fatalError(new SAXParseException("f", null, "a.xml", 7, 8));
    });
    assertEquals(2, h.getErrors());
    String n = System.lineSeparator();
    assertEquals("a.xml:3,4: (Warning) w" + n + "a.xml:5,6: (Error) e" + n + "a.xml:7,8: (Fatal Error) f" + n, out);
  }
}
