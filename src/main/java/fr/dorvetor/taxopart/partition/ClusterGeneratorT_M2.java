package fr.dorvetor.taxopart.partition;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import xobjects.falcon.external.partition.io.ClusterWriter;
import xobjects.falcon.external.partition.util.Anchor;
import xobjects.falcon.external.partition.util.Cluster;
import xobjects.falcon.external.partition.util.Entity;
import xobjects.falcon.external.partition.util.Link;

/**
 * Same merge loop as ClusterGeneratorT_M1, but goodness blends coupling per element pair with the
 * anchor similarity each cluster carries, weighted by alpha. Single-element clusters stay in the
 * result.
 */
public class ClusterGeneratorT_M2{
	private Hashtable clusterTable = new Hashtable();
	private int maxSize = 0;
	private static double alpha = 0.5;
	private int nbrEquivalents = 1;

	private double maxCohesion = 0;
	private double maxCouplage = 0;
	private double goodnessOfCluster5 = 0;
	
	public ClusterGeneratorT_M2(int maxSize){
		this.maxSize = maxSize;
	}
	
	public Hashtable getClusterTable(){
		return clusterTable;
	}
	
	/**
	 * nbrEquivalents divides the secondary term in every goodness call. An empty anchorList leaves
	 * it at 1, since every equivalent is then 0.
	 */
	public void initClusterTable(Hashtable entityTable, Hashtable linkTable, ArrayList anchorList){
		//get the number of equivalents
		nbrEquivalents = Math.max(1, anchorList.size());
		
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
		
		// set sim values to those clusters that include equivalent entities
		Anchor anchor;
		double sim;
		// Each anchor adds its similarity to the cluster of its second entity, so an entity named
		// in several anchors accumulates the sum. getEntity2() must be a URI of entityTable, or
		// unboxing the lookup throws.
		for(int i=0; i<anchorList.size();++i){
			anchor = (Anchor) anchorList.get(i);
			uri2 = anchor.getEntity2();
			similarity = anchor.getSimilarity();
			cid1 = ((Integer)tempTable.get(uri2)).intValue();
			cluster1 = (Cluster)clusterTable.get(new Integer(cid1));
			sim = cluster1.getEquivalent()+similarity;
			cluster1.setEquivalent(sim);
		}
	}
	
	/**
	 * alpha weights the two terms. For example, with alpha 0.5, cohesion 3.0 over 2 elements,
	 * equivalent 1.0 and 4 anchors: 0.5*(3.0/4) + 0.5*(1.0/4) = 0.5.
	 */
	private double goodness(double primary, double secondary, int size1, int size2, int size3){		
		return alpha*(primary/(size1*size2))+(1-alpha)*(secondary/size3);
	}
	
	private int getBestCluster(){
		int cid = -1;
		double maxGoodness = 0;
		Enumeration clusters = clusterTable.elements();
		Cluster cluster;
		int elementSize;
		double cohesion, equivalent, goodness;
		while(clusters.hasMoreElements()){
			cluster = (Cluster)clusters.nextElement();
			elementSize = cluster.getElementTable().size();
			cohesion = cluster.getCohesion();
			equivalent = cluster.getEquivalent();
			
			goodness = goodness(cohesion, equivalent, elementSize, elementSize, nbrEquivalents);
			// Zero cohesion ranks a cluster above all others whatever its equivalent, so unmerged
			// clusters are tried first. Returns -1 when nothing scores above 0.
			if(cohesion==0) goodness = Integer.MAX_VALUE;
			
			if(maxGoodness<goodness){
				maxGoodness = goodness;
				cid = cluster.getCid();
			}
		}
		maxCohesion = maxGoodness;
		return cid;
	}
	
	/**
	 * The secondary term uses only the neighbour's equivalent, not cid1's. Returns -1 when cid1
	 * has no couplings.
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
		double coupling, equivalent, goodness;
		Enumeration keys = tempTable.keys();
		while(keys.hasMoreElements()){
			//get cluster information from coupling table
			tempCid = ((Integer)keys.nextElement()).intValue();
			tempCluster = (Cluster)clusterTable.get(new Integer(tempCid));
			elementsSize2 = tempCluster.getElementTable().size();
			coupling = ((Double)tempTable.get(new Integer(tempCid))).doubleValue();
			equivalent = tempCluster.getEquivalent();

			//calculate its coupling goodness
			goodness = goodness(coupling, equivalent, elementsSize1, elementsSize2, nbrEquivalents);
			if(tempCid==5) goodnessOfCluster5 = goodness;
			
			if(maxGoodness<goodness){
				maxGoodness = goodness;
				cid2 = tempCid;
			}
		}
		maxCouplage = maxGoodness;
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

			// Retires clusters that have no neighbour until a pair is merged, which restarts the
			// outer loop, or until no candidate remains.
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
					
					//merge equivalent
					double sim = cluster1.getEquivalent()+cluster2.getEquivalent();
					// Summing keeps each cluster's equivalent equal to the total anchor similarity
					// of its entities.
					cluster1.setEquivalent(sim);
					//merge cohesions
					double coupling = ((Double)cluster1.getCouplingTable().get(new Integer(cid2))).doubleValue();
					// cid2 came from cluster1's coupling table, so this entry is present. The
					// coupling joins the merged cohesion.
					double cohesion = cluster1.getCohesion()+cluster2.getCohesion()+coupling;
					cluster1.setCohesion(cohesion);
											
					//remove cluster2 from cluster1 couplingTable
					cluster1.getCouplingTable().remove(new Integer(cid2));
					//remove cluster2 from clusterTable
					clusterTable.remove(new Integer(cid2));
					
					//merge couplings from the selected clusters (cluster1, cluster2) to other clusters
					Enumeration otherClusters = clusterTable.elements();
					// Redirects every other cluster's coupling to cid2 onto cid1, adding it to any
					// existing coupling to cid1, so tables stay symmetric.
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
						if(coupling1+coupling2==0) continue;
						
						tempTable.put(new Integer(cid1), new Double(coupling1+coupling2));	
					}												
				
					//if the cluster contains more than maxSize/2 elements, move it to removeTable so it is not merged any further
					if(cluster1.getElementTable().size()>maxSize/2){
						// The limit uses integer division: with maxSize 5, clusters of 3 or more
						// elements are frozen. They lose all couplings, so getRelatedCluster never
						// meets a cid missing from clusterTable.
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
			// Frozen and retired clusters come back under their own cid keys.
			Enumeration removed = removeTable.elements();
			Cluster cluster;
			while(removed.hasMoreElements()){
				cluster = (Cluster)removed.nextElement();
				clusterTable.put(new Integer(cluster.getCid()), cluster);
			}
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
