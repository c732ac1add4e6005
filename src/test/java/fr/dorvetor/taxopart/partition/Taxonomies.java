package fr.dorvetor.taxopart.partition;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;

import java.util.Hashtable;

import xobjects.falcon.external.partition.util.Entity;

/**
 * Small taxonomies for the tests, parsed as the program parses them.
 */
class Taxonomies {
	/** A model of the classes ns+name, each "Child Parent" pair a subclass statement
	 * (a parent with a colon is a full URI). */
	static OntModel model(String ns, String... pairs) {
		OntModel model = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM);
		for (String pair : pairs) {
			String[] names = pair.split(" ");
			Resource child = model.createResource(ns + names[0]);
			model.add(child, RDF.type, OWL.Class);
			if (names.length > 1)
				model.add(child, RDFS.subClassOf, model.createResource(names[1].contains(":") ? names[1] : ns + names[1]));
		}
		return model;
	}

	/** The normalized entity table of such a model. */
	static Hashtable parse(String ns, String... pairs) {
		PartitionerParser parser = new PartitionerParser();
		parser.initOntoModel(model(ns, pairs));
		parser.parseOntology();
		parser.normalize();
		return parser.getEntityTable();
	}

	static Entity entity(Hashtable table, String uri) {
		return (Entity) table.get(uri);
	}
}
