package fr.dorvetor.taxopart.partition;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntDocumentManager;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.util.FileManager;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import xobjects.falcon.external.partition.io.EntityWriter;
import xobjects.falcon.external.partition.util.Entity;
import xobjects.falcon.model.Constants;

/**
 * This class parses all the taxonomy-formed information in an ontology
 * and builds a new structure in hashtable.
 */
public class PartitionerParser {
	protected OntModel ontModel;
	private Hashtable entityTable = null;
	
	/**
	 * Constructor of PartitionerParser Class.
	 */
	public PartitionerParser(){
		this.ontModel = null;
		this.entityTable = new Hashtable();
	}
	
	/**
	 * @return entityTable
	 */
	public Hashtable getEntityTable(){
		return this.entityTable;
	}
	public int getEntityTableSize(){
		return this.entityTable.size();
	}
	
	/**
	 * Initiate the ontology model from a file and then sets it to the local variable ontModel.
	 * 
	 * @param filepath	url of the ontology file which has the extension <b> .owl</b> <b> .rdfs</b> <b> .rdf</b>
	 * 
	 */
	public void initOntoModel(String filepath){
		OntDocumentManager mgr = new OntDocumentManager();
	    // Imports are not followed and OWL_MEM adds no inference, so only the subclass statements
	    // asserted in this document are parsed.
	    mgr.setProcessImports(false);
	    
	    OntModelSpec spec = new OntModelSpec( OntModelSpec.OWL_MEM );
	    spec.setDocumentManager( mgr );   
	    OntModel ontModel = ModelFactory.createOntologyModel(spec, null);
	    FileManager.get().readModel(ontModel, filepath);
	    this.ontModel = ontModel;
	}
	
	public void initOntoModel(OntModel ontModel){
		this.ontModel = ontModel;
	}
	
	
	//====Parse ontology to get all Taxonomy and then Build tree and srtructure
	/**
	 * This method parses the ontology to build taxonomy ande then builds tree and structure in hashtable.
	 */
	public void parseOntology(){	
	    //Returns an iterator over all the statements in the model
	    StmtIterator i = this.ontModel.listStatements();
	   
	    while (i.hasNext()) {
	  		Statement stmt = i.nextStatement();
	  		
	  		//Get the predicate
	  		Property predicate  = stmt.getPredicate();
	  		
	  		if (predicate.equals(RDFS.subClassOf) ) {
		  		//Get the subject
		  		Resource subject = stmt.getSubject();
		     	//get the object
		  		Resource object = stmt.getResource();
		  		
		  		String subjectNs = subject.getNameSpace();
		  		String objectNs = object.getNameSpace();
		  		
		  		boolean subjectIsEntity, objectIsEntity;
		  		subjectIsEntity = objectIsEntity = false;
		  		
		  		// Resources with no namespace, or with a built-in one, are not turned into
		  		// entities.
		  		if (subjectNs != null && !Constants.isBuiltInNs(subjectNs) ) {
		  			subjectIsEntity = true;
		  			
		  			String subjectUri = subject.getURI();
		  			// The first sighting creates the entity with its local name as its only
		  			// description. mapLabelToDesc relies on that name sitting at index 0.
		  			if(!this.entityTable.containsKey(subjectUri)){
		  				Entity entity = new Entity(subjectUri);
		  				entity.addDesc(entity.getLocalName());
		  				this.entityTable.put(subjectUri, entity);
		  			}
		  		}
		  		
		  		if( objectNs != null && !Constants.isBuiltInNs(objectNs) ) {
		  			objectIsEntity = true;
		  			
		  			String objectUri = object.getURI();
		  			if(!this.entityTable.containsKey(objectUri)){
		  				Entity entity = new Entity(objectUri);
		  				entity.addDesc(entity.getLocalName());
		  				this.entityTable.put(objectUri, entity);
		  			}
		  		}
		  		
		  		// A link is made only when both ends are non-built-in classes. A class whose only
		  		// superclass is built in gets no parent and so becomes a root.
		  		if (subjectIsEntity && objectIsEntity) {
		  			Entity entity1 = (Entity) this.entityTable.get(subject.getURI());
		  			Entity entity2 = (Entity) this.entityTable.get(object.getURI());
		  			
		  			entity1.addParent(entity2);
		  			entity2.addChild(entity1);
		  		}
	  		}
	  		
	  		
	  		else if (predicate.equals(RDF.type) ) {
	  			//Get the object
	  			Resource object = stmt.getResource();
	  			// Declared classes with no subClassOf statement still become entities, as roots.
	  			if (object.equals(OWL.Class) || object.equals(RDFS.Class) ) {
	  				
	  				//Get the subject
	  				Resource subject = stmt.getSubject() ;
	  				String subjectNs = subject.getNameSpace();
	  				if ( subjectNs != null && !Constants.isBuiltInNs(subjectNs)) {
	  					String subjectUri = subject.getURI();
	  					if(!this.entityTable.containsKey(subjectUri)) {		  			
	  						Entity entity = new Entity(subjectUri);
	  						entity.addDesc(entity.getLocalName());
			  				this.entityTable.put(subjectUri, entity);
	  					}
	  				}
	  			}
	  		}
		} //end while
	    // Levels depend on the whole parent graph, so this must run only after every statement has
	    // been read.
	    this.determineLevel();
	} 
	
