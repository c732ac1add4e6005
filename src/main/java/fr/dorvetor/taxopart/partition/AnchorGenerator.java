package fr.dorvetor.taxopart.partition;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import xobjects.falcon.external.partition.io.AnchorWriter;
import xobjects.falcon.external.partition.util.Anchor;
import xobjects.falcon.external.partition.util.Entity;
import xobjects.falcon.external.partition.util.Mappings;

/**
 * Collects anchors between two entity tables. anchorList only grows: both methods append to it and
 * nothing clears it, so repeated calls can add the same pair again.
 */
public class AnchorGenerator {
    //the algorithm builds a set of anchor (uri1, uri2)
    //between S_BLOCK_I and S_BLOCK_II 
    //when uri1 and uri2 have same descriptions or same local names

    //AnchorII represents the set of Anchor(uri1, uri2) between the
    // Elements uri1 of S_Block_I and the elements uri2 of S_Block_II 
    //computed so far
    private ArrayList anchorList = new ArrayList();
    
   
    //generate the anchors between Source block I and Source block II
    public void generateAnchorII(Hashtable entityTable1, Hashtable entityTable2) {
        
        //for each uri1 in entityTable1
        for (Enumeration e1 = entityTable1.elements(); 
                e1.hasMoreElements();) {
            // A pair is compared by descriptions when both entities have them. An entity with no
            // descriptions is represented by its local name instead. Cost grows as entities1 ×
            // entities2 × descriptions.
            Entity uri1 = (Entity) e1.nextElement();
            ArrayList descs_Uri1 = uri1.getDesc();
            
            //for each uri2 in entityTable2
            for (Enumeration e2 = entityTable2.elements(); 
                    e2.hasMoreElements();) {
                Entity uri2 = (Entity) e2.nextElement();
                ArrayList descs_Uri2 = uri2.getDesc();
                // Reset for each pair, so this method adds at most one anchor per (uri1, uri2).
                boolean found = false;
                
                //compare the description of uri1 against uri2
                //if the descriptions of both are the same (have one descs with same value)
                //create anchor for uri1 and uri2
                if (!descs_Uri1.isEmpty()) {

                    //compare each Desc of uri1 with all desc of uri2 (if they have)
                    //if the 2 desc of uri1 and uri2 have same value, add the pair (uri1, uri2) as anchor
                    for (int i = 0; i < descs_Uri1.size(); i++) {
                        String desc1 = (String) descs_Uri1.get(i);
                        
                        if (!descs_Uri2.isEmpty()) {
                            
                            //if a description is found, search for same description in descs_Uri2
                            for (int j = 0; j < descs_Uri2.size(); j++) {
                                String desc2 = (String) descs_Uri2.get(j);
                                // In this branch underscores are deleted, not turned into spaces:
                                // "red_wine" matches "redwine" but not "red wine".
                                desc1 = desc1.replaceAll("_", "");
                                desc2 = desc2.replaceAll("_", "");
                                // Collapses two or more whitespace characters between word
                                // characters into one space, e.g. "red   wine" becomes "red wine".
                                // Leading and trailing whitespace is kept.
                                desc1 = desc1.replaceAll("\\b\\s{2,}\\b", " ");
                                desc2 = desc2.replaceAll("\\b\\s{2,}\\b", " ");
                                
                                //if same description found, add pair of URI as ANCHOR II
                                if (desc1.equalsIgnoreCase(desc2)) {
                                    found = true;
                                    // Leaves only the j loop. The check on found below then leaves
                                    // the i loop.
                                    break;
                                }
                            }
                        } else {
                            
                            //if no description is available for uri2, compare the description of uri1 with the local name of uri2
                            String desc2 = uri2.getLocalName();
                            desc1 = desc1.replaceAll("_", " ");
                            desc2 = desc2.replaceAll("_", " ");
                            desc1 = desc1.replaceAll("\\b\\s{2,}\\b", " ");
                            desc2 = desc2.replaceAll("\\b\\s{2,}\\b", " ");
                            
                            //if same description found, add pair of URI as ANCHOR II
                            if (desc1.equalsIgnoreCase(desc2)) {
                                found = true;
                            }
                        }                       

                        if (found) {
                            break;
                        }
                    }
                } else {
                    
                    //if no description is available for uri1, compare then the local name of uri1 with descriptions of uri2
                    String desc1 = uri1.getLocalName();

                    if (!descs_Uri2.isEmpty()) {
                        
                        //if a description is found, search for same description in descs_Uri2
                        for (int j = 0; j < descs_Uri2.size(); j++) {
                            String desc2 = (String) descs_Uri2.get(j);
                            // Here underscores become spaces, so a local name "red_wine" matches
                            // the description "red wine".
                            desc1 = desc1.replaceAll("_", " ");
                            desc2 = desc2.replaceAll("_", " ");
                            desc1 = desc1.replaceAll("\\b\\s{2,}\\b", " ");
                            desc2 = desc2.replaceAll("\\b\\s{2,}\\b", " ");
                            if (desc1.equalsIgnoreCase(desc2)) {
                                found = true;
                                break;
                            }
                        }
                    } else {
                        
                        //if no description for uri2 either, compare the local names of uri1 and uri2
                        String desc2 = uri2.getLocalName();
                        desc1 = desc1.replaceAll("_", " ");
                        desc2 = desc2.replaceAll("_", " ");
                        desc1 = desc1.replaceAll("\\b\\s{2,}\\b", " ");
                        desc2 = desc2.replaceAll("\\b\\s{2,}\\b", " ");
                        if (desc1.equalsIgnoreCase(desc2)) {
                            found = true;
                        }
                    }
                }
                if (found) {
                    
                    //create an Anchor with Entity
                    Anchor anchor = new Anchor(uri1.getUri(), uri2.getUri(),uri1,uri2);
                    
                    anchorList.add(anchor);
                }
            }
        }
       
    }
    
  
    //*******************Matching Anchors II******************************//
    
