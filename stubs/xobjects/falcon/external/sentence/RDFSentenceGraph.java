/*
 * Stand-in for the Falcon library's RDFSentenceGraph, which no registry serves; written from its
 * callers in this project.
 */
package xobjects.falcon.external.sentence;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDF;

import java.util.ArrayList;
import java.util.HashMap;

import xobjects.falcon.external.sentence.filter.RDFSentenceFilter;

/**
 * Groups a model's statements into sentences: statements that share a blank node, directly or
 * through others, form one sentence, and a statement without a blank node is a sentence of its own.
 */
public class RDFSentenceGraph {
	/**
	 * Whether the callers' document managers follow owl:imports. Off, since imports would be
	 * fetched from the network.
	 */
	public static boolean processImports = false;

	private Model model;
	private ArrayList<RDFSentence> sentences = new ArrayList<RDFSentence>();

	public RDFSentenceGraph(Model model) {
		this.model = model;
	}

	public void build() {
		ArrayList<Statement> stmts = new ArrayList<Statement>();
		// union-find over blank nodes: joins the blank subject and blank object of a statement
		HashMap<RDFNode, RDFNode> parent = new HashMap<RDFNode, RDFNode>();
		StmtIterator it = model.listStatements();
		while (it.hasNext()) {
			Statement stmt = it.nextStatement();
			stmts.add(stmt);
			if (stmt.getSubject().isAnon() && stmt.getObject().isAnon()) {
				RDFNode a = root(parent, stmt.getSubject());
				RDFNode b = root(parent, stmt.getObject());
				if (!a.equals(b)) {
					parent.put(a, b);
				}
			}
		}
		HashMap<RDFNode, RDFSentence> byBlank = new HashMap<RDFNode, RDFSentence>();
		for (Statement stmt : stmts) {
			RDFNode blank = stmt.getSubject().isAnon() ? stmt.getSubject()
					: stmt.getObject().isAnon() ? stmt.getObject() : null;
			RDFSentence sentence = blank == null ? null : byBlank.get(root(parent, blank));
			if (sentence == null) {
				sentence = new RDFSentence();
				sentences.add(sentence);
				if (blank != null) {
					byBlank.put(root(parent, blank), sentence);
				}
			}
			sentence.add(stmt);
		}
	}

	private static RDFNode root(HashMap<RDFNode, RDFNode> parent, RDFNode node) {
		RDFNode up = parent.get(node);
		return up == null ? node : root(parent, up);
	}

	/**
	 * The URIs of the resources typed owl:Ontology.
	 */
	public ArrayList<String> getOntologyURIs() {
		ArrayList<String> uris = new ArrayList<String>();
		ResIterator it = model.listSubjectsWithProperty(RDF.type, OWL.Ontology);
		while (it.hasNext()) {
			Resource r = it.nextResource();
			if (r.isURIResource()) {
				uris.add(r.getURI());
			}
		}
		return uris;
	}

	/**
	 * Keeps only the sentences that the filter accepts.
	 */
	public void filter(RDFSentenceFilter filter) {
		sentences.removeIf(sentence -> !filter.accept(sentence));
	}

	public ArrayList<RDFSentence> getRDFSentences() {
		return sentences;
	}

	public RDFSentence getRDFSentence(int i) {
		return sentences.get(i);
	}
}
