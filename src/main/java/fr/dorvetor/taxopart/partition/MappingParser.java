package fr.dorvetor.taxopart.partition;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import xobjects.falcon.external.partition.util.Mappings;

/**
 * Reads a reference alignment in the Alignment format (RDF/XML): each Cell of the Alignment gives
 * one mapping between the rdf:resource of its entity1 and that of its entity2.
 */
public class MappingParser {
	private static final String RDF_NS = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
	private String path = null;
	private ArrayList mappings = new ArrayList();
	
	public MappingParser(String path){
		this.path = path;
	}
	
	/**
	 * Fills the mappings in file order. A file that can't be read or parsed raises an unchecked
	 * exception naming the file.
	 */
	public void Parse(){
		try{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document doc = factory.newDocumentBuilder().parse(new File(path));
			NodeList cells = doc.getElementsByTagNameNS("*", "Cell");
			for(int i = 0; i < cells.getLength(); i++){
				Element cell = (Element) cells.item(i);
				mappings.add(new Mappings(resource(cell, "entity1"), resource(cell, "entity2")));
			}
		}catch(Exception e){
			throw new IllegalArgumentException("Cannot read the alignment file " + path + ": " + e.getMessage(), e);
		}
	}
	
	private String resource(Element cell, String name){
		Element entity = (Element) cell.getElementsByTagNameNS("*", name).item(0);
		return entity.getAttributeNS(RDF_NS, "resource");
	}
	
	public ArrayList getMappings(){
		return this.mappings;
	}
}
