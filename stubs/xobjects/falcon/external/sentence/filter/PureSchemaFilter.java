/*
 * Stand-in for the Falcon library's PureSchemaFilter, which no registry serves; written from its
 * callers in this project.
 */
package xobjects.falcon.external.sentence.filter;

import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.vocabulary.RDF;

import xobjects.falcon.external.sentence.RDFSentence;
import xobjects.falcon.model.Constants;

/**
 * Accepts the sentences that describe classes and properties: every predicate is in a built-in
 * namespace, and so is every rdf:type object. Statements about individuals are rejected.
 */
public class PureSchemaFilter implements RDFSentenceFilter {
	public boolean accept(RDFSentence sentence) {
		for (Statement stmt : sentence.getStatements()) {
			if (!Constants.isBuiltInNs(stmt.getPredicate().getNameSpace())) {
				return false;
			}
			RDFNode object = stmt.getObject();
			if (stmt.getPredicate().equals(RDF.type)
					&& !(object.isURIResource() && Constants.isBuiltInNs(object.asResource().getNameSpace()))) {
				return false;
			}
		}
		return true;
	}
}
