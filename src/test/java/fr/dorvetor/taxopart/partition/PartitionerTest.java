/*
 * Tests two Partitioner steps on hand-made taxonomies: writing one OWL file per cluster, and the
 * structural filter that keeps anchors whose neighbourhoods agree. The constructor arguments are
 * mostly null or zero, and the log folder is set to a temporary directory where the filter writes.
 * step5_generate is private, so it is reached by reflection. The blocks it writes are read back
 * with Jena and checked statement by statement.
 */
package fr.dorvetor.taxopart.partition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xobjects.falcon.external.partition.util.Anchor;
import xobjects.falcon.external.partition.util.Cluster;
import xobjects.falcon.external.partition.util.Entity;

public class PartitionerTest {
	static final String S = "http://s#", T = "http://t#";

	@TempDir
	Path dir;

	private Model block(String name) {
		// Reads a written block back from the temporary folder as a plain RDF model.
		return ModelFactory.createDefaultModel().read("file:" + dir.resolve(name));
	}

	@Test
	public void blocksHoldTheSentencesOfOneCluster() throws Exception {
		// Z is the root, X sits under Z, and Y under X.
		OntModel model = Taxonomies.model(S, "X Z", "Y X", "Z");
		Resource x = model.getResource(S + "X"), y = model.getResource(S + "Y"), z = model.getResource(S + "Z");
		Property p = model.createProperty(S + "p");
		// X also gets an anonymous someValuesFrom restriction on p toward Y, an individual i of
		// type X, and an ontology header, so the test can check which of these a block keeps.
		Resource restriction = model.createResource();
		model.add(x, RDFS.subClassOf, restriction);
		model.add(restriction, RDF.type, OWL.Restriction);
		model.add(restriction, OWL.onProperty, p);
		model.add(restriction, OWL.someValuesFrom, y);
		model.add(model.createResource(S + "i"), RDF.type, x);
		model.add(model.createResource("http://s"), RDF.type, OWL.Ontology);
		model.add(model.createResource("http://s"), RDFS.comment, "header");

		Hashtable clusters = new Hashtable();
		for (int cid : new int[] {1, 2}) {
			Cluster cluster = new Cluster(cid);
			for (String name : cid == 1 ? new String[] {"X", "Y"} : new String[] {"Z"})
				cluster.putElement(S + name, new Entity(S + name));
			clusters.put(cid, cluster);
		}
		// The private method is found by its exact parameter types; a changed signature fails here
		// with NoSuchMethodException.
		Method step5 = Partitioner.class.getDeclaredMethod("step5_generate", Hashtable.class, OntModel.class, String.class, String.class);
		step5.setAccessible(true);
		Partitioner partitioner = new Partitioner(null, null, "S", "T", 0, 0, 0, null, null, null, null, null, "en", 1);
		step5.invoke(partitioner, clusters, model, dir.toString(), "S");

		// Cluster 1 with two classes is written under the prefix as S_1.owl, and cluster 2 with
		// one class as single_2.owl.
		Model one = block("S_1.owl");
		Model two = block("single_2.owl");
		assertTrue(one.contains(y, RDFS.subClassOf, x));
		// the restriction goes whole with its blank node
		assertTrue(one.contains(x, RDFS.subClassOf, (Resource) null));
		assertTrue(one.contains(null, OWL.onProperty, p));
		assertTrue(one.contains(null, OWL.someValuesFrom, y));
		// X and Z fall in two blocks: neither holds it
		assertFalse(one.contains(x, RDFS.subClassOf, z));
		assertFalse(two.contains(x, RDFS.subClassOf, z));
		// A one-class block still declares Z as an owl:Class.
		assertTrue(two.contains(z, RDF.type, OWL.Class));
		// no individual, no ontology header
		assertFalse(one.contains(null, RDF.type, x));
		assertFalse(one.contains(model.getResource("http://s"), null));
	}

	@Test
	public void structuralFilterKeepsAnAnchorWhoseNeighbourhoodMatches() throws Exception {
		Hashtable source = Taxonomies.parse(S, "Animal", "Dog Animal", "Cat Animal", "Car Vehicle");
		Hashtable target = Taxonomies.parse(T, "Animal", "Dog Animal", "Cat Animal", "Car", "Truck Car");
		Partitioner partitioner = new Partitioner(null, null, "S", "T", 0, 0, 0, null, null, dir.toString(), null, null, "en", 1);
		// With no mapping file, step 3 finds four anchors by name: Animal, Dog, Cat and Car.
		ArrayList anchors = partitioner.step3_anchor(source, target, null);
		assertEquals(4, anchors.size());
		// The 2 passed here reappears in the names of the files written to the folder.
		ArrayList kept = partitioner.step3_anchorStructFilter(anchors, 2, 1.0, dir.toString());
		TreeSet<String> names = new TreeSet<String>();
		for (Object o : kept)
			names.add(((Anchor) o).getUri2().getLocalName());
		// Car has a parent Vehicle in the source and a child Truck in the target
		assertEquals(new TreeSet<String>(Arrays.asList("Animal", "Cat", "Dog")), names);
		// The file lists the anchors that were kept, so Car must not appear in it.
		assertFalse(Files.readString(dir.resolve("anchorsStructFilter2.txt")).contains("Car"));
		// Only the existence of this log file is checked, not its content.
		assertTrue(dir.resolve("logSC2_0.txt").toFile().exists());
	}

	@Test
	public void secondStepBuildsOnTheAnchorsItAccepts() throws Exception {
		// Two chains of four classes that share only the root name, so anchors at matching depths
		// are given by hand.
		Hashtable source = Taxonomies.parse(S, "Alpha", "Bolt Alpha", "Crane Bolt", "Drum Crane");
		Hashtable target = Taxonomies.parse(T, "Alpha", "Yarn Alpha", "Zinc Yarn", "Wheat Zinc");
		ArrayList anchors = new ArrayList();
		for (String[] pair : new String[][] {{"Alpha", "Alpha"}, {"Bolt", "Yarn"}, {"Crane", "Zinc"}, {"Drum", "Wheat"}})
			anchors.add(new Anchor(S + pair[0], T + pair[1], Taxonomies.entity(source, S + pair[0]), Taxonomies.entity(target, T + pair[1])));
		Partitioner partitioner = new Partitioner(null, null, "S", "T", 0, 0, 0, null, null, dir.toString(), null, null, "en", 1);
		TreeSet<String> names = new TreeSet<String>();
		for (Object o : partitioner.step3_anchorStructFilter(anchors, 1, 1.0, dir.toString()))
			names.add(((Anchor) o).getUri2().getLocalName());
		// step 1 keeps Bolt=Yarn alone (Alpha's neighbours); step 2 adds Alpha and Crane=Zinc
		// from Bolt, then Drum=Wheat from Crane
		assertEquals(new TreeSet<String>(Arrays.asList("Alpha", "Wheat", "Yarn", "Zinc")), names);
	}
}
