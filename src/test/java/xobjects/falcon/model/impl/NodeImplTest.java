/*
 * Builds an RBGModelImpl over the source.owl fixture and checks how its nodes navigate. Named
 * supers and subs come back as sorted local names. Dog's adjacent nodes are statement nodes, and a
 * scan of all tuples finds the statement that links Dog to Mammal through rdfs:subClassOf. The
 * qualified name of a node follows a prefix bound on the model.
 */
package xobjects.falcon.model.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.vocabulary.RDFS;

import java.util.ArrayList;
import java.util.Iterator;

import org.junit.jupiter.api.Test;

import xobjects.falcon.model.Node;
import xobjects.falcon.model.NodeList;
import xobjects.falcon.model.Tuple;

public class NodeImplTest {
	static final String S = "http://example.org/source#";

	/**
	 * Sorting makes the comparisons independent of iteration order.
	 */
	private static ArrayList<String> names(NodeList nodes) {
		ArrayList<String> names = new ArrayList<String>();
		for (Iterator<Node> it = nodes.iterator(); it.hasNext();)
			names.add(it.next().getLocalName());
		names.sort(null);
		return names;
	}

	@Test
	public void nodesOfAnOntology() {
		OntModel model = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM);
		model.read("file:src/test/resources/source.owl");
		RBGModelImpl rbg = new RBGModelImpl(model);
		Node mammal = rbg.getNode(model.getResource(S + "Mammal"));
		Node dog = rbg.getNode(model.getResource(S + "Dog"));

		assertEquals(java.util.Arrays.asList("Animal"), names(mammal.getNamedSupers()));
		assertEquals(java.util.Arrays.asList("Cat", "Dog", "Horse"), names(mammal.getNamedSubs()));
		// Dog is typed owl:Class and is a subclass of Mammal
		assertEquals(java.util.Arrays.asList("[statement]", "[statement]"), names(dog.getAdjacentNodes()));

		Node statement = null;
		// If several tuples match, the last one found is kept.
		for (Iterator it = rbg.listTuples(); it.hasNext();) {
			Tuple tuple = (Tuple) it.next();
			if (tuple.getSubject().equals(dog) && tuple.getPredicate().getLocalName().equals("subClassOf"))
				statement = tuple.getStatement();
		}
		assertTrue(statement.getSubject().equals(dog));
		assertTrue(statement.getObject().equals(mammal));
		// getValue returns the Jena property itself, which compares equal to RDFS.subClassOf.
		assertTrue(statement.getPredicate().isBuiltin());
		assertEquals(RDFS.subClassOf, statement.getPredicate().getValue());

		// the local name "source" also stands in the namespace
		model.setNsPrefix("src", S);
		// The prefix is bound after the RBGModelImpl was built, and the expected qualified name is
		// the prefix alone.
		assertEquals("src", rbg.getNode(model.createResource(S + "source")).getNSQName());
	}
}
