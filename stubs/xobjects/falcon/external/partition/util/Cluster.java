/*
 * Stand-in for the Falcon library's Cluster, which no registry serves; written from its callers in
 * this project.
 */
package xobjects.falcon.external.partition.util;

import java.util.Hashtable;

/**
 * A block of entities with its cohesion, its couplings to other clusters (the sum of the links
 * between them) and its equivalences to the clusters of another ontology.
 */
public class Cluster {
	private int cid;
	private Hashtable<String, Entity> elementTable = new Hashtable<String, Entity>();
	private Hashtable<Integer, Double> couplingTable = new Hashtable<Integer, Double>();
	private Hashtable<Integer, Double> equivalentTable = new Hashtable<Integer, Double>();
	private double cohesion = 0;
	private double equivalent = 0;
	private int preferredSize = 0;

	public Cluster(int cid) {
		this.cid = cid;
	}

	public int getCid() {
		return cid;
	}

	public void putElement(String uri, Entity entity) {
		elementTable.put(uri, entity);
	}

	public Hashtable<String, Entity> getElementTable() {
		return elementTable;
	}

	/**
	 * Adds the similarity to the coupling already held for cid.
	 */
	public void putCoupling(int cid, double similarity) {
		Double old = couplingTable.get(cid);
		couplingTable.put(cid, old == null ? similarity : old + similarity);
	}

	public Hashtable<Integer, Double> getCouplingTable() {
		return couplingTable;
	}

	public double getCohesion() {
		return cohesion;
	}

	public void setCohesion(double cohesion) {
		this.cohesion = cohesion;
	}

	public double getEquivalent() {
		return equivalent;
	}

	public void setEquivalent(double equivalent) {
		this.equivalent = equivalent;
	}

	public void putEquivalentTable(int cid, double similarity) {
		equivalentTable.put(cid, similarity);
	}

	public Hashtable<Integer, Double> getEquivalentTable() {
		return equivalentTable;
	}

	public int getPreferredSize() {
		return preferredSize;
	}

	public void setPreferredSize(int preferredSize) {
		this.preferredSize = preferredSize;
	}
}
