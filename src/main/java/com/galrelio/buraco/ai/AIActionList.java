/*
 * Fixed-capacity array of AIAction candidates, kept packed in slots 0 to numActions-1. add rejects
 * actions once the list is full or when they score below minScore. Removals shift later entries
 * left and null the freed slot, so order is kept, and sort reorders the entries by score in place.
 */
package com.galrelio.buraco.ai;

public class AIActionList{
	
	public AIAction[] actions; 	// Array of sortable actions
	
	public int minScore;
	public int numActions;
	public int maxActions;
	
	public AIActionList(int maxNumberActions){
		maxActions = maxNumberActions;
		numActions = 0;
		actions = new AIAction[maxActions];
		minScore = 0;
	}
	
	/**
	 * Clears every slot up to capacity; minScore is left as it is.
	 */
	public void reset(){
		for(int i=0; i<maxActions; i++){
			actions[i] = null;
		}
		numActions = 0;
	}
	
	public boolean add(AIAction action){
		// minScore starts at 0, so an action that lowers a meld's points is dropped; a full list
		// also just returns false.
		if(numActions < maxActions && action.score >= minScore){
			actions[numActions] = action;
			numActions ++;
			return true;
		}
		return false;
	}
	
	public AIAction remove(AIAction action){
		if(numActions > 0){
			int pos = -1;
			for(int i=0; i<numActions; i++){
				// Matches by reference, so a distinct action with equal contents is not found and
				// null is returned.
				if(actions[i] == action){
					pos = i;
					break;
				}
			}
			
			if (pos == -1) {
                return null;
            }
            AIAction removed = actions[pos];
            for(int i=pos; i<numActions-1; i++){
				actions[i] = actions[i+1];
			}
			actions[numActions-1] = null; // Sets the last to null
            numActions --;
            return removed;
        } else {
            return null;
        }
	}
	
	public AIAction get(int i){
		if(i >= 0 && i < numActions){
			return actions[i];
		}else{
			return null;
		}
	}
	
	public AIAction removeFirst(){
		if(numActions <= 0){
			return null;
		}else{
			AIAction action = actions[0];
			for(int i=0; i<numActions-1; i++){
				actions[i] = actions[i+1];
			}
			actions[numActions-1] = null;
			numActions --;
			return action;
		}
	}
	
	/**
	 * No shifting is needed at the end; after a descending sort this is the lowest-scoring action.
	 */
	public AIAction removeBottom(){
		if(numActions <= 0){
			return null;
		}else{
			AIAction action = actions[numActions-1];
			actions[numActions-1] = null;
			numActions --;
			return action;
		}
	}
	
	/**
	 * Selection-style sort that is not stable: any later entry that beats slot i's current score
	 * is swapped into slot i. E.g. descending on 10, 30, 20 gives 30, 10, 20 and then 30, 20, 10.
	 */
	public void sort(boolean isAscedent){
		AIAction temp;
		int targetScore;
		if(numActions > 1){
			if(isAscedent){
				for(int i=0; i<numActions-1; i++){
					targetScore = actions[i].score;
					for(int j=i+1; j<numActions; j++){
						if(actions[j].score < targetScore){
							targetScore = actions[j].score;
							temp = actions[i];
							actions[i] = actions[j];
							actions[j] = temp;
						}
					}
				}
			}else{
				for(int i=0; i<numActions-1; i++){
					targetScore = actions[i].score;
					for(int j=i+1; j<numActions; j++){
						if(actions[j].score > targetScore){
							targetScore = actions[j].score;
							temp = actions[i];
							actions[i] = actions[j];
							actions[j] = temp;
						}
					}
				}
			}
		}
	}
}
