package fr.dorvetor.taxopart.partition;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import xobjects.falcon.external.partition.io.ClusterWriter;
import xobjects.falcon.external.partition.util.Anchor;
import xobjects.falcon.external.partition.util.Cluster;
import xobjects.falcon.external.partition.util.Entity;
import xobjects.falcon.external.partition.util.Link;

public class ClusterGeneratorS_M1 {
    private Hashtable clusterTable = new Hashtable();
    private int maxSize = 0;//maximum size (maximal number of entities) of subontology
    /**
     * Highest cid taken from the other ontology's clusters. Cids up to this value belong to
     * mapping clusters, and larger ones to singleton clusters created afterwards.
     * getRelatedCluster and executePartitioning rely on this split. It stays 0 unless
     * equivalentPartitioning has run.
     */
    private int maxMappingCid = 0;
        
    public ClusterGeneratorS_M1(int maxSize) {
            this.maxSize = maxSize; //initiation 
        }
   
    public Hashtable getClusterTable() {
        return clusterTable;
    }
    
    /**
     * Must run after clusters are built, since couplings are found through current cluster
     * membership.
     */
    public void ClusterCoupling(Hashtable linkTable) {
        Hashtable tempTable = new Hashtable();
        for (Enumeration e = clusterTable.elements() ;
                e.hasMoreElements();) {
            Cluster cluster = (Cluster)e.nextElement();
            int cid = cluster.getCid();
            Hashtable elementTable = cluster.getElementTable();
            for(Enumeration e1 = elementTable.elements();e1.hasMoreElements();) {
                String uri1 = ((Entity)e1.nextElement()).getUri();
                // Maps each entity to the cid of its cluster. An entity in several clusters keeps
                // the last one enumerated.
                tempTable.put(uri1, new Integer(cid));
            }
        }
        for(Enumeration e1 = linkTable.elements();e1.hasMoreElements();) {
            Link link = (Link)e1.nextElement();
            String uri1 = link.getUri1();
            String uri2 = link.getUri2();
            double similarity = link.getSimilarity();    
            // Links with an endpoint outside every cluster are ignored. When both ends lie in one
            // cluster, cluster1 and cluster2 are the same object, which then gets a coupling to
            // its own cid.
            if(tempTable.containsKey(uri1) && tempTable.containsKey(uri2)) {
                int cid1 = ((Integer)tempTable.get(uri1)).intValue();
                int cid2 = ((Integer)tempTable.get(uri2)).intValue();
                
                 Cluster cluster1 = (Cluster)clusterTable.get(new Integer(cid1));
                 Cluster cluster2 = (Cluster)clusterTable.get(new Integer(cid2));
                 cluster1.putCoupling(cid2,similarity);
                 cluster2.putCoupling(cid1,similarity);
           }
        }
    }
    
