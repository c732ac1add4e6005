/*
 * Splits a source ontology, and optionally a target one, into blocks and writes each block as its
 * own OWL file. Both public entry points run the same chain on shared fields: entities are parsed
 * from each model, linked, matched into source-target anchors, grouped into clusters, and each
 * cluster table is then cut into sub-ontologies. partition clusters the target itself, while
 * partitionUsingTargetBlocks reads ready target blocks from a folder of .owl files; reading that
 * folder also fills the target entity table that anchoring reads, so it must run before anchoring.
 * The getters expose the tables left by the latest run.
 */
package fr.dorvetor.taxopart.partition;

import com.hp.hpl.jena.ontology.OntDocumentManager;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Statement;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

import xobjects.falcon.external.partition.util.Cluster;
import xobjects.falcon.external.partition.util.Entity;
import xobjects.falcon.external.sentence.RDFSentence;
import xobjects.falcon.external.sentence.RDFSentenceGraph;
import xobjects.falcon.external.sentence.filter.OntologyHeaderFilter;
import xobjects.falcon.external.sentence.filter.PureSchemaFilter;

public class Partitioner {

    /**
     * Source and target models; partitionUsingTargetBlocks never reads ontModelT and takes its
     * target from the block folder instead.
     */
    private OntModel ontModelS = null;
    private OntModel ontModelT = null;

    /**
     * Used as the file-name prefix of the multi-entity sub-ontologies written in step 5.
     */
    private String ontNameS = null;
    private String ontNameT = null;

    /**
     * Size limits handed to the cluster generators of each side.
     */
    private int maxSizeS;
    private int maxSizeT;

    /**
     * Folders that receive each side's sub-ontology files; workingDirectory below receives the
     * anchor files and is passed as the log folder to the source partitioners and the structural
     * filter.
     */
    private String workingDirectoryS = null;
    private String workingDirectoryT = null;

    private String workingDirectory = null;

    /**
     * urlMapping is an optional alignment file, and when it is null anchors come from lexical
     * matching only; urlTarget is the folder of target block files read by
     * partitionUsingTargetBlocks.
     */
    private String urlMapping = null;
    private String urlTarget = null;

    /**
     * Optional label models; when one is null, step 1 calls the lang-only mapLabelToDesc for that
     * side.
     */
    private OntModel ontModelSourceLabel = null;
    private OntModel ontModelTargetLabel = null;

    private String lang = null;

    /**
     * Selects the partitioning pair: 1 runs the M1 generators (logged as PAP), 2 runs the M2
     * generators (logged as APP).
     */
    private int method;

    /**
     * Entity tables map an entity URI to its Entity, as step4_partitionT fills them; cluster
     * tables map an Integer cluster id to a Cluster.
     */
    private Hashtable entityTableS = null;
    private Hashtable entityTableT = null;

    private Hashtable linkTableS = null;
    private Hashtable linkTableT = null;

    private ArrayList anchorList = null;

    private Hashtable clusterTableS = null;
    private Hashtable clusterTableT = null;

    /**
     * Per-cluster models returned by step5_generate, one per cluster of the matching cluster
     * table.
     */
    private ArrayList ontModelListS = null;
    private ArrayList ontModelListT = null;

    /**
     * Count of clusters with other than exactly one entity written by the latest step5_generate
     * call; it is only logged.
     */
    private int sizeModel = 0;

    /**
     * Passed only to the M1 source partitioner.
     */
    private int coeffMaxSize = 0;
    
    /**
     * Stays true in this class, so single-entity clusters are exported as well, under their own
     * file name.
     */
    private boolean exportBlockswithSingleConcept = true;

    /**
     * When set, the source is parsed by YagoParser and anchors go through the two-pass structural
     * filter; the target is always parsed by PartitionerParser.
     */
    private boolean isYagoOnt = false;

