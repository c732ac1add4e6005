/*
 * Scores the clusters of one partitioned ontology against the clusters of another and keeps the
 * pairs that score high enough as block mappings. match first builds anchors, which are pairs of
 * entities with a similarity, from the two entity tables, and adds anchors from a mapping file
 * when a path is given. It then scores every pair of clusters from the stored anchors. A pair's
 * score is the sum of similarities of the anchors joining its entities, divided by both clusters'
 * anchor counts. Pairs above Parameters.matchThreshold become MatchingElements naming per-cluster
 * sub-ontology files.
 */
package fr.dorvetor.taxopart.partition;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import xobjects.falcon.external.partition.util.Anchor;
import xobjects.falcon.external.partition.util.Cluster;
import xobjects.falcon.external.partition.util.Entity;
import xobjects.falcon.post.ElementSet;
import xobjects.falcon.post.MatchingElement;

/**
 * perform block matching between 2 clusters tables
 */

public class BlockMatcher {
    /**
     * Holds one score per cluster pair, with rows in clusterList1 order and columns in
     * clusterList2 order; step2_match rebuilds it on every call.
     */
    private double[][] matrix = null;
    private String ontName1  = null;
    private String ontName2 = null;
    /**
     * Concatenated straight onto file names with no separator added, so any trailing separator
     * must already be in the value.
     */
    private String workingDirectory = null;
    
    public BlockMatcher(String n1, String n2, String wd){
        ontName1 = n1;
        ontName2 = n2;
        workingDirectory = wd;
    }
    
    private ArrayList anchorList = null;
    private ElementSet blockMappingSet = null;
    
    public ArrayList getAnchorList(){
    	return anchorList;
    }
    
    public ElementSet getBlockMappingSet(){
    	return blockMappingSet;
    }
    
    public void match(Hashtable entityTable1, Hashtable entityTable2, 
                       Hashtable clusterTable1, 
                       Hashtable clusterTable2, String urlMappings){
    	
    	// step2_match reads the anchorList field, which only this assignment sets, so calling
    	// step2_match on its own before match fails on a null list.
    	anchorList = step1_anchor(entityTable1, entityTable2, urlMappings);
    	System.out.println("[Block matching][step=1][" + anchorList.size() + 
    			" anchors have been generated]");
    	
    	blockMappingSet = step2_match(clusterTable1, clusterTable2);
    	System.out.println("[Block matching][step=2][" + blockMappingSet.size() + 
    			" block mappings have been generated]");
    }
    
    public ArrayList step1_anchor(Hashtable entityTable1, Hashtable entityTable2, String urlMappings){
        AnchorGenerator generator = new AnchorGenerator();
        generator.generateAnchorII(entityTable1,entityTable2);
    	
        // With a null path, only the anchors generated from the two entity tables are used.
        if (urlMappings != null){
        	//1) parse input mapping file
        	MappingParser r = new MappingParser(urlMappings);
        	r.Parse();
        	
        	//2) generate and add mapping anchors
        	generator.mapping_Anchors(entityTable1, entityTable2, r.getMappings());
        }
        
    	return generator.getAnchorList();
    }

