/*
 * Stand-in for the Falcon library's Constants, which no registry serves; written from its callers
 * in this project.
 */
package xobjects.falcon.model;

import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;
import com.hp.hpl.jena.vocabulary.XSD;

public class Constants
{
	/**
	 * True for the RDF, RDFS, OWL and XML Schema namespaces.
	 */
	public static boolean isBuiltInNs(String namespace)
	{
		return namespace.equals(RDF.getURI()) || namespace.equals(RDFS.getURI())
				|| namespace.equals(OWL.getURI()) || namespace.equals(XSD.getURI());
	}
}
