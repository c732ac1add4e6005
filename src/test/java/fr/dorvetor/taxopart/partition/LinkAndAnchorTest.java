/*
 * Checks link generation and anchor finding on small taxonomies with known numbers. The expected
 * structural values follow twice the level of the deepest shared ancestor over the sum of both
 * levels, kept only above the cutoff and divided by the largest value found. A pair found by both
 * generators mixes its two values with the weights in Parameters. The anchor test covers how
 * descriptions and local names are compared and how reference mappings are added on top. sim tries
 * both key orders because a link is stored under only one of them.
 */
package fr.dorvetor.taxopart.partition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xobjects.falcon.external.partition.util.Anchor;
import xobjects.falcon.external.partition.util.Entity;
import xobjects.falcon.external.partition.util.Link;
import xobjects.falcon.external.partition.util.Mappings;

public class LinkAndAnchorTest {
	static final String NS = "http://example.org/t#";

	/** The similarity of the link between two local names, in either order, or null. */
	static Double sim(Hashtable links, String a, String b) {
		Link link = (Link) links.get(NS + a + ":" + NS + b);
		if (link == null)
			link = (Link) links.get(NS + b + ":" + NS + a);
		return link == null ? null : link.getSimilarity();
	}

	@Test
	public void structuralLinksFollowLevels() {
		LinkGenerator generator = new LinkGenerator();
		// Each string is a name, optionally followed by its parent: A is the root, B and E are its
		// children, and C and D sit under B.
		generator.initEntityList(Taxonomies.parse(NS, "A", "B A", "C B", "D B", "E A"));
		generator.generateStructuralLink();
		generator.combine();
		Hashtable links = generator.getLinkTable();
		// parent and child: 2*2/5 = 0.8, the largest, normalized to 1
		assertEquals(1.0, sim(links, "B", "C"), 1e-9);
		// 2*1/3 over 0.8
		assertEquals(2.0 / 3 / 0.8, sim(links, "A", "B"), 1e-9);
		// a shared parent at level 2: 2*2/6 over 0.8
		assertEquals(2.0 / 3 / 0.8, sim(links, "C", "D"), 1e-9);
		// siblings under a root: 2*1/4 is not above the cutoff
		assertNull(sim(links, "B", "E"));
		// A at level 1 and C at level 3 share only A: 2*1/4 = 0.5, which is again not above 0.5.
		assertNull(sim(links, "A", "C"));
	}

	private static Entity entity(Hashtable table, String name, String desc, Entity parent) {
		Entity entity = new Entity(NS + name);
		entity.addDesc(desc);
		// Levels are set by hand because no parser runs here: 1 for a root and one more than the
		// parent for a child.
		entity.setLevel(parent == null ? 1 : parent.getLevel() + 1);
		if (parent != null) {
			entity.addParent(parent);
			parent.addChild(entity);
		}
		table.put(entity.getUri(), entity);
		return entity;
	}

	@Test
	public void linguisticCutoffAndCombinedWeights(@TempDir Path dir) throws Exception {
		Hashtable table = new Hashtable();
		Entity a = entity(table, "A", "dog", null);
		entity(table, "B", "dogs", a);
		Entity c = entity(table, "C", "cat", a);
		entity(table, "D", "cats", c);
		entity(table, "E", "animal", null);
		entity(table, "F", "mammal", null);
		entity(table, "G", "fish", null);
		LinkGenerator generator = new LinkGenerator();
		generator.initEntityList(table);
		generator.generateLinguisticLink();
		generator.generateStructuralLink();
		generator.combine();
		Hashtable links = generator.getLinkTable();
		// found by both generators: 0.5 * 1.0 (linguistic, normalized) + 0.5 * (2/3) / 0.8 (structural)
		assertEquals(0.5 + 0.5 * (2.0 / 3 / 0.8), sim(links, "A", "B"), 1e-9);
		// cat and cats are also found by both generators; C at level 2 and D at level 3 give 2*2/5
		// = 0.8, the largest, so both parts are 1 and the sum is 0.5 + 0.5.
		assertEquals(1.0, sim(links, "C", "D"), 1e-9);
		// structural only
		assertEquals(2.0 / 3 / 0.8, sim(links, "A", "C"), 1e-9);
		// linguistic only: "animal" and "mammal" share "mal", just above the cutoff
		assertTrue(sim(links, "E", "F") < 1.0);
		// nothing shared
		assertNull(sim(links, "B", "G"));
		// Four links: A-B, C-D, A-C and E-F. A-D (2*1/4) and the siblings B-C (2*1/4) stop at the
		// cutoff, and B-D gives 2/5.
		assertEquals(4, links.size());

		generator.writeToFile(dir.resolve("links.txt").toString());
		// One line per link.
		assertEquals(4, Files.readAllLines(dir.resolve("links.txt")).size());
	}

	private static Hashtable table(String ns, String[][] descs) {
		Hashtable table = new Hashtable();
		for (String[] d : descs) {
			Entity entity = new Entity(ns + d[0]);
			if (d.length > 1)
				entity.addDesc(d[1]);
			table.put(entity.getUri(), entity);
		}
		return table;
	}

	private static ArrayList<String> pairs(ArrayList anchors) {
		ArrayList<String> pairs = new ArrayList<String>();
		for (Object o : anchors)
			pairs.add(((Anchor) o).getUri1().getLocalName() + "=" + ((Anchor) o).getUri2().getLocalName());
		pairs.sort(null);
		return pairs;
	}

	@Test
	public void anchorsIgnoreUnderscoresAndRepeatedSpaces() {
		// The third source entry has no description, so its local name is what gets compared.
		Hashtable source = table("http://s#", new String[][] {{"A", "red_wine"}, {"B", "white  wine"}, {"rose_wine"}});
		Hashtable target = table("http://t#", new String[][] {{"X", "redwine"}, {"Y", "white wine"}, {"Z", "rose wine"}, {"W", "red wine"}});
		AnchorGenerator generator = new AnchorGenerator();
		// red_wine matches redwine and not "red wine", and the double space in "white  wine" still
		// matches "white wine".
		generator.generateAnchorII(source, target);
		// between descriptions underscores are deleted; from a local name they become spaces
		assertEquals(Arrays.asList("A=X", "B=Y", "rose_wine=Z"), pairs(generator.getAnchorList()));

		ArrayList mappings = new ArrayList();
		mappings.add(new Mappings("http://s#A", "http://t#X"));
		mappings.add(new Mappings("http://s#A", "http://t#W"));
		// The mappings add A=W; A=X was already an anchor and appears only once.
		generator.mapping_Anchors(source, target, mappings);
		assertEquals(Arrays.asList("A=W", "A=X", "B=Y", "rose_wine=Z"), pairs(generator.getAnchorList()));
	}
}