    //Add the similarities of the anchors between couples of clusters and divide it by the total anchor number of these clusters to generate block matching
    public ElementSet step2_match(Hashtable clusterTable1, Hashtable clusterTable2){
    	//I) Build anchorList to anchorTable
        Hashtable anchorTable = new Hashtable(anchorList.size());
        final int n = anchorList.size();
        for(int i=0; i<n; i++){
            Anchor anchor = (Anchor) anchorList.get(i);
            // Anchors are keyed by "entity1:entity2", so a repeated entity pair keeps only the
            // last anchor put, and the counts below see each pair once.
            String uri = anchor.getEntity1()+":"+anchor.getEntity2();
            anchorTable.put(uri,anchor);
        }

        //II) Build clusterTable to clusterList
        final int size1 = clusterTable1.size();
        ArrayList clusterList1 = new ArrayList(size1);
        // Hashtable enumeration order is unspecified; list indices only tie clusters to counter
        // and matrix slots within this call.
        for (Enumeration e = clusterTable1.elements() ; e.hasMoreElements();) {
            Cluster cluster = (Cluster)e.nextElement();
            clusterList1.add(cluster);
        }
        final int size2 = clusterTable2.size();
        ArrayList clusterList2 = new ArrayList(size2);
        for (Enumeration e = clusterTable2.elements() ; e.hasMoreElements();) {
            Cluster cluster = (Cluster)e.nextElement();
            clusterList2.add(cluster);
        }
        
        //III.A) Generate the total anchor number for each cluster
        int[] anchorInClusterList1 = new int[size1];
        int[] anchorInClusterList2 = new int[size2];
        
        // Counts, for each first-side cluster, the anchors whose first entity is one of its
        // members; the second loop does the same for second-side clusters and second entities.
        for(int i=0; i<size1; i++){
            Cluster cluster1 = (Cluster)clusterList1.get(i);
            final Hashtable elementTable1 = cluster1.getElementTable();
            for (Enumeration e1 = elementTable1.elements() ; e1.hasMoreElements();) {
            	final String uri1 = ((Entity) e1.nextElement()).getUri();
                for (Enumeration e2 = anchorTable.elements() ; e2.hasMoreElements();) {
                	final Anchor anchor = (Anchor)e2.nextElement();
                	
                	if (anchor.getEntity1().equals(uri1)){
                		anchorInClusterList1[i]++;
                	}
                }
            }
        }
        
        for(int i=0; i<size2; i++){
        	Cluster cluster2 = (Cluster)clusterList2.get(i);
        	final Hashtable elementTable2 = cluster2.getElementTable();   
        	for (Enumeration e2 = elementTable2.elements() ; e2.hasMoreElements();) {
        		final String uri2 = ((Entity) e2.nextElement()).getUri();
        		
        		for (Enumeration e3 = anchorTable.elements() ; e3.hasMoreElements();) {
        			final Anchor anchor = (Anchor)e3.nextElement();
                	
                	if (anchor.getEntity2().equals(uri2)){
                		anchorInClusterList2[i]++;
                	}
                }
            }    		
    	}

        
        //III) Generate block Mapping set
        matrix = new double[size1][size2];
        for(int i=0; i<size1; i++){
            Cluster cluster1 = (Cluster)clusterList1.get(i);
            final Hashtable elementTable1 = cluster1.getElementTable();
        
            for(int j=0; j<size2; j++){
                Cluster cluster2 = (Cluster)clusterList2.get(j);
                final Hashtable elementTable2 = cluster2.getElementTable();
                
                for (Enumeration e1 = elementTable1.elements() ; e1.hasMoreElements();) {
                    final String uri1 = ((Entity) e1.nextElement()).getUri();
                
                    for (Enumeration e2 = elementTable2.elements() ; e2.hasMoreElements();) {
                        final String uri2 = ((Entity) e2.nextElement()).getUri();
                        final String key = uri1+":"+uri2;
                        
                        // Only anchors going from a cluster1 member to a cluster2 member add to
                        // the pair's sum; the reverse direction is never looked up.
                        Anchor anchor = (Anchor)anchorTable.get(key);
                    
                        if (anchor!=null) {
                        	matrix[i][j] += anchor.getSimilarity();
                    	}
                    }
                }
                
                // An anchor joining the pair counts once in each cluster's total, so the score is
                // at most 0.5 when every similarity is 1: two shared anchors of similarity 1 give
                // 2/(2+2). With 3 and 2 anchors and shared similarities 0.8 and 0.6, the score is
                // 1.4/5 = 0.28. When both counts are 0 the result is NaN, which fails the
                // threshold test below.
                matrix[i][j] = matrix[i][j]/(anchorInClusterList1[i] + anchorInClusterList2[j]);
            }
        }
        
        ElementSet elementSet = new ElementSet();
        for(int i=0;i<size1;i++) {
            for(int j=0;j<size2;j++) {
                // The comparison is strict, so a score equal to the threshold produces no mapping.
                if(matrix[i][j]>Parameters.matchThreshold) {    
                    int cid1 = ((Cluster)clusterList1.get(i)).getCid();
                    int cid2 = ((Cluster)clusterList2.get(j)).getCid();
                    // Each mapping names the two clusters' sub-ontology files, built as directory
                    // + ontology name + "_subonto_" + cluster id + ".xml".
                    String fp1 = workingDirectory+ontName1+"_subonto_"+cid1+".xml";
                    String fp2 = workingDirectory+ontName2+"_subonto_"+cid2+".xml";
                    MatchingElement me = new MatchingElement(fp1, fp2, matrix[i][j]);
                    elementSet.addElement(me);
                }                
            }
        }
         
        return elementSet;
    }
         
}
