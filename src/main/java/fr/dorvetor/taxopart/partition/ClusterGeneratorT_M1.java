package fr.dorvetor.taxopart.partition;

import java.util.Enumeration;
import java.util.Hashtable;

import xobjects.falcon.external.partition.io.ClusterWriter;
import xobjects.falcon.external.partition.util.Cluster;
import xobjects.falcon.external.partition.util.Entity;
import xobjects.falcon.external.partition.util.Link;

/**
 * Agglomerative clustering: each entity starts in its own cluster, and the pair with the best
 * coupling per element pair is merged until no cluster has a coupled neighbour. Clusters with more
 * than maxSize/2 elements are frozen and not merged again.
 */
public class ClusterGeneratorT_M1{
	private Hashtable clusterTable = new Hashtable();
	private int maxSize = 0;
	
	public ClusterGeneratorT_M1(int maxSize){
		this.maxSize = maxSize;
	}
	
	public Hashtable getClusterTable(){
		return clusterTable;
	}
	
	/**
	 * Each entity gets its own cluster, with consecutive cids from 0, and each link is recorded on
	 * both end clusters. Both URIs of every link must be keys of entityTable; otherwise the cid
	 * lookup returns null and unboxing throws.
	 */
	public void initClusterTable(Hashtable entityTable, Hashtable linkTable){
		int cid = 0;
		Hashtable tempTable = new Hashtable();
		Enumeration entities = entityTable.elements();
		Link link;
		String uri1, uri2;
		double similarity;
		int cid1, cid2;
		Cluster cluster1, cluster2;
		Entity entity;
		while(entities.hasMoreElements()){
			entity = (Entity)entities.nextElement();
			//store entity into cluster table
			Cluster cluster = new Cluster(cid);
			cluster.putElement(entity.getUri(), entity);
			clusterTable.put(new Integer(cid), cluster);
			
			tempTable.put(entity.getUri(), new Integer(cid));
			cid++;
		}
		Enumeration links = linkTable.elements();
		while(links.hasMoreElements()){
			link = (Link)links.nextElement();
			uri1 = link.getUri1();
			uri2 = link.getUri2();
			similarity = link.getSimilarity();
			
			cid1 = ((Integer)tempTable.get(uri1)).intValue();
			cid2 = ((Integer)tempTable.get(uri2)).intValue();
			cluster1 = (Cluster)clusterTable.get(new Integer(cid1));
			cluster2 = (Cluster)clusterTable.get(new Integer(cid2));
			
			cluster1.putCoupling(cid2, similarity);
			cluster2.putCoupling(cid1, similarity);
		}
	}
	
	/**
	 * Average score per element pair. For example, a score of 3.0 between clusters of 2 and 3
	 * elements gives 3.0/6 = 0.5.
	 */
	private double goodness(double score, int size1, int size2){		
		return score/(size1*size2);
	}
	
	/**
	 * Returns -1 when no cluster scores above 0, which includes an empty table. On ties, the first
	 * cluster in the Hashtable's enumeration order wins.
	 */
	private int getBestCluster(){
		int cid = -1;
		double maxGoodness = 0;
		Enumeration clusters = clusterTable.elements();
		Cluster cluster;
		int elementSize;
		double cohesion, goodness;
		while(clusters.hasMoreElements()){
			cluster = (Cluster)clusters.nextElement();
			elementSize = cluster.getElementTable().size();
			cohesion = cluster.getCohesion();
			
			goodness = goodness(cohesion, elementSize, elementSize);
			// A cluster with zero cohesion, such as a fresh single-entity cluster, outranks every
			// scored cluster, so singletons are tried first.
			if(goodness==0) goodness = Integer.MAX_VALUE;
			
			if(maxGoodness<goodness){
				maxGoodness = goodness;
				cid = cluster.getCid();
			}
		}		
		return cid;
	}
	