	/**
	 * This method normalizes the description names 
	 * by converting them to the forms by which words are separated with space
	 * and upper-case words are converted to lower-case.
	 */
	public void normalize(){
		Enumeration e = this.entityTable.elements();
		while(e.hasMoreElements()){
			Entity entity = (Entity) e.nextElement();
			ArrayList oldList = entity.getDesc();
			ArrayList newList = new ArrayList();
			for(int i = 0; i < oldList.size(); i++){
				String desc = (String)oldList.get(i);
				StringBuffer buffer = this.normalize(desc);
												
				newList.add(buffer.toString());
			}
			// The new list keeps the original order, so index 0 still holds the local-name
			// description.
			entity.setDesc(newList);
		}
	}
	
	
	/**
	 * Splits a name into lower-case words at case, letter-digit and punctuation boundaries.
	 * "hasPart2Name" gives "has part 2 name" and "URLName" gives "u r l name". Leading punctuation
	 * is dropped, a run of punctuation yields a single space, trailing punctuation leaves a
	 * trailing space, and an empty string gives an empty result.
	 */
	private StringBuffer normalize(String s){
		StringBuffer buffer = new StringBuffer();
		int currentState = 0;	//assign current State 0: initial; 1: letter; 2: digit; 
		
		for(int j = 0; j < s.length(); j++){
			char nextChar = s.charAt(j);
			
			switch (currentState){
			case 0:
				if(Character.isUpperCase(nextChar)){	//convert upper-case to low-case
					buffer.append(Character.toLowerCase(nextChar));
					currentState = 1;
				}else if(Character.isLowerCase(nextChar)){
					buffer.append(nextChar);
					currentState = 1;
				}else if(Character.isDigit(nextChar)){
					buffer.append(nextChar);
					currentState = 2;
				}else{		//neglect any other characters, including punctuations
					currentState = 0;
				}					
				break;
			case 1:
				if(Character.isUpperCase(nextChar)){
					buffer.append(' ');
					buffer.append(Character.toLowerCase(nextChar));
					currentState = 1;
				}else if(Character.isLowerCase(nextChar)){
					buffer.append(nextChar);
					currentState = 1;
				}else if(Character.isDigit(nextChar)){
					buffer.append(' ');
					buffer.append(nextChar);
					currentState = 2;
				}else{
					buffer.append(' ');
					currentState = 0;
				}
				
				break;
			case 2:
				if(Character.isUpperCase(nextChar)){
					buffer.append(' ');
					buffer.append(Character.toLowerCase(nextChar));
					currentState = 1;					
				}else if(Character.isLowerCase(nextChar)){
					buffer.append(' ');
					buffer.append(nextChar);
					currentState = 1;
				}else if(Character.isDigit(nextChar)){
					buffer.append(nextChar);
					currentState = 2;
				}else{
					buffer.append(' ');
					currentState = 0;
				}
				break;
			default:
			}	//end switch			
		}
		return buffer;
	}
	
