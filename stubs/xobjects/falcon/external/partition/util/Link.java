/*
 * Stand-in for the Falcon library's Link, which no registry serves; written from its callers in
 * this project.
 */
package xobjects.falcon.external.partition.util;

/**
 * A weighted link between two entity URIs.
 */
public class Link {
	private String uri1;
	private String uri2;
	private double similarity;

	public Link(String uri1, String uri2, double similarity) {
		this.uri1 = uri1;
		this.uri2 = uri2;
		this.similarity = similarity;
	}

	public String getUri1() {
		return uri1;
	}

	public String getUri2() {
		return uri2;
	}

	public double getSimilarity() {
		return similarity;
	}

	public void setSimilarity(double similarity) {
		this.similarity = similarity;
	}
}
