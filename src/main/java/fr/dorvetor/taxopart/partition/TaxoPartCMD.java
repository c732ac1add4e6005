package fr.dorvetor.taxopart.partition;

import com.hp.hpl.jena.ontology.OntDocumentManager;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import xobjects.falcon.external.sentence.RDFSentenceGraph;
import xobjects.falcon.post.ElementSet;

/**
* This class runs the TaxoPart block building algorithm
* by command lines as an entry point from command.
* It also sets up all the input and output folders and files from the command lines
*/
public class TaxoPartCMD{
	private String ontNameS = null;	//source ontology name
	private String ontNameT = null;	//target ontology name
	private OntModel ontModelS = null;	//source ontology Model
	private OntModel ontModelT = null;	//target ontology Model
	private int maxSizeS = 0;	//maximum block size for source ontology
	private int maxSizeT = 0;	//maximum block size for target ontology
	private int coeffMaxSize = 0;
	private String workingDirectory = null;	//working directory
	private String workingDirectoryS = null;//working directory for source ontology
	private String workingDirectoryT = null;//working directory for target ontology
	private String targetFolder = null;	//directory for target blocks
	private OntModel ontModelSourceLabel = null;	//source ontology model from which the labels are extracted
	private OntModel ontModelTargetLabel = null;	//target ontology model from which the labels are extracted
	private String  mappingsFile = null;	//path for mapping file 
	private String lang = null;	// description language
	private int mth; //Taxopart algorithm
	/**
	 * Static flags set by main. useTargetFolder is read by run(), and the flags keep their values
	 * for every later instance in the same JVM.
	 */
	private static Boolean useTargetFolder = false; // use targetFolder or not
	private static Boolean useOntologyLabel = false; //use OntologyLabel or not
	
	private boolean isYagoOnt = false; // is yago ontology or not (for description extraction)
	private static Boolean isYagoOntArg = false; // is yago ontology or not (for description extraction)

	/**
	* Constructor of TaxoPartCMD class
	* 
	* @param ontModelS Source ontology model
	* @param ontModelT Target ontology model
	* @param ontNameS Source ontology name
	* @param ontNameT Target ontology name
	* @param maxSizeS Maximum block size for source ontology
	* @param maxSizeT Maximum block size for target ontology
	* @param wdS Working directory for the source ontology
	* @param wdT Working directory for the target ontology
	* @param wd  Working directory
	* @param ontModelSourceLabel Source ontology model from which the labels are extracted
	* @param ontModelTargetLabel Target ontology model from which the labels are extracted
	* @param urlTargetFolder Directory for target blocks
	* @param lang Description language
	* @param method TaxoPart algorithm
	*/
	public TaxoPartCMD(OntModel ontModelS, OntModel ontModelT, String ontNameS, String ontNameT
			, int maxSizeS, int maxSizeT,int coeffMaxSize, String wdS, String wdT, String wd,OntModel ontModelSourceLabel, OntModel ontModelTargetLabel,
			String urlTargetFolder, String urlMappings, String lang, int method, boolean isYagoOnt){
		this.ontModelS = ontModelS;
		this.ontNameS = ontNameS;
		this.maxSizeS = maxSizeS;
		this.workingDirectoryS = wdS;
		
		this.ontModelT = ontModelT;
		this.ontNameT = ontNameT;
		this.maxSizeT = maxSizeT;
		this.coeffMaxSize = coeffMaxSize;
		this.workingDirectoryT = wdT;
		
		this.workingDirectory = wd;
		
		this.targetFolder = urlTargetFolder;
		
		this.ontModelSourceLabel = ontModelSourceLabel;
		this.ontModelTargetLabel = ontModelTargetLabel;
		
		this.mappingsFile = urlMappings;
		
		this.lang = lang;
		this.mth = method;
		
		this.isYagoOnt = isYagoOnt;
	}
	
	private ArrayList anchorList = null;
	private ElementSet blockMappingSet = null;
	
	public ArrayList getAnchorList(){
		return this.anchorList;
	}
	
	public ElementSet getBlockMappingSet(){
		return this.blockMappingSet;
	}