	/**
	 * Picks the coupled neighbour with the highest coupling per element pair, or returns -1 when
	 * cid1 has no couplings. Every key of the coupling table must still be in clusterTable, which
	 * is why retired clusters are also stripped from all coupling tables.
	 */
	private int getRelatedCluster(int cid1){
		int cid2 = -1;
		double maxGoodness = 0;
		Cluster cluster = (Cluster)clusterTable.get(new Integer(cid1));
		//get size of elements: which is used to calculate goodness
		int elementsSize1 = cluster.getElementTable().size();
		
		Hashtable tempTable = cluster.getCouplingTable();
		int tempCid;
		int elementsSize2;
		Cluster tempCluster;
		double coupling, goodness;
		Enumeration keys = tempTable.keys();
		while(keys.hasMoreElements()){
			//get cluster information from coupling table
			tempCid = ((Integer)keys.nextElement()).intValue();
			tempCluster = (Cluster)clusterTable.get(new Integer(tempCid));
			elementsSize2 = tempCluster.getElementTable().size();
			coupling = ((Double)tempTable.get(new Integer(tempCid))).doubleValue();
			
			//calculate its coupling goodness
			goodness = goodness(coupling, elementsSize1, elementsSize2);
			if(maxGoodness<goodness){
				maxGoodness = goodness;
				cid2 = tempCid;
			}
		}		
		return cid2;
	}
	
