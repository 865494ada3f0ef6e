package com.pelvinix.validate.builtin;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Methods for providing diagnostic information.
 */
public class Diagnostics
{

  /**
   * XSLT stylesheet that can be used to find the JVM XSLT vendor/version
   */
  public final static String XSL_VENDOR = 
    "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">\n" +
    "\t<xsl:output method=\"text\"/>\n" +
    "\t<xsl:template match=\"/\">\n" +
    "\t\t<xsl:value-of select=\"system-property('xsl:vendor')\"/>\n" +
    "\t</xsl:template>\n" +
    "</xsl:stylesheet>";

  /**
   * Main routine provided for testing.
   */
  public static void main(String[] args)
  {
    // Print out the Java version being used.
    System.out.println("JVM Version=" + System.getProperty("java.version"));
    // Get the version of the JVM XSLT.
    System.out.println("XSL Vendor=" + getXsltVersion(null));
    // Vendor comes straight from the stylesheet; the version comes from the Version-class probe,
    // which falls back to the same stylesheet.
    System.out.println("XSL Version=" + getJvmXsltVersion());
  }

  /**
   * Uses the JVM's XSLT processor to transform the XML stylesheet given
   * above to get the XSL vendor information by executing the transform() method
   * and returning the buffered result.
   * 
   * @param tf
   *          the transformer factory to use when getting transformer.
   * @return a string representation of the XSLT version.
   */
  private static String getXsltVersion(TransformerFactory tf)
  {
    // Failures are written into this buffer and returned as text, stack trace included, instead of
    // being thrown. Callers always get a message back.
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw, true);
    try
    {
      // If they didn't specify a factory, get the default factory for this VM.
      if (tf == null) tf = TransformerFactory.newInstance();
    }
    catch (TransformerFactoryConfigurationError tfce)
    {
      pw.println("Unable to get JVM Transformer Factory because:");
      tfce.printStackTrace(pw);
      return sw.toString();
    }

    // Create the stylesheet streamsource.
    StreamSource ss = new StreamSource(new StringReader(XSL_VENDOR));
    // Create a stream result to hold the output from the XSLT transform.
    StreamResult sr = new StreamResult(new StringWriter(100));
    Transformer t;
    try
    {
      // Get a new transformer using our XSL vendor stylesheet
      t = tf.newTransformer(ss);
    }
    catch (TransformerConfigurationException tce)
    {
      pw.println("Unable to get JVM Transformer because:");
      tce.printStackTrace(pw);
      return sw.toString();
    }
    // The stylesheet matches the root of any document, so a one-element document is enough to make
    // it emit the vendor string.
    try
    {
      // Do an XSL transform on a dummy source document.
      t.transform(new StreamSource(new StringReader("<x/>")), sr);
    }
    catch (TransformerException te)
    {
      pw.println("Unable to get JVM XSLT version because:");
      te.printStackTrace(pw);
      return sw.toString();
    }
    // Return the transform output.
    return sr.getWriter().toString();
  }

  /**
   * Returns a string identifying the version of XSLT supported by the current
   * runtime environment. This routine tries loading, in order, the classes
   * com.sun.org.apache.xalan.internal.Version,
   * com.sun.org.apache.xalan.internal.processor.Version and
   * org.apache.xalan.Version, calling the method getVersion() of the first one
   * that works to determine the JVM XSLT version. Finally, failing that,
   * another attempt will be made at getting the version directly from the
   * XSLT vendor itself, using the routine getXsltVersion() above.
   * 
   * @return a string representation of the XSLT version
   */
  public static String getJvmXsltVersion()
  {

    // The loop ends only by returning. Each failed probe, whether the class is missing, has no
    // getVersion, or returns a non-String, falls through to the next index. Index 3 uses the
    // stylesheet.
    for (int i = 0; true; i++)
    {
      try
      {
        // Try loading the next known XSLT Version class.
        Class c;
        switch (i)
        {
        case 0:
          c = Class.forName("com.sun.org.apache.xalan.internal.Version");
          break;
        case 1:
          c = Class.forName("com.sun.org.apache.xalan.internal.processor.Version");
          break;
        case 2:
          c = Class.forName("org.apache.xalan.Version");
          break;
        default:
          return getXsltVersion(null);
        }
        // Get the method that reports the version itself.
        Method m = c.getMethod("getVersion", (Class[]) null);
        // Call it and return the version string.
        return (String) m.invoke(null, (Object[]) null);
      }
      catch (Exception e)
      {
        continue;
      }
    }
  }
}
