package org.mindswap.datasource;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdql.Query;
import com.hp.hpl.jena.rdql.QueryResults;

import org.mindswap.datasource.exception.DataSourceException;
import org.mindswap.datasource.exception.QueryException;

/**
 * Common view of an RDF store built on a Jena Model. Single triples, statements or whole models
 * can be added or deleted, and the store can be read back as a Model, looked up by resource id, or
 * queried with RDQL. Changes report failure through DataSourceException, while reading and
 * querying declare the narrower QueryException. connect and disconnect report their outcome as a
 * boolean rather than by throwing.
 */
public interface DataSource {
    /**
     * Adds a SPO triple to the data source
     * @param theSubj subject
     * @param thePred predicate
     * @param theObj object
     * @return boolean specifying whether the add operation was successful
     */
    public boolean add(Resource theSubj, Property thePred, RDFNode theObj) throws DataSourceException;

    /**
     * Adds the given statement to the data source
     * @param theStmt statement to be added
     * @return boolean specifying whether the add operation was successful
     */
    public boolean add(Statement theStmt) throws DataSourceException;

    /**
     * Adds the given model to the data source
     * @param theModel model to be added
     * @return boolean specifying whether the add operation was successful
     */
    public boolean add(Model theModel) throws DataSourceException;

    /**
     * Returns the internal model of the data source
     * @return model of the data source
     */
    public Model asModel() throws QueryException;

    /**
     * Connects to the data source
     * @return boolean indicating whether the operation was succesful
     */
    public boolean connect();

    /**
     * Removes a SPO triple from the data source
     * @param theSubj subject
     * @param thePred predicate
     * @param theObj object
     * @return boolean specifying whether the delete operation was successful
     */
    public boolean delete(Resource theSubj, Property thePred, RDFNode theObj) throws DataSourceException;

    /**
     * Deletes the given statement from the data source
     * @param theStmt statement to be deleted
     * @return boolean specifying whether the delete operation was successful
     */
    public boolean delete(Statement theStmt) throws DataSourceException;

    /**
     * Deletes the given model from the data source
     * @param theModel model to be deleted
     * @return boolean specifying whether the delete operation was successful
     */
    public boolean delete(Model theModel) throws DataSourceException;

    /**
     * Disconnects from the data source
     * @return boolean indicating whether the operation was succesful
     */
    public boolean disconnect();

    /**
     * Returns the resource with the given id
     * @param theId id of the resource
     * @return resource with the given id
     * @throws QueryException
     */
    public Resource getResource(String theId) throws QueryException;

    /**
     * Perform a query on the data source
     * @param theQuery query to be executed
     * @return results of the the query execution
     */
    public QueryResults query(Query theQuery) throws QueryException;
}