	/** 
	* Run the block building operation for both source and target ontologies.
	* 
	* @param isMapLabelToDesc True if the labels are used for block descriptions, and false otherwise.
	*/
	public void run(boolean isMapLabelToDesc){
		Partitioner p = new Partitioner(this.ontModelS, this.ontModelT, this.ontNameS, 
				this.ontNameT, this.maxSizeS, this.maxSizeT, this.coeffMaxSize, this.workingDirectoryS, this.workingDirectoryT, 
				this.workingDirectory, this.ontModelSourceLabel, this.ontModelTargetLabel, this.targetFolder, this.mappingsFile,
				this.lang, this.mth, this.isYagoOnt);
		
		// The choice follows the static flag set in main, not any constructor argument.
		if(useTargetFolder){
			p.partitionUsingTargetBlocks(isMapLabelToDesc);
		}else{
			p.partition(isMapLabelToDesc);
		}
		
		BlockMatcher matcher = new BlockMatcher(this.ontNameS, this.ontNameT, this.workingDirectory);
		matcher.match(p.getEntityTableS(), p.getEntityTableT(), p.getClusterTableS(), p.getClusterTableT(), this.mappingsFile);
		this.anchorList = matcher.getAnchorList();
		this.blockMappingSet = matcher.getBlockMappingSet();
	}
	
