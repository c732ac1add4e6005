/*
 * Checks the parsers that turn an ontology into an entity table keyed by URI. It covers how local
 * names become normalized descriptions, how levels are assigned, how a file is read and written
 * back, how Yago names and label files become descriptions, and how an alignment file becomes
 * mappings. Small taxonomies come from Taxonomies.parse as "name parent" strings, and Yago files
 * are read into models through TaxoPartCMDTest.read.
 */
package fr.dorvetor.taxopart.partition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xobjects.falcon.external.partition.util.Entity;

public class PartitionerParserTest {
	static final String NS = "http://example.org/t#";
	static final String Y = "http://yago-knowledge.org/resource/";

	@Test
	public void normalizeSplitsNames() {
		// Expected: "hasPart2Name" splits at each capital and at the digit, "URLName" into single
		// letters and then "name", and "_red__wine." into "red wine " with its trailing space.
		Hashtable table = Taxonomies.parse(NS, "hasPart2Name", "URLName", "_red__wine.");
		assertEquals(Arrays.asList("has part 2 name"), Taxonomies.entity(table, NS + "hasPart2Name").getDesc());
		assertEquals(Arrays.asList("u r l name"), Taxonomies.entity(table, NS + "URLName").getDesc());
		assertEquals(Arrays.asList("red wine "), Taxonomies.entity(table, NS + "_red__wine.").getDesc());
	}

	@Test
	public void levelsTakeTheShallowestPath() {
		// C has two paths, through B and directly under A; the shorter one gives it level 2 rather
		// than 3.
		Hashtable table = Taxonomies.parse(NS, "A", "B A", "C B", "C A", "X Y", "Y X",
				"D http://www.w3.org/2002/07/owl#Thing");
		assertEquals(1, Taxonomies.entity(table, NS + "A").getLevel());
		assertEquals(2, Taxonomies.entity(table, NS + "C").getLevel());
		// a cycle that no root reaches
		assertEquals(0, Taxonomies.entity(table, NS + "X").getLevel());
		// a built-in superclass makes a root
		assertEquals(1, Taxonomies.entity(table, NS + "D").getLevel());
		// D's superclass owl:Thing is not kept as a parent.
		assertEquals(0, Taxonomies.entity(table, NS + "D").getParentList().size());
	}

	@Test
	public void initOntoModelReadsAPathAndWriteToFileWritesTheEntities(@TempDir Path dir) throws Exception {
		PartitionerParser parser = new PartitionerParser();
		parser.initOntoModel("src/test/resources/source.owl");
		parser.parseOntology();
		String s = "http://example.org/source#";
		Entity dog = Taxonomies.entity(parser.getEntityTable(), s + "Dog");
		Entity mammal = Taxonomies.entity(parser.getEntityTable(), s + "Mammal");
		// source.owl yields 18 entities, and the written file has one tab-separated line for each:
		// URI, level, description.
		assertEquals(18, parser.getEntityTableSize());
		assertEquals(Arrays.asList(mammal), dog.getParentList());
		assertTrue(mammal.getChildList().contains(dog));
		assertEquals(3, dog.getLevel());
		parser.writeToFile(dir.resolve("entities.txt").toString());
		List<String> lines = Files.readAllLines(dir.resolve("entities.txt"));
		assertEquals(18, lines.size());
		assertTrue(lines.contains(s + "Dog\t3\tDog"));
	}

	private static YagoParser yago() {
		OntModel model = TaxoPartCMDTest.read("src/test/resources/yago_taxonomy.owl");
		YagoParser parser = new YagoParser();
		parser.initOntoModel(model);
		// parseOntology already strips the Yago prefix and id, before any normalize call.
		parser.parseOntology();
		return parser;
	}

	@Test
	public void yagoNamesGiveTheirTerms() {
		YagoParser parser = yago();
		assertEquals(Arrays.asList("dog"), Taxonomies.entity(parser.getEntityTable(), Y + "wordnet_dog_102084071").getDesc());
		// normalize then works on the stripped term: underscores become spaces and letters go to
		// lower case.
		parser.normalize();
		assertEquals(Arrays.asList("dogs of france"),
				Taxonomies.entity(parser.getEntityTable(), Y + "wikicategory_Dogs_of_France").getDesc());
	}

	@Test
	public void yagoLabelsComeFromABareLabelFile() {
		YagoParser parser = yago();
		parser.mapLabelToDesc(TaxoPartCMDTest.read("src/test/resources/yago_labels.rdf"), "en");
		Hashtable table = parser.getEntityTable();
		// car has a label tagged for the language, and it replaces the term "car".
		assertEquals(Arrays.asList("automobile"), Taxonomies.entity(table, Y + "wordnet_car_102958343").getDesc());
		// no label in the language: the untagged one
		assertEquals(Arrays.asList("Dogs of France"), Taxonomies.entity(table, Y + "wikicategory_Dogs_of_France").getDesc());
		// dog has no label at all, so the term taken from its name stays.
		assertEquals(Arrays.asList("dog"), Taxonomies.entity(table, Y + "wordnet_dog_102084071").getDesc());
	}

	@Test
	public void yagoLabelsFromTheParsedModel() {
		OntModel model = TaxoPartCMDTest.read("src/test/resources/yago_taxonomy.owl");
		// The labels are merged into the parsed model itself, so the one-argument mapLabelToDesc
		// finds them there; "de" selects the German label.
		model.add(TaxoPartCMDTest.read("src/test/resources/yago_labels.rdf"));
		YagoParser parser = new YagoParser();
		parser.initOntoModel(model);
		parser.parseOntology();
		parser.mapLabelToDesc("de");
		assertEquals(Arrays.asList("Auto"), Taxonomies.entity(parser.getEntityTable(), Y + "wordnet_car_102958343").getDesc());
	}

	@Test
	public void mappingParserReadsTheCellsInOrder() {
		MappingParser parser = new MappingParser("src/test/resources/alignment.rdf");
		parser.Parse();
		// Two cells, read in file order: Bike-Bicycle comes first.
		assertEquals(2, parser.getMappings().size());
		xobjects.falcon.external.partition.util.Mappings first =
				(xobjects.falcon.external.partition.util.Mappings) parser.getMappings().get(0);
		assertEquals("http://example.org/source#Bike", first.getEntity1());
		assertEquals("http://example.org/target#Bicycle", first.getEntity2());
	}

	@Test
	public void mappingParserNamesAMissingFile() {
		MappingParser parser = new MappingParser("no/such/alignment.rdf");
		// A missing file fails in Parse, not in the constructor.
		RuntimeException e = org.junit.jupiter.api.Assertions.assertThrows(RuntimeException.class, parser::Parse);
		assertTrue(e.getMessage().contains("no/such/alignment.rdf"), e.getMessage());
	}
}
