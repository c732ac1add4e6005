/*
 * Holds one triple as four Node references, a statement node plus its subject, predicate and
 * object, with plain getters and setters and no checks, so any part may be null or swapped after
 * construction.
 */
package xobjects.falcon.model.impl;

import xobjects.falcon.model.Node;
import xobjects.falcon.model.Tuple;

public class TupleImpl implements Tuple
{

	private Node statement;
	private Node subject;
	private Node predicate;
	private Node object;

	/**
	 * Arguments come in statement, subject, predicate, object order, and nothing here checks that
	 * the three parts belong to the given statement node.
	 */
	public TupleImpl(Node ss, Node s, Node p, Node o)
	{
		statement = ss;
		subject = s;

		object = o;
		predicate = p;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see xobjects.falcon.model.Tuple#getStatement()
	 */
	@Override
	public Node getStatement()
	{
		return statement;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see xobjects.falcon.model.Tuple#getSubject()
	 */
	@Override
	public Node getSubject()
	{
		return subject;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see xobjects.falcon.model.Tuple#getPredicate()
	 */
	@Override
	public Node getPredicate()
	{
		return predicate;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see xobjects.falcon.model.Tuple#getObject()
	 */
	@Override
	public Node getObject()
	{
		return object;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see xobjects.falcon.model.Tuple#setStatement(xobjects.falcon.model.Node)
	 */
	@Override
	public void setStatement(Node node)
	{
		statement = node;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see xobjects.falcon.model.Tuple#setSubject(xobjects.falcon.model.Node)
	 */
	@Override
	public void setSubject(Node node)
	{
		subject = node;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see xobjects.falcon.model.Tuple#setPredicate(xobjects.falcon.model.Node)
	 */
	@Override
	public void setPredicate(Node node)
	{
		predicate = node;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see xobjects.falcon.model.Tuple#setObject(xobjects.falcon.model.Node)
	 */
	@Override
	public void setObject(Node node)
	{
		object = node;
	}

	@Override
	public String toString()
	{
		// The text comes only from the statement node, so this throws NullPointerException when
		// none was set.
		return statement.toString();
	}
}
