/*
 * Runs Validate.main end to end on small DTD, schema and XML files written into a per-test
 * temporary folder, and matches what it prints. capture swaps System.out for an in-memory buffer
 * and is shared with the other tests in this package. The cases cover a clean run, schemas named
 * in a list file, how the error count is worded, parse and missing-file failures, bad arguments,
 * and an exit status read from a child JVM.
 */
package com.pelvinix.validate.builtin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;

/**
 * Runs Validate.main on small files made in a temporary folder and checks what it prints.
 */
public class ValidateTest
{
  /**
   * A note must hold exactly one to followed by one body.
   */
  private static final String DTD = "<!ELEMENT note (to,body)>\n<!ELEMENT to (#PCDATA)>\n<!ELEMENT body (#PCDATA)>\n";

  /**
   * A no-namespace schema whose root n must contain one a element.
   */
  private static final String XSD = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
    + "<xs:element name=\"n\"><xs:complexType><xs:sequence><xs:element name=\"a\"/></xs:sequence>"
    + "</xs:complexType></xs:element></xs:schema>";

  /**
   * Gives each test a fresh folder, so relative DTD and schema references resolve only to files
   * that test wrote.
   */
  @Rule
  public TemporaryFolder m_folder = new TemporaryFolder();

  /**
   * Writes a file into the temporary folder and returns its path.
   */
  private String write(String name, String text) throws Exception
  {
    File f = new File(m_folder.getRoot(), name);
    Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return f.getPath();
  }

  /**
   * Runs the given code and returns what it printed to System.out.
   */
  static String capture(ThrowingRunnable code) throws Throwable
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream old = System.out;
    // Autoflush pushes each println into the buffer as it happens.
    System.setOut(new PrintStream(out, true));
    try
    {
      code.run();
    }
    finally
    {
      // Restored in finally so a throwing run does not leave later output going into a dropped
      // buffer.
      System.setOut(old);
    }
    return out.toString();
  }

  /**
   * Runs Validate.main and returns what it printed.
   */
  private static String run(String... args) throws Throwable
  {
    return capture(() -> Validate.main(args));
  }

  @Test
  public void validDocumentAgainstItsDtdCompletes() throws Throwable
  {
    write("note.dtd", DTD);
    // The relative system id resolves against good.xml's folder, which is why note.dtd is written
    // first.
    String out = run(write("good.xml", "<!DOCTYPE note SYSTEM \"note.dtd\">\n<note><to>a</to><body>b</body></note>"));
    assertTrue(out, out.startsWith("Java built-in Validation Starting (" + Diagnostics.getJvmXsltVersion() + ")."));
    assertTrue(out, out.endsWith("Java built-in Validation Complete." + System.lineSeparator()));
  }

  @Test
  public void schemaListFileValidatesAgainstListedSchemas() throws Throwable
  {
    // The list file holds one schema URL per line, so the schema path is turned into a file URI
    // first.
    String xsd = new File(write("n.xsd", XSD)).toURI().toString();
    String list = write("list.txt", xsd + "\n");
    String xml = write("doc.xml", "<n><a/>\n<b/></n>");
    String out = run("-SchemaUrlFile", list, xml);
    assertTrue(out, out.contains("Loading schema " + xsd));
    // Column 5 is just past the four characters of the unexpected <b/>; a single error gives the
    // "one error" wording.
    assertTrue(out, out.contains("doc.xml:2,5: (Error) cvc-complex-type.2.4.d"));
    assertTrue(out, out.endsWith("Java built-in Validation completed with one error." + System.lineSeparator()));
  }

  @Test
  public void summaryCountsEachError() throws Throwable
  {
    write("note.dtd", DTD);
    // Two errors: x is undeclared, and note lacks to; in "<note><body>b</body><x/>" the x tag ends
    // at column 24, hence column 25.
    String out = run(write("bad.xml", "<!DOCTYPE note SYSTEM \"note.dtd\">\n<note><body>b</body><x/></note>"));
    assertTrue(out, out.contains("bad.xml:2,25: (Error) Element type \"x\" must be declared."));
    assertTrue(out, out.endsWith("Java built-in Validation completed with 2 errors." + System.lineSeparator()));
    write("n.xsd", XSD);
    String xsi = "<n xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"n.xsd\"/>";
    // The empty n, found through xsi:noNamespaceSchemaLocation, misses its required a.
    out = run(write("one.xml", xsi));
    assertTrue(out, out.endsWith("Java built-in Validation completed with one error." + System.lineSeparator()));
  }

  @Test
  public void errorPathsPrintTheirMessages() throws Throwable
  {
    // The input ends after six characters with n and a still open, so the fatal error sits at
    // column 7.
    String out = run(write("broken.xml", "<n><a>"));
    assertTrue(out, out.contains("broken.xml:1,7: (Fatal Error) "));
    assertTrue(out, out.contains("There was an error during the parsing of "));
    assertTrue(out, out.contains("Reason = XML document structures must start and end within the same entity."));
    assertTrue(out, out.endsWith("Java built-in Validation completed with errors." + System.lineSeparator()));

    // The file is never written, which takes the validation-failure path instead of the parse one.
    out = run(new File(m_folder.getRoot(), "missing.xml").getPath());
    assertTrue(out, out.contains("There was an error during validation of "));
    assertTrue(out, out.endsWith("Java built-in Validation completed with errors." + System.lineSeparator()));

    // Two bare file names, and an unrecognised option, each must print usage and never the
    // completion line.
    for (String[] args : new String[][] { { "a.xml", "b.xml" }, { "-other", "list.txt", "a.xml" } })
    {
      out = run(args);
      assertTrue(out, out.contains("Usage: com.pelvinix.validate.builtin.Validate"));
      assertTrue(out, !out.contains("Validation Complete"));
    }
  }

  @Test
  public void unreadableListFileExitsWithStatusTwo() throws Exception
  {
    // An exit status can only be read from a separate process, so a child JVM is started with this
    // JVM's java binary and class path.
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    ProcessBuilder pb = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
      Validate.class.getName(), "-schemaURLFile", new File(m_folder.getRoot(), "none.txt").getPath(), "a.xml");
    // Merging stderr lets either stream's messages be matched, and reading all output before
    // waitFor keeps the child from blocking on a full pipe.
    Process p = pb.redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(out, 2, p.waitFor());
    assertTrue(out, out.contains("Unable to validate."));
  }
}
