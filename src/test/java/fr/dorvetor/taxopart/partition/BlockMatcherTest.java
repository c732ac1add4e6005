/*
 * Runs the whole chain on the test ontologies: parse and normalize each side, build linguistic and
 * structural links, cluster each side with target method 1 at size 6, then match the two block
 * sets with and without a reference alignment. For every block mapping it checks that the score is
 * above the threshold, that the source block name carries the given folder and prefix, and that
 * some anchor joins an entity of one block to an entity of the other.
 */
package fr.dorvetor.taxopart.partition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

import xobjects.falcon.external.partition.util.Anchor;
import xobjects.falcon.external.partition.util.Cluster;
import xobjects.falcon.post.ElementSet;
import xobjects.falcon.post.MatchingElement;

public class BlockMatcherTest {
	private static Hashtable parse(String path) {
		PartitionerParser parser = new PartitionerParser();
		parser.initOntoModel(path);
		parser.parseOntology();
		parser.normalize();
		return parser.getEntityTable();
	}

	private static Hashtable clusters(Hashtable entities) {
		LinkGenerator links = new LinkGenerator();
		links.initEntityList(entities);
		links.generateLinguisticLink();
		links.generateStructuralLink();
		links.combine();
		ClusterGeneratorT_M1 generator = new ClusterGeneratorT_M1(6);
		generator.initClusterTable(entities, links.getLinkTable());
		generator.executePartitioning();
		return generator.getClusterTable();
	}

	private static int cid(String block) {
		// Cluster id from a block name: the digits after the last underscore with the last four
		// characters dropped, so "/wd/S_subonto_12.owl" gives 12.
		return Integer.parseInt(block.substring(block.lastIndexOf('_') + 1, block.length() - 4));
	}

	/** Matches the test ontologies and checks that each block mapping pairs blocks that share an anchor. */
	private static void match(String mappings, int anchors) {
		Hashtable source = parse("src/test/resources/source.owl"), target = parse("src/test/resources/target.owl");
		Hashtable clusters1 = clusters(source), clusters2 = clusters(target);
		// The two prefixes and the folder go into the block names, as the startsWith check below
		// expects.
		BlockMatcher matcher = new BlockMatcher("S", "T", "/wd/");
		matcher.match(source, target, clusters1, clusters2, mappings);
		assertEquals(anchors, matcher.getAnchorList().size());
		ElementSet set = matcher.getBlockMappingSet();
		assertNotEquals(0, set.size());
		for (MatchingElement element : set.getElements()) {
			assertTrue(element.getSimilarity() > Parameters.matchThreshold);
			assertTrue(element.getBlock1().startsWith("/wd/S_subonto_"));
			Cluster c1 = (Cluster) clusters1.get(cid(element.getBlock1()));
			Cluster c2 = (Cluster) clusters2.get(cid(element.getBlock2()));
			boolean shared = false;
			for (Object o : matcher.getAnchorList()) {
				Anchor anchor = (Anchor) o;
				// entity1 is looked up in the source cluster and entity2 in the target cluster; a
				// single anchor found in both is enough.
				shared |= c1.getElementTable().containsKey(anchor.getEntity1()) && c2.getElementTable().containsKey(anchor.getEntity2());
			}
			assertTrue(shared, element.getBlock1() + " " + element.getBlock2());
		}
	}

	@Test
	public void matchPairsBlocksThatShareAnchors() {
		match(null, 11);
		// the alignment adds Car-Automobile and Bike-Bicycle
		match("src/test/resources/alignment.rdf", 13);
	}
}
