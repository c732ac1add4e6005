/*
 * Builds weighted links between pairs of entities for the partitioning step. Entities are first
 * copied into a list by initEntityList. generateLinguisticLink and generateStructuralLink then
 * each fill their own list with links above a cutoff, scaled so the strongest becomes 1.0. combine
 * merges both lists into overallList, which getLinkTable keys by URI pair and writeToFile writes
 * out. The generators must run before combine, and combine before getLinkTable or writeToFile,
 * since those two read only overallList.
 */
package fr.dorvetor.taxopart.partition;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import xobjects.falcon.external.partition.io.LinkWriter;
import xobjects.falcon.external.partition.util.Entity;
import xobjects.falcon.external.partition.util.Link;
import xobjects.falcon.matcher.string.ISub;

public class LinkGenerator {
	private ArrayList entityList = new ArrayList();
	private ArrayList lingList = new ArrayList();
	private ArrayList struList = new ArrayList();	
	private ArrayList overallList = new ArrayList();
	
	/**
	 * Appends every value of the table, so a second call adds the entities again; the table's
	 * enumeration order fixes the pair order the generators use.
	 */
	public void initEntityList(Hashtable entityTable){
		Enumeration entities = entityTable.elements();
		while(entities.hasMoreElements()){
			entityList.add(entities.nextElement());
		}
	}
	
	public ArrayList getOverallList(){
		return overallList;
	}
	
	public Hashtable getLinkTable(){
		Hashtable linkTable = new Hashtable(overallList.size());
		
		int n = overallList.size();
		Link link;
		String key;
		// A later link with the same uri1:uri2 key replaces an earlier one, while the reverse pair
		// B:A gets its own key.
		for(int i=0; i<n; ++i){
			link = (Link)overallList.get(i);
			key = link.getUri1()+":"+link.getUri2();
			linkTable.put(key, link);
		}
		
		return linkTable;
	}
	
	/**
	 * @description builds links between entities whose best description similarity exceeds the linguistic cutoff
	 */
	public void generateLinguisticLink(){
		// Starting the maximum at the cutoff means the normalization below only runs if some link
		// scores above the cutoff.
		double maxSim = Parameters.lingCompCutoff;
		
		Entity entity1, entity2;
		ArrayList list1, list2;		
		int n = entityList.size();
		double sim, temp;
		String desc1, desc2;
		for(int i=0; i<n; ++i){
			entity1 = (Entity)entityList.get(i);
			list1 = entity1.getDesc();
			
			for(int j=i+1; j<n; ++j){
				entity2 = (Entity)entityList.get(j);
				list2 = entity2.getDesc();
								
				//initialize maximum descript similarity
				sim = 0;
				// The pair's similarity is the best ISub score over all description pairs; an
				// entity with no descriptions keeps sim at 0 and gets no link.
				for(int p=0; p<list1.size(); ++p){
					desc1 = (String)list1.get(p);
					
					for(int q=0; q<list2.size(); ++q){
						desc2 = (String)list2.get(q);
						
						temp = ISub.getSimilarity(desc1, desc2);
						
						if(temp>sim) sim = temp;
					}
				}
				if(sim>Parameters.lingCompCutoff){
					Link link = new Link(entity1.getUri(), entity2.getUri(), sim);
					lingList.add(link);
					
					if(sim>maxSim) maxSim = sim;
				}
			}

		}
		//normalize
		if(maxSim>Parameters.lingCompCutoff){
			int n1 = lingList.size();
			Link link;
			// Dividing by the maximum maps the strongest link to 1.0: with cutoff 0.6 and scores
			// 0.8 and 0.7, the links become 1.0 and 0.875.
			for(int i=0; i<n1; ++i){
				link = (Link)lingList.get(i);
				link.setSimilarity(link.getSimilarity()/maxSim);
			}
		}
	}
	
