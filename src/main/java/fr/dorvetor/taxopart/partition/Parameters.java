package fr.dorvetor.taxopart.partition;

/**
 * Settings shared by the link generation, the anchor filter and the block matching. Similarities
 * are in [0,1].
 */
public class Parameters {
	public static boolean includeLingLink = true;
	public static boolean includeStruLink = true;
	// linguistic links are kept above this similarity
	public static double lingCompCutoff = 0.6;
	// structural links are kept above this similarity: a parent and its child always link
	public static double struCompCutoff = 0.5;
	// weights of a pair found by both link generators
	public static double percentOfLing = 0.5;
	public static double percentOfStru = 0.5;
	// block mappings are kept above this score
	public static double matchThreshold = 0.1;
}