    /**
     * Adds to clusterTable without clearing it, so repeated calls accumulate clusters.
     */
    public void equivalentPartitioning(Hashtable entityTable, Hashtable clusterTable2, 
                                        Hashtable linkTable,final ArrayList anchorList, String wd, int coeffMaxSize){
        int maxCid = 0;
        try {
            String fp = wd+"/bm.txt";
            File output = new File(fp);
            FileWriter out = new FileWriter(output);
            BufferedWriter buffOut = new BufferedWriter(out); 		

        //1) Building clusters through mapping:
            
            //(1) If there exist mapping clusters,get their Maximal cid.  
            for (Enumeration e = clusterTable2.elements() ; e.hasMoreElements();) {
                Cluster cluster = (Cluster)e.nextElement();
                final int cid = cluster.getCid();
                // The maximum covers every cluster of clusterTable2, including those left empty
                // and not stored, so the cids assigned below never collide with any of them.
                if(cid > maxCid) {
                    maxCid = cid;
                }

                //(2) Each mapping cluster's entities set =\bigcup_{i=1}^n (matching entity)_i . 
                Cluster cluster1 = new Cluster(cid);
                final Hashtable elementTable = cluster.getElementTable();

                for (Enumeration e1 = elementTable.elements() ; e1.hasMoreElements();) {
                    final Entity entity1 = (Entity) e1.nextElement();
                    final String uri1 = entity1.getUri();

                    // The mapping cluster takes the other cluster's cid and holds the first entity
                    // of every anchor whose second entity lies in that cluster.
                    for (int i = 0; i < anchorList.size(); i++) {
                        final Anchor anchor = (Anchor) anchorList.get(i);

                        if (anchor.getEntity2().equals(uri1)) {
                            cluster1.putElement(anchor.getEntity1(), anchor.getUri1());
                        }
                    }
                }

                //(3) Put it into cluster table.
                if(cluster1.getElementTable().size() != 0) {
                	//if the partition is equivalent, let the max size of a cluster be its entity number times coeffMaxSize
                	if(coeffMaxSize > 0)
                		cluster1.setPreferredSize(cluster.getElementTable().size() * coeffMaxSize);
                	
                    // Only non-empty mapping clusters are kept, and only their cids are written to
                    // bm.txt.
                    clusterTable.put(new Integer(cid),cluster1);
                    buffOut.write(cid+"\n");
                }
            }
            maxMappingCid = maxCid;  
            maxCid++;
          //2) Building clusters for entities that do not belong to any couple existing in the mapping. 
            String namespace = "http://www.geneontology.org/formats/oboInOwl#";  
        	for (Enumeration e1 = entityTable.elements() ; e1.hasMoreElements();) {	
    			boolean anchored = false;
    			Entity entity = (Entity) e1.nextElement();
    			final String uriE = entity.getUri();
    			final String space = entity.spaceName();
     		
        		for (int i = 0; i < anchorList.size(); i++) {
        			final Anchor anchor = (Anchor) anchorList.get(i);
        			if (anchor.getEntity1().equals(uriE)) {  
        				anchored = true;
        				break;
        			}
        		}

        		// Entities that are never an anchor's first entity, and lie outside the oboInOwl
        		// namespace, become singleton clusters with cids from maxMappingCid + 1 upward.
        		if (!anchored && !namespace.equals(space)) {
        			final Cluster cluster = new Cluster(maxCid);
        			cluster.putElement(uriE, entity);

        			if (cluster.getElementTable().size() != 0) {
        				clusterTable.put(new Integer(maxCid), cluster);
        			}//end if
        			maxCid++;
        		}
        	}//end for

        //3) Clusters coupling
            ClusterCoupling(linkTable);  

            buffOut.close();  
        } catch(IOException ex1) {
            // An I/O failure would leave the remaining clusters and the coupling step undone, so
            // it stops the run.
            throw new RuntimeException(ex1);
        }
    }

        //Goodness is evaluated through coupling divided by the product of the entity numbers
        private double goodness(double value,int c1Size,int c2Size) {
            // Sizes are multiplied as int. Example: value 6 with sizes 3 and 3 gives 6/9, about
            // 0.67. An empty cluster makes the divisor 0, giving Infinity or NaN.
            return value/(c1Size*c2Size);
        }
 
    /**
     * get the Cluster having best goodness
     */
    private int getBestCluster() { 
        int cid = -1;
        double maxGoodness = 0.0;
        for (Enumeration e = clusterTable.elements() ;
                e.hasMoreElements();) {
            Cluster cluster = (Cluster)e.nextElement();
            int elementSize = cluster.getElementTable().size();
            double cohesion = cluster.getCohesion();
            double goodness = goodness(cohesion,elementSize,elementSize);
            
            // Zero cohesion, as in a singleton, is lifted to Integer.MAX_VALUE so such clusters
            // are picked before any other. Ties go to the first cluster in enumeration order
            // because the test below is strict.
            if(goodness==0) {//cluster without cohesion, goodness treated as infinite
            	goodness=Integer.MAX_VALUE;
            }            

            if(maxGoodness< goodness) {
                maxGoodness = goodness;
                cid = cluster.getCid();
            }
        }
        return cid; //cluster id having highest goodness 
    }
 
