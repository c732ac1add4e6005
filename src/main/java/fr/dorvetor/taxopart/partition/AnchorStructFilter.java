package fr.dorvetor.taxopart.partition;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import xobjects.falcon.external.partition.io.AnchorWriter;
import xobjects.falcon.external.partition.util.Anchor;
import xobjects.falcon.external.partition.util.Entity;
import xobjects.falcon.matcher.string.ISub;

/**
 * Filters candidate anchors by comparing the neighborhoods (parents, children and siblings) of
 * both entities. Accepted anchors accumulate in anchorList, and their source URIs accumulate in
 * anchorsBloc, grouped by the target's space name.
 */
public class AnchorStructFilter {
	private ArrayList<Anchor> anchorList = new ArrayList<Anchor>();
	private int depth = 1;
	private String logDirectory;
	private HashMap<String, ArrayList<String>> anchorsBloc = new HashMap<String, ArrayList<String>>();
	private boolean anchorsInNeighbor = false;

	public AnchorStructFilter(int depth,String logDirectory) {
		this.depth = depth;
		this.logDirectory=logDirectory;
	}

	/**
	 * Runs step 2 when anchorsInNeighbor is true, otherwise step 1. The caller's anchorsBloc and
	 * filterAnchorList are adopted, so accepted anchors are appended to the caller's own objects.
	 */
	public void generateAnchor(ArrayList<Anchor> anchorList, double thresholds, boolean anchorsInNeighbor, HashMap<String, ArrayList<String>> anchorsBloc, ArrayList<Anchor> filterAnchorList ){
		this.anchorsInNeighbor=anchorsInNeighbor;
		this.anchorsBloc=anchorsBloc;
		this.anchorList=filterAnchorList;
		this.generateAnchor(anchorList, thresholds);
		
	}
	
