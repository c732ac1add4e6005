/*
 * Stand-in for the Falcon library's Mappings, which no registry serves; written from its callers
 * in this project.
 */
package xobjects.falcon.external.partition.util;

/**
 * One correspondence of a reference alignment: the URIs of its two entities.
 */
public class Mappings {
	private String entity1;
	private String entity2;

	public Mappings(String entity1, String entity2) {
		this.entity1 = entity1;
		this.entity2 = entity2;
	}

	public String getEntity1() {
		return entity1;
	}

	public String getEntity2() {
		return entity2;
	}
}
