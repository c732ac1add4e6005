package xobjects.falcon.model.impl;

import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.vocabulary.RDFS;

import java.util.ArrayList;
import java.util.Iterator;

import xobjects.falcon.model.Node;
import xobjects.falcon.model.NodeList;
import xobjects.falcon.model.RBGModel;
import xobjects.falcon.model.Tuple;

/**
 * Wraps a resource, a plain RDF node or a statement. The node type set by the constructor decides
 * which of the three value fields is read; the other two stay null.
 */
public class NodeImpl implements Node
{
	private Resource resource = null;
	private RDFNode rdfNode = null;
	private Statement statement = null;
	private int nodeType = 0;
	private int nodeLevel = 0;
	private int category = 0;
	private ArrayList label = null;
	private ArrayList comment = null;
	private String uri = null;
	private RBGModel model;
	public int builtIn = 0;
	public int asProperty = 0;
	public int pClass = 0;
	public int cL = 0;

	/**
	 * Node type 80 makes every accessor read the resource field.
	 */
	public NodeImpl(Resource resource)
	{
		// resource node
		setNodeValue(resource);
		setNodeType(80);
	}

	/**
	 * Node type 96 makes every accessor read the rdfNode field.
	 */
	public NodeImpl(RDFNode rdfNode)
	{
		// plain RDF node
		setNodeValue(rdfNode);
		setNodeType(96);
	}

	/**
	 * Node type 16 makes every accessor read the statement field, which subject, predicate and
	 * object resolve through.
	 */
	public NodeImpl(Statement stmt)
	{
		// statement node
		setNodeValue(stmt);
		setNodeType(16);
	}

	/**
	 * Return the local name of a resource, the lexical form of a literal,
	 * the string form of any other RDF node, or "[statement]" for a statement
	 * 
	 * @return
	 */
	@Override
	public String getLocalName()
	{
		if (nodeType == 16)
			return "[statement]";
		if (nodeType == 80)
			return resource.getLocalName();
		if (nodeType == 96)
		{

			if (rdfNode.asNode().isLiteral())
				return rdfNode.asNode().getLiteral().getLexicalForm();
			else
				return rdfNode.asNode().toString();
		}

		return null;
	}

	/**
	 * Return the namespace of a resource, the datatype URI if the Node is a literal,
	 * "statement" for a statement and null otherwise
	 * 
	 * @return
	 */
	@Override
	public String getNameSpace()
	{
		if (nodeType == 16)
		{
			return "statement";
		}
		else if (nodeType == 80)
		{
			return resource.getNameSpace();
		}
		// Only reached for types other than 16 and 80, so resource is never read here.
		if (rdfNode != null && rdfNode.asNode().isLiteral())
		{
			return rdfNode.asNode().getLiteral().getDatatypeURI();
		}
		return null;
	}

	/**
	 * Return the node label
	 */
	@Override
	public ArrayList getLabel()
	{
		return label;
	}

	/**
	 * Return the node comment
	 */
	@Override
	public ArrayList getComment()
	{
		return comment;
	}

	/**
	 * Return the node type
	 */
	@Override
	public int getNodeType()
	{
		return nodeType;
	}

	/**
	 * Return the node level
	 */
	@Override
	public int getNodeLevel()
	{
		return nodeLevel;
	}

	/**
	 * Return the node category
	 */
	@Override
	public int getCategory()
	{
		return category;
	}

	/**
	 * Return the RBGModel the Node is contained in
	 */
	@Override
	public RBGModel getRBGModel()
	{
		return model;
	}

	/**
	 * Return the namespace prefix for the resource
	 * 
	 */
	@Override
	public String getNSQName()
	{

		if (nodeType == 16)
			return "statement";

		if (nodeType == 80)
		{

			if (getNameSpace() != null)
			{
				int index = toString().lastIndexOf(getLocalName());
				return model.getNsURIPrefix(toString().substring(0, index));
			}
		}
		return null;

	}

	/**
	 * Set the value of the node when the node is resource
	 */
	@Override
	public void setNodeValue(Resource res)
	{
		resource = res;
	}

	/**
	 * Set the value of the node when the node is some RDF node which is not a resource
	 */
	@Override
	public void setNodeValue(RDFNode rdfnode)
	{
		rdfNode = rdfnode;
	}

	/**
	 * Set the value of the node when the node is statement in the model
	 */
	public void setNodeValue(Statement stmt)
	{
		statement = stmt;
	}

	/**
	 * Add a label into the node label Array
	 */
	@Override
	public void addLabel(String s)
	{
		// The list is created on the first add, so getLabel returns null until then.
		if (label == null)
		{
			label = new ArrayList();
		}
		label.add(s);
	}

	/**
	 * Add a comment into the node comment Array
	 */
	@Override
	public void addComment(String s)
	{
		// Created lazily like the label list; getComment returns null until the first add.
		if (comment == null)
		{
			comment = new ArrayList();
		}
		comment.add(s);
	}

