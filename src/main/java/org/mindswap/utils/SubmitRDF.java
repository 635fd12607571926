/*
 * Builds a url-encoded form from the RDF text and every category added so far, posts it to the
 * given URL and reports whether the site answered 200. Categories accumulate in the list through
 * addCategory and are all sent by every later submit. Each submit opens and closes its own
 * connection, so one object can be posted again or to another site.
 */
package org.mindswap.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Submits RDF/XML text, filed under one or more categories, to a site as an HTTP form post.
 */
public class SubmitRDF {

    /**
     * The RDF/XML text to submit.
     */
    private String mRDF;

    /**
     * Category URIs the submission is filed under.
     */
    private List mCategories = new ArrayList();

    /**
     * Creates a submission of the given RDF text
     * @param theRDF RDF/XML text to submit
     */
    public SubmitRDF(String theRDF) {
        mRDF = theRDF;
    }

    /**
     * Adds a category the submission is filed under
     * @param theCategory URI of the category
     */
    public void addCategory(String theCategory) {
        mCategories.add(theCategory);
    }

    /**
     * Posts the RDF text and its categories to the site as a form with the fields rdf and category
     * @param theURL URL the submission is posted to
     * @return true if the site answered 200, false for any other answer
     * @throws IOException if the site cannot be reached
     */
    public boolean submit(String theURL) throws IOException {
        // The rdf field always comes first, and each category repeats the key category in the
        // order it was added: RDF "a b" with categories X and Y gives
        // rdf=a+b&category=X&category=Y.
        StringBuffer aForm = new StringBuffer("rdf=" + URLEncoder.encode(mRDF, "UTF-8"));
        Iterator aIter = mCategories.iterator();
        while (aIter.hasNext()) {
            aForm.append("&category=").append(URLEncoder.encode((String) aIter.next(), "UTF-8"));
        }
        // After URL encoding the form is plain ASCII, so its UTF-8 bytes are exactly its
        // characters.
        byte[] aBody = aForm.toString().getBytes("UTF-8");

        HttpURLConnection aConn = (HttpURLConnection) new URL(theURL).openConnection();
        try {
            aConn.setRequestMethod("POST");
            // Output must be enabled and the method set before getOutputStream opens the
            // connection.
            aConn.setDoOutput(true);
            aConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream aOut = aConn.getOutputStream();
            aOut.write(aBody);
            aOut.close();

            // Reading the status completes the request, and any code but 200, such as 201 or 204,
            // gives false.
            return aConn.getResponseCode() == HttpURLConnection.HTTP_OK;
        }
        finally {
            // Runs whether a status was read or an IOException is propagating.
            aConn.disconnect();
        }
    }
}