	/**
	 * This method maps the labels from ontology model to the descriptions
	 * by considering the parameter lang
	 * 
	 * @param lang	Language of the description (labels)
	 */
	public void mapLabelToDesc(String lang){
		// Only classes already in the table receive labels. Call this after parseOntology and at
		// most once, since a second call would remove a label rather than the local name.
		ExtendedIterator i = this.ontModel.listNamedClasses();
		while(i.hasNext()){
			boolean haveLabels = false;
			OntClass ontClass = (OntClass)i.next();
			String uri = ontClass.getURI();
			Entity entity = (Entity) this.entityTable.get(uri);
			if(entity != null){
				ExtendedIterator iter = ontClass.listLabels(lang);
				if(!iter.hasNext()){
					iter = ontClass.listLabels("");
				}
				while(iter.hasNext()){
					String label = ((Literal)iter.next()).getLexicalForm();
					entity.addDesc(label);
					haveLabels = true;
				}
				if(haveLabels){
					//the first desc is the local name; drop it only when labels replace it
					entity.getDesc().remove(0);
				}
			}	
		}
	}
	
	/**
	 * This method maps the labels from an ontology model to the descriptions
	 * by considering the parameter language.
	 * 
	 * @param labelOntModel	OntModel that is used for mapping the labels to the descriptions.
	 * @param lang	Language of the description (labels)
	 */
	public void mapLabelToDesc(OntModel labelOntModel, String lang){
		// Labels come from a separate model and are matched to entities by class URI. The same
		// once-only rule applies.
		ExtendedIterator i = labelOntModel.listNamedClasses();
		while(i.hasNext()){
			boolean haveLabels = false;
			OntClass ontClass = (OntClass)i.next();
			String uri = ontClass.getURI();
			Entity entity = (Entity) this.entityTable.get(uri);
			if(entity != null){
				ExtendedIterator iter = ontClass.listLabels(lang);
				if(!iter.hasNext()){
					iter = ontClass.listLabels("");
				}
				while(iter.hasNext()){
					String label = ((Literal)iter.next()).getLexicalForm();
					entity.addDesc(label);
					haveLabels = true;
				}
				if(haveLabels){
					//if have Labels, the first desc is from local name, not readed from field "labels".
					//so we need to remove this first desc.
					entity.getDesc().remove(0);
				}
			}	
		}
	}
	
	
	/**
	 * Assigns levels breadth-first from the roots, which are entities with no parent, at level 1.
	 * A level of 0 marks an entity not yet reached, so an entity with several parents keeps the
	 * level of its shallowest path. With A a root, B under A and C under both B and A, C gets
	 * level 2, not 3. Entities that no root can reach keep level 0.
	 */
	private void determineLevel(){
		ArrayList rootList = new ArrayList();
		
		Enumeration e = this.entityTable.elements();
		while(e.hasMoreElements()){
			Entity entity = (Entity)e.nextElement();
			if(entity.getParentList().size() == 0){
				entity.setLevel(1);
				rootList.add(entity);
			}
		}
		
		while(rootList.size() != 0){
			ArrayList tempList = new ArrayList();
			int n = rootList.size();
			for(int i= 0; i<n; i++){
				Entity entity = (Entity)rootList.get(i);
				ArrayList childList = entity.getChildList();
				int m = childList.size();
				for(int j = 0; j<m; j++){
					Entity tempEntity = (Entity)childList.get(j);
					if(tempEntity.getLevel()==0){
						tempEntity.setLevel(entity.getLevel()+1);
						tempList.add(tempEntity);
					}
				}
			}
			rootList.clear();
			int n1 = tempList.size();
			for(int i= 0; i<n1; i++){
				rootList.add(tempList.get(i));
			}
		}
	}
	
	/**
	 * This method writes all the entities from the hashtable to a file.
	 * 
	 * @param filepath	String that represents the path to the file.	
	 */
	public void writeToFile(String filepath){	
		EntityWriter ew = new EntityWriter();
		ew.write(filepath, this.entityTable);
		System.out.println(entityTable.size() + " entities have been written to file.");
	}
}
