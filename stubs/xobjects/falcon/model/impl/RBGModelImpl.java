/*
 * Stand-in for the Falcon library's RBGModelImpl, which no registry serves; written from NodeImpl
 * and TupleImpl in this project.
 */
package xobjects.falcon.model.impl;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import xobjects.falcon.model.Constants;
import xobjects.falcon.model.Node;
import xobjects.falcon.model.RBGModel;
import xobjects.falcon.model.Tuple;

/**
 * Gives one NodeImpl per resource or literal of an ontology model, with its category (112 for a
 * class, 128 for a property, 176 for a literal) and level 1 for a built-in resource.
 */
public class RBGModelImpl implements RBGModel
{
	private OntModel ontModel;
	private HashMap<RDFNode, NodeImpl> nodes = new HashMap<RDFNode, NodeImpl>();

	public RBGModelImpl(OntModel ontModel)
	{
		this.ontModel = ontModel;
	}

	@Override
	public Node getNode(Resource resource)
	{
		NodeImpl node = nodes.get(resource);
		if (node == null)
		{
			node = new NodeImpl(resource);
			node.setRBGModel(this);
			if (isA(resource, RDFS.subClassOf, RDFS.Class, OWL.Class))
				node.setCategory(112);
			else if (isA(resource, RDFS.subPropertyOf, RDF.Property, OWL.ObjectProperty, OWL.DatatypeProperty,
					OWL.AnnotationProperty))
				node.setCategory(128);
			if (resource.isURIResource() && Constants.isBuiltInNs(resource.getNameSpace()))
				node.setNodeLevel(1);
			nodes.put(resource, node);
		}
		return node;
	}

	/**
	 * True when the resource is typed with one of the types, or is either end of a statement of
	 * the hierarchy property.
	 */
	private boolean isA(Resource resource, Property hierarchy, Resource... types)
	{
		for (Resource type : types)
		{
			if (ontModel.contains(resource, RDF.type, type))
				return true;
		}
		return ontModel.contains(resource, hierarchy, (RDFNode) null) || ontModel.contains(null, hierarchy, resource);
	}

	@Override
	public Node getNode(RDFNode rdfNode)
	{
		if (rdfNode.isResource())
			return getNode(rdfNode.asResource());
		NodeImpl node = nodes.get(rdfNode);
		if (node == null)
		{
			node = new NodeImpl(rdfNode);
			node.setRBGModel(this);
			node.setCategory(176);
			nodes.put(rdfNode, node);
		}
		return node;
	}

	@Override
	public Iterator listTuples()
	{
		ArrayList<Tuple> tuples = new ArrayList<Tuple>();
		StmtIterator it = ontModel.listStatements();
		while (it.hasNext())
		{
			Statement stmt = it.nextStatement();
			NodeImpl statement = new NodeImpl(stmt);
			statement.setRBGModel(this);
			tuples.add(new TupleImpl(statement, getNode(stmt.getSubject()), getNode(stmt.getPredicate()),
					getNode(stmt.getObject())));
		}
		return tuples.iterator();
	}

	@Override
	public OntModel getOntModel()
	{
		return ontModel;
	}

	@Override
	public String getNsURIPrefix(String uri)
	{
		return ontModel.getNsURIPrefix(uri);
	}
}
