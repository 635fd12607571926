/*
 * JUnit tests for FileDataSource: each test writes the shared RDF text to a fresh temporary file,
 * builds a source on it and checks loading, adding, deleting, resource lookup and RDQL queries.
 * NS, RDF, write, names and nameQuery are static and package-visible so that SiteDataSourceTest
 * reuses the same data and query. Every expected size below counts from the three statements of
 * RDF.
 */
package org.mindswap.datasource.impl;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdql.Query;
import com.hp.hpl.jena.rdql.QueryResults;
import com.hp.hpl.jena.rdql.ResultBinding;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FileDataSourceTest {
    static final String NS = "http://example.org/t#";
    /**
     * Three statements: a has name "Ann" and knows b, and c has name "Cy"; b appears only as an
     * object.
     */
    static final String RDF =
        "<rdf:RDF xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#' xmlns:t='" + NS + "'>"
        + "<rdf:Description rdf:about='" + NS + "a'><t:name>Ann</t:name><t:knows rdf:resource='" + NS + "b'/></rdf:Description>"
        + "<rdf:Description rdf:about='" + NS + "c'><t:name>Cy</t:name></rdf:Description>"
        + "</rdf:RDF>";

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * Used only to create the resources, properties, literals and statements passed to the source;
     * none of them is ever added to this model itself.
     */
    private Model mExtra = ModelFactory.createDefaultModel();
    private Property mName = mExtra.createProperty(NS + "name");
    private Resource mA = mExtra.createResource(NS + "a");
    private Resource mD = mExtra.createResource(NS + "d");

    /**
     * newFile gives a new empty file under the rule's folder, which is removed after each test.
     */
    static File write(TemporaryFolder theFolder, String theText) throws Exception {
        File aFile = theFolder.newFile();
        FileWriter aWriter = new FileWriter(aFile);
        aWriter.write(theText);
        aWriter.close();
        return aFile;
    }

    private FileDataSource source(String theText) throws Exception {
        return new FileDataSource(write(mFolder, theText));
    }

    /** The names bound to ?n by a query over the source's name statements. */
    static Set names(QueryResults theResults) {
        Set aNames = new HashSet();
        while (theResults.hasNext()) {
            // Collects the text of ?n in a set, so the order and any repeats of the bindings don't
            // matter to the comparison.
            aNames.add(((ResultBinding) theResults.next()).get("n").toString());
        }
        return aNames;
    }

    static Query nameQuery() {
        return new Query("SELECT ?x, ?n WHERE (?x, <" + NS + "name>, ?n)");
    }

    @Test
    public void loadsEveryStatementOfTheFile() throws Exception {
        Model aExpected = ModelFactory.createDefaultModel();
        // Jena's own parse of the same text is the reference, which the loaded model must match up
        // to blank-node renaming.
        aExpected.read(new StringReader(RDF), null);
        Model aModel = source(RDF).asModel();
        assertEquals(3, aModel.size());
        assertTrue(aModel.isIsomorphicWith(aExpected));
    }

    @Test
    public void missingOrBrokenFileGivesEmptySource() throws Exception {
        // Neither a file that doesn't exist nor text that isn't XML throws; both leave the source
        // empty.
        assertTrue(new FileDataSource(new File(mFolder.getRoot(), "none.rdf")).asModel().isEmpty());
        assertTrue(source("<rdf:RDF not xml").asModel().isEmpty());
    }

    @Test
    public void addsTripleStatementAndModelOnce() throws Exception {
        FileDataSource aSource = source(RDF);
        assertTrue(aSource.add(mD, mName, mExtra.createLiteral("Dee")));
        assertTrue(aSource.add(mExtra.createStatement(mA, mName, "Anna")));
        Model aModel = ModelFactory.createDefaultModel();
        aModel.add(mD, mName, "Dot");
        assertTrue(aSource.add(aModel));
        // 3 statements from the file, plus d name "Dee", a name "Anna" and d name "Dot", gives 6;
        // "Anna" is a second name for a and does not replace "Ann".
        assertEquals(6, aSource.asModel().size());
        assertTrue(aSource.asModel().contains(mD, mName, "Dot"));

        // Adding statements already held still returns true, and the size stays 6 because a model
        // keeps each statement only once.
        assertTrue(aSource.add(aModel));
        assertTrue(aSource.add(mD, mName, mExtra.createLiteral("Dee")));
        assertEquals(6, aSource.asModel().size());
    }

    @Test
    public void deletesTripleStatementAndModel() throws Exception {
        FileDataSource aSource = source(RDF);
        Resource aC = mExtra.createResource(NS + "c");
        assertTrue(aSource.delete(mA, mName, mExtra.createLiteral("Ann")));
        assertTrue(aSource.delete(mExtra.createStatement(aC, mName, "Cy")));
        // Deleting a's name and c's name leaves only a knows b, so 1; a then has no name at all.
        assertEquals(1, aSource.asModel().size());
        assertFalse(aSource.asModel().contains(mA, mName));

        Model aModel = ModelFactory.createDefaultModel();
        aModel.add(mA, mExtra.createProperty(NS + "knows"), mExtra.createResource(NS + "b"));
        // Deleting a model removes each of its statements, here the last one left.
        assertTrue(aSource.delete(aModel));
        assertTrue(aSource.asModel().isEmpty());
    }

    @Test
    public void getResourceOnlyForSubjects() throws Exception {
        FileDataSource aSource = source(RDF);
        Resource aRes = aSource.getResource(NS + "a");
        assertEquals("Ann", aRes.getProperty(mName).getString());
        // getResource gives null for b, which occurs only as an object, just as it does for a URI
        // that is absent altogether.
        assertNull(aSource.getResource(NS + "b"));
        assertNull(aSource.getResource(NS + "zzz"));
    }

    @Test
    public void queryReturnsMatchingBindingsIncludingAdded() throws Exception {
        FileDataSource aSource = source(RDF);
        aSource.add(mD, mName, mExtra.createLiteral("Dee"));
        Set aExpected = new HashSet();
        aExpected.add("Ann");
        aExpected.add("Cy");
        aExpected.add("Dee");
        // The query sees "Dee", added after loading, as well as the two names from the file.
        assertEquals(aExpected, names(aSource.query(nameQuery())));
    }
}