	public void executePartitioning(){
		Hashtable removeTable = new Hashtable();
		outloop:
		while(clusterTable.size()>0){
			//get the best cluster and related cluster in clustering table
			int cid1 = getBestCluster();
			if(cid1==-1) break outloop;
			int cid2 = getRelatedCluster(cid1);

			// Retires clusters that have no neighbour, one at a time. It stops when a pair is
			// merged, which restarts the outer loop, or when no candidate is left.
			while(true){
				if(cid2!=-1){
					//merge two clusters
					Cluster cluster1 = (Cluster)clusterTable.get(new Integer(cid1));
					Cluster cluster2 = (Cluster)clusterTable.get(new Integer(cid2));
					//merge element table
					Enumeration uris = cluster2.getElementTable().keys();
					String uri;
					Entity entity;
					while(uris.hasMoreElements()){
						uri = (String)uris.nextElement();
						entity = (Entity)cluster2.getElementTable().get(uri);
						cluster1.putElement(uri, entity);
					}
					
					//merge coupling table, skipping the coupling to cluster1 itself
					Enumeration couplingKeys = cluster2.getCouplingTable().keys();
					Integer tempCid;
					Double tempCoupling, oldCoupling, newCoupling;
					while(couplingKeys.hasMoreElements()){
						tempCid = (Integer)couplingKeys.nextElement();				
						//if cid equals cluster1 cid, ignore it
						if(tempCid.intValue()==cluster1.getCid()) continue;

						tempCoupling = (Double)cluster2.getCouplingTable().get(tempCid);
						//if cluster1 doesn't has coupling with the cluster, put it directly; else, combine coupling
						if(cluster1.getCouplingTable().containsKey(tempCid)){
							oldCoupling = (Double)cluster1.getCouplingTable().get(tempCid);
							newCoupling = oldCoupling+tempCoupling;
							cluster1.getCouplingTable().put(tempCid, new Double(newCoupling));
						}else{
							cluster1.getCouplingTable().put(tempCid, tempCoupling);
						}
					}
					
					//merge cohesions
					double coupling = ((Double)cluster1.getCouplingTable().get(new Integer(cid2))).doubleValue();
					// cid2 was taken from cluster1's coupling table, so this entry exists. The
					// coupling between the two becomes internal cohesion of the merged cluster.
					double cohesion = cluster1.getCohesion()+cluster2.getCohesion()+coupling;
					cluster1.setCohesion(cohesion);
											
					//remove cluster2 from cluster1 couplingTable
					cluster1.getCouplingTable().remove(new Integer(cid2));
					//remove cluster2 from clusterTable
					clusterTable.remove(new Integer(cid2));
					
					//merge couplings from the selected clusters (cluster1, cluster2) to other clusters
					Enumeration otherClusters = clusterTable.elements();
					// Folds each other cluster's coupling to cid2 into its coupling to cid1. This
					// keeps coupling tables symmetric with cluster1's merged table.
					Cluster cluster;
					Hashtable tempTable;
					Double temp1, temp2;
					double coupling1, coupling2;				
					while(otherClusters.hasMoreElements()){
						cluster = (Cluster)otherClusters.nextElement();
						if(cluster.getCid()==cid1 || cluster.getCid()==cid2) continue;
						tempTable = cluster.getCouplingTable();
						coupling1 = 0; coupling2 = 0;

						//get coupling from cluster to cid1
						temp1 = (Double)tempTable.get(new Integer(cid1));

						if(temp1!=null) coupling1 = temp1.doubleValue();
						//remove couplings from cluster to cid2
						temp2 = (Double)tempTable.get(new Integer(cid2));					

						if(temp2!=null){
							coupling2 = temp2.doubleValue();
							tempTable.remove(new Integer(cid2));
						}
						// A cluster coupled to neither gets no entry, so coupling tables hold only
						// nonzero neighbours.
						if(coupling1+coupling2==0) continue;
						
						tempTable.put(new Integer(cid1), new Double(coupling1+coupling2));	
					}												
				
					//if the cluster contains more than maxSize/2 elements, move it to removeTable so it is not merged any further
					if(cluster1.getElementTable().size()>maxSize/2){
						// The limit uses integer division: with maxSize 5 it is 2, so a cluster of
						// 3 elements is frozen. Its couplings are stripped so no later merge can
						// pick it.
						cluster = (Cluster)clusterTable.get(new Integer(cid1));
						removeTable.put(new Integer(cid1), cluster);
						clusterTable.remove(new Integer(cid1));
						
						//remove all couplings related to cid1
						Enumeration remaining = clusterTable.elements();
						Cluster tempCluster;
						while(remaining.hasMoreElements()){
							tempCluster = (Cluster)remaining.nextElement();
							tempCluster.getCouplingTable().remove(new Integer(cid1));
						}
					}
					
					//start again from the best cluster of the updated table
					continue outloop;
				}
				
				//no related cluster: store the cluster into removed cluster table
				//remove its cluster information: remove all couplings related to cid1
				Cluster cluster = (Cluster)clusterTable.get(new Integer(cid1));
				removeTable.put(new Integer(cid1), cluster);
				clusterTable.remove(new Integer(cid1));
				//remove all couplings related to cid1
				Enumeration remaining = clusterTable.elements();
				Cluster tempCluster;
				while(remaining.hasMoreElements()){
					tempCluster = (Cluster)remaining.nextElement();
					tempCluster.getCouplingTable().remove(new Integer(cid1));
				}
				cid1 = getBestCluster();
				if(cid1==-1) break outloop;
				cid2 = getRelatedCluster(cid1);
			}
		}	
		
		//the upper algorithm deletes the clusters that have been included into final clustering table
		//now we need to put the removed cluster to final cluster table
		if(removeTable.size()>0){
			Enumeration removed = removeTable.elements();
			Cluster cluster;
			while(removed.hasMoreElements()){
				cluster = (Cluster)removed.nextElement();
				clusterTable.put(new Integer(cluster.getCid()), cluster);
			}
		}
			
		//remove unconnected clusters (that contain one element) from final clustering table
		Enumeration all = clusterTable.elements();
		int size;
		Cluster cluster;
		while(all.hasMoreElements()){
			cluster = (Cluster)all.nextElement();
			size = cluster.getElementTable().size();
			
			// Entities that were never merged come out as single-element clusters and are dropped
			// from the result.
			if(size==1) clusterTable.remove(new Integer(cluster.getCid()));
		}
	}
			
	/**
	 * @description write cluster table to given file
	 * @param filepath
	 */
	public void writeToFile(String filepath){
		ClusterWriter cw = new ClusterWriter();
		cw.write(filepath, clusterTable);		
		System.out.println(clusterTable.size() + " clusters have been written to file.");
	}
}