	/**
	* Get data from command lines and run the block building operation.
	* 
	* @param args List of input arguments.
	*/
	public static void main(String[] args) {
		System.out.println("Process Start: " 
				+ Calendar.getInstance().getTime().toString() + "\n");
		String workingDirectory = new String();
		String URL1 = null;	//Source ontology
		String URL11 = null;//Source ontology Label
		String URL2 = null;	//Target ontology
		String URL21 = null;//Target ontology Label
		String lg = null;	//Language for description
		String method = null;
		String size1 = null;
		String size2 = null;
		String coeff = "0"; //Coefficient of max-block size
		
		String URL3 = null;	//Mapping file
		
		// Layout after the flag is source, target, working directory, language, method, source
		// size, target size and coefficient. An optional mapping file is read only when exactly 10
		// arguments are given.
		if (args[0].equals("-c")) {
			URL1 = args[1];
			URL2 = args[2];
			workingDirectory = args[3];
			lg = args[4];
			method = args[5];
			
			size1 = args[6];
			size2 = args[7];
			coeff = args[8];
			if (args.length == 10) {
				URL3 = args[9];
			}
			
		}else if (args[0].equals("-t")) {
			// Here the second path is a folder of target blocks and is never loaded as a model.
			// The target size is forced to 0, and the mapping file is read only with exactly 8
			// arguments.
			useTargetFolder = true;
			
			URL1 = args[1];
			URL2 = args[2];
			workingDirectory = args[3];
			lg = args[4];
			method = args[5];
			
			// Only use size1 to set up both source and target block size
			size1 = args[6];
			size2 = "0";			
			if (args.length == 8) {
				URL3 = args[7];
			}
			
		}else if (args[0].equals("-tc")) {
			// As "-t", but with a coefficient after the size. The mapping file is read only with
			// exactly 9 arguments.
			useTargetFolder = true;
			
			URL1 = args[1];
			URL2 = args[2];
			workingDirectory = args[3];
			lg = args[4];
			method = args[5];
			
			// Only use size1 to set up both source and target block size
			size1 = args[6];
			size2 = "0";
			coeff = args[7];
			if (args.length == 9) {
				URL3 = args[8];
			}
			
		}else if (args[0].equals("-l")) {
			// Adds a source and a target label ontology after the two sizes, and the coefficient
			// stays "0". The mapping file is read only with exactly 11 arguments.
			useOntologyLabel = true;
			
			URL1 = args[1];
			URL2 = args[2];
			workingDirectory = args[3];
			lg = args[4];
			method = args[5];
			
			size1 = args[6];
			size2 = args[7];
			URL11 = args[8];
			URL21 = args[9];
			if (args.length == 11) {
				URL3 = args[10];
			}
		}else if (args[0].equals("-lc")) {
			// As "-l", but with the coefficient placed before the two label paths. The mapping
			// file is read at 12 arguments.
			useOntologyLabel = true;
			
			URL1 = args[1];
			URL2 = args[2];
			workingDirectory = args[3];
			lg = args[4];
			method = args[5];
			
			size1 = args[6];
			size2 = args[7];
			coeff = args[8];
			URL11 = args[9];
			URL21 = args[10];
			if (args.length == 12) {
				URL3 = args[11];
			}
			
		}else if (args[0].equals("-tl") || args[0].equals("-lt")) {
			// Only a source label ontology is given, so the target label model stays null. The
			// mapping file is read at 9 arguments.
			useTargetFolder = true;
			useOntologyLabel = true;
			
			URL1 = args[1];
			URL2 = args[2];
			workingDirectory = args[3];
			lg = args[4];
			method = args[5];
			
			// Only use size1 to set up both source and target block size
			size1 = args[6];
			size2 = "0";
			URL11 = args[7];
			if (args.length == 9) {
				URL3 = args[8];
			}
		}else if (args[0].equals("-tlc") || args[0].equals("-ltc")) {
			// As "-tl", but with the coefficient placed before the label path. The mapping file is
			// read at 10 arguments.
			useTargetFolder = true;
			useOntologyLabel = true;
			
			URL1 = args[1];
			URL2 = args[2];
			workingDirectory = args[3];
			lg = args[4];
			method = args[5];
			
			// Only use size1 to set up both source and target block size
			size1 = args[6];
			size2 = "0";
			coeff = args[7];
			URL11 = args[8];
			if (args.length == 10) {
				URL3 = args[9];
			}
		}else if (args[0].equals("-ytl") || args[0].equals("-ylt")) {
			// The y forms differ from their "-tl" and "-tlc" counterparts only in setting the Yago
			// flag passed to the constructor.
			isYagoOntArg = true;	//the ontology is Yago Ontology
			useTargetFolder = true;
			useOntologyLabel = true;
			
			URL1 = args[1];
			URL2 = args[2];
			workingDirectory = args[3];
			lg = args[4];
			method = args[5];
			
			// Only use size1 to set up both source and target block size
			size1 = args[6];
			size2 = "0";
			URL11 = args[7];
			if (args.length == 9) {
				URL3 = args[8];
			}
		}else if (args[0].equals("-ytlc") || args[0].equals("-yltc")) {
			isYagoOntArg = true;	//the ontology is Yago Ontology
			useTargetFolder = true;
			useOntologyLabel = true;
			
			URL1 = args[1];
			URL2 = args[2];
			workingDirectory = args[3];
			lg = args[4];
			method = args[5];
			
			// Only use size1 to set up both source and target block size
			size1 = args[6];
			size2 = "0";
			coeff = args[7];
			URL11 = args[8];
			if (args.length == 10) {
				URL3 = args[9];
			}
		}else{
			// Without a flag, args[0] is the source path and the coefficient stays "0". The
			// mapping file is read at 8 arguments.
			URL1 = args[0];
			URL2 = args[1];
			workingDirectory = args[2];
			lg = args[3];
			method = args[4];
			
			size1 = args[5];
			size2 = args[6];
			if (args.length == 8) {
				URL3 = args[7];
			}
		}
		
		// mkdir creates only the last directory, so the parent of the working directory must
		// already exist.
		File file = new File(workingDirectory);
		if (!file.exists()) {
			file.mkdir();
		}
		
		OntDocumentManager ontDocumentManager = new OntDocumentManager();
		// Import processing here follows RDFSentenceGraph.processImports, unlike
		// PartitionerParser.initOntoModel(String), which always turns it off.
		ontDocumentManager.setProcessImports(RDFSentenceGraph.processImports);
		OntModelSpec ontModelSpec = null;

		// load ontology1
		if (URL1.substring(URL1.lastIndexOf(".")).equalsIgnoreCase(".owl")) {
			ontModelSpec = new OntModelSpec(OntModelSpec.OWL_MEM);
			ontModelSpec.setDocumentManager(ontDocumentManager);
		} else if (URL1.substring(URL1.lastIndexOf(".")).equalsIgnoreCase(".rdfs")
					|| URL1.substring(URL1.lastIndexOf(".")).equalsIgnoreCase(".rdf")) {
			ontModelSpec = new OntModelSpec(OntModelSpec.RDFS_MEM);
			ontModelSpec.setDocumentManager(ontDocumentManager);
		}
		OntModel ontModel1 = ModelFactory.createOntologyModel(ontModelSpec);
		// Paths are read as local files through a file: URI.
		ontModel1.read("file:" + URL1);
		
		// load ontology2
		OntModel ontModel2 = null;
		// In target-folder modes the second path is a folder, so ontModel2 stays null.
		if(!useTargetFolder){
			if (URL2.substring(URL2.lastIndexOf(".")).equalsIgnoreCase(".owl")) {
				ontModelSpec = new OntModelSpec(OntModelSpec.OWL_MEM);
				ontModelSpec.setDocumentManager(ontDocumentManager);
			} else if (URL2.substring(URL2.lastIndexOf(".")).equalsIgnoreCase(".rdfs")
						|| URL2.substring(URL2.lastIndexOf(".")).equalsIgnoreCase(".rdf")) {
				ontModelSpec = new OntModelSpec(OntModelSpec.RDFS_MEM);
				ontModelSpec.setDocumentManager(ontDocumentManager);
			}
			ontModel2 = ModelFactory.createOntologyModel(ontModelSpec);
			ontModel2.read("file:" + URL2);
		}
		
		// load label ontology model
		OntModel ontModelsl = null;
		OntModel ontModeltl = null;
		if(useOntologyLabel){
			if (URL11 != null) {
				if (URL11.substring(URL11.lastIndexOf(".")).equalsIgnoreCase(".owl")) {
					ontModelSpec = new OntModelSpec(OntModelSpec.OWL_MEM);
					ontModelSpec.setDocumentManager(ontDocumentManager);
				} else if (URL11.substring(URL11.lastIndexOf(".")).equalsIgnoreCase(".rdfs")
							|| URL11.substring(URL11.lastIndexOf(".")).equalsIgnoreCase(".rdf")) {
					ontModelSpec = new OntModelSpec(OntModelSpec.RDFS_MEM);
					ontModelSpec.setDocumentManager(ontDocumentManager);
				}
				ontModelsl = ModelFactory.createOntologyModel(ontModelSpec);
				ontModelsl.read("file:" + URL11);
			}
			
			if (URL21 != null) {
				if (URL21.substring(URL21.lastIndexOf(".")).equalsIgnoreCase(".owl")) {
					ontModelSpec = new OntModelSpec(OntModelSpec.OWL_MEM);
					ontModelSpec.setDocumentManager(ontDocumentManager);
				} else if (URL21.substring(URL21.lastIndexOf(".")).equalsIgnoreCase(".rdfs")
							|| URL21.substring(URL21.lastIndexOf(".")).equalsIgnoreCase(".rdf")) {
					ontModelSpec = new OntModelSpec(OntModelSpec.RDFS_MEM);
					ontModelSpec.setDocumentManager(ontDocumentManager);
				}
				ontModeltl = ModelFactory.createOntologyModel(ontModelSpec);
				ontModeltl.read("file:" + URL21);
			}
		}
		
		//Construct working Folder
		File folderSource = new File(workingDirectory + "/" + "Source/");
		if (!folderSource.exists()) {
			folderSource.mkdir();
		}
		File folderTarget = new File(workingDirectory + "/" + "Target/");
		if (!folderTarget.exists()) {
			folderTarget.mkdir();
		}
		File folderlog = new File(workingDirectory + "/" + "log/");	//folder: working directory/log/
		if (!folderlog.exists()) {
			folderlog.mkdir();
		}
				
		// The log folder is passed as the general working directory and the second path as the
		// target folder. Non-numeric sizes, coefficient or method make Integer.valueOf throw.
		TaxoPartCMD launcher = new TaxoPartCMD(ontModel1, ontModel2, "Source_Block", "Target_Block"
				, Integer.valueOf(size1), Integer.valueOf(size2), Integer.valueOf(coeff),workingDirectory + "/" + "Source/", workingDirectory + "/"
				+"Target/", workingDirectory + "/" + "log/", ontModelsl, ontModeltl, URL2, URL3, lg,Integer.valueOf(method), isYagoOntArg);

		// Labels are always mapped to descriptions when run from the command line.
		launcher.run(true);

		System.out.println("\n" + "Process End: "
				+ Calendar.getInstance().getTime().toString() + "\n");
	}

}