    /**
     * Stores the configuration only; no parsing or file access happens until an entry point is
     * called.
     */
    public Partitioner(OntModel ontModelS, OntModel ontModelT, 
            String ontNameS, String ontNameT, 
            int maxSizeS, int maxSizeT,
            int coeffMaxSize, String wdS, String wdT, String wd,
            OntModel ontModelSourceLabel, OntModel ontModelTargetLabel,
            String targetFolder, String mappingsFile,
            String lang, int method, boolean isYagoOnt) {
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

        this.ontModelSourceLabel = ontModelSourceLabel;
        this.ontModelTargetLabel = ontModelTargetLabel;

        this.urlTarget = targetFolder;
        this.urlMapping = mappingsFile;    

        this.lang = lang;

        this.method = method;
        this.isYagoOnt = isYagoOnt;
    }
    
    /**
     * Same as the constructor above without label models; isYagoOnt keeps its false default, so
     * step 1 always uses PartitionerParser and, when label mapping is on, the lang-only
     * mapLabelToDesc.
     */
    public Partitioner(OntModel ontModelS, OntModel ontModelT, 
            String ontNameS, String ontNameT, 
            int maxSizeS, int maxSizeT,
            int coeffMaxSize, String wdS, String wdT, String wd,
            String targetFolder, String mappingsFile,
            String lang, int method) {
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

        this.urlTarget = targetFolder;
        this.urlMapping = mappingsFile;    

        this.lang = lang;

        this.method = method;
    }
    
    /**
     * Each getter returns the live field, null until the step that fills it has run.
     */
    public Hashtable getEntityTableS(){
    	return this.entityTableS;
    }
    
    public Hashtable getEntityTableT(){
    	return this.entityTableT;
    }
    
    public Hashtable getLinkTableS(){
    	return this.linkTableS;
    }
    
    public Hashtable getLinkTableT(){
    	return this.linkTableT;
    }
    
    public ArrayList getAnchorList(){
    	return this.anchorList;
    }
    
    public Hashtable getClusterTableS(){
    	return this.clusterTableS;
    }
    
    public Hashtable getClusterTableT(){
    	return this.clusterTableT;
    }
    
    
    public ArrayList getOntModelListS(){
    	return this.ontModelListS;
    }
    