    //mapping with Anchors generated again the Elements on S_Block_I 
    //and S_Block_II based on the given mappings
    
    public void mapping_Anchors(Hashtable entityTable1, Hashtable entityTable2,ArrayList listMappings) {
        
        // Snapshot of the anchors present before this call. Anchors added below are not in it, so
        // a mapping listed twice for one pair yields two anchors.
        ArrayList anchorList2 = (ArrayList) anchorList.clone();
        
        //for each uri1 in S_Block_I, compare each URI of S_Block_II with it
        //if there is a mapping and it is not found in AnchorI, add it in AnchorII
        
        for (Enumeration e1 = entityTable1.elements(); 
                e1.hasMoreElements();) {
            Entity uri1 = (Entity) e1.nextElement();
            String uri1_local=uri1.getUri();
            
            for (Enumeration e2 = entityTable2.elements(); 
                    e2.hasMoreElements();) {
                Entity uri2 = (Entity) e2.nextElement();
                String uri2_local=uri2.getUri();
                boolean anchored=false;
                
                //search for mapping (uri1, uri2) in listMappings
                for(int i=0; i<listMappings.size(); i++){
                    
                    Mappings m = (Mappings) listMappings.get(i);
                    String uri_m1=m.getEntity1();
                    String uri_m2=m.getEntity2();
                   
                    //verify if mapping is not already in AnchorsI (in anchorList2)
                    //if not, then create the Anchor II
                    if(uri1_local.equals(uri_m1)&&uri2_local.equals(uri_m2)){
      
                        for(int k=0;k<anchorList2.size();k++){
                            Anchor anchor2 = (Anchor) anchorList2.get(k);
                            
                            //if the anchor is already in AnchorI
                            if(anchor2.getEntity1().equals(uri1_local)&&anchor2.getEntity2().equals(uri2_local)){
                                anchored=true;
                                break;
                            }
                        }
                        
                        //do not anchor it, it is already Anchored
                        if(!anchored){
                            Anchor anchor = new Anchor(uri1.getUri(), uri2.getUri(),uri1,uri2);
                            anchorList.add(anchor);
                        }
                    }
                    
                }
            }
        }

    }
    /**
     * Returns the field itself, so changes made by the caller also change what writeToFile writes.
     */
    public ArrayList getAnchorList(){ 
        return anchorList; 
    }
    public void writeToFile(String filepath){
    	AnchorWriter aw = new AnchorWriter();
    	aw.write(filepath,anchorList);
    }
}
