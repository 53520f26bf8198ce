/*
 * Bundles one dive's summary, its log sample list (null until assigned) and a 512-byte note.
 */
package com.gardenia.divemaster.divedata;

import java.util.ArrayList;

public class tagDive {
        public tagSummary sSummary = new tagSummary();
        public ArrayList<tagDiveLog> parr_DiveLogList;
        public byte[] sNote = new byte [512];
    
}
