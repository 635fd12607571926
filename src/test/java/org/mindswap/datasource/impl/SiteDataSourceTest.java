/*
 * Tests SiteDataSource against a SiteStub running in the same process: connect loads the site's
 * data, add posts it to the site and the source then reflects the site's new content, and a
 * refused or failed post keeps the source's data. startSite starts a fresh stub on a free port
 * from FileDataSourceTest's RDF, and stopSite stops it after each test. mStart holds the same data
 * parsed directly and is the expected state of both site and source before any add.
 */
package org.mindswap.datasource.impl;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;

import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mindswap.datasource.exception.DataSourceException;

import site.SiteStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class SiteDataSourceTest {
    static final String NS = FileDataSourceTest.NS;

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private SiteStub mSite;
    private Model mStart = ModelFactory.createDefaultModel();
    private Property mName = mStart.createProperty(NS + "name");
    /**
     * The properties and resources are created in mStart before startSite reads into it, which
     * adds no statements.
     */
    private Resource mD = mStart.createResource(NS + "d");

    @Before
    public void startSite() throws Exception {
        mStart.read(new StringReader(FileDataSourceTest.RDF), null);
        // Port 0 lets the server pick a free port, and the test reads the actual URIs back from
        // the stub.
        mSite = new SiteStub(0, FileDataSourceTest.write(mFolder, FileDataSourceTest.RDF).getPath());
    }

    @After
    public void stopSite() {
        mSite.stop();
    }

    /**
     * Fails the test unless connect reports success.
     */
    private SiteDataSource connected() {
        SiteDataSource aSource = new SiteDataSource(mSite.getLoadURI(), mSite.getSubmitURI());
        assertTrue(aSource.connect());
        return aSource;
    }

    @Test
    public void connectLoadsTheSiteData() throws Exception {
        SiteDataSource aSource = connected();
        assertTrue(aSource.asModel().isIsomorphicWith(mStart));
        assertEquals("Cy", aSource.getResource(NS + "c").getProperty(mName).getString());
        assertNull(aSource.getResource(NS + "b"));
        Set aExpected = new HashSet();
        aExpected.add("Ann");
        aExpected.add("Cy");
        assertEquals(aExpected, FileDataSourceTest.names(aSource.query(FileDataSourceTest.nameQuery())));
    }

    @Test
    public void addsSubmitToTheSiteAndReload() throws Exception {
        SiteDataSource aSource = connected();
        assertTrue(aSource.add(mD, mName, mStart.createLiteral("Dee")));
        assertTrue(aSource.add(mStart.createStatement(mD, mName, "Dot")));
        Model aModel = ModelFactory.createDefaultModel();
        aModel.add(mD, mStart.createProperty(NS + "knows"), mStart.createResource(NS + "a"));
        assertTrue(aSource.add(aModel));

        // The fixture's three statements, plus d knows a and d's two names "Dee" and "Dot".
        Model aExpected = ModelFactory.createDefaultModel().add(mStart).add(aModel);
        aExpected.add(mD, mName, "Dee").add(mD, mName, "Dot");
        assertTrue(mSite.getModel().isIsomorphicWith(aExpected));
        // The source must match the site's new content, not merely its own earlier data with the
        // additions.
        assertTrue(aSource.asModel().isIsomorphicWith(aExpected));
    }

    @Test
    public void refusedSubmissionLeavesTheData() throws Exception {
        // Posts go to the stub's /data path, which answers anything but GET with 405.
        SiteDataSource aSource = new SiteDataSource(mSite.getLoadURI(), mSite.getLoadURI());
        assertTrue(aSource.connect());
        assertFalse(aSource.add(mD, mName, mStart.createLiteral("Dee")));
        // A refused add must change neither the local model nor the site's.
        assertTrue(aSource.asModel().isIsomorphicWith(mStart));
        assertTrue(mSite.getModel().isIsomorphicWith(mStart));
    }

    @Test
    public void siteDownGivesFalseOrExceptionAndKeepsTheData() throws Exception {
        // An empty second site whose submit path stays up after mSite stops.
        SiteStub aOther = new SiteStub(0, null);
        // Submits to aOther but loads from mSite, so after the stop its post succeeds and only the
        // reload fails.
        SiteDataSource aReloadFails = new SiteDataSource(mSite.getLoadURI(), aOther.getSubmitURI());
        SiteDataSource aSubmitFails = connected();
        assertTrue(aReloadFails.connect());
        // Both sources connected while mSite was up; from here every request to mSite fails.
        mSite.stop();
        try {
            assertFalse(new SiteDataSource(mSite.getLoadURI(), mSite.getSubmitURI()).connect());
            SiteDataSource[] aSources = { aReloadFails, aSubmitFails };
            for (int i = 0; i < aSources.length; i++) {
                try {
                    aSources[i].add(mD, mName, mStart.createLiteral("Dee"));
                    fail("add with the site down must throw");
                }
                catch (DataSourceException ex) {
                    assertTrue(aSources[i].asModel().isIsomorphicWith(mStart));
                }
            }
            // The one statement on aOther shows that the first source's post reached it, so its
            // exception came from reloading, yet its data still equals the fixture.
            assertEquals(1, aOther.getModel().size());
        }
        finally {
            aOther.stop();
        }
    }
}