	/**
	 * Called directly, this uses whatever mode, anchorsBloc and result list the instance already
	 * holds.
	 */
	public void generateAnchor(ArrayList<Anchor> anchorList,double thresholds) {
		
		// An IOException stops the run, since the anchors accepted before it would be partial.
		try {
			//Building an map of the set of anchors for processing
			HashMap<Entity, ArrayList<Entity>> anchorMap = new HashMap<Entity, ArrayList<Entity>>();
			// Groups candidates by target entity. Keys match through Entity's equals and hashCode,
			// and a repeated pair adds the same source entity twice.
			for (int i = 0; i < anchorList.size(); i++) {
				Anchor anchor=anchorList.get(i);
				if (anchorMap.containsKey(anchor.getUri2())){
					anchorMap.get(anchor.getUri2()).add(anchor.getUri1());
				}
				else {
					ArrayList<Entity> listEntity=new ArrayList<Entity>();
					listEntity.add(anchor.getUri1());
					anchorMap.put(anchor.getUri2(), listEntity);
				}
			}
			//Initialization of some local variable
			ArrayList<Entity> scEntity2=new ArrayList<Entity>(); //The set of neighbors of an entity2
			ArrayList<Entity> listEntity=new ArrayList<Entity>();
			// These values carry state across candidates and targets, so they must be reset after
			// each candidate and each target.
			int maxIndex=-1;
			double similarity=0.0;
			double nbCommon = 0.0;
			int intersection=0;
			double tempSim=0.0;
			boolean trueAnchor=false;
			
			//First Step of anchor filtering: here, the computation of the Structural Cotopy is done within space fragments considering only the initial set of anchors
			if (!anchorsInNeighbor){
				HashMap<String,ArrayList<String>> buffwMap= new HashMap<String,ArrayList<String>>();
				// FileWriter without append replaces any earlier logSC1.txt.
				BufferedWriter buffw=new BufferedWriter(new FileWriter(logDirectory+"/logSC1.txt"));
				Iterator<Entity> it = anchorMap.keySet().iterator();
				//For a target entity (entity 2), we will search the best entity (entity 1) to deduce the best anchor among the entity 2 anchors 
				while(it.hasNext()){
					Entity entity2=it.next();
					
					ArrayList<String> buffwList;
					//Management of the buffer of the log file for each fragment.
					if (!buffwMap.isEmpty() && buffwMap.containsKey(entity2.spaceName())){
						buffwList=buffwMap.get(entity2.spaceName());
						buffwList.add("Entity 2 = "+entity2.getUri()+"\n");
					}
					else{
						buffwList=new ArrayList<String>();
						buffwList.add("Entity 2 = "+entity2.getUri()+"\n");
						buffwMap.put(entity2.spaceName(), buffwList);
					}
					//////////////////////////////////////////////////////////////////////
					//Calculating Semantic Cotopy of entity2
					scEntity2=calculateSc(entity2);
					buffwList.add("SC(Entity 2) : \n");
					for(Entity scE2:scEntity2){
						buffwList.add(scE2.getLocalName()+" || ");
					}
					buffwList.add("\n");
					
					
					// Never null and never empty, since every key was inserted with one source
					// entity.
					listEntity=anchorMap.get(entity2);
					//If the entity 2 has many anchors(entity,entity2) with different entities(entity)
					if(listEntity.size()>1){
						for(int i=0;i<listEntity.size();i++){
							buffwList.add("\nEntity 1 = "+listEntity.get(i).getUri()+"\n");
							//Calculating Semantic Cotopy of entity1
							ArrayList<Entity> scEntity1 = calculateSc(listEntity.get(i));
							buffwList.add("SC(Entity 1) : \n");
							for(Entity scE1:scEntity1){
								buffwList.add(scE1.getLocalName()+" || ");
							}
							buffwList.add("\n");
							buffwList.add("Calculating the SC measure : \n");
							for (int j = 0; j < scEntity2.size(); j++) {
								for (int k = 0; k < scEntity1.size(); k++) {
									double sim=getEntitySimilarity(scEntity1.get(k), scEntity2.get(j));
									//Verify that entity1 is a real anchor
									if (sim==1.0){
										trueAnchor=true;
									}
									//If this is a good possibility of anchor, then another check according to the Semantic Cotopy method.
									if(sim>=Parameters.lingCompCutoff){
										buffwList.add(scEntity1.get(k).getLocalName()+" <==> "+scEntity2.get(j).getLocalName()+"  Sim = "+sim+"\n");
										intersection++;
									}
								}
							}
							
							//Calculating the SC measure
							if (trueAnchor){
								// Only reached when at least one pair matched exactly, so the
								// divisor is never zero. Example: sizes 3 and 4 with 2 pairs at or
								// above the cutoff give 2/7 ≈ 0.286.
								tempSim=(double)intersection/(scEntity1.size()+scEntity2.size());
							}
							buffwList.add("Nb Common = "+intersection+"   Size(SC(Entity1)) = "+scEntity1.size()+"   Size(SC(Entity2)) = "+scEntity2.size()+"   Semantic Cotopy Mesure = "+tempSim+"\n");
							
							//Memorize the best thing 
							if (tempSim>similarity){
								similarity=tempSim;
								nbCommon=intersection;
								maxIndex=i;
							}
							//Reinitialization
							intersection=0;
							tempSim=0.0;
							trueAnchor=false;
						}
						buffwList.add("**********************************************************************\n\n");
						
						//Validating the best correspondance with the similarity threshold of number of common neighbors and the Semantic cotopy 
						if(maxIndex!=-1 && nbCommon>=thresholds){
							Anchor anchor= new Anchor(listEntity.get(maxIndex).getUri(), entity2.getUri(), listEntity.get(maxIndex), entity2);
							this.anchorList.add(anchor);
							//Incremental structure of each entity2 having a similar entity1 (with the first step, the number of possible correspondence could be more than one)
							//in order to use it in the next steps
							addToAnchorsBloc(entity2.spaceName(), listEntity.get(maxIndex).getUri());
						}
					}
					//If the entity 2 has only one anchor with one entity(entity1)
					else {
						buffwList.add("\nEntity 1-1 = "+listEntity.get(0).getUri()+"\n");
						//Calculating Semantic Cotopy of entity1
						ArrayList<Entity> scEntity1 = calculateSc(listEntity.get(0));
						buffwList.add("SC(Entity 1) : \n");
						for(Entity scE1:scEntity1){
							buffwList.add(scE1.getLocalName()+" || ");
						}
						buffwList.add("\n");
						buffwList.add("Calculating the SC measure : \n");
						for (int j = 0; j < scEntity2.size(); j++) {
							for (int k = 0; k < scEntity1.size(); k++) {
								double sim=getEntitySimilarity(scEntity1.get(k), scEntity2.get(j));
								//Verify that entity1 is a real anchor
								if (sim==1.0){
									trueAnchor=true;
								}
								//If this is a good possibility of anchor, then another check according to the Semantic Cotopy method.
								if(sim>=Parameters.lingCompCutoff){
									buffwList.add(scEntity1.get(k).getLocalName()+" <==> "+scEntity2.get(j).getLocalName()+"  Sim = "+sim+"\n");
									intersection++;
								}
							}
						}
						//Calculating the SC measure
						if (trueAnchor){
							tempSim=(double)intersection/(scEntity1.size()+scEntity2.size());
						}
						nbCommon=intersection;
						buffwList.add("Nb Common = "+intersection+"   Size(SC(Entity1)) = "+scEntity1.size()+"   Size(SC(Entity2)) = "+scEntity2.size()+"   Semantic Cotopy Mesure = "+tempSim+"\n");
						buffwList.add("**********************************************************************\n\n");
						
						//Validating the correspondance with the similarity threshold of number of common neighbors and the Semantic cotopy 
						if(nbCommon>=thresholds && tempSim>0){
							Anchor anchor= new Anchor(listEntity.get(0).getUri(), entity2.getUri(), listEntity.get(0), entity2);
							this.anchorList.add(anchor);
							//Incremental structure of each entity2 having a similar entity1  in order to use it in the next steps
							addToAnchorsBloc(entity2.spaceName(), listEntity.get(0).getUri());
						}
						
					}
					//Reinitialization
					scEntity2.clear();
					listEntity.clear();
					maxIndex=-1;
					similarity=0.0;
					nbCommon = 0.0;
					intersection=0;
					tempSim=0.0;
					trueAnchor=false;
				}
				//writing to the log file for each fragment
				Iterator<String> itw = buffwMap.keySet().iterator();
				while(itw.hasNext()){	
					buffw.write("======================================================================\n");
					String namespace=itw.next();
					buffw.write("Block NameSpace : "+namespace+"\n");
					buffw.write("======================================================================\n\n");
					for(String line:buffwMap.get(namespace)){
						buffw.write(line);
					}
				}
				// Inside this method, anchorList is the parameter, not the field, so this logs the
				// number of candidate anchors rather than the accepted ones.
				buffw.write("AnchorMapsize = "+anchorMap.keySet().size()+"\n");
				buffw.write("AnchorListsize = "+anchorList.size()+"\n");
				buffw.close();
			}
		/////////////////////////////////////////////////////////////////////////////////////////////
			
			//Second Step of anchor filtering: here, the computation of the Structural Cotopy is done within space fragments considering only 
			//the initial set of anchors and the incremental additions in anchorsBloc during this second step. In addition to the first step, 
			//we considered here the anchors from the neighborhood of each entity. This step is repeated until no new anchor is found 
			if (anchorsInNeighbor){
				int nfile=0;
				int anchorListSize=0;
				boolean newPhase=true;
			while(newPhase){
				HashMap<String,ArrayList<String>> buffwMap= new HashMap<String,ArrayList<String>>();
				BufferedWriter buffw=new BufferedWriter(new FileWriter(logDirectory+"/logSC2_"+nfile+".txt"));	
				Iterator<Entity> it = anchorMap.keySet().iterator();
				anchorListSize=this.anchorList.size();
				while(it.hasNext()){
					Entity entity2=it.next();
					
					// Already anchored target entities are skipped. The match compares each
					// anchor's getEntity2() with this entity's URI.
					if (entityInAnchorList(entity2,this.anchorList)){
					}
					else{
						ArrayList<String> buffwList;
						if (!buffwMap.isEmpty() && buffwMap.containsKey(entity2.spaceName())){
							buffwList=buffwMap.get(entity2.spaceName());
							buffwList.add("Entity 2 = "+entity2.getUri()+"\n");
						}
						else{
							buffwList=new ArrayList<String>();
							buffwList.add("Entity 2 = "+entity2.getUri()+"\n");
							buffwMap.put(entity2.spaceName(), buffwList);
						}
						//////////////////////////////////////////////////////////////////////
						scEntity2=calculateSc(entity2);
						buffwList.add("SC(Entity 2) : \n");
						for(Entity scE2:scEntity2){
							buffwList.add(scE2.getLocalName()+" || ");
						}
						buffwList.add("\n");
						
						// Unlike step 1, this list is not cleared afterwards, because later passes
						// read the same map entries again.
						listEntity=anchorMap.get(entity2);
						if(listEntity.size()>1){
							for(int i=0;i<listEntity.size();i++){
								buffwList.add("\nEntity 1 = "+listEntity.get(i).getUri()+"\n");
								ArrayList<Entity> scEntity1 = calculateSc(listEntity.get(i));
								buffwList.add("SC(Entity 1) : \n");
								for(Entity scE1:scEntity1){
									buffwList.add(scE1.getLocalName()+" || ");
								}
								buffwList.add("\n");
								buffwList.add("Calculating the SC measure : \n");
								//Anchors already counted for this entity
								ArrayList<String> newAnchors= new ArrayList<String>();
								for (int k = 0; k< scEntity1.size(); k++) {
									// If entity2's space has no anchorsBloc entry, nothing is
									// counted and the candidate scores 0.
									if (!elementInList(scEntity1.get(k).getUri(), newAnchors) && anchorsBloc.containsKey(entity2.spaceName())){
										ArrayList<String> anchorsInBloc= anchorsBloc.get(entity2.spaceName());
										for(String anc:anchorsInBloc){
											if (anc.equals(scEntity1.get(k).getUri())){
												newAnchors.add(scEntity1.get(k).getUri());
												trueAnchor=true;
												buffwList.add(scEntity1.get(k).getLocalName()+"\n");
												intersection++;
												break;
											}
										}
									}
								}
								
								if (trueAnchor){
									tempSim=(double)intersection/(scEntity1.size()+scEntity2.size());
								}
								buffwList.add("Nb Common = "+intersection+"   Size(SC(Entity1)) = "+scEntity1.size()+"   Size(SC(Entity2)) = "+scEntity2.size()+"   Semantic Cotopy Mesure = "+tempSim+"\n");
								
								if (tempSim>similarity){
									similarity=tempSim;
									nbCommon=intersection;
									maxIndex=i;
								}
								//Reinitialization
								intersection=0;
								tempSim=0.0;
								trueAnchor=false;
								
							}
							buffwList.add("**********************************************************************\n\n");
							
							//Validation of the best candidate anchor
							if(maxIndex!=-1 && nbCommon>=thresholds){
								Anchor anchor= new Anchor(listEntity.get(maxIndex).getUri(), entity2.getUri(), listEntity.get(maxIndex), entity2);
								this.anchorList.add(anchor);
								addToAnchorsBloc(entity2.spaceName(), listEntity.get(maxIndex).getUri());
							}
						}
						else {
							buffwList.add("\nEntity 1-1 = "+listEntity.get(0).getUri()+"\n");
							ArrayList<Entity> scEntity1 = calculateSc(listEntity.get(0));
							buffwList.add("Calculating the SC measure : \n");
							for(Entity scE1:scEntity1){
								buffwList.add(scE1.getLocalName()+" || ");
							}
							buffwList.add("\n");
							//Anchors already counted for this entity
							ArrayList<String> newAnchors= new ArrayList<String>();
							buffwList.add("SC(Entity 1) : \n");
							for (int k = 0; k< scEntity1.size(); k++) {
								if (!elementInList(scEntity1.get(k).getUri(), newAnchors) && anchorsBloc.containsKey(entity2.spaceName())){
									ArrayList<String> anchorsInBloc= anchorsBloc.get(entity2.spaceName());
									for(String anc:anchorsInBloc){
										if (anc.equals(scEntity1.get(k).getUri())){
											newAnchors.add(scEntity1.get(k).getUri());
											trueAnchor=true;
											buffwList.add(scEntity1.get(k).getLocalName()+"\n");
											intersection++;
											break;
										}
									}
								}
							}
							if (trueAnchor){
								tempSim=(double)intersection/(scEntity1.size()+scEntity2.size());
							}
							nbCommon=intersection;
							buffwList.add("Nb Common = "+intersection+"   Size(SC(Entity1)) = "+scEntity1.size()+"   Size(SC(Entity2)) = "+scEntity2.size()+"   Semantic Cotopy Mesure = "+tempSim+"\n");
							buffwList.add("**********************************************************************\n\n");
							
							if(nbCommon>=thresholds && tempSim>0){
								Anchor anchor= new Anchor(listEntity.get(0).getUri(), entity2.getUri(), listEntity.get(0), entity2);
								this.anchorList.add(anchor);
								addToAnchorsBloc(entity2.spaceName(), listEntity.get(0).getUri());
							}
						}
						}
						//Reinitialization
						scEntity2.clear();
						maxIndex=-1;
						similarity=0.0;
						nbCommon = 0.0;
						intersection=0;
						tempSim=0.0;
						trueAnchor=false;
				}
				Iterator<String> itw = buffwMap.keySet().iterator();
				while(itw.hasNext()){	
					buffw.write("======================================================================\n");
					String namespace=itw.next();
					buffw.write("Block NameSpace : "+namespace+"\n");
					buffw.write("======================================================================\n\n");
					for(String line:buffwMap.get(namespace)){
						buffw.write(line);
					}
				}
				buffw.write("AnchorMapsize = "+anchorMap.keySet().size()+"\n");
				buffw.write("AnchorListsize = "+anchorList.size()+"\n");
				buffw.close();
				if (anchorListSize==this.anchorList.size()){
					newPhase=false;
				}
				nfile++;
			}
		}
			
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		
	}
	//Records the source URI of an accepted anchor under the space name of its target, once
	private void addToAnchorsBloc(String spaceName, String uri){
		ArrayList<String> anchorsInBloc= anchorsBloc.computeIfAbsent(spaceName, k -> new ArrayList<String>());
		if (!anchorsInBloc.contains(uri))
			anchorsInBloc.add(uri);
	}
	
	//Calculating the Semantic Cotopy of one Entity
	private ArrayList<Entity> calculateSc(Entity entity){
		ArrayList<Entity> scEntity=new ArrayList<Entity>();
		ArrayList<Entity> parents=new ArrayList<Entity>();
		ArrayList<Entity> children=new ArrayList<Entity>();
		parents.addAll(addparents(entity,depth));
		children.addAll(addchildren(entity,depth));
		scEntity.addAll(addsiblings(entity));
		scEntity.addAll(parents);
		scEntity.addAll(children);
		return scEntity;
	}
	
	//Adding the children entities according to a predefined depth
	private ArrayList<Entity> addchildren(Entity entity,int depth){
		ArrayList<Entity> children=new ArrayList<Entity>();
		ArrayList<Entity> allchildren=new ArrayList<Entity>();
		if (depth>0) {
			// The shallow clone keeps the entity's own child list unchanged.
			children=(ArrayList<Entity>)entity.getChildList().clone();
			allchildren.addAll(children);
			for(Entity c:children){
				allchildren.addAll(addchildren(c,depth-1));
			}
			return allchildren;
		}
		else{
			return allchildren;
		}		
	}
	
	//Adding the parents entities according to a predefined depth
	private ArrayList<Entity> addparents(Entity entity,int depth){	
		ArrayList<Entity> parents=new ArrayList<Entity>();
		ArrayList<Entity> allparents=new ArrayList<Entity>();
		if (depth>0) {
			parents=(ArrayList<Entity>)entity.getParentList().clone();
			allparents.addAll(parents);
			for(Entity p:parents){
				allparents.addAll(addparents(p,depth-1));
			}
			return allparents;
		}
		else{
			return allparents;
		}		
	}
	
	//Adding the sibling entities
	private ArrayList<Entity> addsiblings(Entity entity){	
		ArrayList<Entity> parents=new ArrayList<Entity>();
		ArrayList<Entity> allsiblings=new ArrayList<Entity>();
			parents=(ArrayList<Entity>)entity.getParentList().clone();
			for(Entity p:parents){
				ArrayList<Entity> children=new ArrayList<Entity>();
				children=(ArrayList<Entity>) p.getChildList().clone();
				children.remove(entity);
				allsiblings.addAll(children);
			}
			return allsiblings;
	}
	
	//Returns the highest string similarity between the descriptors (or local names when there are none) of the two entities
	private Double getEntitySimilarity(Entity entity1, Entity entity2){
		ArrayList<String> list1 = entity1.getDesc();
        ArrayList<String> list2 = entity2.getDesc();
        double sim=0.0;
        String desc1;
        String desc2;
        double temp=0.0;
        if (!list1.isEmpty()){
        	for (int i = 0; i < list1.size(); i++) {
            	desc1=list1.get(i);
            	if (!list2.isEmpty()){
            		for (int j = 0; j < list2.size(); j++) {
            			desc2=list2.get(j);
            			temp=ISub.getSimilarity(desc1, desc2);
            			if (temp>sim){
            				sim=temp;
            			}
					}
				}
            	else{
            		desc2=entity2.getLocalName();
            		temp=ISub.getSimilarity(desc1, desc2);
        			if (temp>sim){
        				sim=temp;
        			}
        		}
			} 
        }
        else {
        	desc1=entity1.getLocalName();
        	if (!list2.isEmpty()){
        		for (int j = 0; j < list2.size(); j++) {
        			desc2=list2.get(j);
        			temp=ISub.getSimilarity(desc1, desc2);
        			if (temp>sim){
        				sim=temp;
        			}
				}
			}
        	else{
        		desc2=entity2.getLocalName();
        		temp=ISub.getSimilarity(desc1, desc2);
    			if (temp>sim){
    				sim=temp;
    			}
        	}
        }
        return sim;
	}

	private Boolean elementInList(String element,ArrayList<String> list){
		boolean exist=false;
		if(list.isEmpty()){
			return false;
		}else {
			for (String e:list){
				if (e.equals(element)){
					exist=true;
					break;
				}
			}
			return exist;
		}
	
	}
	
	private Boolean entityInAnchorList(Entity entity,ArrayList<Anchor> listAnchors){
		boolean anchorExist=false;
		if(listAnchors.isEmpty()){
			return false;
		}
		else{
			for (Anchor anc:listAnchors){
				if (anc.getEntity2().equals(entity.getUri())){
					anchorExist=true;
					break;
				}
			}
			return anchorExist;
		}
	}
	
	/**
	 * Returns the live list, so later calls keep appending to what the caller holds.
	 */
	public ArrayList<Anchor> getAnchorList(){
		return this.anchorList;
	}
	
	public HashMap<String,ArrayList<String>> getAnchorsBloc(){
		return this.anchorsBloc;
	}

	public void writeToFile(String filepath) {
		AnchorWriter aw = new AnchorWriter();
		aw.write(filepath, this.anchorList);
	}
}
