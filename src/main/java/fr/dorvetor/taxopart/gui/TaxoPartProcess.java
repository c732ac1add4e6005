/*
 * Loads a source ontology, and optionally a target ontology and two label ontologies, into
 * in-memory Jena models. For each file it picks an OWL or RDFS model spec from the file's
 * extension, and it creates Source, Target and log folders under the working directory. All the
 * work runs in the constructor, which hands the models and folders to a Partitioner. The
 * Partitioner then partitions either against target blocks or against the loaded target model, and
 * the elapsed time ends up in runtime.
 */
package fr.dorvetor.taxopart.gui;

import com.hp.hpl.jena.ontology.OntDocumentManager;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import fr.dorvetor.taxopart.partition.Partitioner;

import java.io.File;
import java.util.Calendar;

import xobjects.falcon.external.sentence.RDFSentenceGraph;

/**
 * This is the main entry of the approach, it sets the strategy and the parameters
 */
public class TaxoPartProcess {

	/**
	 * Seconds from the start of loading to the end of partitioning, set only as the constructor's
	 * last step; for example, 2500 ms gives 2.5.
	 */
	public float runtime;
	
	/**
	 * Each ontology path that gets loaded must contain a dot, or lastIndexOf returns -1 and
	 * substring throws. The three size strings are parsed with Integer.valueOf, so non-numeric
	 * text throws NumberFormatException.
	 */
	public TaxoPartProcess(String ontS, String ontT, String sSourceB, 
			String sTargetB, String coeffMaxSize, String workingDirectory, String ontL1, String ontL2, String path2, String mappingPath, String language, int method, boolean useSourceLabel, boolean useTargetLabel, boolean useTargetFolder, boolean isYagoOnt, boolean isMapLabelToDesc){
 
		System.out.println("Process start: "+Calendar.getInstance().getTime().toString()+"\n");
		
		long begin=System.currentTimeMillis();
		OntModel ontS_Model;
		OntModel ontT_Model;
		OntModel ontSL_Model = null;
		OntModel ontTL_Model = null;
		
		// ms is reused by all four loads, so a file whose extension is not .owl, .rdfs or .rdf is
		// read with whatever spec the previous branch left here.
		OntModelSpec ms = null;
		OntDocumentManager dm = new OntDocumentManager();
		// Every spec built below shares this manager, so the import-processing flag taken from
		// RDFSentenceGraph applies to every ontology loaded.
		dm.setProcessImports(RDFSentenceGraph.processImports);
		
		// load Source Ontology file into Jena model
		if ((ontS.substring(ontS.lastIndexOf("."))).equalsIgnoreCase(".owl")) {
			ms = new OntModelSpec( OntModelSpec.OWL_MEM );
			ms.setDocumentManager(dm);
		} else if ((ontS.substring(ontS.lastIndexOf("."))).equalsIgnoreCase(".rdfs")||(ontS.substring(ontS.lastIndexOf("."))).equalsIgnoreCase(".rdf")) {
			ms = new OntModelSpec( OntModelSpec.RDFS_MEM );
			ms.setDocumentManager(dm);
		}
		
		ontS_Model = ModelFactory.createOntologyModel( ms );
		// The "file:" prefix makes Jena resolve the path as a local file URI.
		ontS_Model.read( "file:" + ontS );
				
		String sourcePath = workingDirectory +"/Source";
		
		File sourceFile = new File(sourcePath);
		if (!sourceFile.exists()){    
			
			// mkdir creates only the last folder, so the working directory must already exist; its
			// boolean result is ignored.
			sourceFile.mkdir();	
		}
		
		// Stays null when useTargetFolder is set, so the Partitioner then receives both a null
		// target model and a null target path.
		String targetPath = null;
		
		//load Target Ontology file into Jena model
		if(useTargetFolder){
			ontT_Model = null;
		}
		else{
			if ((ontT.substring(ontT.lastIndexOf("."))).equalsIgnoreCase(".owl")) {
				ms = new OntModelSpec( OntModelSpec.OWL_MEM );
				ms.setDocumentManager(dm);
			} else if ((ontT.substring(ontT.lastIndexOf("."))).equalsIgnoreCase(".rdfs")||(ontT.substring(ontT.lastIndexOf("."))).equalsIgnoreCase(".rdf")) {
				ms = new OntModelSpec( OntModelSpec.RDFS_MEM );
				ms.setDocumentManager(dm);
			}	
			ontT_Model = ModelFactory.createOntologyModel( ms );
			ontT_Model.read( "file:" + ontT );		
					

			targetPath = workingDirectory + "/Target";
			File targetFile = new File(targetPath);
			if (!targetFile.exists()){
			//if the directory doesn't exist, then create it
				targetFile.mkdir();	
			}		
		}
		
		String logPath = workingDirectory + "/log";
		File logFile = new File(logPath);
		if (!logFile.exists()){
			//if the directory doesn't exist, then create it
			logFile.mkdir();	
		}
		
		//load Source label Ontology file into Jena model
		if(!useSourceLabel){
			ontSL_Model = null;
		}
		else{
			if ((ontL1.substring(ontL1.lastIndexOf("."))).equalsIgnoreCase(".owl")) {
				ms = new OntModelSpec( OntModelSpec.OWL_MEM );
				ms.setDocumentManager(dm);
			} else if ((ontL1.substring(ontL1.lastIndexOf("."))).equalsIgnoreCase(".rdfs")||(ontL1.substring(ontL1.lastIndexOf("."))).equalsIgnoreCase(".rdf")) {
				ms = new OntModelSpec( OntModelSpec.RDFS_MEM );
				ms.setDocumentManager(dm);
			}
			ontSL_Model = ModelFactory.createOntologyModel( ms );
			ontSL_Model.read( "file:" + ontL1 );		
		}
		
		//load Target label Ontology file into Jena model
		if(!useTargetLabel){
			ontTL_Model = null;
		}
		else{
			if ((ontL2.substring(ontL2.lastIndexOf("."))).equalsIgnoreCase(".owl")) {
				ms = new OntModelSpec( OntModelSpec.OWL_MEM );
				ms.setDocumentManager(dm);
			} else if ((ontL2.substring(ontL2.lastIndexOf("."))).equalsIgnoreCase(".rdfs")||(ontL2.substring(ontL2.lastIndexOf("."))).equalsIgnoreCase(".rdf")) {
				ms = new OntModelSpec( OntModelSpec.RDFS_MEM );
				ms.setDocumentManager(dm);
			}
			ontTL_Model = ModelFactory.createOntologyModel( ms );
			ontTL_Model.read( "file:" + ontL2 );		
		}
		
		
		Partitioner p=new Partitioner(ontS_Model, ontT_Model, "Source_Block", "Target_Block", Integer.valueOf(sSourceB).intValue(), Integer.valueOf(sTargetB).intValue(), Integer.valueOf(coeffMaxSize).intValue(), sourcePath, targetPath, logPath, ontSL_Model, ontTL_Model, path2, mappingPath, language, method, isYagoOnt);
		// Target blocks are used exactly when no target model was loaded above, so these two
		// branches match the useTargetFolder choice made earlier.
		if(useTargetFolder){
			p.partitionUsingTargetBlocks(isMapLabelToDesc);
		}
		else{
			p.partition(isMapLabelToDesc);
		}
		
		long end=System.currentTimeMillis();
		// Dividing the millisecond difference by 1000 converts it to seconds.
		runtime=((float)(end - begin))/1000;
		
		System.out.println("\nProcess End: "+Calendar.getInstance().getTime().toString()+"\n");
	}
}
