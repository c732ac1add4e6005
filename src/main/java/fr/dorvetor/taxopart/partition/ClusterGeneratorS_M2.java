/*
 * Partitions a set of entities into clusters by greedy agglomerative merging and matches each
 * cluster to a cluster of a second, given partition. initClusterTable2 must run before
 * initClusterTable, because initClusterTable reads the second partition to build the
 * cross-partition equivalence weights. initClusterTable also turns links into coupling weights
 * between singleton clusters. executePartitioning then merges clusters by a score that mixes
 * structural strength with anchor weight, and sets aside clusters that grow past half of maxSize
 * or have no partner. After that it merges clusters that share the same best equivalent, writes
 * result.txt and prints the pairs.
 */
package fr.dorvetor.taxopart.partition;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import xobjects.falcon.external.partition.io.ClusterWriter;
import xobjects.falcon.external.partition.util.Anchor;
import xobjects.falcon.external.partition.util.Cluster;
import xobjects.falcon.external.partition.util.Entity;
import xobjects.falcon.external.partition.util.Link;

public class ClusterGeneratorS_M2 {
	/**
	 * Clusters of this partition, keyed by Integer cid; executePartitioning rewrites it in place
	 * and writeToFile outputs it.
	 */
	private Hashtable clusterTable = new Hashtable();
	/**
	 * The other partition, keyed by Integer cid; its clusters' equivalent tables point back to
	 * cids of clusterTable.
	 */
	private Hashtable clusterTable2 = new Hashtable();
	private ArrayList AnchorTempTable = new ArrayList();
	/**
	 * Merging stops growing a cluster once it holds more than maxSize/2 elements (integer
	 * division).
	 */
	private int  maxSize = 0;
	/**
	 * Weight of the structural term against the anchor term in goodness; it is shared by all
	 * instances.
	 */
	private static double alpha = 0.5;
	private int nbrEquivalents = 1;
	/**
	 * Best scores found by the last getBestCluster and getRelatedCluster calls.
	 */
	private double  maxCohesion =0;
	private double  maxCouplage =0;


	public ClusterGeneratorS_M2(int maxSize) {
		this.maxSize = maxSize;
	}

	public Hashtable getClusterTable() {
		return this.clusterTable;
	}

	public void initClusterTable2(Hashtable clusterTable) {
		this.clusterTable2 = clusterTable;
	}


