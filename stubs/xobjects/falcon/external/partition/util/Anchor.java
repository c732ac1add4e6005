/*
 * Stand-in for the Falcon library's Anchor, which no registry serves; written from its callers in
 * this project.
 */
package xobjects.falcon.external.partition.util;

/**
 * A pair of equivalent entities of two ontologies. As its callers read it, getEntity1() and
 * getEntity2() give the URIs, and getUri1() and getUri2() the entities.
 */
public class Anchor {
	private String uri1;
	private String uri2;
	private Entity entity1;
	private Entity entity2;

	public Anchor(String uri1, String uri2, Entity entity1, Entity entity2) {
		this.uri1 = uri1;
		this.uri2 = uri2;
		this.entity1 = entity1;
		this.entity2 = entity2;
	}

	public String getEntity1() {
		return uri1;
	}

	public String getEntity2() {
		return uri2;
	}

	public Entity getUri1() {
		return entity1;
	}

	public Entity getUri2() {
		return entity2;
	}

	/**
	 * Anchors are made only from equal descriptions or given mappings.
	 */
	public double getSimilarity() {
		return 1.0;
	}
}
