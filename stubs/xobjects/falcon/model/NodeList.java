/*
 * Stand-in for the Falcon library's NodeList, which no registry serves; written from NodeImpl in
 * this project.
 */
package xobjects.falcon.model;

import java.util.ArrayList;
import java.util.Iterator;

public class NodeList
{
	private ArrayList<Node> nodes = new ArrayList<Node>();

	public void add(Node node)
	{
		nodes.add(node);
	}

	public Iterator<Node> iterator()
	{
		return nodes.iterator();
	}
}
