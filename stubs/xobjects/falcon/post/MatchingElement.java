/*
 * Stand-in for the Falcon library's MatchingElement, which no registry serves; written from its
 * callers in this project.
 */
package xobjects.falcon.post;

/**
 * A pair of matched blocks and their score.
 */
public class MatchingElement {
	private String block1;
	private String block2;
	private double similarity;

	public MatchingElement(String block1, String block2, double similarity) {
		this.block1 = block1;
		this.block2 = block2;
		this.similarity = similarity;
	}

	public String getBlock1() {
		return block1;
	}

	public String getBlock2() {
		return block2;
	}

	public double getSimilarity() {
		return similarity;
	}
}
