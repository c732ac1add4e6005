/*
 * Stand-in for the Falcon library's OntologyHeaderFilter, which no registry serves; written from
 * its callers in this project.
 */
package xobjects.falcon.external.sentence.filter;

import com.hp.hpl.jena.rdf.model.Statement;

import java.util.ArrayList;

import xobjects.falcon.external.sentence.RDFSentence;

/**
 * Rejects the sentences about the ontology itself: those whose subject is one of its URIs.
 */
public class OntologyHeaderFilter implements RDFSentenceFilter {
	private ArrayList<String> ontologyURIs;

	public OntologyHeaderFilter(ArrayList<String> ontologyURIs) {
		this.ontologyURIs = ontologyURIs;
	}

	public boolean accept(RDFSentence sentence) {
		for (Statement stmt : sentence.getStatements()) {
			if (ontologyURIs.contains(stmt.getSubject().getURI())) {
				return false;
			}
		}
		return true;
	}
}