	/**
	 * @description builds links between entities from their levels in the hierarchy, above the structural cutoff
	 */
	public void generateStructuralLink(){
		double maxSim = Parameters.struCompCutoff;
		
		Entity entity1, entity2, tempEntity;
		int level1, level2, level, tempLevel;
		ArrayList parentList1, parentList2;		
		int n = entityList.size();
		int m;
		double sim;
		for(int i=0; i<n; ++i){
			entity1 = (Entity)entityList.get(i);
			level1 = entity1.getLevel();
			parentList1 = entity1.getParentList();
			
			for(int j=i+1; j<n; ++j){
				entity2 = (Entity)entityList.get(j);
				level2 = entity2.getLevel();
				parentList2 = entity2.getParentList();
				
				//if two entities have a parent-child relationship, compute the similarity directly
				if(parentList1.contains(entity2) || parentList2.contains(entity1)){
					//get one of them to calculate sim
					if(level1<level2){
						// The shallower level over the mean of the two levels: levels 2 and 3 give
						// 2*2/5 = 0.8.
						sim = 2.0*level1/(level1+level2);
						if(sim>Parameters.struCompCutoff){
							Link link = new Link(entity1.getUri(), entity2.getUri(), sim);
							struList.add(link);
							
							if(sim>maxSim) maxSim = sim;
						}
					}else{
						sim = 2.0*level2/(level1+level2);
						if(sim>Parameters.struCompCutoff){
							Link link = new Link(entity1.getUri(), entity2.getUri(), sim);
							struList.add(link);
							
							if(sim>maxSim) maxSim = sim;
						}
					}
				}else{
					// Otherwise look for an ancestor in both parent lists that sits above both
					// entities; level keeps the last such ancestor in parentList1's order, and 0
					// means none was found.
					level = 0;
					m = parentList1.size();
					for(int k=0; k<m; ++k){
						tempEntity = (Entity)parentList1.get(k);
						tempLevel = tempEntity.getLevel();
											
						if(parentList2.contains(tempEntity) && tempLevel<level1 && tempLevel<level2){
							level = tempLevel;
						}
					}
					//if level >0 then we find there is an same ancestor, then compute sim between them
					if(level>0){
						// Example: a shared ancestor at level 1 with both entities at level 3
						// gives 2*1/6, about 0.33.
						sim = 2.0*level/(level1+level2);

						if(sim>Parameters.struCompCutoff){
							Link link = new Link(entity1.getUri(), entity2.getUri(), sim);
							struList.add(link);
							
							if(sim>maxSim) maxSim = sim;
						}
					}
				}
			}
		}
		//normalize
		if(maxSim>Parameters.struCompCutoff){
			int n1 = struList.size();
			Link link;
			for(int i=0; i<n1; ++i){
				// Same scaling as the linguistic links, so the strongest structural link becomes
				// 1.0.
				link = (Link)struList.get(i);
				link.setSimilarity(link.getSimilarity()/maxSim);
			}
		}
	}
	
	/**
	 * @description weights links found by both generators into one link; the remaining links are kept as they are
	 */
	public void combine(){
		double lingPercent = Parameters.percentOfLing;
		double struPercent = Parameters.percentOfStru;
		
		int n = lingList.size();
		Link lingLink, struLink;
		double sim;
		for(int i=0; i<n; ++i){
			lingLink = (Link)lingList.get(i);
			
			int m = struList.size();
			for(int j=0; j<m; ++j){
				struLink = (Link)struList.get(j);
				
				// A structural link matches when it joins the same two URIs in either order.
				if((lingLink.getUri1().equals(struLink.getUri1()) && lingLink.getUri2().equals(struLink.getUri2())) || (lingLink.getUri1().equals(struLink.getUri2()) && lingLink.getUri2().equals(struLink.getUri1()))){
					// Both scores are already normalized by their generators; the weights come
					// from Parameters.
					sim = lingPercent*lingLink.getSimilarity()+struPercent*struLink.getSimilarity();
					Link link = new Link(lingLink.getUri1(), lingLink.getUri2(), sim);
					overallList.add(link);
					
					//remove elements
					lingList.remove(i);
					// Stepping i, j and their bounds back keeps the element that shifts into the
					// freed slot from being skipped.
					--i;
					--n;
					struList.remove(j);
					--j;
					--m;
				}
			}
		}
		
		// Links found by only one generator keep their own normalized similarity, without
		// weighting.
		int n1 = lingList.size();
		for(int i=0; i<n1; ++i){
			overallList.add(lingList.get(i));
		}
		
		int n2 = struList.size();
		for(int j=0; j<n2; ++j){
			overallList.add(struList.get(j));
		}	
	}
	
	/**
	 * @description write link list to file which is given by filepath
	 * @param filepath
	 */
	public void writeToFile(String filepath){
		LinkWriter lw = new LinkWriter();
		lw.write(filepath, overallList);		
		System.out.println(overallList.size() + " links have been written to file.");
	}
}
