/*
 * Runs TaxoPartCMD's main in a child JVM for each flag combination and checks what it writes into
 * a temporary working directory. run builds the java command from the current JVM's home and
 * classpath, merges stderr into stdout, and fails unless the process exits 0 and printed the
 * step-5 partitioning marker. Helpers then read every block file back with Jena and search
 * log/anchors.txt for expected tab-separated anchor pairs. The last test calls the constructor and
 * run in-process instead.
 */
package fr.dorvetor.taxopart.partition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xobjects.falcon.post.ElementSet;
import xobjects.falcon.post.MatchingElement;

/**
 * Each command-line form runs in its own JVM, as main's flags are static.
 */
public class TaxoPartCMDTest {
	static final String R = "src/test/resources/";
	static final String S = R + "source.owl", T = R + "target.owl", BLOCKS = R + "targetBlocks";

	@TempDir
	Path dir;

	/** Runs main in a new JVM and returns what it printed. */
	private String run(String... args) throws Exception {
		// Four slots come before the arguments: the java binary, -cp, the classpath and the main
		// class.
		String[] command = new String[args.length + 4];
		command[0] = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		command[1] = "-cp";
		command[2] = System.getProperty("java.class.path");
		command[3] = TaxoPartCMD.class.getName();
		System.arraycopy(args, 0, command, 4, args.length);
		// Merging stderr into stdout puts any stack trace into the text that the assertions show.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// The output is read to end of stream before waitFor, so the child cannot block on a full
		// pipe.
		String out = new String(process.getInputStream().readAllBytes());
		assertEquals(0, process.waitFor(), out);
		// A run that exits 0 without reaching the last partitioning step still fails here.
		assertTrue(out.contains("[Partitioning][step=5]"), out);
		return out;
	}

	private String wd() {
		return dir.toString();
	}

	private String anchors() throws Exception {
		// Throws if the program wrote no anchors file, which also fails the test.
		return Files.readString(dir.resolve("log/anchors.txt"));
	}

	/** Checks that the folder holds block files that Jena reads back with statements. */
	static void assertBlocks(File folder, String prefix) {
		// Files starting with "single_" are accepted whatever the prefix is.
		File[] blocks = folder.listFiles((d, name) -> name.startsWith(prefix) || name.startsWith("single_"));
		assertTrue(blocks.length > 0, "no block in " + folder);
		for (File block : blocks) {
			// A block that does not parse throws, so the loop checks both that each block is
			// readable RDF and that it is not empty.
			Model model = ModelFactory.createDefaultModel().read("file:" + block.getPath());
			assertFalse(model.isEmpty(), block.getName());
		}
	}

	/**
	 * withTarget is false for the -t forms, where the target blocks come from an existing folder;
	 * then Target must exist and stay empty.
	 */
	private void assertBlocks(boolean withTarget) {
		assertBlocks(dir.resolve("Source").toFile(), "Source_Block_");
		if (withTarget)
			assertBlocks(dir.resolve("Target").toFile(), "Target_Block_");
		else
			assertEquals(0, dir.resolve("Target").toFile().list().length);
	}

	@Test
	public void papWithAlignmentAnchorsItsMappings() throws Exception {
		run(S, T, wd(), "en", "1", "6", "6", R + "alignment.rdf");
		assertBlocks(true);
		assertTrue(dir.resolve("log/bm.txt").toFile().exists());
		// This is a substring match, so only the end of the source URI is pinned.
		assertTrue(anchors().contains("source#Bike\thttp://example.org/target#Bicycle"));
	}

	@Test
	public void appPrintsItsBlockPairs() throws Exception {
		String out = run(S, T, wd(), "en", "2", "6", "6");
		assertBlocks(true);
		assertTrue(out.contains("| Source|"), out);
		assertFalse(Files.readString(dir.resolve("log/result.txt")).isEmpty());
		// This run has no alignment file, and no anchor may name Bicycle.
		assertFalse(anchors().contains("Bicycle"));
	}

	@Test
	public void coefficient() throws Exception {
		// -c adds one trailing argument after the three numbers.
		run("-c", S, T, wd(), "en", "1", "6", "6", "2");
		assertBlocks(true);
	}

	@Test
	public void targetFolder() throws Exception {
		String out = run("-t", S, BLOCKS, wd(), "en", "1", "6");
		// The targetBlocks fixture must yield exactly two clusters.
		assertTrue(out.contains("2 clusters have been generated from Target Folder"), out);
		assertBlocks(false);
	}

