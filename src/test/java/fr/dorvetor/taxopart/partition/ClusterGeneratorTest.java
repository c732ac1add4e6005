/*
 * Exercises the four cluster generators on tiny hand-built tables in which every link has
 * similarity 1, so each outcome depends only on link structure, block size and anchors. Entities
 * are keyed by URI and links by "uri1:uri2", and clusters are compared as sorted strings of local
 * names, so cluster ids and table order do not matter. The target methods partition one side
 * alone. The source methods are given target clusters 7 and 9 and anchors into them, and build
 * source blocks around those. Files written to a temporary folder are checked by their content or
 * line count.
 */
package fr.dorvetor.taxopart.partition;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xobjects.falcon.external.partition.util.Anchor;
import xobjects.falcon.external.partition.util.Cluster;
import xobjects.falcon.external.partition.util.Entity;
import xobjects.falcon.external.partition.util.Link;

public class ClusterGeneratorTest {
	static final String S = "http://s#", T = "http://t#";

	@TempDir
	Path dir;

	private static Hashtable entities(String ns, String... names) {
		Hashtable table = new Hashtable();
		for (String name : names)
			table.put(ns + name, new Entity(ns + name));
		return table;
	}

	/** Links of similarity 1 between the named pairs ("A B"). */
	private static Hashtable links(String ns, String... pairs) {
		Hashtable table = new Hashtable();
		for (String pair : pairs) {
			String[] p = pair.split(" ");
			table.put(ns + p[0] + ":" + ns + p[1], new Link(ns + p[0], ns + p[1], 1.0));
		}
		return table;
	}

	/** Each cluster as the sorted local names of its entities, in sorted order. */
	private static List<String> blocks(Hashtable clusters) {
		ArrayList<String> blocks = new ArrayList<String>();
		for (Object o : clusters.values()) {
			TreeSet<String> names = new TreeSet<String>();
			for (Entity e : ((Cluster) o).getElementTable().values())
				names.add(e.getLocalName());
			// Local names are joined with no separator, so single-letter names give strings such
			// as "ABCDE" whose length is the block's entity count.
			blocks.add(String.join("", names));
		}
		blocks.sort(null);
		return blocks;
	}

	private static Anchor anchor(Hashtable source, String s, Hashtable target, String t) {
		return new Anchor(S + s, T + t, (Entity) source.get(S + s), (Entity) target.get(T + t));
	}

	private int lines(String file) throws Exception {
		return Files.readAllLines(dir.resolve(file)).size();
	}

	@Test
	public void targetMethod1MergesByCouplingFreezesAndDropsSingletons() throws Exception {
		// With size 10, A takes in all four of its children, and F joins G; H has no link and is
		// absent from the two blocks expected.
		ClusterGeneratorT_M1 generator = new ClusterGeneratorT_M1(10);
		generator.initClusterTable(entities(T, "A", "B", "C", "D", "E", "F", "G", "H"), links(T, "A B", "A C", "A D", "A E", "F G"));
		generator.executePartitioning();
		assertEquals(Arrays.asList("ABCDE", "FG"), blocks(generator.getClusterTable()));

		// frozen once it holds more than 4/2 entities; the leaves left out stay single and are dropped
		generator = new ClusterGeneratorT_M1(4);
		generator.initClusterTable(entities(T, "A", "B", "C", "D", "E"), links(T, "A B", "A C", "A D", "A E"));
		generator.executePartitioning();
		assertEquals(1, generator.getClusterTable().size());
		assertEquals(3, blocks(generator.getClusterTable()).get(0).length());
		generator.writeToFile(dir.resolve("t1.txt").toString());
		// One line for the one cluster left; the dropped singletons are not written.
		assertEquals(1, lines("t1.txt"));
	}

	@Test
	public void targetMethod2FreezesAndKeepsSingletons() throws Exception {
		Hashtable target = entities(T, "A", "B", "C", "D", "E");
		ArrayList anchors = new ArrayList();
		// A single anchor on A. Method 2 keeps the two leaves left out as blocks of their own
		// instead of dropping them, which gives three blocks, and the three-letter block sorts
		// first.
		anchors.add(anchor(entities(S, "A"), "A", target, "A"));
		ClusterGeneratorT_M2 generator = new ClusterGeneratorT_M2(4);
		generator.initClusterTable(target, links(T, "A B", "A C", "A D", "A E"), anchors);
		generator.executePartitioning();
		List<String> blocks = blocks(generator.getClusterTable());
		assertEquals(3, blocks.size());
		assertEquals(3, blocks.get(0).length());
		generator.writeToFile(dir.resolve("t2.txt").toString());
		assertEquals(3, lines("t2.txt"));
	}

