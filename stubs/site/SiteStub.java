/*
 * Stand-in for the RDF submission site that SiteDataSource reads from and submits to; the real
 * site can't be had here. It keeps one Jena model in memory: GET /data answers it as RDF/XML (the
 * load URI), and POST /submit adds the RDF/XML in the form field rdf that SubmitRDF sends (the
 * submit URI). Categories are accepted and not kept.
 */
package site;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;

public class SiteStub {

    private HttpServer mServer;

    /**
     * Everything the site holds.
     */
    private Model mModel = ModelFactory.createDefaultModel();

    /**
     * Starts the site on the loopback address
     * @param thePort port to serve on, 0 for any free one
     * @param theFile RDF/XML file the site starts from, or null to start empty
     */
    public SiteStub(int thePort, String theFile) throws IOException {
        if (theFile != null) {
            FileInputStream aIn = new FileInputStream(theFile);
            try {
                mModel.read(aIn, null);
            }
            finally {
                aIn.close();
            }
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), thePort), 0);
        mServer.createContext("/data", new HttpHandler() {
            public void handle(HttpExchange theExchange) throws IOException {
                if (!"GET".equals(theExchange.getRequestMethod())) {
                    answer(theExchange, 405, new byte[0]);
                    return;
                }
                ByteArrayOutputStream aOut = new ByteArrayOutputStream();
                synchronized (mModel) {
                    mModel.write(aOut);
                }
                answer(theExchange, 200, aOut.toByteArray());
            }
        });
        mServer.createContext("/submit", new HttpHandler() {
            public void handle(HttpExchange theExchange) throws IOException {
                if (!"POST".equals(theExchange.getRequestMethod())) {
                    answer(theExchange, 405, new byte[0]);
                    return;
                }
                answer(theExchange, submit(readField(theExchange.getRequestBody(), "rdf")) ? 200 : 400, new byte[0]);
            }
        });
        mServer.start();
    }

    private boolean submit(String theRDF) {
        if (theRDF == null) {
            return false;
        }
        Model aModel = ModelFactory.createDefaultModel();
        try {
            aModel.read(new StringReader(theRDF), null);
        }
        catch (Exception ex) {
            return false;
        }
        synchronized (mModel) {
            mModel.add(aModel);
        }
        return true;
    }

    /** Returns the first value of a field of a url-encoded form, or null if it has none. */
    private static String readField(InputStream theIn, String theName) throws IOException {
        ByteArrayOutputStream aOut = new ByteArrayOutputStream();
        byte[] aBuffer = new byte[4096];
        for (int aRead; (aRead = theIn.read(aBuffer)) > 0; ) {
            aOut.write(aBuffer, 0, aRead);
        }
        String[] aPairs = aOut.toString("UTF-8").split("&");
        for (int i = 0; i < aPairs.length; i++) {
            int aEq = aPairs[i].indexOf('=');
            if (aEq > 0 && URLDecoder.decode(aPairs[i].substring(0, aEq), "UTF-8").equals(theName)) {
                return URLDecoder.decode(aPairs[i].substring(aEq + 1), "UTF-8");
            }
        }
        return null;
    }

    private static void answer(HttpExchange theExchange, int theCode, byte[] theBody) throws IOException {
        theExchange.sendResponseHeaders(theCode, theBody.length == 0 ? -1 : theBody.length);
        OutputStream aOut = theExchange.getResponseBody();
        aOut.write(theBody);
        aOut.close();
    }

    /** @return the URI the site's data is read from */
    public URI getLoadURI() {
        return uri("/data");
    }

    /** @return the URI data is submitted to */
    public URI getSubmitURI() {
        return uri("/submit");
    }

    private URI uri(String thePath) {
        InetSocketAddress aAddr = mServer.getAddress();
        return URI.create("http://" + aAddr.getAddress().getHostAddress() + ":" + aAddr.getPort() + thePath);
    }

    /** @return the site's model; read it only while no request is served */
    public Model getModel() {
        return mModel;
    }

    /** Stops serving. */
    public void stop() {
        mServer.stop(0);
    }

    /**
     * Serves until stopped
     * @param args port, then an optional RDF/XML file to start from
     */
    public static void main(String[] args) throws IOException {
        SiteStub aSite = new SiteStub(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
        System.out.println("load URI:   " + aSite.getLoadURI());
        System.out.println("submit URI: " + aSite.getSubmitURI());
    }
}
