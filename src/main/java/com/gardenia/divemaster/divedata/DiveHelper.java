package com.gardenia.divemaster.divedata;

import java.util.ArrayList;

public  class DiveHelper {
    String FileDiveName;
    /**************************************************************************************************************************
    **
    ** Releases the log lists of a set of dives and empties the set.
    **
    **	parameter :
    **		pdiveList : The collection of dive structures to be freed
    ** Return: None
    **************************************************************************************************************************/
     public void RemoveDive_Structure(ArrayList<tagDive> pdiveList)
    {
        // An empty list returns at once. A null list throws here.
        if ( pdiveList.isEmpty())
            return;
        
        int s1 = pdiveList.size();
        for(int i=0; i < s1; i++){
            
            tagDive sDive = pdiveList.get(i);
            // Every dive must have a non-null log list or this line throws. Dives whose list is
            // already empty keep that list.
            if ( sDive.parr_DiveLogList.isEmpty() == false)
            {
                int s2 = sDive.parr_DiveLogList.size();
                for(int j=0; j < s2; j++){
                    sDive.parr_DiveLogList.remove(0);
                    
                }
                sDive.parr_DiveLogList.clear();
                // The dive now has a null list, and the outer list is cleared below.
                sDive.parr_DiveLogList = null;
            }
                
        }
        
        pdiveList.clear();
        return;
    }
    
    
}
