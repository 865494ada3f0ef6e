package com.pelvinix.validate.builtin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.xml.sax.SAXParseException;

/**
 * Checks which reports the handler counts.
 */
public class SAXErrorHandlerTest
{
  @Test
  public void warningsArePrintedButNotCounted() throws Exception
  {
    SAXErrorHandler h = new SAXErrorHandler();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream old = System.out;
    System.setOut(new PrintStream(out, true));
    try
    {
      h.warning(new SAXParseException("w", null, "a.xml", 3, 4));
      assertEquals(0, h.getErrors());
      h.error(new SAXParseException("e", null, "a.xml", 5, 6));
      h.fatalError(new SAXParseException("f", null, "a.xml", 7, 8));
    }
    finally
    {
      System.setOut(old);
    }
    assertEquals(2, h.getErrors());
    String n = System.lineSeparator();
    assertEquals("a.xml:3,4: (Warning) w" + n + "a.xml:5,6: (Error) e" + n + "a.xml:7,8: (Fatal Error) f" + n, out.toString());
  }
}