	@Test
	public void targetFolderWithCoefficient() throws Exception {
		// With a target folder, there is one number fewer than in the two-ontology forms, followed
		// by the coefficient and the alignment.
		run("-tc", S, BLOCKS, wd(), "en", "2", "6", "2", R + "alignment.rdf");
		assertBlocks(false);
		assertTrue(anchors().contains("source#Bike\thttp://example.org/target#Bicycle"));
	}

	@Test
	public void labelsReplaceLocalNames() throws Exception {
		// Two label files follow the numbers; the anchors join entities whose local names differ.
		run("-l", S, T, wd(), "en", "1", "6", "6", R + "source_labels.owl", R + "target_labels.owl");
		assertBlocks(true);
		assertTrue(anchors().contains("source#Car\thttp://example.org/target#Automobile"));
		assertTrue(anchors().contains("source#Salmon\thttp://example.org/target#Trout"));
	}

	@Test
	public void labelsInAnotherLanguage() throws Exception {
		run("-lc", S, T, wd(), "fr", "2", "6", "6", "2", R + "source_labels.owl", R + "target_labels.owl");
		assertBlocks(true);
		// With "fr" as the language, the Car anchor that the English run finds must be absent.
		assertFalse(anchors().contains("source#Car"));
	}

	@Test
	public void targetFolderWithSourceLabels() throws Exception {
		run("-tl", S, BLOCKS, wd(), "en", "1", "6", R + "source_labels.owl");
		assertBlocks(false);
		assertTrue(anchors().contains("source#Car\thttp://example.org/target#Automobile"));
	}

	@Test
	public void targetFolderWithSourceLabelsAndCoefficient() throws Exception {
		run("-ltc", S, BLOCKS, wd(), "en", "2", "6", "2", R + "source_labels.owl");
		assertBlocks(false);
		assertTrue(anchors().contains("source#Car\thttp://example.org/target#Automobile"));
	}

	private void assertYago(String out) throws Exception {
		// Each YAGO run must print this step marker and leave these four log files.
		assertTrue(out.contains("[Block matching][step=3-1]"), out);
		for (String log : new String[] {"anchorsStructFilter1.txt", "anchorsStructFilter2.txt", "logSC1.txt", "logSC2_0.txt"})
			assertTrue(dir.resolve("log").resolve(log).toFile().exists(), log);
		assertBlocks(false);
		// The source side of the anchor is a local name from the YAGO taxonomy.
		assertTrue(anchors().contains("wordnet_car_102958343\thttp://example.org/target#Automobile"));
	}

	@Test
	public void yago() throws Exception {
		assertYago(run("-ytl", R + "yago_taxonomy.owl", BLOCKS, wd(), "en", "1", "6", R + "yago_labels.rdf"));
	}

	@Test
	public void yagoWithCoefficient() throws Exception {
		assertYago(run("-yltc", R + "yago_taxonomy.owl", BLOCKS, wd(), "en", "2", "6", "2", R + "yago_labels.rdf"));
	}

	static OntModel read(String path) {
		// OWL_MEM holds the model in memory with no reasoner, so only asserted statements are
		// present.
		OntModel model = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM);
		model.read("file:" + path);
		return model;
	}

	@Test
	public void runHandsOnTheBlockMappings() throws Exception {
		// The trailing slash lets the folder paths below be built by concatenation.
		String wd = wd() + "/";
		for (String sub : new String[] {"Source", "Target", "log"})
			new File(wd + sub).mkdir();
		TaxoPartCMD launcher = new TaxoPartCMD(read(S), read(T), "Source_Block", "Target_Block", 6, 6, 0,
				wd + "Source/", wd + "Target/", wd + "log/", null, null, T, null, "en", 1, false);
		launcher.run(true);
		// This exact count depends on the source.owl and target.owl fixtures.
		assertEquals(11, launcher.getAnchorList().size());
		ElementSet mappings = launcher.getBlockMappingSet();
		assertNotEquals(0, mappings.size());
		for (MatchingElement element : mappings.getElements()) {
			// The comparison is strict, so a mapping that only equals the threshold fails.
			assertTrue(element.getSimilarity() > Parameters.matchThreshold);
			// Every first block must be a Source sub-ontology file under the log folder.
			assertTrue(element.getBlock1().startsWith(wd + "log/Source_Block_subonto_"), element.getBlock1());
		}
	}
}
