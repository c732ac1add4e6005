/*
 * Stand-in for the Falcon library's Entity, which no registry serves; written from its callers in
 * this project.
 */
package xobjects.falcon.external.partition.util;

import java.util.ArrayList;

/**
 * A named class of a taxonomy: its URI, its descriptions, its parents and children, and its level.
 * Entities compare by identity.
 */
public class Entity {
	private String uri;
	private ArrayList<String> desc = new ArrayList<String>();
	private ArrayList<Entity> parentList = new ArrayList<Entity>();
	private ArrayList<Entity> childList = new ArrayList<Entity>();
	private int level = 0;

	public Entity(String uri) {
		this.uri = uri;
	}

	public String getUri() {
		return uri;
	}

	/**
	 * The URI up to and including its last '#', or its last '/' when it has no '#'.
	 */
	public String spaceName() {
		return uri.substring(0, separator() + 1);
	}

	public String getLocalName() {
		return uri.substring(separator() + 1);
	}

	private int separator() {
		int i = uri.lastIndexOf('#');
		return i >= 0 ? i : uri.lastIndexOf('/');
	}

	public void addDesc(String s) {
		desc.add(s);
	}

	public ArrayList<String> getDesc() {
		return desc;
	}

	public void setDesc(ArrayList<String> desc) {
		this.desc = desc;
	}

	public void addParent(Entity entity) {
		parentList.add(entity);
	}

	public void addChild(Entity entity) {
		childList.add(entity);
	}

	public ArrayList<Entity> getParentList() {
		return parentList;
	}

	public ArrayList<Entity> getChildList() {
		return childList;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