	public void initClusterTable(Hashtable entityTable, Hashtable linkTable, ArrayList anchorList) {
		// Keeps the caller's list itself, not a copy.
		AnchorTempTable = anchorList;
		// Counts every anchor, including those whose second entity belongs to no cluster of
		// clusterTable2. It stays 1 with no anchor, when every equivalence weight is 0.
		nbrEquivalents =  Math.max(1, anchorList.size());

		//create clusters and put a single entity to each cluster
		int cid = 0;

		// Maps each entity URI to its singleton cid; cids run from 0 upward in the Hashtable's
		// enumeration order.
		Hashtable tempTable = new Hashtable();
		Enumeration entities = entityTable.elements();
		while (entities.hasMoreElements()) {
			Entity entity = (Entity) entities.nextElement();
			Cluster cluster = new Cluster(cid);
			cluster.putElement(entity.getUri(), entity);
			clusterTable.put(new Integer(cid), cluster);
			tempTable.put(entity.getUri(), new Integer(cid));
			cid ++;
		}

		//put coupling
		String uri1 = "";
		String uri2 = "";
		double similarity = 0.;
		int cid1;
		int cid2;
		Enumeration links = linkTable.elements();
		while (links.hasMoreElements()) {
			Link link = (Link) links.nextElement();
			uri1 = link.getUri1();
			uri2 = link.getUri2();
			similarity = link.getSimilarity();
			// Both ends of each link must be entities of entityTable, otherwise unboxing the
			// missing cid throws NullPointerException.
			cid1 = ((Integer)tempTable.get(uri1)).intValue();		
			cid2 = ((Integer)tempTable.get(uri2)).intValue();
			Cluster cluster1 = (Cluster) clusterTable.get(new Integer(cid1));
			Cluster cluster2 = (Cluster) clusterTable.get(new Integer(cid2));
			// Coupling is recorded on both sides so either cluster can find the other.
			cluster1.putCoupling(cid2, similarity);
			cluster2.putCoupling(cid1, similarity);		
		}

		//put equivalences
		uri1= "";
		uri2= "";
		similarity= 0.;
		cid1= -1;
		cid2 = -1;
		// Maps each URI of the second partition to the cid of the cluster that holds it.
		Hashtable tempTable2 = new Hashtable();
		Enumeration clusters = clusterTable2.elements();
		while (clusters.hasMoreElements()) {
			Cluster cluster = (Cluster) clusters.nextElement();
			int cidt = cluster.getCid();
			Hashtable elementTable = cluster.getElementTable();
			Enumeration elements = elementTable.elements();
			while (elements.hasMoreElements()) {
				String uri = ((Entity) elements.nextElement()).getUri();
				tempTable2.put(uri, new Integer(cidt));
			}
		}
		for (int i=0; i<anchorList.size(); i++) {
			Anchor anchor = (Anchor) anchorList.get(i);
			uri1 = anchor.getEntity1();
			uri2 = anchor.getEntity2();
			similarity = anchor.getSimilarity();
			// The first anchor end must be an entity of entityTable; the second end may lie
			// outside the second partition, and then the anchor is skipped.
			cid1 = ((Integer)tempTable.get(uri1)).intValue();
			cid2 = -1;
			if ( tempTable2.containsKey(uri2) )
				cid2 = ((Integer)tempTable2.get(uri2)).intValue();
			Cluster cluster1 = (Cluster) clusterTable.get(new Integer(cid1));

			if (cid2 !=-1) {
				Cluster cluster2 = (Cluster) clusterTable2.get(new Integer(cid2));
				/***
				 *    un bloc peut avoir plusieurs equivalents donc il faut donner un poids 
				 *    à toutes les cases du tableau
				 */

				Hashtable equiv1 = cluster1.getEquivalentTable();
				// Weights accumulate per target cluster, so anchors of 0.8 and 0.6 from one
				// cluster to cluster 3 give a weight of 1.4.
				if ( equiv1.containsKey(new Integer(cid2)) ) {
					double sim = ((Double)equiv1.get(cid2)).doubleValue() + similarity;
					cluster1.putEquivalentTable(cid2, sim);		
				}
				else {
					cluster1.putEquivalentTable(cid2, similarity);
				}
				// The same weight is mirrored in the second partition's cluster so both sides stay
				// equal.
				Hashtable equiv2 = cluster2.getEquivalentTable();
				if ( equiv2.containsKey(new Integer(cid1)) ) {
					double sim = ((Double)equiv2.get(cid1)).doubleValue() + similarity;
					cluster2.putEquivalentTable(cid1, sim);		
				}
				else {
					cluster2.putEquivalentTable(cid1, similarity);
				}
			}

		}

	}


	/**
	 * Mixes the link weight per element pair with the anchor weight over a divisor; with cohesion
	 * 3, size 2, equivalence 4 and 10 anchors: 0.5*(3/4)+0.5*(4/10)=0.575.
	 */
	private double goodness(double value, double value2, int size1, int size2, double nbrEquivalents) {

		return alpha * (value / (size1 * size2)) + (1 - alpha) * (value2 / nbrEquivalents);

	}



	/**
	 * Returns the equivalent cid with the largest weight strictly above 0, or -1 if there is none;
	 * on a tie the first key enumerated wins.
	 */
	private int getBestEquivalent(int cid1) {

		int cid2 = -1; 
		double maxEquivalent = 0;

		Cluster cluster = (Cluster) clusterTable.get(new Integer(cid1));		
		Hashtable tempTable = cluster.getEquivalentTable();

		Enumeration keys = tempTable.keys();
		while ( keys.hasMoreElements() ) {
			int tempCid = ((Integer) keys.nextElement()).intValue();
			double equivalent = ((Double) tempTable.get(tempCid)).doubleValue();
			if (maxEquivalent < equivalent) {
				maxEquivalent = equivalent;
				cid2 = tempCid;	
			}
		}

		return cid2;
	}