    /**
     * get a cluster that has highest goodness on coupling
     * @param cid1 - cluster id
     */
    private int getRelatedCluster(int cid1) { 
        int cid2 = -1;
        double maxGoodness = 0.0;
        
        Cluster cluster = (Cluster)clusterTable.get(new Integer(cid1));
        //input cluster id has how many entities
        final int elementsSize1 = cluster.getElementTable().size();
        //couplings of the input cluster with other clusters
        Hashtable tempTable = cluster.getCouplingTable();
        
        for (Enumeration e2 = tempTable.keys() ; e2.hasMoreElements();) {
            int tempCid = ((Integer)e2.nextElement()).intValue();
            if (clusterTable.containsKey(new Integer(tempCid))) {
                Cluster tempCluster = (Cluster)clusterTable.get(new Integer(tempCid));
                int elementsSize2 = tempCluster.getElementTable().size();
                double coupling = ((Double)tempTable.get(new Integer(tempCid))).doubleValue();
                double goodness = goodness(coupling, elementsSize1, elementsSize2);
                
                //two mapping clusters are never merged together
                if(((cid1 <= maxMappingCid) && (tempCid > maxMappingCid)) || (tempCid <= maxMappingCid && cid1 > maxMappingCid) || (cid1 > maxMappingCid && tempCid > maxMappingCid)){
                	if(maxGoodness < goodness) {
                		maxGoodness = goodness;
                		cid2 = tempCid;
                	}
                }
            }
        }
        return cid2; //return cid of cluster that has highest goodness
    }
 
