/*
 * Stand-in for the Falcon library's Tuple, which no registry serves; written from TupleImpl in this
 * project.
 */
package xobjects.falcon.model;

/**
 * A statement node with the nodes of its subject, predicate and object.
 */
public interface Tuple
{
	Node getStatement();

	Node getSubject();

	Node getPredicate();

	Node getObject();

	void setStatement(Node node);

	void setSubject(Node node);

	void setPredicate(Node node);

	void setObject(Node node);
}
