package org.mindswap.datasource.impl;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdql.Query;
import com.hp.hpl.jena.rdql.QueryEngine;
import com.hp.hpl.jena.rdql.QueryResults;

import java.io.StringWriter;
import java.net.URI;

import org.mindswap.datasource.DataSource;
import org.mindswap.datasource.exception.DataSourceException;
import org.mindswap.datasource.exception.QueryException;
import org.mindswap.utils.SubmitRDF;

/**
 * This class provides a data source backed by a site. When a SiteDataSource is
 * created one should specify a URI from which the data is read and a URI to which
 * added data is submitted. Data from the site is read when connecting and again
 * after each successful add.
 *
 * @see org.mindswap.datasource.DataSource
 * @see com.hp.hpl.jena.rdf.model.Model
 */
public class SiteDataSource implements DataSource {
    private URI mSubmitURI;
    private URI mLoadURI;
    /**
     * Stays null until connect() runs, so asModel, getResource and query need a prior connect.
     */
    private Model mModel;
    
    public SiteDataSource(URI theLoadURI, URI theSubmitURI) {
        mSubmitURI = theSubmitURI;
        mLoadURI = theLoadURI;
    }

    /**
     * Adds a SPO triple to the data source
     * @param theSubj subject
     * @param thePred predicate
     * @param theObj object
     * @return boolean specifying whether the add operation was successful
     */
    public boolean add(Resource theSubj, Property thePred, RDFNode theObj) throws DataSourceException {
        // Each single triple becomes its own submission followed by a full reload.
        Model aModel = ModelFactory.createDefaultModel();
        aModel.add(theSubj, thePred, theObj);
        
        return add(aModel);
    }

    /**
     * Adds the given statement to the data source
     * @param theStmt statement to be added
     * @return boolean specifying whether the add operation was successful
     */
    public boolean add(Statement theStmt) throws DataSourceException{
        Model aModel = ModelFactory.createDefaultModel();
        aModel.add(theStmt);
        
        return add(aModel);
    }

    /**
     * Adds the given model to the data source
     * @param theModel model to be added
     * @return boolean specifying whether the add operation was successful
     */
    public boolean add(Model theModel) throws DataSourceException{
        try {
            StringWriter sw = new StringWriter();
            // Written in Jena's default syntax, RDF/XML.
            theModel.write(sw);
                
            String aRDFString = sw.toString();
                    
            SubmitRDF submitter = new SubmitRDF(aRDFString);
            // Every submission from this source carries this one category.
            submitter.addCategory("http://owl.mindswap.org/2003/ont/owlweb.rdf#ProgramData");
                    
            boolean success = submitter.submit(mSubmitURI.toString());

            // the submission can fail without throwing an exception
            if(!success) return false;

            // The local model is never edited directly. It is rebuilt from mLoadURI, so it holds
            // only what the site returns. A model obtained earlier from asModel no longer tracks
            // the source after this.
            refresh();
        }
        catch(Exception ex) {
            // Any failure is reported as DataSourceException, including a failed reload after a
            // successful submission, so an exception does not mean nothing was submitted.
            throw new DataSourceException(ex);
        }
        
        return true;
    }

    /**
     * Returns the internal model of the data source
     * @return model of the data source
     */
    public Model asModel() throws QueryException {
        return mModel;
    }

    /**
     * Connects to the data source
     * @return boolean indicating whether the operation was succesful
     */
    public boolean connect() {
        // Loads all data. A failed read gives false.
        try {
            refresh();
        }
        catch(Exception ex) {
            return false;
        }
        
        return true;
    }

    /**
     * Removes a SPO triple from the data source
     * @param theSubj subject
     * @param thePred predicate
     * @param theObj object
     * @return boolean specifying whether the delete operation was successful
     */
    public boolean delete(Resource theSubj, Property thePred, RDFNode theObj) throws DataSourceException {
        Model aModel = ModelFactory.createDefaultModel();
        aModel.add(theSubj, thePred, theObj);
        
        return delete(aModel);
    }

    /**
     * Deletes the given statement from the data source
     * @param theStmt statement to be deleted
     * @return boolean specifying whether the delete operation was successful
     */
    public boolean delete(Statement theStmt) throws DataSourceException {
        Model aModel = ModelFactory.createDefaultModel();
        aModel.add(theStmt);
        
        return delete(aModel);
    }

    /**
     * Deletes the given model from the data source
     * @param theModel model to be deleted
     * @return boolean specifying whether the delete operation was successful
     */
    public boolean delete(Model theModel) throws DataSourceException {
        throw new RuntimeException("NYI");
    }

    /**
     * Disconnects from the data source
     * @return boolean indicating whether the operation was succesful
     */
    public boolean disconnect() {
        return true;
    }

    /**
     * Returns the resource with the given id
     * @param theId id of the resource
     * @return resource with the given id
     * @throws QueryException
     */
    public Resource getResource(String theId) throws QueryException {
        // Same rule as the file source: the result is null unless the resource is the subject of
        // some statement.
        Resource aRes = mModel.getResource(theId);

        return (aRes != null && aRes.listProperties().hasNext()) ? aRes : null;
    }

    /**
     * Perform a query on the data source
     * @param theQuery query to be executed
     * @return results of the the query execution
     */
    public QueryResults query(Query theQuery) throws QueryException {
        theQuery.setSource(mModel);
        QueryEngine aEngine = new QueryEngine(theQuery);
        return aEngine.exec();
    } 
    
    private void refresh() {
        // The field is replaced only after a successful read, so a failed read keeps the previous data.
        Model aModel = ModelFactory.createDefaultModel();
        aModel.read(mLoadURI.toString());
        mModel = aModel;
    }
}