	/**
	 * Picks the cluster with the highest goodness, using its own cohesion and its best equivalence
	 * weight; it returns -1 when the table is empty or no score is above 0.
	 */
	private int getBestCluster() {

		int cid = -1; 
		double maxGoodness = 0;

		//find the best cluster
		Enumeration clusters = clusterTable.elements();
		while (clusters.hasMoreElements()) {
			Cluster cluster = (Cluster) clusters.nextElement();
			int elementSize = cluster.getElementTable().size();

			double cohesion = cluster.getCohesion();
			double equivalent = 0;
			int bestCid = getBestEquivalent(cluster.getCid());
			if ( bestCid != -1 )
				equivalent = ((Double)cluster.getEquivalentTable().get(new Integer(bestCid))).doubleValue();

			double goodness = goodness(cohesion, equivalent, elementSize, elementSize, nbrEquivalents);

			// A cluster with zero cohesion outranks every other, so such clusters are handled
			// first; among several, the first one enumerated wins.
			if (cohesion ==0)
				goodness = Integer.MAX_VALUE;

			if (maxGoodness < goodness) {
				maxGoodness = goodness;
				cid = cluster.getCid();				
			}
		}

		maxCohesion = maxGoodness;
		return cid;
	}



	/**
	 * Scores each cluster coupled to cid1 by their coupling per element pair plus the neighbour's
	 * weight toward cid1's best equivalent, relative to cid1's own weight; returns -1 if none
	 * scores above 0.
	 */
	private int getRelatedCluster(int cid1) {

		int cid2 = -1; 
		double maxGoodness = 0;


		Cluster cluster = (Cluster) clusterTable.get(new Integer(cid1));		
		int elementsSize1 = cluster.getElementTable().size();

		//find the best equivalent 
		int bestCid = getBestEquivalent(cid1);
		// The divisor is the best equivalence weight, always above zero. It is 1 when the cluster
		// has no equivalent.
		double equivSize = 1;
		if ( bestCid != -1 )
			equivSize= ((Double)cluster.getEquivalentTable().get(new Integer(bestCid))).doubleValue();

		//find the best related cluster
		Hashtable tempTable = cluster.getCouplingTable();
		Enumeration keys = tempTable.keys();
		while ( keys.hasMoreElements() ) {
			double equivalent = 0;
			int tempCid = ((Integer) keys.nextElement()).intValue();
			Cluster tempCluster = (Cluster) clusterTable.get(new Integer(tempCid));
			int elementsSize2 = tempCluster.getElementTable().size();

			double coupling = ((Double) tempTable.get(new Integer(tempCid))).doubleValue();
			// Neighbours with no equivalence to the same target get 0 for the anchor term.
			if ( bestCid != -1 )
				if ( tempCluster.getEquivalentTable().containsKey(new Integer(bestCid))) {
					equivalent = ((Double) tempCluster.getEquivalentTable().get(new Integer(bestCid))).doubleValue();
				}

			// With coupling 2, sizes 2 and 1, neighbour weight 0.5 and equivSize 1:
			// 0.5*(2/2)+0.5*(0.5/1)=0.75.
			double goodness = goodness(coupling , equivalent, elementsSize1, elementsSize2, equivSize);

			if (maxGoodness < goodness) {
				maxGoodness = goodness;
				cid2 = tempCid;
			}
		}

		maxCouplage = maxGoodness;
		return cid2;
	}




