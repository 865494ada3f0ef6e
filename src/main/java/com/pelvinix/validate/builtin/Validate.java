/*
 * Validates one XML file from the command line. It first prints the XSLT version that Diagnostics
 * reports, then parses the file with a namespace-aware SAX reader that has DTD and schema
 * validation on and external entities off, optionally against schema locations read from a list
 * file. The final message depends on how many errors and fatal errors SAXErrorHandler counted
 * during the parse.
 */
package com.pelvinix.validate.builtin;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class Validate
{
  /**
   * These JAXP properties are set only when a schema list was loaded; the source property receives
   * the whole array of schema names.
   */
  static final String JAXP_SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource";

  static final String JAXP_SCHEMA_LANGUAGE_PROPERTY = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";

  static final String JAXP_SCHEMA_LANGUAGE_VALUE = "http://www.w3.org/2001/XMLSchema";

  public static void main(String[] args)
  {
    System.out.print("Java built-in Validation Starting");

    String vsn = Diagnostics.getJvmXsltVersion();
    if (vsn != null) System.out.print(" (" + vsn + ')');
    System.out.println('.');

    String fileNameToValidate = null;
    String schemaNames[] = null;

    // One argument is just the XML file. Three arguments need the -schemaURLFile flag first
    // (case-insensitive), then the list file, then the XML file. Any other shape prints usage and
    // returns.
    if (args.length == 1)
    {
      fileNameToValidate = args[0];
    }
    else if ((args.length == 3) && (args[0].equalsIgnoreCase("-schemaURLFile")))
    {
      fileNameToValidate = args[2];
      schemaNames = getSchemaNames(args[1]);
    }
    else
    {
      System.out.println("Usage: com.pelvinix.validate.builtin.Validate [-schemaURLFile < file>] <xmlfile>");
      return;
    }

    try
    {
      SAXParserFactory saxfactory = SAXParserFactory.newInstance();
      saxfactory.setNamespaceAware(true);
      SAXParser sp = saxfactory.newSAXParser();
      XMLReader p = sp.getXMLReader();
      SAXErrorHandler errHandler = new SAXErrorHandler();
      // The handler prints warnings without counting them and counts errors and fatal errors; the
      // switch after the parse reads that count.
      p.setErrorHandler(errHandler);
      p.setFeature("http://xml.org/sax/features/validation", true);
      p.setFeature("http://apache.org/xml/features/validation/schema", true);
      p.setFeature("http://apache.org/xml/features/validation/schema-full-checking", true);
      p.setFeature("http://xml.org/sax/features/external-general-entities", false);
      p.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      // schemaNames stays null when no list was given or the list file had no lines, so neither
      // case sets the schema properties.
      if (schemaNames != null)
      {
        p.setProperty(JAXP_SCHEMA_LANGUAGE_PROPERTY, JAXP_SCHEMA_LANGUAGE_VALUE);
        p.setProperty(JAXP_SCHEMA_SOURCE, schemaNames);
      }

      // Turn a Windows drive path into a file URL.
      if (fileNameToValidate.length() > 2 && isLetter(fileNameToValidate.charAt(0)) && fileNameToValidate.charAt(1) == ':')
      {
        fileNameToValidate = ("file:///" + fileNameToValidate);
      }

      p.parse(fileNameToValidate);
      // A count of 3, for example, falls to the default case and prints "completed with 3 errors."
      switch (errHandler.getErrors())
      {
      case (0):
        System.out.println("Java built-in Validation Complete.");
        break;

      case (1):
        System.out.println("Java built-in Validation completed with one error.");
        break;

      default:
        System.out.println("Java built-in Validation completed with " + errHandler.getErrors() + " errors.");
        break;
      }
    }
    catch (SAXException se)
    {
      // A SAXException thrown out of parse ends the parse early, and this path reports it without
      // the handler's count.
      System.out.println("There was an error during the parsing of " + fileNameToValidate);
      if (se.getMessage() != null)
      {
        System.out.println("Reason = " + se.getMessage());
      }
      System.out.println("Java built-in Validation completed with errors.");
    }
    catch (Exception e)
    {
      System.out.println("There was an error during validation of " + fileNameToValidate);
      if (e.getMessage() != null)
      {
        System.out.println("Reason = " + e.getMessage());
      }
      System.out.println("Java built-in Validation completed with errors.");
    }
  }

  /**
   * Only ASCII letters match, which is enough for a drive letter.
   */
  private static boolean isLetter(char c)
  {
    if (c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z')
    {
      return true;
    }
    return false;
  }

  private static String[] getSchemaNames(String listFileName)
  {
    BufferedReader in = null;
    String schemaNames[] = null;

    try
    {
      FileReader file = new FileReader(listFileName);
      in = new BufferedReader(file);

      String inbuf;
      LinkedList<String> schemaList = new LinkedList<>();

      // Every line, blank ones included, becomes one schema location in file order; an IOException
      // prints the cause and exits with status 2.
      while ((inbuf = in.readLine()) != null)
      {
        System.out.println("Loading schema " + inbuf);
        schemaList.addLast(inbuf);
      }
      file.close();

      if (schemaList.size() > 0)
      {
        schemaNames = schemaList.toArray(new String[0]);
      }
      return schemaNames;
    }
    catch (IOException e)
    {
      System.out.println("Unable to validate.");
      System.out.println(e.toString());
      System.exit(2);
    }
    return schemaNames;
  }
}
