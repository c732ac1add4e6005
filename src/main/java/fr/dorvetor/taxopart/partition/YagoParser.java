package fr.dorvetor.taxopart.partition;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.RDFS;

import java.util.ArrayList;
import java.util.Enumeration;

import xobjects.falcon.external.partition.util.Entity;

/**
 * Parses a Yago taxonomy. Yago class names carry a prefix and a WordNet id, and its label files
 * hold bare rdfs:label statements without class declarations.
 */
public class YagoParser extends PartitionerParser {
	
	/**
	 * As in PartitionerParser, then the local-name description becomes the term alone:
	 * "wordnet_city_108524735" gives "city" and "wikicategory_Cities_in_France" gives
	 * "Cities_in_France".
	 */
	public void parseOntology(){
		super.parseOntology();
		Enumeration e = this.getEntityTable().elements();
		while(e.hasMoreElements()){
			ArrayList desc = ((Entity) e.nextElement()).getDesc();
			String name = (String) desc.get(0);
			desc.set(0, name.replaceFirst("^(wordnet_|wikicategory_)", "").replaceFirst("_\\d+$", ""));
		}
	}
	
	public void mapLabelToDesc(String lang){
		this.mapLabels(this.ontModel, lang);
	}
	
	public void mapLabelToDesc(OntModel labelOntModel, String lang){
		this.mapLabels(labelOntModel, lang);
	}
	
	/**
	 * Looks each entity's labels up by its URI. A label counts when its language tag starts with
	 * lang (Yago tags English "eng"); where none does, the labels without a tag. Labels found
	 * replace the local-name description.
	 */
	private void mapLabels(Model labelModel, String lang){
		Enumeration e = this.getEntityTable().elements();
		while(e.hasMoreElements()){
			Entity entity = (Entity) e.nextElement();
			ArrayList tagged = new ArrayList();
			ArrayList untagged = new ArrayList();
			StmtIterator i = labelModel.listStatements(labelModel.getResource(entity.getUri()), RDFS.label, (String) null);
			while(i.hasNext()){
				Literal label = i.nextStatement().getLiteral();
				if(label.getLanguage().isEmpty()){
					untagged.add(label.getLexicalForm());
				}else if(label.getLanguage().startsWith(lang)){
					tagged.add(label.getLexicalForm());
				}
			}
			ArrayList labels = tagged.isEmpty() ? untagged : tagged;
			if(!labels.isEmpty()){
				entity.getDesc().addAll(labels);
				entity.getDesc().remove(0);
			}
		}
	}
}