    /**
     * execute cluster partition by repeatedly merging the best cluster with its most related cluster
     */
    public void executePartitioning() {

        //get the cluster to be removed from current clusterTable        
        Hashtable removeTable = new Hashtable();
        
        //update each cluster
        while(clusterTable.size()>0) {     
            //S1: find cluster1          
            int cid1 = getBestCluster();
            // Each pass removes at least one cluster from clusterTable, either merged away or
            // frozen, so the loop ends. -1 means no cluster scores above 0, and the remaining
            // clusters stay as they are.
            if(cid1==-1) {
            	break;
            }
            
            //S2: find cluster2
            int cid2 = getRelatedCluster(cid1);
            
            if(cid2 != -1){
            	//if cid1 is equivalent cluster and cid2 is not equivalent, let cid1 = cid2 and cid2 = cid1
            	if(cid1 > maxMappingCid &&  cid2 <= maxMappingCid){
            		int temp = cid1;
            		cid1 = cid2;
            		cid2 = temp;
            	}
            
            	Cluster cluster1 = (Cluster)clusterTable.get(new Integer(cid1));
            	Cluster cluster2 = (Cluster)clusterTable.get(new Integer(cid2));
        
            	//put cluster2's entities into cluster1
            	for (Enumeration e4 = cluster2.getElementTable().keys() ; e4.hasMoreElements();) {
            		String uri = (String)e4.nextElement();
            		Entity entity = (Entity)(cluster2.getElementTable().get(uri)); 
            		cluster1.putElement(uri,entity);
            	}       
       
            	//update coupling table for cluster1
                
            	for (Enumeration e5 = cluster2.getCouplingTable().keys() ; e5.hasMoreElements();) {
            		Integer tempCid = (Integer)e5.nextElement();
            		// cluster2 may hold a coupling to cluster1, and copying it would give cluster1
            		// a coupling to itself.
            		if(tempCid.intValue()!=cluster1.getCid()) { //skip the coupling with cluster1 itself
            			Double tempCoupling = (Double)cluster2.getCouplingTable().get(tempCid); //get coupling value
            			//if cluster1 is already coupled with this cluster, add the couplings
            			if(cluster1.getCouplingTable().containsKey(tempCid)) {
            				double oldCoupling = ((Double)cluster1.getCouplingTable().get(tempCid)).doubleValue();
            				double newCoupling = oldCoupling + tempCoupling.doubleValue();
            				cluster1.getCouplingTable().put(tempCid,new Double(newCoupling));
            			} else {
            				cluster1.getCouplingTable().put(tempCid,tempCoupling);
            			}
            		}
            	}
            
            	//update cohesion value for cluster1
            	double coupling = ((Double)cluster1.getCouplingTable().get(new Integer(cid2))).doubleValue();      
            	double cohesion = cluster1.getCohesion()+cluster2.getCohesion()+coupling;
            	cluster1.setCohesion(cohesion); //revise cohesion value   
        
            	cluster1.getCouplingTable().remove(new Integer(cid2)); //remove coupling with cluster2
            	clusterTable.remove(new Integer(cid2)); //in the same cluster
            	// Folds every other cluster's coupling to cid2 into its entry for cid1, keeping
            	// couplings symmetric. A sum of 0 leaves no entry.
            	for(Enumeration e6 = clusterTable.elements();e6.hasMoreElements();) {
            		Cluster cluster = (Cluster)e6.nextElement(); 
            		if(cluster.getCid()!=cid1 && cluster.getCid()!=cid2) {
            			Hashtable tempTable = cluster.getCouplingTable();
            			double coupling1 = 0.0;
            			double coupling2 = 0.0;
            			Double temp1 = (Double)tempTable.get(new Integer(cid1));
            			if(temp1!=null) {     
            				coupling1 = temp1.doubleValue();
            			}
    
            			Double temp2 = (Double)tempTable.get(new Integer(cid2));
            			if(temp2!=null) {
            				coupling2 = temp2.doubleValue();
            				tempTable.remove(new Integer(cid2));
            			}
        
            			if((coupling1+coupling2)!=0.0) {
            				tempTable.put(new Integer(cid1),new Double(coupling1+coupling2));
            			} 
            		}
            	}
               
            	//check whether the cluster size is larger than predefined
            	//if the size is larger, then move it to the removeTable
                
            	if(cluster1.getPreferredSize() > 0) {
            		// A cluster is frozen once it holds more than half its preferred size, using
            		// integer division: a preferred size of 7 freezes it at 4 entities. Frozen
            		// clusters leave clusterTable and every coupling to them is dropped, so
            		// nothing merges into them again.
            		if(cluster1.getElementTable().size() > (cluster1.getPreferredSize() / 2)) {
            			Cluster cluster = (Cluster)clusterTable.get(new Integer(cid1));
            			removeTable.put(new Integer(cid1),cluster); //put it to the removeTable                
            			clusterTable.remove(new Integer(cid1));
        
            			for(Enumeration e7 = clusterTable.elements();e7.hasMoreElements();) {
            				Cluster tempCluster = (Cluster)e7.nextElement();
            				tempCluster.getCouplingTable().remove(new Integer(cid1));
            			}          
            		}
            	} else {
            		// Without a preferred size the limit is maxSize / 2. For example, maxSize 100
            		// freezes a cluster at 51 entities.
            		if(cluster1.getElementTable().size() > (maxSize / 2)) {
            			Cluster cluster = (Cluster)clusterTable.get(new Integer(cid1));
            			removeTable.put(new Integer(cid1),cluster);
            			clusterTable.remove(new Integer(cid1));              
            			for(Enumeration e8 = clusterTable.elements();e8.hasMoreElements();) {
            				Cluster tempCluster = (Cluster)e8.nextElement();
            				tempCluster.getCouplingTable().remove(new Integer(cid1));
            			}                        
            		}
            	}
            	continue;
            }
            //not find a cluster related to cluster1, ignore it    
            Cluster cluster = (Cluster)clusterTable.get(new Integer(cid1));
            removeTable.put(new Integer(cid1),cluster);
            clusterTable.remove(new Integer(cid1));
                for(Enumeration e9 = clusterTable.elements();e9.hasMoreElements();) {
                Cluster tempCluster = (Cluster)e9.nextElement();
                tempCluster.getCouplingTable().remove(new Integer(cid1));
            }
        }  
            
        //end while
        //add removeTable to current clusterTable for output
        if(removeTable.size()>0) {
            // Frozen clusters rejoin clusterTable for output. Clusters merged into others are
            // gone.
            for(Enumeration e10 = removeTable.elements();e10.hasMoreElements();) {
                Cluster cluster = (Cluster)e10.nextElement();
                clusterTable.put(new Integer(cluster.getCid()),cluster);
            }
        }
    }
       
    /**
     * write cluster data to a file
     * @param filepath - path of output file
     */
    public void writeToFile(String filepath) {
        ClusterWriter cw = new ClusterWriter();
        cw.write(filepath, clusterTable);
        System.out.println(clusterTable.size()+" clusters have been written to file.");
    }
}
