package com.pelvinix.validate.builtin;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Warnings are printed but not counted. Errors and fatal errors are printed and counted. No method
 * throws, so reporting never stops the parse itself.
 */
public class SAXErrorHandler implements ErrorHandler
{
  private int m_errors;

  /**
   * Creates a handler with an error count of zero.
   */
  public SAXErrorHandler()
  {
    super();
    m_errors = 0;
  }

  /**
   * Gets the error count.
   */
  public int getErrors()
  {
    return m_errors;
  }

  /**
   * Prints a warning; does not count as an error.
   */
  public void warning(SAXParseException exception) throws SAXException
  {
    String file = exception.getSystemId();
    int line = exception.getLineNumber();
    int col = exception.getColumnNumber();
    String msg = exception.getLocalizedMessage();
    // Output reads like "a.xml:12,5: (Warning) msg". SAX gives -1 for an unknown line or column,
    // and a missing system id prints as "null".
    System.out.println(file + ':' + line + ',' + col + ": (Warning) " + msg);
  }

  /**
   * Prints an error and counts it.
   */
  public void error(SAXParseException exception) throws SAXException
  {
    String file = exception.getSystemId();
    int line = exception.getLineNumber();
    int col = exception.getColumnNumber();
    String msg = exception.getLocalizedMessage();
    System.out.println(file + ':' + line + ',' + col + ": (Error) " + msg);
    m_errors++;
  }

  /**
   * Prints a fatal error and counts it.
   */
  public void fatalError(SAXParseException exception) throws SAXException
  {
    String file = exception.getSystemId();
    int line = exception.getLineNumber();
    int col = exception.getColumnNumber();
    String msg = exception.getLocalizedMessage();
    System.out.println(file + ':' + line + ',' + col + ": (Fatal Error) " + msg);
    m_errors++;
  }
}