    public ArrayList getOntModelListT(){
    	return this.ontModelListT;
    }
    
    
    /**
     * Partitions only the source, using each .owl file under urlTarget as one ready target
     * cluster. No target links or target sub-ontologies are produced, so linkTableT and
     * ontModelListT keep whatever an earlier run left.
     */
    public void partitionUsingTargetBlocks(boolean isMapLabelToDesc){
        String targetFolderPath = urlTarget;     

        // * STEP 1: generate entities for the source ontology
        if(isYagoOnt)
            entityTableS = step1_parseYago(isMapLabelToDesc ,ontModelS,
                ontModelSourceLabel, lang);
        else
            entityTableS = step1_parse(isMapLabelToDesc ,ontModelS,
                ontModelSourceLabel, lang);
        System.out.println("[Partitioning][step=1][" 
            + entityTableS.size() 
            + " entities have been generated for ontology Source]");
        
        // * STEP 2: generate links for the source ontology
        linkTableS = step2_link(entityTableS);
        System.out.println("[Partitioning][step=2][" + linkTableS.size() 
            + " links have been generated for ontology Source]");
        
        // * STEP 4:  Target Ontology is already partitioned as input
        // partition Target from Target Folder and create Entity Table for Target
        clusterTableT = step4_partitionT(isMapLabelToDesc ,targetFolderPath);
        
        System.out.println("[Partitioning][step=4][" + clusterTableT.size() 
            + " clusters have been generated from Target Folder:"+targetFolderPath+"]");

        // * STEP 3: match source concepts to target concepts (if alignments are provided)
        long beginAnchor = System.currentTimeMillis(); 
        anchorList = step3_anchor(entityTableS, entityTableT , urlMapping);        
        System.out.println("[Block matching][step=3][" + anchorList.size() 
            +" anchors have been generated]");
        if(isYagoOnt) {
            // Depth 2 and threshold 1.0 are fixed here, and the filtered list replaces the lexical
            // and mapping anchors for step 4.
            anchorList = step3_anchorStructFilter(anchorList, 2, 1.0, workingDirectory);
            System.out.println("[Block matching][step=3-1][" + anchorList.size() 
                +" anchors have been generated]");
        }
        long endAnchor = System.currentTimeMillis();        
        // Elapsed milliseconds divided by 1000f give seconds, e.g. 2500 ms prints 2.5.
        float timeIniAnchor = (endAnchor - beginAnchor)/ 1000f ;
        System.out.println("Runtime for Anchor calcul = "+ timeIniAnchor);        
        
        // * STEP 4:  Partitioning Source using target processed blocks
        long beginPartition = System.currentTimeMillis(); 
        // Only methods 1 and 2 assign clusterTableS; step 5 below reads whatever the field holds,
        // null on a first run with any other value.
        if (method == 1) {
            clusterTableS = step4_partitionS_M1(entityTableS, 
                    clusterTableT, linkTableS, anchorList, 
                    maxSizeS, coeffMaxSize , workingDirectory);
            
            System.out.println("[Partitioning][step=4][" + clusterTableS.size() 
                    + " clusters have been generated for Source Ontology]");
            long endPartitionM1 = System.currentTimeMillis(); 
            float timePartition1 = (endPartitionM1 - beginPartition)/ 1000f ;
            System.out.println("Runtime for Partition PAP = "+ timePartition1);  
        }
        // APP (Anchor Partial Partition): affectation (intersection) according to overlapped entities
        if (method == 2) {
            clusterTableS = step4_partitionS_M2(entityTableS, 
                    clusterTableT, linkTableS, anchorList, 
                    maxSizeS, workingDirectory );
            System.out.println("[Partitioning][step=4][" + clusterTableS.size() 
                    + " clusters have been generated for Source Ontology]");
            long endPartitionM2 = System.currentTimeMillis(); 
            float timePartition2 = (endPartitionM2 - beginPartition)/ 1000f ;
            System.out.println("Runtime for Partition APP = "+ timePartition2);  
        }
        
        // * STEP 5: generate sub-ontologies from source elements "clusterTableS"
        ontModelListS = step5_generate(clusterTableS, ontModelS ,
        		workingDirectoryS, ontNameS);
        System.out.println("[Partitioning][step=5][" + sizeModel 
            + " sub-ontologies have been generated for Source Ontology]");
    }
    
    
    
