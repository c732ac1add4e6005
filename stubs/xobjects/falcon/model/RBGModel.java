/*
 * Stand-in for the Falcon library's RBGModel, which no registry serves; written from NodeImpl in
 * this project.
 */
package xobjects.falcon.model;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;

import java.util.Iterator;

/**
 * An ontology model seen as nodes and tuples.
 */
public interface RBGModel
{
	Node getNode(Resource resource);

	Node getNode(RDFNode rdfNode);

	Iterator listTuples();

	OntModel getOntModel();

	String getNsURIPrefix(String uri);
}
