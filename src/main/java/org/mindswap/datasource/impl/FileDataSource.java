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

import java.io.File;
import java.io.FileInputStream;

import org.mindswap.datasource.DataSource;
import org.mindswap.datasource.exception.DataSourceException;
import org.mindswap.datasource.exception.QueryException;

/**
 * This class provides a data source whose initial data is read from a file.
 * Data from the file is read when the constructor is called. If the file cannot
 * be read an empty data source is created. Modifications are kept in memory only.
 *
 * @see org.mindswap.datasource.DataSource
 * @see com.hp.hpl.jena.rdf.model.Model
 */
public class FileDataSource implements DataSource {
    
    /**
     * Holds all data. Changes are made here only and are never written back to the file.
     */
    private Model mModel;

    public FileDataSource(File theFile) {
        mModel = ModelFactory.createDefaultModel();
        
        try {
            // If the file is missing or cannot be parsed, the error is only printed and
            // construction still succeeds. The file is closed once read.
            FileInputStream aIn = new FileInputStream(theFile);
            try {
                mModel.read(aIn, null);
            }
            finally {
                aIn.close();
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds a SPO triple to the data source
     * @param theSubj subject
     * @param thePred predicate
     * @param theObj object
     * @return boolean specifying whether the add operation was successful
     */
    public boolean add(Resource theSubj, Property thePred, RDFNode theObj) throws DataSourceException {
        // Wrapping the triple in a one-statement model routes every add through add(Model).
        Model aModel = ModelFactory.createDefaultModel();
        aModel.add(theSubj, thePred, theObj);
        
        return add(aModel);
    }

    /**
     * Adds the given statement to the data source
     * @param theStmt statement to be added
     * @return boolean specifying whether the add operation was successful
     */
    public boolean add(Statement theStmt) throws DataSourceException {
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
        // Always returns true. Duplicates are absorbed because a Jena model is a set of
        // statements.
        mModel.add(theModel);

        
        return true;
    }

    /**
     * Returns the internal model of the data source
     * @return model of the data source
     */
    public Model asModel() throws QueryException {
        // This is the live model, not a copy, so changes made through it change the source.
        return mModel;
    }

    /**
     * Connects to the data source
     * @return boolean indicating whether the operation was succesful
     */
    public boolean connect() {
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
        // Statements that are not present are ignored, and the result is true either way.
        mModel.remove(theModel);
        return true;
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
        // Jena's getResource yields a resource for any id, so presence is tested here instead. A
        // resource is returned only if it is the subject of at least one statement; one that
        // appears only as an object gives null.
        Resource aRes = mModel.getResource(theId);

        return (aRes != null && aRes.listProperties().hasNext()) ? aRes : null;
    }

    /**
     * Perform a query on the data source
     * @param theQuery query to be executed
     * @return results of the the query execution
     */
    public QueryResults query(Query theQuery) throws QueryException {
        // setSource binds the caller's Query object to this model, replacing any source it had.
        theQuery.setSource(mModel);
        QueryEngine aEngine = new QueryEngine(theQuery);
        return aEngine.exec();
    } 

    
}