    /**
     * Full pipeline for both ontologies: each side gets entities and links, anchors are computed
     * across the two entity tables, the target is clustered first, and its clusters then guide the
     * source clustering.
     */
    public void partition(boolean isMapLabelToDesc){
        // * STEP 1: generate entity for source and target ontologies
        if(isYagoOnt)
            entityTableS = step1_parseYago(isMapLabelToDesc ,ontModelS,
                ontModelSourceLabel, lang);
        else
            entityTableS = step1_parse(isMapLabelToDesc ,ontModelS,
                ontModelSourceLabel, lang);
        System.out.println("[Partitioning][step=1][" 
            + entityTableS.size() 
            + " entities have been generated for ontology Source]");
        
        // The target always goes through PartitionerParser, even when isYagoOnt is set.
        entityTableT = step1_parse(isMapLabelToDesc ,ontModelT,
                ontModelTargetLabel, lang);
        System.out.println("[Partitioning][step=1][" 
            + entityTableT.size() 
            + " entities have been generated for ontology Target]");
                
        // * STEP 2: generate links for source and target ontologies
        linkTableS = step2_link(entityTableS);
        System.out.println("[Partitioning][step=2][" + linkTableS.size() 
            + " links have been generated for ontology Source]");
        linkTableT = step2_link(entityTableT);
        System.out.println("[Partitioning][step=2][" + linkTableT.size() 
            + " links have been generated for ontology Target]");     

        // * STEP 3: match source concepts to target concepts (if alignments are provided)
        long beginAnchor = System.currentTimeMillis(); 
        anchorList = step3_anchor(entityTableS, entityTableT , urlMapping); 
        System.out.println("[Block matching][step=3][" + anchorList.size() 
            + " anchors have been generated]");
        if(isYagoOnt) {
            anchorList = step3_anchorStructFilter(anchorList, 2, 1.0, workingDirectory);
            System.out.println("[Block matching][step=3-1][" + anchorList.size() 
                +" anchors have been generated]");
        }
        long endAnchor = System.currentTimeMillis();        
        float timeIniAnchor = (endAnchor - beginAnchor)/ 1000f ;
        System.out.println("Runtime for Anchor calcul = "+ timeIniAnchor);        
        
        // * STEP 4: partition source and target ontologies
        long beginPartition = System.currentTimeMillis(); 
        
        if (method == 1) {
            // Target clusters are built first because the source partitioner takes clusterTableT
            // as input.
            clusterTableT = step4_partitionT_M1(entityTableT, linkTableT, maxSizeT);   
            System.out.println("[Partitioning][step=4][" + clusterTableT.size() 
                + " clusters have been generated for Target Ontology]");
            clusterTableS = step4_partitionS_M1(entityTableS, clusterTableT, linkTableS,
                    anchorList, maxSizeS, coeffMaxSize , workingDirectory);
            System.out.println("[Partitioning][step=4][" + clusterTableS.size() 
                + " clusters have been generated for Source Ontology]");
            long endPartitionM1 = System.currentTimeMillis(); 
            float timePartition1 = (endPartitionM1 - beginPartition)/ 1000f ;
            System.out.println("Runtime for Partition PAP = "+ timePartition1);  
        }
        if (method == 2) {
            // Unlike M1, the M2 target partitioner also receives the anchor list.
            clusterTableT = step4_partitionT_M2(entityTableT, linkTableT, anchorList, maxSizeT);  
            System.out.println("[Partitioning][step=4][" + clusterTableT.size() 
                + " clusters have been generated for Target Ontology]");
            clusterTableS = step4_partitionS_M2(entityTableS, clusterTableT, linkTableS,
                    anchorList, maxSizeS, workingDirectory );
            System.out.println("[Partitioning][step=4][" + clusterTableS.size() 
                + " clusters have been generated for Source Ontology]");
            long endPartitionM2 = System.currentTimeMillis(); 
            float timePartition2 = (endPartitionM2 - beginPartition)/ 1000f ;
            System.out.println("Runtime for Partition APP = "+ timePartition2);  
        }

        // * STEP 5: generate sub-ontologies from source and target elements "clusterTableS", "clusterTableT"
        ontModelListT = step5_generate(clusterTableT, ontModelT ,
        		workingDirectoryT, ontNameT);
        System.out.println("[Partitioning][step=5][" + sizeModel 
            + " sub-ontologies have been generated for Target Ontology]");
        ontModelListS = step5_generate(clusterTableS, ontModelS ,
        		workingDirectoryS, ontNameS);         
        System.out.println("[Partitioning][step=5][" + sizeModel 
            + " sub-ontologies have been generated for Source Ontology]");
    }
    
    
    /**
     * Same sequence as step1_parse but through YagoParser: load the model, collect entities,
     * attach labels when asked, normalize descriptions, return the parser's table.
     */
    private Hashtable step1_parseYago(boolean isMapLabelToDesc, OntModel ontModel, OntModel labelOntModel, String lg) {
        YagoParser pp = new YagoParser();  
        // init the ontology model    
        pp.initOntoModel(ontModel);
        // parse classes in ontoModel and fill the entityTable       
        pp.parseOntology();
        // map labels to entities   
        if(isMapLabelToDesc){
            if(labelOntModel != null){
                pp.mapLabelToDesc( labelOntModel, lg);
            }
            else{
                pp.mapLabelToDesc(lg);
            }
        }            
        // normalize the entity descriptions
        pp.normalize(); 
        return pp.getEntityTable();
    }
    