	/**
	 * Each cluster ends up either merged into another or set aside; set-aside clusters return to
	 * clusterTable after the loop.
	 */
	public void executePartitioning(String wd) {
		Hashtable removeTable = new Hashtable();
		// Runs until every cluster is set aside or none scores above zero.
		while (clusterTable.size() > 0){

			//find the best cluster
			int cid1 = getBestCluster();
			if (cid1 == -1)
				break;		
			int cid2 = getRelatedCluster(cid1);

			//merge
			while (cid2 !=-1) {
				Cluster cluster1 = (Cluster) clusterTable.get(new Integer(cid1));
				Cluster cluster2 = (Cluster) clusterTable.get(new Integer(cid2));

				//put cluster2 elements in cluster1 elements 
				Enumeration uris = cluster2.getElementTable().keys();
				String uri = "";
				Entity entity = null;
				while (uris.hasMoreElements()) {
					uri = (String)uris.nextElement(); 
					entity = (Entity)cluster2.getElementTable().get(uri);
					cluster1.putElement(uri, entity);
				}

				//update coupling
				Enumeration couplingKeys = cluster2.getCouplingTable().keys();
				Integer tempCid;
				Double tempCoupling;
				while ( couplingKeys.hasMoreElements() ) {
					tempCid = (Integer) couplingKeys.nextElement();
					// Skips cluster2's link back to cluster1 so the merged cluster never couples
					// to itself.
					if ( tempCid.intValue() !=cluster1.getCid() ) {
						tempCoupling = (Double) cluster2.getCouplingTable().get(tempCid);
						if ( cluster1.getCouplingTable().containsKey(tempCid) ) {
							double oldCoupling = ((Double) cluster1.getCouplingTable().get(tempCid)).doubleValue();
							double newCoupling = oldCoupling + tempCoupling.doubleValue();
							cluster1.getCouplingTable().put(tempCid, new Double(newCoupling));
						}
						else {
							cluster1.getCouplingTable().put(tempCid, tempCoupling);
						}
					}
				}

				//update equivalence
				Enumeration equivKeys = cluster2.getEquivalentTable().keys();
				int tempCid2;
				double tempSimilarity;				
				while ( equivKeys.hasMoreElements() ) {
					tempCid2 = ((Integer) equivKeys.nextElement()).intValue();
					tempSimilarity = (Double) cluster2.getEquivalentTable().get(tempCid2);
					if ( cluster1.getEquivalentTable().containsKey(tempCid2) ) {
						double oldSimilarity = ((Double) cluster1.getEquivalentTable().get(tempCid2)).doubleValue();
						double newSimilarity = oldSimilarity + tempSimilarity;
						cluster1.putEquivalentTable(tempCid2, newSimilarity);
					}
					else {
						cluster1.putEquivalentTable(tempCid2, tempSimilarity);
					}

				}

				//update cohesion
				double coupling = ((Double) cluster1.getCouplingTable().get(new Integer(cid2))).doubleValue();
				// For example, cohesions 1 and 0 with a coupling of 2 give a cohesion of 3.
				double cohesion = cluster1.getCohesion() + cluster2.getCohesion() + coupling;
				cluster1.setCohesion(cohesion);

				//remove relation between two clusters
				cluster1.getCouplingTable().remove(new Integer(cid2));

				//remove cluster2
				clusterTable.remove(new Integer(cid2));

				//update other clusters
				Enumeration allClusters = clusterTable.elements();
				while ( allClusters.hasMoreElements() ) {
					Cluster cluster = (Cluster) allClusters.nextElement();
					if ( cluster.getCid() != cid1 && cluster.getCid() !=cid2 ) {
						Hashtable tempTable = cluster.getCouplingTable();
						double coupling1 = 0;
						double coupling2 = 0;
						Double temp1 = (Double)tempTable.get(new Integer(cid1));
						if (temp1 !=null) {
							coupling1 = temp1.doubleValue();
						}
						Double temp2 = (Double)tempTable.get(new Integer(cid2));
						if (temp2 !=null) {
							coupling2 = temp2.doubleValue();
							tempTable.remove(new Integer(cid2));
						}
						// An entry is written only when the sum is nonzero, so clusters with no
						// link to either side gain no entry.
						if (coupling1+coupling2!=0)
							tempTable.put(new Integer(cid1), new Double(coupling1 + coupling2));						 
					}
				}

				// With maxSize 10, a cluster of 6 or more elements is set aside and cut from all
				// couplings and from the other partition's equivalences.
				if ( cluster1.getElementTable().size() >maxSize/2 ) {
					Cluster cluster = (Cluster) clusterTable.get(new Integer(cid1));
					removeTable.put(new Integer(cid1), cluster);
					clusterTable.remove(new Integer(cid1));
					//update other clusters
					Enumeration clusters = clusterTable.elements();
					while (clusters.hasMoreElements()) {
						Cluster clusterTemp = (Cluster) clusters.nextElement();
						clusterTemp.getCouplingTable().remove(new Integer(cid1));
					}
					Enumeration clusters2 = clusterTable2.elements();
					while (clusters2.hasMoreElements()) {
						Cluster clusterTemp = (Cluster) clusters2.nextElement();
						clusterTemp.getEquivalentTable().remove(new Integer(cid1));
					}

					// Leaves cid2 not -1, so the lone-cluster block below is skipped and the outer
					// loop picks again.
					break;
				}

				cid1 = getBestCluster();
				if (cid1 == -1)
					break;
				cid2 = getRelatedCluster(cid1);
			} //end while

			// si la bon cluster est cid1, le mr cid2= -1
			if (cid2 == -1){
				Cluster cluster = (Cluster) clusterTable.get(new Integer(cid1));
				removeTable.put(new Integer(cid1), cluster);
				clusterTable.remove(new Integer(cid1));

				//update other clusters
				Enumeration clusters = clusterTable.elements();
				while (clusters.hasMoreElements()) {
					Cluster clusterTemp = (Cluster) clusters.nextElement();
					clusterTemp.getCouplingTable().remove(new Integer(cid1));

				}
				Enumeration clusters2 = clusterTable2.elements();
				while (clusters2.hasMoreElements()) {
					Cluster clusterTemp = (Cluster) clusters2.nextElement();
					clusterTemp.getEquivalentTable().remove(new Integer(cid1));
				}

				cid1 = getBestCluster();
				// Stops the outer loop when no cluster remains to score.
				if (cid1 == -1)
					break;
				cid2 = getRelatedCluster(cid1);

			}


		}//end of while

		// Set-aside clusters return under their own cids, so clusterTable again holds the whole
		// partition.
		if (removeTable.size() > 0) {
			Enumeration clusters4 = removeTable.elements();
			while (clusters4.hasMoreElements()) {
				Cluster cluster4 = (Cluster)clusters4.nextElement();
				clusterTable.put(new Integer(cluster4.getCid()), cluster4);
			}

		}


		Hashtable removeTable1 = new Hashtable();
		// Both enumerations run over clusterTable itself, so clusters removed below also vanish
		// from them. Hashtable enumerations are not fail-fast, so removing during enumeration does
		// not throw, and the containsKey checks skip clusters already merged away.
		Enumeration clusters3 = clusterTable.elements();
		// Second pass: every cluster with a best equivalent absorbs the other clusters whose best
		// equivalent is the same.
		while (clusters3.hasMoreElements()) {
			Cluster cluster1 =(Cluster)clusters3.nextElement();

			int cid1 = cluster1.getCid();
			int bestCid1 = getBestEquivalent(cid1);
			if ( clusterTable.containsKey(new Integer(cid1)) && bestCid1 != -1  ) {
				Enumeration clusters4 = clusterTable.elements();
				// Running total of the best weight, increased by each absorbed cluster's weight.
				double equivalent1 =  ((Double)cluster1.getEquivalentTable().get(bestCid1)).doubleValue();

				while (clusters4.hasMoreElements()) {
					Cluster cluster2 = (Cluster)clusters4.nextElement();
					int cid2 = cluster2.getCid();
					int bestCid2= getBestEquivalent(cid2);

					if ( (clusterTable.containsKey(new Integer(cid2)) && 

							clusterTable.containsKey(new Integer(cid1))  ) && bestCid2 != -1) {
						double equivalent2 =  ((Double)cluster2.getEquivalentTable().get(bestCid2)).doubleValue();

						// Only elements and that single weight move over; the absorbed cluster's
						// couplings and other equivalents are not carried.
						if (bestCid1 ==bestCid2 && cid1!=cid2){


							equivalent1 = equivalent1 + equivalent2;
							Enumeration uris = cluster2.getElementTable().keys();
							String uri = "";
							Entity entity = null;
							while (uris.hasMoreElements()) {
								uri = (String)uris.nextElement();	    		 
								entity = (Entity)cluster2.getElementTable().get(uri);
								cluster1.putElement(uri, entity);
							}


							cluster1.putEquivalentTable(bestCid1, equivalent1);
							clusterTable.remove(new Integer(cid2));

							// Once too large the cluster leaves clusterTable, so the containsKey
							// check stops further merges into it.
							if ( cluster1.getElementTable().size() >maxSize/2 ) {
								Cluster cluster = (Cluster) clusterTable.get(new Integer(cid1));
								removeTable1.put(new Integer(cid1), cluster);
								clusterTable.remove(new Integer(cid1));
							}

						}  	      		
					}
				}
			}
		}


		// Restores the clusters the second pass set aside.
		if (removeTable1.size() > 0) {
			Enumeration clusters4 = removeTable1.elements();
			while (clusters4.hasMoreElements()) {
				Cluster cluster4 = (Cluster)clusters4.nextElement();
				clusterTable.put(new Integer(cluster4.getCid()), cluster4);
			}
		}


		//ecriture de fichier

		String NomFichier = wd + "/result.txt";

		// Any I/O failure is printed and the console report still runs.
		try 
		{ 
			PrintWriter out = new PrintWriter(new FileWriter (NomFichier)); 
			int equivalent;
			int size1;
			int size2;
			Enumeration clusters =clusterTable.elements();
			while (clusters.hasMoreElements()) {
				Cluster cluster =(Cluster)clusters.nextElement();
				int bestCid= getBestEquivalent(cluster.getCid());
				size1 = cluster.getElementTable().size();
				// Writes five lines per cluster (cid, size, best equivalent, that cluster's size,
				// weight), skipping singletons and clusters with no equivalent.
				if (size1!=1 && bestCid != -1 )
				{    
					// intValue truncates the weight, so 1.9 is written as 1.
					equivalent =  ((Double)cluster.getEquivalentTable().get(new Integer(bestCid))).intValue();
					// The equivalence keys are cids of clusterTable2, so the lookup finds the
					// matched cluster there.
					size2 = ((Cluster)clusterTable2.get(bestCid)).getElementTable().size();
					out.println(cluster.getCid());
					out.println(size1);
					out.println(bestCid);
					out.println(size2);
					out.println(equivalent);
				}

			}
			out.close(); 
		} 
		catch (Exception ex) 
		{ 
			ex.printStackTrace(); 
		}



		// Console report: unlike the file, it also lists singleton clusters that have an
		// equivalent.
		System.out.println("************* les paires de blocs **************");
		System.out.println("");
		System.out.println("|---------------------------------------|");
		System.out.println("| Source|"+" Size"+"\t"+"| Cible"+"\t"+"| Size"+"\t"+"| Equiv"+"\t"+"|");    
		System.out.println("|---------------------------------------|");    


		int size2 ;
		int size1 ;
		int equiv ;
		int bestCid ;
		Cluster cluster;
		Enumeration clusters =clusterTable.elements();
		while (clusters.hasMoreElements()) {
			cluster = (Cluster)clusters.nextElement();
			bestCid= getBestEquivalent(cluster.getCid());
			size1 = cluster.getElementTable().size();
			if (bestCid != -1)
			{	
				equiv =  ((Double)cluster.getEquivalentTable().get(new Integer(bestCid))).intValue();
				size2 = ((Cluster)clusterTable2.get(bestCid)).getElementTable().size();

				System.out.print("| "+cluster.getCid()+"\t");
				System.out.print("| "+ size1+"\t");
				System.out.print("| "+bestCid+"\t");
				System.out.print("| "+size2+"\t");
				System.out.println("| "+equiv+"\t|");  
			}

		}
		System.out.println("|---------------------------------------|");

		System.out.println("");
		System.out.println("************* les blocs sans equivalnets **************"); 
		System.out.println("");

		// Lists clusters with no equivalence weight above zero.
		Enumeration clusters1 = clusterTable.elements();
		while (clusters1.hasMoreElements()) {
			Cluster cluster1 = (Cluster)clusters1.nextElement();	
			int bestCid2 = getBestEquivalent(cluster1.getCid());
			int size = cluster1.getElementTable().size();
			if (bestCid2 == -1)
			{
				System.out.println("S: "+cluster1.getCid()+"  taille: "+size);  		
			}

		} 
	}

	/**
	 * Writes clusterTable in its current state, so the result after partitioning needs
	 * executePartitioning first.
	 */
	public void writeToFile(String filepath) {
		ClusterWriter cw = new ClusterWriter();
		cw.write(filepath, clusterTable);

		System.out.println(clusterTable.size() + " clusters have been written to file.");

	}

}
