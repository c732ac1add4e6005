/*
 * Stand-in for the Falcon library's Node, which no registry serves; written from NodeImpl in this
 * project.
 */
package xobjects.falcon.model;

import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A resource, a plain RDF node or a statement of an RBGModel.
 */
public interface Node
{
	String getLocalName();

	String getNameSpace();

	ArrayList getLabel();

	ArrayList getComment();

	int getNodeType();

	int getNodeLevel();

	int getCategory();

	RBGModel getRBGModel();

	String getNSQName();

	void setNodeValue(Resource res);

	void setNodeValue(RDFNode rdfnode);

	void addLabel(String s);

	void addComment(String s);

	void setRBGModel(RBGModel rbgModel);

	Object getValue();

	Node getSubject();

	Node getPredicate();

	Node getObject();

	boolean isAnon();

	boolean isLiteral();

	boolean isBuiltin();

	NodeList getAdjacentNodes();

	Iterator listAdjacentNodes();

	NodeList getPointedNodes();

	Iterator listPointedNodes();

	Iterator listSuperNodes();

	Iterator listNamedSupers();

	Iterator listSubNodes();

	Iterator listNamedSubs();

	NodeList getSuperNodes();

	NodeList getSubNodes();

	NodeList getNamedSupers();

	NodeList getNamedSubs();

	void setNodeLevel(int i);

	void setCategory(int i);

	void setNodeType(int i);

	boolean equals(Node o);
}