    /**
     * Builds the entity table of one model. Labels are mapped only when isMapLabelToDesc is true,
     * from the label model when one is given and by language alone otherwise; normalize runs in
     * every case, after any label mapping.
     */
    private Hashtable step1_parse(boolean isMapLabelToDesc, OntModel ontModel, OntModel labelOntModel, String lg) {
        PartitionerParser pp = new PartitionerParser();  
        // init the ontology model    
        pp.initOntoModel(ontModel);
        // parse classes in ontoModel and fill the entityTable       
        pp.parseOntology();
        // map labels to entities   
        if(isMapLabelToDesc){
            if(labelOntModel != null){
                pp.mapLabelToDesc( labelOntModel, lg);
            }
            else{
                pp.mapLabelToDesc(lg);
            }
        }            
        // normalize the entity descriptions
        pp.normalize(); 
        return pp.getEntityTable();
    }    
    
    /**
     * Parameters.includeLingLink and includeStruLink decide which link kinds are generated;
     * combine runs in every case and merges whatever was generated into the returned table.
     */
    private Hashtable step2_link(Hashtable entityTable){
        // generate links
        LinkGenerator lg = new LinkGenerator();
        // set up entity list
        lg.initEntityList(entityTable);
        // generate linguistic links
        if(Parameters.includeLingLink)
            lg.generateLinguisticLink();
        // generate structural links
        if(Parameters.includeStruLink)
            lg.generateStructuralLink();
        // combine (if any) those two types of links into one link cell
        lg.combine();
        return lg.getLinkTable();
    }
    
    
    /**
     * Collects lexical anchors between the two entity tables, then, when urlMappings is given,
     * adds anchors derived from its parsed alignments. The list is saved as anchors.txt under the
     * workingDirectory field, not under a parameter.
     */
    public ArrayList step3_anchor(Hashtable entityTableS, Hashtable entityTableT, String urlMappings){
        // generate anchors from mappings
        AnchorGenerator generator = new AnchorGenerator(); 
        // lexical match using simple terminology comparison
        generator.generateAnchorII(entityTableS, entityTableT);    
        // mapping match: complete lexical match by substituting all proper pairs of mappings
        if(urlMappings != null){
            MappingParser r = new MappingParser(urlMappings);
            r.Parse();
            generator.mapping_Anchors(entityTableS, entityTableT, r.getMappings());
        }

        String anchors = workingDirectory + "/anchors.txt";
        File file = new File(anchors);
        // When nothing exists at the path, mkdir creates a directory there and delete removes it
        // again; when an old anchors file exists, delete removes it before writeToFile.
        if (!file.exists()) {
                file.mkdir();
        }
        file.delete();
        generator.writeToFile(anchors);
        return generator.getAnchorList();
    }
    
    /**
     * Runs AnchorStructFilter twice with the same depth and threshold: the first pass filters
     * anchorList, the second filters it again with the flag true plus the first pass's anchor
     * blocks and kept anchors. Each pass writes its own file under wdlog, and only the second
     * pass's list is returned.
     */
    public ArrayList step3_anchorStructFilter(ArrayList anchorList, int depth, 
            double threshold, String wdlog){
        // filter by structural information
        AnchorStructFilter generator = new AnchorStructFilter(depth, wdlog);
        generator.generateAnchor(anchorList, threshold);        
        String anchors0 = wdlog + "/anchorsStructFilter1.txt";
        File file0 = new File(anchors0);
        if (!file0.exists()) {
                file0.mkdir();
        }
        file0.delete();
        generator.writeToFile(anchors0);
        
        AnchorStructFilter generator2 = new AnchorStructFilter(depth, wdlog);
        generator2.generateAnchor(anchorList, threshold, true, 
                generator.getAnchorsBloc(), generator.getAnchorList());
        String anchors = wdlog + "/anchorsStructFilter2.txt";
        File file = new File(anchors);
        if (!file.exists()) {
                file.mkdir();
        }
        file.delete();
        generator2.writeToFile(anchors);       
        return generator2.getAnchorList();
    }    
   
      
    // to target  
    private Hashtable step4_partitionT_M1(Hashtable entityTable, Hashtable linkTable, int maxSize) {
        // apply partitioning algorithm on the entity
        // elements from the entity table
        ClusterGeneratorT_M1 op = new ClusterGeneratorT_M1(maxSize);
        // Clusters the target from its entities and links alone, with maxSize given to the
        // generator and no anchors.
        op.initClusterTable(entityTable, linkTable);
        op.executePartitioning();

        return op.getClusterTable();
    }
    
