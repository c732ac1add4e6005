/*
 * Stand-in for the Falcon library's RDFSentence, which no registry serves; written from its callers
 * in this project.
 */
package xobjects.falcon.external.sentence;

import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Statement;

import java.util.ArrayList;

import xobjects.falcon.model.Constants;

/**
 * Statements that belong together because they share blank nodes.
 */
public class RDFSentence {
	private ArrayList<Statement> statements = new ArrayList<Statement>();

	void add(Statement stmt) {
		statements.add(stmt);
	}

	public ArrayList<Statement> getStatements() {
		return statements;
	}

	/**
	 * The URIs of the named subjects, predicates and objects that are in no built-in namespace,
	 * each once.
	 */
	public ArrayList<String> getDomainVocabularyURIs() {
		ArrayList<String> uris = new ArrayList<String>();
		for (Statement stmt : statements) {
			RDFNode[] nodes = {stmt.getSubject(), stmt.getPredicate(), stmt.getObject()};
			for (RDFNode node : nodes) {
				if (node.isURIResource() && !uris.contains(node.asResource().getURI())
						&& !Constants.isBuiltInNs(node.asResource().getNameSpace())) {
					uris.add(node.asResource().getURI());
				}
			}
		}
		return uris;
	}
}