	/**
	 * Set the RBGModel that the Node is currently contained in
	 */
	@Override
	public void setRBGModel(RBGModel rbgModel)
	{
		model = rbgModel;
	}

	/**
	 * Get the value of the node, could be Jena specific Object
	 */
	@Override
	public Object getValue()
	{
		if (this.getNodeType() == 16)
			return statement;

		else if (this.getNodeType() == 96)
			return rdfNode;

		else if (this.getNodeType() == 80)
			return resource;

		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see xobjects.falcon.model.Node#getSubject()
	 */
	@Override
	public Node getSubject()
	{

		if (nodeType == 16)
		{
			return model.getNode(statement.getSubject());
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see xobjects.falcon.model.Node#getPredicate()
	 */
	@Override
	public Node getPredicate()
	{

		if (nodeType == 16)
		{
			return model.getNode(statement.getPredicate());
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see xobjects.falcon.model.Node#getObject()
	 */
	@Override
	public Node getObject()
	{

		if (nodeType == 16)
		{
			RDFNode object_node = statement.getObject();
			// Objects that can be viewed as resources go to the Resource overload of getNode.
			// Literals and other nodes go to the RDFNode overload.
			if (object_node.canAs(Resource.class))
			{
				Resource obj = object_node.as(Resource.class);
				return model.getNode(obj);
			}

			else
				return model.getNode(object_node);
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see xobjects.falcon.model.Node#isAnon()
	 */
	@Override
	public boolean isAnon()
	{

		if (nodeType == 16)
		{
			// A statement node counts as anonymous, and so does a node with an unset or unknown
			// type.
			return true;
		}
		else if (nodeType == 80)
		{
			return resource.isAnon();
		}
		else if (nodeType == 96)
		{
			return rdfNode.asNode().isBlank();
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see xobjects.falcon.model.Node#isLiteral()
	 */
	@Override
	public boolean isLiteral()
	{
		if (getCategory() == 176)
		{
			return true;
		}
		return false;
	}

	@Override
	public boolean isBuiltin()
	{
		// Level 1 marks a built-in unless the category is the literal category 176.
		if (getNodeLevel() == 1 && !isLiteral())
		{
			return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see xobjects.falcon.model.Node#getAdjacentNodes()
	 */
	@Override
	public NodeList getAdjacentNodes()
	{
		NodeList nodeList = new NodeList();
		// For a non-statement node this scans every tuple in the model, so the cost grows with the
		// model size. Each match adds the tuple's statement node, not its other ends.
		if (nodeType != 16)
		{
			Iterator iterator = model.listTuples();
			while (iterator.hasNext())
			{
				Tuple tuple = (Tuple) iterator.next();
				if (tuple.getSubject().equals(this) || tuple.getPredicate().equals(this)
						|| tuple.getObject().equals(this))
				{
					nodeList.add(tuple.getStatement()); // the statement node stands for the adjacent tuple
				}

			}
			return nodeList;
		}
		else
		{
			// A statement node is adjacent to its own subject, predicate and object, in that
			// order.
			nodeList.add(getSubject());
			nodeList.add(getPredicate());
			nodeList.add(getObject());
			return nodeList;
		}
	}

	@Override
	public Iterator listAdjacentNodes()
	{
		NodeList nodeList = getAdjacentNodes();
		return nodeList.iterator();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see xobjects.falcon.model.Node#getPointedNodes()
	 */
	@Override
	public NodeList getPointedNodes()
	{
		NodeList nodeList = new NodeList();
		if (nodeType != 16)
		{
			Iterator iterator = model.listTuples();
			while (iterator.hasNext())
			{
				Tuple tuple = (Tuple) iterator.next();
				// Only tuples with this node as subject count as outgoing.
				if (tuple.getSubject().equals(this))
				{
					nodeList.add(tuple.getStatement()); // the statement node stands for the outgoing tuple
				}
			}
			return nodeList;
		}
		else
		{
			// A statement points to its predicate and object but not its subject.
			nodeList.add(getPredicate());
			nodeList.add(getObject());
			return nodeList;
		}
	}

	@Override
	public Iterator listPointedNodes()
	{
		NodeList nodeList = getPointedNodes();
		return nodeList.iterator();
	}

	@Override
	public Iterator listSuperNodes()
	{
		NodeList nodeList = getSuperNodes();
		return nodeList.iterator();
	}

	@Override
	public Iterator listNamedSupers()
	{
		NodeList nodeList = getNamedSupers();
		return nodeList.iterator();
	}

	@Override
	public Iterator listSubNodes()
	{
		NodeList nodeList = getSubNodes();
		return nodeList.iterator();
	}

	@Override
	public Iterator listNamedSubs()
	{
		NodeList nodeList = getNamedSubs();
		return nodeList.iterator();
	}

	@Override
	public NodeList getSuperNodes()
	{
		NodeList nodeList = new NodeList();
		// Only category 112 follows rdfs:subClassOf, and categories 128 to 144 inclusive follow
		// rdfs:subPropertyOf. Any other category gets an empty list.
		if (getCategory() == 112)
		{
			// listObjectsOfProperty(Resource s, Property p)
			NodeIterator iterator = model.getOntModel().listObjectsOfProperty(resource, RDFS.subClassOf);
			if (iterator == null)
				return null;
			while (iterator.hasNext())
			{
				Resource r = (Resource) iterator.next();
				nodeList.add(model.getNode(r));
			}
			return nodeList;
		}
		else if ((getCategory() <= 144) && (getCategory() >= 128))
		{
			NodeIterator iterator = model.getOntModel().listObjectsOfProperty(resource,
					RDFS.subPropertyOf);
			if (iterator == null)
				return null;

			while (iterator.hasNext())
			{
				Resource r = (Resource) iterator.next();
				nodeList.add(model.getNode(r));
			}
			return nodeList;
		}
		else
			return nodeList;
	}

	@Override
	public NodeList getSubNodes()
	{
		NodeList nodeList = new NodeList();
		if (getCategory() == 112)
		{
			// listSubjectsWithProperty(Property p, RDFNode o)
			ResIterator iterator = model.getOntModel().listSubjectsWithProperty(RDFS.subClassOf, resource);
			if (iterator == null)
				return null;
			while (iterator.hasNext())
			{
				Resource r = (Resource) iterator.next();
				nodeList.add(model.getNode(r));
			}
			return nodeList;
		}
		else if ((getCategory() <= 144) && (getCategory() >= 128))
		{
			ResIterator iterator = model.getOntModel().listSubjectsWithProperty(RDFS.subPropertyOf, resource);
			if (iterator == null)
				return null;
			while (iterator.hasNext())
			{
				Resource r = (Resource) iterator.next();
				nodeList.add(model.getNode(r));
			}
			return nodeList;
		}
		else
			return nodeList;
	}

	@Override
	public NodeList getNamedSupers()
	{
		NodeList nodeList=new NodeList();
		if (getCategory() == 112)
		{
			// listObjectsOfProperty(Resource s, Property p)
			NodeIterator iterator = model.getOntModel().listObjectsOfProperty(resource, RDFS.subClassOf);
			if (iterator == null)
				return null;
			while (iterator.hasNext())
			{
				Resource r = (Resource) iterator.next();
				// Anonymous superclasses are left out of this branch.
				if (!r.isAnon())
					nodeList.add(model.getNode(r));
			}
			return nodeList;
		}
		else if ((getCategory() <= 144) && (getCategory() >= 128))
		{
			NodeIterator iterator = model.getOntModel().listObjectsOfProperty(resource,
					RDFS.subPropertyOf);
			if (iterator == null)
				return null;
			while (iterator.hasNext())
			{
				Resource r = (Resource) iterator.next();
				nodeList.add(model.getNode(r));
			}
			return nodeList;
		}
		else
			return nodeList;
	}

	@Override
	public NodeList getNamedSubs()
	{
		NodeList nodeList=new NodeList();
		if (getCategory() == 112)
		{
			// listSubjectsWithProperty(Property p, RDFNode o)
			ResIterator iterator = model.getOntModel().listSubjectsWithProperty(RDFS.subClassOf, resource);
			if (iterator == null)
				return null;
			while (iterator.hasNext())
			{
				Resource r = (Resource) iterator.next();
				// Anonymous subclasses are left out of this branch.
				if (!r.isAnon())
					nodeList.add(model.getNode(r));
			}
			return nodeList;
		}
		else if ((getCategory() <= 144) && (getCategory() >= 128))
		{
			ResIterator iterator = model.getOntModel().listSubjectsWithProperty(RDFS.subPropertyOf, resource);
			if (iterator == null)
				return null;
			while (iterator.hasNext())
			{
				Resource r = (Resource) iterator.next();
				nodeList.add(model.getNode(r));
			}
			return nodeList;
		}
		else
			return nodeList;
	}

	@Override
	public void setNodeLevel(int i)
	{
		nodeLevel = i;
	}

	@Override
	public void setCategory(int i)
	{
		category = i;
	}

	@Override
	public void setNodeType(int i)
	{
		nodeType = i;
	}

	@Override
	public String toString()
	{
		// The string is computed once and cached. Later calls to setNodeValue or setNodeType do
		// not change it, and equals and getNSQName depend on it.
		if (uri != null)
		{
			return uri;
		}
		if (nodeType == 16)
		{
			uri = statement.toString();
		}
		else if (nodeType == 80)
		{
			uri = resource.toString();
		}
		else if (nodeType == 96)
		{
			if (rdfNode.asNode().isLiteral())
				uri = rdfNode.asNode().getLiteral().toString();
			else
				uri = rdfNode.toString();
		}
		return uri;
	}

	@Override
	public boolean equals(Node o)
	{
		// Two nodes are equal when their cached string forms match. This overload takes a Node, so
		// it is used when the static type is Node, not Object.
		if (toString().equals(o.toString()))
			return true;
		return false;
	}
}
