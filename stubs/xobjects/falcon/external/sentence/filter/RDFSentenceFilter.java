/*
 * Stand-in for the Falcon library's RDFSentenceFilter, which no registry serves; written from its
 * callers in this project.
 */
package xobjects.falcon.external.sentence.filter;

import xobjects.falcon.external.sentence.RDFSentence;

public interface RDFSentenceFilter {
	boolean accept(RDFSentence sentence);
}
