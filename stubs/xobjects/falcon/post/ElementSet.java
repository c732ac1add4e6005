/*
 * Stand-in for the Falcon library's ElementSet, which no registry serves; written from its callers
 * in this project.
 */
package xobjects.falcon.post;

import java.util.ArrayList;

/**
 * The block mappings found by a block matcher, in the order added.
 */
public class ElementSet {
	private ArrayList<MatchingElement> elements = new ArrayList<MatchingElement>();

	public void addElement(MatchingElement element) {
		elements.add(element);
	}

	public int size() {
		return elements.size();
	}

	public ArrayList<MatchingElement> getElements() {
		return elements;
	}
}