    // to target
    // APP (Anchor Partial Partition): affectation (intersection) according to overlapped entities
    private Hashtable step4_partitionT_M2(Hashtable entityTable, 
            Hashtable linkTable, ArrayList anchorList, int maxSize) {
        // apply partitioning algorithm on the entity
        // elements from the entity table
        ClusterGeneratorT_M2 op = new ClusterGeneratorT_M2(maxSize);
        // The M2 target generator gets the anchors together with the entities and links.
        op.initClusterTable(entityTable, linkTable, anchorList);
        op.executePartitioning();

        return op.getClusterTable();
    }
    
    
    
    // to target   
    private Hashtable<Integer,Cluster> step4_partitionT(Boolean isMapLabelToDesc, String targetBlockFolder) {
        // read blocks in targetLibrary and do step 1 and generate toplogy cluster
        Hashtable<Integer,Cluster> clusterTable = new Hashtable<Integer,Cluster>();
        
        // Rebuilt from scratch as the union of every block's entities, replacing any table from an
        // earlier run.
        entityTableT = new Hashtable();
        
        // Cluster ids start at 0 and rise by one per .owl file read, in the order File.list
        // returns the names, which Java does not guarantee.
        int cid = 0;
        // One document manager, with import processing set from RDFSentenceGraph.processImports,
        // is shared by every block model created from this OWL_MEM spec.
        OntDocumentManager ontDocumentManager = new OntDocumentManager();
        ontDocumentManager.setProcessImports(RDFSentenceGraph.processImports);
        OntModelSpec ontModelSpec = new OntModelSpec(OntModelSpec.OWL_MEM);
        ontModelSpec.setDocumentManager(ontDocumentManager);       
        
        // File.list returns null when targetBlockFolder is not a directory or cannot be read, so
        // the folder must exist.
        String[] targetBlockFiles = new File(targetBlockFolder).list();       
        for (String targetURLi : targetBlockFiles){
        	// Other files are skipped and consume no cluster id.
        	if (!targetURLi.endsWith(".owl"))
				continue;
            System.out.println("TargetBlock: " + targetURLi + "  <==>  Cluster ID: "
                    + cid);
            OntModel ontModel1 = ModelFactory
                    .createOntologyModel(ontModelSpec);
            // The bare name becomes a file URL under the folder, e.g. folder blocks and name a.owl
            // give file:blocks/a.owl.
            targetURLi = "file:" + targetBlockFolder + "/" + targetURLi;

            ontModel1.read(targetURLi);
            

            // Each block is parsed on its own, with the shared target label model, so a cluster
            // holds exactly the entities of one file.
            Hashtable<String,Entity> entityTableI = step1_parse(
            		isMapLabelToDesc ,ontModel1, ontModelTargetLabel, lang);

            Cluster cluster = new Cluster(cid);
            Enumeration<Entity> e = entityTableI.elements();
            while (e.hasMoreElements()) {
                Entity entity = e.nextElement();
                // A URI present in two blocks stays in both clusters, but entityTableT keeps the
                // Entity from the file read later.
                entityTableT.put(entity.getUri(), entity);
                cluster.putElement(entity.getUri(), entity);
            }
            clusterTable.put(new Integer(cid), cluster);
            cid++;
        }
        return clusterTable;
    }
    

    /**
     * equivalentPartitioning first seeds the source clustering from the target clusters and
     * anchors, with coeffMaxSize and the log folder, and executePartitioning then completes it.
     */
    private Hashtable step4_partitionS_M1(Hashtable entityTable,
            Hashtable clusterTable, Hashtable linkTable, ArrayList anchorList, 
            int maxSize, int coeffMaxSize, String wdlog) {
        // apply partitioning algorithm on the entity
        // elements from the entity table
        ClusterGeneratorS_M1 op = new ClusterGeneratorS_M1(maxSize);
        op.equivalentPartitioning(entityTable, clusterTable, linkTable, 
        		anchorList, wdlog, coeffMaxSize);
        op.executePartitioning();

        return op.getClusterTable();
    }
      

