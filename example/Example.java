/*
 * Command-line driver that loads an RDF file into a FileDataSource and prints the bindings of an
 * RDQL query over it. With four arguments it then connects a SiteDataSource, adds the file's whole
 * model to it and prints the same query over the site's data. Each step of the site part stops the
 * run with a message when it fails, so the second query runs only after a connect and an accepted
 * add.
 */
import com.hp.hpl.jena.rdql.Query;
import com.hp.hpl.jena.rdql.QueryResults;

import java.io.File;
import java.net.URI;

import org.mindswap.datasource.DataSource;
import org.mindswap.datasource.exception.DataSourceException;
import org.mindswap.datasource.impl.FileDataSource;
import org.mindswap.datasource.impl.SiteDataSource;

/**
 * The library's example: loads an RDF file into a FileDataSource and prints an RDQL query's
 * bindings; given a site's load and submit URIs, adds the file's data to a SiteDataSource and
 * prints the same query's bindings over the site's data.
 */
public class Example {

    /**
     * @param args RDF file, RDQL query, then optionally the site's load URI and submit URI
     */
    public static void main(String[] args) throws Exception {
        // Only two or four arguments are accepted, and any other count exits with status 2 before
        // anything is read.
        if (args.length != 2 && args.length != 4) {
            System.err.println("usage: Example FILE QUERY [LOAD-URI SUBMIT-URI]");
            System.exit(2);
        }
        DataSource aFile = new FileDataSource(new File(args[0]));
        System.out.println("File " + args[0] + ":");
        print(aFile, args[1]);
        // With just a file and a query, the run ends after the file's bindings.
        if (args.length == 2) {
            return;
        }

        // args[2] is the URI the site's data is read from, and args[3] is the URI submissions are
        // posted to.
        DataSource aSite = new SiteDataSource(new URI(args[2]), new URI(args[3]));
        if (!aSite.connect()) {
            System.out.println("Cannot connect to " + args[2]);
            return;
        }
        try {
            // A false result means the site answered without accepting the data, while a failure
            // to reach it comes back as the DataSourceException caught below.
            if (!aSite.add(aFile.asModel())) {
                System.out.println("The site at " + args[3] + " refused the data");
                return;
            }
        }
        catch (DataSourceException ex) {
            System.out.println("Adding to the site failed: " + ex.getCause());
            return;
        }
        System.out.println("Site " + args[2] + ":");
        print(aSite, args[1]);
    }

    /**
     * Works for both kinds of source through the DataSource interface and prints each binding
     * indented by two spaces.
     */
    private static void print(DataSource theSource, String theQuery) throws Exception {
        QueryResults aResults = theSource.query(new Query(theQuery));
        while (aResults.hasNext()) {
            System.out.println("  " + aResults.next());
        }
        // The results are closed only once every binding has been printed.
        aResults.close();
    }
}