	/** Target blocks 7 {A, B} and 9 {D}; source A, B and D anchored to them, C and E not. */
	private Hashtable targetClusters(Hashtable target) {
		Hashtable clusters = new Hashtable();
		for (int cid : new int[] {7, 9}) {
			Cluster cluster = new Cluster(cid);
			for (String name : cid == 7 ? new String[] {"A", "B"} : new String[] {"D"})
				cluster.putElement(T + name, (Entity) target.get(T + name));
			clusters.put(cid, cluster);
		}
		return clusters;
	}

	/**
	 * Five source entities, three of them anchored one to one to target A, B and D, with links
	 * A-D, A-C and B-E. After equivalentPartitioning, bm.txt must list exactly the target ids 7
	 * and 9 that the anchors reach.
	 */
	private Hashtable sourceMethod1(int coeff) throws Exception {
		Hashtable source = entities(S, "A", "B", "C", "D", "E");
		Hashtable target = entities(T, "A", "B", "D");
		ArrayList anchors = new ArrayList(Arrays.asList(anchor(source, "A", target, "A"),
				anchor(source, "B", target, "B"), anchor(source, "D", target, "D")));
		ClusterGeneratorS_M1 generator = new ClusterGeneratorS_M1(10);
		generator.equivalentPartitioning(source, targetClusters(target), links(S, "A D", "A C", "B E"),
				anchors, dir.toString(), coeff);
		assertEquals(new TreeSet<String>(Arrays.asList("7", "9")), new TreeSet<String>(Files.readAllLines(dir.resolve("bm.txt"))));
		generator.executePartitioning();
		generator.writeToFile(dir.resolve("s1.txt").toString());
		return generator.getClusterTable();
	}

	@Test
	public void sourceMethod1KeepsTheTargetCidsAndNeverMergesTwoMappingClusters() throws Exception {
		Hashtable clusters = sourceMethod1(0);
		// C and E join the mapping cluster they link to; A-D links two mapping clusters, which stay apart
		assertEquals(Arrays.asList("ABCE", "D"), blocks(clusters));
		// The source clusters keep the target ids: 7 holds A, B, C and E, and 9 holds D alone.
		assertEquals(4, ((Cluster) clusters.get(7)).getElementTable().size());
		assertEquals(1, ((Cluster) clusters.get(9)).getElementTable().size());
		assertEquals(2, lines("s1.txt"));
	}

	@Test
	public void sourceMethod1CoefficientLimitsAMappingCluster() throws Exception {
		// preferred size 2 * 1: frozen after its first merge
		Hashtable clusters = sourceMethod1(1);
		// Cluster 7 starts with A and B and takes one of C or E, which brings it to three; the
		// other one stays in a cluster of its own, so there are three clusters.
		assertEquals(3, ((Cluster) clusters.get(7)).getElementTable().size());
		assertEquals(3, clusters.size());
	}

	@Test
	public void sourceMethod2PairsBlocksByTheirBestEquivalent() throws Exception {
		Hashtable source = entities(S, "A", "B", "D");
		Hashtable target = entities(T, "A", "B", "D");
		ArrayList anchors = new ArrayList(Arrays.asList(anchor(source, "A", target, "A"),
				anchor(source, "B", target, "B"), anchor(source, "D", target, "D")));
		ClusterGeneratorS_M2 generator = new ClusterGeneratorS_M2(10);
		// The target clusters are given first, and the empty link table leaves the anchors as the
		// only thing that groups source entities.
		generator.initClusterTable2(targetClusters(target));
		generator.initClusterTable(source, new Hashtable(), anchors);
		generator.executePartitioning(dir.toString());
		// A and B share no link, but both have target block 7 as their best equivalent
		assertEquals(Arrays.asList("AB", "D"), blocks(generator.getClusterTable()));
		List<String> result = Files.readAllLines(dir.resolve("result.txt"));
		// The four lines after the first line of result.txt are expected to be 2, 7, 2, 2; the
		// first line is not checked.
		assertEquals(Arrays.asList("2", "7", "2", "2"), result.subList(1, 5));
		generator.writeToFile(dir.resolve("s2.txt").toString());
		// Two lines for the two source blocks AB and D.
		assertEquals(2, lines("s2.txt"));
	}
}