    // APP (Anchor Partial Partition): affectation (intersection) according to overlapped entities
    private Hashtable step4_partitionS_M2(Hashtable entityTable,
            Hashtable clusterTable, Hashtable linkTable, ArrayList anchorList, 
            int maxSize, String wdlog) {
        // apply partitioning algorithm on the entity
        // elements from the entity table
        ClusterGeneratorS_M2 op = new ClusterGeneratorS_M2(maxSize);
        // The target clusters are handed over before the source entities, links and anchors;
        // executePartitioning then receives the log folder.
        op.initClusterTable2(clusterTable);
        op.initClusterTable(entityTable, linkTable, anchorList);        
        op.executePartitioning(wdlog);
        return op.getClusterTable();
    }
    
    
    /**
     * Cuts ontModel into one new model per cluster. Each entity URI is mapped to its cluster id,
     * the model is split into RDF sentences that pass both filters, and a sentence is copied into
     * a cluster's model only when all of its clustered domain URIs belong to that one cluster.
     * Every model is returned, in cluster order; those written to disk have been closed.
     */
    private ArrayList step5_generate(Hashtable clusterTable, OntModel ontModel ,
    		String workingDirectory, String ontName) {
        ArrayList clusters = new ArrayList();
        // Hashtable enumeration order is unspecified, so index i is just a position and cluster
        // ids are always read through getCid.
        Enumeration e = clusterTable.elements();
        while(e.hasMoreElements()) {
            clusters.add(e.nextElement());
        }
       
	// the number of clusters that do not hold exactly one entity
	int nbrClust=0;
		
	// map each entity uri to the id of its cluster
        HashMap uriToClusterID = new HashMap();
        
        // A URI found in several clusters ends up mapped to the cluster enumerated last.
        for (int i = 0; i < clusters.size(); i++) {
            Cluster cluster = (Cluster) clusters.get(i);
            
        	if(cluster.getElementTable().size()!=1)
        		nbrClust++;
            
            Integer clusterID = new Integer(cluster.getCid());
            Enumeration entities = cluster.getElementTable().elements();
            while (entities.hasMoreElements()) {
                String uri = ((Entity)entities.nextElement()).getUri();
                uriToClusterID.put(uri, clusterID);
            }
        }
        
        // The sentence graph covers the whole input model; only sentences kept by the header
        // filter and PureSchemaFilter are assigned below.
        RDFSentenceGraph sentenceGraph = new RDFSentenceGraph(ontModel);
        sentenceGraph.build();
        sentenceGraph.filter(new OntologyHeaderFilter(sentenceGraph.getOntologyURIs()));
        sentenceGraph.filter(new PureSchemaFilter());
        
        // nbrClust is only the initial capacity; the loop below still adds one model for every
        // cluster.
        ArrayList ontModels = new ArrayList(nbrClust);
        
	HashMap clusterIDToOntModelID = new HashMap();
	HashMap sizeCluster = new HashMap();
	int num=0;
	
        // create one ontology model per cluster
        for (int i = 0; i < clusters.size(); i++) {
            Cluster cluster = (Cluster) clusters.get(i);
            ontModels.add(ModelFactory.createOntologyModel());
            int cid = cluster.getCid();	
            // Models are added in cluster order, so a cluster's model index equals its list index
            // i.
            clusterIDToOntModelID.put(new Integer(cid), new Integer(i));
            
            // Element counts are kept by cluster id to pick the file name at export.
            sizeCluster.put(new Integer(cid), new Integer(cluster.getElementTable().size()));
            
	}
       
        // assign statements into each separated ontology
        for (int i=0;i<sentenceGraph.getRDFSentences().size();i++) {
            RDFSentence sentence = sentenceGraph.getRDFSentence(i);	 
            // check ALL uri in vocabulary entities and collect
            // the clusters involved in the sentence
            ArrayList uris = sentence.getDomainVocabularyURIs(); 
            // Only the keys are used, as a set of distinct cluster ids. Example: URIs of clusters
            // 3, 3 and an unclustered URI give {3}, so the sentence goes to cluster 3; URIs of
            // clusters 3 and 5 give two ids and no URI in any cluster gives none, and in both
            // cases the sentence is dropped.
            HashMap uniqueURIs = new HashMap();
            for (int j = 0; j < uris.size(); j++) {
                Integer clusterID = (Integer)uriToClusterID.get(uris.get(j));
                if (clusterID != null)
                    uniqueURIs.put(clusterID, null);
            }
            if (uniqueURIs.size() == 1) {
                int clusterID = 
                    ((Integer)uniqueURIs.keySet().iterator().next()).intValue();
                Integer ontModelID = (Integer) clusterIDToOntModelID.get(new Integer(clusterID));
                
                // All statements of a sentence go to the same model, so a sentence is never split
                // across sub-ontologies.
                OntModel subOntModel = (OntModel)ontModels.get(ontModelID.intValue());
                ArrayList statements = sentence.getStatements();
                for (int j = 0; j < statements.size(); j++) {
                    subOntModel.add((Statement)statements.get(j));
                }
            }
        }
        
        // Export clusters models into separated ontologies
        int sizeN=0, sizeM=0;
        // Index i addresses both ontModels and clusters, which were filled in the same order.
        for (int i = 0; i < ontModels.size(); i++) {
            
			Integer sizec= (Integer) sizeCluster.get(new Integer(((Cluster)clusters.get(i)).getCid()));	    
            
            
			// Clusters whose size is not exactly one, empty ones included, are written under the
			// ontology name and counted in sizeM; single-entity clusters take the else branch.
			if(sizec.intValue()!=1){
	
				sizeM++;
	
				String cid = Integer.toString(((Cluster)clusters.get(i)).getCid());
	
	
				// E.g. folder out, name onto and cid 7 give out/onto_7.owl.
				String subOntologyFileURL = workingDirectory + "/" + ontName + "_"
	                        + cid + ".owl";
	
	            File file = new File(subOntologyFileURL);		    
	            // The old file is deleted before writing. If the write then fails, the run stops
	            // with the error.
	            file.delete();
	            OntModel subOntModel = (OntModel)ontModels.get(i);
	
	            try (FileOutputStream fos = new FileOutputStream(subOntologyFileURL);
	                    BufferedOutputStream bos = new BufferedOutputStream(fos)) {
	                subOntModel.write(bos, "RDF/XML-ABBREV");
	            } catch (IOException e1) {
	                throw new RuntimeException(e1);
	            }
	            // The model is closed after writing, though it stays in the returned list.
	            subOntModel.close();

        	}
			else{
				// sizeN only feeds the console count printed after the loop.
				sizeN++;
				
				// exporter les blocs avec un seul concept
				if(exportBlockswithSingleConcept){
				
		            String cid = Integer.toString(((Cluster)clusters.get(i)).getCid());
		    
		            // No ontology name is used here: cid 7 gives single_7.owl in the given folder.
		            String subOntologyFileURL = workingDirectory + "/" + "single" + "_"
		                                + cid + ".owl";
		            
				    File file = new File(subOntologyFileURL);		    
				    file.delete();
				    OntModel subOntModel = (OntModel)ontModels.get(i);
		    
		            try (FileOutputStream fos = new FileOutputStream(subOntologyFileURL);
		                    BufferedOutputStream bos = new BufferedOutputStream(fos)) {
		                subOntModel.write(bos, "RDF/XML-ABBREV");
		            } catch (IOException e1) {
		                throw new RuntimeException(e1);
		            }
		            subOntModel.close();
			    
				}

			}

		    
        	// Assigned on every pass, so after the loop it equals the final sizeM; with no
        	// clusters it keeps its earlier value.
        	sizeModel = sizeM;
        
        }
        
        // Prints the number of single-concept blocks.
        System.out.println(" Nombre de blocs avec un seul concept: "+sizeN);
        
        return ontModels;
    }
}
